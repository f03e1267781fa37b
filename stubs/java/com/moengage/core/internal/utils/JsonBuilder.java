// Stand-in for MoEngage's JSON builder.
package com.moengage.core.internal.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder {
    private final JSONObject json;

    public JsonBuilder() {
        this(new JSONObject());
    }

    public JsonBuilder(JSONObject json) {
        this.json = json;
    }

    /** Puts a string. */
    public JsonBuilder putString(String name, String value) throws JSONException {
        json.put(name, value);
        return this;
    }

    /** Puts an int. */
    public JsonBuilder putInt(String name, int value) throws JSONException {
        json.put(name, value);
        return this;
    }

    /** The built object. */
    public JSONObject build() {
        return json;
    }
}
