// Stand-in for Firebase Messaging's RemoteMessage: the data map and sender of one message.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            if (!key.equals("from")) data.put(key, bundle.getString(key));
        }
        return data;
    }

    public String getFrom() {
        return bundle.getString("from");
    }
}
