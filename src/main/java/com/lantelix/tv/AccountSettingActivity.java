/*
 * Runs the account settings screen, which links an email or a phone number to the signed-in
 * account, logs the user out, and opens the profile, interest, language, translation and community
 * screens. onCreate builds two reusable dialogs, and each flow fills in their shared message and
 * button views just before showing them, so the last listener set on the exit button is the one
 * that runs. Phone linking tries the Truecaller profile first. When that is unusable or needs
 * verification, a phone dialog drives a missed-call or OTP check whose callbacks end in a token
 * login and handleLoginResponse. The static OTP field is shared with the SMS receiver, and
 * activityVisible, kept by onStart and onStop, gates every login call.
 */
package com.lantelix.tv;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.gmail.samehadar.iosdialog.IOSDialog;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.lantelix.tv.home.VideoStats;
import com.lantelix.tv.language.LanguageSetting;
import com.lantelix.tv.onboarding.OnBoardingInterest;
import com.lantelix.tv.profile.EditProfileActivity;
import com.lantelix.tv.utilities.ApiCallback;
import com.lantelix.tv.utilities.ApiController;
import com.lantelix.tv.utilities.ApiRequester;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;
import com.squareup.picasso.Picasso;
import com.truecaller.android.sdk.ITrueCallback;
import com.truecaller.android.sdk.TrueException;
import com.truecaller.android.sdk.TrueProfile;
import com.truecaller.android.sdk.TruecallerSDK;
import com.truecaller.android.sdk.TruecallerSdkScope;
import com.truecaller.android.sdk.clients.VerificationCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener only for the community join views and the group row; every other
 * view gets its own anonymous listener in onCreate.
 */
public class AccountSettingActivity extends AppCompatActivity implements View.OnClickListener
{
    ImageView backImage, userImage, nudgeImage, nextButton;
    LinearLayout mobileVerifyLayout, emailVerifyLayout, joinLayout, connectLayout, logoutButtonLayout;
    RelativeLayout interestLayout, fbGroupLayout, instaLayout, twitterLayout, userProfileLayout, langPrefLayout, translateLayout;
    /**
     * alertMessageText and exitButton come from alertDialog's layout and yesButton and noButton
     * from logoutDialog's; the rest are views of the screen layout.
     */
    TextView userNameText, headerText1, headerText2, alertMessageText, exitButton, yesButton, noButton,
            chooseProfileText, languageText, languagePrefText, chooseLangPrefText, transMyAppText, transMyAppLocalText,
            linkedAccountText, joinCommunityText, partOfFbText, joinTextView;
    private TextView integrationText, truecallerText, connectText;
    /**
     * Read from the launching intent's extras in onCreate, where they only choose which of the two
     * verify layouts is shown.
     */
    private boolean emailVerified, mobileVerified;
    /**
     * True between onStart and onStop. Logins started from SDK callbacks are sent only while it is
     * true, and a result that arrives while the screen is stopped is dropped without a retry.
     */
    boolean activityVisible = false;
    EditText emailEditText;
    private Dialog alertDialog, logoutDialog;
    /**
     * The trailing group must occur at least once, so an address whose host has no dot-separated
     * suffix fails. phoneNumber holds the number passed to requestVerification and is reset to
     * empty on each tap of the mobile row.
     */
    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+", phoneNumber;
    /**
     * A non-cancelable spinner shown across network and verification calls; every close path
     * checks isShowing first, so a second cancel does nothing.
     */
    IOSDialog loadingDialog;
    private ChatDatabase logoutHelper;
    /**
     * Sent with the signed profile login and used as missed-call profile names; an empty value
     * there falls back to a fixed placeholder name.
     */
    String firstName = "", lastName = "";
    /**
     * Rebuilt on each showPhoneLoginDialog call, so callbacks always dismiss the most recently
     * built instance.
     */
    private Dialog userInfoDialog;
    /**
     * Static so that the static receiver and extractOtpFromSms can reach it; it points at the OTP
     * field of the latest phone dialog.
     */
    private static EditText otpEditText;
    /**
     * Kept so onRequestPermissionsResult can close the settings prompt once the system request
     * returns.
     */
    private AlertDialog permissionDialog;

