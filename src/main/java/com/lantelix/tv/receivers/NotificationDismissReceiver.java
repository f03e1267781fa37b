/*
 * Turns a dismissed-notification broadcast into an analytics event. The intent's extras are
 * converted to JSON and wrapped under a "data" key. That JSON string becomes the name of a
 * VideoStats whose id is the fixed "dismiss_notification", and AppHelper uploads it.
 */
package com.lantelix.tv.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lantelix.tv.home.VideoStats;
import com.lantelix.tv.utilities.AppHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDismissReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            VideoStats videoStats = new VideoStats();
            videoStats.setId("dismiss_notification");
            JSONObject object = new JSONObject();
            Bundle bundle = intent.getExtras();
            // toJson returns null when the intent has no extras, and Android's JSONObject.put with
            // a null value stores no key, so the event name is then just an empty object.
            object.put("data", toJson(bundle));
            videoStats.setName(object.toString());
            AppHelper.startEventUpload(context, videoStats);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works recursively: a nested Bundle becomes a nested JSONObject, and any other value goes
     * through JSONObject.wrap.
     */
    private static JSONObject toJson(Bundle bundle) throws JSONException {
        if (bundle == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            json.put(key, value instanceof Bundle ? toJson((Bundle) value) : JSONObject.wrap(value));
        }
        return json;
    }

}
