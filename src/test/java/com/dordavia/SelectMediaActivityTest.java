/*
 * Drives SelectMediaActivity under Robolectric against a FakeMediaStore seeded with three PNG
 * files. It opens the album through three entry points and checks the grid, the pick counter, and
 * the result or camera intent. setUp writes and registers the files. open builds the activity from
 * the caller's started intent and waits for the adapter's row count. tap clicks one adapter row
 * and drains the main looper, so whatever the click posted has run before the next assertion.
 */
package com.dordavia;

import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.alvaza.models.MediaObject;
import com.dordavia.api.SdkEntry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The SDK's album lists the device's photos; the picks go back to whoever opened it. */
@RunWith(RobolectricTestRunner.class)
public class SelectMediaActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final ArrayList<String> photos = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The fake store is installed before any add call, so the three entries land in it.
        FakeMediaStore.install();
        for (int i = 0; i < 3; i++) {
            File file = new File(folder.getRoot(), "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // An 8 × 8 bitmap compressed to PNG makes each entry a real, decodable image file
                // rather than an empty one.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            photos.add(file.getAbsolutePath());
            // Store ids run 1 to 3 (i + 1), each with its absolute path, file name and PNG mime
            // type.
            FakeMediaStore.add("images", i + 1, file.getAbsolutePath(), file.getName(), "image/png", 0);
        }
    }

    private static SelectMediaActivity open(Intent intent, int rows) {
        SelectMediaActivity album = Robolectric.buildActivity(SelectMediaActivity.class, intent).setup().get();
        GridView grid = album.findViewById(R.id.gridVideosSelector);
        // The grid fills after the activity is set up, so this polls until the count matches. rows
        // includes the camera tile when it is shown: three photos give 4 with the tile and 3
        // without it.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == rows);
        return album;
    }

    /** Taps the grid's row at position, as a finger does. */
    private static void tap(SelectMediaActivity album, int position) {
        GridView grid = album.findViewById(R.id.gridVideosSelector);
        // A fresh row view comes from the adapter with no view to reuse. Clicking it runs the
        // row's click handling without relying on the grid's own laid-out children.
        grid.getAdapter().getView(position, null, grid).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openAlbumHandsBackThePickedPhotos() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEntry.openAlbum(caller, SelectMediaActivity.TYPE_PHOTO, 7);
        // openAlbum starts the album for a result; its intent is read back from the caller's
        // shadow and used to build the album.
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        // three photos and the camera tile in front
        SelectMediaActivity album = open(request, 4);

        // Position 0 is the camera tile, so 2 and 3 are photos. The counter reads a bare "2" here,
        // whereas the selectMedia test below shows "2/2".
        tap(album, 2);
        tap(album, 3);
        assertEquals("2", ((TextView) album.findViewById(R.id.select_media_count)).getText().toString());
        album.findViewById(R.id.select_media_done).performClick();

        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        Intent result = shadowOf(album).getResultIntent();
        ArrayList<String> paths = result.getStringArrayListExtra(SdkEntry.ALBUM_RESULT);
        // The picks come back twice: as paths under ALBUM_RESULT and as MediaObjects under
        // "extra_media_list". The first entry of each names the same file.
        ArrayList<MediaObject> medias = result.getParcelableArrayListExtra("extra_media_list");
        assertEquals(2, paths.size());
        assertEquals(medias.get(0).getMediaPath(), paths.get(0));
        assertTrue(photos.containsAll(paths));
    }

    @Test
    public void aSinglePickReturnsAtOnceAndAHiddenCameraHasNoTile() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SelectMediaActivity.openForResult(caller, SelectMediaActivity.TYPE_PHOTO, true, 676);
        // With the camera hidden there are three rows, so position 0 is the first photo, and one
        // tap is enough to finish the album.
        SelectMediaActivity album = open(shadowOf(caller).getNextStartedActivityForResult().intent, 3);

        tap(album, 0);
        assertTrue(album.isFinishing());
        assertEquals(1, shadowOf(album).getResultIntent().getStringArrayListExtra(SdkEntry.ALBUM_RESULT).size());
    }

    @Test
    public void picksBeyondTheLimitAreRefusedAndTheCameraTileOpensTheCamera() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The limit here is 2, matching the select_media_limit text checked below.
        SelectMediaActivity.selectMedia(caller, false, SelectMediaActivity.TYPE_PHOTO, 2, 878);
        SelectMediaActivity album = open(shadowOf(caller).getNextStartedActivityForResult().intent, 4);

        tap(album, 1);
        tap(album, 2);
        // The third pick is refused: a toast carries the limit text formatted with 2, and the
        // counter stays at "2/2".
        tap(album, 3);
        assertEquals(album.getString(R.string.select_media_limit, 2), ShadowToast.getTextOfLatestToast());
        assertEquals("2/2", ((TextView) album.findViewById(R.id.select_media_count)).getText().toString());
        // a second tap puts a pick back, and the refused one can be picked then
        tap(album, 1);
        tap(album, 3);
        // Deselecting position 1 frees a slot, so position 3 is taken and the count returns to 2
        // of 2.
        assertEquals("2/2", ((TextView) album.findViewById(R.id.select_media_count)).getText().toString());

        // The camera tile starts ExtPhotoActivity for a result and leaves the album with no result
        // set.
        tap(album, 0);
        Intent camera = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(ExtPhotoActivity.class.getName(), camera.getComponent().getClassName());
        assertNull(shadowOf(album).getResultIntent());
    }
}
