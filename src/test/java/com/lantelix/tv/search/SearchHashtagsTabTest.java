/*
 * Robolectric tests for the search tab's hashtag page, run against the shared test backend. Setup
 * resets the backend, adds one user and four tagged videos, then builds HomeActivity. Each test
 * types a query through SearchAllTabTest's helpers and waits for the HashTagFragment page. It then
 * reads two levels of RecyclerView: an outer list with one row per tag, and inside each row a
 * horizontal list. Clicks on inner tiles are checked through the Intents the shadow activity
 * records.
 */
package com.lantelix.tv.search;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static com.lantelix.tv.search.SearchAllTabTest.laidOut;
import static com.lantelix.tv.search.SearchAllTabTest.openSearchTab;
import static com.lantelix.tv.search.SearchAllTabTest.page;
import static com.lantelix.tv.search.SearchAllTabTest.search;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.R;
import com.lantelix.tv.StartedApp;
import com.lantelix.tv.hashtag.HashTagVideosActivity;
import com.lantelix.tv.homePages.HomeActivity;
import com.lantelix.tv.utilities.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** "#" takes the search to the #tags tab: a row per tag the server's videos carry; a tag opens its page, a video the player. */
@RunWith(RobolectricTestRunner.class)
public class SearchHashtagsTabTest {
    /**
     * Built fresh by catalog before each test, and each test opens its search tab from it.
     */
    private HomeActivity home;

    @Before
    public void catalog() throws Exception {
        // The backend is a static shared across tests, so it is reset first. Otherwise videos from
        // an earlier test would change the row counts asserted here.
        backend.reset();
        backend.catalog.addUser("u1", "dana", "Dana", "Smith");
        // Across these captions, #dance appears twice (v1, v3), and #party and #cooking once each.
        // The "#a" search below expects only #dance and #party, which are the two tags that
        // contain an "a".
        backend.catalog.addVideo("v1", "u1", "", "first #dance move", 1);
        backend.catalog.addVideo("v2", "u1", "", "night #party", 1);
        backend.catalog.addVideo("v3", "u1", "", "more #dance", 1);
        backend.catalog.addVideo("v4", "u1", "", "#cooking at home", 1);
        // The activity is built only after the catalog is filled, so its first requests already
        // see these videos.
        home = Robolectric.buildActivity(HomeActivity.class, StartedApp.launch()).setup().get();
    }

    /**
     * Returns the inner horizontal list of the outer row at the given position, laid out so its
     * view holders exist. The outer row must be bound, or findViewHolderForAdapterPosition returns
     * null and this throws.
     */
    private static RecyclerView row(RecyclerView rows, int position) {
        return laidOut(laidOut(rows).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.horizontal_recylerview));
    }

    @Test
    public void hashSearchListsATagRowPerFoundTagAndOpensTheTagAndTheVideos() {
        SearchFragment search = openSearchTab(home);
        search(search, "#a");
        // The hashtag page appears asynchronously after the query switches the tab, so the test
        // polls for it.
        waitUntil(() -> page(search, HashTagFragment.class) != null);
        RecyclerView rows = page(search, HashTagFragment.class).getView().findViewById(R.id.hashtagRecylerview);
        // Two rows, one for each of #dance and #party. Outer rows hold tags, not videos.
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("#dance", ((TextView) laidOut(rows).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString());
        assertEquals("#party", ((TextView) laidOut(rows).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.title)).getText().toString());
        // The first row starts with the tag itself, then its videos.
        assertEquals(3, row(rows, 0).getAdapter().getItemCount());
        // The tag tile at the front of the first row shows the tag text under item_tv_name.
        assertEquals("#dance", ((TextView) row(rows, 0).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_tv_name)).getText().toString());

        // Clicking the tag tile starts HashTagVideosActivity at once. getNextStartedActivity
        // consumes that Intent, so the player check below sees only the later launch.
        row(rows, 0).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_thumbnail).performClick();
        Intent tag = shadowOf(home).getNextStartedActivity();
        assertEquals(HashTagVideosActivity.class.getName(), tag.getComponent().getClassName());
        assertEquals("#dance", tag.getStringExtra("tag"));

        // In the second row, position 0 is a video (v2), and the player launch is asynchronous,
        // hence the wait that follows.
        row(rows, 1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_thumbnail).performClick();
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals("com.lantelix.tv.videoPlayer.VideoPlayerActivity", player.getComponent().getClassName());
        // The player gets its list through the static AppConstants.pendingVideoList, and
        // "position" indexes into it. Here index 0 is v2, with its URL on the local backend and
        // its poster's username.
        assertEquals("SearchHashTag", player.getStringExtra("sources"));
        assertEquals(0, player.getIntExtra("position", -1));
        assertEquals("v2", AppConstants.pendingVideoList.get(0).video_id);
        assertEquals("http://127.0.0.1/videos/v2.mp4", AppConstants.pendingVideoList.get(0).video_url);
        assertEquals("dana", AppConstants.pendingVideoList.get(0).username);
    }

    /** Past the server's first page of tags the list asks for the next with its key; no tag is lost between pages. */
    @Test
    public void scrollingToTheEndLoadsTheNextTagsWithoutLosingOne() throws Exception {
        // Adds 13 more videos tagged #tag10 through #tag22. Only these match "#tag", because the
        // setup's tags do not.
        for (int i = 10; i < 23; i++) {
            backend.catalog.addVideo("t" + i, "u1", "", "clip #tag" + i, 1);
        }
        SearchFragment search = openSearchTab(home);
        search(search, "#tag");
        waitUntil(() -> page(search, HashTagFragment.class) != null);
        RecyclerView rows = page(search, HashTagFragment.class).getView().findViewById(R.id.hashtagRecylerview);
        // The first page holds 12 tags, which leaves exactly one tag for the next page.
        waitUntil(() -> rows.getAdapter().getItemCount() == 12);

        // A one-pixel scroll on the laid-out list reaches its end and triggers the next-page
        // request.
        laidOut(rows).scrollBy(0, 1);
        // The wait needs the 13th row both counted and bound before its title can be read.
        waitUntil(() -> rows.getAdapter().getItemCount() == 13 && laidOut(rows).findViewHolderForAdapterPosition(12).itemView.findViewById(R.id.title) != null);
        // The last row is #tag22, so the single tag left over from the first page arrived.
        assertEquals("#tag22", ((TextView) laidOut(rows).findViewHolderForAdapterPosition(12).itemView.findViewById(R.id.title)).getText().toString());
    }
}
