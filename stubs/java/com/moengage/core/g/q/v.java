// Stand-in for MoEngage's PushTokens (renamed): the device's push tokens, null when none.
package com.moengage.core.g.q;

public class v {
    /** FCM token. */
    public final String a;
    /** Mi push token. */
    public final String b;

    public v(String fcmToken, String miToken) {
        this.a = fcmToken;
        this.b = miToken;
    }
}
