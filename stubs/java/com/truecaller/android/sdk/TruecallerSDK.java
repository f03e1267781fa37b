// Stand-in for the Truecaller SDK: the shared profile is the one a run or a test set; number verification sends a random code by SMS (through SmsRetriever) and hands the typed code on to the app's server, which judges it.
package com.truecaller.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.truecaller.android.sdk.clients.VerificationCallback;
import com.truecaller.android.sdk.clients.VerificationDataBundle;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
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
            main.post(() -> callback.onRequestSuccess(VerificationCallback.TYPE_PROFILE_VERIFIED_BEFORE, new VerificationDataBundle(values, verified)));
            return;
        }
        pendingNumber = number;
        pendingCode = String.format("%06d", random.nextInt(1000000));
        String code = pendingCode;
        Map<String, String> values = new HashMap<>();
        values.put("ttl", String.valueOf(300));
        main.post(() -> callback.onRequestSuccess(VerificationCallback.TYPE_OTP_INITIATED, new VerificationDataBundle(values, null)));
        main.post(() -> SmsRetriever.deliverSms("<#> " + code + " is your verification code"));
    }

    /**
     * Hands the typed code on without judging it: the access token carries the number, the typed
     * code and a digest of the code that was sent, and the app's server that receives the token
     * decides (a wrong code is refused there). Only a number whose code matched is remembered as
     * verified.
     */
    public synchronized void verifyOtp(TrueProfile profile, String otp, VerificationCallback callback) {
        if (pendingCode == null) {
            main.post(() -> callback.onRequestFailure(VerificationCallback.TYPE_OTP_RECEIVED,
                    new TrueException("No verification in progress")));
            return;
        }
        String typed = otp == null ? "" : otp.trim();
        TrueProfile verified = new TrueProfile.Builder(profile.firstName, profile.lastName).build();
        verified.phoneNumber = pendingNumber;
        verified.accessToken = accessToken(pendingNumber, typed, pendingCode);
        if (typed.equals(pendingCode)) {
            verifiedNumbers.put(pendingNumber, verified);
            pendingNumber = null;
            pendingCode = null;
        }
        Map<String, String> values = new HashMap<>();
        values.put("accessToken", verified.accessToken);
        main.post(() -> callback.onRequestSuccess(VerificationCallback.TYPE_VERIFICATION_COMPLETE, new VerificationDataBundle(values, verified)));
    }

    /** header.claims.id, each part base64url: claims phoneNumber, otp and codeDigest (SHA-256 of "number:sentCode"). */
    private static String accessToken(String number, String typed, String sentCode) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((number + ":" + sentCode).getBytes(StandardCharsets.UTF_8));
            StringBuilder digest = new StringBuilder();
            for (byte b : hash) digest.append(String.format("%02x", b));
            JSONObject claims = new JSONObject().put("phoneNumber", number).put("otp", typed).put("codeDigest", digest.toString());
            int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
            return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                    + Base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8), flags) + "."
                    + Base64.encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8), flags);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Verification here always goes by SMS code, so there is never a missed call to verify. */
    public void verifyMissedCall(TrueProfile profile, VerificationCallback callback) {
        main.post(() -> callback.onRequestFailure(VerificationCallback.TYPE_MISSED_CALL_RECEIVED,
                new TrueException("No missed call verification in progress")));
    }
}
