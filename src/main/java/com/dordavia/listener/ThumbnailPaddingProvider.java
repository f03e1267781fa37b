package com.dordavia.listener;

/**
 * A host that lays out the thumbnail strips itself.
 */
public interface ThumbnailPaddingProvider {

    /**
     * {total width, height, left margin, right margin} of the strip in px, or null to let the
     * strip size itself.
     */
    int[] getPadding();
}
