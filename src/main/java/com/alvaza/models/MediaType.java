/*
 * Tells image media apart from video media.
 */
package com.alvaza.models;

public enum MediaType {
    MEDIA_IMAGE_TYPE, MEDIA_VIDEO_TYPE
}
