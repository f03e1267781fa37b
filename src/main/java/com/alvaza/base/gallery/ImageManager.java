/*
 * Reads photo and video rows from the Android media store and returns them as one list sorted by
 * modification date. A caller builds an ImageListParam with allPhotos, allVideos or allMedia, may
 * set mBucketId to limit the query to one bucket, and passes it to makeImageList. makeImageList
 * runs query once for each wanted media type, and each run appends Item or VideoItem objects to a
 * shared list. It then sorts that list and wraps it in an IImageList whose close empties it.
 */
package com.alvaza.base.gallery;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Queries the media store for photos and videos.
 */
public class ImageManager {

    /**
     * What to query: photos, videos or both, newest first or oldest first, on external or
     * internal storage, optionally of one bucket (folder).
     */
    public static class ImageListParam {
        /**
         * Optional bucket filter; null or empty means every bucket. It is the only field that can
         * change after construction, since the flags are final.
         */
        public String mBucketId;
        final boolean photos;
        final boolean videos;
        final boolean newestFirst;
        final boolean external;

        ImageListParam(boolean photos, boolean videos, boolean newestFirst, boolean external) {
            this.photos = photos;
            this.videos = videos;
            this.newestFirst = newestFirst;
            this.external = external;
        }
    }

    /**
     * Photos only, and always from external storage.
     */
    public static ImageListParam allPhotos(boolean newestFirst) {
        return new ImageListParam(true, false, newestFirst, true);
    }

    public static ImageListParam allVideos(boolean newestFirst, boolean external) {
        return new ImageListParam(false, true, newestFirst, external);
    }

    public static ImageListParam allMedia(boolean newestFirst, boolean external) {
        return new ImageListParam(true, true, newestFirst, external);
    }

    /**
     * Reads the matching rows, photos and videos merged by date.
     */
    public static IImageList makeImageList(ContentResolver resolver, ImageListParam param) {
        final List<IImage> items = new ArrayList<>();
        if (param.photos) {
            // Photos are added before videos, and Collections.sort is stable, so on equal dates
            // photos stay ahead of videos.
            query(resolver, param.external ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.INTERNAL_CONTENT_URI, false, param, items);
        }
        if (param.videos) {
            query(resolver, param.external ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Video.Media.INTERNAL_CONTENT_URI, true, param, items);
        }
        // order flips the comparison when newestFirst is set: for dates 100 and 200, Long.compare
        // gives -1, times -1 is 1, so the row dated 200 sorts first.
        final int order = param.newestFirst ? -1 : 1;
        Collections.sort(items, new Comparator<IImage>() {
            @Override
            public int compare(IImage a, IImage b) {
                // The cast holds because query only ever adds Item and VideoItem objects to items.
                return order * Long.compare(((Item) a).dateTaken, ((Item) b).dateTaken);
            }
        });
        return new IImageList() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public IImage getImageAt(int index) {
                // An index out of range gives null rather than throwing.
                return index >= 0 && index < items.size() ? items.get(index) : null;
            }

            @Override
            public void close() {
                // After close, getCount reports 0. No cursor is held here, because query closes
                // each cursor itself.
                items.clear();
            }
        };
    }

    /**
     * Appends one object per cursor row to out. The index reads below depend on the column order
     * built here: 0 id, 1 path, 2 MIME type, 3 modification date, and 4 duration only for videos.
     */
    private static void query(ContentResolver resolver, Uri uri, boolean video, ImageListParam param, List<IImage> out) {
        List<String> columns = new ArrayList<>();
        columns.add(MediaStore.MediaColumns._ID);
        columns.add(MediaStore.MediaColumns.DATA);
        columns.add(MediaStore.MediaColumns.MIME_TYPE);
        columns.add(MediaStore.MediaColumns.DATE_MODIFIED);
        if (video) {
            columns.add(MediaStore.Video.VideoColumns.DURATION);
        }
        String selection = null;
        String[] args = null;
        // A bound ? argument keeps the bucket id out of the SQL text.
        if (param.mBucketId != null && !param.mBucketId.isEmpty()) {
            selection = MediaStore.Images.ImageColumns.BUCKET_ID + " = ?";
            args = new String[]{param.mBucketId};
        }
        Cursor cursor = resolver.query(uri, columns.toArray(new String[0]), selection, args, null);
        // A null cursor adds nothing, so the result just lacks this media type.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String path = cursor.getString(1);
                String mime = cursor.getString(2);
                long date = cursor.getLong(3);
                if (video) {
                    out.add(new VideoItem(id, path, mime, date, cursor.getLong(4)));
                } else {
                    out.add(new Item(id, path, mime, date));
                }
            }
        } finally {
            // finally closes the cursor even if reading a row throws.
            cursor.close();
        }
    }

    /**
     * A fixed snapshot of one row. dateTaken holds the DATE_MODIFIED value and is the sort key in
     * makeImageList.
     */
    private static class Item implements IImage {
        private final long id;
        private final String path;
        private final String mimeType;
        final long dateTaken;

        Item(long id, String path, String mimeType, long dateTaken) {
            this.id = id;
            this.path = path;
            this.mimeType = mimeType;
            this.dateTaken = dateTaken;
        }

        @Override
        public String getDataPath() {
            return path;
        }

        @Override
        public long getId() {
            return id;
        }

        @Override
        public boolean isValid() {
            // Checks the file system on every call, so the answer can change after the query.
            return path != null && new File(path).canRead();
        }

        @Override
        public String getMimeType() {
            return mimeType;
        }

        @Override
        public boolean equals(Object o) {
            // Equality is by media id and exact class, so a photo and a video with the same id
            // differ, while two reads of the same row match.
            return o instanceof Item && ((Item) o).id == id && getClass() == o.getClass();
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit id into an int; this agrees with equals, which also matches on id.
            return (int) (id ^ (id >>> 32));
        }
    }

    private static class VideoItem extends Item implements IVideo {
        private final long duration;

        /**
         * duration comes from column 4 of the video query.
         */
        VideoItem(long id, String path, String mimeType, long dateTaken, long duration) {
            super(id, path, mimeType, dateTaken);
            this.duration = duration;
        }

        @Override
        public long getDuration() {
            return duration;
        }
    }
}
