// Stand-in for the Truecaller SDK: the shared profile is the one a run or a test set; number verification sends a random code by SMS (through SmsRetriever).
package com.truecaller.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.truecaller.android.sdk.clients.VerificationCallback;
import com.truecaller.android.sdk.clients.g_2;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TruecallerSDK {

    private static TruecallerSDK instance;
    private static TrueProfile userProfile;

    private final TruecallerSdkScope scope;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private final Map<String, TrueProfile> verifiedNumbers = new HashMap<>();
    private String pendingNumber;
    private String pendingCode;

    private TruecallerSDK(TruecallerSdkScope scope) {
        this.scope = scope;
    }

    /** The profile of the Truecaller app on this device; null means no usable Truecaller app. */
    public static synchronized void setUserProfile(TrueProfile profile) {
        userProfile = profile;
    }

    public static synchronized void init(TruecallerSdkScope scope) {
        TruecallerSDK previous = instance;
        instance = new TruecallerSDK(scope);
        if (previous != null) instance.verifiedNumbers.putAll(previous.verifiedNumbers);
    }

    public static synchronized TruecallerSDK getInstance() {
        if (instance == null) throw new IllegalStateException("TruecallerSDK.init was not called");
        return instance;
    }

    public boolean isUsable() {
        synchronized (TruecallerSDK.class) {
            return userProfile != null;
        }
    }

    /** Shares the Truecaller app's profile with the scope's callback, or reports that it cannot. */
    public void getUserProfile(Activity activity) {
        TrueProfile profile;
        synchronized (TruecallerSDK.class) {
            profile = userProfile;
        }
        ITrueCallback callback = scope.callback;
        if (profile == null) {
            main.post(() -> callback.onFailureProfileShared(new TrueError(TrueError.ERROR_TYPE_TRUECALLER_UNUSABLE)));
        } else {
            main.post(() -> callback.onSuccessProfileShared(profile));
        }
    }

    /** No Truecaller activity is started, so no result belongs to the SDK. */
    public boolean onActivityResultObtained(Activity activity, int resultCode, Intent data) {
        return false;
    }

    public synchronized void requestVerification(String countryIso, String phoneNumber, VerificationCallback callback, Activity activity) {
        String number = phoneNumber == null ? "" : phoneNumber.replaceAll("[\\s-]", "");
        if (!number.matches("\\+?[0-9]{6,15}")) {
            main.post(() -> callback.onRequestFailure(VerificationCallback.TYPE_OTP_INITIATED,
                    new TrueException("Invalid phone number")));
            return;
        }
        TrueProfile verified = verifiedNumbers.get(number);
        if (verified != null) {
            Map<String, String> values = new HashMap<>();
            values.put("accessToken", verified.accessToken);
            main.post(() -> callback.onRequestSuccess(VerificationCallback.TYPE_PROFILE_VERIFIED_BEFORE, new g_2(values, verified)));
            return;
        }
        pendingNumber = number;
        pendingCode = String.format("%06d", random.nextInt(1000000));
        String code = pendingCode;
        Map<String, String> values = new HashMap<>();
        values.put("ttl", String.valueOf(300));
        main.post(() -> callback.onRequestSuccess(VerificationCallback.TYPE_OTP_INITIATED, new g_2(values, null)));
        main.post(() -> SmsRetriever.deliverSms("<#> " + code + " is your verification code"));
    }

    public synchronized void verifyOtp(TrueProfile profile, String otp, VerificationCallback callback) {
        if (pendingCode == null || !pendingCode.equals(otp == null ? null : otp.trim())) {
            main.post(() -> callback.onRequestFailure(VerificationCallback.TYPE_OTP_RECEIVED,
                    new TrueException("Invalid OTP")));
            return;
        }
        TrueProfile verified = new TrueProfile.Builder(profile.firstName, profile.lastName).build();
        verified.phoneNumber = pendingNumber;
        verified.accessToken = UUID.randomUUID().toString();
        verifiedNumbers.put(pendingNumber, verified);
        pendingNumber = null;
        pendingCode = null;
        Map<String, String> values = new HashMap<>();
        values.put("accessToken", verified.accessToken);
        main.post(() -> callback.onRequestSuccess(VerificationCallback.TYPE_VERIFICATION_COMPLETE, new g_2(values, verified)));
    }

    /** Verification here always goes by SMS code, so there is never a missed call to verify. */
    public void verifyMissedCall(TrueProfile profile, VerificationCallback callback) {
        main.post(() -> callback.onRequestFailure(VerificationCallback.TYPE_MISSED_CALL_RECEIVED,
                new TrueException("No missed call verification in progress")));
    }
}
