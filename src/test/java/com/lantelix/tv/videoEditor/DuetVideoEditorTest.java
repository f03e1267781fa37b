/*
 * Drives the duet screen through recording, importing, speed changes and removal, then checks the
 * composed file it hands on. start clears the app directory and maps file descriptors back to
 * paths by file size. It then writes a 150-frame original with sound and waits for the right-hand
 * player. recordClip taps record, writes frames into the newest segment path and describes that
 * path, waits for the bar, then taps again. next taps done and returns the editor intent. Most
 * tests parse outputVideoPath2 and compare its video samples with the frames written and its sound
 * samples with the original's.
 */
package com.lantelix.tv.videoEditor;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.RadioGroup;

import com.dordavia.VideoEditActivity;
import com.dordavia.api.SdkEntry;
import com.dordavia.fragment.MediaTrimFragment;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.lantelix.tv.R;
import com.lantelix.tv.TestClips;
import com.lantelix.tv.utilities.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * A duet is recorded beside the original that the player downloaded; the recording and the
 * original are composed into one file that goes to the editor and then to the post screen. The
 * camera stand-in writes no frames, so the test puts a clip where each segment is recorded, and
 * the media reader is told what the files hold.
 */
@RunWith(RobolectricTestRunner.class)
public class DuetVideoEditorTest {

    @Before
    public void freshServer() {
        backend.reset();
    }

    private ActivityController<DuetVideoEditor> screen;
    private DuetVideoEditor duet;
    private File original;

    /**
     * Registers a duration, a 720x1280 size and a video track for a path, because Robolectric's
     * media reader returns only metadata it was given.
     */
    private static void describe(File file, long durationMs) {
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
    }

