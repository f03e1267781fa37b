/*
 * Seeds video o1 and three videos made from it: two duets (reaction 1) and one reaction (reaction
 * 2), each linking back through originalVideoId. The first test opens the player on duet d1 by
 * deep link, taps its duet icon, and follows the intent to the duet list of o1. There it likes the
 * first row on the server and opens that row in the player. The second test adds 14 more duets and
 * checks that scrolling to the end loads a second page exactly once, with the reaction left out.
 */
package com.lantelix.tv;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.lantelix.tv.fragment.VideoPlayerFragment;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.videoPlayer.VideoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Set;

import server.BackendServer;

/** The duets of a video, opened from the duet icon of the player with the count the server holds. */
@RunWith(RobolectricTestRunner.class)
public class DuetVideosListActivityTest {
    private BackendServer.User me;

    @Before
    public void freshServer() throws Exception {
        backend.reset();
        // A signed-in user is needed so the like can be checked against this user's id on the
        // server.
        me = SocialTestSupport.launchSignedIn("maya", "Maya", "Lind");
        backend.catalog.addUser("u1", "ann", "Ann", "Lee");
        backend.catalog.addUser("u2", "bo", "Bo", "Kim");
        backend.catalog.addVideo("o1", "u1", "", "the original", 1).put("reaction", 0);
        backend.catalog.addVideo("d1", "u2", "", "my duet", 1).put("reaction", 1).put("originalVideoId", "o1");
        backend.catalog.addVideo("x1", "u2", "", "a reaction", 1).put("reaction", 2).put("originalVideoId", "o1");
        backend.catalog.addVideo("d2", "u1", "", "duet again", 1).put("reaction", 1).put("originalVideoId", "o1");
    }

    @Test
    public void theDuetIconListsTheVideosDuetsAndALikeReachesTheServer() throws Exception {
        // The player starts on d1 from the deep link; since d1 is a duet of o1, its duet icon
        // leads to the duets of o1.
        Intent link = new Intent(ApplicationProvider.getApplicationContext(), VideoPlayerActivity.class)
                .putExtra("link", "d1").putExtra("from", "deeplink").putExtra("sources", "SplashActivity");
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, link).setup().get();
        // A one-element array lets the lambda store the fragment it finds, since locals captured
        // by a lambda must be effectively final.
        VideoPlayerFragment[] page = new VideoPlayerFragment[1];
        waitUntil(() -> {
            for (Fragment fragment : player.getSupportFragmentManager().getFragments()) {
                // Only a fragment whose binding is not null has its views, so the wait holds until
                // the page's buttons exist.
                if (fragment instanceof VideoPlayerFragment && ((VideoPlayerFragment) fragment).getBinding() != null) page[0] = (VideoPlayerFragment) fragment;
            }
            return page[0] != null;
        });
        // The page's buttons ignore a tap within 600 ms of the last (the clock starts near 0 here).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page[0].getBinding().containerChannel.performClick();
        waitUntil(() -> shadowOf(player).peekNextStartedActivity() != null);
        Intent duets = shadowOf(player).getNextStartedActivity();
        assertEquals(DuetVideosListActivity.class.getName(), duets.getComponent().getClassName());
        // The list is opened for the original video, not for the duet that was playing.
        assertEquals("o1", duets.getStringExtra("video_id"));

        DuetVideosListActivity list = Robolectric.buildActivity(DuetVideosListActivity.class, duets).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Two rows: d1 and d2 are duets of o1, while x1 is a reaction and is left out.
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("2 Duets", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        // Measuring and laying out by hand creates the view holders that
        // findViewHolderForAdapterPosition returns.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        RecyclerView.ViewHolder first = rows.findViewHolderForAdapterPosition(0);
        assertEquals("Bo Kim", ((TextView) first.itemView.findViewById(R.id.nameText)).getText().toString());

        first.itemView.findViewById(R.id.likeButton).performClick();
        // The server keeps likes per video id as a set of user ids; getOrDefault with an empty set
        // keeps the check false until the like arrives.
        waitUntil(() -> backend.home.likes.getOrDefault("d1", Set.of()).contains(me.userId));

        // Tapping the row opens the player at that row's index and hands over the list through
        // AppConstants.pendingVideoList.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemLayout).performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(0, play.getIntExtra("position", -1));
        assertEquals("d1", AppConstants.pendingVideoList.get(0).video_id);
    }

    /** Past the first page the list asks for the next one with the server's lastKey, once, and keeps only duets. */
    @Test
    public void scrollingToTheLastDuetLoadsTheNextPage() throws Exception {
        // Fourteen more duets, p10 to p23, make 16 duets among 17 videos made from o1.
        for (int i = 10; i < 24; i++) {
            backend.catalog.addVideo("p" + i, "u2", "", "duet " + i, 1).put("reaction", 1).put("originalVideoId", "o1");
        }
        // duetcount gives the title its number, 16, while only 11 rows are loaded.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), DuetVideosListActivity.class)
                .putExtra("video_id", "o1").putExtra("duetcount", 16);
        DuetVideosListActivity list = Robolectric.buildActivity(DuetVideosListActivity.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The first page holds 12 of the 17 videos made from o1: one is a reaction.
        waitUntil(() -> rows.getAdapter().getItemCount() == 11);
        assertEquals("16 Duets", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());

        // Laid out, scrolled to the last loaded row, then laid out again so the list sees its last
        // row on screen and asks for more.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        rows.scrollToPosition(10);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);

        // Sixteen rows are the 11 from the first page plus the 5 duets on the second.
        waitUntil(() -> rows.getAdapter().getItemCount() == 16);
        // About 300 ms more of real time pass, so a repeated request for the same page would show
        // up as extra rows.
        long until = System.currentTimeMillis() + 300;
        waitUntil(() -> System.currentTimeMillis() > until);
        assertEquals(16, rows.getAdapter().getItemCount());
        // Two calls to the reactions endpoint mean the first page and a single next page; log
        // entries start with the path and a space.
        assertEquals(2, backend.calls.stream().filter(call -> call.startsWith("/videos/reactions ")).count());
    }
}
