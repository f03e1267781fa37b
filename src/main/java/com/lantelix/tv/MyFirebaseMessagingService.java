/*
 * Receives push messages; onMessageReceived reads the data payload size and the sender, keeps
 * neither, and prints any exception instead of propagating it.
 */
package com.lantelix.tv;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            remoteMessage.getData().size();
            remoteMessage.getFrom();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
