// Stand-in for MoEngage's device utilities: android id, carrier, network type, and the
// empty-string test.
package com.moengage.core.internal.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class CoreUtils {

    /** The android id. */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The network operator name, null when there is no telephony. */
    public static String getCarrierName(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null ? null : telephony.getNetworkOperatorName();
    }

    /** "wifi" or "cellular" for the active network, null when offline or other. */
    public static String getNetworkType(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return null;
        }
        if (network.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "cellular";
        }
        return null;
    }

    /** True for null or blank text. */
    public static boolean isNullOrBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
