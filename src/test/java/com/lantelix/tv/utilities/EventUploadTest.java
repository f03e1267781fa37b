/*
 * Runs the splash on a fresh backend until a user id is stored, then sends one event through
 * AppHelper.startEventUpload and checks that the backend received its name, attributes, context
 * and sender.
 */
package com.lantelix.tv.utilities;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lantelix.tv.SplashActivity;
import com.lantelix.tv.home.VideoStats;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An event logged after the app's start reaches the server's events endpoint. */
@RunWith(RobolectricTestRunner.class)
public class EventUploadTest {

    @Before
    public void freshServer() {
        backend.reset();
    }

    @Test
    public void aLoggedEventReachesTheServerWithItsAttributesAndTheSender() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The event carries the sender's user id, so the splash must have stored one first.
        waitUntil(() -> !AppConstants.sharedPrefs.getString(AppConstants.userIdKey, "").isEmpty());
        // The assertions show how the fields map: VideoStats' id becomes the event name, its name
        // field the attributes JSON, and its description the context.
        VideoStats stats = new VideoStats();
        stats.setId("video_upload_complete");
        stats.setName(new JSONObject().put("video_id", "v1").toString());
        stats.setDescription("videoupload");

        AppHelper.startEventUpload(splash, stats);

        waitUntil(() -> !backend.events.isEmpty());
        JSONObject event = backend.events.get(0);
        assertEquals("video_upload_complete", event.getString("name"));
        assertEquals("v1", event.getJSONObject("attributes").getString("video_id"));
        assertEquals("videoupload", event.getString("context"));
        // The fresh backend holds one user, the splash's, so that user is the expected sender.
        assertEquals(backend.users.values().iterator().next().userId, event.getString("user_id"));
    }
}
