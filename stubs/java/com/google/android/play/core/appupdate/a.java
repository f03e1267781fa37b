// Stand-in for Play Core's AppUpdateInfo (renamed): update availability and install status.
package com.google.android.play.core.appupdate;

public class a {
    public static final int UPDATE_NOT_AVAILABLE = 1;
    public static final int INSTALL_STATUS_UNKNOWN = 0;

    private final String packageName;
    private final int updateAvailability;
    private final int installStatus;

    public a(String packageName, int updateAvailability, int installStatus) {
        this.packageName = packageName;
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
    }

    /** Renamed updateAvailability. */
    public int r() {
        return updateAvailability;
    }

    /** Renamed installStatus. */
    public int m() {
        return installStatus;
    }

    /** Renamed isUpdateTypeAllowed: no update type is allowed without an update. */
    public boolean n(int appUpdateType) {
        return updateAvailability != UPDATE_NOT_AVAILABLE;
    }

    @Override
    public String toString() {
        return "AppUpdateInfo{packageName=" + packageName + ", availability=" + updateAvailability
                + ", installStatus=" + installStatus + "}";
    }
}
