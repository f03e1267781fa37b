/*
 * Robolectric tests for the search tab's Videos page. Setup resets the backend, adds one user with
 * three videos, and builds HomeActivity. videosTab selects the tab at index 4 and returns its
 * VideoSearchFragment. The tests then read its videos list, recyclerView and noDataLayout fields
 * directly. Player launch is checked through the started Intent and the static
 * AppConstants.pendingVideoList, and posts made in the app come from
 * ReactionRecordingTest.postReaction.
 */
package com.lantelix.tv.search;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static com.lantelix.tv.search.SearchAllTabTest.laidOut;
import static com.lantelix.tv.search.SearchAllTabTest.openSearchTab;
import static com.lantelix.tv.search.SearchAllTabTest.page;
import static com.lantelix.tv.search.SearchAllTabTest.search;
import static com.lantelix.tv.videoEditor.ReactionRecordingTest.postReaction;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lantelix.tv.R;
import com.lantelix.tv.SocialTestSupport;
import com.lantelix.tv.StartedApp;
import com.lantelix.tv.homePages.HomeActivity;
import com.lantelix.tv.utilities.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Videos tab shows the server's videos that match the query in a grid; a tap opens the player on them. */
@RunWith(RobolectricTestRunner.class)
public class SearchVideosTabTest {
    private HomeActivity home;

    @Before
    public void catalog() throws Exception {
        backend.reset();
        backend.catalog.addUser("u1", "dana", "Dana", "Smith");
        backend.catalog.addVideo("v1", "u1", "", "first #dance move", 1);
        // "cook" matches only v2 and v3, and "dance" matches only v1.
        backend.catalog.addVideo("v2", "u1", "", "cooking pasta", 1);
        backend.catalog.addVideo("v3", "u1", "", "cooking rice", 1);
        home = Robolectric.buildActivity(HomeActivity.class, StartedApp.launch()).setup().get();
    }

    /**
     * Tab index 4 is the Videos tab. If the tab order changes, this index must change with it.
     */
    private static VideoSearchFragment videosTab(SearchFragment search) {
        ((TabLayout) search.getView().findViewById(R.id.search_tabs)).getTabAt(4).select();
        waitUntil(() -> page(search, VideoSearchFragment.class) != null);
        return page(search, VideoSearchFragment.class);
    }

    @Test
    public void theVideosTabListsTheMatchingVideosAndOpensThePlayer() {
        SearchFragment search = openSearchTab(home);
        search(search, "cook");
        VideoSearchFragment videos = videosTab(search);
        // The videos list fills asynchronously after the query.
        waitUntil(() -> videos.videos.size() == 2);
        assertEquals("v2", videos.videos.get(0).video_id);
        assertEquals("v3", videos.videos.get(1).video_id);
        assertEquals("dana", videos.videos.get(1).username);

        // Tapping position 1 passes position 1, and pendingVideoList carries the same order, so
        // index 1 is v3.
        laidOut(videos.recyclerView).findViewHolderForAdapterPosition(1).itemView.performClick();
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals("com.lantelix.tv.videoPlayer.VideoPlayerActivity", player.getComponent().getClassName());
        // The "sources" extra names the Videos fragment as the list's origin.
        assertEquals("VideoSearchFragment", player.getStringExtra("sources"));
        assertEquals(1, player.getIntExtra("position", -1));
        assertEquals("v3", AppConstants.pendingVideoList.get(1).video_id);
    }

    /** The Videos tab finds a reaction posted from the app by a word of its caption; a Private one it does not. */
    @Test
    public void findsAPostFromTheAppByAWordOfItsCaptionUnlessPrivate() throws Exception {
        // Signs in as maya so that the reactions below are posted under her username.
        SocialTestSupport.launchSignedIn("maya", "Maya", "Lind");
        // Only this post's id is kept. The second post, made with the last argument true, is
        // expected to stay out of the results.
        String mine = postReaction("v1", "My reaction to this dance #wow", false).getString("id");
        postReaction("v1", "My private reaction #wow", true);

        SearchFragment search = openSearchTab(home);
        // "reaction" appears in both captions, so a single result shows the second post is
        // excluded.
        search(search, "reaction");
        VideoSearchFragment videos = videosTab(search);
        waitUntil(() -> !videos.videos.isEmpty());
        assertEquals(1, videos.videos.size());
        assertEquals(mine, videos.videos.get(0).video_id);
        assertEquals("maya", videos.videos.get(0).username);

        // A second query reuses the same fragment, and its videos list is refilled.
        search(search, "maya"); // its poster's username
        waitUntil(() -> !videos.videos.isEmpty());
        assertEquals(mine, videos.videos.get(0).video_id);
        assertEquals(1, videos.videos.size());
    }

    /** A new query replaces the grid; one that matches nothing shows the empty state. */
    @Test
    public void anotherQueryReplacesTheGridAndNoMatchShowsTheEmptyState() {
        SearchFragment search = openSearchTab(home);
        search(search, "cook");
        VideoSearchFragment videos = videosTab(search);
        waitUntil(() -> videos.videos.size() == 2);

        // Replacement, not appending: the list drops v2 and v3 and holds only v1, with the empty
        // state hidden.
        search(search, "dance");
        waitUntil(() -> videos.videos.size() == 1 && "v1".equals(videos.videos.get(0).video_id));
        assertEquals(View.GONE, videos.noDataLayout.getVisibility());

        // With no match, the empty state shows and the videos list is cleared to zero.
        search(search, "nothing like it");
        waitUntil(() -> videos.noDataLayout.getVisibility() == View.VISIBLE);
        assertEquals(0, videos.videos.size());
    }
}
