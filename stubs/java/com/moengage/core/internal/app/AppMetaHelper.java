// Stand-in for MoEngage's app metadata helper: the app's version from the package manager.
package com.moengage.core.internal.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppMetaHelper {

    public static class AppMeta {
        private final String versionName;

        AppMeta(String versionName) {
            this.versionName = versionName;
        }

        /** The version name, "" when unknown. */
        public String getVersionName() {
            return versionName;
        }
    }

    private static final AppMetaHelper INSTANCE = new AppMetaHelper();

    public static AppMetaHelper getInstance() {
        return INSTANCE;
    }

    /** The metadata of the app running in context. */
    public AppMeta getAppMeta(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return new AppMeta(info.versionName == null ? "" : info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return new AppMeta("");
        }
    }
}
