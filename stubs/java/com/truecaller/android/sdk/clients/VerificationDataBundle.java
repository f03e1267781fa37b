// Stand-in for the Truecaller SDK's verification data bundle under its renamed name: b(key) reads a value, a() the verified profile.
package com.truecaller.android.sdk.clients;

import com.truecaller.android.sdk.TrueProfile;

import java.util.Map;

public class g_2 {

    private final Map<String, String> values;
    private final TrueProfile profile;

    public g_2(Map<String, String> values, TrueProfile profile) {
        this.values = values;
        this.profile = profile;
    }

    public String b(String key) {
        return values.get(key);
    }

    public TrueProfile a() {
        return profile;
    }
}
