/*
 * Robolectric tests that drive the post screen with a generated clip, leave it by saving a draft
 * or by posting, and then build a fresh drafts screen to check what its list shows. Each test
 * starts from a reset backend and a signed-in user. A drafts tap finishes the post screen and
 * starts home. Home's start intent is taken from the shadow application before a draft row is
 * tapped, so the next started intent is the reopened post screen. The last test counts the files
 * left in the app's private clip folder after a draft is saved twice.
 */
package com.lantelix.tv.drafts;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.lantelix.tv.R;
import com.lantelix.tv.SplashActivity;
import com.lantelix.tv.TestClips;
import com.lantelix.tv.homePages.HomeActivity;
import com.lantelix.tv.services.VideoUploadService;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.videoEditor.VideoUploadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * A draft saved from the post screen is listed on the drafts screen and opens the post
 * screen again with its caption.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftsActivityTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    /**
     * Each test needs a session; the backend is reset before the splash runs so that sign-in
     * happens against empty server state.
     */
    @Before
    public void signedIn() {
        backend.reset();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash signs in without blocking; an empty token would mean later screens act signed
        // out, so the test polls until one is stored.
        waitUntil(() -> !AppConstants.sharedPrefs.getString(AppConstants.authTokenKey, "").isEmpty());
    }

    @Test
    public void aSavedDraftIsListedAndOpensThePostScreenAgain() throws Exception {
        File clip = TestClips.mp4(new File(app.getCacheDir(), "rec/clip.mp4"), 45);
        // The "video_path" extra is how the post screen is told which clip it is posting.
        VideoUploadActivity post = Robolectric.buildActivity(VideoUploadActivity.class,
                new Intent(app, VideoUploadActivity.class).putExtra("video_path", clip.getPath())).setup().get();
        ((EditText) post.findViewById(R.id.description_edit)).setText("Pier at dawn #beach");
        post.findViewById(R.id.ll_drafts).performClick();
        // The save may end on another turn of the loop, so the test polls for the finish instead
        // of asserting at once.
        waitUntil(post::isFinishing);
        // getNextStartedActivity removes the intent it returns, so this also clears home's intent
        // out of the way of the check at the reopen below.
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Built only after the post screen has finished, so the list can show only what the save
        // left behind.
        DraftsActivity drafts = Robolectric.buildActivity(DraftsActivity.class).setup().get();
        RecyclerView list = drafts.findViewById(R.id.rv_drafts);
        // Nothing lays out views here by itself; without a measure and layout pass the
        // RecyclerView binds no rows and getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();

        Intent reopened = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoUploadActivity.class.getName(), reopened.getComponent().getClassName());
        // The reopened screen gets the whole draft as a serializable DraftItem under
        // "draft_model", and the caption must survive that trip.
        assertEquals("Pier at dawn #beach", ((DraftItem) reopened.getSerializableExtra("draft_model")).getDescription());
    }

    /** A post whose upload the server refuses stays in the drafts list, to be posted again. */
    @Test
    public void aPostWhoseUploadFailsStaysInTheDraftsList() throws Exception {
        File clip = TestClips.smallMp4(new File(app.getCacheDir(), "rec/clip.mp4"), 30);
        TestClips.describeToMediaReader(clip.getPath(), 1000);
        VideoUploadActivity post = Robolectric.buildActivity(VideoUploadActivity.class,
                new Intent(app, VideoUploadActivity.class).putExtra("video_path", clip.getPath())).setup().get();
        ((EditText) post.findViewById(R.id.description_edit)).setText("Gulls at the harbour #sea");
        // The system's upload service, which home starts and binds to.
        VideoUploadService service = Robolectric.buildService(VideoUploadService.class).create().get();
        // Makes home's bindService reach this service instance, so home and the test share one
        // service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VideoUploadService.class), service.onBind(null));
        // Posting records a start of home and a start of the upload service; neither runs until
        // the test runs it below.
        post.findViewById(R.id.ll_post).performClick();
        // Set after the tap but before the service runs, so the server refuses the upload itself
        // rather than the post screen.
        backend.settings.put("maintenance_mode", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Robolectric only records startService, so the recorded intent is handed to
        // onStartCommand by hand (flags 0, start id 1).
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        // Home's upload title getting text is the point after which the attempt is checked.
        waitUntil(() -> home.binding.uploadTitleText.length() > 0);
        // No video reached the server, yet the post must still be listed below.
        assertTrue(backend.videos.isEmpty());

        DraftsActivity drafts = Robolectric.buildActivity(DraftsActivity.class).setup().get();
        RecyclerView list = drafts.findViewById(R.id.rv_drafts);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("Gulls at the harbour #sea", ((TextView) list.getChildAt(0).findViewById(R.id.tv_description)).getText().toString());
    }

    /** A draft with an edit of the preview, opened and saved again, keeps only its new clip. */
    @Test
    public void aDraftSavedAgainLeavesNoOldClipsBehind() throws Exception {
        File clip = TestClips.mp4(new File(app.getCacheDir(), "rec/clip.mp4"), 45);
        // The preview's first edit, and its Finish as the preview sends it.
        TestClips.mp4(new File(AppConstants.appDirPath, "output-filteredfinaledited_1.mp4"), 45);
        // total_video_clips of 1 matches the single edited file written just above.
        VideoUploadActivity post = Robolectric.buildActivity(VideoUploadActivity.class, new Intent(app, VideoUploadActivity.class)
                .putExtra("video_path", clip.getPath()).putExtra("total_video_clips", 1)).setup().get();
        post.findViewById(R.id.ll_drafts).performClick();
        waitUntil(post::isFinishing);
        // The first save started home; clearing it leaves the draft row's intent as the only next
        // started activity.
        shadowOf(app).clearNextStartedActivities();
        DraftsActivity drafts = Robolectric.buildActivity(DraftsActivity.class).setup().get();
        RecyclerView list = drafts.findViewById(R.id.rv_drafts);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();

        // Built from the intent the draft row started, so this screen carries the saved draft.
        VideoUploadActivity again = Robolectric.buildActivity(VideoUploadActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        again.findViewById(R.id.ll_drafts).performClick();
        waitUntil(again::isFinishing);

        // After the second save the folder must hold one clip; a file left from the first save
        // would make the count 2.
        assertEquals(1, app.getDir("VideoClips", Context.MODE_PRIVATE).list().length);
    }
}
