/*
 * Tests the template loader against a local backend that each test resets and fills before it
 * runs. setUp publishes a "love" category with two items over HTTP POST. The test writes a
 * template zip where the loader would download t1, calls loadTemplates for the category, and then
 * waits for the callback. The callback stores the delivered list in shown and records each call in
 * events. The test checks that t1 comes back parsed from the local zip while t2 keeps only what
 * the listing gave. A second call against an unknown endpoint must end in onFailed.
 */
package com.dordavia.net.loader;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import com.dordavia.AeTestSupport;
import com.dordavia.ae.model.AETemplateInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The music album's template catalogue: the templates of a category come from the backend
 * stand-in; one whose zip was downloaded before comes back parsed, the others as listed.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Records callbacks as "data <key>" or "failed" in arrival order; waitUntil polls this list.
     */
    private final List<String> events = new ArrayList<>();
    private List<AETemplateInfo> shown;

    private final TemplateLoader loader = new TemplateLoader(ApplicationProvider.getApplicationContext(),
            new TemplateLoader.TemplateLoaderCallback<AETemplateInfo>() {
                @Override
                public void onDataLoaded(String key, List<AETemplateInfo> data) {
                    shown = data;
                    events.add("data " + key);
                }

                @Override
                public void onResult(List<AETemplateInfo> list) {
                }

                @Override
                public void onFailed() {
                    events.add("failed");
                }
            });

    @Before
    public void setUp() throws Exception {
        backend.reset();
        // The published body gives the category's id and name and its items in listing order, t1
        // then t2.
        JSONObject body = new JSONObject().put("type", "mvae2")
                .put("category", new JSONObject().put("id", "love").put("name", "Love"))
                .put("items", new JSONArray()
                        .put(item("t1", "Hearts", 3))
                        .put(item("t2", "Roses", 4)));
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + "/v1/ext/publish").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Asserting 200 makes sure the catalogue is in place before any test reads it.
        assertEquals(200, c.getResponseCode());
    }

    /**
     * The file URL is also the key the loader's download path is derived from; the timestamp
     * becomes the template's update time (4 for t2, checked below).
     */
    private static JSONObject item(String id, String name, long timestamp) throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("file", backend.baseUrl() + "/files/" + id + ".zip")
                .put("cover", "http://covers/" + id + ".png").put("timestamp", timestamp);
    }

    @Test
    public void aCategoryListsItsTemplatesAndParsesThoseDownloaded() throws Exception {
        String t1 = backend.baseUrl() + "/files/t1.zip";
        // A zip written at the path the loader gives for t1's URL makes t1 count as already
        // downloaded; the tail value in its JSON is the 1 s tail asserted below.
        AeTestSupport.templateZip(new File(loader.getDownloadPath(t1)), "", "{\"name\":\"Inner\",\"tail\":1}");

        loader.loadTemplates(backend.baseUrl() + "/v1/ext/appData", "love");
        waitUntil(() -> events.contains("data love"));

        // Both items arrive, in listing order.
        assertEquals(2, shown.size());
        AETemplateInfo downloaded = shown.get(0);
        assertEquals("t1", downloaded.getId());
        // The name comes from the listing ("Hearts"), not from the name in the zip's JSON.
        assertEquals("the listing names it", "Hearts", downloaded.getName());
        assertEquals("http://covers/t1.png", downloaded.getIconPath());
        assertEquals(t1, downloaded.getUrl());
        assertEquals(loader.getDownloadPath(t1), downloaded.getLocalPath());
        // The zip was unpacked, and its data path holds data.json.
        assertTrue(new File(downloaded.getDataPath(), "data.json").isFile());
        assertEquals(1f, downloaded.getTailDuration(), 1e-6);

        AETemplateInfo listed = shown.get(1);
        assertEquals("Roses", listed.getName());
        assertEquals(4, listed.getUpdateTime());
        assertNull("not downloaded yet", listed.getLocalPath());
        assertNull(listed.getDataPath());

        // An endpoint the backend does not serve ends in onFailed instead of a data callback.
        loader.loadTemplates(backend.baseUrl() + "/v1/ext/nowhere", "love");
        waitUntil(() -> events.contains("failed"));
    }
}
