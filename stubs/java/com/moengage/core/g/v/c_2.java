// Stand-in for MoEngage's SDK state repository (renamed): one in-memory state per process, holding
// the tracking opt-out, the stored advertising id and whether the SDK is enabled.
package com.moengage.core.g.v;

import android.content.Context;

import com.moengage.core.d_2;

public class c_2 {

    public static class Provider {
        private c_2 instance;

        /** The state for this process, made on first use. */
        public synchronized c_2 b(Context context, d_2 sdkConfig) {
            if (instance == null) {
                instance = new c_2();
            }
            return instance;
        }
    }

    public static class TrackingStatus {
        /** Data tracking is opted out. */
        public boolean a;
    }

    public static class FeatureStatus {
        public boolean sdkEnabled = true;

        /** Whether the SDK is enabled. */
        public boolean a() {
            return sdkEnabled;
        }
    }

    public static final Provider d = new Provider();

    private final TrackingStatus trackingStatus = new TrackingStatus();
    private final FeatureStatus featureStatus = new FeatureStatus();
    private String advertisingId;

    /** The tracking opt-out status. */
    public TrackingStatus U() {
        return trackingStatus;
    }

    /** The stored advertising id; none is stored in this stand-in, so null. */
    public String O() {
        return advertisingId;
    }

    /** The SDK feature status. */
    public FeatureStatus a() {
        return featureStatus;
    }
}
