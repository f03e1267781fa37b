package com.alvaza.models;

import com.alvaza.exception.InvalidArgumentException;

/**
 * A watermark given as a media (image or video) placed like any picture-in-picture media.
 */
public class WatermarkEx extends MediaObject {

    public WatermarkEx(String path) throws InvalidArgumentException {
        super(path);
    }
}
