// Stand-in for MoEngage's SdkConfig: which device data the SDK may collect.
package com.moengage.core;

public class SdkConfig {

    public static class Tracking {
        public boolean deviceAttributes = true;
        public boolean advertisingId = true;

        /** Whether device attributes (OS, model, screen) may be collected. */
        public boolean isDeviceAttributeTrackingEnabled() {
            return deviceAttributes;
        }

        /** Whether the advertising id may be collected. */
        public boolean isAdIdTrackingEnabled() {
            return advertisingId;
        }
    }

    public final Tracking tracking = new Tracking();
}
