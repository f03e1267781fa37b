/*
 * Publishes two effect categories to the test backend by HTTP POST before each test. It then
 * drives SortLoader with a category URL, an item URL and the "specialeffects" type. One callback
 * records into shared lists: onLoaded fills sorts, onResult replaces shown, onUpdate appends to
 * it, and each call adds a line to events. Tests wait on events with waitUntil before asserting,
 * since the loader answers asynchronously.
 */
package com.dordavia.data.sort;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dordavia.model.EffectItem;
import com.dordavia.model.ISortApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The effects catalogue loads from the backend stand-in: categories, then their items. */
@RunWith(RobolectricTestRunner.class)
public class SortLoaderTest {

    private final List<ISortApi> sorts = new ArrayList<>();
    private final List<Object> shown = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    /**
     * Every loader in a test shares this callback, so a delivery from a canceled loader would
     * appear in events as well.
     */
    private final SortLoader.LoadCallback callback = new SortLoader.LoadCallback() {
        @Override
        public void onLoaded(ArrayList<ISortApi> list) {
            sorts.addAll(list);
            events.add("sorts");
        }

        @Override
        public void onResult(List items, String sortKey) {
            shown.clear();
            shown.addAll(items);
            events.add("data " + sortKey);
        }

        @Override
        public void onUpdate(List items) {
            shown.addAll(items);
            events.add("more");
        }

        @Override
        public void onFailed() {
            events.add("failed");
        }
    };

    @Before
    public void setUp() throws Exception {
        // Clearing earlier publishes means each test starts with glow (two items) and shake (one
        // item).
        backend.reset();
        publish("glow", "Glow", item("g1", "Sparkle"), item("g2", "Halo"));
        publish("shake", "Shake", item("s1", "Quake"));
    }

    private static JSONObject item(String id, String name) throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("file", "http://fx/" + id + ".zip")
                .put("cover", "http://fx/" + id + ".png").put("timestamp", 7);
    }

    private static void publish(String id, String name, JSONObject... items) throws Exception {
        // Each category carries a plain icon and iconChecked; getSelectedIcon returns the latter,
        // as the assertions show.
        JSONObject body = new JSONObject().put("type", "specialeffects")
                .put("category", new JSONObject().put("id", id).put("name", name)
                        .put("icon", "http://fx/" + id + "_n.png").put("iconChecked", "http://fx/" + id + "_p.png"))
                .put("items", new JSONArray(Arrays.asList(items)));
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + "/v1/ext/publish").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // A 200 response confirms the category is published before the test uses it.
        assertEquals(200, c.getResponseCode());
    }

    private SortLoader loader(String typePath) {
        // The first URL lists categories, the second serves their items.
        return new SortLoader(callback, backend.baseUrl() + typePath, backend.baseUrl() + "/v1/ext/appData",
                "specialeffects");
    }

    @Test
    public void categoriesThenTheirItemsReplaceOrAddToTheList() {
        SortLoader loader = loader("/v1/ext/typeData");
        loader.load();
        waitUntil(() -> events.contains("sorts"));
        // Categories come back in publish order, with id and code both taken from the category id.
        assertEquals(2, sorts.size());
        assertEquals("glow", sorts.get(0).getId());
        assertEquals("Glow", sorts.get(0).getName());
        assertEquals("http://fx/glow_p.png", sorts.get(0).getSelectedIcon());
        assertEquals("shake", sorts.get(1).getCode());

        // loadList replaces shown with the category's items, each tagged with the category name
        // passed in.
        loader.loadList("glow", "Glow");
        waitUntil(() -> events.contains("data glow"));
        assertEquals(2, shown.size());
        EffectItem first = (EffectItem) shown.get(0);
        assertEquals("g1", first.getId());
        assertEquals("Sparkle", first.getTitle());
        assertEquals("http://fx/g1.zip", first.getUrl());
        assertEquals("Glow", first.getCategory());

        loader.appendList("shake", "Shake");
        waitUntil(() -> events.contains("more"));
        // appendList adds shake's one item to glow's two, giving 3.
        assertEquals(3, shown.size());
        assertEquals("Shake", ((EffectItem) shown.get(2)).getCategory());

        // a category with nothing published has no items
        loader.loadList("none", "None");
        waitUntil(() -> events.contains("data none"));
        assertTrue(shown.isEmpty());
    }

    @Test
    public void failedLoadsAreReportedAndCanceledOnesDropped() {
        // A path the backend does not serve ends in onFailed, and nothing reaches onLoaded.
        loader("/v1/ext/missing").load();
        waitUntil(() -> events.contains("failed"));
        assertTrue(sorts.isEmpty());

        SortLoader canceled = loader("/v1/ext/typeData");
        canceled.load();
        canceled.cancel();
        // Waiting for a second loader's result is the point at which events is checked. By then
        // the canceled load has recorded no "sorts".
        SortLoader other = loader("/v1/ext/typeData");
        other.loadList("glow", "Glow");
        waitUntil(() -> events.contains("data glow"));
        assertEquals("the canceled load delivers nothing", -1, events.indexOf("sorts"));
    }
}
