// Stand-in for Glide's RequestManager: starts image requests for one context.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class RequestManager {

    final Context context;

    RequestManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public i_2<Drawable> load(Object model) {
        return k().load(model);
    }

    /** ≈ asDrawable(). */
    public i_2<Drawable> k() {
        return new i_2<>(this);
    }

    /** ≈ asGif(): the first frame is shown. */
    public i_2<Drawable> l() {
        return k();
    }

    /** ≈ load(String). */
    public i_2<Drawable> u(String url) {
        return load(url);
    }

    /** ≈ load(Object). */
    public i_2<Drawable> r(Object model) {
        return load(model);
    }

    /** ≈ load(Object). */
    public i_2<Drawable> J(Object model) {
        return load(model);
    }

    /** ≈ load(Integer) for a resource id. */
    public i_2<Drawable> I(int resId) {
        return load(resId);
    }

    /** ≈ clear(View): drops the pending request of the view and its picture. */
    public void m(View view) {
        if (view instanceof ImageView) {
            RequestBuilder.cancel((ImageView) view);
            ((ImageView) view).setImageDrawable(null);
        }
    }
}
