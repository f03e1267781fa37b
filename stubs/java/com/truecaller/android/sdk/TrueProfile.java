// Stand-in for the Truecaller SDK's TrueProfile.
package com.truecaller.android.sdk;

/**
 * Holds just seven strings, unlike the SDK's TrueProfile, which also has email, city and more.
 */
public class TrueProfile {

    public String firstName;
    public String lastName;
    public String phoneNumber;
    public String accessToken;
    public String payload;
    public String signature;
    public String signatureAlgorithm;

    private TrueProfile(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public static class Builder {

        private final String firstName;
        private final String lastName;

        public Builder(String firstName, String lastName) {
            this.firstName = firstName;
            this.lastName = lastName;
        }

        public TrueProfile build() {
            return new TrueProfile(firstName, lastName);
        }
    }
}
