package com.dordavia.model;

/**
 * One frame of a caption style: the image the caption's frame is drawn from.
 */
public class FrameInfo {

    /** Path of the frame's image. */
    public String frameData;
}
