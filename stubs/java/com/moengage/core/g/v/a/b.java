// Stand-in for MoEngage's app metadata helper (renamed): the app's version from the package manager.
package com.moengage.core.g.v.a;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class b {

    public static class AppMeta {
        private final String versionName;

        AppMeta(String versionName) {
            this.versionName = versionName;
        }

        /** The version name, "" when unknown. */
        public String b() {
            return versionName;
        }
    }

    private static final b INSTANCE = new b();

    public static b a() {
        return INSTANCE;
    }

    /** The metadata of the app running in context. */
    public AppMeta d(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return new AppMeta(info.versionName == null ? "" : info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return new AppMeta("");
        }
    }
}
