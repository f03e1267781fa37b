/*
 * Runs Home's search tab against a small catalog of one creator, one sound, two videos and one
 * hashtag banner, and checks the All tab. It covers the sections and banners after a search, a
 * video opening the player, following a creator, each banner type opening its target, a section's
 * More button, and tab taps and searches after a rotation. The package-private static helpers open
 * the tab, find attached child pages, type and submit a query, and lay out RecyclerViews by hand
 * so their view holders exist to read and tap. The fields of AllSearchVideosFragment that hold
 * sections, banners and lists are read directly as the fragment fills them.
 */
package com.lantelix.tv.search;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.lantelix.tv.CategoryRelatedVideos.CategoryRelatedVideosActivity;
import com.lantelix.tv.R;
import com.lantelix.tv.SocialTestSupport;
import com.lantelix.tv.hashtag.HashTagVideosActivity;
import com.lantelix.tv.profile.UserProfileFragment;
import com.lantelix.tv.soundRelatedVideos.SoundRelatedVideosActivity;
import com.lantelix.tv.StartedApp;
import com.lantelix.tv.homePages.HomeActivity;
import com.lantelix.tv.utilities.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.BackendServer;

/** The search tab of Home; its All tab shows the server's banners and the sections it found. */
@RunWith(RobolectricTestRunner.class)
public class SearchAllTabTest {
    /**
     * Built in catalog() from the started app's intent; tests that sign in or rotate build their
     * own home.
     */
    private HomeActivity home;

    @Before
    public void catalog() throws Exception {
        backend.reset();
        backend.catalog.addUser("u1", "dana", "Dana", "Smith");
        // s1 is the sound of v1, so a search hit on v1 carries the sound name Beat One.
        backend.catalog.addSound("s1", "Beat One", "u1");
        backend.catalog.addVideo("v1", "u1", "s1", "first #dance move", 1);
        // v2 has no sound and is the one video that the cook search finds.
        backend.catalog.addVideo("v2", "u1", "", "cooking at home", 1);
        backend.catalog.addBanner("hash_tag", "#dance", "Dance week");
        home = Robolectric.buildActivity(HomeActivity.class, StartedApp.launch()).setup().get();
    }

