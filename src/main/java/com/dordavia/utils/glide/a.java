package com.dordavia.utils.glide;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bumptech.glide.j_2;

/**
 * The renamed name of the generated {@link GlideApp}: a(Context), b(View) and c(Activity) are its
 * with(..).
 */
public final class a {

    private a() {
    }

    public static j_2 a(Context context) {
        return GlideApp.with(context);
    }

    public static j_2 b(View view) {
        return GlideApp.with(view);
    }

    public static j_2 c(Activity activity) {
        return GlideApp.with(activity);
    }
}
