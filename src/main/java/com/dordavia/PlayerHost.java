package com.dordavia;

import com.alvaza.VirtualVideo;

/**
 * The least an edit panel needs from its host: confirm or cancel the edit, and the edited video.
 */
public interface PlayerHost {

    void onSure();

    void onBack();

    /** The edited video; null before it is built. */
    VirtualVideo getVideoEditor();
}
