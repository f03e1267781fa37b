package com.lantelix.tv;

import com.lantelix.tv.kotlin.utils.ViewUtilsKt;
import com.lantelix.tv.utilities.AppConstants;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device network details for the device-info payloads, and the follow state kept on the videos
 * that the app holds in memory.
 */
public class CommonUtils {

    /** Marks the videos of userId in the home feed and the pending player list as followed or not. */
    public static void updateFollowStatus(String userId, boolean follow) {
        ViewUtilsKt.setFollowedForUser(AppConstants.homeVideos, userId, follow);
        ViewUtilsKt.setFollowedForUser(AppConstants.pendingVideoList, userId, follow);
    }

    /** The hardware address of the named interface as "aa:bb:…", or "" when it has none. */
    public static String getMacAddress(String interfaceName) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder text = new StringBuilder();
            for (byte part : mac) {
                if (text.length() > 0) {
                    text.append(':');
                }
                text.append(String.format("%02x", part));
            }
            return text.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The first non-loopback IPv4 (or IPv6, without its zone) address of the device, or "". */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLoopbackAddress() || (address instanceof Inet4Address) != useIPv4) {
                        continue;
                    }
                    String text = address.getHostAddress();
                    int zone = text.indexOf('%');
                    return zone < 0 ? text : text.substring(0, zone);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
