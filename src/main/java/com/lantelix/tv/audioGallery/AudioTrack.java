/*
 * Describes one audio file and offers a static query that builds these records from the device's
 * MediaStore external audio table. The query reads album id, path, name, album, duration,
 * modification date and MIME type from each row. It keeps only MP3, AAC and MPEG rows and fills
 * each record through its setters. Artist, thumbnail and dateAdded are never set by the query.
 */
package com.lantelix.tv.audioGallery;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AudioTrack implements Serializable {

    public String filePath;

    public String displayName;

    public String category;

    /**
     * Kept as the text MediaStore returns, which counts seconds since the Unix epoch.
     */
    public String dateModified;

    public int position;

    public boolean bookmarked;

    public String album;
    public String albumId;
    public String artist;

    /**
     * Kept as text in milliseconds as MediaStore stores it, so "215000" means 3 minutes 35
     * seconds.
     */
    public String duration;

    public String thumbnail;

    public String dateAdded;

    /**
     * Walks every row of the cursor and keeps those whose MIME type equals audio/mp3, audio/aac or
     * audio/mpeg, ignoring case. For example, "audio/MPEG" is kept and "audio/ogg" is skipped. Any
     * exception is logged, and the tracks gathered so far are returned. The result is therefore
     * never null but may be partial.
     */
    public static List<AudioTrack> queryAudioTracks(final int limitForEachType, final Context context) {
        List<AudioTrack> tracks = new ArrayList<>();
        Cursor cursor = null;
        try{
            String[] proj = {
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.DATE_MODIFIED,
                    MediaStore.Audio.Media.MIME_TYPE
            };

            // The selection is an empty string with no arguments and no sort order, so rows arrive
            // in the provider's default order.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, "", null, null);
            // These three lookups throw when a column is absent, which ends the query early. The
            // three after them use getColumnIndex, which returns -1 instead of throwing.
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
            int displayNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
            int dateModifiedColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED);
            int filePathColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int album_Column = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
            int duration_Column = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);

            while (cursor.moveToNext()) {

                String filePath=cursor.getString(filePathColumn);
                String dateModified=cursor.getString(dateModifiedColumn);
                String displayName=(cursor.getString(displayNameColumn));
                String duration = (cursor.getString(duration_Column));
                String album = cursor.getString(album_Column);
                String albumId = cursor.getString(idColumn);

                // The MIME column index is looked up again on every row, unlike the other columns.
                String mimeType=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.MIME_TYPE));

                // only mp3 and aac files are listed
                if("audio/mp3".equalsIgnoreCase(mimeType) || "audio/aac".equalsIgnoreCase(mimeType) || "audio/mpeg".equalsIgnoreCase(mimeType)){

                    AudioTrack audioTrack = new AudioTrack();
                    // Sets the text "null", not a null reference, so a plain null check on
                    // category does not match these tracks.
                    audioTrack.setCategory("null");
                    audioTrack.setFilePath(filePath);
                    audioTrack.setDisplayName(displayName);
                    audioTrack.setAlbum(album);
                    // Assigned directly because the class has no setter for albumId.
                    audioTrack.albumId = albumId;
                    audioTrack.setDateModified(dateModified);
                    audioTrack.setBookmarked(false);
                    audioTrack.setDuration(duration);
                    // Every track from the query starts at position 0.
                    audioTrack.position=0;

                    tracks.add(audioTrack);
                }
            }
        }
        catch(Exception e){
            Log.e("TAG", e.toString());
        }finally {
            // The cursor is closed on both success and failure.
            if (cursor != null) {
                cursor.close();
            }
        }

        // Logs the count at error level whether the query succeeded or not.
        Log.e("TAG","listSizeModel: "+tracks.size());
        return tracks;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getDateModified() {
        return dateModified;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }


    public String getCategory() {
        return category;
    }

    public int getPosition() {
        return position;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDuration() {
        return duration;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDuration(String duration) { this.duration = duration; }
}
