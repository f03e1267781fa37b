/*
 * Three ways of fitting media to its area; MediaObject defaults to KEEP_ASPECTRATIO.
 */
package com.alvaza.models;

public enum AspectRatioFitMode {
    KEEP_ASPECTRATIO, KEEP_ASPECTRATIO_EXPANDING, IGNORE_ASPECTRATIO
}
