// Stand-in for Glide's DownsampleStrategy (renamed); the loader always downsamples to the asked size.
package com.bumptech.glide.load.p.d;

public class l {

    public static final l b = new l();

    protected l() {
    }
}
