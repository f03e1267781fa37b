/*
 * Holds one video's path, duration, size and display text, and loadVideos builds a list of these
 * from the media store. Items come newest-modified first. Only videos longer than seven seconds
 * are kept, and each gets an mm:ss label from formatTimestamp.
 */
package com.lantelix.tv.videoEditor.UserGallery;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * One video from the device's media store, with path, thumbnail path, size and duration.
 */
public class VideoItem {

  String path;
  long durationMs;
  String thumbPath;
  String size;
  String durationText;

  public String getThumbPath() {
    return thumbPath;
  }

  public long getDurationMs() {
    return durationMs;
  }

  public String getPath() {
    return path;
  }

  public String getSize() {
    return size;
  }

  public String getDurationText() {
    return durationText;
  }

  public void setThumbPath(String thumbPath) {
    this.thumbPath = thumbPath;
  }

  public void setDurationMs(long durationMs) {
    this.durationMs = durationMs;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public void setSize(String size) {
    this.size = size;
  }

  public void setDurationText(String durationText) {
    this.durationText = durationText;
  }

  /**
   * Hours are dropped by the modulo, so 3,725,000 ms (1 h 2 min 5 s) formats as "02:05".
   */
  public static String formatTimestamp(long ms) {
    long seconds = ms / 1000 % 60;
    long minutes = ms / (60 * 1000) % 60;
    return String.format("%02d:%02d", minutes, seconds);
  }

  public static List<VideoItem> loadVideos(int start, Context context) {
    ArrayList<VideoItem> videos = new ArrayList<>();

    context.getContentResolver();
    Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    // DATA appears twice, so column 2 fills thumbPath with the same file path as column 0; SIZE is
    // read as a string of bytes.
    String[] projection = {
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.SIZE
    };

    Cursor cursor = context.getContentResolver().query(uri, projection, null, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");

    // A null cursor yields an empty list.
    if (cursor != null) {
      while (cursor.moveToNext()) {
        VideoItem item = new VideoItem();
        item.setPath(cursor.getString(0));
        item.setDurationMs(cursor.getLong(1));
        item.setDurationText(item.getDurationText());

        item.thumbPath = cursor.getString(2);
        item.size = cursor.getString(3);

        Log.d("resp", item.getDurationMs() + "");

        // Only durations above 7000 ms are added; shorter videos are read and then dropped.
        if (item.durationMs > 7000) {
          item.setDurationText(formatTimestamp(item.durationMs));
          videos.add(item);
        }
      }
      cursor.close();
    }
    return videos;

  }

}
