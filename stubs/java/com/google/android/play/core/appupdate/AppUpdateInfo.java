// Stand-in for Play Core's AppUpdateInfo: update availability and install status.
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    public static final int UPDATE_NOT_AVAILABLE = 1;
    public static final int INSTALL_STATUS_UNKNOWN = 0;

    private final String packageName;
    private final int updateAvailability;
    private final int installStatus;

    public AppUpdateInfo(String packageName, int updateAvailability, int installStatus) {
        this.packageName = packageName;
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int installStatus() {
        return installStatus;
    }

    /** No update type is allowed without an update. */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        // Ignores appUpdateType here; Play Core answers for the requested type, immediate or
        // flexible.
        return updateAvailability != UPDATE_NOT_AVAILABLE;
    }

    @Override
    public String toString() {
        return "AppUpdateInfo{packageName=" + packageName + ", availability=" + updateAvailability
                + ", installStatus=" + installStatus + "}";
    }
}
