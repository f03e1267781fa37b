/*
 * Robolectric tests for the playlist grids. Setup resets the backend with one sound, s1, in
 * section 7, "Calm", created with true. The first test hosts SoundFragment in a bare
 * FragmentActivity, clicks btn1, and builds SoundPlayListActivity from StartedApp.next(host). The
 * second builds SoundSearchPlayListActivity from an Intent like the sound tab's and opens
 * PlayListSongsActivity from its tile. It then leaves without a pick, hands the result back by
 * hand, and checks that the grid stays.
 */
package com.lantelix.tv.search;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.R;
import com.lantelix.tv.StartedApp;
import com.lantelix.tv.audioGallery.CollectionItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/**
 * The playlist grids: the search sound tab's playlist button lists the server's playlists, and
 * leaving a searched playlist's sounds without a pick returns to the grid.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundPlayListTest {

    @Before
    public void catalog() throws Exception {
        backend.reset();
        backend.catalog.addUser("u1", "singer", "Ann", "Lee");
        backend.catalog.addSound("s1", "Rain Drops", "u1");
        backend.catalog.addSoundSection(7, "Calm", true, "s1");
        StartedApp.launch();
    }

    private static String tile(RecyclerView tiles, int index) {
        // Reads by child index, not adapter position. This works here because each grid has a
        // single tile.
        return ((TextView) tiles.getChildAt(index).findViewById(R.id.playlist_item_text)).getText().toString();
    }

    @Test
    public void theSoundTabsPlaylistButtonListsThePlaylists() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        // SoundFragment is added into a container with the MainMenuFragment id, so this bare host
        // provides one.
        container.setId(R.id.MainMenuFragment);
        host.setContentView(container);
        // commitNow makes the fragment's view exist before btn1 is looked up.
        host.getSupportFragmentManager().beginTransaction().add(R.id.MainMenuFragment, new SoundFragment()).commitNow();

        host.findViewById(R.id.btn1).performClick();
        SoundPlayListActivity grid = Robolectric.buildActivity(SoundPlayListActivity.class, StartedApp.next(host)).setup().get();
        RecyclerView tiles = grid.findViewById(R.id.playlist_recylerview);

        // Only section 7 exists, so exactly one tile is expected.
        waitUntil(() -> tiles.getChildCount() == 1);
        assertEquals("Calm", tile(tiles, 0));
    }

    @Test
    public void leavingAPlaylistsSoundsWithoutAPickKeepsTheSearchedPlaylists() {
        // The first page of the playlists a sound search found, as the sound tab hands it over.
        CollectionItem calm = new CollectionItem();
        // itemTitle carries the section id "7" and itemType the name "Calm". The tile shows
        // "Calm".
        calm.itemTitle = "7";
        calm.itemType = "Calm";
        ArrayList<CollectionItem> found = new ArrayList<>();
        found.add(calm);
        // An empty "playList_LastKey" is passed with the first page of found playlists.
        Intent opened = new Intent().putExtra("search_text", "calm").putExtra("fromAddSound", "n")
                .putExtra("section_title", "Top Playlist").putExtra("list", found).putExtra("playList_LastKey", "");
        SoundSearchPlayListActivity grid = Robolectric.buildActivity(SoundSearchPlayListActivity.class, opened).setup().get();
        RecyclerView tiles = grid.findViewById(R.id.playlist_recylerview);
        waitUntil(() -> tiles.getChildCount() == 1);

        tiles.getChildAt(0).performClick();
        // The tile starts the songs screen for a result, and the shadow keeps that Intent.
        ShadowActivity.IntentForResult songsOpened = shadowOf(grid).getNextStartedActivityForResult();
        // Builds the songs screen from that Intent. It lists the one sound in section 7.
        PlayListSongsActivity songs = Robolectric.buildActivity(PlayListSongsActivity.class, songsOpened.intent).setup().get();
        RecyclerView rows = songs.findViewById(R.id.collection_list_rcv);
        waitUntil(() -> rows.getChildCount() == 1);
        songs.findViewById(R.id.collection_Goback).performClick();
        // Robolectric does not link separately built activities, so the songs screen's result code
        // and Intent are delivered to the grid by hand.
        shadowOf(grid).receiveResult(songsOpened.intent, shadowOf(songs).getResultCode(), shadowOf(songs).getResultIntent());

        // Without a pick, the grid stays open and keeps the searched playlist.
        assertFalse(grid.isFinishing());
        assertEquals("Calm", tile(tiles, 0));
    }
}
