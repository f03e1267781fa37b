// Stand-in for ExoPlayer's DefaultRenderersFactory under its R8 name a1.
package com.google.android.exoplayer2;

import android.content.Context;

public class a1 extends DefaultRenderersFactory {

    public a1(Context context) {
        super(context);
    }

    /** setExtensionRendererMode. */
    public a1 j(int extensionRendererMode) {
        setExtensionRendererMode(extensionRendererMode);
        return this;
    }

    /** setEnableDecoderFallback. */
    public a1 i(boolean enableDecoderFallback) {
        setEnableDecoderFallback(enableDecoderFallback);
        return this;
    }
}