    //request for truecaller verification
    private void fetchTruecallerProfile()
    {
        // When usable, getUserProfile answers through truecallerCallback, which can still fall
        // back to showPhoneLoginDialog through onVerificationRequired; otherwise the manual phone
        // flow starts at once.
        if (TruecallerSDK.getInstance().isUsable())
            TruecallerSDK.getInstance().getUserProfile(this);
        else
            showPhoneLoginDialog();

    }

    //request for email verification
    private void verifyEmailAddress(String email)
    {
        // A JSONException from put is only printed, and the request still goes out with whatever
        // fields were set.
        JSONObject messageObj = new JSONObject();
        try
        {
            messageObj.put("identifier", email);
            messageObj.put("identifierType", "email");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Shown before the request; both callbacks close it before showing alertDialog.
        loadingDialog.show();
        ApiRequester.postWithAuth(this, AppConstants.linkEmailUrl, messageObj, new ApiCallback()
        {
            @Override
            public void failure(String response)
            {
                // The server's failure text is shown as is; any exception inside this block is
                // swallowed and no dialog appears.
                try
                {
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.cancel();

                    alertMessageText.setText(response);
                    // On both outcomes the exit button finishes the activity after closing the
                    // dialog, and this listener replaces any earlier one on the shared button.
                    exitButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            try
                            {
                                if (alertDialog != null && alertDialog.isShowing())
                                    alertDialog.dismiss();

                                finish();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                    alertDialog.show();
                }
                catch (Exception ignored)
                {
                }
            }

            @Override
            public void success(String response)
            {
                try
                {
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.cancel();
                }
                catch (Exception ignored)
                {
                }

                // The success body is not read, so the confirmation text stays the same whatever
                // the server returns.
                alertMessageText.setText("We will get back to you to verify this email ID for your account");
                exitButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            if (alertDialog != null && alertDialog.isShowing())
                                alertDialog.dismiss();

                            finish();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
                alertDialog.show();
            }
        });

    }

    //login with truecaller profile returned from truecaller on success
    private void loginWithTruecallerProfile(String payload, String signature, String signatureAlgorithm, String accessToken)
    {
        // Sends the signed profile fields from the SDK with the names captured in
        // onSuccessProfileShared. Unlike loginWithIdToken, it does not show loadingDialog itself
        // and only cancels it when something else left it showing.
        JSONObject verifyObj = new JSONObject();
        try
        {
            verifyObj.put("payload", payload);
            verifyObj.put("signature", signature);
            verifyObj.put("signatureAlgorithm", signatureAlgorithm);
            verifyObj.put("idToken", accessToken);
            verifyObj.put("firstName", firstName);
            verifyObj.put("lastName", lastName);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Posts to the same login endpoint as loginWithIdToken, but with the full signed payload
        // rather than only a token.
        ApiRequester.postWithAuth(this, AppConstants.truecallerLoginUrl, verifyObj, new ApiCallback()
        {
            @Override
            public void failure(String response)
            {
                try
                {
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.cancel();

                    Toast.makeText(AccountSettingActivity.this, response, Toast.LENGTH_SHORT).show();

                } catch (Exception e) {

                }
            }

            @Override
            public void success(String response)
            {
                try
                {
                    // The phone dialog is closed only on success; on failure it stays up with a
                    // toast so the user can try again.
                    if (userInfoDialog != null && userInfoDialog.isShowing())
                        userInfoDialog.dismiss();

                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.cancel();
                }
                catch (Exception ignored)
                {
                }
                handleLoginResponse(response);
            }
        });

    }

    /**
     * Used after a missed-call or OTP check completes, sending only the access token; any JSON
     * error is printed and the request still goes out.
     */
    private void loginWithIdToken(String accessToken)
    {
        JSONObject verifyObj = new JSONObject();
        try
        {
            verifyObj.put("idToken", accessToken);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Shown here because this path starts from SDK callbacks, where the earlier spinner may
        // already have been cancelled.
        loadingDialog.show();
        ApiRequester.postWithAuth(this, AppConstants.truecallerLoginUrl, verifyObj, new ApiCallback()
        {
            @Override
            public void failure(String response)
            {
                try
                {
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.cancel();

                    Toast.makeText(AccountSettingActivity.this, response, Toast.LENGTH_SHORT).show();

                }
                catch (Exception ignored)
                {
                }
            }

            @Override
            public void success(String response)
            {
                try
                {
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.cancel();
                }
                catch (Exception ignored)
                {
                }
                // Parsing and the result dialog are left to handleLoginResponse, shared with the
                // signed profile login.
                handleLoginResponse(response);
            }
        });
    }

    //callbacks for the missed call and otp verification flow
    final VerificationCallback verificationCallback = new VerificationCallback()
    {
        // Any failed verification step is logged and toasted, and the spinner is closed so the
        // dialog can be used again.
        @Override
        public void onRequestFailure(int requestCode, @NonNull TrueException trueException)
        {
            Log.i("Truecaller", trueException.getExceptionMessage());
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.cancel();
            // A failure leaves the dialog in its current mode, so a phone number can still be
            // resubmitted when no OTP was sent.
            Toast.makeText(AccountSettingActivity.this, "" + trueException.getExceptionMessage(), Toast.LENGTH_LONG).show();
        }

        // requestCode tells which verification step finished. The ifs below are independent, but
        // each call carries a single code, so only one branch runs.
        @Override
        public void onRequestSuccess(int requestCode, @Nullable com.truecaller.android.sdk.clients.VerificationDataBundle extras)
        {
            try
            {
                if (requestCode == VerificationCallback.TYPE_MISSED_CALL_INITIATED)
                    Log.i("Truecaller", "TYPE_MISSED_CALL_INITIATED");

                // Once the missed call arrives, verifyMissedCall finishes the check with a
                // profile. Empty names become fixed placeholders; for example, an empty firstName
                // with a set lastName sends the placeholder first name with the real last name.
                if (requestCode == VerificationCallback.TYPE_MISSED_CALL_RECEIVED)
                {
                    Log.i("Truecaller", "TYPE_MISSED_CALL_RECEIVED");
                    String fName = firstName.isEmpty()?"Vidora":firstName;
                    String lName = lastName.isEmpty()?"User":lastName;
                    TrueProfile trueprofile = new TrueProfile.Builder(fName, lName).build();
                    TruecallerSDK.getInstance().verifyMissedCall(trueprofile, verificationCallback);
                }

                // Revealing the OTP field switches the submit button from phone mode to OTP mode,
                // and the SMS retriever is started so that a matching message can fill the field.
                if (requestCode == VerificationCallback.TYPE_OTP_INITIATED)
                {
                    Log.i("Truecaller", "TYPE_OTP_INITIATED");

                    try {
                        otpEditText.setVisibility(View.VISIBLE);
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The retrieved message arrives as a broadcast at MySMSBroadcastReceiver, not
                    // through these task listeners.
                    Task<Void> task = SmsRetriever.getClient(AccountSettingActivity.this).startSmsRetriever();

                    task.addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                        }
                    });

                    task.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {


                        }
                    });

                }

                if (requestCode == VerificationCallback.TYPE_OTP_RECEIVED)
                {
                    Log.i("Truecaller", "TYPE_OTP_RECEIVED");
                    String fName = firstName.isEmpty()?"Vidora":firstName;
                    String lName = lastName.isEmpty()?"User":lastName;
                    TrueProfile trueprofile = new TrueProfile.Builder(fName, lName).build();

                }

                // The phone dialog is dismissed even when the screen is stopped, but the login
                // runs only while it is visible, so a completion that arrives while stopped ends
                // with no login.
                if (requestCode == VerificationCallback.TYPE_VERIFICATION_COMPLETE)
                {
                    if (userInfoDialog != null && userInfoDialog.isShowing())
                        userInfoDialog.dismiss();
                    Log.i("Truecaller", "TYPE_VERIFICATION_COMPLETE");
                    if (activityVisible) {
                        // A null extras throws here and lands in the catch below, which closes the
                        // spinner.
                        loginWithIdToken(extras.getString("accessToken"));
                    }
                }

                if (requestCode == VerificationCallback.TYPE_PROFILE_VERIFIED_BEFORE)
                {
                    if (userInfoDialog != null && userInfoDialog.isShowing())
                        userInfoDialog.dismiss();

                    Log.i("Truecaller", "TYPE_PROFILE_VERIFIED_BEFORE");
                    if (activityVisible) {
                        // requireNonNull throws when the bundle carries no profile, which also
                        // ends in the catch below.
                        loginWithIdToken(Objects.requireNonNull(extras.getProfile()).accessToken);
                    }
                }
            }
            catch (Exception e) {
                // Any exception in a branch ends the flow with the spinner closed and no toast.
                e.printStackTrace();
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.cancel();
            }
        }
    };

