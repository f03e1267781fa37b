/*
 * Shows media items in a four-column grid whose thumbnails come from a fetcher with its own memory
 * cache, and passes taps on items to a listener set from outside. The fetcher is built in
 * onCreateView before the base class's onCreateView runs, because initViews hands it to the
 * adapter and to the scroll listener. The presenter comes from createPresenter; when results reach
 * showItems, the loading dialog is closed and the adapter's items are replaced. Thumbnail work is
 * paused while the user drags the list and resumed once it is idle.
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

public class PhotoFragment extends BaseMvpFragment<MediaPresenter<MediaView>> implements MediaView {
    private RecyclerView recyclerView;
    private GalleryAdapter adapter;
    private GalleryImageFetcher imageFetcher;
    /**
     * May be null; taps on items are dropped until setListener is called.
     */
    private GalleryFragment.MediaListener listener;

    /**
     * Attaches an empty argument bundle, so the fragment has arguments but reads no values from
     * them.
     */
    public static PhotoFragment newInstance() {
        Bundle args = new Bundle();
        PhotoFragment fragment = new PhotoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Thumbnails are decoded at the grid item width and height dimensions and cached under the
     * "video_thumbnails" name, with the memory cache limited to 15% of app memory; the placeholder
     * drawable shows until each image loads.
     */
    private void initImageFetcher() {
        ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams(getHostActivity(), "video_thumbnails");
        params.setMemCacheSizePercent(0.15f);
        imageFetcher = new GalleryImageFetcher(getHostActivity(), getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_width), getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height));
        imageFetcher.setLoadingImage(R.drawable.placeholder);
        imageFetcher.addImageCache(getHostActivity(), params);
    }

    public void setListener(GalleryFragment.MediaListener listener) {
        this.listener = listener;
    }

    @Override
    public void showItems(List<MediaItem> items) {
        // Closes the dialog opened by showLoading before the new items are handed over.
        DialogHelper.dismissLoadingDialog();
        adapter.updateItems(true, items);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_media_layout;
    }

    @Override
    public void initViews(View rootView) {
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        // Turns off nested scrolling, so this grid does not pass its scroll to a scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        // Four items per row; for example, 10 items fill two full rows and leave two items in a
        // third row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new GalleryAdapter(getContext(), false, imageFetcher);
        adapter.setOnItemClickListener(new OnItemClickListener<MediaItem>() {
            @Override
            public void onItemClick(int pos, MediaItem item) {
                if (listener != null) {
                    listener.onMediaSelected(item);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only dragging pauses and only idle resumes; the settling state changes nothing,
                // so a fling that follows a drag stays paused until the list stops.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    imageFetcher.setPauseWork(true);
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    imageFetcher.setPauseWork(false);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Must run first: initViews reads imageFetcher for the adapter and scroll listener, and
        // would get null otherwise.
        initImageFetcher();
        super.onCreateView(inflater, container, savedInstanceState);
        host.setBusy(false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops view references once the fragment is destroyed; the fetcher field is left as is.
        rootView = null;
        recyclerView = null;
        adapter = null;
    }

    @Override
    public void showLoading() {
        DialogHelper.showLoadingRes(getContext(), R.string.isloading);
    }

    @Override
    public MediaPresenter<MediaView> createPresenter() {
        return new MediaPresenter<MediaView>(getContext());
    }
}
