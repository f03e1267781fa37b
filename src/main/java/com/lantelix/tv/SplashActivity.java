/*
 * Runs the launch screen: onCreate seeds chat flags, stores preferences and device and network
 * info in AppConstants, then starts a logo bounce whose start triggers startAppInit. When online,
 * startAppInit runs startup work on an AsyncTask, including loadAppMetadata, which posts to the
 * metadata endpoint and arms a 5-second timeout that shows a retry dialog unless a reply has
 * arrived. A successful reply is saved to preferences and static AppConstants fields, may start a
 * Play Core in-app update, and then opens the maintenance, onboarding or home screen; a failure or
 * parse error marks metadata absent and goes home. The responded flag is shared by the callbacks
 * and the timeout runnable, and appUpdateManager and installStateListener are shared by the update
 * methods and the lifecycle callbacks.
 */
package com.lantelix.tv;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.play.core.install.InstallState;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lantelix.tv.home.MaintenanceActivity;
import com.lantelix.tv.homePages.HomeActivity;
import com.lantelix.tv.kotlin.utils.CustomConfigHolder;
import com.lantelix.tv.kotlin.utils.KotlinUtils;
import com.lantelix.tv.models.ExoBufferConfig;
import com.lantelix.tv.models.StreamModel;
import com.lantelix.tv.onboarding.OnBoardingInterest;
import com.lantelix.tv.utilities.AnalyticsHelper;
import com.lantelix.tv.utilities.ApiCallback;
import com.lantelix.tv.utilities.ApiRequester;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.NetworkUtils;
import com.lantelix.tv.utilities.PulseInterpolator;
import com.moe.pushlibrary.MoEHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Calendar;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    /**
     * Serves as the screen name passed to AnalyticsHelper.trackScreen and as the log tag.
     */
    private static final String logTag = SplashActivity.class.getSimpleName();

    LottieAnimationView splashAnimation;
    /**
     * Set in onCreate and replaced in onNewIntent; navigateToHome reads its data URI for the
     * campaign attribute and the deep link.
     */
    Intent launchIntent;
    CircleImageView logoImage;

    private AlertDialog alertDialog;

    TextView versionText;
    /**
     * Read from the required "force_update" key; when in-app updates are allowed, true picks
     * startImmediateUpdate and false picks startFlexibleUpdate.
     */
    private boolean forceUpdate;
    private com.google.android.play.core.appupdate.AppUpdateManager appUpdateManager;
    /**
     * Set to true as the first step of either metadata callback and read by stopHandlerRunnable;
     * nothing sets it back to false, so after the first reply any later timeout shows nothing.
     */
    private boolean responded = false;
    private boolean navigationStarted = false;
    /**
     * Created in onCreate, so it is bound to the main thread's looper and the timeout runnable
     * runs there even though loadAppMetadata is first called from a background thread.
     */
    private Handler handler;
    /**
     * Used only in onCreate, to seed conversation-loading flags the first time they are missing.
     */
    ChatDatabase preferenceStore;

    /**
     * Posted 5000 ms after each metadata request; if neither callback has run by then, it shows
     * the slow-connection dialog, whose retry button calls loadAppMetadata again.
     */
    Runnable stopHandlerRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                AnalyticsHelper.trackScreen(logTag, "Stop Handler");
                if (!responded) {
                    showErrorDialog("Your internet connection is slow.Please check and try again.");
                }
            } catch (Exception ignored) {

            }
        }
    };

    private void loadAppMetadata() {
        try {
            JSONObject metaObject = new JSONObject();

            AnalyticsHelper.trackScreen(logTag, "Start Handler");
            // The timeout is armed before the request is sent, so a reply that arrives within 5
            // seconds sets responded before this runnable checks it.
            handler.postDelayed(stopHandlerRunnable, 5000);

            // The auth token is sent only for a logged-in user whose saved refresh token is
            // missing or the literal "null"; for example, a logged-in user with no refresh key
            // gets the default "null", so the token is included.
            if (AppConstants.sharedPrefs.getBoolean(AppConstants.isLoggedInKey, false) &&
                    AppConstants.sharedPrefs.getString(AppConstants.refreshTokenKey, "null").equalsIgnoreCase("null")) {
                metaObject.put("authToken", AppConstants.sharedPrefs.getString(AppConstants.authTokenKey, ""));
            }

            // Every outcome below, success, failure or exception, ends by leaving the splash for
            // another screen.
            ApiRequester.postRequest(this, AppConstants.appMetadataUrl, metaObject, new ApiCallback() {

                @Override
                public void failure(String error) {
                    try {
                        // Marking the reply before anything else stops the pending timeout from
                        // opening the slow-connection dialog on top of the navigation.
                        responded = true;

                        Toast.makeText(SplashActivity.this, error, Toast.LENGTH_SHORT).show();

                        SharedPreferences prf = AppConstants.sharedPrefs;

                        if (prf != null) {
                            SharedPreferences.Editor editor = prf.edit();
                            // Records that this launch has no fresh metadata; the success path
                            // writes "y" under the same key.
                            editor.putString("metaDataPresent", "n");
                            editor.apply();
                        }

                        // A server error still moves on to the home screen instead of leaving the
                        // user on the splash.
                        SplashActivity.this.navigateToHome();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Navigation is repeated here so that an exception from the toast or
                        // preferences still leaves the splash.
                        SplashActivity.this.navigateToHome();
                    }
                }

                @Override
                public void success(String response) {
                    try {
                        responded = true;
                        // The getBoolean, getString and getJSONObject calls below throw when their
                        // key is missing, which jumps to the catch that marks metadata absent and
                        // goes home; the required keys are maintenance_mode, msg, reporting,
                        // video_editor, force_update, allow_inapp_update, allow_inapp_review and
                        // tabMeta.
                        JSONObject serverResp = new JSONObject(response);

                        // Stored in the static field first, because the routing after parsing
                        // reads it to decide whether to return early.
                        AppConstants.maintenanceMode = serverResp.getBoolean("maintenance_mode");

                        // Nothing put on this editor is saved until its apply call after the tab
                        // metadata, so an exception before that point discards every edit made
                        // here.
                        SharedPreferences.Editor editor = AppConstants.sharedPrefs.edit();

                        if (serverResp.has("profileType")) {
                            editor.putString("profileType", serverResp.optString("profileType"));
                        }

                        // For a user who is not logged in, the server id becomes the MoEHelper
                        // alias and unique id at once; in every case it is queued under userIdKey.
                        if (serverResp.has(AppConstants.userIdResponseKey)) {
                            String userID = serverResp.optString(AppConstants.userIdResponseKey);
                            if (!AppConstants.sharedPrefs.getBoolean(AppConstants.isLoggedInKey, false)) {
                                MoEHelper.getInstance(getApplicationContext()).setAlias(userID);
                                MoEHelper.getInstance(getApplicationContext()).setUniqueId(userID);
                            }
                            editor.putString(AppConstants.userIdKey, userID);
                        }

                        // Profile failures are only printed here so they cannot abort the rest of
                        // the metadata parsing.
                        try {
                            String gcmId = AppConstants.sharedPrefs.getString(AppConstants.gcmIdKey, "");
                            if (!Objects.requireNonNull(gcmId).isEmpty()) {
                                MoEHelper.getInstance(getApplicationContext()).setEmail(Objects.requireNonNull(AppConstants.sharedPrefs.getString(AppConstants.gcmIdKey, "")));
                            }

                            // The editor has not been applied yet, so this reads the user id saved
                            // on an earlier launch, not the one just queued from this response.
                            MoEHelper.getInstance(getApplicationContext()).setAlias(AppConstants.sharedPrefs.getString(AppConstants.userIdKey, ""));
                            MoEHelper.getInstance(getApplicationContext()).setUniqueId(Objects.requireNonNull(AppConstants.sharedPrefs.getString(AppConstants.userIdKey, "")));

                            MoEHelper.getInstance(getApplicationContext()).setFirstName(Objects.requireNonNull(AppConstants.sharedPrefs.getString(AppConstants.firstNameKey, "")));
                            MoEHelper.getInstance(getApplicationContext()).setLastName(Objects.requireNonNull(AppConstants.sharedPrefs.getString(AppConstants.lastNameKey, "")));
                            // The two names are joined with one space, so two empty names produce
                            // a single space.
                            MoEHelper.getInstance(getApplicationContext()).setFullName(AppConstants.sharedPrefs.getString(AppConstants.firstNameKey, "") + " " + AppConstants.sharedPrefs.getString(AppConstants.lastNameKey, ""));

                            // Matching ignores case and accepts "Male" or "m" and "Female" or "f";
                            // any other stored value leaves the gender unset.
                            if (AppConstants.sharedPrefs.getString(AppConstants.genderKey, "").equalsIgnoreCase("Male")
                                    || AppConstants.sharedPrefs.getString(AppConstants.genderKey, "").equalsIgnoreCase("m")) {
                                MoEHelper.getInstance(getApplicationContext()).setGender(com.moengage.core.model.UserGender.MALE);
                            } else if (AppConstants.sharedPrefs.getString(AppConstants.genderKey, "").equalsIgnoreCase("Female")
                                    || AppConstants.sharedPrefs.getString(AppConstants.genderKey, "").equalsIgnoreCase("f")) {
                                MoEHelper.getInstance(getApplicationContext()).setGender(com.moengage.core.model.UserGender.FEMALE);
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }

                        // Each saved token is replaced only when the response carries it.
                        String token = serverResp.optString("token");
                        String refreshToken = serverResp.optString("refreshToken");
                        if (serverResp.has("token")) {
                            editor.putString(AppConstants.authTokenKey, token);
                        }
                        if (serverResp.has("refreshToken")) {
                            editor.putString(AppConstants.refreshTokenKey, refreshToken);
                        }

                        // Required even outside maintenance; it becomes the message extra for the
                        // maintenance screen.
                        String maintenanceMessage = serverResp.getString("msg");

                        // Both this object and video_editor are required and are saved as JSON
                        // text.
                        JSONObject reportingData = serverResp.getJSONObject("reporting");
                        editor.putString("reporting", reportingData.toString());


                        // Optional lists such as languages, av_settings and categories keep their
                        // previously saved value when the response omits them.
                        if (serverResp.has("lang")) {
                            JSONArray supportedLanguages = serverResp.getJSONArray("lang");
                            editor.putString(AppConstants.languagesKey, supportedLanguages.toString());
                        }

                        JSONObject videoEditSettings = serverResp.getJSONObject("video_editor");
                        editor.putString(AppConstants.videoEditorKey, videoEditSettings.toString());

                        if (serverResp.has("av_settings")) {
                            JSONObject avSettings = serverResp.getJSONObject("av_settings");
                            editor.putString(AppConstants.avSettingsKey, avSettings.toString());
                        }

                        if (serverResp.has("categories")) {
                            JSONArray supportedVideoCategories = serverResp.getJSONArray("categories");
                            editor.putString(AppConstants.categoriesKey, supportedVideoCategories.toString());
                        }

                        // Only reaches disk if parsing gets as far as the apply call below.
                        editor.putString("metaDataPresent", "y");

                        // These three flags are required booleans; a missing one throws and sends
                        // the launch down the failure path.
                        forceUpdate = serverResp.getBoolean("force_update");
                        boolean allowInAppUpdate = serverResp.getBoolean("allow_inapp_update");
                        boolean allowInAppReview = serverResp.getBoolean("allow_inapp_review");
                        editor.putBoolean(AppConstants.allowInAppUpdateKey, allowInAppUpdate);
                        editor.putBoolean(AppConstants.allowInAppReviewKey, allowInAppReview);

                        // currentUserId takes the server's id when present, otherwise the id
                        // saved on an earlier launch.
                        AppConstants.currentUserId = serverResp.optString(AppConstants.userIdResponseKey, AppConstants.sharedPrefs.getString(AppConstants.userIdKey, ""));

                        // Missing values are saved as 0.
                        editor.putInt(AppConstants.maxProfilesOnFollowingTabKey, serverResp.optInt("maxProfilesOnFollowingTab", 0));
                        editor.putInt(AppConstants.followingFeedReadTimeDiffKey, serverResp.optInt("userFollowingFeedReadTimeDiffInMin", 0));

                        // Both values are in seconds; when absent, the soft timeout defaults to
                        // 180 and the hard timeout to 120.
                        editor.putInt(AppConstants.softStreamingTimeoutKey, serverResp.optInt("softTimeoutForStreamingInSecs", 3 * 60));
                        editor.putInt(AppConstants.hardStreamingTimeoutKey, serverResp.optInt("hardTimeoutForStreamingInSecs", 2 * 60));

                        // Maintenance wins over any update: the notice opens and the splash
                        // finishes, but parsing and saving continue, and the method returns before
                        // the onboarding or home step.
                        if (AppConstants.maintenanceMode) {
                            Intent maintenanceIntent = new Intent(SplashActivity.this, MaintenanceActivity.class);
                            maintenanceIntent.putExtra("message", maintenanceMessage);
                            SplashActivity.this.startActivity(maintenanceIntent);
                            SplashActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            SplashActivity.this.finish();
                        } else if (allowInAppUpdate) {
                            if (forceUpdate) {
                                startImmediateUpdate();
                            } else {
                                startFlexibleUpdate();
                            }
                        }

                        // Also decides below whether the required bufferConfig object is read.
                        Boolean useBufferConfig = serverResp.optBoolean("useBufferConfig", false);
                        CustomConfigHolder.useBufferConfig = useBufferConfig;

                        editor.putBoolean(AppConstants.canGoLiveKey, serverResp.optBoolean("canGoLive", false));

                        // The has checks keep the current static value when a key is absent; the
                        // optLong fallback also keeps it when the value is not numeric.
                        if (serverResp.has("minLiveOffsetInMs")) {
                            AppConstants.minLiveOffsetMs = serverResp.optLong("minLiveOffsetInMs", AppConstants.minLiveOffsetMs);
                        }

                        if (serverResp.has("maxLiveOffsetInMs")) {
                            AppConstants.maxLiveOffsetMs = serverResp.optLong("maxLiveOffsetInMs", AppConstants.maxLiveOffsetMs);
                        }

                        if (serverResp.has("setLiveTargetOffsetMs")) {
                            AppConstants.liveTargetOffsetMs = serverResp.optLong("setLiveTargetOffsetMs", AppConstants.liveTargetOffsetMs);
                        }

                        if (serverResp.has("maxPlaybackSpeed")) {
                            // A non-numeric value falls back to defaultMaxPlaybackSpeed rather
                            // than the current speed, and the double is narrowed to float.
                            AppConstants.maxPlaybackSpeed = Double.valueOf(serverResp.optDouble("maxPlaybackSpeed", AppConstants.defaultMaxPlaybackSpeed)).floatValue();
                        }

                        // When enabled, bufferConfig must be present or getJSONObject throws; each
                        // missing field inside it becomes 0 or an empty name.
                        if (useBufferConfig) {
                            JSONObject bufferConfigObj = serverResp.getJSONObject("bufferConfig");

                            ExoBufferConfig exoBufferConfig = new ExoBufferConfig(
                                    bufferConfigObj.optInt("minBuffer", 0),
                                    bufferConfigObj.optInt("maxBuffer", 0),
                                    bufferConfigObj.optInt("minBufferPlayBlack", 0),
                                    bufferConfigObj.optInt("minBufferAfterReBuffer", 0),
                                    bufferConfigObj.optString("configName", "")
                            );

                            CustomConfigHolder.bufferConfig = exoBufferConfig;
                        }

                        // tabMeta is required; the launch tab and the tab map are saved only when
                        // non-empty, so empty values keep what was saved before.
                        JSONObject tabMeta = serverResp.getJSONObject("tabMeta");
                        String defaultTab = tabMeta.optString("onLaunch");
                        if (defaultTab != null && defaultTab.length() > 0) {
                            editor.putString("defaultTab", defaultTab);
                        }

                        JSONObject tabs = tabMeta.optJSONObject("tabs");
                        if (tabs != null && tabs.length() > 0) {
                            editor.putString("homeTabs", tabs.toString());
                        }

                        // One apply persists every edit queued above, including the "y" metadata
                        // marker.
                        editor.apply();

                        // The launch report is sent only when the stored preferences say the user
                        // is logged in.
                        if (AppConstants.sharedPrefs.getBoolean(AppConstants.isLoggedInKey, false)) {
                            reportLaunch();
                        }

                        // Stops the bounce that startLogoAnimation put on the logo.
                        logoImage.clearAnimation();

                        JSONObject streamData = serverResp.optJSONObject("streamDetails");

                        // Stream details are optional; without them, or without input_urls,
                        // AppConstants.streamDetails is left unchanged.
                        if (streamData != null) {
                            JSONArray inputUrls = streamData.optJSONArray("input_urls");
                            String streamingUrl = "";
                            if (inputUrls != null) {
                                // The loop runs exactly once and takes the url of the first entry;
                                // an empty array yields a null entry, whose getString call throws
                                // and sends the launch down the failure path.
                                for (int index = 0; index < 1; index++) {
                                    JSONObject singleObj = inputUrls.optJSONObject(index);
                                    streamingUrl = singleObj.getString("url");
                                }

                                StreamModel stream = new StreamModel(streamData.optString("channel_id"), streamData.optString("video_id")
                                        , streamData.optString("session_id"), streamingUrl, streamData.optString("device_id"));

                                AppConstants.streamDetails = stream;
                            }
                        }
                        // In maintenance the notice is already open and stays the only screen.
                        if (AppConstants.maintenanceMode) {
                            return;
                        }
                        // A missing onBoarding flag counts as false and leads to the home screen.
                        if (serverResp.optBoolean("onBoarding",false)){
                            navigateToOnboarding();
                        }else {
                            navigateToHome();
                        }
                    } catch (Exception exception) {
                        // Reached for any exception during parsing, including a missing required
                        // key; the queued edits are not applied, and a separate editor writes only
                        // the "n" marker.
                        exception.printStackTrace();

                        SharedPreferences prf = AppConstants.sharedPrefs;

                        if (prf != null) {
                            SharedPreferences.Editor editor = prf.edit();
                            editor.putString("metaDataPresent", "n");
                            editor.apply();
                        }

                        SplashActivity.this.navigateToHome();
                    }
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while building or sending the request itself, and takes
            // the same path as a failed reply.
            e.printStackTrace();

            SharedPreferences prf = AppConstants.sharedPrefs;

            if (prf != null) {
                SharedPreferences.Editor editor = prf.edit();
                editor.putString("metaDataPresent", "n");
                editor.apply();
            }

            navigateToHome();
        }
    }

    /**
     * Posts an empty JSON body with authentication; both outcomes are ignored, so launch
     * navigation never waits on it.
     */
    private void reportLaunch() {
        try {
            JSONObject reportObj = new JSONObject();

            ApiRequester.postWithAuth(this, AppConstants.launchReportUrl, reportObj, new ApiCallback() {
                @Override
                public void failure(String error) {
                    //Don't handle this
                }

                @Override
                public void success(String response) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The manager is kept in the field so that onStop and onDestroy can unregister the listener;
     * when the update info arrives with availability 2, the flexible checks run.
     */
    private void startFlexibleUpdate() {
        appUpdateManager = com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(this);
        appUpdateManager.registerListener(installStateListener);

        com.google.android.play.core.tasks.Task<com.google.android.play.core.appupdate.AppUpdateInfo> task = appUpdateManager.getAppUpdateInfo();

        task.addOnSuccessListener(new com.google.android.play.core.tasks.OnSuccessListener<com.google.android.play.core.appupdate.AppUpdateInfo>() {
            @Override
            public void onSuccess(com.google.android.play.core.appupdate.AppUpdateInfo result) {
                // Only availability 2 passes this check, so of the two values accepted below only
                // 2 arrives through this path.
                if (result.updateAvailability() == 2) {
                    maybeStartFlexibleUpdate(appUpdateManager, task);
                    Log.i(logTag, "onSuccess" + result);
                }
            }
        });
    }

    /**
     * Same setup as the flexible path, but it hands off to maybeStartImmediateUpdate, which
     * launches the update flow itself.
     */
    private void startImmediateUpdate() {
        appUpdateManager = com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(this);
        appUpdateManager.registerListener(installStateListener);

        com.google.android.play.core.tasks.Task<com.google.android.play.core.appupdate.AppUpdateInfo> task = appUpdateManager.getAppUpdateInfo();

        task.addOnSuccessListener(new com.google.android.play.core.tasks.OnSuccessListener<com.google.android.play.core.appupdate.AppUpdateInfo>() {
            @Override
            public void onSuccess(com.google.android.play.core.appupdate.AppUpdateInfo result) {
                if (result.updateAvailability() == 2) {
                    maybeStartImmediateUpdate(appUpdateManager, task);
                    Log.i(logTag, "onSuccess" + result);
                }
            }
        });
    }

    /**
     * Safe to call when no dialog was ever created or it is already gone; it only affects the
     * error dialog held in the field.
     */
    private void dismissDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Failures are logged and swallowed, so channel setup cannot stop startup.
     */
    private void createNotificationChannel() {
        try {
            KotlinUtils.createNotificationChannels(this);
        } catch (Exception exception) {
            Log.e("Error", "Error creating notification channel");
        }
    }

    /**
     * The update flow starts only when an update is available or already in progress and the info
     * reports update type 0 as allowed.
     */
    private void maybeStartFlexibleUpdate(final com.google.android.play.core.appupdate.AppUpdateManager manager,
                                          final com.google.android.play.core.tasks.Task<com.google.android.play.core.appupdate.AppUpdateInfo> task) {
        // Availability 2: update available, 3: developer-triggered update in progress
        if ((task.getResult().updateAvailability() == 2 ||
                task.getResult().updateAvailability() == 3) &&
                task.getResult().isUpdateTypeAllowed(0)) {
            handleUpdateState(manager, task);
        }
    }

    private void maybeStartImmediateUpdate(final com.google.android.play.core.appupdate.AppUpdateManager manager,
                                           final com.google.android.play.core.tasks.Task<com.google.android.play.core.appupdate.AppUpdateInfo> task) {
        // Availability 2: update available, 3: developer-triggered update in progress
        if ((task.getResult().updateAvailability() == 2 ||
                task.getResult().updateAvailability() == 3)
                &&
                task.getResult().isUpdateTypeAllowed(1)) {
            try {
                // Request code 100 matches the check in onActivityResult, which shows the updated,
                // cancelled or failed toast.
                manager.startUpdateFlowForResult(task.getResult(),
                        1,
                        this,
                        100
                );
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
                Log.i(logTag, "error message: " + e.getMessage());
            }
        }
    }

    /**
     * Runs from onCreate and again from onNewIntent; because startAppInit is called from
     * onAnimationStart, each call starts the whole network and metadata sequence once more.
     */
    private void startLogoAnimation() {
        try {
            Animation logoMotion = AnimationUtils.loadAnimation(this, R.anim.tv_logo_bounce);
            logoMotion.setInterpolator(new PulseInterpolator(2, 0.5));

            logoMotion.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Startup work begins as soon as the bounce starts, not after it ends.
                    startAppInit();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // Looked up on every call; the success callback later clears its animation through
            // this field.
            logoImage = findViewById(R.id.ivLogo);

            logoImage.clearAnimation();
            logoImage.startAnimation(logoMotion);

            splashAnimation.setProgress(0f);
            splashAnimation.playAnimation();

            try {
                // Empties the app directory except for its .nomedia marker; listFiles returns null
                // when the directory does not exist, so the loop is skipped, and deleting a
                // subdirectory only succeeds when it is empty.
                File[] fList = new File(AppConstants.appDirPath).listFiles();
                if (fList != null) {
                    for (File file : fList) {
                        if (file != null && !file.getName().equals(".nomedia")) {
                            //noinspection ResultOfMethodCallIgnored
                            file.delete();
                        }
                    }
                }

                File nomediaFile = new File(AppConstants.appDirPath + "/.nomedia");
                File nomediaFile2 = new File(AppConstants.dcimDirPath + "/.nomedia");
                File nomediaFile3 = new File(AppConstants.videosDirPath);

                //noinspection ResultOfMethodCallIgnored
                new File(AppConstants.appDirPath).mkdirs();

                //noinspection ResultOfMethodCallIgnored
                new File(AppConstants.dcimDirPath).mkdirs();

                //noinspection ResultOfMethodCallIgnored
                new File(AppConstants.videosDirPath).mkdirs();

                //noinspection ResultOfMethodCallIgnored
                nomediaFile.createNewFile();

                //noinspection ResultOfMethodCallIgnored
                nomediaFile2.createNewFile();

                //noinspection ResultOfMethodCallIgnored
                nomediaFile3.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.e("Error", "Error animating");
        }
    }

    /**
     * When offline it only shows the retry dialog, whose retry runs loadAppMetadata directly; when
     * online it closes any open error dialog and moves the startup work off the main thread.
     */
    private void startAppInit() {
        if (!NetworkUtils.isOnline(this)) {
            showErrorDialog("Please check your Internet connection and try again.");
        } else {
            dismissDialog();

            @SuppressLint("StaticFieldLeak")
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        // App shortcuts are created only on Android 7.1 (API 25) and above.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                            KotlinUtils.createAppShortcuts(SplashActivity.this);
                        }

                        // The listener is tied to this activity and saves the FCM token whenever
                        // the request finishes; getResult throws on a failed task, and the catch
                        // keeps that failure from crashing startup.
                        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(SplashActivity.this, new com.google.android.gms.tasks.OnCompleteListener<String>() {
                            @Override
                            public void onComplete(@NonNull com.google.android.gms.tasks.Task<String> task) {
                                try {
                                    AppConstants.sharedPrefs.edit().putString(AppConstants.fcmTokenKey,
                                            task.getResult()).apply();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // Called without waiting for the token, so the metadata request may go out
                        // before the FCM token is saved.
                        loadAppMetadata();

                        createNotificationChannel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }
            };

            task.execute();
        }
    }

    /**
     * Receives install progress from the update manager; a finished download opens the install
     * prompt, and the other statuses only show toasts or write logs.
     */
    com.google.android.play.core.install.InstallStateUpdatedListener installStateListener = new com.google.android.play.core.install.InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(InstallState state) {
            Log.i(logTag, "StatusNEw: " + state.installStatus());

            // Install status 11: downloaded, 4: installed, 6: canceled
            if (state.installStatus() == 11) {
                showUpdateDialog();
            } else if (state.installStatus() == 4) {
                // The installed toast appears only if an update manager was created during this
                // activity's life.
                if (appUpdateManager != null) {
                    Toast.makeText(SplashActivity.this, "The app is upto date..", Toast.LENGTH_SHORT).show();
                }
            } else if (state.installStatus() == 6) {
                Toast.makeText(SplashActivity.this, "cancel", Toast.LENGTH_SHORT).show();
            } else {
                Log.i(logTag, "InstallStateUpdatedListener: state: " + state.installStatus());
                // Install status 5: failed
                if (state.installStatus() == 5) {
                    Toast.makeText(SplashActivity.this, "errrrrorrr.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * The install button calls completeUpdate to install the downloaded update; the dialog is held
     * in a local variable, so dismissDialog never closes it.
     */
    private void showUpdateDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.app_update);
        builder.setMessage(R.string.dialog_msg);
        builder.setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                appUpdateManager.completeUpdate();
            }
        });

        androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * A launch with no data URI throws inside the first try, which is caught and logged, so a
     * normal launch still reaches the home screen.
     */
    private void navigateToHome() {
        try {
            try {
                if (launchIntent.getData().getQueryParameter("moe_cid_attr") != null) {
                    JSONObject attr = new JSONObject(launchIntent.getData().getQueryParameter("moe_cid_attr"));
                    if (attr.length() > 0) {
                        // The campaign id is taken only when the moe_cid_attr query value parses
                        // as a non-empty JSON object.
                        AppConstants.campaignId = attr.optString("moe_campaign_id");
                    }
                }
            } catch (Exception ex) {
                Log.e("Error in redirection", ex.getMessage());
            }
            dismissDialog();

            Intent homeIntent = new Intent(SplashActivity.this, HomeActivity.class);
            // The full data URI is forwarded so the home screen receives the deep link the app was
            // opened with.
            if (launchIntent.getData() != null) {
                homeIntent.putExtra("deepLinkData", launchIntent.getData().toString());
            }

            homeIntent.putExtra("fromSplash", "y");

            startActivity(homeIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Any open error dialog is closed first so it does not stay above the onboarding screen.
     */
    private void navigateToOnboarding() {
        try {
            dismissDialog();
            Intent onboardIntent = new Intent(this, OnBoardingInterest.class);
            startActivity(onboardIntent);
        } catch (Exception e) {
            Log.e("Error", "Error navigating");
        }
    }


    /**
     * Logs the current install status by name, registers the listener again, and starts an update
     * flow of type 0 with the same request code 100 as the immediate path; it works on the
     * appUpdateManager field, which is the object passed in as manager.
     */
    private void handleUpdateState(com.google.android.play.core.appupdate.AppUpdateManager manager,
                                   com.google.android.play.core.tasks.Task<com.google.android.play.core.appupdate.AppUpdateInfo> task) {
        if (task.getResult().installStatus() == 5 ||
                task.getResult().installStatus() == 0) {
            Log.i(logTag, "Status: Fail/Unknown");
        } else if (task.getResult().installStatus() == 1) {
            Log.i(logTag, "Status: PENDING");
        } else if (task.getResult().installStatus() == 2) {
            Log.i(logTag, "Status: DOWNLOADING");
        } else if (task.getResult().installStatus() == 11) {
            Log.i(logTag, "Status: DOWNLOADED");
        } else if (task.getResult().installStatus() == 4) {
            Log.i(logTag, "Status: INSTALLED");
        } else if (task.getResult().installStatus() == 3) {
            Log.i(logTag, "Status: INSTALLING");
        }

        appUpdateManager.registerListener(installStateListener);

        try {
            appUpdateManager.startUpdateFlowForResult(task.getResult(),
                    0,
                    this,
                    100
            );
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the dialog stored in the field, so dismissDialog always targets the most recent
     * one; it cannot be cancelled, and retry either reloads metadata, arming a new 5-second
     * timeout, or shows the dialog again while still offline.
     */
    public void showErrorDialog(String message) {
        alertDialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert).setTitle(getString(R.string.no_internet))
                .setMessage(message).setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (NetworkUtils.isOnline(SplashActivity.this)) {
                            dialogInterface.dismiss();

                            // Retry skips the shortcut, token and notification-channel steps of
                            // startAppInit and only requests metadata again.
                            SplashActivity.this.loadAppMetadata();
                        } else {
                            dialogInterface.dismiss();
                            SplashActivity.this.showErrorDialog("Please check your Internet connection and try again.");
                        }
                    }
                }).create();

        alertDialog.show();
        alertDialog.setCancelable(false);
    }

    /**
     * Results with request code 100 come from the update flows and only show a toast; any other
     * request code closes the activity through onBackPressed.
     */
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (100 == requestCode) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(SplashActivity.this, R.string.toast_updated, Toast.LENGTH_SHORT).show();
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(SplashActivity.this, R.string.toast_cancelled, Toast.LENGTH_SHORT).show();
            } else if (resultCode == 1) {
                // in-app update failed
                Toast.makeText(SplashActivity.this, R.string.toast_failed, Toast.LENGTH_SHORT).show();
            }
        } else {
            onBackPressed();
        }
    }

    /**
     * Back simply finishes the splash; any exception is printed rather than thrown.
     */
    @Override
    public void onBackPressed() {
        try {
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters: sharedPrefs and the handler must be set before startLogoAnimation,
     * because the startup it triggers reads both; any exception skips the splash and goes straight
     * to home.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            preferenceStore = new ChatDatabase(this);

            // The three flags are seeded only when the first one is reported as "n".
            if (preferenceStore.flagExists("AllConversationDataLoaded").equals("n")) {
                preferenceStore.insertFlag("AllConversationDataLoaded", "false");
                preferenceStore.insertFlag("modifiedAtNullRecordFound", "false");
                preferenceStore.insertFlag("oldModifiedAtTime", "0");
            }
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setContentView(R.layout.activity_lantelix_splash);


            // The launch time and flags are reset on every creation of this screen.
            AppConstants.appStartTime = Calendar.getInstance().getTimeInMillis();
            AppConstants.launchFlag = false;
            AppConstants.networkInfo = AppHelper.getNetworkInfo(this);
            AppConstants.deviceInfo = AppHelper.getDeviceInfo(this);

            launchIntent = getIntent();

            versionText = findViewById(R.id.tv_version);
            versionText.setText("App Version 1.2.95");

            handler = new Handler();

            SharedPreferences prf = AppHelper.getPreferences(this);
            AppConstants.sharedPrefs = prf;

            // Marks a new user when the preferences have no auth token at all; if the preferences
            // are null, the user counts as existing.
            if (prf != null && !prf.contains(AppConstants.authTokenKey)) {
                AppConstants.isNewUser = "true";
            } else {
                AppConstants.isNewUser = "false";
            }
            splashAnimation = findViewById(R.id.laSplash);
            splashAnimation.setAnimation("splash.json");

            startLogoAnimation();
        } catch (Exception exception) {
            exception.printStackTrace();
            // If the exception came before launchIntent was set, navigateToHome's own try blocks
            // catch the resulting error.
            navigateToHome();
        }
    }

    /**
     * Removing the pending timeout keeps it from showing a dialog on a destroyed activity, and the
     * update listener is unregistered when a manager exists.
     */
    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();

            handler.removeCallbacks(stopHandlerRunnable);
            if (appUpdateManager != null)
                appUpdateManager.unregisterListener(installStateListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The new intent replaces launchIntent so deep-link handling in navigateToHome uses it, and
     * the animation restart runs startup again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        this.launchIntent = intent;
        startLogoAnimation();
    }

    /**
     * Unregisters the install listener whenever the screen stops; only handleUpdateState registers
     * it again.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(installStateListener);
        }
    }
}
