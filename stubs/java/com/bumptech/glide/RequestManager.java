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

    public RequestBuilder<Drawable> load(Object model) {
        return asDrawable().load(model);
    }

    public RequestBuilder<Drawable> asDrawable() {
        return new RequestBuilder<>(this);
    }

    /** The first frame is shown. */
    public RequestBuilder<Drawable> asGif() {
        return asDrawable();
    }

    /** Drops the pending request of the view and its picture. */
    public void clear(View view) {
        if (view instanceof ImageView) {
            RequestBuilder.cancel((ImageView) view);
            ((ImageView) view).setImageDrawable(null);
        }
    }
}
