package com.dordavia.utils.glide;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.j_2;

/**
 * The app's generated Glide entry point: hands out Glide request managers. Its renamed twin
 * {@link a} points here.
 */
public final class GlideApp {

    private GlideApp() {
    }

    public static j_2 with(Context context) {
        return Glide.with(context);
    }

    public static j_2 with(View view) {
        return Glide.with(view);
    }
}
