/*
 * Forwards each call to Glide.with, so the requests it returns follow the lifecycle of the given
 * context, view or activity.
 */
package com.dordavia.utils.glide;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The app's generated Glide entry point: hands out Glide request managers.
 */
public final class GlideApp {

    /**
     * Private so that only the static methods are used.
     */
    private GlideApp() {
    }

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }

    public static RequestManager with(View view) {
        return Glide.with(view);
    }

    public static RequestManager with(Activity activity) {
        return Glide.with(activity);
    }
}
