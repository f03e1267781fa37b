/*
 * Tests the recorder screen. start builds it from an intent, and recordSegment presses record,
 * writes a clip at the path the recorder then reports, and presses again. It waits on the
 * recording flag each way. next presses Done and returns the intent started for result, whose
 * extras each test checks: the joined clip, its duration and speed flag, a picked sound, or a
 * reaction's original. The shared editor field means start must run before either helper.
 */
package com.lantelix.tv.videoEditor;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.lantelix.tv.R;
import com.lantelix.tv.TestClips;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * The recorder joins its segments into the clip that the preview opens; a picked
 * sound and a reaction's original go along. The camera stand-in writes no frames, so the test
 * puts a clip where each segment is recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditorActivityTest {

    @Before
    public void freshServer() {
        // Each test starts from an empty backend.
        backend.reset();
    }

    /**
     * Set by start and read by recordSegment and next.
     */
    private VideoEditorActivity editor;

    private VideoEditorActivity start(Intent intent) {
        editor = Robolectric.buildActivity(VideoEditorActivity.class, intent).setup().get();
        return editor;
    }

    private void recordSegment(int frames) throws Exception {
        editor.findViewById(R.id.recordButton).performClick();
        // The clip is written after the first press, because currentSegmentPath is read from the
        // recorder at that point.
        TestClips.mp4(new File(editor.currentSegmentPath), frames);
        waitUntil(() -> editor.recording);
        editor.findViewById(R.id.recordButton).performClick();
        // Waiting for recording to end lets the segment be closed before the next segment or Done.
        waitUntil(() -> !editor.recording);
    }

    private Intent next() {
        ShadowActivity shadow = shadowOf(editor);
        editor.findViewById(R.id.doneButton).performClick();
        // The preview is started for a result, so it is peeked and taken from the for-result
        // queue.
        waitUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        return shadow.getNextStartedActivityForResult().intent;
    }

    @Test
    public void twoSegmentsAtTwoSpeedsAreJoinedIntoTheClipThatThePreviewOpens() throws Exception {
        start(new Intent().putExtra("sources", "HomeActivity"));
        // The first segment is recorded slow and the second at normal speed.
        editor.findViewById(R.id.speedSlow).performClick();
        recordSegment(30);
        editor.findViewById(R.id.speedNormal).performClick();
        recordSegment(15);

        Intent preview = next();

        assertEquals("com.lantelix.tv.VideoMultieditingPreviewActivity", preview.getComponent().getClassName());
        Movie joined = MovieCreator.build(preview.getStringExtra("video_path"));
        // Speed changes timing but not frame count: 30 + 15 = 45 samples in the joined track.
        assertEquals(45, joined.getTracks().get(0).getSamples().size());
        // the slow second lasts two seconds, the normal half second stays
        assertEquals(2500, preview.getIntExtra("video_duration", 0));
        assertTrue(preview.getBooleanExtra("isMultiSpeed", false));
        // With no sound picked, isSelected is present as an empty string rather than absent.
        assertEquals("", preview.getStringExtra("isSelected"));
    }

    @Test
    public void nextWithoutARecordingStaysOnTheRecorder() {
        start(new Intent());
        editor.findViewById(R.id.doneButton).performClick();
        waitUntil(() -> true);
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void aSoundPickedForTheRecordingGoesWithTheClipToThePreview() throws Exception {
        start(new Intent().putExtra("sources", "SoundRelatedVideosActivity"));
        editor.findViewById(R.id.soundButton).performClick();
        // The sound button starts the sound list for a result.
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals("com.lantelix.tv.audioGallery.AudioListingActivity", picker.intent.getComponent().getClassName());
        // The recorder receives a successful pick of sound s7 named Rain, as the sound list would
        // answer it.
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra("isSelected", "yes").putExtra("sound_id", "s7").putExtra("sound_name", "Rain"));
        // The sound name is shown before any recording starts.
        assertEquals("Rain", ((TextView) editor.findViewById(R.id.soundName)).getText().toString());
        recordSegment(10);

        Intent preview = next();

        assertEquals("yes", preview.getStringExtra("isSelected"));
        assertEquals("s7", preview.getStringExtra("sound_id"));
        assertEquals("Rain", preview.getStringExtra("sound_name"));
    }

    @Test
    public void aReactionIsRecordedAgainstTheOriginalVideo() throws Exception {
        // A celebrity extra with an original's path and id makes the recording a reaction.
        start(new Intent().putExtra("vid_url", "/sdcard/original.mp4").putExtra("celebrity", "y")
                .putExtra("sources", "ReactionActivity").putExtra("originalVideoId", "v42"));
        recordSegment(10);

        Intent preview = next();

        assertTrue(preview.getBooleanExtra("fromCeleb", false));
        assertEquals("v42", preview.getStringExtra("originalVideoId"));
        // The original's path goes on to the preview as left.
        assertEquals("/sdcard/original.mp4", preview.getStringExtra("left"));
    }
}
