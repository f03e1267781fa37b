// Stand-in for Glide's RequestListener (renamed): told when a request fails (a) or its picture is ready (b).
// Returning true from b keeps the picture off the view.
package com.bumptech.glide.o;

import com.bumptech.glide.load.n.q;
import com.bumptech.glide.o.j.i_2;

public interface e_2<R> {

    boolean a(q e, Object model, i_2<R> target, boolean isFirstResource);

    boolean b(R resource, Object model, i_2<R> target, com.bumptech.glide.load.a dataSource, boolean isFirstResource);
}
