// Stand-in for ExoPlayer's DefaultRenderersFactory: keeps its settings; the stand-in player renders nothing.
package com.google.android.exoplayer2;

import android.content.Context;

/**
 * Only stores its two settings and builds no renderers, unlike ExoPlayer's class, which implements
 * RenderersFactory.
 */
public class DefaultRenderersFactory {
    public static final int EXTENSION_RENDERER_MODE_OFF = 0;
    public static final int EXTENSION_RENDERER_MODE_ON = 1;
    public static final int EXTENSION_RENDERER_MODE_PREFER = 2;

    final Context context;
    int extensionRendererMode = EXTENSION_RENDERER_MODE_OFF;
    boolean enableDecoderFallback;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }

    public DefaultRenderersFactory setExtensionRendererMode(int extensionRendererMode) {
        this.extensionRendererMode = extensionRendererMode;
        return this;
    }

    public DefaultRenderersFactory setEnableDecoderFallback(boolean enableDecoderFallback) {
        this.enableDecoderFallback = enableDecoderFallback;
        return this;
    }
}
