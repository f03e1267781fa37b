/*
 * Backs the media store with an in-memory content provider under Robolectric. install registers it
 * under the media authority and binds streams for the first three image URIs to a static byte map.
 * Each image the app inserts gets the next numeric id appended to its URI. The first insert on the
 * external images URI therefore yields id 1; the app writes that URI's output stream, and its
 * input stream replays the same bytes.
 */
package com.lantelix.tv.profile;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** Stand-in for the device's media store: images inserted into it are kept in memory. */
public class MediaStoreStandIn extends ContentProvider {
    /**
     * This counter belongs to each instance, and each install builds a new provider, so ids
     * restart at 1 while the static CONTENT map is kept across installs.
     */
    private final AtomicInteger nextId = new AtomicInteger(1);

    /**
     * Registers the stand-in under the media store's authority; the content of its first images is
     * written and read through streams on the content resolver.
     */
    public static void install(ContentResolver resolver) {
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create(info);
        // Only ids 1 to 3 get streams; a fourth insert returns a URI with none bound.
        for (int id = 1; id <= 3; id++) {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
            Map<Uri, ByteArrayOutputStream> store = CONTENT;
            shadowOf(resolver).registerOutputStreamSupplier(uri, () -> {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Each open for writing replaces the bytes stored earlier for that URI.
                store.put(uri, out);
                return out;
            });
            // Reading hands back a copy of whatever was last written to that URI.
            shadowOf(resolver).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(store.get(uri).toByteArray()));
        }
    }

    private static final Map<Uri, ByteArrayOutputStream> CONTENT = new ConcurrentHashMap<>();


    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return uri.buildUpon().appendPath(String.valueOf(nextId.getAndIncrement())).build();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No rows are ever added, so every query returns an empty cursor; _data is the column used
        // when no projection is given.
        return new MatrixCursor(projection == null ? new String[]{"_data"} : projection);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deleting drops the stored bytes and reports 1 row only if there were bytes to drop.
        return CONTENT.remove(uri) == null ? 0 : 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 1;
    }
}
