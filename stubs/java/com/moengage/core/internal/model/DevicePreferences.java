// Stand-in for MoEngage's DevicePreferences: what the user has opted out of.
package com.moengage.core.internal.model;

public class DevicePreferences {
    /** Device ids (android id, advertising id) are not to be sent. */
    public final boolean isDeviceIdOptedOut;
    /** Push tokens are not to be sent. */
    public final boolean isPushOptedOut;

    public DevicePreferences(boolean isDeviceIdOptedOut, boolean isPushOptedOut) {
        this.isDeviceIdOptedOut = isDeviceIdOptedOut;
        this.isPushOptedOut = isPushOptedOut;
    }
}
