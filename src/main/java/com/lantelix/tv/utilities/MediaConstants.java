/*
 * Static, non-final media settings: file extensions, a live label and a count.
 */
package com.lantelix.tv.utilities;

public class MediaConstants {

    public static String videoExtension = ".mp4";
    public static String imageExtension = ".jpg";
    public static int mediaCount;
    public static String liveLabel = "Live";

}
