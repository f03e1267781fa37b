// Stand-in for MoEngage's RemoteConfig: whether the SDK is enabled for this app.
package com.moengage.core.internal.remoteconfig;

public class RemoteConfig {
    private final boolean appEnabled;

    public RemoteConfig(boolean appEnabled) {
        this.appEnabled = appEnabled;
    }

    public boolean isAppEnabled() {
        return appEnabled;
    }
}
