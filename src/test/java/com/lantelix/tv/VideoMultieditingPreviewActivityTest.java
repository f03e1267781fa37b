package com.lantelix.tv;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static com.lantelix.tv.videoEditor.VideoUploadActivityTest.opened;
import static com.lantelix.tv.videoEditor.VideoUploadActivityTest.post;
import static com.lantelix.tv.videoEditor.VideoUploadActivityTest.served;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.PlayerView;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.videoEditor.VideoEditorActivity;
import com.lantelix.tv.videoEditor.VideoUploadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.List;

/**
 * The clip that the recorder joined opens in the preview; a range of it gets the sound that
 * the sound picker hands back, which makes a numbered edit; undo goes back to the recorded clip
 * and redo to the edit. The camera stand-in writes no frames, so the test puts a 10 s clip where
 * the segment is recorded, and the media reader is told how long the files are.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoMultieditingPreviewActivityTest {

    @Before
    public void freshServer() {
        backend.reset();
    }

    private VideoMultieditingPreviewActivity preview;

    private static void describe(String path, long durationMs) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
    }

    /** Records one 10 s segment with the recorder and opens the preview that Next starts. */
    private void recordAndPreview() throws Exception {
        VideoEditorActivity recorder = Robolectric.buildActivity(VideoEditorActivity.class, new Intent().putExtra("sources", "HomeActivity")).setup().get();
        TextView record = recorder.findViewById(R.id.recordButton);
        record.performClick();
        TestClips.mp4WithSound(new File(AppConstants.appDirPath, "segment0.mp4"), 300);
        record.performClick();
        waitUntil(() -> record.getText().toString().equals(recorder.getString(R.string.create_record)));
        recorder.findViewById(R.id.doneButton).performClick();
        waitUntil(() -> shadowOf(recorder).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowOf(recorder).getNextStartedActivityForResult();
        describe(next.intent.getStringExtra("video_path"), 10_000);
        describe(AppConstants.appDirPath + "/output-filteredfinaledited_1.mp4", 10_000);
        preview = Robolectric.buildActivity(VideoMultieditingPreviewActivity.class, next.intent).setup().get();
    }

    private String playing() {
        return playing(preview);
    }

    /** The file the preview plays; none while it swaps its player for one on an edit. */
    public static String playing(Activity preview) {
        MediaItem item = ((PlayerView) preview.findViewById(R.id.playerview)).getPlayer().getCurrentMediaItem();
        return item == null ? "" : item.uri.getPath();
    }

    /** Drags a thumb of the range bar from one second to another (the bar spans the clip's 10 s). */
    private void drag(float fromSecond, float toSecond) {
        View bar = preview.findViewById(R.id.range_seek_bar);
        long now = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() * fromSecond / 10, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() * toSecond / 10, y, 0));
    }

    public static List<Sample> sound(String path) throws Exception {
        for (Track track : MovieCreator.build(path).getTracks()) {
            if (track.getHandler().equals("soun")) return track.getSamples();
        }
        throw new AssertionError("no sound in " + path);
    }

    /** The sound picker hands back its sound, left where the app reads it (frames of 32 bytes). */
    private void pickSound() throws Exception {
        ShadowActivity.IntentForResult picker = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals("com.lantelix.tv.audioGallery.AudioListingActivity", picker.intent.getComponent().getClassName());
        TestClips.aac(new File(AppConstants.appDirPath, AppConstants.selectedAudioFileName), 500, 32);
        shadowOf(preview).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra("isSelected", "yes").putExtra("sound_id", "s7").putExtra("sound_name", "Rain").putExtra("screen", "discover"));
    }

    @Test
    public void aRangeGetsThePickedSoundAndUndoRedoMoveBetweenTheEdits() throws Exception {
        recordAndPreview();
        String recorded = playing();
        drag(0, 2);
        drag(10, 7);

        preview.findViewById(R.id.btnsound).performClick();
        pickSound(); // the clip's own sound has frames of 16 bytes

        String edit = AppConstants.appDirPath + "/output-filteredfinaledited_1.mp4";
        waitUntil(() -> playing().equals(edit));
        List<Sample> sound = sound(edit);
        assertEquals(16, sound.get(0).getSize());
        assertEquals(16, sound.get(sound.size() - 1).getSize());
        long picked = sound.stream().filter(s -> s.getSize() == 32).count();
        assertTrue("5 s of the picked sound: " + picked, picked > 200 && picked < 230);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.iv_undo).getVisibility());

        preview.findViewById(R.id.iv_undo).performClick();
        assertEquals(recorded, playing());
        assertTrue(new File(recorded).isFile());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.iv_redo).getVisibility());

        preview.findViewById(R.id.iv_redo).performClick();
        assertEquals(edit, playing());
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.iv_redo).getVisibility());
    }

    @Test
    public void withoutARangeThePickedSoundReplacesTheWholeClipsSound() throws Exception {
        recordAndPreview();

        preview.findViewById(R.id.btnsound).performClick();
        pickSound();

        String edit = AppConstants.appDirPath + "/output-filteredfinaledited_1.mp4";
        waitUntil(() -> playing().equals(edit));
        List<Sample> sound = sound(edit);
        assertTrue(sound.stream().allMatch(s -> s.getSize() == 32));
        assertTrue("10 s of the picked sound: " + sound.size(), sound.size() > 420 && sound.size() < 440);
    }

    /** A new edit made after an undo takes the undone edit's place, so nothing is left to redo. */
    @Test
    public void anEditAfterAnUndoLeavesNothingToRedo() throws Exception {
        recordAndPreview();
        String recorded = playing();
        preview.findViewById(R.id.btnsound).performClick();
        pickSound();
        String edit = AppConstants.appDirPath + "/output-filteredfinaledited_1.mp4";
        waitUntil(() -> playing().equals(edit));
        preview.findViewById(R.id.iv_undo).performClick();
        assertEquals(recorded, playing());

        preview.findViewById(R.id.btnsound).performClick();
        pickSound();
        waitUntil(() -> playing().equals(edit));
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.iv_redo).getVisibility());
    }

    /** The trim button cuts the range out, and Post sends that piece to the server. */
    @Test
    public void theTrimButtonPostsTheRangeCutFromTheClip() throws Exception {
        StartedApp.launch();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // home, which the splash opened
        recordAndPreview();
        drag(0, 2);
        drag(10, 8);
        TestClips.describeToMediaReader(AppConstants.trimmedVideoPath, 6000);

        preview.findViewById(R.id.btnfilter).performClick();
        post(Robolectric.buildActivity(VideoUploadActivity.class, opened(preview, VideoUploadActivity.class)).setup().get());

        waitUntil(() -> backend.videos.size() == 1);
        File served = served(backend.videos.get(0), new File(AppConstants.appDirPath, "served.mp4"));
        Track video = MovieCreator.build(served.getPath()).getTracks().stream().filter(t -> t.getHandler().equals("vide")).findFirst().get();
        assertEquals("6 s of the 10 s clip", 180, video.getSamples().size());
    }

    @Test
    public void aRangeShorterThanFiveSecondsIsWidenedToFive() throws Exception {
        recordAndPreview();

        drag(0, 4);
        drag(10, 6);

        assertEquals("00:04", ((TextView) preview.findViewById(R.id.txt_start_duration)).getText().toString());
        assertEquals("00:09", ((TextView) preview.findViewById(R.id.txt_end_duration)).getText().toString());
    }
}
