package com.lantelix.tv.soundRelatedVideos;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.lantelix.tv.R;
import com.lantelix.tv.StartedApp;
import com.lantelix.tv.home.HomePOJO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** J29: the sound page shows the server's sound and lists the videos made with it. */
@RunWith(RobolectricTestRunner.class)
public class SoundRelatedVideosActivityTest {

    @Before
    public void catalog() throws Exception {
        backend.reset();
        backend.catalog.addUser("u1", "singer", "Ann", "Lee");
        backend.catalog.addSound("s1", "Summer Song", "u1");
        backend.catalog.addSound("s2", "Winter Song", "u1");
        backend.catalog.addVideo("v1", "u1", "s1", "beach", 1);
        backend.catalog.addVideo("v2", "u1", "s2", "snow", 1);
        backend.catalog.addVideo("v3", "u1", "s1", "sun", 1);
        StartedApp.launch();
    }

    @Test
    public void showsTheSoundAndTheVideosUsingIt() {
        Intent start = new Intent().putExtra("sound_id", "s1").putExtra("sources", "player");
        SoundRelatedVideosActivity page = Robolectric.buildActivity(SoundRelatedVideosActivity.class, start).setup().get();

        waitUntil(() -> ids(page).size() == 2);
        assertEquals(List.of("v1", "v3"), ids(page));
        assertEquals("Summer Song", ((TextView) page.findViewById(R.id.tv_sound_name)).getText().toString());
    }

    private static List<String> ids(SoundRelatedVideosActivity page) {
        List<String> ids = new ArrayList<>();
        for (HomePOJO video : page.videoList == null ? List.<HomePOJO>of() : page.videoList) {
            if (video != null) {
                ids.add(video.video_id);
            }
        }
        return ids;
    }
}
