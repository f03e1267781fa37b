/*
 * Lists videos from the media store in a grid for picking or toggling, with an optional camera
 * tile at position 0 and an optional bucket filter. loadImages and filterByBucket build the list
 * by running appendImages on the calling thread, while onStart runs the unfiltered scan on a
 * ThreadPoolUtils worker. Each scan collects items into its own list and passes them to a
 * main-thread Handler in messages: a partial copy once 61 items are accepted, then the complete
 * list, which is kept in mediaList for reuse. The loading flag and the scanId counter, both
 * changed under the fragment's lock, allow one scan at a time and let onDestroyView cancel a
 * running one.
 */
package com.dordavia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.cache.ImageCache;
import com.alvaza.base.gallery.IImage;
import com.alvaza.base.gallery.IImageList;
import com.alvaza.base.gallery.IVideo;
import com.alvaza.base.gallery.ImageManager;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dordavia.ExtPhotoActivity;
import com.dordavia.R;
import com.dordavia.adapter.GalleryAdapter2;
import com.dordavia.model.MediaItem;
import com.dordavia.ui.BounceGridView;

import java.util.ArrayList;

public class VideoSelectFragment extends BaseV4Fragment {
    private BounceGridView gridView;
    private RelativeLayout noVideosLayout;
    private ArrayList<MediaItem> mediaList = new ArrayList<>();
    private PhotoSelectFragment.PhotoSelectCallback listener;
    private BackHandler host;
    private GalleryAdapter2 adapter;
    private GalleryAdapter2.GalleryListener selectListener;
    /**
     * Empty means no bucket filter; reload uses this to choose between filterByBucket and loadAll.
     */
    private String bucketId = "";
    private final int updateMessageId = 206;
    /**
     * Each message carries its item list in obj. arg1 is 1 only for a finished scan, whose list
     * replaces mediaList, and 0 for the early partial copy.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == updateMessageId) {
                ArrayList<MediaItem> items = (ArrayList<MediaItem>) msg.obj;
                if (msg.arg1 == 1) {
                    mediaList = items;
                }
                adapter.setItems(items);
                // The adapter is updated in every case, but the progress bar and empty layout are
                // touched only while the fragment has a context and a view.
                if (getHostContext() != null && rootView != null) {
                    findView(R.id.pbProgress).setVisibility(View.GONE);
                    noVideosLayout.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
                }
            }
        }
    };
    private GalleryImageFetcher imageFetcher;

    private void initImageFetcher() {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getHostContext(), "video_thumbnails");
        // This fetcher gives its "video_thumbnails" cache 10% of memory.
        cacheParams.setMemCacheSizePercent(0.1f);
        int width = getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_width);
        int height = getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height);
        imageFetcher = new GalleryImageFetcher(getHostContext(), width, height);
        imageFetcher.setLoadingImage(R.drawable.placeholder);
        imageFetcher.addImageCache(getHostContext(), cacheParams);
    }

    private void loadAll() {
        loadImages(false, false, true);
    }

    private boolean loading = false;
    /**
     * onDestroyView increments it; a scan records it at the start and stops once it differs. It is
     * volatile because the scan loop reads it without taking the lock.
     */
    private volatile int scanId = 0;

    private void appendImages(IImageList images) {
        final int id;
        synchronized (VideoSelectFragment.this) {
            // A scan requested while another runs returns without doing anything, so a filter
            // applied at that moment is not scanned.
            if (loading) {
                return;
            }
            loading = true;
            id = scanId;
        }
        ArrayList<MediaItem> items = new ArrayList<>();
        final int size = images.getCount();
        for (int index = 0; index < size; index++) {
            // Checked before each item, so once onDestroyView has bumped scanId the loop exits and
            // posts nothing more.
            if (id != scanId) {
                return;
            }
            IImage image;
            try {
                image = images.getImageAt(index);
            } catch (Exception e) {
                image = null;
                e.printStackTrace();
            }
            if (image == null) {
                continue;
            }
            if (TextUtils.isEmpty(image.getDataPath())) {
                continue;
            }
            if (!image.isValid() || image.getId() <= 0) {
                continue;
            }
            // Skip videos shorter than one second and .wmv files
            if (((IVideo) image).getDuration() < 1000 || image.getDataPath().endsWith(".wmv")) {
                continue;
            }
            items.add(new MediaItem(image));
            // Show the first batch early instead of waiting for the whole list
            if (items.size() == 61) {
                handler.obtainMessage(updateMessageId, 0, 0, new ArrayList<>(items)).sendToTarget();
            }
        }
        // The finished list is sent without a copy, since nothing more is added to it.
        if (id == scanId) {
            handler.obtainMessage(updateMessageId, 1, 0, items).sendToTarget();
        }
        synchronized (VideoSelectFragment.this) {
            // A scan cancelled after its loop leaves loading as onDestroyView set it, instead of
            // changing the flag for a newer scan.
            if (id == scanId) {
                loading = false;
            }
        }
    }

