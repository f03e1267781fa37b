package com.lantelix.tv.drafts;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.lantelix.tv.R;
import com.lantelix.tv.SplashActivity;
import com.lantelix.tv.TestClips;
import com.lantelix.tv.homePages.HomeActivity;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.videoEditor.VideoUploadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * J52: a draft saved from the post screen is listed on the drafts screen and opens the post
 * screen again with its caption.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftsActivityTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void signedIn() {
        backend.reset();
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitUntil(() -> !AppConstants.sharedPrefs.getString(AppConstants.authTokenKey, "").isEmpty());
    }

    @Test
    public void aSavedDraftIsListedAndOpensThePostScreenAgain() throws Exception {
        File clip = TestClips.mp4(new File(app.getCacheDir(), "rec/clip.mp4"), 45);
        VideoUploadActivity post = Robolectric.buildActivity(VideoUploadActivity.class,
                new Intent(app, VideoUploadActivity.class).putExtra("video_path", clip.getPath())).setup().get();
        ((EditText) post.findViewById(R.id.description_edit)).setText("Pier at dawn #beach");
        post.findViewById(R.id.ll_drafts).performClick();
        waitUntil(post::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        DraftsActivity drafts = Robolectric.buildActivity(DraftsActivity.class).setup().get();
        RecyclerView list = drafts.findViewById(R.id.rv_drafts);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();

        Intent reopened = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoUploadActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals("Pier at dawn #beach", ((DraftItem) reopened.getSerializableExtra("draft_model")).getDescription());
    }
}
