/*
 * Drives the upload service end to end against the shared in-process backend. Setup clears the
 * backend and runs the splash until an auth token is stored. It also gives HomeActivity's static
 * banner views real View objects, because the service shows and hides them and the first test
 * reads one afterwards. The post helper builds the start intent that both tests send. The first
 * test checks the server's listing and the bytes it serves. The second checks that a missing file
 * sends the user back to the recorder with no upload call.
 */
package com.lantelix.tv.services;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.lantelix.tv.R;
import com.lantelix.tv.SplashActivity;
import com.lantelix.tv.TestClips;
import com.lantelix.tv.homePages.HomeActivity;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.videoEditor.VideoEditorActivity;
import com.lantelix.tv.videoEditor.VideoUploadActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The upload service, started as the home screen starts it with the post screen's extras,
 * sends the clip, its thumbnail and its sound to the signed targets; the server then lists the
 * video with its caption.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoUploadServiceTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void signedInAppWithAnUploadBanner() {
        // Clears the shared backend so its video, event and call lists start empty for each test.
        backend.reset();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash gets its token asynchronously, so the wait keeps the service from running
        // before a token exists.
        waitUntil(() -> !AppConstants.sharedPrefs.getString(AppConstants.authTokenKey, "").isEmpty());
        // Assigned here so the service has views to show or hide; the first test later reads
        // uploadedLayout's visibility.
        HomeActivity.downloadProgressLayout = new View(app);
        HomeActivity.uploadedLayout = new View(app);
        HomeActivity.retryButton = new View(app);
    }

    private Intent post(File video, File sound) {
        return new Intent(app, VideoUploadService.class).setAction("startservice")
                .putExtra("uri", Uri.fromFile(video).toString())
                .putExtra("sound_uri", Uri.fromFile(sound).toString())
                .putExtra("sound_name", "")
                .putExtra("desc", "Sunset at the pier #beach @amy")
                .putExtra("privacy_mode", 2)
                .putExtra("video_reaction", 1)
                .putExtra("lang_id", 3)
                .putExtra("category", 5)
                .putExtra("originalVideoId", "")
                .putExtra("taggedUsers", "{\"u9\":\"amy\"}");
    }

    @Test
    public void theUploadedVideoIsListedByTheServerWithItsCaptionAndServesTheClip() throws Exception {
        // Robolectric's media reader returns only metadata it was given, so the 30-frame clip is
        // registered as lasting 1000 ms.
        File video = TestClips.smallMp4(new File(app.getCacheDir(), "upload/clip.mp4"), 30);
        TestClips.describeToMediaReader(video.getPath(), 1000);
        File sound = new File(app.getCacheDir(), "upload/audio.aac");
        // The sound only has to exist and be readable; its four bytes are never checked.
        Files.write(sound.toPath(), new byte[]{1, 2, 3, 4});
        // The post screen makes the clip's thumbnail and hands it on to the service as it posts.
        Robolectric.buildActivity(VideoUploadActivity.class, new Intent(app, VideoUploadActivity.class)
                .putExtra("video_path", video.getPath())).setup().get().findViewById(R.id.ll_post).performClick();
        AppConstants.uploadInProgress = true;
        AtomicReference<String> result = new AtomicReference<>();
        // The service is created with the intent but started by hand below, so the listener is
        // attached before any result can arrive.
        VideoUploadService service = Robolectric.buildService(VideoUploadService.class, post(video, sound)).create().get();
        // Only the first two callback arguments are kept, joined as "code text" so one assertion
        // can check both.
        service.setListener((code, text, msg, draft, store, visibility) -> result.set(code + " " + text));

        service.onStartCommand(post(video, sound), 0, 1);

        // The upload runs off the main thread, so the test waits for the listener before reading
        // the backend.
        waitUntil(() -> result.get() != null);
        assertEquals("1 Your Video is uploaded Successfully", result.get());
        assertEquals(1, backend.videos.size());
        JSONObject listed = backend.videos.get(0);
        assertEquals("Sunset at the pier #beach @amy", listed.getString("description"));
        assertEquals("amy", listed.getJSONObject("taggedUsers").getString("u9"));
        assertEquals(2, listed.getInt("privacyMode"));
        assertEquals(1, listed.getInt("reaction"));
        // Fetching videoUrl from the backend proves the stored clip matches the local file byte
        // for byte.
        try (InputStream in = new URL(listed.getString("videoUrl")).openStream()) {
            assertArrayEquals(Files.readAllBytes(video.toPath()), in.readAllBytes());
        }
        assertEquals(View.VISIBLE, HomeActivity.uploadedLayout.getVisibility());
        // A finished upload also logs a video_upload_complete event, which the backend keeps with
        // its other events.
        assertTrue(backend.events.stream().anyMatch(e -> e.optString("name").equals("video_upload_complete")));
    }

    @Test
    public void aVideoFileThatIsGoneReopensTheRecorderWithAnErrorAndUploadsNothing() {
        // Never created, so the path does not exist; the same path is passed as both video and
        // sound.
        File gone = new File(app.getCacheDir(), "upload/gone.mp4");
        VideoUploadService service = Robolectric.buildService(VideoUploadService.class).create().get();

        service.onStartCommand(post(gone, gone), 0, 1);

        // The recorder is started through the application, so its shadow is the one that sees the
        // intent.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoEditorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("y", next.getStringExtra("isError"));
        // No call path starts with /upload/, so nothing was sent to the upload targets.
        assertTrue(backend.calls.stream().noneMatch(c -> c.startsWith("/upload/")));
    }
}
