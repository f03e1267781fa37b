package com.dordavia.manager;

/**
 * Switches of the SDK's recorder screen.
 */
public class CameraConfiguration {

    public boolean enablePlayMusic = true;
    public boolean enableAlbum = true;
}
