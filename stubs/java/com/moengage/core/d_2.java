// Stand-in for MoEngage's SdkConfig (renamed): which device data the SDK may collect.
package com.moengage.core;

public class d_2 {

    public static class Tracking {
        public boolean deviceAttributes = true;
        public boolean advertisingId = true;

        /** Whether device attributes (OS, model, screen) may be collected. */
        public boolean d() {
            return deviceAttributes;
        }

        /** Whether the advertising id may be collected. */
        public boolean e() {
            return advertisingId;
        }
    }

    public final Tracking g = new Tracking();
}
