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

/** J18 in the feed: the shown For-You video reported with a reason from its "more" sheet is kept by the server and leaves the feed. */
@RunWith(RobolectricTestRunner.class)
public class FeedReportTest {

    @Before
    public void freshServer() throws Exception {
        backend.reset();
        backend.settings.put("reporting", new JSONObject().put("footerText", "We review every report")
                .put("videoReportTypes", new JSONArray().put(new JSONObject().put("id", "4").put("title", "Spam").put("info", "")
                        .put("subSections", new JSONArray().put(new JSONObject().put("id", "41").put("text", "Ads"))))));
    }

    @Test
    public void theReportedVideoIsKeptByTheServerAndLeavesTheFeed() throws Exception {
        JSONObject creator = new JSONObject().put("userId", "u-creator").put("username", "creator");
        backend.home.addVideo("v-old", creator).put("createdAt", 1000L);
        backend.home.addVideo("v-new", creator).put("createdAt", 2000L);

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        AllVideoFragment tab = (AllVideoFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitUntil(() -> tab.showAllFragment != null && tab.showAllFragment.forYouAdapter != null
                && tab.showAllFragment.forYouAdapter.getItemCount() == 2);
        ShowAllVideoFragment feed = tab.showAllFragment;
        waitUntil(() -> page(home, "v-new") != null && page(home, "v-new").binding != null);

        // The page's "more" sheet, then its report row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page(home, "v-new").binding.iconDislike.performClick();
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("CommentsMore") != null);
        ((VideoCommentsMoreSheet) home.getSupportFragmentManager().findFragmentByTag("CommentsMore")).binding.tvReport.performClick();

        Dialog reportDialog = ShadowDialog.getLatestDialog();
        RecyclerView reasons = reportDialog.findViewById(R.id.rv_report_actions);
        reasons.measure(0, 0);
        reasons.layout(0, 0, 480, 800);
        reasons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rd_report_title).performClick();
        reasons.measure(0, 0);
        reasons.layout(0, 0, 480, 800);
        ((Spinner) reasons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sp_sub_action)).setSelection(1);
        waitUntil(() -> "41".equals(feed.reportAdapter.getSelectedSubOption()));
        reportDialog.findViewById(R.id.btn_report).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitUntil(() -> backend.home.reports.size() == 1);
        JSONObject report = backend.home.reports.get(0);
        assertEquals("v-new", report.getString("videoId"));
        assertEquals(4, report.getInt("type"));
        assertEquals(41, report.getInt("subType"));
        assertEquals(backend.users.values().iterator().next().userId, report.getString("by"));

        // The server's answer asks to remove it: OK takes it out of the feed and the next video is the shown one.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE) != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> feed.forYouVideos.size() == 1 && "v-old".equals(feed.currentVideo2.video_id));
        assertEquals("v-old", feed.forYouAdapter.getVideos().get(0).video_id);
        waitUntil(() -> !reportDialog.isShowing());
    }

    private static ForYouVideoFragment page(HomeActivity home, String videoId) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ForYouVideoFragment && videoId.equals(((ForYouVideoFragment) fragment).getVideoModel().video_id)) {
                return (ForYouVideoFragment) fragment;
            }
        }
        return null;
    }
}
