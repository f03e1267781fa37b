/*
 * Drives the video comments screen the way the player opens it. Setup lets the splash sign the
 * viewer in with the backend, puts a badge on their server profile, and stores the logged-in flag,
 * id and first name in preferences. Tests type into the VideoCommentsSheet found by its "Comments"
 * tag and send. They then lay out the RecyclerView by hand and search every TextView in it for the
 * comment. One test checks the saved comment's badge, its user id and the result intent's
 * increased count. The other checks that the more menu's delete entry follows the stored user id
 * and that deleting empties the stored comments.
 */
package com.lantelix.tv.comments;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.SplashActivity;
import com.lantelix.tv.bottomsheet.VideoCommentsSheet;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.utilities.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/** A signed-in viewer comments on a video from the player's comments screen. */
@RunWith(RobolectricTestRunner.class)
public class VideoCommentActivityTest {

    private BackendServer.User viewer;

    @Before
    public void signedInViewer() throws Exception {
        backend.reset();
        // Starting the splash makes the app register with the backend; waiting for its next
        // activity lets that first exchange finish.
        ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get());
        waitUntil(() -> splash.peekNextStartedActivity() != null);
        // The viewer is taken as the first user the backend holds after the reset.
        viewer = backend.users.values().iterator().next();
        // Waits until the app has stored that user's token, so later requests are made as this
        // viewer.
        waitUntil(() -> viewer.token.equals(AppConstants.sharedPrefs.getString(AppConstants.authTokenKey, "")));
        viewer.loggedIn = true;
        // The badge is set only on the server profile; the saved comment is expected to carry it,
        // so it must come from the server.
        viewer.profile.put("badge", "gold");
        // Values the sheet reads from preferences; the lowercase first name is expected to show as
        // Ada.
        AppConstants.sharedPrefs.edit().putBoolean(AppConstants.IS_LOGGED_IN_KEY, true)
                .putString(AppConstants.USER_ID_KEY, viewer.userId)
                .putString(AppConstants.FIRST_NAME_KEY, "ada").apply();
    }

    /** The comments screen as the player opens it. */
    private VideoCommentActivity open(String videoId, String commentCount) {
        // The videomodel extra carries the comment count as a string; posting one comment is
        // expected to return it increased, for example 2 to 3.
        HomePOJO video = new HomePOJO();
        video.video_id = videoId;
        video.video_comment_count = commentCount;
        Intent intent = new Intent().putExtra("video_id", videoId).putExtra("user_id", "creator-1")
                .putExtra("sound_id", "").putExtra("videomodel", video).putExtra("sources", "VideoPlayerActivity");
        return Robolectric.buildActivity(VideoCommentActivity.class, intent).setup().get();
    }

    private static VideoCommentsSheet sheet(VideoCommentActivity activity) {
        // The cast fails if the fragment under the "Comments" tag is some other type.
        return (VideoCommentsSheet) activity.getSupportFragmentManager().findFragmentByTag("Comments");
    }

    /**
     * Gathers text from every bound row, including nested layouts, so checks do not depend on
     * which view in a row holds the text.
     */
    private static List<String> shownTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), texts);
        }
        return texts;
    }

    /**
     * A depth-first walk. Any TextView subclass is collected too, and leaf views that are not
     * TextViews are skipped.
     */
    private static void collect(android.view.View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    @Test
    public void aPostedCommentIsSavedWithTheServersBadgeAndAppearsInTheList() {
        VideoCommentActivity activity = open("v-comment-1", "2");
        VideoCommentsSheet sheet = sheet(activity);

        sheet.getBottomSheetCommentsBinding().etComment.setText("What a jump!");
        sheet.getBottomSheetCommentsBinding().ivSend.performClick();

        RecyclerView list = sheet.getBottomSheetCommentsBinding().rvComments;
        // Each poll measures and lays the list out at 1080 by 1920, so the adapter's rows exist as
        // child views before their text is read.
        waitUntil(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            return shownTexts(list).contains("What a jump!");
        });
        assertTrue(shownTexts(list).contains("Ada"));
        assertEquals("gold", sheet.getComments().get(0).getBadge());
        assertEquals(viewer.userId, sheet.getComments().get(0).getUserId());
        // The backend records request paths; a call starting with /comments/badge shows the app
        // asked the server for the badge.
        assertTrue(backend.calls.stream().anyMatch(call -> call.startsWith("/comments/badge")));

        // Posting sets a RESULT_OK result whose videomodel count is 2 plus 1, stored as "3".
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("3", ((HomePOJO) result.getSerializableExtra("videomodel")).video_comment_count);
    }

    /** The comments stored for a video. */
    private static int storedComments(String videoId) {
        // Queries the videos/videoId/comments collection in Firestore, waits for the task to
        // complete, and returns the document count.
        com.google.android.gms.tasks.Task<com.google.firebase.firestore.QuerySnapshot> task =
                com.google.firebase.firestore.FirebaseFirestore.getInstance().collection("videos/" + videoId + "/comments").get();
        waitUntil(task::isComplete);
        return task.getResult().size();
    }

    private static void post(VideoCommentsSheet sheet, String text) {
        sheet.getBottomSheetCommentsBinding().etComment.setText(text);
        sheet.getBottomSheetCommentsBinding().ivSend.performClick();
        RecyclerView list = sheet.getBottomSheetCommentsBinding().rvComments;
        waitUntil(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            return shownTexts(list).contains(text);
        });
    }

    /** The delete entry of the more menu of the newest comment. */
    private static android.view.View deleteInMoreMenu(VideoCommentsSheet sheet) {
        // The more button ignores taps that come within 600 ms of the last one.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Row 0 is taken as the newest comment, and the popup is read as the latest popup window
        // the application shadow recorded.
        sheet.getBottomSheetCommentsBinding().rvComments.getChildAt(0).findViewById(com.lantelix.tv.R.id.ivMore).performClick();
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(com.lantelix.tv.R.id.tvDelete);
    }

    @Test
    public void theMoreMenuOffersDeleteOnlyOnOnesOwnCommentAndDeleteRemovesIt() {
        VideoCommentActivity activity = open("v-comment-2", "0");
        VideoCommentsSheet sheet = sheet(activity);
        post(sheet, "Mine");
        assertEquals(1, storedComments("v-comment-2"));

        // Changing only the stored user id makes the same comment look like someone else's, so
        // delete must be hidden.
        AppConstants.sharedPrefs.edit().putString(AppConstants.USER_ID_KEY, "someone-else").apply();
        assertEquals(android.view.View.GONE, deleteInMoreMenu(sheet).getVisibility());

        // Restoring the author's id makes delete visible again on the same comment.
        AppConstants.sharedPrefs.edit().putString(AppConstants.USER_ID_KEY, viewer.userId).apply();
        android.view.View delete = deleteInMoreMenu(sheet);
        assertEquals(android.view.View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // The deletion is checked in the stored comments rather than on screen.
        waitUntil(() -> storedComments("v-comment-2") == 0);
    }
}
