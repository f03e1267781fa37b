// Stand-in for MoEngage's JSON builder (renamed).
package com.moengage.core.g.w;

import org.json.JSONException;
import org.json.JSONObject;

public class d_2 {
    private final JSONObject json;

    public d_2() {
        this(new JSONObject());
    }

    public d_2(JSONObject json) {
        this.json = json;
    }

    /** Puts a string. */
    public d_2 g(String name, String value) throws JSONException {
        json.put(name, value);
        return this;
    }

    /** Puts an int. */
    public d_2 c(String name, int value) throws JSONException {
        json.put(name, value);
        return this;
    }

    /** The built object. */
    public JSONObject a() {
        return json;
    }
}
