// Stand-in for Glide's DownsampleStrategy; the loader always downsamples to the asked size.
package com.bumptech.glide.load.resource.bitmap;

public class DownsampleStrategy {

    public static final DownsampleStrategy AT_MOST = new DownsampleStrategy();

    protected DownsampleStrategy() {
    }
}
