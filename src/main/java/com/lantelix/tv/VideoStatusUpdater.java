/*
 * Builds one analytics event per call from the video's id, its creator id and the playback
 * position, tagged with the feed type, and hands it to AppUtils.sendEvent; a null video sends
 * nothing.
 */
package com.lantelix.tv;

import android.app.Activity;

import com.lantelix.tv.application.Lantelix;
import com.lantelix.tv.home.AnalyticsEvent;
import com.lantelix.tv.home.HomePOJO;

import org.json.JSONObject;

/** Marks a feed video as seen: a "video_seen" event with the video, its creator and the position reached. */
public class VideoStatusUpdater {

    public void updateStatus(Activity activity, HomePOJO video, long position, String feed) {
        if (video == null) {
            return;
        }
        try {
            AnalyticsEvent event = new AnalyticsEvent();
            event.setEventName("video_seen");
            event.setData(new JSONObject().put("video_id", video.video_id).put("creator_id", video.fb_id)
                    .put("position", position).toString());
            event.setFeedType(feed);
            // Without an activity, the application context sends the event.
            AppUtils.sendEvent(activity != null ? activity : Lantelix.context(), event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
