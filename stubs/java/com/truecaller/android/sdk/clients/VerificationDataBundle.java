// Stand-in for the Truecaller SDK's VerificationDataBundle: getString(key) reads a value, getProfile() the verified profile.
package com.truecaller.android.sdk.clients;

import com.truecaller.android.sdk.TrueProfile;

import java.util.Map;

public class VerificationDataBundle {

    private final Map<String, String> values;
    private final TrueProfile profile;

    public VerificationDataBundle(Map<String, String> values, TrueProfile profile) {
        this.values = values;
        this.profile = profile;
    }

    public String getString(String key) {
        return values.get(key);
    }

    public TrueProfile getProfile() {
        return profile;
    }
}
