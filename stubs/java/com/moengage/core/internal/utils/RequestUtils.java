// Stand-in for MoEngage's request payload helper: a JSON builder that starts with the
// fields every device payload carries.
package com.moengage.core.internal.utils;

import android.content.Context;

import org.json.JSONException;

public class RequestUtils {

    public static JsonBuilder getDefaultParams(Context context) throws JSONException {
        return new JsonBuilder().putString("os", "ANDROID").putString("app_id", context.getPackageName());
    }
}
