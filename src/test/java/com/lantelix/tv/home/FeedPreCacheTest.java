/*
 * Checks that videos in the home feed are downloaded ahead of playback. The test writes two MP4
 * clips, uploads each to the backend's file store with an HTTP PUT, and registers them as home
 * videos under the returned URLs. It then starts HomeActivity and polls until Lantelix.cache holds
 * every byte of both clips under those URLs.
 */
package com.lantelix.tv.home;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.lantelix.tv.StartedApp;
import com.lantelix.tv.TestClips;
import com.lantelix.tv.application.Lantelix;
import com.lantelix.tv.homePages.HomeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/** The For-You feed hands its videos on to the pre-cache, which downloads each into the player's cache in turn. */
@RunWith(RobolectricTestRunner.class)
public class FeedPreCacheTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void freshServer() {
        backend.reset();
    }

    /** Puts a clip on the server's file store, as an upload's signed target keeps it; returns its URL. */
    private String serve(String name, byte[] clip) throws Exception {
        // The URL returned below is the same path used for the PUT, so the feed, the download and
        // the cache lookup all use one key per clip.
        HttpURLConnection put = (HttpURLConnection) new URL(backend.baseUrl() + "/files/" + name).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(clip);
        }
        // A 200 response confirms that the clip is stored before its URL is handed to the feed.
        assertEquals(200, put.getResponseCode());
        return backend.baseUrl() + "/files/" + name;
    }

    @Test
    public void theFeedsTwoVideosEndUpInTheAppsVideoCache() throws Exception {
        // Each clip is written to the app's cache directory and read back as bytes, so its exact
        // length is known for the cache check.
        byte[] first = Files.readAllBytes(TestClips.mp4(new File(app.getCacheDir(), "a.mp4"), 20).toPath());
        byte[] second = Files.readAllBytes(TestClips.mp4(new File(app.getCacheDir(), "b.mp4"), 40).toPath());
        String a = serve("feed-a.mp4", first);
        String b = serve("feed-b.mp4", second);
        JSONObject creator = new JSONObject().put("userId", "u-creator").put("username", "creator");
        // Clip a has createdAt 2000 and clip b has 1000, which sets the order of the two videos in
        // the feed.
        backend.home.addVideo("v-a", creator).put("videoUrl", a).put("createdAt", 2000L);
        backend.home.addVideo("v-b", creator).put("videoUrl", b).put("createdAt", 1000L);

        Robolectric.buildActivity(HomeActivity.class, StartedApp.launch()).setup();

        // getCachedBytes over the range 0 to length returns the full length only when the whole
        // clip is cached. Both clips must reach that state before the wait ends.
        waitUntil(() -> Lantelix.cache.getCachedBytes(a, 0, first.length) == first.length
                && Lantelix.cache.getCachedBytes(b, 0, second.length) == second.length);
    }
}
