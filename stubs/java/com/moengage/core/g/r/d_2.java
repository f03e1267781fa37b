// Stand-in for MoEngage's RemoteConfig (renamed): whether the SDK is enabled for this app.
package com.moengage.core.g.r;

public class d_2 {
    private final boolean appEnabled;

    public d_2(boolean appEnabled) {
        this.appEnabled = appEnabled;
    }

    /** Renamed isAppEnabled. */
    public boolean q() {
        return appEnabled;
    }
}
