// Stand-in for Play Core's AppUpdateManager (renamed): no store here, so it always answers that
// no update is available.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;

import com.google.android.play.core.install.b_2;
import com.google.android.play.core.tasks.e_2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class c_2 {
    private final String packageName;
    private final List<b_2> listeners = new CopyOnWriteArrayList<>();

    c_2(Context context) {
        this.packageName = context.getPackageName();
    }

    /** Renamed getAppUpdateInfo. */
    public e_2<a> b() {
        return new e_2<>(new a(packageName, a.UPDATE_NOT_AVAILABLE, a.INSTALL_STATUS_UNKNOWN));
    }

    /** Renamed registerListener. */
    public void c(b_2 listener) {
        listeners.add(listener);
    }

    /** Renamed unregisterListener. */
    public void e(b_2 listener) {
        listeners.remove(listener);
    }

    /** Renamed startUpdateFlowForResult: no flow starts without a store, so always false. */
    public boolean d(a info, int appUpdateType, Activity activity, int requestCode) throws IntentSender.SendIntentException {
        return false;
    }

    /** Renamed completeUpdate: nothing was downloaded, so there is nothing to install. */
    public void a() {
    }
}
