/*
 * Tests of reporting a video from the For-You feed. Setup gives the server one report type, id
 * "4", with one sub-section, id "41". homeWithFeed starts home the way the app does, through the
 * splash. report() opens the page's "more" sheet, picks the reason and the sub-reason, sends the
 * report, and waits until the server holds it. confirmRemoval() accepts the dialog that follows.
 * The tests then check the stored report and that the video is gone from the feed, also after the
 * feed is reloaded.
 */
package com.lantelix.tv.home;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.R;
import com.lantelix.tv.SplashActivity;
import com.lantelix.tv.bottomsheet.VideoCommentsMoreSheet;
import com.lantelix.tv.fragment.ForYouVideoFragment;
import com.lantelix.tv.homePages.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** In the feed, the shown For-You video reported with a reason from its "more" sheet is kept by the server and leaves the feed. */
@RunWith(RobolectricTestRunner.class)
public class FeedReportTest {

    @Before
    public void freshServer() throws Exception {
        backend.reset();
        // The ids are strings here, yet the first test reads type 4 and subType 41 back as ints
        // from the stored report.
        backend.settings.put("reporting", new JSONObject().put("footerText", "We review every report")
                .put("videoReportTypes", new JSONArray().put(new JSONObject().put("id", "4").put("title", "Spam").put("info", "")
                        .put("subSections", new JSONArray().put(new JSONObject().put("id", "41").put("text", "Ads"))))));
    }

    /** Home as the app starts it, once its For-You feed holds count videos. */
    private static HomeActivity homeWithFeed(int count) {
        // The splash runs first, and the intent it starts is used to build home, so home gets the
        // same extras as in a real start.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // The feed fragment and its adapter are created asynchronously, so each is checked for
        // null before the item count is read.
        waitUntil(() -> feed(home) != null && feed(home).forYouAdapter != null && feed(home).forYouAdapter.getItemCount() == count);
        return home;
    }

    private static ShowAllVideoFragment feed(HomeActivity home) {
        // The fragment in fragment_container is an AllVideoFragment, and the feed lives in its
        // showAllFragment.
        return ((AllVideoFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).showAllFragment;
    }

    /** Reports the shown video from its page's "more" sheet (reason 4, sub-reason 41); returns the report dialog. */
    private static Dialog report(HomeActivity home, String videoId) {
        // Pages are added and bound asynchronously, and binding stays null until the page's view
        // exists.
        waitUntil(() -> page(home, videoId) != null && page(home, videoId).binding != null);
        // The main looper is advanced by a second so that the page's buttons accept the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // In this flow, a tap on the dislike icon opens the sheet tagged "CommentsMore".
        page(home, videoId).binding.iconDislike.performClick();
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("CommentsMore") != null);
        ((VideoCommentsMoreSheet) home.getSupportFragmentManager().findFragmentByTag("CommentsMore")).binding.tvReport.performClick();

        Dialog reportDialog = ShadowDialog.getLatestDialog();
        RecyclerView reasons = reportDialog.findViewById(R.id.rv_report_actions);
        // The reason list must be laid out before it has a view holder at position 0.
        reasons.measure(0, 0);
        reasons.layout(0, 0, 480, 800);
        // Position 0 is the only reason, id 4, and the tap selects it through its title button.
        reasons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rd_report_title).performClick();
        // The list is laid out again because selecting a reason changes the row that holds the
        // sub-reason spinner.
        reasons.measure(0, 0);
        reasons.layout(0, 0, 480, 800);
        ((Spinner) reasons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sp_sub_action)).setSelection(1);
        // The selection reaches the adapter through the looper, so the test polls the adapter for
        // "41" instead of trusting the spinner's state.
        waitUntil(() -> "41".equals(feed(home).reportAdapter.getSelectedSubOption()));
        reportDialog.findViewById(R.id.btn_report).performClick();
        // The confirmation alert's positive button is what actually sends the report.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> backend.home.reports.size() == 1);
        return reportDialog;
    }

    /** The server's answer asks to remove the video: its OK. */
    private static void confirmRemoval() {
        // The server's answer arrives asynchronously, so the test waits until the latest alert is
        // showing and has its positive button.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE) != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theReportedVideoIsKeptByTheServerAndLeavesTheFeed() throws Exception {
        JSONObject creator = new JSONObject().put("userId", "u-creator").put("username", "creator");
        backend.home.addVideo("v-old", creator).put("createdAt", 1000L);
        backend.home.addVideo("v-new", creator).put("createdAt", 2000L);
        HomeActivity home = homeWithFeed(2);
        ShowAllVideoFragment feed = feed(home);

        Dialog reportDialog = report(home, "v-new");
        JSONObject report = backend.home.reports.get(0);
        assertEquals("v-new", report.getString("videoId"));
        assertEquals(4, report.getInt("type"));
        assertEquals(41, report.getInt("subType"));
        // After reset, the only server user is the one the app created at start, so the first
        // value in the map is the reporter.
        assertEquals(backend.users.values().iterator().next().userId, report.getString("by"));

        // OK takes it out of the feed and the next video is the shown one.
        confirmRemoval();
        // The feed shrinks from 2 to 1, and currentVideo2 moves to v-old.
        waitUntil(() -> feed.forYouVideos.size() == 1 && "v-old".equals(feed.currentVideo2.video_id));
        assertEquals("v-old", feed.forYouAdapter.getVideos().get(0).video_id);
        waitUntil(() -> !reportDialog.isShowing());
    }

    /** The feed's only video reported leaves it empty, and the feed loaded again doesn't have it. */
    @Test
    public void reportingTheOnlyVideoEmptiesTheFeedForGood() throws Exception {
        backend.home.addVideo("v-only", new JSONObject().put("userId", "u-creator").put("username", "creator"));
        HomeActivity home = homeWithFeed(1);
        ShowAllVideoFragment feed = feed(home);

        Dialog reportDialog = report(home, "v-only");
        confirmRemoval();
        waitUntil(() -> feed.forYouVideos.isEmpty() && !reportDialog.isShowing());

        // Tapping the For-You tab reloads the feed. The trailing space in "/videos/forYou " limits
        // the match to that path, and a count of 2 means the initial load plus this reload.
        feed.getView().findViewById(R.id.tabForYou).performClick();
        waitUntil(() -> backend.calls.stream().filter(call -> call.startsWith("/videos/forYou ")).count() == 2);
        // Advancing the looper lets the reload's answer reach the adapter before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // An empty feed after the reload means the server no longer serves the reported video.
        assertEquals(0, feed.forYouAdapter.getItemCount());
    }

    /**
     * Returns the ForYouVideoFragment whose model has this video id, or null if none is attached
     * yet. Callers poll it with waitUntil.
     */
    private static ForYouVideoFragment page(HomeActivity home, String videoId) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ForYouVideoFragment && videoId.equals(((ForYouVideoFragment) fragment).getVideoModel().video_id)) {
                return (ForYouVideoFragment) fragment;
            }
        }
        return null;
    }
}
