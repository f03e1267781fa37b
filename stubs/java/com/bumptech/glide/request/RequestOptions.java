// Stand-in for Glide's RequestOptions under its real name; the work is in the renamed o.f_2.
package com.bumptech.glide.request;

import com.bumptech.glide.load.n.j_2;
import com.bumptech.glide.load.p.d.l;
import com.bumptech.glide.o.f_2;

public class RequestOptions extends f_2 {

    public static RequestOptions skipMemoryCacheOf(boolean skip) {
        RequestOptions options = new RequestOptions();
        options.merge(w0(skip));
        return options;
    }

    public static RequestOptions diskCacheStrategyOf(j_2 strategy) {
        RequestOptions options = new RequestOptions();
        options.merge(s0(strategy));
        return options;
    }

    public static RequestOptions downsampleOf(l strategy) {
        RequestOptions options = new RequestOptions();
        options.merge(t0(strategy));
        return options;
    }

    public RequestOptions override(int width, int height) {
        Z(width, height);
        return this;
    }
}
