package com.lantelix.tv.utilities;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lantelix.tv.R;
import com.dordavia.utils.glide.a;

public class GlideImageLoader {

    /**
     * Builds a request chain from the given context on every call, applying three fixed options
     * and the image_placeholder drawable.
     */
    public static com.bumptech.glide.i_2<Drawable> loadWithPlaceholder(Context context) {
        return a.a(context)
                .k().a(com.bumptech.glide.o.f_2.w0(false))
                .a(com.bumptech.glide.o.f_2.s0(com.bumptech.glide.load.n.j_2.e))
                .a(com.bumptech.glide.o.f_2.t0(com.bumptech.glide.load.p.d.l.b))
                .b0(context.getResources().getDrawable(R.drawable.image_placeholder));
    }
}
