/*
 * Mounts GalleryFragment in a bare FragmentActivity over a fake media store holding one video and
 * two photos. Each callback the fragment makes is recorded as its kind plus the path. Each page's
 * grid holds one cell more than its media, the last one standing for the full album, and a tap on
 * that cell reports a null item.
 */
package com.dordavia.fragment;

import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dordavia.FakeMediaStore;
import com.dordavia.R;
import com.dordavia.model.MediaItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The gallery's two pages list the device's videos and photos; a tapped cell is handed to
 * the page's owner, the last cell asks for the full album.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryPagesTest {

    /**
     * Builds and binds a cell for position by hand, with no layout pass, then clicks it; view type
     * 0 is used for every position, the album cell included.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void tap(RecyclerView grid, int position) {
        RecyclerView.Adapter adapter = grid.getAdapter();
        RecyclerView.ViewHolder cell = adapter.createViewHolder(grid, 0);
        adapter.bindViewHolder(cell, position);
        cell.itemView.performClick();
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pagesListTheDeviceMediaAndHandTapsOn() throws Exception {
        FakeMediaStore.install();
        String a = folder.newFile("a.mp4").getAbsolutePath();
        String b = folder.newFile("b.jpg").getAbsolutePath();
        // One video of 4000 ms and two photos, ids 1 to 3, each backed by a file in the temporary
        // folder.
        FakeMediaStore.add("video", 1, a, "a.mp4", "video/mp4", 4000);
        FakeMediaStore.add("images", 2, b, "b.jpg", "image/jpeg", 0);
        FakeMediaStore.add("images", 3, folder.newFile("c.jpg").getAbsolutePath(), "c.jpg", "image/jpeg", 0);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GalleryFragment gallery = GalleryFragment.newInstance();
        final List<String> picked = new ArrayList<>();
        gallery.setMediaCallback(new GalleryFragment.MediaCallback() {
            @Override
            public void onTabChanged(boolean video) {
            }

            @Override
            public void onPhotoSelected(MediaItem item) {
                // A null item is written as "null", which marks a tap on the album cell.
                picked.add("photo " + (item == null ? null : item.media.getDataPath()));
            }

            @Override
            public void onVideoSelected(MediaItem item) {
                picked.add("video " + (item == null ? null : item.media.getDataPath()));
            }
        });
        // commitNow attaches the fragment at once so its view exists; idling then runs what the
        // attach posted.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, gallery).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = gallery.getView().findViewById(R.id.mediaViewPager);
        RecyclerView videos = pager.getChildAt(0).findViewById(R.id.recyclerView);
        RecyclerView photos = pager.getChildAt(1).findViewById(R.id.recyclerView);
        // The counts are media plus the album cell: 1 + 1 videos and 2 + 1 photos. They are polled
        // because the grids may still be empty right after the attach.
        waitUntil(() -> videos.getAdapter().getItemCount() == 2 && photos.getAdapter().getItemCount() == 3);

        tap(videos, 0);
        tap(photos, 0);
        // Photo position 2 is the album cell after b and c, so the callback gets a null item.
        tap(photos, 2);
        assertEquals("video " + a, picked.get(0));
        assertEquals("photo " + b, picked.get(1));
        assertEquals("photo null", picked.get(2));
    }
}