    private void start() throws Exception {
        File appDir = new File(AppConstants.appDirPath);
        appDir.mkdirs(); // made by the splash at each start
        // Removes files from earlier tests, so outputs are fresh and the size lookup below matches
        // no stale file.
        for (File file : appDir.listFiles()) file.delete();
        // The media reader also reads files opened by descriptor: it knows them here by their size.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                long size = new FileInputStream(fd).getChannel().size();
                for (File file : new File(AppConstants.appDirPath).listFiles()) {
                    if (file.length() == size) return file.getAbsolutePath();
                }
            } catch (IOException ignored) {
            }
            return fd.toString();
        });
        // The original sits where the player keeps downloads, and is described as lasting 5000 ms.
        original = TestClips.mp4WithSound(new File(Environment.getExternalStorageDirectory(), "VidloopVideos/v42.mp4"), 150);
        describe(original, 5000);
        screen = Robolectric.buildActivity(DuetVideoEditor.class, new Intent()
                .putExtra("video_url", original.getAbsolutePath()).putExtra("originalVideoId", "v42")).setup();
        duet = screen.get();
        // The right-hand player is set asynchronously; once it exists the screen is ready to
        // record.
        waitUntil(() -> ((PlayerView) duet.findViewById(R.id.playerViewRight)).getPlayer() != null);
    }

    /** Records a clip until the bar has counted untilMs, the clip holding the given frames. */
    private void recordClip(int frames, long untilMs) throws Exception {
        // The first tap starts a segment and adds its path to segmentPaths, so the last entry is
        // the file to fill.
        duet.findViewById(R.id.record_image).performClick();
        File clip = new File(duet.segmentPaths.get(duet.segmentPaths.size() - 1));
        TestClips.mp4(clip, frames);
        // At 30 fps the duration is frames * 1000 / 30; for example, 75 frames give 2500 ms.
        describe(clip, frames * 1000L / 30);
        // currentPositionMs is the bar's count in ms, and recording stops once it reaches untilMs.
        waitUntil(() -> duet.currentPositionMs >= untilMs);
        duet.findViewById(R.id.record_image).performClick();
    }

    private Intent next() {
        ShadowActivity shadow = shadowOf(duet);
        // Done starts the editor for a result only after the compose, hence the wait.
        duet.findViewById(R.id.done).performClick();
        waitUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        return shadow.getNextStartedActivityForResult().intent;
    }

    /**
     * Returns the sample count of the first track with this handler, vide for video and soun for
     * sound, or 0 if there is none.
     */
    private static int samples(Movie movie, String handler) {
        for (Track track : movie.getTracks()) {
            if (track.getHandler().equals(handler)) return track.getSamples().size();
        }
        return 0;
    }

    @Test
    public void theRecordedClipAndTheOriginalAreComposedForTheEditorAndThePost() throws Exception {
        start();
        recordClip(75, 2100);
        // Done is enabled after 2100 ms here but not after 1000 ms in the next test, so the length
        // it needs lies between the two.
        assertTrue(duet.findViewById(R.id.done).isEnabled());

        Intent editor = next();

        assertEquals(SdkEntry.EDIT_ACTIVITY, editor.getComponent().getClassName());
        assertEquals(AppConstants.outputVideoPath2, editor.getStringArrayListExtra(SdkEntry.EXTRA_MEDIA_PATHS).get(0));
        Movie duetFile = MovieCreator.build(AppConstants.outputVideoPath2);
        // All 75 recorded frames become video samples, and the sound track holds exactly the
        // original's sound samples.
        assertEquals(75, samples(duetFile, "vide"));
        assertEquals(samples(MovieCreator.build(original.getAbsolutePath()), "soun"), samples(duetFile, "soun"));

        // The editor returns the edited path under edit_result, and the screen passes it on to the
        // post screen.
        shadowOf(duet).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("edit_result", AppConstants.outputVideoPath2));
        Intent post = shadowOf(duet).getNextStartedActivityForResult().intent;
        assertEquals(VideoUploadActivity.class.getName(), post.getComponent().getClassName());
        assertTrue(post.getBooleanExtra("fromDuets", false));
        assertEquals("v42", post.getStringExtra("originalVideoId"));
        // right carries the original's path, so the post screen receives both halves of the duet.
        assertEquals(original.getAbsolutePath(), post.getStringExtra("right"));
        assertEquals(AppConstants.outputVideoPath2, post.getStringExtra("video_path"));
    }

    @Test
    public void severalClipsAreJoinedBeforeTheyAreComposedWithTheOriginal() throws Exception {
        start();
        recordClip(30, 1000);
        assertFalse(duet.findViewById(R.id.done).isEnabled());
        // 30 + 45 = 75 frames, so the joined clips give the same count as one 75-frame clip.
        recordClip(45, 2100);

        Intent editor = next();

        assertEquals(AppConstants.outputVideoPath2, editor.getStringArrayListExtra(SdkEntry.EXTRA_MEDIA_PATHS).get(0));
        assertEquals(75, samples(MovieCreator.build(AppConstants.outputVideoPath2), "vide"));
    }

    @Test
    public void aClipRecordedSlowIsRetimedAndThenComposedWithTheOriginal() throws Exception {
        start();
        // The retimed clip is read from speed_video1.mp4, so its 4000 ms duration is registered
        // before the file exists.
        describe(new File(AppConstants.appDirPath, "speed_video1.mp4"), 4000);
        ((RadioGroup) duet.findViewById(R.id.rate_bar)).check(R.id.rate_0_5x);
        recordClip(60, 2100);

        Intent editor = next();

        assertEquals(AppConstants.outputVideoPath2, editor.getStringArrayListExtra(SdkEntry.EXTRA_MEDIA_PATHS).get(0));
        // After retiming, the left video is outputVideoPath instead of the raw segment.
        assertEquals(AppConstants.outputVideoPath, duet.leftVideoPath);
        Movie duetFile = MovieCreator.build(AppConstants.outputVideoPath2);
        assertEquals(60, samples(duetFile, "vide"));
        Track video = duetFile.getTracks().stream().filter(t -> t.getHandler().equals("vide")).findFirst().get();
        // The frame count stays 60 while the duration grows, so only the timing is stretched.
        assertEquals("2 s recorded at the 0.5x rate are stretched 1.25 times, as the original plays", 2.5, video.getDuration() / (double) video.getTrackMetaData().getTimescale(), 0.01);
        assertEquals(samples(MovieCreator.build(original.getAbsolutePath()), "soun"), samples(duetFile, "soun"));
    }

    @Test
    public void aRemovedClipIsLeftOutOfTheDuet() throws Exception {
        start();
        recordClip(75, 2100);
        recordClip(45, 3500);
        // Back with clips recorded opens a dialog; btn_remove drops the last clip, the 45-frame
        // one, leaving 75 frames.
        duet.onBackPressed();
        Dialog removeOrExit = ShadowDialog.getLatestDialog();
        removeOrExit.findViewById(R.id.btn_remove).performClick();

        Intent editor = next();

        assertEquals(AppConstants.outputVideoPath2, editor.getStringArrayListExtra(SdkEntry.EXTRA_MEDIA_PATHS).get(0));
        assertEquals(75, samples(MovieCreator.build(AppConstants.outputVideoPath2), "vide"));
    }

    @Test
    public void aClipImportedFromTheAlbumAndTrimmedTakesTheRecordingsPlace() throws Exception {
        Intent trim = importFromAlbum();
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/picked.mp4");
        assertEquals(picked.getAbsolutePath(), trim.getStringArrayListExtra(SdkEntry.EXTRA_MEDIA_PATHS).get(0));
        // the trim screen keeps at most the seconds the duet has left; cutting needs the licensed engine
        int left = SdkEntry.getSdkService().getTrimConfig().trimDuration;
        // The time left is under 8 s, so the 240-frame clip, 8 s at 30 fps, cannot fit without
        // trimming.
        assertTrue(left > 0 && left < 8);
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device, an mp4 is no picture
        VideoEditActivity trimScreen = Robolectric.buildActivity(VideoEditActivity.class, trim).setup().get();
        View panel = ((MediaTrimFragment) trimScreen.getPanel()).getView();
        // The limit shows as whole seconds with one decimal, for example 00:05.0 when five seconds
        // are left.
        assertEquals("00:0" + left + ".0", ((TextView) panel.findViewById(com.dordavia.R.id.tv_duration)).getText().toString());
        panel.findViewById(com.dordavia.R.id.ivSure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without the engine, confirming shows this toast and leaves the trim screen open.
        assertEquals("AlvaZa not be initialized", ShadowToast.getTextOfLatestToast());
        assertFalse(trimScreen.isFinishing());
        // the answer the licensed engine gives: the trimmed clip
        File trimmed = TestClips.mp4(new File(AppConstants.appDirPath, "trimmed.mp4"), 90);
        describe(trimmed, 3000);
        // The trimmed path comes back under trim_media_path and takes the place of a recording.
        shadowOf(duet).receiveResult(trim, Activity.RESULT_OK, new Intent().putExtra("trim_media_path", trimmed.getAbsolutePath()));

        Intent editor = next();

        assertEquals(AppConstants.outputVideoPath2, editor.getStringArrayListExtra(SdkEntry.EXTRA_MEDIA_PATHS).get(0));
        // All 90 trimmed frames make up the duet's video.
        assertEquals(90, samples(MovieCreator.build(AppConstants.outputVideoPath2), "vide"));
    }

    @Test
    public void aClipWhoseSpeedChangesWhileRecordingIsCutIntoPiecesAndJoinedBeforeTheCompose() throws Exception {
        start();
        describe(new File(AppConstants.appDirPath, "speed_video1.mp4"), 3000);
        duet.findViewById(R.id.record_image).performClick();
        // The only segment so far, filled with 66 frames, or 2200 ms at 30 fps.
        File clip = new File(duet.segmentPaths.get(0));
        TestClips.mp4(clip, 66);
        waitUntil(() -> duet.currentPositionMs >= 1000);
        ((RadioGroup) duet.findViewById(R.id.rate_bar)).check(R.id.rate_0_25x);
        waitUntil(() -> duet.currentPositionMs >= 2100);
        duet.findViewById(R.id.record_image).performClick();
        assertEquals(3, duet.segmentMaps.get(0).size());
        // The largest key is the last split point, in ms.
        long endMs = Collections.max(duet.segmentMaps.get(0).keySet());

        Intent editor = next();

        assertEquals(AppConstants.outputVideoPath2, editor.getStringArrayListExtra(SdkEntry.EXTRA_MEDIA_PATHS).get(0));
        assertEquals(AppConstants.outputVideoPath, duet.leftVideoPath);
        // the pieces span the clip from its start to its last split point: the frames before it
        int frames = samples(MovieCreator.build(AppConstants.outputVideoPath2), "vide");
        // The expected frames are endMs * 30 / 1000, for example 60 for 2000 ms, with one frame of
        // slack.
        assertTrue(frames + " frames for " + endMs + " ms", Math.abs(frames - endMs * 30 / 1000.0) <= 1);
    }

    @Test
    public void aThirdClipWhoseSpeedChangesWhileRecordingIsJoinedAfterTheFirstTwo() throws Exception {
        start();
        recordClip(30, 1000);
        // The first two clips hold 30 + 36 = 66 frames, which are subtracted below.
        recordClip(36, 2100);
        describe(new File(AppConstants.appDirPath, "speed_video1.mp4"), 3000);
        duet.findViewById(R.id.record_image).performClick();
        // Index 2 is the third clip, the first one recorded while the speed changes.
        TestClips.mp4(new File(duet.segmentPaths.get(2)), 66);
        waitUntil(() -> duet.currentPositionMs >= 2600);
        ((RadioGroup) duet.findViewById(R.id.rate_bar)).check(R.id.rate_0_25x);
        waitUntil(() -> duet.currentPositionMs >= 3200);
        duet.findViewById(R.id.record_image).performClick();
        // Index 2 of segmentMaps holds the third clip's split points, in ms from that clip's
        // start.
        long endMs = Collections.max(duet.segmentMaps.get(2).keySet());

        next();

        // the first two clips, then the third one's pieces up to its last split point
        int frames = samples(MovieCreator.build(AppConstants.outputVideoPath2), "vide") - 66;
        assertTrue(frames + " frames for " + endMs + " ms", Math.abs(frames - endMs * 30 / 1000.0) <= 1);
    }

    @Test
    public void aClipRecordedWithASpeedChangeAfterAnImportedClipIsCutWithinItsOwnFootage() throws Exception {
        Intent trim = importFromAlbum();
        // the answer the licensed engine gives: the trimmed clip
        File trimmed = TestClips.mp4(new File(AppConstants.appDirPath, "trimmed.mp4"), 60);
        describe(trimmed, 2000);
        shadowOf(duet).receiveResult(trim, Activity.RESULT_OK, new Intent().putExtra("trim_media_path", trimmed.getAbsolutePath()));
        describe(new File(AppConstants.appDirPath, "speed_video1.mp4"), 3000);
        // The bar already counts the imported clip, so the recording is timed from this position.
        long startMs = duet.currentPositionMs;
        duet.findViewById(R.id.record_image).performClick();
        TestClips.mp4(new File(duet.segmentPaths.get(duet.segmentPaths.size() - 1)), 75);
        waitUntil(() -> duet.currentPositionMs >= startMs + 500);
        ((RadioGroup) duet.findViewById(R.id.rate_bar)).check(R.id.rate_0_25x);
        waitUntil(() -> duet.currentPositionMs >= startMs + 1200);
        duet.findViewById(R.id.record_image).performClick();
        // recordedMs leaves out the imported clip's time, and the pieces must cover this span
        // only.
        long recordedMs = duet.currentPositionMs - startMs;

        next();

        // the imported clip, then the recorded one's pieces, which span the time it was recorded
        int frames = samples(MovieCreator.build(AppConstants.outputVideoPath2), "vide") - 60;
        assertTrue(frames + " frames for " + recordedMs + " ms", Math.abs(frames - recordedMs * 30 / 1000.0) <= 1);
    }

    /** Starts the duet and picks a 240-frame clip from the album; returns the trim screen's intent. */
    private Intent importFromAlbum() throws Exception {
        start();
        // Storage permissions let the album open without a permission request.
        shadowOf(duet.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        duet.findViewById(R.id.upload_layout).performClick();
        ShadowActivity.IntentForResult album = shadowOf(duet).getNextStartedActivityForResult();
        // 240 frames is 8 s at 30 fps, longer than the duet has left, so the clip must be trimmed.
        File picked = TestClips.mp4(new File(Environment.getExternalStorageDirectory(), "DCIM/picked.mp4"), 240);
        // The album returns the chosen paths as a string list under ALBUM_RESULT, and the screen
        // then opens the trim screen for a result.
        shadowOf(duet).receiveResult(album.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(SdkEntry.ALBUM_RESULT, new ArrayList<>(Arrays.asList(picked.getAbsolutePath()))));
        return shadowOf(duet).getNextStartedActivityForResult().intent;
    }

    /** Closing the duet screen releases the original's player. */
    @Test
    public void closingTheDuetReleasesThePlayerOfTheOriginal() throws Exception {
        start();
        Player player = ((PlayerView) duet.findViewById(R.id.playerViewRight)).getPlayer();
        // Waiting for READY means the player had loaded the original before the screen is
        // destroyed.
        waitUntil(() -> player.getPlaybackState() == Player.STATE_READY);

        screen.destroy();

        // Destroying the screen leaves the player IDLE, the state of a player that has been
        // stopped or released.
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }
}
