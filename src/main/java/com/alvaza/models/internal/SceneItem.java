package com.alvaza.models.internal;

import com.alvaza.models.AEFragmentInfo;

import java.util.List;

/**
 * An AE template as the loader delivers it.
 */
public class SceneItem extends AEFragmentInfo {

    public SceneItem(int width, int height, float duration, int frameRate, String resourceDir, List<AELayer> layers) {
        super(width, height, duration, frameRate, resourceDir, layers);
    }

    /**
     * Width / height; 0 when the height is unknown.
     */
    public float getAspectRatio() {
        return height > 0 ? (float) width / height : 0;
    }
}