    public void onItemClick(int position) {
        // Position 0 is the camera tile only when the host has a camera item and does not hide the
        // camera; tapping it starts ExtPhotoActivity with request code 105.
        if (position == 0 && selectListener.hasCameraItem() && !host.isCameraHidden()) {
            ExtPhotoActivity.startForResult(getHostContext(), 105);
        } else {
            if (adapter.getCount() > 0) {
                MediaItem item = adapter.getItem(position);
                // The flag is flipped first and toggleItem decides the outcome. A result of 0
                // redraws the grid, 2 flips the flag back, and 1 shows the limit tip with the flag
                // left flipped; refreshSelection follows in every case.
                item.selected = !item.selected;
                int r = listener.toggleItem(item);
                if (r == 0) {
                    adapter.notifyDataSetChanged();
                } else if (r == 2) {
                    item.selected = !item.selected;
                } else if (r == 1) {
                    listener.showLimitTip();
                }
                listener.refreshSelection();
            }
        }
    }

    public void loadImages(boolean refresh, boolean force, boolean includeGif) {
        // Clearing bucketId means a later reload scans all videos again.
        bucketId = "";
        if (getHostContext() == null) {
            return;
        }
        // The first argument is true only when both flags are false: refresh=false with
        // force=false gives true, and either flag set gives false.
        final ImageManager.ImageListParam param = ImageManager.allVideos((!refresh)
                && (!force), true);
        IImageList list = ImageManager
                .makeImageList(getHostContext().getContentResolver()
                        , param);
        if (list != null) {
            appendImages(list);
            list.close();
        }
    }

    public void reload() {
        // Repeats whichever scan was last requested, the bucket filter or the full list, on the
        // calling thread.
        if (!TextUtils.isEmpty(bucketId)) {
            filterByBucket(bucketId);
        } else {
            loadAll();
        }
    }

    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void filterByBucket(String bucketId) {
        // The bucket is remembered so reload repeats it; the scan runs on the calling thread.
        this.bucketId = bucketId;
        ImageManager.ImageListParam param = ImageManager.allVideos(true, false);
        param.mBucketId = bucketId;
        IImageList list = ImageManager.makeImageList(getHostContext().getContentResolver(), param);
        if (list != null) {
            appendImages(list);
            list.close();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (PhotoSelectFragment.PhotoSelectCallback) context;
        // The host context must implement all three interfaces, otherwise these casts throw
        // ClassCastException.
        host = (BackHandler) context;
        selectListener = (GalleryAdapter2.GalleryListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = getString(R.string.select_media_title_video);
        initImageFetcher();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_select_layout, container, false);
        rootView = view;
        gridView = (BounceGridView) findView(R.id.gridVideosSelector);
        noVideosLayout = (RelativeLayout) findView(R.id.rlNoVideos);
        adapter = new GalleryAdapter2(getHostContext(), imageFetcher, host.isCameraHidden());
        adapter.setGalleryListener((GalleryAdapter2.GalleryListener) getHostContext());
        adapter.setOnItemSelectedListener(new GalleryAdapter2.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Position 0 opens the camera under the same rule as onItemClick; any other
                // position goes to the host's onItemPicked.
                if (position == 0 && selectListener.hasCameraItem() && !host.isCameraHidden()) {
                    ExtPhotoActivity.startForResult(getHostContext(), 105);
                } else {
                    selectListener.onItemPicked(adapter.getItem(position));
                }
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a fling pauses thumbnail work; any other scroll state resumes it.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    imageFetcher.setPauseWork(true);
                } else {
                    imageFetcher.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        gridView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.releaseFetcher();
        }
        if (gridView != null) {
            gridView.setAdapter(null);
        }
        if (imageFetcher != null) {
            imageFetcher.cleanUpCache();
            imageFetcher = null;
        }
        super.onDestroy();
        rootView = null;
    }

    @Override
    public void onDestroyView() {
        handler.removeMessages(updateMessageId);
        super.onDestroyView();
        synchronized (VideoSelectFragment.this) {
            // Bumping scanId cancels a running scan, and clearing loading lets the next scan start
            // even before the cancelled one has returned.
            scanId++;
            loading = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // mediaList is replaced only by complete scans, so a non-empty list is reused here without
        // scanning; otherwise the full scan runs on a worker thread.
        if (mediaList.size() > 0) {
            adapter.setItems(mediaList);
        } else {
            ThreadPoolUtils.executeEx(new Runnable() {
                @Override
                public void run() {
                    loadAll();
                }
            });
        }
    }

}
