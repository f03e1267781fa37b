/*
 * Handles Firebase Cloud Messaging for the app. Each incoming data message becomes a system
 * notification. Each new registration token is saved in shared preferences and passed to AppsFlyer
 * as the uninstall token.
 */
package com.lantelix.tv.notif;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lantelix.tv.R;
import com.lantelix.tv.SplashActivity;
import com.lantelix.tv.kotlin.utils.NotificationChannelConfig;
import com.lantelix.tv.receivers.NotificationDismissReceiver;
import com.lantelix.tv.utilities.AppConstants;

import java.util.Map;

public class Receiver extends FirebaseMessagingService {

    /**
     * Assigned only inside onNewToken.
     */
    SharedPreferences prefs;

    /**
     * Posts the pushed message as a notification: title and message from its data, on the chat
     * channel for a chat message and on the recommendations channel otherwise. A tap opens the app
     * with the data as extras; swiping it away tells NotificationDismissReceiver.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Bundle extras = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) extras.putString(entry.getKey(), entry.getValue());
        // The current time in milliseconds is truncated to an int. It serves as the notification
        // id and the request code for both pending intents, so two messages within the same
        // millisecond would replace each other.
        int id = (int) System.currentTimeMillis();
        // Apps targeting Android 12 or later must state mutability. FLAG_UPDATE_CURRENT swaps in
        // the new extras if the request code repeats.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent open = PendingIntent.getActivity(this, id,
                new Intent(this, SplashActivity.class).putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), flags);
        PendingIntent dismiss = PendingIntent.getBroadcast(this, id,
                new Intent(this, NotificationDismissReceiver.class).putExtras(extras), flags);
        String channel = "message".equals(data.get("action_type"))
                ? NotificationChannelConfig.INSTANCE.channel5().getChannelId()
                : NotificationChannelConfig.INSTANCE.channel9().getChannelId();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channel)
                .setSmallIcon(R.drawable.app_logo)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("message"))
                .setAutoCancel(true)
                .setContentIntent(open)
                .setDeleteIntent(dismiss);
        NotificationManagerCompat.from(this).notify(id, builder.build());
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        prefs = getSharedPreferences(AppConstants.PREFS_NAME, MODE_PRIVATE);
        // apply() writes asynchronously, so a read straight after may not see the token yet.
        prefs.edit().putString(AppConstants.FCM_TOKEN_KEY, token).apply();

        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
    }

}
