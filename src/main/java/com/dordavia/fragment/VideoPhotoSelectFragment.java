/*
 * Lists images and videos from the device's media store in a grid so the user can pick or toggle
 * items, optionally limited to one bucket. Scans run on a ThreadPoolUtils worker through
 * queryMedia and appendImages, which fill the shared mediaList under its own lock. A main-thread
 * Handler copies that list into the adapter, or shows the empty layout when the list is empty. A
 * scan posts an update after the first 60 accepted items and again when it finishes. The loading
 * flag, guarded by the fragment's lock, allows one scan at a time and lets onDestroyView stop a
 * scan early, and loaded lets onStart reuse a finished list.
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
import com.dordavia.R;
import com.dordavia.adapter.GalleryAdapter2;
import com.dordavia.model.MediaItem;
import com.dordavia.ui.BounceGridView;

import java.util.ArrayList;

public class VideoPhotoSelectFragment extends BaseV4Fragment {
    private BounceGridView gridView;
    private RelativeLayout noVideosLayout;
    private PhotoSelectFragment.PhotoSelectCallback callback;
    private GalleryAdapter2 adapter;
    private GalleryAdapter2.GalleryListener selectListener;
    /**
     * The number of accepted items after which the first partial update is posted.
     */
    private final int batchSize = 60;
    private ArrayList<MediaItem> mediaList = new ArrayList<>();
    private Handler handler;
    private boolean loading = false;
    /**
     * Written by the worker and read on the main thread in onStart, hence volatile. It is true
     * only after a scan ran to its end without being stopped.
     */
    private volatile boolean loaded = false;
    private final int updateMessageId = 106;
    private GalleryImageFetcher imageFetcher;

    public VideoPhotoSelectFragment() {
        // Bound to the main looper, so adapter and view changes happen on the UI thread whichever
        // thread sends the message.
        handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what == updateMessageId) {
                    // An update that arrives after the view is gone changes nothing.
                    if (rootView != null) {
                        View pbProgress = findViewOrNull(R.id.pbProgress);
                        if (pbProgress != null) {
                            pbProgress.setVisibility(View.GONE);
                        }
                        ArrayList<MediaItem> items;
                        // The copy is taken under the list lock because a worker may still be
                        // appending, so the adapter gets a snapshot that later additions do not
                        // change.
                        synchronized (mediaList) {
                            items = new ArrayList<>(mediaList);
                        }
                        if (items.size() > 0) {
                            noVideosLayout.setVisibility(View.GONE);
                            if (adapter != null) {
                                adapter.setItems(items);
                            }
                        } else {
                            noVideosLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        };
    }

    private void loadMediaAsync(final String bucketId) {
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                queryMedia(bucketId);
            }
        });
    }

    private void queryMedia(final String bucketId) {
        synchronized (this) {
            // A request made while another scan runs returns at once, so its bucketId is not
            // applied to the running scan.
            if (loading) {
                return;
            }
            loading = true;
            loaded = false;
        }
        synchronized (mediaList) {
            // The list is cleared before the query, so an earlier result is replaced rather than
            // extended.
            mediaList.clear();
        }
        final ImageManager.ImageListParam param = ImageManager.allMedia(true
                , true);
        // A null or empty bucketId leaves the query covering all media.
        if (!TextUtils.isEmpty(bucketId)) {
            param.mBucketId = bucketId;
        }
        if (getHostContext() != null) {
            IImageList list = ImageManager
                    .makeImageList(getHostContext().getContentResolver()
                            , param);
            if (list != null) {
                appendImages(list);
                list.close();
            }
            // If onDestroyView cleared loading during the scan, the list is not marked loaded and
            // no final update is posted; 106 is the value of updateMessageId.
            if (loading) {
                loaded = true;
                handler.sendEmptyMessage(106);
            }
        }
        synchronized (this) {
            // The flag is reset under the same lock that guards its check, so a later request can
            // start.
            loading = false;
        }
    }

    private void initImageFetcher() {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getHostContext(), "video_thumbnails");
        cacheParams.setMemCacheSizePercent(0.15f);

        int width = getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_width);
        int height = getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height);
        imageFetcher = new GalleryImageFetcher(getHostContext(), width, height);
        imageFetcher.setLoadingImage(R.drawable.placeholder);
        imageFetcher.addImageCache(getHostContext(), cacheParams);
    }


    private void appendImages(IImageList images) {
        final int size = images.getCount();
        for (int index = 0; index < size; index++) {
            // Checked before each item, so a scan stopped by onDestroyView ends before reading
            // another entry.
            if (!loading) {
                return;
            }
            IImage image = null;
            try {
                // An entry that throws is logged and then skipped like a null one.
                image = images.getImageAt(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (image == null) {
                continue;
            }
            if (!image.isValid()) {
                continue;
            }
            // Skip videos shorter than one second and .wmv files
            if (image instanceof IVideo) {
                if (((IVideo) image).getDuration() < 1000 || image.getDataPath().endsWith(".wmv")) {
                    continue;
                }
            }
            synchronized (mediaList) {
                mediaList.add(new MediaItem(image));
            }
            // Show the first batch early instead of waiting for the whole list
            if (mediaList.size() == batchSize) {
                handler.sendEmptyMessage(updateMessageId);
            }
        }
    }

    public void loadAll() {
        // loadAll and reload both scan with no bucket, which drops any earlier filter.
        loadMediaAsync(null);
    }

    public void toggleSelect(int position) {
        // Does nothing on an empty adapter; position must be a valid index into it.
        if (adapter.getCount() > 0) {
            MediaItem item = adapter.getItem(position);
            // The flag is flipped first and the callback decides the outcome. A result of 0
            // redraws the grid, 2 flips the flag back, and 1 shows the limit tip with the flag
            // left flipped; refreshSelection follows in every case.
            item.selected = !item.selected;
            int r = callback.toggleItem(item);
            if (r == 0) {
                adapter.notifyDataSetChanged();
            } else if (r == 2) {
                item.selected = !item.selected;
            } else if (r == 1) {
                callback.showLimitTip();
            }
            callback.refreshSelection();
        }
    }

    public void reload() {
        loadMediaAsync(null);
    }

    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void filterByBucket(String bucketId) {
        // Pending updates from an earlier scan are dropped so a stale list is not shown for the
        // new bucket.
        handler.removeMessages(updateMessageId);
        loadMediaAsync(bucketId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement both callback interfaces, otherwise these casts throw
        // ClassCastException.
        callback = (PhotoSelectFragment.PhotoSelectCallback) context;
        selectListener = (GalleryAdapter2.GalleryListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = getString(R.string.select_media_title_all);
        // Created here, before onCreateView passes it to the adapter.
        initImageFetcher();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_photo_select_layout, container, false);
        rootView = view;
        gridView = (BounceGridView) findView(R.id.gridVideosSelector);
        noVideosLayout = (RelativeLayout) findView(R.id.rlNoVideos);
        adapter = new GalleryAdapter2(getHostContext(), imageFetcher, true);
        adapter.setGalleryListener((GalleryAdapter2.GalleryListener) getHostContext());
        adapter.setOnItemSelectedListener(new GalleryAdapter2.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                selectListener.onItemPicked(adapter.getItem(position));
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a fling pauses thumbnail work; touch scrolling and idle both resume it.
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
        // Pending updates are removed first so the handler does not reach the adapter while it is
        // being released and detached.
        handler.removeMessages(updateMessageId);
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
        // Clearing loading makes a running scan stop at its next item and skip both the loaded
        // flag and the final update.
        loading = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A list kept from an earlier completed load is reused. Otherwise the progress bar is shown and all
        // media is loaded again.
        ArrayList<MediaItem> items;
        synchronized (mediaList) {
            items = new ArrayList<>(mediaList);
        }
        if (loaded && items.size() > 0) {
            adapter.setItems(items);
        } else {
            View pbProgress = findViewOrNull(R.id.pbProgress);
            pbProgress.setVisibility(View.VISIBLE);
            loadMediaAsync(null);
        }
    }

}