    //reads the otp from the retrieved sms
    public static class MySMSBroadcastReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Acts only on the SMS retriever action, and it has no screen reference of its own, so
            // it reaches the field only through the static extractOtpFromSms.
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()))
            {
                Bundle extras = intent.getExtras();
                // Only a SUCCESS status carries the message text; other statuses, such as a
                // timeout, are ignored.
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
                    extractOtpFromSms((String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE));
                }
            }
        }
    }


    private void initTruecallerSdk() {
        // Registers truecallerCallback to receive profile-sharing results. onCreate calls this
        // before wiring the mobile row, so getInstance is initialised by the time
        // fetchTruecallerProfile runs.
        TruecallerSdkScope sdkScope = new TruecallerSdkScope.Builder(this, truecallerCallback)
                .consentMode(128)
                .loginTextPrefix(0)
                .loginTextSuffix(0)
                .ctaTextPrefix(0)
                .buttonShapeOptions(1024)
                .footerType(2)
                .consentTitleOption(0)
                .sdkOptions(32)
                .footerType(2)
                .build();

        TruecallerSDK.init(sdkScope);
    }

    //returns the otp from sms and pasted automatically at otp entering area
    public static void extractOtpFromSms(String smsText) {
        // find scans from the start, and the empty alternative lets a match begin anywhere. For
        // "code 1234567", the match starts at the first digit and yields "123456".
        Matcher m = Pattern.compile("(|^)\\d{6}").matcher(smsText);
        // No six-digit run leaves the OTP field unchanged, so the user can still type the code.
        // Both screens' receivers get every retrieved SMS; the field is null until this screen's
        // phone dialog has been built.
        if (otpEditText != null && m.find()) {
            // The match never uses the first group's text, so group(0) is exactly the six digits.
            otpEditText.setText(m.group(0));
        }
    }


    //returns the response for truecaller profile sharing
    private final ITrueCallback truecallerCallback = new ITrueCallback()
    {
        @Override
        public void onFailureProfileShared(@NonNull com.truecaller.android.sdk.TrueError trueError)
        {
            // Only closes the spinner, with no fallback dialog; the user can tap the mobile row
            // again.
            Log.i("Truecaller", "onFail");
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.cancel();
        }

        @Override
        public void onSuccessProfileShared(@NonNull TrueProfile trueProfile)
        {

            Log.i("Truecaller", "onSuccess");
            try {
                // Stored so the profile login below and any later missed-call step use the shared
                // names.
                firstName = trueProfile.firstName;
                lastName = trueProfile.lastName;
                phoneNumber = trueProfile.phoneNumber;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Skipped while the screen is stopped, so a profile shared in the background leads to
            // no login.
            if (activityVisible) {
                loginWithTruecallerProfile(trueProfile.payload, trueProfile.signature, trueProfile.signatureAlgorithm, trueProfile.accessToken);
            }

        }

        @Override
        public void onVerificationRequired(com.truecaller.android.sdk.TrueError trueError)
        {
            // The SDK could not share a verified profile, so the manual phone dialog takes over.
            Log.i("Truecaller", "onVerRequired");
            showPhoneLoginDialog();
        }
    };

    //logout confirmation prompt when user clicks logout button
    public void showLogoutDialog()
    {
        // The listeners are reassigned on each call, replacing earlier ones, before the prebuilt
        // logoutDialog is shown.
        yesButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (logoutDialog != null && logoutDialog.isShowing())
                        logoutDialog.dismiss();

                    // Local chat data is cleared first, before the logout event and the preference
                    // wipe.
                    logoutHelper.clearChatData();

                    if (loadingDialog != null)
                        loadingDialog.show();

                    try {
                        VideoStats videoStats = new VideoStats();
                        videoStats.setId("logout");
                        videoStats.setDescription("logout");
                        // The logout event is queued while the preferences still hold the user's
                        // data; a failure here is printed and logout continues.
                        AppHelper.startEventUpload(AccountSettingActivity.this, videoStats);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Clears every key in AppConstants.sharedPrefs. AppConstants.userId, used just
                    // below, is a field, and clearing the editor does not change it.
                    SharedPreferences.Editor sharedPreferencesEditor = AppConstants.sharedPrefs.edit();
                    sharedPreferencesEditor.clear();
                    sharedPreferencesEditor.apply();

                    ApiController.getInstance().removeProfileDetailsCache(AppConstants.userId);
                    // Starts the splash screen and finishes this one, so Back no longer lands
                    // here.
                    Intent splashIntent = new Intent(AccountSettingActivity.this, SplashActivity.class);
                    startActivity(splashIntent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    finish();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        noButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (logoutDialog != null && logoutDialog.isShowing())
                        logoutDialog.dismiss();

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        logoutDialog.show();
    }

    //show alert dialog on successful login response
    public void handleLoginResponse(String response)
    {
        // A body that isn't JSON throws and is swallowed, leaving the screen unchanged. A missing
        // message shows empty text, because optString returns "" then.
        try
        {
            JSONObject mine = new JSONObject(response);
            String msg = mine.optString("message");
            // Hides the connect prompts and makes the mobile row non-clickable, so the row no
            // longer starts a new link from this screen.
            nudgeImage.setVisibility(View.GONE);
            connectLayout.setVisibility(View.GONE);
            mobileVerifyLayout.setClickable(false);
            alertMessageText.setText(msg);

            exitButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        if (alertDialog != null && alertDialog.isShowing())
                            alertDialog.dismiss();

                        // The linked flags are written through AppHelper's preferences only in
                        // this tap handler, just before the screen finishes.
                        SharedPreferences sharedPrefs = AppHelper.getPreferences(AccountSettingActivity.this);
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putBoolean(AppConstants.accountLinkedKey, true);
                        editor.putBoolean(AppConstants.mobileLinkedKey, true);
                        editor.apply();
                        finish();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            alertDialog.show();

        }
        catch (Exception ignored)
        {
        }

    }

    //if truecaller login is not possible we manually request phone
    public void showPhoneLoginDialog()
    {
        // Builds a fresh non-cancelable dialog on each call and points the static otpEditText at
        // its field. The dialog starts in phone mode with the OTP and name fields hidden.
        userInfoDialog = new Dialog(this);
        userInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        userInfoDialog.setCancelable(false);
        userInfoDialog.setContentView(R.layout.truecaller_userinfo_dialog);
        userInfoDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        EditText firstNameEdit = userInfoDialog.findViewById(R.id.first_name_dialog);
        EditText lastNameEdit = userInfoDialog.findViewById(R.id.last_name_dialog);
        EditText phoneEdit = userInfoDialog.findViewById(R.id.phone_dialog);
        otpEditText = userInfoDialog.findViewById(R.id.et_otp);
        otpEditText.setVisibility(View.GONE);
        firstNameEdit.setVisibility(View.GONE);
        lastNameEdit.setVisibility(View.GONE);
        TextView cancelButton = userInfoDialog.findViewById(R.id.cancel);
        TextView submitButton = userInfoDialog.findViewById(R.id.submit);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; the spinner and any verification already in
                // progress are left as they are.
                userInfoDialog.dismiss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The OTP field's visibility acts as the mode switch: hidden means the tap
                    // submits a phone number, and visible means it submits the code.
                    if (otpEditText.getVisibility() == View.VISIBLE) {

                        // Exactly six characters are required, matching the six-digit run that
                        // extractOtpFromSms fills in. The fixed placeholder names are sent
                        // whatever firstName and lastName hold.
                        if (otpEditText.getText().toString().length() == 6) {
                            String fName = "Vidora";
                            String lName = "User";
                            TrueProfile trueprofile = new TrueProfile.Builder(fName, lName).build();
                            TruecallerSDK.getInstance().verifyOtp(trueprofile, otpEditText.getText().toString(), verificationCallback);
                        } else {
                            Toast.makeText(AccountSettingActivity.this, "Enter valid OTP", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The blank check uses trimmed text, but the length uses the raw text. For
                        // example, "12345" (5 characters) is rejected, while " 12345" (6
                        // characters) passes and is stored with its space.
                        if (!phoneEdit.getText().toString().trim().equalsIgnoreCase("") && phoneEdit.getText().toString().length() >= 6 && phoneEdit.getText().toString().length() <= 15) {
                            // The name fields are hidden, so these read whatever text the fields
                            // hold.
                            firstName = firstNameEdit.getText().toString();
                            lastName = lastNameEdit.getText().toString();
                            phoneNumber = phoneEdit.getText().toString();
                            requestPhoneVerification();
                        } else {
                            phoneEdit.setError("Enter valid phone number");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        userInfoDialog.show();
    }

    private void requestPhoneVerification() {
        try {
            // Before API 23 these permissions are granted at install, so the check is skipped and
            // verification starts at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                        || checkSelfPermission(Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED
                        || checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // The settings prompt is shown along with the system request, and its stored
                    // reference lets onRequestPermissionsResult close it.
                    showPermissionSettingsDialog();
                    List<String> list = new ArrayList<String>();

                    if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        list.add(Manifest.permission.READ_PHONE_STATE);
                    }
                    if (checkSelfPermission(Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                        list.add(Manifest.permission.READ_CALL_LOG);
                    }
                    if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        list.add(Manifest.permission.CALL_PHONE);
                    }

                    // Only the missing permissions are requested; if only CALL_PHONE is missing,
                    // the array has that one entry.
                    String[] permissions = new String[list.size()];

                    int i = 0;
                    for (String s : list) {
                        permissions[i] = s;
                        i++;
                    }
                    // onRequestPermissionsResult does not branch on this code, so every permission
                    // result goes through the same check.
                    requestPermissions(permissions, 1212);
                } else {
                    try {
                        Log.i("Permission", "called1");
                        if (loadingDialog != null && !loadingDialog.isShowing())
                            loadingDialog.show();

                        // Each step's result comes back to verificationCallback, starting with a
                        // missed call or an OTP.
                        TruecallerSDK.getInstance().requestVerification("IN", phoneNumber, verificationCallback, this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.i("Permission", "called2");
                if (loadingDialog != null && !loadingDialog.isShowing())
                    loadingDialog.show();

                TruecallerSDK.getInstance().requestVerification("IN", phoneNumber, verificationCallback, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showPermissionSettingsDialog() {
        AlertDialog.Builder builder;
        // Opens the app's system details page so that permissions turned off permanently can be
        // enabled by hand; Cancel only closes the prompt.
        builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog);
        builder.setMessage("You need to allow permissions to login with phone number");
        builder.setPositiveButton("Open Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    dialogInterface.dismiss();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A package URI built from this app's package name is needed for the details
                    // settings action to show this app.
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    dialogInterface.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Stored before showing so onRequestPermissionsResult can dismiss it.
        permissionDialog = builder.create();
        permissionDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the SDK whatever the request code, so the consent screen's outcome
        // reaches truecallerCallback.
        TruecallerSDK.getInstance().onActivityResultObtained(this, resultCode, data);
    }

    @Override
    public void onClick(View v)
    {
        try {
            // Only the three join views are handled here, and all of them open the same group
            // page.
            if (v == joinLayout || v == joinTextView || v == fbGroupLayout) {
                try
                {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://community.example/groups/fan-group/"));
                    // With no app to handle the view intent, startActivity throws, and the error
                    // is only logged.
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e("Error", "Error opening social profile");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_account);
        logoutHelper = new ChatDatabase(this);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.orange_color));
        // The dialogs get their content views before their buttons and message view are looked up,
        // since those views live in the dialog layouts.
        alertDialog = new Dialog(this);
        logoutDialog = new Dialog(this);
        alertDialog.setContentView(R.layout.dialog_alert);
        alertDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        alertDialog.setCancelable(false);
        logoutDialog.setContentView(R.layout.dialog_logout);
        logoutDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        logoutDialog.setCancelable(false);
        exitButton = alertDialog.findViewById(R.id.btn_exit);
        alertMessageText = alertDialog.findViewById(R.id.tv_txt);
        joinTextView = (TextView) findViewById(R.id.tv_join);
        joinLayout = (LinearLayout) findViewById(R.id.ll_join);
        joinTextView.setOnClickListener(this);
        joinLayout.setOnClickListener(this);
        yesButton = logoutDialog.findViewById(R.id.btn_yes);
        noButton = logoutDialog.findViewById(R.id.btn_no);
        // Both extras default to false; when neither is true, both verify layouts keep their
        // layout-file visibility.
        emailVerified = getIntent().getBooleanExtra("emailverified", false);
        mobileVerified = getIntent().getBooleanExtra("mobileverified", false);
        loadingDialog = new IOSDialog.Builder(this)
                .setCancelable(false)
                .setSpinnerClockwise(false)
                .setMessageContentGravity(Gravity.END).build();

        // Must run before the mobile row's listener can call fetchTruecallerProfile.
        initTruecallerSdk();
        emailEditText = findViewById(R.id.edt_email);
        nextButton = findViewById(R.id.iv_next);
        mobileVerifyLayout = findViewById(R.id.ll_mobileverify);
        emailVerifyLayout = findViewById(R.id.ll_emailverify);
        logoutButtonLayout = findViewById(R.id.logout_btn);
        headerText1 = findViewById(R.id.tvheader1);
        headerText2 = findViewById(R.id.tvheader2);
        integrationText = findViewById(R.id.integration);
        truecallerText = findViewById(R.id.tv_connectwithtruecaller);
        connectText = findViewById(R.id.tv_connect);
        connectLayout = findViewById(R.id.ll_connect);
        nudgeImage = findViewById(R.id.iv_nudge);

        fbGroupLayout = findViewById(R.id.rl_joinfbgroup);
        fbGroupLayout.setOnClickListener(this);

        interestLayout = findViewById(R.id.rl_interest);
        interestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent interstIntent = new Intent(AccountSettingActivity.this, OnBoardingInterest.class);
                startActivity(interstIntent);
            }
        });
        instaLayout = findViewById(R.id.rl_joininsta);
        instaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://photos.example/streamapp"));
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e("Error", "Error opening social profile");
                }
            }
        });
        twitterLayout = findViewById(R.id.rl_jointwitter);
        twitterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://posts.example/stream_app"));
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e("Error", "Error opening social profile");
                }
            }
        });
        backImage = findViewById(R.id.Goback);
        userNameText = findViewById(R.id.user_name);
        chooseProfileText = findViewById(R.id.chooseprofiletxt);
        languageText = findViewById(R.id.tv_language);
        languagePrefText = findViewById(R.id.tv_langpref);
        chooseLangPrefText = findViewById(R.id.tv_chooselangpref);
        transMyAppText = findViewById(R.id.tv_transmyapp);
        transMyAppLocalText = findViewById(R.id.tv_transmyappinlocallang);
        userImage = findViewById(R.id.user_image);

        userProfileLayout = findViewById(R.id.rl_userprofile);
        langPrefLayout = findViewById(R.id.rl_langpref);
        translateLayout = findViewById(R.id.rl_translatemyapp);

        linkedAccountText = findViewById(R.id.tv_linkedaccount);
        joinCommunityText = findViewById(R.id.tv_joincommunity);
        partOfFbText = findViewById(R.id.tv_partofmitronfb);


        TextView joinFbText = findViewById(R.id.tv_text_fb);
        joinFbText.setText("Join Vidora Facebook group");

        TextView joinText = findViewById(R.id.tv_join);
        joinText.setText("Join");

        headerText1.setText("Can’t find your data?");
        headerText2.setText("Please enter the email associated with your old Vidora account");
        integrationText.setText("Integration");
        truecallerText.setText("Connect your Gmail acccount with Phone Number");
        connectText.setText("Connect");

        chooseProfileText.setText(getResources().getString(R.string.changeprofiletext));
        languageText.setText(getResources().getString(R.string.textlanguage));
        languagePrefText.setText(getResources().getString(R.string.languagepref));
        chooseLangPrefText.setText(getResources().getString(R.string.chooseyourpreferredlang));
        transMyAppText.setText(getResources().getString(R.string.translatemyapptext));
        transMyAppLocalText.setText(getResources().getString(R.string.translatemyappinlocallangtext));
        linkedAccountText.setText(getResources().getString(R.string.linkedaccount));
        joinCommunityText.setText(getResources().getString(R.string.joincommunity));
        partOfFbText.setText(getResources().getString(R.string.beapartofmitronfb));

        try {
            userNameText.setText(AppConstants.sharedPrefs.getString(AppConstants.firstNameKey, "") + " " + AppConstants.sharedPrefs.getString(AppConstants.lastNameKey, ""));
            // The stored image path is loaded with a placeholder and is resized to 200 by 200 with
            // a center crop; a missing key is passed as the text "null".
            Picasso.get().load(AppConstants.sharedPrefs.getString(AppConstants.profileImageKey, "null")).placeholder(getResources().getDrawable(R.drawable.profile_image_placeholder)).resize(200, 200).centerCrop().into(userImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (emailVerified) {
            mobileVerifyLayout.setVisibility(View.VISIBLE);
            emailVerifyLayout.setVisibility(View.GONE);
        }
        // Runs after the email check, so when both flags are true, the mobile layout ends hidden
        // and the email layout visible.
        if (mobileVerified) {
            mobileVerifyLayout.setVisibility(View.GONE);
            emailVerifyLayout.setVisibility(View.VISIBLE);
        }
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        translateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(AccountSettingActivity.this, TranslateMyAppActivity.class);
                startActivity(intent);

            }
        });

        langPrefLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Intent languageSettingIntent = new Intent(AccountSettingActivity.this, LanguageSetting.class);
                startActivity(languageSettingIntent);
            }
        });

        // Logs an association event with an empty JSON name before validating, so a tap is counted
        // even when the input is rejected.
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try {
                    VideoStats videoStats = new VideoStats();
                    videoStats.setId("account_association");
                    JSONObject object = new JSONObject();
                    videoStats.setName(object.toString());
                    videoStats.setDescription("setting");
                    AppHelper.startEventUpload(AccountSettingActivity.this, videoStats);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An empty field gets its own toast; otherwise the trimmed text must match
                // emailPattern, and the trimmed text is what gets sent.
                if (emailEditText.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "enter email address", Toast.LENGTH_SHORT).show();
                }
                else {
                    if (emailEditText.getText().toString().trim().matches(emailPattern))
                    {
                        verifyEmailAddress(emailEditText.getText().toString().trim());
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "Please enter valid email id", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Logs an update event, then clears phoneNumber so that an earlier attempt's number isn't
        // reused.
        mobileVerifyLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try {
                    VideoStats videoStats = new VideoStats();
                    videoStats.setId("update_mobile");
                    JSONObject object = new JSONObject();
                    videoStats.setName(object.toString());
                    videoStats.setDescription("setting");
                    AppHelper.startEventUpload(AccountSettingActivity.this, videoStats);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                phoneNumber = "";
                fetchTruecallerProfile();
            }
        });

        // Only opens the confirmation; the actual logout happens in yesButton's handler.
        logoutButtonLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showLogoutDialog();
            }
        });

        // Logs an edit-profile event, then opens the editor; a failure in either step is printed
        // and does not stop the other.
        userProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    VideoStats videoStats = new VideoStats();
                    videoStats.setId("edit_profile");
                    JSONObject object = new JSONObject();
                    object.put("source", "profile");
                    videoStats.setName(object.toString());
                    videoStats.setDescription("myprofile");
                    AppHelper.startEventUpload(AccountSettingActivity.this, videoStats);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    startActivity(new Intent(AccountSettingActivity.this, EditProfileActivity.class));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    //result of the phone and call permission request
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // The flag becomes true on an empty result or at the first denied entry. Verification
            // runs only while it stays false, that is, when at least one result arrived and each
            // was granted.
            boolean isPermitted = grantResults.length == 0;
            // An empty result, as when the request is interrupted, counts as denied and
            // verification does not go ahead.
            if (grantResults.length > 0) {
                for (int grantResultIndex = 0; grantResultIndex < grantResults.length; grantResultIndex++) {
                    if (grantResults[grantResultIndex] == PackageManager.PERMISSION_DENIED) {
                        // Only the first denied permission is logged, because the loop breaks
                        // right after it.
                        AppHelper.logAnalyticsEvent("PermissionDenied", "", "" + permissions[grantResultIndex], "", AppConstants.userId, "", "HomeActivity", "", "", "", "", "", "", "", false);
                        isPermitted = true;
                        break;
                    }
                }
            }
            if (!isPermitted) {
                // requestPhoneVerification shows this prompt just before its only permission
                // request, so it is set by the time a result arrives.
                permissionDialog.dismiss();
                if (loadingDialog != null && !loadingDialog.isShowing())
                    loadingDialog.show();

                // Uses the phoneNumber saved when the phone was submitted; the answer comes back
                // to verificationCallback.
                TruecallerSDK.getInstance().requestVerification("IN", phoneNumber, verificationCallback, this);
                Log.i("Permission", "called3");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set once the screen is visible, re-enabling logins from SDK callbacks.
        activityVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared when the screen is no longer visible; callback results that arrive after this no
        // longer trigger a login.
        activityVisible = false;
    }

    @Override
    protected void onDestroy() {
        // Clears the static field only while it still points at this screen's dialog, so a field
        // set by another screen is left alone.
        if (userInfoDialog != null && otpEditText == userInfoDialog.findViewById(R.id.et_otp))
            otpEditText = null;
        super.onDestroy();
    }
}
