/*
 * Answers media store queries from rows the test supplies. install registers the provider under
 * MediaStore.AUTHORITY, add appends rows to a static list, and query returns a MatrixCursor of the
 * matching rows in the requested columns. Writes and type lookups change nothing.
 */
package com.dordavia;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store as the pickers query it: rows put in by the test, per kind
 * ("audio", "images", "video"), each a map of column to value.
 */
public class FakeMediaStore extends ContentProvider {

    /**
     * Static, so rows added through the static add reach whichever provider instance Robolectric
     * creates; each row is {kind, id, path, name, mime, durationMs}.
     */
    private static final List<Object[]> rows = new ArrayList<>();

    /** Registers the store and forgets earlier rows. */
    public static void install() {
        // Clearing first keeps rows added before install out of later queries.
        rows.clear();
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** A file of the given kind, name and length (ms). */
    public static void add(String kind, long id, String path, String name, String mime, long durationMs) {
        rows.add(new Object[]{kind, id, path, name, mime, durationMs});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] row : rows) {
            // The kind must appear as a whole path segment: "audio" matches a path containing
            // "/audio/".
            if (!uri.getPath().contains("/" + row[0] + "/")) {
                continue;
            }
            // Only the first selection argument is used, with its % signs removed, as a substring
            // test on the name: "%beat%" keeps names containing "beat". The selection text itself
            // is ignored.
            if (selectionArgs != null && !((String) row[3]).contains(selectionArgs[0].replace("%", ""))) {
                continue;
            }
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.MediaColumns._ID:
                        values[i] = row[1];
                        break;
                    case MediaStore.MediaColumns.DATA:
                        values[i] = row[2];
                        break;
                    case MediaStore.MediaColumns.TITLE:
                    // Title and display name both report the row's name.
                    case MediaStore.MediaColumns.DISPLAY_NAME:
                        values[i] = row[3];
                        break;
                    case MediaStore.MediaColumns.MIME_TYPE:
                        values[i] = row[4];
                        break;
                    case MediaStore.MediaColumns.DURATION:
                        values[i] = row[5];
                        break;
                    default:
                        // Any other requested column reads as 0.
                        values[i] = 0;
                }
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No type is known, insert adds nothing, and delete and update touch no rows, so rows
        // change only through add and install.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
