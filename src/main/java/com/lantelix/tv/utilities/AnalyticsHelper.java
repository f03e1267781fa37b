/*
 * Static hooks that take a page name together with an action or a screen name.
 */
package com.lantelix.tv.utilities;

public class AnalyticsHelper {

    public static void trackEvent(String page, String action) {
    }

    public static void trackScreen(String page, String screenName) {
    }

}
