package com.lantelix.tv.videoEditor;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.lantelix.tv.R;
import com.lantelix.tv.SplashActivity;
import com.lantelix.tv.TestClips;
import com.lantelix.tv.homePages.HomeActivity;
import com.lantelix.tv.services.VideoUploadService;
import com.lantelix.tv.utilities.AppConstants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * J50: a recorded clip on the post screen, with a caption holding a hashtag and a mention, is
 * posted; the upload service sends it and the server lists the video with that caption.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoUploadActivityTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void signedIn() {
        backend.reset();
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitUntil(() -> !AppConstants.sharedPrefs.getString(AppConstants.authTokenKey, "").isEmpty());
        HomeActivity.downloadProgressLayout = new View(app);
        HomeActivity.uploadedLayout = new View(app);
        HomeActivity.retryButton = new View(app);
    }

    @Test
    public void aPostedClipIsListedByTheServerWithItsCaption() throws Exception {
        File clip = TestClips.mp4(new File(app.getCacheDir(), "rec/clip.mp4"), 45);
        AppConstants.selectedLanguageId = 3;
        AppConstants.selectedSoundPath = new File(clip.getParentFile(), "SelectedAudio.aac").getPath();
        VideoUploadActivity post = Robolectric.buildActivity(VideoUploadActivity.class,
                new Intent(app, VideoUploadActivity.class).putExtra("video_path", clip.getPath())).setup().get();

        ((EditText) post.findViewById(R.id.description_edit)).setText("Sunset at the pier #beach @amy");
        post.findViewById(R.id.ll_post).performClick();

        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Sunset at the pier #beach @amy", home.getStringExtra("desc"));
        // The host decodes no video frame, so the thumbnail a device makes stands in.
        AppConstants.placeholderBitmap = Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888);
        AtomicReference<String> result = new AtomicReference<>();
        HomeActivity homeScreen = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        Intent upload = shadowOf(homeScreen).getNextStartedService();
        VideoUploadService service = Robolectric.buildService(VideoUploadService.class, upload).create().get();
        service.setListener((code, text, msg, draft, store, visibility) -> result.set(code + " " + text));
        service.onStartCommand(upload, 0, 1);

        waitUntil(() -> result.get() != null);
        assertEquals(1, backend.videos.size());
        JSONObject listed = backend.videos.get(0);
        assertEquals("Sunset at the pier #beach @amy", listed.getString("description"));
        assertEquals(3, listed.getInt("language"));
    }
}
