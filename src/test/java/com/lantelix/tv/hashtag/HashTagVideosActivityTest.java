package com.lantelix.tv.hashtag;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.StartedApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J27: the hashtag page lists the server's videos that carry the tag, and a tap opens the player on them. */
@RunWith(RobolectricTestRunner.class)
public class HashTagVideosActivityTest {

    @Before
    public void catalog() throws Exception {
        backend.reset();
        backend.catalog.addUser("u1", "dancer", "Ann", "Lee");
        backend.catalog.addVideo("v1", "u1", "", "first steps #dance", 1);
        backend.catalog.addVideo("v2", "u1", "", "#cooking at home", 1);
        backend.catalog.addVideo("v3", "u1", "", "#Dance again", 2);
        StartedApp.launch();
    }

    @Test
    public void listsTheTaggedVideosAndOpensThePlayerOnTheTappedOne() {
        Intent start = new Intent().putExtra("tag", "#dance").putExtra("sources", "search");
        HashTagVideosActivity page = Robolectric.buildActivity(HashTagVideosActivity.class, start).setup().get();

        waitUntil(() -> page.videos.size() == 2);
        assertEquals("v1", page.videos.get(0).video_id);
        assertEquals("v3", page.videos.get(1).video_id);
        assertEquals("dancer", page.videos.get(0).username);

        RecyclerView grid = page.recyclerView;
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent player = shadowOf(page).getNextStartedActivity();
        assertEquals("com.lantelix.tv.videoPlayer.VideoPlayerActivity", player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("position", -1));
    }
}
