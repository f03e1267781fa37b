package com.alvaza.base.auth;

/**
 * The SDK's licence check. No licence is installed in this build, so every check refuses:
 * the editor base is unavailable and export is not enabled.
 */
public final class AlvaZaAuth {
    private static final String EXPORT_REFUSED = "No licence: export is not available.";

    private AlvaZaAuth() {
    }

    /**
     * @return 0 allowed, 1 expired, -1 unavailable
     */
    public static int enableEditorBase() {
        return -1;
    }

    /**
     * Nothing to renew without a licence; exportEnable() stays false.
     */
    public static void checkExport() {
    }

    public static boolean exportEnable() {
        return false;
    }

    public static String exportFailedMsg() {
        return EXPORT_REFUSED;
    }
}
