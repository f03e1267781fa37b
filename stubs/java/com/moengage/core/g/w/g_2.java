// Stand-in for MoEngage's request payload helper (renamed): a JSON builder that starts with the
// fields every device payload carries.
package com.moengage.core.g.w;

import android.content.Context;

import org.json.JSONException;

public class g_2 {

    public static d_2 e(Context context) throws JSONException {
        return new d_2().g("os", "ANDROID").g("app_id", context.getPackageName());
    }
}
