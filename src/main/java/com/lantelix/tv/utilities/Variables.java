package com.lantelix.tv.utilities;

import android.content.SharedPreferences;

/** State that the feeds share: the app preferences, the auto-play key and the home pager's page. */
public class Variables {
    public static SharedPreferences sharedPreferences;
    public static final String autoPlayKey = AppConstants.autoplayKey;
    public static String userId = "";
    public static int currentPage;
    public static boolean pageChanging;
    public static boolean resumeBlocked;
}
