/*
 * Tests the device-gallery picker reached from the recorder and from Home's creator menu. A
 * MatrixCursor, returned by a provider registered under MediaStore.AUTHORITY, answers the
 * gallery's media-store queries. Each test therefore adds its rows through clip before the gallery
 * opens. open waits for the grid to bind, and pick taps a row and returns the intent the gallery
 * starts. Tests check which screen that intent names, which path it carries and, for an over-long
 * clip, what the cut file contains.
 */
package com.lantelix.tv.videoEditor.UserGallery;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.lantelix.tv.R;
import com.lantelix.tv.SplashActivity;
import com.lantelix.tv.TestClips;
import com.lantelix.tv.VideoMultieditingPreviewActivity;
import com.lantelix.tv.homePages.HomeActivity;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.videoEditor.VideoEditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * The recorder's gallery button lists the device's clips; a picked clip opens in the preview,
 * a clip longer than the limit is cut to it first. The device's media store is a provider that
 * lists the test's clips.
 */
@RunWith(RobolectricTestRunner.class)
public class UserGalleryActivityTest {

    /** The device's video list: path, duration (ms), path again, size (bytes). */
    static MatrixCursor videos;

    /**
     * Every query gets the same shared cursor whatever the uri, projection, selection or sort
     * order. Writes change nothing.
     */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The same cursor object is returned to each query, and an earlier reader may have
            // left it at the end. Rewinding to -1 lets the next reader start from the first row.
            videos.moveToPosition(-1);
            return videos;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Insert, delete and update leave the cursor's rows untouched, so only clip adds to the
         * list.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void freshServer() {
        backend.reset();
        // A new cursor is made each test, because the field is static and rows would otherwise
        // carry over. The column order matches the row that clip adds.
        videos = new MatrixCursor(new String[]{"_data", "duration", "_data2", "_size"});
        // The provider is registered after the cursor exists, because query reads the field.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        new File(AppConstants.appDirPath).mkdirs(); // made by the splash at each start
    }

    /**
     * Writes an mp4 with the given frame count and lists it. The reported duration is taken as
     * given rather than derived from the frames; the long clip lists 90_000 ms.
     */
    private File clip(String name, int frames, long durationMs) throws Exception {
        File file = TestClips.mp4(new File(Environment.getExternalStorageDirectory(), "DCIM/" + name), frames);
        // The size column holds the file's byte length as a string.
        videos.addRow(new Object[]{file.getAbsolutePath(), durationMs, file.getAbsolutePath(), "" + file.length()});
        return file;
    }

    /**
     * The gallery is built from whatever activity the recorder's gallery button started.
     */
    private UserGalleryActivity openFromTheRecorder() {
        VideoEditorActivity recorder = Robolectric.buildActivity(VideoEditorActivity.class, new Intent()).setup().get();
        recorder.findViewById(R.id.galleryButton).performClick();
        return open(shadowOf(recorder).getNextStartedActivity());
    }

    private UserGalleryActivity open(Intent intent) {
        UserGalleryActivity gallery = Robolectric.buildActivity(UserGalleryActivity.class, intent).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.recylerview);
        // Waits for both adapter items and laid-out children, because pick needs a bound view
        // holder at the position.
        waitUntil(() -> grid.getAdapter().getItemCount() > 0 && grid.getChildCount() > 0);
        return gallery;
    }

    private Intent pick(UserGalleryActivity gallery, int position) {
        RecyclerView grid = gallery.findViewById(R.id.recylerview);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Polls rather than reading at once, so a start that follows later work, such as the cut
        // in the last test, is still caught.
        waitUntil(() -> shadowOf(gallery).peekNextStartedActivity() != null);
        return shadowOf(gallery).getNextStartedActivity();
    }

    @Test
    public void aPickedGalleryClipOpensInThePreview() throws Exception {
        File picked = clip("holiday.mp4", 300, 10_000);

        Intent preview = pick(openFromTheRecorder(), 0);

        assertEquals(VideoMultieditingPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(picked.getAbsolutePath(), preview.getStringExtra("video_path"));
        VideoMultieditingPreviewActivity screen = Robolectric.buildActivity(VideoMultieditingPreviewActivity.class, preview).setup().get();
        Player player = ((PlayerView) screen.findViewById(R.id.playerview)).getPlayer();
        assertEquals(picked.getAbsolutePath(), player.getCurrentMediaItem().uri.getPath());
    }

    /** Home's creator menu offers "upload video", which opens the gallery; a clip picked there goes on to the preview. */
    @Test
    public void homesUploadVideoOpensTheGalleryAndAPickedClipGoesToThePreview() throws Exception {
        // Home is built from the intent the splash starts, so it opens as the app would after
        // startup.
        ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get());
        waitUntil(() -> splash.peekNextStartedActivity() != null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, splash.getNextStartedActivity()).setup().get();
        File picked = clip("beach.mp4", 300, 10_000);
        // The record button opens the creator menu, whose upload text starts the gallery.
        home.binding.recordButton.performClick();
        home.binding.uploadVideoText.performClick();

        Intent preview = pick(open(shadowOf(home).getNextStartedActivity()), 0);

        assertEquals(VideoMultieditingPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(picked.getAbsolutePath(), preview.getStringExtra("video_path"));
    }

    @Test
    public void aClipLongerThanTheLimitIsCutToItBeforeThePreview() throws Exception {
        // 90 × 30 = 2700 frames, listed at 90 000 ms, which is above the limit.
        clip("long.mp4", 90 * 30, 90_000);

        Intent preview = pick(openFromTheRecorder(), 0);

        // The preview gets the cut file's path, not the original's. Expected samples: 2700 frames
        // over 90 s is 30 per second, so 59 s leaves 59 × 30 = 1770.
        assertEquals(AppConstants.CROPPED_VIDEO_PATH, preview.getStringExtra("video_path"));
        // from the first second up to the limit
        assertEquals(59 * 30, MovieCreator.build(AppConstants.CROPPED_VIDEO_PATH).getTracks().get(0).getSamples().size());
    }
}
