// Stand-in for MoEngage's advertising id reader: there is no advertising id service here,
// so the id read is always empty.
package com.moengage.core.internal.advertisingid;

import android.content.Context;

public class AdvertisingIdReader {

    public static class AdvertisingIdInfo {
        /** The advertising id. */
        public final String id;
        /** Limit-ad-tracking flag, 1 when set. */
        public final int limitAdTracking;

        AdvertisingIdInfo(String id, int limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        /** True when no id was read. */
        public boolean isEmpty() {
            return id == null || id.isEmpty();
        }
    }

    public static AdvertisingIdInfo getAdvertisingInfo(Context context) {
        return new AdvertisingIdInfo("", 0);
    }
}
