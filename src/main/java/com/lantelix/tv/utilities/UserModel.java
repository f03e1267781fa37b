package com.lantelix.tv.utilities;

/**
 * The session keys and state ApiRequester works with. It extends AppConstants, so tokenKey,
 * userIdKey, isLoggedInKey, refreshTokenKey, languagesKey, videoEditorKey, avSettingsKey,
 * categoriesKey, sharedPrefs, userId and maintenanceMode are the very fields of AppConstants.
 */
public class UserModel extends AppConstants {

    public static final String logTag = "ApiRequester";
    public static final String metaDataUrl = appMetadataUrl;
    public static final String userIdJsonKey = userIdResponseKey;
    public static final String emailKey = userEmailKey;
    public static final String profileTypeKey = "profileType";
}
