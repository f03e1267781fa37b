/*
 * Exercises the sound picker against the shared test backend. Each test seeds two sounds owned by
 * one user and launches the app. It opens the picker through SoundPickerTest's helpers and drives
 * the search box, the sound rows and the two favourite buttons. It then waits on the backend's
 * bookmark map, the favourites tab's list or a toast. The reset and seeding in setup run before
 * StartedApp.launch, so the app's first requests see this test's catalog.
 */
package com.lantelix.tv.audioGallery;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static com.lantelix.tv.audioGallery.SoundPickerTest.openPicker;
import static com.lantelix.tv.audioGallery.SoundPickerTest.serve;
import static com.lantelix.tv.audioGallery.SoundPickerTest.soundRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.R;
import com.lantelix.tv.StartedApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

/**
 * Sounds are searched by name and a bookmarked sound is kept by the server as the caller's
 * favourite; a refused bookmark is not listed, a favourite removed in the favourites tab is
 * dropped by the server, and one unbookmarked in Discover leaves only the others in the
 * favourites tab.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundSearchBookmarkTest {

    @Before
    public void catalog() throws Exception {
        // Clearing the backend first keeps bookmarks and sounds from an earlier test out of this
        // one's catalog.
        backend.reset();
        backend.catalog.addUser("u1", "singer", "Ann", "Lee");
        // Each sound's url points at bytes served by SoundPickerTest.serve, so a selected row has
        // audio to fetch. The tests expect Rain Drops as row 0 and Sea Waves as row 1, the order
        // they are added here.
        backend.catalog.addSound("s1", "Rain Drops", "u1").put("url", serve("rain.aac", "rain".getBytes()));
        backend.catalog.addSound("s2", "Sea Waves", "u1").put("url", serve("sea.aac", "sea".getBytes()));
        StartedApp.launch();
    }

    /**
     * Reads the shown sound name from a list row; the cast assumes R.id.sound_name is a TextView.
     */
    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.sound_name)).getText().toString();
    }

    /**
     * Sets the query text, then simulates the keyboard's search action, the way a user submits a
     * search.
     */
    private static void search(AudioListingActivity picker, String text) {
        EditText box = picker.findViewById(R.id.search_edit);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void aSearchedSoundThatIsBookmarkedIsKeptByTheServerAndListedAsFavourite() {
        AudioListingActivity picker = openPicker(new Intent().putExtra("sources", "VideoEditorActivity"));
        // Before any search, the Discover list starts with the first seeded sound.
        assertEquals("Rain Drops", name(soundRow(picker, 0)));

        search(picker, "sea");
        // Results arrive asynchronously, so the test polls until row 0 shows the match. Only Sea
        // Waves matches "sea", so row 1 must be absent.
        waitUntil(() -> "Sea Waves".equals(name(soundRow(picker, 0))));
        assertNull(soundRow(picker, 1));
        // Selecting the row makes it the current sound, and imgFav then acts on that sound.
        soundRow(picker, 0).performClick();
        picker.findViewById(R.id.imgFav).performClick();
        // The bookmark map is keyed by user, and its first value is taken as the caller's set,
        // which must hold only s2.
        waitUntil(() -> !backend.catalog.bookmarks.isEmpty());
        assertEquals(Set.of("s2"), backend.catalog.bookmarks.values().iterator().next());

        // A fresh picker loads its favourites again. Finding Sea Waves there shows the bookmark
        // was kept by the server, not only by the first picker.
        AudioListingActivity again = openPicker(new Intent().putExtra("sources", "VideoEditorActivity"));
        RecyclerView favourites = again.favSoundFragment.getView().findViewById(R.id.listview);
        waitUntil(() -> favourites.getChildCount() == 1);
        assertEquals("Sea Waves", name(favourites.getChildAt(0)));
    }

    @Test
    public void aBookmarkTheServerRefusesIsNotListedAsFavourite() {
        AudioListingActivity picker = openPicker(new Intent().putExtra("sources", "VideoEditorActivity"));
        // Removing s1 from the catalog after the picker has listed it leaves the row on screen to
        // tap while the server no longer knows the sound.
        backend.catalog.sounds.remove("s1");
        soundRow(picker, 0).performClick();
        picker.findViewById(R.id.imgFav).performClick();

        // The refusal shows as a toast, and waiting for it orders the checks after the server's
        // reply.
        waitUntil(() -> "This sound is not available".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) picker.favSoundFragment.getView().findViewById(R.id.listview)).getChildCount());
        // Either no entry was created or the user's set stayed empty; both count as not
        // bookmarked.
        assertTrue(backend.catalog.bookmarks.isEmpty() || backend.catalog.bookmarks.values().iterator().next().isEmpty());
    }

    @Test
    public void aFavouriteRemovedInTheFavouritesTabIsDroppedByTheServer() {
        String me = backend.users.keySet().iterator().next();
        // Seeds both bookmarks before opening, so the favourites tab loads two rows. The mutable
        // HashSet lets the server remove from it.
        backend.catalog.bookmarks.put(me, new HashSet<>(Set.of("s1", "s2")));
        AudioListingActivity picker = openPicker(new Intent().putExtra("sources", "VideoEditorActivity"));
        View favouritesTab = picker.favSoundFragment.getView();
        RecyclerView favourites = favouritesTab.findViewById(R.id.listview);
        waitUntil(() -> favourites.getChildCount() == 2);
        assertEquals("Rain Drops", name(favourites.getChildAt(0)));

        // Selects Rain Drops in the favourites tab; the tab's activitybookmark button then removes
        // that selection.
        favourites.getChildAt(0).performClick();
        favouritesTab.findViewById(R.id.activitybookmark).performClick();

        waitUntil(() -> favourites.getChildCount() == 1);
        assertEquals("Sea Waves", name(favourites.getChildAt(0)));
        // Only s2 remains on the server, so the removal reached the backend and not just the list.
        assertEquals(Set.of("s2"), backend.catalog.bookmarks.get(me));
    }

    @Test
    public void aFavouriteUnbookmarkedInDiscoverLeavesTheOtherFavouritesListed() {
        String me = backend.users.keySet().iterator().next();
        backend.catalog.bookmarks.put(me, new HashSet<>(Set.of("s1", "s2")));
        AudioListingActivity picker = openPicker(new Intent().putExtra("sources", "VideoEditorActivity"));
        RecyclerView favourites = picker.favSoundFragment.getView().findViewById(R.id.listview);
        waitUntil(() -> favourites.getChildCount() == 2);
        assertEquals("Rain Drops", name(favourites.getChildAt(0)));
        // With both seeded, Discover row 1 is Sea Waves, the same sound as favourites row 1.
        assertEquals("Sea Waves", name(soundRow(picker, 1)));

        soundRow(picker, 1).performClick();
        // imgFav on a sound that is already bookmarked unbookmarks it.
        picker.findViewById(R.id.imgFav).performClick();

        // The favourites tab in the same picker drops the row without being reopened.
        waitUntil(() -> favourites.getChildCount() == 1);
        assertEquals(Set.of("s1"), backend.catalog.bookmarks.get(me));
        assertEquals("Rain Drops", name(favourites.getChildAt(0)));
    }
}
