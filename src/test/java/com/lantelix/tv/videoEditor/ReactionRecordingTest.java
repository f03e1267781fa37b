package com.lantelix.tv.videoEditor;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.lantelix.tv.R;
import com.lantelix.tv.SplashActivity;
import com.lantelix.tv.TestClips;
import com.lantelix.tv.VideoMultieditingPreviewActivity;
import com.lantelix.tv.homePages.HomeActivity;
import com.lantelix.tv.services.VideoUploadService;
import com.lantelix.tv.utilities.AppConstants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;

/**
 * A reaction to a downloaded original is recorded, previewed and posted; the server lists
 * the posted video as a reaction to the original, with a sound of its own audio. The camera
 * stand-in writes no frames, so the test puts a clip where the segment is recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactionRecordingTest {
    @Before
    public void signedIn() {
        backend.reset();
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitUntil(() -> !AppConstants.sharedPrefs.getString(AppConstants.authTokenKey, "").isEmpty());
    }

    @Test
    public void aRecordedReactionIsPostedAsAReactionToTheOriginal() throws Exception {
        JSONObject listed = postReaction("v42", "", false);
        assertEquals("v42", listed.getString("originalVideoId"));
        // Its own audio is a sound of the audio file it uploaded.
        String audio = new URL(backend.catalog.sounds.get(listed.getString("soundId")).getString("url")).getPath();
        assertTrue(audio, backend.calls.contains("PUT " + audio));
    }

    /**
     * Records a reaction to the downloaded original (with its own audio), gives it the caption,
     * makes it Private if asked and posts it; answers the video as the server lists it.
     */
    public static JSONObject postReaction(String originalId, String caption, boolean makePrivate) throws Exception {
        File original = TestClips.mp4WithSound(new File(ApplicationProvider.getApplicationContext().getCacheDir(), "VidloopVideos/" + originalId + ".mp4"), 150);
        return postRecording(new Intent().putExtra("vid_url", original.getPath()).putExtra("celebrity", "y")
                .putExtra("originalVideoId", originalId).putExtra("sources", "VideoPlayerActivity"), caption,
                makePrivate ? new int[]{R.id.ll_toggle_public, R.id.ll_private} : new int[0]);
    }

    /**
     * Records a clip on the recorder this intent opens (a reaction where it says celebrity), gives
     * it the caption, taps each choice (a toggle of the post screen, then its sheet's row) and posts
     * it; answers the video as the server lists it.
     */
    public static JSONObject postRecording(Intent recording, String caption, int... choices) throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).clearNextStartedActivities();
        int posted = backend.videos.size();
        boolean reaction = recording.hasExtra("celebrity");
        VideoEditorActivity recorder = Robolectric.buildActivity(VideoEditorActivity.class, recording).setup().get();
        TextView record = recorder.findViewById(R.id.recordButton);
        record.performClick();
        TestClips.smallMp4(new File(recorder.currentSegmentPath), 90);
        record.performClick();
        waitUntil(() -> !recorder.recording);
        recorder.findViewById(R.id.doneButton).performClick();
        waitUntil(() -> shadowOf(recorder).peekNextStartedActivityForResult() != null);

        VideoMultieditingPreviewActivity preview = Robolectric.buildActivity(VideoMultieditingPreviewActivity.class,
                shadowOf(recorder).getNextStartedActivityForResult().intent).setup().get();
        preview.findViewById(R.id.finish).performClick();
        Intent postIntent = shadowOf(preview).getNextStartedActivity();
        assertEquals(VideoUploadActivity.class.getName(), postIntent.getComponent().getClassName());
        assertEquals(reaction, postIntent.getBooleanExtra("fromCeleb", false));
        assertEquals(recording.getStringExtra("originalVideoId"), postIntent.getStringExtra("originalVideoId"));
        // The host's media reader is told what a device reads from the recorded 3 s.
        TestClips.describeToMediaReader(postIntent.getStringExtra("video_path"), 3000);

        VideoUploadActivity post = Robolectric.buildActivity(VideoUploadActivity.class, postIntent).setup().get();
        ((EditText) post.findViewById(R.id.description_edit)).setText(caption);
        for (int i = 0; i < choices.length; i += 2) {
            post.findViewById(choices[i]).performClick();
            ShadowDialog.getLatestDialog().findViewById(choices[i + 1]).performClick();
        }
        post.findViewById(R.id.ll_post).performClick();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(reaction, home.getBooleanExtra("react", false));
        HomeActivity homeScreen = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        Intent upload = shadowOf(homeScreen).getNextStartedService();
        shadowOf(homeScreen).clearStartedServices(); // and the binding to it
        Robolectric.buildService(VideoUploadService.class, upload).create().get().onStartCommand(upload, 0, 1);

        waitUntil(() -> backend.videos.size() == posted + 1);
        return backend.videos.get(posted);
    }
}
