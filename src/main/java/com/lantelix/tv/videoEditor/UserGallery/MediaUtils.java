/*
 * Turns a length in seconds into a clock-style string and pulls a single video frame as a Bitmap
 * through MediaMetadataRetriever. Both are static helpers with no shared state.
 */
package com.lantelix.tv.videoEditor.UserGallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

/**
 * Some utilities for media items
 */
public class MediaUtils {

  /**
   * Formats duration given in seconds to the form hh:mm:ss
   *
   * @param seconds can be any positive integer
   */
  public static String formatDuration(long seconds) {

    // Builds the result piece by piece, and the hour part is added only when hours is non-zero, so
    // 3725 gives "01:02:05" while 125 gives "02:05".
    String wastedTime = "";
    long hours = seconds / 3600;
    long minutes = (seconds - hours * 3600) / 60;
    long secs = (seconds - minutes * 60 - hours * 3600);

    if (hours < 10 && hours != 0) {
      wastedTime += "0";
    }
    if (hours != 0) {
      wastedTime += hours;
      wastedTime += ":";
    }

    if (minutes < 10) {
      wastedTime += "0";
    }
    wastedTime += minutes;
    wastedTime += ":";

    if (secs < 10) {
      wastedTime += "0";
    }
    wastedTime += secs;
    return wastedTime;
  }

  //Read Bitmap from Uri;
  public static Bitmap extractFrame(Activity context, Uri uri, long positionInSeconds) {
    Bitmap bitmap = null;
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    try {
      // Appending six zeros turns seconds into the microseconds that getFrameAtTime expects, so 5
      // becomes "5000000".
      String fn = positionInSeconds + "000000";
      retriever.setDataSource(context, uri);
      bitmap = retriever.getFrameAtTime(Long.parseLong(fn));
      retriever.release();
    } catch (Exception e) {
      e.printStackTrace();
      bitmap = null;
      try {
        retriever.release();
      } catch (Exception ignored) {
      }
    }

    return bitmap;
  }
}
