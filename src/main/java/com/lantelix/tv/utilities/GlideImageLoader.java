/*
 * Builds a Glide drawable request with memory caching left on, automatic disk caching, AT_MOST
 * downsampling, and the image_placeholder drawable shown while loading. Callers still supply the
 * source and the target, for example a URL through load() and a view through into().
 */
package com.lantelix.tv.utilities;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lantelix.tv.R;
import com.dordavia.utils.glide.GlideApp;

public class GlideImageLoader {

    public static com.bumptech.glide.RequestBuilder<Drawable> loadWithPlaceholder(Context context) {
        return GlideApp.with(context)
                .asDrawable().apply(com.bumptech.glide.request.RequestOptions.skipMemoryCacheOf(false))
                .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC))
                .apply(com.bumptech.glide.request.RequestOptions.downsampleOf(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy.AT_MOST))
                .placeholder(context.getResources().getDrawable(R.drawable.image_placeholder));
    }
}
