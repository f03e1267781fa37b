/*
 * Starts Glide loads of paths, URLs and resources into ImageViews, each request tied to the target
 * view through GlideApp.with(view). The shorter entry points forward to display. Sized variants
 * decode at a fixed size through RequestOptions.override. Rounded corners come from clipping the
 * view to an outline, not from changing the bitmap, so they stay in place once the picture
 * arrives.
 */
package com.dordavia.utils.glide;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

/**
 * Loads the editor's pictures (URLs, files, resources) into ImageViews through GlideApp.
 */
public class GlideImageLoader {

    public static void display(ImageView view, String path) {
        GlideApp.with(view).load(path).into(view);
    }

    public static void load(ImageView view, String path) {
        display(view, path);
    }

    public static void loadImage(ImageView view, String path) {
        display(view, path);
    }

    public static void loadUrl(ImageView view, String url) {
        display(view, url);
    }

    /**
     * Decoded at size x size pixels.
     */
    public static void loadUrl(ImageView view, String url, int size) {
        GlideApp.with(view).load(url).apply(new RequestOptions().override(size, size)).into(view);
    }

    public static void loadResource(ImageView view, int resId) {
        GlideApp.with(view).load(resId).into(view);
    }

    public static void loadResource(ImageView view, int resId, int size) {
        GlideApp.with(view).load(resId).apply(new RequestOptions().override(size, size)).into(view);
    }

    /**
     * The corners are cut by the view's outline of the given radius.
     */
    public static void loadRounded(ImageView view, String url, int radius) {
        roundCorners(view, radius);
        display(view, url);
    }

    /**
     * A thumbnail decoded at width x height, centre-cropped when asked, with a placeholder while
     * it loads.
     */
    public static void loadThumbnail(ImageView view, String path, boolean centerCrop, int width, int height,
                                     int radius, int placeholder) {
        RequestOptions options = new RequestOptions().override(width, height);
        if (centerCrop) {
            // This call changes options itself, so its return value is not kept.
            options.centerCrop();
        }
        // A radius of 0 or less leaves the view's outline clipping as it was, so corners rounded
        // by an earlier call on the same view stay rounded.
        if (radius > 0) {
            roundCorners(view, radius);
        }
        GlideApp.with(view).load(path).apply(options).placeholder(placeholder).into(view);
    }

    private static void roundCorners(ImageView view, int radius) {
        view.setClipToOutline(true);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                // The view's current size is read at each outline pass, so the rounding follows
                // later resizes; radius is in pixels.
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
    }
}
