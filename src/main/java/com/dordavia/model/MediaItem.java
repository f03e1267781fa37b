package com.dordavia.model;

import com.alvaza.base.gallery.IImage;

/**
 * A picture or video of the device's gallery as the pickers list it, and whether it is picked.
 */
public class MediaItem {

    public final IImage media;
    public boolean selected;

    public MediaItem(IImage media) {
        this.media = media;
    }
}
