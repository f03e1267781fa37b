package com.lantelix.tv;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            remoteMessage.c2().size();
            remoteMessage.d2();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
