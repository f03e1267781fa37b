// Stand-in for MoEngage's PushTokens: the device's push tokens, null when none.
package com.moengage.core.internal.model;

public class PushTokens {
    /** FCM token. */
    public final String fcmToken;
    /** Mi push token. */
    public final String miToken;

    public PushTokens(String fcmToken, String miToken) {
        this.fcmToken = fcmToken;
        this.miToken = miToken;
    }
}
