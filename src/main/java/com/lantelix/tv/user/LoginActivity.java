/*
 * Runs the sign-in screen, offering Google sign-in and Truecaller profile or phone verification,
 * then exchanging the result for a server session. Google sign-in first authenticates with
 * Firebase through a Google credential and then posts the ID token to the login endpoint.
 * Truecaller posts either a signed profile payload or a verification access token to its own
 * endpoint, and then signs in to Firebase with a custom token fetched from the server. Each route
 * ends in onLoginSuccess, which saves the returned user into shared preferences, links the
 * Firebase uid to the app user id in the Realtime Database and finishes with RESULT_OK. The
 * Truecaller callbacks share firstName, lastName and phoneNumber, and their login posts run only
 * while isVisible is set between onStart and onStop.
 */
package com.lantelix.tv.user;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.gmail.samehadar.iosdialog.IOSDialog;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lantelix.tv.R;
import com.lantelix.tv.UserMapModel;
import com.lantelix.tv.UserModel;
import com.lantelix.tv.home.VideoStats;
import com.lantelix.tv.utilities.ApiCallback;
import com.lantelix.tv.utilities.ApiRequester;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;
import com.moe.pushlibrary.MoEHelper;
import com.truecaller.android.sdk.ITrueCallback;
import com.truecaller.android.sdk.TrueError;
import com.truecaller.android.sdk.TrueException;
import com.truecaller.android.sdk.TrueProfile;
import com.truecaller.android.sdk.TruecallerSDK;
import com.truecaller.android.sdk.TruecallerSdkScope;
import com.truecaller.android.sdk.clients.VerificationCallback;
import com.truecaller.android.sdk.clients.VerificationDataBundle;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Filled in onCreate but not read in this class; the login code reads and writes
     * AppConstants.sharedPrefs instead.
     */
    SharedPreferences preferences;
    GoogleSignInClient googleSignInClient;
    /**
     * Value of the launching intent's "sources" extra; it is sent as the description of the
     * login_view event and with the policy link analytics events, and stays null when the extra is
     * absent.
     */
    String source;
    RelativeLayout buttonsLayout;
    TextView titleText;
    TextView nextButton, cancelButton;
    LinearLayout phoneNumberLayout, otpLayout;
    EditText phoneEditText, firstNameEditText, lastNameEditText;
    private LinearLayout truecallerButton;
    private LinearLayout googleButton;
    /**
     * Holds the Google account id once handleGoogleSignInResult succeeds; onLoginSuccess treats a
     * non-empty value as a Google login and stores it under GOOGLE_ID.
     */
    String googleId = "";
    IOSDialog progressDialog;
    FirebaseAuth firebaseAuth;
    FirebaseUser currentUser;
    DatabaseReference databaseRef;
    /**
     * Static so that the static fillOtpFromSms, called from the SMS receiver, can reach this
     * screen's OTP field without an activity reference; onDestroy clears it only when it still
     * points at this instance's view.
     */
    static EditText otpField;
    TextView submitOtpButton;
    private Dialog verificationDialog;
    ImageView missCallIcon;
    boolean isProcessing = false;
    /**
     * Shared between the phone form, the Truecaller callbacks and the login posts: the form or a
     * Truecaller profile fills them, and the Truecaller posts send the names and use phoneNumber.
     */
    String firstName = "", lastName = "", phoneNumber;
    /**
     * True only between onStart and onStop; Truecaller results that arrive while the screen is
     * stopped are dropped instead of being posted to the server.
     */
    boolean isVisible = false;
    TextView policyText;
    View topView;
    private CallbackManager callbackManager;


    /**
     * Receives the result of TruecallerSDK.getUserProfile, delivered through onActivityResult; a
     * shared profile logs in directly, while onVerificationRequired falls back to the manual phone
     * form.
     */
    private final ITrueCallback truecallerCallback = new ITrueCallback() {
        @Override
        public void onFailureProfileShared(@NonNull final TrueError trueError) {
            try {
                Log.i("Truecaller", "onFail");
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                // Shows the SDK's numeric error type; the screen stays on the button layout, so
                // the user can retry or pick Google.
                Toast.makeText(LoginActivity.this, "Error Code:" + trueError.getErrorType(), Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Keeps the profile names and phone number in the shared fields so the login post and any
        // later verification profile use them.
        @Override
        public void onSuccessProfileShared(@NonNull final TrueProfile trueProfile) {
            try {
                Log.i("Truecaller", "onSuccess");
                firstName = trueProfile.firstName;
                lastName = trueProfile.lastName;
                phoneNumber = trueProfile.phoneNumber;
                String idToken = trueProfile.accessToken;
                // The payload, signature and algorithm go to the server unchanged, so the profile
                // can be checked there rather than trusted on the device.
                if (isVisible) {
                    postTruecallerPayloadLogin(phoneNumber, trueProfile.payload, trueProfile.signature, trueProfile.signatureAlgorithm, idToken);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Swaps the sign-in buttons for the phone, first-name and last-name form; nextButton in
        // onClick continues from here.
        @Override
        public void onVerificationRequired(TrueError error) {
            try {
                Log.i("Truecaller", "onVerRequired");
                buttonsLayout.setVisibility(View.GONE);
                phoneNumberLayout.setVisibility(View.VISIBLE);
                otpLayout.setVisibility(View.GONE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Drives the phone verification started by requestVerification: each request code moves the
     * screen to the next state, and the final codes post the access token through
     * postTruecallerTokenLogin.
     */
    final VerificationCallback verificationCallback = new VerificationCallback() {
        @Override
        public void onRequestFailure(final int i, @NonNull final TrueException e) {
            try {
                Log.i("Truecaller", e.getExceptionMessage());
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                Toast.makeText(LoginActivity.this, "" + e.getExceptionMessage(), Toast.LENGTH_LONG).show();

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        // The request codes are tested one after another with independent ifs, so exactly one
        // branch runs for each callback; any exception is only printed and leaves the screen as it
        // is.
        @Override
        public void onRequestSuccess(final int requestCode, @Nullable final VerificationDataBundle extras) {
            try {
                // A missed call is on its way, so the screen shows the missed-call icon and the
                // waiting title instead of the forms.
                if (requestCode == VerificationCallback.TYPE_MISSED_CALL_INITIATED) {
                    Log.i("Truecaller", "TYPE_MISSED_CALL_INITIATED");
                    if (extras != null) {
                        String buttonText = extras.getString("ttl");
                    }
                    buttonsLayout.setVisibility(View.GONE);
                    phoneNumberLayout.setVisibility(View.GONE);
                    titleText.setText("Please wait,\nwe are verifying you");
                    missCallIcon.setVisibility(View.VISIBLE);
                    otpLayout.setVisibility(View.GONE);
                }
                // Once the missed call arrives the SDK needs a profile to finish, and
                // verifyMissedCall reports back to this same callback with
                // TYPE_VERIFICATION_COMPLETE.
                if (requestCode == VerificationCallback.TYPE_MISSED_CALL_RECEIVED) {
                    Log.i("Truecaller", "TYPE_MISSED_CALL_RECEIVED");
                    // Blank names fall back to fixed defaults; for example firstName "" and
                    // lastName "Rao" give a profile of the default first name with "Rao".
                    final String verificationName = !firstName.isEmpty() ? firstName : "Lantelix";
                    final String verificationLastName = !lastName.isEmpty() ? lastName : "User";
                    final TrueProfile profile = new TrueProfile.Builder(verificationName, verificationLastName).build();
                    TruecallerSDK.getInstance().verifyMissedCall(profile, verificationCallback);
                }
                // OTP route: shows the OTP field and starts the SMS Retriever, whose broadcast
                // reaches MySMSBroadcastReceiver and fills otpField for submitOtpButton to send.
                if (requestCode == VerificationCallback.TYPE_OTP_INITIATED) {
                    Log.i("Truecaller", "TYPE_OTP_INITIATED");
                    buttonsLayout.setVisibility(View.GONE);
                    phoneNumberLayout.setVisibility(View.GONE);
                    missCallIcon.setVisibility(View.GONE);
                    titleText.setText("Please wait,\nwe are verifying you");
                    otpLayout.setVisibility(View.VISIBLE);
                    // The retriever listens for a single matching SMS for a limited time, so it is
                    // started only when an OTP has actually been sent.
                    Task<Void> task = SmsRetriever.getClient(LoginActivity.this).startSmsRetriever();
                    task.addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void unused) {

                        }
                    });
                    task.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {

                        }
                    });
                }
                if (requestCode == VerificationCallback.TYPE_OTP_RECEIVED) {
                    Log.i("Truecaller", "TYPE_OTP_RECEIVED");
                    final String verificationName = !firstName.isEmpty() ? firstName : "Lantelix";
                    final String verificationLastName = !lastName.isEmpty() ? lastName : "User";
                    final TrueProfile profile = new TrueProfile.Builder(verificationName, verificationLastName).build();
                }
                // Verification finished; the access token from the extras and the phoneNumber kept
                // from the form are posted to the Truecaller login endpoint.
                if (requestCode == VerificationCallback.TYPE_VERIFICATION_COMPLETE) {
                    Log.i("Truecaller", "TYPE_VERIFICATION_COMPLETE");
                    if ((verificationDialog) != null && verificationDialog.isShowing()) {
                        verificationDialog.dismiss();
                    }
                    // extras is annotated @Nullable; if it is null here the outer catch swallows
                    // the exception and no login is posted.
                    String idToken = extras.getString("accessToken");
                    if (isVisible) {
                        postTruecallerTokenLogin(phoneNumber, idToken);
                    }
                }
                // The number was verified earlier, so the SDK returns the stored profile; its
                // names and number replace the shared fields before the token login is posted.
                if (requestCode == VerificationCallback.TYPE_PROFILE_VERIFIED_BEFORE) {
                    Log.i("Truecaller", "TYPE_PROFILE_VERIFIED_BEFORE");
                    firstName = extras.getProfile().firstName;
                    lastName = extras.getProfile().lastName;
                    phoneNumber = extras.getProfile().phoneNumber;
                    if ((verificationDialog) != null && verificationDialog.isShowing()) {
                        verificationDialog.dismiss();
                    }
                    try {
                        if (isVisible) {
                            postTruecallerTokenLogin(phoneNumber, Objects.requireNonNull(extras.getProfile()).accessToken);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    };

    /**
     * Method to hit api for logging in.
     *
     * @param loginType loginType parameter
     * @param idToken   idToken parameter
     */
    private void postLogin(String googleId, String name, String email, String profileUrl, final String loginType, final String idToken) {
        // Only loginType, idToken and deviceToken go into the request body; a server response
        // reaches onLoginSuccess with the given loginType, and a failure shows the server's reason
        // in a toast.
        try {
            PackageInfo packageInfo = null;
            try {
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String appVersionName = packageInfo.versionName;
            JSONObject data = new JSONObject();
            try {
                data.put("loginType", loginType);
                data.put("idToken", idToken);
                // The token request finishes asynchronously and only refreshes the stored
                // DEVICE_TOKEN, so this request sends whatever token an earlier call saved and the
                // new one is used by later logins.
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(LoginActivity.this, new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        if (!task.isComplete()) {
                            return;
                        }
                        String token = task.getResult();
                        AppConstants.sharedPrefs.edit().putString(AppConstants.DEVICE_TOKEN, token).apply();
                    }
                });
                // The preferences are reloaded only when a reference already exists; when it is
                // null the deviceToken below is sent as an empty string.
                if (AppConstants.sharedPrefs != null) {
                    AppConstants.sharedPrefs = AppHelper.getPreferences(LoginActivity.this);
                }
                data.put("deviceToken", AppConstants.sharedPrefs != null ? AppConstants.sharedPrefs.getString(AppConstants.DEVICE_TOKEN, "") : "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiRequester.postWithAuth(this, AppConstants.LOGIN_URL, data, new ApiCallback() {

                @Override
                public void success(String response) {
                    try {
                        if ((progressDialog) != null && progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                        // The progress dialog is cancelled before onLoginSuccess, which reopens it
                        // for the Truecaller route while the Firebase step runs.
                        onLoginSuccess(response, loginType);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void failure(String reason) {
                    try {
                        if ((progressDialog) != null && progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                        Toast.makeText(LoginActivity.this, reason, Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            ex.printStackTrace();
        }

    }

    /**
     * Needs initTruecallerSdk to have run first; when the Truecaller app can share a profile,
     * getUserProfile opens its consent screen and the result returns through onActivityResult to
     * truecallerCallback.
     */
    private void startTruecallerLogin() {
        try {
            if (TruecallerSDK.getInstance().isUsable()) {
                TruecallerSDK.getInstance().getUserProfile(LoginActivity.this);
            } else {
                buttonsLayout.setVisibility(View.GONE);
                phoneNumberLayout.setVisibility(View.VISIBLE);
                otpLayout.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts a shared Truecaller profile: the signed payload, its signature and algorithm, the
     * access token, the names and the stored device token, to the Truecaller login endpoint.
     */
    private void postTruecallerPayloadLogin(String phoneNumber, String payload, String signature, String signatureAlgorithm, String idToken) {
        try {
            PackageInfo packageInfo = null;
            try {
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String appVersionName = packageInfo.versionName;
            JSONObject data = new JSONObject();
            try {
                // The loginType "truecaller" must match the string onLoginSuccess tests, since
                // that test decides whether a Firebase custom-token sign-in follows.
                data.put("loginType", "truecaller");
                data.put("payload", payload);
                data.put("signature", signature);
                data.put("signatureAlgorithm", signatureAlgorithm);
                data.put("idToken", idToken);
                data.put("firstName", firstName);
                data.put("lastName", lastName);
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(LoginActivity.this, new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        try {
                            if (!task.isSuccessful()) {
                                return;
                            }
                            if (!task.isComplete()) {
                                return;
                            }
                            String token = task.getResult();
                            AppConstants.sharedPrefs.edit().putString(AppConstants.DEVICE_TOKEN, token).apply();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                if (AppConstants.sharedPrefs != null) {
                    AppConstants.sharedPrefs = AppHelper.getPreferences(LoginActivity.this);
                }
                data.put("deviceToken", AppConstants.sharedPrefs != null ? AppConstants.sharedPrefs.getString(AppConstants.DEVICE_TOKEN, "") : "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Unlike postTruecallerTokenLogin this does not show the progress dialog itself;
            // success and failure still cancel it if it is showing.
            ApiRequester.postWithAuth(this, AppConstants.TRUECALLER_LOGIN_URL, data, new ApiCallback() {

                @Override
                public void success(String response) {
                    try {
                        if ((progressDialog) != null && progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                        onLoginSuccess(response, "truecaller");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void failure(String reason) {
                    try {
                        if ((progressDialog) != null && progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                        Toast.makeText(LoginActivity.this, reason, Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Posts the access token from a completed missed-call or OTP verification together with the
     * names, without a signed payload, to the same Truecaller endpoint.
     */
    private void postTruecallerTokenLogin(String phoneNumber, String idToken) {
        try {
            PackageInfo packageInfo = null;
            try {
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String appVersionName = packageInfo.versionName;
            JSONObject data = new JSONObject();
            try {
                data.put("loginType", "truecaller");
                data.put("idToken", idToken);
                data.put("firstName", firstName);
                data.put("lastName", lastName);
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(LoginActivity.this, new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        if (!task.isComplete()) {
                            return;
                        }
                        String token = task.getResult();
                        AppConstants.sharedPrefs.edit().putString(AppConstants.DEVICE_TOKEN, token).apply();
                    }
                });
                if (AppConstants.sharedPrefs != null) {
                    AppConstants.sharedPrefs = AppHelper.getPreferences(LoginActivity.this);
                }
                data.put("deviceToken", AppConstants.sharedPrefs != null ? AppConstants.sharedPrefs.getString(AppConstants.DEVICE_TOKEN, "") : "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The dialog is shown before the request and is cancelled in both callbacks;
            // onLoginSuccess shows it again for the Firebase step.
            progressDialog.show();
            ApiRequester.postWithAuth(this, AppConstants.TRUECALLER_LOGIN_URL, data, new ApiCallback() {

                @Override
                public void success(String response) {
                    try {
                        if ((progressDialog) != null && progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                        onLoginSuccess(response, "truecaller");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void failure(String reason) {
                    try {
                        if ((progressDialog) != null && progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                        Toast.makeText(LoginActivity.this, reason, Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Truecaller logins are not yet signed in to Firebase, so this fetches a custom token from the
     * server with the new session, signs in with it and then writes the uid mapping and the user
     * profile to the database.
     */
    private void requestFirebaseLogin(final String userId, final String profileFirstName,
                                      final String profileLastName, String profilePic, String username) {
        try {
            // The request runs with the session token onLoginSuccess has just saved, so it must
            // run after those preferences are written.
            ApiRequester.getRequest(this,
                    AppConstants.FIREBASE_TOKEN_URL, null,
                    true, new ApiCallback() {
                        @Override
                        public void success(String response) {
                            try {
                                JSONObject jsonResponse = new JSONObject(response);
                                String firebaseToken = jsonResponse.getString("token");
                                // Expects a JSON body with a "token" string; a missing key throws
                                // JSONException, which the catch below handles by cancelling the
                                // dialog and leaving the screen open.
                                firebaseAuth.signInWithCustomToken(firebaseToken)
                                        .addOnCompleteListener(LoginActivity.this, new OnCompleteListener<AuthResult>() {
                                            @Override
                                            public void onComplete(@NonNull Task<AuthResult> task) {
                                                try {
                                                    if (task.isSuccessful()) {
                                                        // Sign in success, update UI with the signed-in user's information
                                                        UserMapModel userMapModel = new UserMapModel(userId);
                                                        UserModel userModel = new UserModel(profileFirstName, profileLastName, profilePic, username);
                                                        FirebaseUser user = firebaseAuth.getCurrentUser();
                                                        String currentFirebaseUid = user.getUid();
                                                        try {
                                                            // user-id-map is keyed by the Firebase uid and holds
                                                            // the app user id, so the database can be resolved
                                                            // from the signed-in Firebase user to the app user.
                                                            databaseRef.child("user-id-map").child(currentFirebaseUid).setValue(userMapModel).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                @Override
                                                                public void onSuccess(Void success) {
                                                                    try {
                                                                        if (progressDialog != null && progressDialog.isShowing()) {
                                                                            progressDialog.cancel();
                                                                        }
                                                                    } catch (Exception ex) {
                                                                        Log.e("Error", "Error dismissing dialog");
                                                                    }
                                                                    // The profile under users is written only after the
                                                                    // mapping succeeds, and the activity finishes
                                                                    // without waiting for this second write.
                                                                    databaseRef.child("users").child(userId).setValue(userModel);
                                                                    setResult(RESULT_OK, getIntent());
                                                                    finish();
                                                                }
                                                            }).addOnFailureListener(new OnFailureListener() {
                                                                @Override
                                                                public void onFailure(@NonNull Exception e) {
                                                                    try {
                                                                        if (progressDialog != null && progressDialog.isShowing()) {
                                                                            progressDialog.cancel();
                                                                        }
                                                                    } catch (Exception ex) {
                                                                        Log.e("Error", "Error dismissing dialog");
                                                                    }
                                                                }
                                                            });

                                                        } catch (Exception e) {
                                                            Toast.makeText(LoginActivity.this, "Authentication failed.",
                                                                    Toast.LENGTH_SHORT).show();
                                                        }
                                                    } else {
                                                        // If sign in fails, display a message to the user.
                                                        if (progressDialog != null && progressDialog.isShowing()) {
                                                            progressDialog.cancel();
                                                        }
                                                        Toast.makeText(LoginActivity.this, "Hello", Toast.LENGTH_SHORT).show();
                                                        // The server login was already saved by onLoginSuccess.
                                                        setResult(RESULT_OK, getIntent());
                                                        finish();
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        });
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                try {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.cancel();
                                    }
                                } catch (Exception e) {
                                    Log.e("Error", "Error dismissing dialog");
                                }
                            }
                        }

                        @Override
                        public void failure(String reason) {
                            // Failing to get a Firebase token still closes the screen with
                            // RESULT_OK, because the server session saved by onLoginSuccess is
                            // already in place.
                            try {
                                try {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.cancel();
                                    }
                                } catch (Exception e) {
                                    Log.e("Error", "Error dismissing dialog");
                                }
                                setResult(RESULT_OK, getIntent());
                                finish();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            } catch (Exception e) {
                Log.e("Error", "Error dismissing dialog");
            }

        }


    }

    /**
     * Starts Truecaller phone verification for phoneNumber once READ_PHONE_STATE, READ_CALL_LOG
     * and CALL_PHONE are held; otherwise it asks for the missing ones and
     * onRequestPermissionsResult continues.
     */
    private void requestPhonePermissionsAndVerify() {
        try {
            // Before Android 6.0 permissions are granted at install time, so the else branch
            // verifies straight away.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) ==
                        PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.READ_CALL_LOG) ==
                                PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.CALL_PHONE) ==
                                PackageManager.PERMISSION_GRANTED) {
                    try {
                        Log.i("Permission", "called1");
                        // The country code is fixed to "IN", so the number is treated as an Indian
                        // number; the missed-call view is shown until the callback reports which
                        // method started.
                        TruecallerSDK.getInstance().requestVerification("IN", phoneNumber, verificationCallback, LoginActivity.this);
                        buttonsLayout.setVisibility(View.GONE);
                        phoneNumberLayout.setVisibility(View.GONE);
                        titleText.setText("Please wait,\nwe are verifying you");
                        missCallIcon.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    //No Permission, so request permission first
                    // Collecting the missing permissions
                    List<String> tempPermissions = new ArrayList<>();

                    // Only the permissions that are not yet granted are collected; for example,
                    // with READ_PHONE_STATE granted the request holds READ_CALL_LOG and
                    // CALL_PHONE.
                    if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        tempPermissions.add(Manifest.permission.READ_PHONE_STATE);
                    }

                    if (checkSelfPermission(Manifest.permission.READ_CALL_LOG) !=
                            PackageManager.PERMISSION_GRANTED) {
                        tempPermissions.add(Manifest.permission.READ_CALL_LOG);
                    }

                    if (checkSelfPermission(Manifest.permission.CALL_PHONE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        tempPermissions.add(Manifest.permission.CALL_PHONE);
                    }

                    //Convert to an array
                    String[] permissions = new String[tempPermissions.size()];
                    int pos = 0;
                    for (String perm : tempPermissions) {
                        permissions[pos] = perm;
                        pos++;
                    }

                    // 1212 is the request code for this prompt; the answer arrives in
                    // onRequestPermissionsResult, which does not check the code.
                    requestPermissions(permissions, 1212);
                }
            } else {
                Log.i("Permission", "called2");
                TruecallerSDK.getInstance().requestVerification("IN", phoneNumber, verificationCallback, LoginActivity.this);
                buttonsLayout.setVisibility(View.GONE);
                phoneNumberLayout.setVisibility(View.GONE);
                titleText.setText("Please wait,\nwe are verifying you");
                missCallIcon.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies the first six-digit run in the SMS into the OTP field; the empty alternative in the
     * group makes it match anywhere, so "Code 482913 expires" fills "482913" and a seven-digit run
     * gives its first six digits.
     */
    public static void fillOtpFromSms(String message) {
        Pattern pattern = Pattern.compile("(|^)\\d{6}");
        Matcher matcher = pattern.matcher(message);
        // Both screens' receivers get every retrieved SMS; the field is null while this screen
        // has not been built.
        if (otpField != null && matcher.find()) {
            otpField.setText(matcher.group(0));

        }
    }

    /**
     * Static so the system can create it from the manifest without an activity; it reaches the
     * screen only through the static otpField.
     */
    public static class MySMSBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the SMS Retriever broadcast is handled; timeouts and other status codes fall
            // outside the switch and are ignored.
            if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status status = (Status) extras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS");

                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        String otpMessage = (String) extras.get("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
                        fillOtpFromSms(otpMessage);
                        break;
                }
            }
        }
    }

    /**
     * Finishes Google sign-in after the account picker returns: the account's ID token becomes a
     * Firebase credential, and once Firebase accepts it the same token is posted to the server as
     * a "google" login.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when the user cancels or sign-in fails; the catch only
            // logs the status code and the screen stays as it is.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // The ID token is present only because startGoogleSignIn requested it with the web
            // client id; without it the credential cannot be built.
            AuthCredential authCredential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
            firebaseAuth.signInWithCredential(authCredential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    try {
                        if (task.isSuccessful()) {
                            if (progressDialog != null && !progressDialog.isShowing()) {
                                progressDialog.show();
                            }
                            String id = account.getId();
                            googleId = account.getId();
                            String name = account.getDisplayName();
                            String email = account.getEmail();
                            String photoUrl = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "null";
                            // Blank or literal "null" names fall back to the app name, and such
                            // emails become an empty string.
                            if (name == null || name.equals("") || name.equals("null")) {
                                name = getResources().getString(R.string.app_name);
                            }
                            if (email == null || email.equals("") || email.equals("null")) {
                                email = "";
                            }
                            String idToken = account.getIdToken();
                            // Called only after Firebase sign-in succeeds, so onLoginSuccess finds
                            // a current Firebase user when it writes the uid mapping.
                            postLogin(id, name, email, photoUrl, "google", idToken);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

        } catch (ApiException e) {
            Log.w("Error message", "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * Builds the SDK scope with truecallerCallback as the receiver of profile results and
     * initialises the singleton; onCreate calls it before the Truecaller button can start a login.
     */
    private void initTruecallerSdk() {
        try {
            TruecallerSdkScope truecallerSdkScope = new TruecallerSdkScope.Builder(LoginActivity.this, truecallerCallback)
                    .consentMode(128)
                    .loginTextPrefix(0)
                    .loginTextSuffix(0)
                    .ctaTextPrefix(0)
                    .buttonShapeOptions(1024)
                    .consentTitleOption(0)
                    .sdkOptions(32)
                    .footerType(2)
                    .build();
            // Every later TruecallerSDK.getInstance call in this screen depends on this init
            // having succeeded.
            TruecallerSDK.init(truecallerSdkScope);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Takes the server's login JSON, which must contain a "userDetails" object, saves the session
     * and profile to preferences, sends them to the analytics libraries and then completes the
     * Firebase link for the given login type.
     */
    public void onLoginSuccess(String response, String loginType) {
        try {
            JSONObject jsonResponse = new JSONObject(response);
            JSONObject userDetails = jsonResponse.getJSONObject("userDetails");
            // Cleared first so nothing reads the previous user's id while the new one is saved; it
            // is set again from the preferences after apply.
            AppConstants.currentUserId = null;
            AppConstants.sharedPrefs = AppHelper.getPreferences(LoginActivity.this);
            SharedPreferences.Editor editor = AppConstants.sharedPrefs.edit();
            // Missing string fields are saved as empty strings by optString, except refreshToken,
            // which defaults to the text "null", and profileType, which is always the text "null".
            editor.putString("profileType", "null");
            editor.putString(AppConstants.TOKEN, jsonResponse.optString("token"));
            editor.putString(AppConstants.REFRESH_TOKEN, jsonResponse.optString("refreshToken", "null"));

            editor.putString(AppConstants.USER_ID, userDetails.optString("userId"));
            try {
                // googleId is non-empty only after a Google sign-in in this screen, so Truecaller
                // logins skip setting the email and GOOGLE_ID.
                if (!googleId.isEmpty()) {
                    MoEHelper.getInstance(getApplicationContext()).setEmail(googleId);
                    editor.putString(AppConstants.GOOGLE_ID, googleId);
                }
                MoEHelper.getInstance(getApplicationContext()).setAlias(userDetails.optString("userId"));
                MoEHelper.getInstance(getApplicationContext()).setUniqueId(userDetails.optString("userId"));
                MoEHelper.getInstance(getApplicationContext()).setFirstName(userDetails.optString("firstName"));
                MoEHelper.getInstance(getApplicationContext()).setLastName(userDetails.optString("lastName"));
                MoEHelper.getInstance(getApplicationContext()).setFullName(userDetails.optString("firstName") + " " +
                        userDetails.optString("lastName"));
                // Gender is matched without case: "Male" or "m" sets MALE, "Female" or "f" sets
                // FEMALE, and any other value leaves the gender unset.
                if (userDetails.optString("gender").equalsIgnoreCase("Male") || userDetails.optString("gender").equalsIgnoreCase("m")) {
                    MoEHelper.getInstance(getApplicationContext()).setGender(com.moengage.core.model.UserGender.MALE);
                } else if (userDetails.optString("gender").equalsIgnoreCase("Female") || userDetails.optString("gender").equalsIgnoreCase("f")) {
                    MoEHelper.getInstance(getApplicationContext()).setGender(com.moengage.core.model.UserGender.FEMALE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            editor.putString(AppConstants.FIRST_NAME, userDetails.optString("firstName"));
            editor.putString(AppConstants.LAST_NAME, userDetails.optString("lastName"));
            editor.putString(AppConstants.BIO, userDetails.optString("bio"));
            editor.putString(AppConstants.USERNAME, userDetails.optString("username"));
            editor.putString(AppConstants.GENDER, userDetails.optString("gender"));
            editor.putString(AppConstants.PROFILE_PIC, userDetails.optString("profilePic"));
            // Counts are stored as strings; a missing field yields optInt's 0, saved as "0".
            editor.putString(AppConstants.TOTAL_VIDEO_COUNT, String.valueOf(userDetails.optInt("totalVideoCount")));
            editor.putString(AppConstants.FOLLOWER_COUNT, String.valueOf(userDetails.optInt("followerCount")));
            editor.putString(AppConstants.FOLLOWING_COUNT, String.valueOf(userDetails.optInt("followingCount")));
            editor.putString(AppConstants.VIDEO_LIKE_COUNT, String.valueOf(userDetails.optInt("videoLikeCount")));
            editor.putBoolean(AppConstants.FAMOUS, userDetails.optBoolean("famous"));
            editor.putString(AppConstants.BADGE, userDetails.optString("badge", ""));
            editor.putBoolean(AppConstants.FOLLOWED, userDetails.optBoolean("followed"));
            editor.putBoolean(AppConstants.IS_LOGGED_IN, true);
            editor.putBoolean(AppConstants.EMAIL_VERIFIED, userDetails.optBoolean("emailVerified"));
            editor.putBoolean(AppConstants.MOBILE_VERIFIED, userDetails.optBoolean("mobileVerified"));
            editor.putBoolean(AppConstants.IS_REGISTERED, true);
            // apply writes to disk in the background, but the values are read back right after
            // through AppConstants.sharedPrefs.
            editor.apply();
            AppConstants.canGoLive = userDetails.optBoolean("canGoLive", false);
            AppConstants.sharedPrefs = AppHelper.getPreferences(this);
            // currentUserId becomes "" rather than null if the server sent no userId, and
            // AppsFlyer receives the id only when it is non-empty.
            AppConstants.currentUserId = AppConstants.sharedPrefs.getString(AppConstants.USER_ID, "");
            try {
                if (!AppConstants.sharedPrefs.getString(AppConstants.USER_ID, "").equalsIgnoreCase("")) {
                    AppsFlyerLib.getInstance().setCustomerUserId(AppConstants.sharedPrefs.getString(AppConstants.USER_ID, ""));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Hides the top view, which onEnterAnimationComplete faded in, before the screen
            // closes.
            topView.setVisibility(View.GONE);
            String userId = AppConstants.sharedPrefs.getString(AppConstants.USER_ID, "");
            String firstName = AppConstants.sharedPrefs.getString(AppConstants.FIRST_NAME, "");
            String lastName = AppConstants.sharedPrefs.getString(AppConstants.LAST_NAME, "");
            String username = AppConstants.sharedPrefs.getString(AppConstants.USERNAME, "");
            String profilePic = AppConstants.sharedPrefs.getString(AppConstants.PROFILE_PIC, "");
            try {
                // The login analytics event carries the login type and the new session token as a
                // JSON string in its name.
                VideoStats videoStats = new VideoStats();
                videoStats.setId("login");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", loginType);
                jsonObject.put("token", AppConstants.sharedPrefs.getString(AppConstants.TOKEN, ""));
                videoStats.setName(jsonObject.toString());
                videoStats.setDescription("login");
                AppHelper.startEventUpload(this, videoStats);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Truecaller logins still need a Firebase sign-in, so requestFirebaseLogin performs it
            // and finishes the activity; Google logins already have a Firebase user and finish
            // here.
            if (loginType.equalsIgnoreCase("truecaller")) {
                progressDialog.show();
                requestFirebaseLogin(userId, firstName, lastName, profilePic, username);
            } else {
                UserMapModel userMapModel = new UserMapModel(userId);
                UserModel userModel = new UserModel(firstName, lastName, profilePic, username);
                try {
                    // The current Firebase user is the one signed in by handleGoogleSignInResult;
                    // if it is null the catch shows "Authentication failed." and the screen still
                    // finishes below.
                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    String currentFirebaseUid = user.getUid();
                    databaseRef.child("user-id-map").child(currentFirebaseUid).setValue(userMapModel).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void success) {
                            databaseRef.child("users").child(userId).setValue(userModel);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {

                        }
                    });

                } catch (Exception e) {
                    Toast.makeText(LoginActivity.this, "Authentication failed.",
                            Toast.LENGTH_SHORT).show();
                }
                // Finishes without waiting for the database writes, so the caller gets RESULT_OK
                // as soon as the preferences are saved.
                setResult(RESULT_OK, getIntent());
                finish();
            }
        } catch (Exception ex) {
            // Any parse error, such as a missing userDetails object, leaves the screen open with
            // this toast.
            Toast.makeText(LoginActivity.this, "Authentication failed.",
                    Toast.LENGTH_SHORT).show();
        }

    }

    //**** Login to app using Google function ****//

    public void startGoogleSignIn() {
        // Requests the email and an ID token for the web client id, which handleGoogleSignInResult
        // turns into a Firebase credential.
        try {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .build();
            googleSignInClient = GoogleSignIn.getClient(LoginActivity.this, gso);
            // Signing out of the cached Google account before launching makes the picker offer a
            // choice again; request code 123 routes the result to handleGoogleSignInResult.
            googleSignInClient.signOut();
            startActivityForResult(googleSignInClient.getSignInIntent(), 123);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //**** Digest the signing certificates; the result is not used ****//

    public void printKeyHashes() {
        // GET_SIGNATURES returns the signing certificates, and each one is fed into a SHA digest.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes activity results by request code: 234 is the phone-number credential picker, 123 is
     * Google sign-in, and any other code goes to the Facebook callback manager when one is set,
     * else to the Truecaller SDK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Returns early for 234 so a picker result is never also passed to the Truecaller SDK;
            // a cancelled picker changes nothing.
            if (requestCode == 234) {
                if (resultCode == Activity.RESULT_OK) {
                    Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                    phoneNumber = credential.getId();
                    requestPhonePermissionsAndVerify();
                }
                return;
            }
            // The Truecaller consent screen has no request code of its own here, so its result
            // reaches the SDK through the final else branch.
            if (requestCode == 123) {
                handleGoogleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
            } else if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            } else {
                TruecallerSDK.getInstance().onActivityResultObtained(this, resultCode, data);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Leaving the screen by back or by the Goback view reports RESULT_CANCELED to the caller,
     * whereas every completed login finishes with RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        try {
            topView.setVisibility(View.GONE);
            setResult(RESULT_CANCELED, getIntent());
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        try {
            // cancelButton returns from the phone or OTP form to the sign-in buttons and restores
            // the starting title.
            if (v == cancelButton) {
                otpLayout.setVisibility(View.GONE);
                phoneNumberLayout.setVisibility(View.GONE);
                titleText.setText("Instantly Login into Lantelix");
                buttonsLayout.setVisibility(View.VISIBLE);
            } else if (v == nextButton) {
                // The trimmed text must be non-empty and the raw text 6 to 15 characters long;
                // "12345" is rejected and "9876543210" passes, while surrounding spaces count
                // towards the length.
                if (phoneEditText.getText().toString().trim().equalsIgnoreCase("") ||
                        phoneEditText.getText().toString().length() < 6 ||
                        phoneEditText.getText().toString().length() > 15) {
                    phoneEditText.setError("Enter valid phone number");
                } else {
                    firstName = firstNameEditText.getText().toString();
                    lastName = lastNameEditText.getText().toString();
                    phoneNumber = phoneEditText.getText().toString();
                    requestPhonePermissionsAndVerify();
                }
            } else if (v == submitOtpButton) {
                // The OTP is verified with a profile built from the fixed default names, and the
                // result comes back to verificationCallback as TYPE_VERIFICATION_COMPLETE.
                final TrueProfile profile = new TrueProfile.Builder("Lantelix", "User").build();
                TruecallerSDK.getInstance().verifyOtp(profile, otpField.getText().toString(), verificationCallback);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds the screen: window setup, view binding and click listeners, the clickable policy
     * text, Firebase handles, the progress dialog and the Truecaller SDK; every step runs inside
     * one try, so an exception stops the remaining setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            FirebaseAuth.getInstance();
            // Exactly API level 26 gets an unspecified orientation; every other version is locked
            // to portrait.
            if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_login);
            // Loaded before any login path runs, because the device-token and login code read
            // AppConstants.sharedPrefs.
            AppConstants.sharedPrefs = AppHelper.getPreferences(this);
            if (getIntent().getExtras() != null) {
                if (getIntent().hasExtra("sources")) {
                    source = getIntent().getStringExtra("sources");
                }
            }
            // Records that the sign-in screen was shown, with the launching source as the event
            // description.
            try {
                VideoStats videoStats = new VideoStats();
                videoStats.setId("login_view");
                JSONObject jsonObject = new JSONObject();
                videoStats.setName(jsonObject.toString());
                videoStats.setDescription(source);
                AppHelper.startEventUpload(this, videoStats);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            titleText = findViewById(R.id.tv_title);
            buttonsLayout = findViewById(R.id.rl_buttons);
            phoneNumberLayout = findViewById(R.id.ll_phone_number);
            otpLayout = findViewById(R.id.ll_otp);
            phoneEditText = findViewById(R.id.et_phone);
            firstNameEditText = findViewById(R.id.et_fname);
            lastNameEditText = findViewById(R.id.et_lname);
            otpField = findViewById(R.id.et_otp);
            submitOtpButton = findViewById(R.id.btn_submit_otp);
            cancelButton = findViewById(R.id.btn_cancel);
            missCallIcon = findViewById(R.id.iv_miss_call);
            nextButton = findViewById(R.id.btn_next);
            cancelButton.setOnClickListener(this);
            nextButton.setOnClickListener(this);
            submitOtpButton.setOnClickListener(this);
            policyText = findViewById(R.id.tv_policy);
            // The span offsets below depend on this exact text, line breaks and spaces included.
            SpannableString policyTxt = new SpannableString("By signing up, you confirm that you agree to our \n Terms of Use and have read and understood \n our Privacy Policy.");
            ClickableSpan termsOfUse = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    try {
                        AppHelper.logAnalyticsEvent("TnCClicked", "",
                                "", "", AppConstants.currentUserId, "", "LoginActivity", source,
                                "", "", "", "", "", "", false);
                        Intent webViewIntent = new Intent(LoginActivity.this, WebViewActivity.class);
                        webViewIntent.putExtra("url", AppConstants.TERMS_OF_USE_URL);
                        webViewIntent.putExtra("page_title", "Terms of Use");
                        startActivity(webViewIntent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            };
            ClickableSpan privacyPolicy = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    try {
                        AppHelper.logAnalyticsEvent("PrivacyPolicyClicked", "",
                                "", "", AppConstants.currentUserId, "", "LoginActivity", source,
                                "", "", "", "", "", "", false);
                        Intent webViewIntent = new Intent(LoginActivity.this, WebViewActivity.class);
                        webViewIntent.putExtra("url", AppConstants.PRIVACY_POLICY_URL);
                        webViewIntent.putExtra("page_title", "Privacy Policy");
                        startActivity(webViewIntent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            };
            // Offsets 51 to 63 cover "Terms of Use" and 99 to 113 cover "Privacy Policy"; any edit
            // to the text above shifts them and must be recomputed.
            policyTxt.setSpan(termsOfUse, 51, 63, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            policyTxt.setSpan(privacyPolicy, 99, 113, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            policyText.setText(policyTxt);
            policyText.setMovementMethod(LinkMovementMethod.getInstance());
            // These Firebase handles must exist before any login callback, since
            // handleGoogleSignInResult, requestFirebaseLogin and onLoginSuccess all use them.
            firebaseAuth = FirebaseAuth.getInstance();
            databaseRef = FirebaseDatabase.getInstance().getReference();
            currentUser = firebaseAuth.getCurrentUser();
            // Clears any Facebook session left over from an earlier login.
            LoginManager.getInstance().logOut();
            // Not cancelable, so the user cannot dismiss it during a request; each success and
            // failure path cancels it instead.
            progressDialog = new IOSDialog.Builder(LoginActivity.this)
                    .setCancelable(false).setSpinnerClockwise(false)
                    .setMessageContentGravity(Gravity.END)
                    .build();
            preferences = AppHelper.getPreferences(this);
            googleButton = findViewById(R.id.google_btn);
            googleButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startGoogleSignIn();
                }
            });
            initTruecallerSdk();
            truecallerButton = (LinearLayout) findViewById(R.id.truecaller_btn);
            truecallerButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Clears names and number from a previous attempt, so a new profile or a
                        // new form entry does not mix with old values.
                        firstName = lastName = phoneNumber = "";
                        startTruecallerLogin();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            findViewById(R.id.Goback).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            topView = findViewById(R.id.top_view);
            // Runs last in setup; it only computes digests and changes no state.
            printKeyHashes();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Fades the top view in over 200 ms once the enter transition ends; back and a completed login
     * hide it again.
     */
    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        try {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(200);
            topView.startAnimation(fadeIn);
            topView.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Continues requestPhonePermissionsAndVerify: verification starts whether or not the
     * permissions were granted, and only the view shown differs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            boolean allowed = true;
            // An empty result array, as when the prompt is dismissed, counts as allowed; the loop
            // stops at the first denial, so only that permission is logged.
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == -1) {
                        // grantResults will be -1 (permission denied) or 0 (permission granted)
                        allowed = false;
                        AppHelper.logAnalyticsEvent("PermissionDenied", "",
                                "" + permissions[i], "", AppConstants.currentUserId, "", "HomeActivity", "",
                                "", "", "", "", "", "", false);
                        break;
                    }
                }
            }
            // With all permissions granted the missed-call view is shown, otherwise the OTP field
            // is shown so the user can enter a code by hand.
            if (allowed) {
                TruecallerSDK.getInstance().requestVerification("IN", phoneNumber, verificationCallback, LoginActivity.this);
                buttonsLayout.setVisibility(View.GONE);
                phoneNumberLayout.setVisibility(View.GONE);
                titleText.setText("Please wait,\nwe are verifying you");
                missCallIcon.setVisibility(View.VISIBLE);
            } else {
                TruecallerSDK.getInstance().requestVerification("IN", phoneNumber, verificationCallback, LoginActivity.this);
                buttonsLayout.setVisibility(View.GONE);
                phoneNumberLayout.setVisibility(View.GONE);
                missCallIcon.setVisibility(View.GONE);
                titleText.setText("Please wait,\nwe are verifying you");
                otpLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * These two callbacks keep isVisible current, which the Truecaller callbacks test before
     * posting a login.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;
    }

    @Override
    protected void onDestroy() {
        // Another instance may have replaced the static field, so it is cleared only when it still
        // holds this screen's OTP view.
        if (otpField != null && otpField == findViewById(R.id.et_otp)) {
            otpField = null;
        }
        super.onDestroy();
    }
}
