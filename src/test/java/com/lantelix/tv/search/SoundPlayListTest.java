package com.lantelix.tv.search;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.R;
import com.lantelix.tv.StartedApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The playlist grids: the search sound tab's playlist button lists the server's playlists.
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
        return ((TextView) tiles.getChildAt(index).findViewById(R.id.playlist_item_text)).getText().toString();
    }

    @Test
    public void theSoundTabsPlaylistButtonListsThePlaylists() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        container.setId(R.id.MainMenuFragment);
        host.setContentView(container);
        host.getSupportFragmentManager().beginTransaction().add(R.id.MainMenuFragment, new SoundFragment()).commitNow();

        host.findViewById(R.id.btn1).performClick();
        SoundPlayListActivity grid = Robolectric.buildActivity(SoundPlayListActivity.class, StartedApp.next(host)).setup().get();
        RecyclerView tiles = grid.findViewById(R.id.playlist_recylerview);

        waitUntil(() -> tiles.getChildCount() == 1);
        assertEquals("Calm", tile(tiles, 0));
    }
}
