package com.lantelix.tv.reaction;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lantelix.tv.StartedApp;
import com.lantelix.tv.home.HomePOJO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** J30: the reactions page of a video shows the server's reactions to it: three tiles, then the grid. */
@RunWith(RobolectricTestRunner.class)
public class ReactsVideosListActivityTest {

    @Before
    public void catalog() throws Exception {
        backend.reset();
        backend.catalog.addUser("u1", "maker", "Ann", "Lee");
        backend.catalog.addUser("u2", "fan", "Bo", "Kim");
        backend.catalog.addVideo("o1", "u1", "", "the challenge", 1);
        backend.catalog.addVideo("x1", "u2", "", "something else", 1);
        for (int i = 1; i <= 5; i++) {
            backend.catalog.addVideo("r" + i, "u2", "", "my take", 1).put("originalVideoId", "o1");
        }
        backend.catalog.addVideo("r9", "u2", "", "other reaction", 1).put("originalVideoId", "x1");
        StartedApp.launch();
    }

    @Test
    public void listsTheReactionsToTheVideo() {
        Intent start = new Intent().putExtra("video_id", "o1").putExtra("video_url", "")
                .putExtra("sources", "search").putExtra("topicId", "t1");
        ReactsVideosListActivity page = Robolectric.buildActivity(ReactsVideosListActivity.class, start).setup().get();

        waitUntil(() -> page.videoList != null && page.videoList.size() == 5);
        assertEquals(List.of("r1", "r2", "r3", "r4", "r5"), ids(page.videoList));
        assertEquals("the first three are the header tiles", List.of("r4", "r5"), ids(page.visibleVideos));
    }

    private static List<String> ids(List<HomePOJO> videos) {
        List<String> ids = new ArrayList<>();
        for (HomePOJO video : videos) {
            ids.add(video.video_id);
        }
        return ids;
    }
}
