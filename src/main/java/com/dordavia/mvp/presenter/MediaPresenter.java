/*
 * Each loadMedia call runs one gallery query. The page is told loading has started, a pool thread
 * turns the gallery list into MediaItems, and the result goes back through a main-looper Handler.
 * The page is captured when the call is made. Results are dropped if the view was detached or
 * another was attached before they arrive. A VideoFragment gets the videos; any other view gets
 * the photos.
 */
package com.dordavia.mvp.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alvaza.base.gallery.IImage;
import com.alvaza.base.gallery.IImageList;
import com.alvaza.base.gallery.ImageManager;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dordavia.fragment.VideoFragment;
import com.dordavia.model.MediaItem;
import com.dordavia.mvp.view.MediaView;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the device's media for a page on a worker thread, newest first (the video page gets the
 * videos, any other page the photos), and hands them to the page on the main thread.
 */
public class MediaPresenter<V extends MediaView> {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private V view;

    public MediaPresenter(Context context) {
        // The application context is kept, so a running query does not hold on to the page's
        // Context.
        this.context = context.getApplicationContext();
    }

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public void loadMedia() {
        final V target = view;
        if (target == null) {
            return;
        }
        target.showLoading();
        // Decided on the calling thread before the worker starts.
        final boolean videos = target instanceof VideoFragment;
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                final List<MediaItem> items = new ArrayList<>();
                IImageList list = ImageManager.makeImageList(context.getContentResolver(),
                        videos ? ImageManager.allVideos(true, true) : ImageManager.allPhotos(true));
                if (list != null) {
                    try {
                        for (int i = 0; i < list.getCount(); i++) {
                            IImage image = list.getImageAt(i);
                            // Null or invalid entries are skipped.
                            if (image != null && image.isValid()) {
                                items.add(new MediaItem(image));
                            }
                        }
                    } finally {
                        // The list is closed even if reading it throws.
                        list.close();
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An identity check: a page attached after this call started does not
                        // receive these results.
                        if (view == target) {
                            // Both methods are called; each page overrides the one it uses.
                            target.showItems(items);
                            target.showMedia(items);
                        }
                    }
                });
            }
        });
    }
}
