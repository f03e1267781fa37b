// Stand-in for Play Core's AppUpdateManagerFactory (renamed).
package com.google.android.play.core.appupdate;

import android.content.Context;

public class d_2 {
    /** Renamed create. */
    public static c_2 a(Context context) {
        return new c_2(context);
    }
}
