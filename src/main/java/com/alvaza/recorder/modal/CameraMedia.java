package com.alvaza.recorder.modal;

import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.AEFragmentItem;
import com.alvaza.models.internal.AELayer;

/**
 * The live camera feed as a media: it can stand in for an AE template layer.
 */
public class CameraMedia extends MediaObject {
    private AEFragmentItem boundItem;
    private AELayer boundLayer;

    public CameraMedia() {
        super();
    }

    /**
     * The camera picture is drawn in this layer of the fragment.
     */
    public void bindLayer(AEFragmentItem item, AELayer layer) {
        boundItem = item;
        boundLayer = layer;
        layer.setMediaObject(this);
    }
}