    /** The search tab's screen, once its pages are attached. */
    static SearchFragment openSearchTab(HomeActivity home) {
        home.binding.bottomNavigation.setSelectedItemId(R.id.navigation_search);
        // Idling runs the fragment transaction that the selection queued, so the cast below finds
        // SearchFragment.
        shadowOf(Looper.getMainLooper()).idle();
        SearchFragment search = (SearchFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The All page is added as a child only after SearchFragment's view exists, so it is
        // polled for.
        waitUntil(() -> page(search, AllSearchVideosFragment.class) != null);
        return search;
    }

    static <T extends Fragment> T page(SearchFragment search, Class<T> type) {
        for (Fragment fragment : search.getChildFragmentManager().getFragments()) {
            // A page without a view is skipped, so callers that poll get null until the page is
            // attached.
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** Types the text into the search box and runs the search as the keyboard's search key does. */
    static void search(SearchFragment search, String text) {
        EditText box = search.getView().findViewById(R.id.search_edit);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static RecyclerView laidOut(RecyclerView list) {
        // findViewHolderForAdapterPosition returns only holders made in a layout pass, so the list
        // is measured and laid out by hand; a height of up to 4000 leaves room for every row these
        // tests read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private static String title(RecyclerView sections, int position) {
        // The section list is laid out first so that the holder at that position exists.
        return ((TextView) laidOut(sections).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void searchingShowsTheBannerAndTheFoundSectionsAndAVideoOpensThePlayer() {
        SearchFragment search = openSearchTab(home);
        AllSearchVideosFragment all = page(search, AllSearchVideosFragment.class);
        // The search layout being visible shows that the tab is ready for a query.
        waitUntil(() -> all.searchLayout.getVisibility() == View.VISIBLE);

        search(search, "dance");
        // Also waiting for the second section's topVideos ensures the Videos section has its items
        // before they are read.
        waitUntil(() -> all.sections.size() == 2 && all.sections.get(1).topVideos != null);
        assertEquals("Hashtags", title(all.recyclerView, 0));
        assertEquals("Videos", title(all.recyclerView, 1));
        // Only v1 matches dance; its user and sound names come from the catalog entries for u1 and
        // s1.
        assertEquals(1, all.sections.get(1).topVideos.size());
        assertEquals("v1", all.sections.get(1).topVideos.get(0).video_id);
        assertEquals("dana", all.sections.get(1).topVideos.get(0).username);
        assertEquals("Beat One", all.sections.get(1).topVideos.get(0).sound_name);
        assertEquals(2, all.banners.size());
        assertEquals("Dance week", all.banners.get(0).title);

        // Row 1 is the Videos section's horizontal list, and its first holder is the tile for v1.
        row(all.recyclerView, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals("com.lantelix.tv.videoPlayer.VideoPlayerActivity", player.getComponent().getClassName());
        // The player gets the tapped index, while the list itself is passed through
        // AppConstants.pendingVideoList, which is checked next.
        assertEquals(0, player.getIntExtra("position", -1));
        assertEquals("v1", AppConstants.pendingVideoList.get(0).video_id);
    }

    /** A creator's follow in the All tab reaches the server and marks that creator, also when the creators are not the first section. */
    @Test
    public void followingACreatorInTheAllTabMarksThatCreatorFollowed() throws Exception {
        BackendServer.User me = SocialTestSupport.launchSignedIn("me", "Me", "Myself");
        BackendServer.User ada = SocialTestSupport.otherUser("ada", "Ada", "Lovel");
        // Built after sign-in rather than reusing the home from catalog().
        HomeActivity signedIn = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SearchFragment search = openSearchTab(signedIn);
        AllSearchVideosFragment all = page(search, AllSearchVideosFragment.class);

        search(search, "da");
        // A search for da gives three sections with Creators second, which is the case where
        // creators are not the first section.
        waitUntil(() -> all.sections.size() == 3 && all.sections.get(1).getSections() != null);
        assertEquals("Creators", title(all.recyclerView, 1));
        View creator = row(all.recyclerView, 1).findViewHolderForAdapterPosition(0).itemView;
        // The follow button shows for a creator who is not yet followed.
        assertEquals(View.VISIBLE, creator.findViewById(R.id.action_follow_unfollow).getVisibility());

        creator.findViewById(R.id.action_follow_unfollow).performClick();
        // The follow must first reach the server's following map for ada, and then mark the entry
        // in the section as followed.
        waitUntil(() -> me.profile.optJSONObject("following") != null && me.profile.optJSONObject("following").optBoolean(ada.userId));
        waitUntil(() -> all.sections.get(1).getSections().get(0).followed);
        // After the follow the button is hidden, which is read from a fresh layout of the row.
        assertEquals(View.GONE, row(all.recyclerView, 1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.action_follow_unfollow).getVisibility());
    }

    /** A banner opens what its type names: a hashtag's page, a profile over the search, a category's page. */
    @Test
    public void bannersOpenTheHashtagTheProfileAndTheCategoryTheyName() throws Exception {
        // Replaces the banner from catalog() so the three added here are in a known order:
        // hashtag, profile, category.
        backend.catalog.banners.clear();
        backend.catalog.addBanner("hash_tag", "#dance", "Dance week");
        backend.catalog.addBanner("profile", "u1", "Meet Dana");
        backend.catalog.addBanner("category", "7", "Comedy");
        SearchFragment search = openSearchTab(home);
        AllSearchVideosFragment all = page(search, AllSearchVideosFragment.class);
        // Once there are four banners, positions 0, 1 and 2 are taken to be the hashtag, profile
        // and category banners.
        waitUntil(() -> all.banners != null && all.banners.size() == 4);

        // The hashtag and category banners respond on their title button and each starts an
        // activity.
        banner(all, 0).findViewById(R.id.txtBtnTitle).performClick();
        Intent tag = shadowOf(home).getNextStartedActivity();
        assertEquals(HashTagVideosActivity.class.getName(), tag.getComponent().getClassName());
        assertEquals("#dance", tag.getStringExtra("tag"));

        banner(all, 2).findViewById(R.id.txtBtnTitle).performClick();
        Intent category = shadowOf(home).getNextStartedActivity();
        assertEquals(CategoryRelatedVideosActivity.class.getName(), category.getComponent().getClassName());
        // The category id is added to the catalog as text but arrives as an int extra.
        assertEquals(7, category.getIntExtra("category_id", -1));

        // The profile banner responds on its image and, instead of starting an activity, puts
        // UserProfileFragment in MainMenuFragment; the idle commits that transaction.
        banner(all, 1).findViewById(R.id.slider_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment profile = home.getSupportFragmentManager().findFragmentById(R.id.MainMenuFragment);
        assertTrue(profile instanceof UserProfileFragment);
        assertEquals("u1", profile.getArguments().getString("user_id"));
    }

    /** "More" on a section that holds more than it shows opens its tab (creators) or its page (a sound). */
    @Test
    public void moreOnASectionOpensTheUsersTabOrTheSoundsPage() throws Exception {
        // With i running from 10 to 22, this creates thirteen users named Beat and thirteen clips
        // on s1, enough for both the Creators and the Beat One sections to show a More button.
        for (int i = 10; i < 23; i++) {
            SocialTestSupport.otherUser("beat" + i, "Beat", "Fan" + i);
            backend.catalog.addVideo("b" + i, "u1", "s1", "clip " + i, 1);
        }
        SearchFragment search = openSearchTab(home);
        AllSearchVideosFragment all = page(search, AllSearchVideosFragment.class);
        search(search, "beat");
        waitUntil(() -> all.sections.size() == 2 && all.sections.get(1).topVideos != null);
        assertEquals("Creators", title(all.recyclerView, 0));
        // The Beat One section is the sound s1, found by its name.
        assertEquals("Beat One", title(all.recyclerView, 1));

        // More on a sound section starts SoundRelatedVideosActivity with that sound's id.
        laidOut(all.recyclerView).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_more).performClick();
        Intent sound = shadowOf(home).getNextStartedActivity();
        assertEquals(SoundRelatedVideosActivity.class.getName(), sound.getComponent().getClassName());
        assertEquals("s1", sound.getStringExtra("sound_id"));

        // More on the creators section switches SearchFragment to its users tab instead of
        // starting an activity.
        laidOut(all.recyclerView).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_more).performClick();
        waitUntil(() -> page(search, UsersSearchFragment.class) != null);
        RecyclerView users = page(search, UsersSearchFragment.class).getView().findViewById(R.id.search_users_rcv);
        waitUntil(() -> users.getAdapter().getItemCount() == 12);
        // Tab 3 of the search tabs is the users tab.
        assertEquals(3, ((com.google.android.material.tabs.TabLayout) search.getView().findViewById(R.id.search_tabs)).getSelectedTabPosition());
    }

    /** After a rotation the restored search still changes tabs and searches there. */
    @Test
    public void afterARotationATabTapAndASearchStillWork() {
        // The test builds its own controller so that recreate can be called on it.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, StartedApp.launch()).setup();
        openSearchTab(controller.get());
        // recreate rebuilds home and restores its fragments, so SearchFragment has to be looked up
        // again on the new activity.
        HomeActivity rotated = controller.recreate().get();
        SearchFragment search = (SearchFragment) rotated.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitUntil(() -> page(search, AllSearchVideosFragment.class) != null);

        ((TabLayout) search.getView().findViewById(R.id.search_tabs)).getTabAt(4).select();
        waitUntil(() -> page(search, VideoSearchFragment.class) != null);
        search(search, "cook");
        VideoSearchFragment videos = page(search, VideoSearchFragment.class);
        // cook matches only v2.
        waitUntil(() -> videos.videos.size() == 1 && "v2".equals(videos.videos.get(0).video_id));
    }

    /** The banner page at this position, shown in the slider. */
    private static View banner(AllSearchVideosFragment all, int position) {
        // Switching without smooth scroll and then idling attaches the page at once.
        all.viewPager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : all.getChildFragmentManager().getFragments()) {
            if (fragment instanceof SliderImageView && fragment.getView() != null
                    && ((SliderImageView) fragment).data == all.banners.get(position)) {
                return fragment.getView();
            }
        }
        // Failing here names the missing position, rather than leaving a null pointer to surface
        // later.
        throw new AssertionError("no banner page " + position);
    }

    private static RecyclerView row(RecyclerView sections, int position) {
        // Both lists are laid out: the sections list so the row at that position exists, and the
        // row's own horizontal list so its items exist.
        return laidOut(laidOut(sections).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.horizontal_recylerview));
    }
}
