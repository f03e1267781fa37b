/*
 * Answers connectivity questions from the active network that ConnectivityManager reports: whether
 * any network is connected, and whether it is mobile data or Wi-Fi. No active network counts as
 * not connected.
 */
package com.lantelix.tv.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isOnline(Context context) {
        NetworkInfo activeNetwork = getActiveNetworkInfo2(context);
        return (activeNetwork != null && activeNetwork.isConnected());

    }

    /**
     * When connected over another type, such as Ethernet, this and isOnWifi are both false while
     * isOnline is true.
     */
    public static boolean isOnMobileData(Context context) {
        NetworkInfo activeNetwork = getActiveNetworkInfo2(context);
        return (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    public static boolean isOnWifi(Context context) {
        NetworkInfo activeNetwork = getActiveNetworkInfo2(context);
        return (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * A null context throws; the result is null when no network is active.
     */
    public static NetworkInfo getActiveNetworkInfo2(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
