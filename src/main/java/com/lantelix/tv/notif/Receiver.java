package com.lantelix.tv.notif;

import android.content.SharedPreferences;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lantelix.tv.utilities.AppConstants;

/**
 * Handles messaging callbacks for the app.
 */
public class Receiver extends FirebaseMessagingService {

    SharedPreferences prefs;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // apply() updates the stored token in memory at once and writes it to disk in the
        // background.
        prefs = getSharedPreferences(AppConstants.PREFS_NAME, MODE_PRIVATE);
        prefs.edit().putString(AppConstants.FCM_TOKEN_KEY, token).apply();

        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
    }

}
