/*
 * Stores the core config as a parcel string, and the media placeholder path, in shared
 * preferences. Each value is written only when it is non-empty and differs from the stored one.
 * initAlvaZa reads both back, calls AlvaZa.initialize with the stored config and then applies the
 * placeholder path. It throws when no config has been stored, so saveConfig must have run earlier.
 */
package com.alvaza.utils.aefragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alvaza.AlvaZa;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ParcelableUtils;
import com.alvaza.exception.InitializeException;
import com.alvaza.models.internal.CoreConfig;

/**
 * Keeps the init config and placeholder path in the private "coreConfig" prefs, so AlvaZa can be
 * re-initialized from stored values.
 */
public class CoreConfigStore {
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("coreConfig", Context.MODE_PRIVATE);
    }

    /**
     * A null context gives null and a missing key gives ""; callers treat both as empty.
     */
    private static String getString(Context context, String key) {
        if (context == null) {
            return null;
        }
        return getPrefs(context).getString(key, "");
    }

    private static void putString(SharedPreferences prefs, String key, String value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        // apply updates the in-memory prefs at once and writes to disk in the background.
        edit.apply();
    }

    public static void saveConfig(Context context, CoreConfig data) {
        if (context == null || data == null)
            return;

        SharedPreferences prefs = getPrefs(context);

        // Comparing with the stored string skips redundant writes; an empty serialization never
        // overwrites a stored config.
        String hisStoreValue = prefs.getString("init", "");
        String newStoreValue = ParcelableUtils.toParcelStr(data);
        if (!TextUtils.equals(hisStoreValue, newStoreValue) && !TextUtils.isEmpty(newStoreValue)) {
            putString(prefs, "init", newStoreValue);
        }
    }

    public static void saveMediaPlaceholderPath(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }

        SharedPreferences prefs = getPrefs(context);

        String hisStoreValue = prefs.getString("mediaplaceholderpath", "");
        String newStoreValue = path;
        if (!TextUtils.equals(hisStoreValue, newStoreValue) && !TextUtils.isEmpty(newStoreValue)) {
            putString(prefs, "mediaplaceholderpath", path);
        }
    }

    /**
     * Returns null when the context is null, nothing is stored, or the stored string is empty;
     * otherwise the value is decoded with CoreConfig.CREATOR.
     */
    private static CoreConfig restoreConfig(Context context) {
        if (context == null) {
            return null;
        }
        CoreConfig result = null;
        String initValue = getString(context, "init");
        if (!TextUtils.isEmpty(initValue)) {
            result = ParcelableUtils.toParcelObj(initValue, CoreConfig.CREATOR);
        }
        return result;
    }

    public static void initAlvaZa(Context context) throws InitializeException {
        if (context == null) {
            throw new InitializeException("init: context is null");
        }
        CoreConfig config = restoreConfig(context);
        LogUtil.i("AppHandler", "init: " + config);
        if (config != null) {
            AlvaZa.initialize(context, config.getRootPath(), config.getAppKey(), config.getAppSecret(), config.getLicenseKey(), false, config.isForceSWDecoder());
            // The placeholder path is applied only after initialize succeeds, and only if one was
            // stored.
            String placeholderPath = getString(context, "mediaplaceholderpath");
            if (!TextUtils.isEmpty(placeholderPath))
                AlvaZa.setMediaPlaceHolderPath(placeholderPath);
        } else {
            // Reached when nothing usable was stored, so the SDK stays uninitialized.
            throw new InitializeException("init: restore failed");
        }

    }
}
