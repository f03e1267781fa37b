// Stand-in for MoEngage's advertising id reader (renamed): there is no advertising id service here,
// so the id read is always empty.
package com.moengage.core.g.i;

import android.content.Context;

public class a {

    public static class AdvertisingIdInfo {
        /** The advertising id. */
        public final String a;
        /** Limit-ad-tracking flag, 1 when set. */
        public final int b;

        AdvertisingIdInfo(String id, int limitAdTracking) {
            this.a = id;
            this.b = limitAdTracking;
        }

        /** True when no id was read. */
        public boolean b() {
            return a == null || a.isEmpty();
        }
    }

    public static AdvertisingIdInfo a(Context context) {
        return new AdvertisingIdInfo("", 0);
    }
}
