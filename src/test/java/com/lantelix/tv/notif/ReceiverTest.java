/*
 * Robolectric test of the push messaging service. It builds Receiver, hands it a RemoteMessage
 * whose data holds a title, a message and action_type "message", and then calls onNewToken. It
 * checks the notification manager's shadow for one notification with that title and text on the
 * "chat" channel, and the app's preferences for the saved token.
 */
package com.lantelix.tv.notif;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.RemoteMessage;
import com.lantelix.tv.utilities.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A pushed message becomes a notification on the chat channel; a new token is kept. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {

    @Test
    public void chatPushPostsItsNotificationAndNewTokenIsKept() {
        Receiver receiver = Robolectric.buildService(Receiver.class).create().get();
        Bundle data = new Bundle();
        data.putString("title", "maya");
        data.putString("message", "see you at six");
        data.putString("action_type", "message");

        // The RemoteMessage is built from a plain Bundle, so the service reads title, message and
        // action_type from its data.
        receiver.onMessageReceived(new RemoteMessage(data));
        receiver.onNewToken("token-42");

        Context context = ApplicationProvider.getApplicationContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification after both calls: the chat push posts one, and the token call
        // adds none.
        assertEquals(1, shadowOf(manager).size());
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("maya", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("see you at six", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("chat", posted.getChannelId());
        // The token is read back from the app's own preferences file under FCM_TOKEN_KEY, with an
        // empty default so a missing value fails.
        assertEquals("token-42", context.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(AppConstants.FCM_TOKEN_KEY, ""));
    }
}
