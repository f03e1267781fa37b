/*
 * Robolectric tests for sound sections and sound search. Setup resets the backend, adds a singer
 * and 14 sounds s01 through s14 in section 3, "Trending", and keeps the launch Intent. The first
 * test builds SoundCollectionListActivity directly from an Intent shaped by asTheSoundTabOpensIt,
 * carrying the first 12 sounds and a next key. It then checks the follow-up request, the last row,
 * and the Intent a click starts. The second test opens the sound tab (index 5) from HomeActivity
 * and searches for a playlist.
 */
package com.lantelix.tv.search;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lantelix.tv.R;
import com.lantelix.tv.StartedApp;
import com.lantelix.tv.audioGallery.AudioTrack;
import com.lantelix.tv.homePages.HomeActivity;
import com.lantelix.tv.soundRelatedVideos.SoundRelatedVideosActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * A sound section opened from the sound tab with its first page pages the rest from the
 * server; in browse mode a sound opens its sound page.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundCollectionListTest {
    /**
     * Filled in setup as s01 through s14. %02d pads to two digits, so 1 becomes "s01".
     */
    private final String[] ids = new String[14];
    /**
     * The launch Intent, reused by the second test to build HomeActivity.
     */
    private Intent home;

    @Before
    public void catalog() throws Exception {
        backend.reset();
        backend.catalog.addUser("u1", "singer", "Ann", "Lee");
        for (int i = 0; i < ids.length; i++) {
            ids[i] = String.format("s%02d", i + 1);
            // Titles run from "Song 1" to "Song 14", matching each id's number.
            backend.catalog.addSound(ids[i], "Song " + (i + 1), "u1");
        }
        backend.catalog.addSoundSection(3, "Trending", false, ids);
        home = StartedApp.launch();
    }

    /** The section's first page as the sound tab maps it, and the key of the next page. */
    private static Intent asTheSoundTabOpensIt(int sectionId, String title, String lastKey, String... pageIds) {
        // Each id becomes an AudioTrack whose category holds the sound id, with filePath and
        // displayName taken from the catalog's url and name.
        ArrayList<AudioTrack> page = new ArrayList<>();
        for (String id : pageIds) {
            JSONObject sound = backend.catalog.sounds.get(id);
            AudioTrack track = new AudioTrack();
            track.category = id;
            track.filePath = sound.optString("url");
            track.displayName = sound.optString("name");
            page.add(track);
        }
        // "fromAddSound" is "n" here, the mode in which tapping a sound opens its sound page.
        return new Intent().putExtra("section_id", sectionId).putExtra("fromAddSound", "n").putExtra("section_title", title)
                .putExtra("list", page).putExtra("last_key", lastKey);
    }

    @Test
    public void theSectionPagesFromItsKeyAndASoundOpensItsPage() {
        // The first 12 ids, s01 through s12. With key "12" the server should return s13 and s14,
        // for 14 rows in all.
        String[] firstPage = java.util.Arrays.copyOf(ids, 12);
        SoundCollectionListActivity list = Robolectric.buildActivity(SoundCollectionListActivity.class,
                asTheSoundTabOpensIt(3, "Trending", "12", firstPage)).setup().get();
        RecyclerView rows = list.findViewById(R.id.collection_list_rcv);

        waitUntil(() -> rows.getAdapter().getItemCount() == 14);
        // backend.calls records each request as its path followed by its JSON body. This checks
        // the exact next-page request.
        assertTrue(backend.calls.contains("/sounds/section {\"sectionId\":3,\"lastKey\":\"12\"}"));
        // Scrolls so that position 13 is laid out before it is read.
        rows.scrollToPosition(13);
        waitUntil(() -> rows.getLayoutManager().findViewByPosition(13) != null);
        assertEquals("Song 14", ((TextView) rows.getLayoutManager().findViewByPosition(13)
                .findViewById(R.id.item_collection_title)).getText().toString());

        // Tapping the last row starts SoundRelatedVideosActivity for s14.
        rows.getLayoutManager().findViewByPosition(13).performClick();
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(SoundRelatedVideosActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("s14", page.getStringExtra("sound_id"));
    }

    /** A search in the sound tab that finds a playlist but no sound lists the playlist. */
    @Test
    public void aSearchThatFindsOnlyAPlaylistListsIt() throws Exception {
        // Adds section 5, "Rainy Mix", created with true and holding s01, so that "rainy" matches
        // it but matches no sound name.
        backend.catalog.addSoundSection(5, "Rainy Mix", true, ids[0]);
        SearchFragment search = SearchAllTabTest.openSearchTab(Robolectric.buildActivity(HomeActivity.class, home).setup().get());
        ((TabLayout) search.getView().findViewById(R.id.search_tabs)).getTabAt(5).select();
        waitUntil(() -> SearchAllTabTest.page(search, SoundTabSearchFragment.class) != null);
        View tab = SearchAllTabTest.page(search, SoundTabSearchFragment.class).getView();
        RecyclerView found = tab.findViewById(R.id.listview_search);

        SearchAllTabTest.search(search, "rainy");
        // The adapter is null until results arrive, so the test checks for null before counting.
        // The expected count is two items.
        waitUntil(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 2);
        // With a result, the list container shows and the empty state stays hidden.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.swiperefresh).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.no_data_layout).getVisibility());
    }
}
