// Stand-in for MoEngage's DevicePreferences (renamed): what the user has opted out of.
package com.moengage.core.g.q;

public class l {
    /** Device ids (android id, advertising id) are not to be sent. */
    public final boolean a;
    /** Push tokens are not to be sent. */
    public final boolean b;

    public l(boolean isDeviceIdOptedOut, boolean isPushOptedOut) {
        this.a = isDeviceIdOptedOut;
        this.b = isPushOptedOut;
    }
}
