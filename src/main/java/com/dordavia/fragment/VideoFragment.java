/*
 * Shows a four-column grid of media thumbnails supplied by a MediaPresenter and passes taps on a
 * cell to an optional MediaListener. Thumbnails come from a GalleryImageFetcher backed by a
 * "video_thumbnails" cache sized at 15% of memory. The fetcher is created in onCreateView before
 * anything else there, because initView hands it to the adapter and its scroll listener. The
 * presenter drives the screen through showLoading and showMedia, while scrolling and the fragment
 * lifecycle pause, resume or tear down the fetcher's work.
 */
package com.dordavia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.cache.ImageCache;
import com.dordavia.R;
import com.dordavia.adapter.GalleryAdapter;
import com.dordavia.base.BaseMvpFragment;
import com.dordavia.listener.OnItemClickListener;
import com.dordavia.model.MediaItem;
import com.dordavia.mvp.presenter.MediaPresenter;
import com.dordavia.mvp.view.MediaView;
import com.dordavia.utils.DialogHelper;

import java.util.List;

public class VideoFragment extends BaseMvpFragment<MediaPresenter<MediaView>> implements MediaView {
    private RecyclerView recyclerView;
    private GalleryAdapter adapter;
    private GalleryImageFetcher imageFetcher;
    private GalleryFragment.MediaListener listener;

    /**
     * Arguments are an empty Bundle, so the fragment is built with no parameters.
     */
    public static VideoFragment newInstance() {
        Bundle args = new Bundle();
        VideoFragment fragment = new VideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initImageFetcher() {
        // Each thumbnail is decoded at the size of one grid cell, taken from the grid item
        // dimensions.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getHostContext(), "video_thumbnails");
        cacheParams.setMemCacheSizePercent(0.15f);
        int width = getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_width);
        int height = getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height);
        imageFetcher = new GalleryImageFetcher(getHostContext(), width, height);
        imageFetcher.setLoadingImage(R.drawable.placeholder);
        imageFetcher.addImageCache(getHostContext(), cacheParams);
    }

    /**
     * May be set at any time; a tap that arrives while it is null is ignored by the click handler
     * below.
     */
    public void setListener(GalleryFragment.MediaListener listener) {
        this.listener = listener;
    }

    @Override
    public void showMedia(List<MediaItem> mediaItems) {
        // Closes the dialog opened by showLoading before the new list reaches the adapter.
        DialogHelper.dismissLoadingDialog();
        adapter.setData(true, mediaItems);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_media_layout;
    }

    @Override
    public void initView(View view) {
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        GridLayoutManager linearLayoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new GalleryAdapter(getContext(), true, imageFetcher);
        adapter.setOnItemClickListener(new OnItemClickListener<MediaItem>() {
            @Override
            public void onItemClick(int position, MediaItem item) {
                if (listener != null) {
                    listener.onMediaSelected(item);
                }
            }
        });
        // Work is paused as soon as a drag starts and resumed only at idle. The settling state
        // after a fling changes nothing, so a pause set by the drag lasts until the list stops.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    imageFetcher.setPauseWork(true);
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    imageFetcher.setPauseWork(false);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The tag is assigned before super.onCreate, so it is already set while the base class
        // runs.
        tag = "VideoFragment";
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The fetcher is built first because initView passes it to the adapter and the scroll
        // listener calls it, so it has to exist once the view is set up.
        initImageFetcher();
        super.onCreateView(inflater, container, savedInstanceState);
        helper.setEnabled(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the references to the view, list and adapter. cleanUpCache is called only when a
        // fetcher was actually created.
        rootView = null;
        recyclerView = null;
        adapter = null;
        if (imageFetcher != null) {
            imageFetcher.cleanUpCache();
            imageFetcher = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lifts any pause left by a drag and sets exit-early while the fragment is not in front;
        // onResume clears the exit-early flag again.
        imageFetcher.setPauseWork(false);
        imageFetcher.setExitTasksEarly(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        imageFetcher.setExitTasksEarly(false);
    }

    @Override
    public void showLoading() {
        DialogHelper.showLoadingRes(getContext(), R.string.isloading);
    }

    @Override
    public MediaPresenter<MediaView> createPresenter() {
        return new MediaPresenter<>(getContext());
    }
}
