// Stand-in for Play Core's AppUpdateManager: no store here, so it always answers that
// no update is available.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;

import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.tasks.Task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppUpdateManager {
    private final String packageName;
    private final List<InstallStateUpdatedListener> listeners = new CopyOnWriteArrayList<>();

    AppUpdateManager(Context context) {
        this.packageName = context.getPackageName();
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(new AppUpdateInfo(packageName, AppUpdateInfo.UPDATE_NOT_AVAILABLE, AppUpdateInfo.INSTALL_STATUS_UNKNOWN));
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    /** No flow starts without a store, so always false. */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode) throws IntentSender.SendIntentException {
        return false;
    }

    /** Nothing was downloaded, so there is nothing to install. */
    public void completeUpdate() {
    }
}
