// Stand-in for MoEngage's SDK state repository: one in-memory state per process, holding
// the tracking opt-out, the stored advertising id and whether the SDK is enabled.
package com.moengage.core.internal.repository;

import android.content.Context;

import com.moengage.core.SdkConfig;

public class CoreRepository {

    public static class Provider {
        private CoreRepository instance;

        /** The state for this process, made on first use. */
        public synchronized CoreRepository getRepository(Context context, SdkConfig sdkConfig) {
            if (instance == null) {
                instance = new CoreRepository();
            }
            return instance;
        }
    }

    public static class TrackingStatus {
        /** Data tracking is opted out. */
        public boolean isOptedOut;
    }

    public static class FeatureStatus {
        public boolean sdkEnabled = true;

        /** Whether the SDK is enabled. */
        public boolean isSdkEnabled() {
            return sdkEnabled;
        }
    }

    public static final Provider PROVIDER = new Provider();

    private final TrackingStatus trackingStatus = new TrackingStatus();
    private final FeatureStatus featureStatus = new FeatureStatus();
    private String advertisingId;

    /** The tracking opt-out status. */
    public TrackingStatus getTrackingStatus() {
        return trackingStatus;
    }

    /** The stored advertising id; none is stored in this stand-in, so null. */
    public String getAdvertisingId() {
        return advertisingId;
    }

    /** The SDK feature status. */
    public FeatureStatus getFeatureStatus() {
        return featureStatus;
    }
}
