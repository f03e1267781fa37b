/*
 * Seeds the backend with two categories in its settings and three videos, two in category 2 and
 * one in category 1, then launches the app so the metadata is loaded before a category page is
 * built. Each test opens the page on a category id and reads the page's videos list through the
 * ids helper, which skips null entries.
 */
package com.lantelix.tv.CategoryRelatedVideos;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import com.lantelix.tv.StartedApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The category page loads the categories from the metadata and lists the server's videos of the chosen one. */
@RunWith(RobolectricTestRunner.class)
public class CategoryRelatedVideosActivityTest {

    @Before
    public void catalog() throws Exception {
        backend.reset();
        // Categories are served as part of the server settings, so they are put here before the
        // launch below loads the metadata.
        backend.settings.put("categories", new JSONArray()
                .put(new JSONObject().put("id", 1).put("name", "Dance").put("thumbnailFileName", "").put("iconName", ""))
                .put(new JSONObject().put("id", 2).put("name", "Food").put("thumbnailFileName", "").put("iconName", "")));
        backend.catalog.addUser("u1", "chef", "Bo", "Kim");
        // The last argument of addVideo is the category: v1 and v3 go to 2, v2 to 1.
        backend.catalog.addVideo("v1", "u1", "", "soup", 2);
        backend.catalog.addVideo("v2", "u1", "", "tango", 1);
        backend.catalog.addVideo("v3", "u1", "", "bread", 2);
        StartedApp.launch();
    }

    @Test
    public void listsTheVideosOfTheCategoryItWasOpenedOn() {
        Intent start = new Intent().putExtra("category_id", 2).putExtra("sources", "player");
        CategoryRelatedVideosActivity page = Robolectric.buildActivity(CategoryRelatedVideosActivity.class, start).setup().get();

        // The grid fills asynchronously, so the test waits for two ids before checking their
        // order, which follows the server's order of v1 then v3.
        waitUntil(() -> ids(page).size() == 2);
        assertEquals(List.of("v1", "v3"), ids(page));
        // The title is the chosen category's name from the settings followed by " Videos".
        assertEquals("Food Videos", ((TextView) page.findViewById(com.lantelix.tv.R.id.tv_video_title)).getText().toString());
    }

    /** Tapping another category in the strip replaces the grid with that category's videos, from its first page. */
    @Test
    public void tappingAnotherCategoryListsItsVideos() {
        Intent start = new Intent().putExtra("category_id", 2).putExtra("sources", "player");
        CategoryRelatedVideosActivity page = Robolectric.buildActivity(CategoryRelatedVideosActivity.class, start).setup().get();
        waitUntil(() -> ids(page).size() == 2);

        androidx.recyclerview.widget.RecyclerView strip = page.findViewById(com.lantelix.tv.R.id.recylerview_allcat);
        // The strip is measured and laid out by hand so that its view holders exist; position 0 is
        // Dance, the first entry of the settings array.
        strip.measure(0, 0);
        strip.layout(0, 0, 480, 200);
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(com.lantelix.tv.R.id.rlCatView).performClick();

        // Equality with exactly v2 shows the grid was replaced, not appended to the Food videos.
        waitUntil(() -> ids(page).equals(List.of("v2")));
        assertEquals("Dance Videos", ((TextView) page.findViewById(com.lantelix.tv.R.id.tv_video_title)).getText().toString());
    }

    private static List<String> ids(CategoryRelatedVideosActivity page) {
        List<String> ids = new ArrayList<>();
        for (com.lantelix.tv.home.HomePOJO video : page.videos) {
            // Null entries in the list are skipped, so only real videos count.
            if (video != null) {
                ids.add(video.video_id);
            }
        }
        return ids;
    }
}
