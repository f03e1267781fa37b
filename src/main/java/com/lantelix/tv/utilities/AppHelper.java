/*
 * Provides static helpers used across the app: writing preferences, shortening counts, posting
 * follow, like and video requests through ApiRequester, showing progress dialogs, clearing caches
 * and sending video events to several analytics sinks. Preferences are loaded lazily into
 * AppConstants.sharedPrefs, but the follow and like methods read that field without loading it, so
 * a save method or another load must run first. Each kind of progress dialog is kept in a static
 * field. Its show method overwrites the field and its dismiss method cancels it, and the request
 * callbacks close the loading dialog. startEventUpload begins a chain of AsyncTasks that posts to
 * the backend, then MoEngage, AppsFlyer and Firebase in turn, each reading device and network info
 * shared in AppConstants.
 */
package com.lantelix.tv.utilities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.gmail.samehadar.iosdialog.CamomileSpinner;
import com.googlecode.mp4parser.authoring.Track;
import com.lantelix.tv.CommonUtils;
import com.lantelix.tv.R;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.home.VideoStats;
import com.moe.pushlibrary.MoEHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppHelper {

    /**
     * Each show method overwrites its field, so the matching dismiss method acts only on the
     * latest dialog of that kind; the fields are not cleared after cancel.
     */
    public static Dialog loadingDialog;
    public static Dialog indeterminateDialog;
    public static Dialog determinateDialog;
    /**
     * The bar inside determinateDialog; setProgress writes to it, and dismissDeterminateProgress
     * nulls it so later setProgress calls do nothing.
     */
    public static ProgressBar progressBar;

    /**
     * Loads the preferences on first use and caches them in AppConstants.sharedPrefs, which other
     * methods here read directly. apply() writes to disk asynchronously, and any failure is only
     * logged.
     */
    public static void saveRecoPushVideos(Context context, String videos) {
        try {
            if (AppConstants.sharedPrefs == null)
                AppConstants.sharedPrefs = getPreferences(context);
            SharedPreferences.Editor editor = AppConstants.sharedPrefs.edit();
            editor.putString("reco_push_videos", videos);
            editor.apply();
        } catch (Exception e) {
            Log.e("Error", "Error getting data");
        }
    }

    /**
     * Uses the same lazy loading as saveRecoPushVideos and stores one id under shared_video, so a
     * second call replaces the first.
     */
    public static void saveSharedVideo(Context context, String videoId) {
        try {
            if (AppConstants.sharedPrefs == null)
                AppConstants.sharedPrefs = getPreferences(context);
            SharedPreferences.Editor editor = AppConstants.sharedPrefs.edit();
            editor.putString("shared_video", videoId);
            editor.apply();
        } catch (Exception e) {
            Log.e("Error", "Error getting data");
        }
    }

    /**
     * Writes empty strings instead of removing the keys, so later reads of either key return ""
     * rather than the caller's default value.
     */
    public static void clearSavedVideos(Context context) {
        try {
            if (AppConstants.sharedPrefs == null)
                AppConstants.sharedPrefs = getPreferences(context);
            SharedPreferences.Editor editor = AppConstants.sharedPrefs.edit();
            editor.putString("shared_video", "");
            editor.putString("reco_push_videos", "");
            editor.apply();
        } catch (Exception e) {
            Log.e("Error", "Error getting data");
        }
    }

    /**
     * exp counts whole powers of 1000 in the value, found as floor(log n / log 1000), and picks
     * the suffix letter at exp - 1. For 1500, exp is 1 and the result is 1.5 with K, "1.5K"; for
     * 2,500,000, exp is 2 and the result is "2.5M". Values under 1000, negatives included, come
     * back as plain digits. String.format uses the default locale, so the decimal sign can vary.
     */
    public static String formatCompactCount(long long_count) {
        if (long_count < 1000) {
            return "" + long_count;
        }
        int exp = (int) (Math.log(long_count) / Math.log(1000));
        return String.format("%.1f%c", long_count / Math.pow(1000, exp), "KMGTPE".charAt(exp - 1));
    }

    /**
     * Uses the same scaling as formatCompactCount with a space before the suffix: 1500 gives "1.5
     * K".
     */
    public static String formatCompactCountWithSpace(long long_count) {
        if (long_count < 1000) {
            return "" + long_count;
        }
        int exp = (int) (Math.log(long_count) / Math.log(1000));
        return String.format("%.1f %c", long_count / Math.pow(1000, exp), "KMGTPE".charAt(exp - 1));
    }

    /** The count as rows show it: formatCompactCount's form ("1.5K"). */
    public static String formatCount(long count) {
        return formatCompactCount(count);
    }

    /**
     * Posts {"videoId": videoId} to AppConstants.videoUrl and reports the outcome through the
     * callback; no dialog is opened here.
     */
    public static void sendVideoId(Activity activity, String videoId, FollowCallback callback) {
        JSONObject follow = new JSONObject();
        try {
            follow.put("videoId", videoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequester.postRequest(activity, AppConstants.videoUrl, follow, new ApiCallback() {
            @Override
            public void success(String response) {
                // Closes whatever loading dialog a caller opened before the request, since this
                // method shows none itself.
                dismissLoadingDialog();
                try {
                    // The response is parsed only to confirm it is JSON. A body that fails to
                    // parse is passed to onFailure with the exception text instead of to
                    // onSuccess.
                    JSONObject jsonObject = new JSONObject(response);
                    callback.onSuccess(jsonObject.toString());
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(e.toString());
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(String error) {
                dismissLoadingDialog();
                if (callback != null) {
                    callback.onFailure(error);
                }
                // The failure toast needs a live activity, since the request callback may arrive
                // after the screen has changed.
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends {"followedUserId", "follow"} while a non-cancelable loading dialog is shown, and
     * updates the local follow state only after the server accepts the change.
     */
    public static void followUser(Activity activity, String videoId, String userId, boolean follow, FollowCallback callback) {
        // The dialog is shown before the request so that both callbacks below can close it with
        // dismissLoadingDialog.
        showLoadingDialog(activity, false, false);
        JSONObject follow_unfollow = new JSONObject();
        try {
            follow_unfollow.put("followedUserId", userId);
            follow_unfollow.put("follow", follow);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url;
        // Reads AppConstants.sharedPrefs without loading it, so the preferences must already be
        // cached there, as the save methods above do; the flag picks the alternate endpoint and
        // defaults to the normal one.
        if (AppConstants.sharedPrefs.getBoolean(AppConstants.altEndpointKey, false)) {
            url = AppConstants.followAltUrl;
        } else {
            url = AppConstants.followUrl;
        }
        ApiRequester.postRequest(activity, url, follow_unfollow, new ApiCallback() {
            @Override
            public void success(String response) {
                dismissLoadingDialog();
                try {
                    // Local follow state changes before the caller is told, so a callback that
                    // reads it sees the new value.
                    CommonUtils.updateFollowStatus(userId, follow);
                    callback.onSuccess(response);
                } catch (Exception e) {
                    callback.onFailure(e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(String error) {
                dismissLoadingDialog();
                if (callback != null) {
                    callback.onFailure(error);
                }
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the same request with the same endpoint choice as followUser, but with no loading
     * dialog and no toast. refresh decides whether the local follow state is updated on success,
     * and failures reach only the callback.
     */
    public static void followUserWithRefresh(Activity activity, String videoId, String userId, boolean follow, FollowCallback callback, boolean refresh) {
        JSONObject follow_unfollow = new JSONObject();
        try {
            follow_unfollow.put("followedUserId", userId);
            follow_unfollow.put("follow", follow);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url;
        if (AppConstants.sharedPrefs.getBoolean(AppConstants.altEndpointKey, false)) {
            url = AppConstants.followAltUrl;
        } else {
            url = AppConstants.followUrl;
        }
        ApiRequester.postRequest(activity, url, follow_unfollow, new ApiCallback() {
            @Override
            public void success(String response) {
                try {
                    if (refresh) {
                        CommonUtils.updateFollowStatus(userId, follow);
                    }
                    callback.onSuccess(response);
                } catch (Exception e) {
                    callback.onFailure(e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(String error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Starts a chain of four AsyncTasks, each launched from the previous one's onPostExecute: the
     * backend upload, then MoEngage, AppsFlyer and Firebase. The sinks run one after another, and
     * a failure in one step is caught without stopping the next. AsyncTask.execute must be called
     * on the main thread, so call this from it.
     */
    public static void startEventUpload(Context context, VideoStats stats) {
        Log.d("watch_video_name", stats.getId());
        new AppHelper.EventUploadTask(stats).execute(context);
    }

    /**
     * Sends {"video_id", "like"} to likeUrl or likeAltUrl, chosen by the same preference flag as
     * follow, so AppConstants.sharedPrefs must already be loaded. No dialog is involved, and the
     * failure toast is skipped when activity is null.
     */
    public static void likeVideo(Activity activity, String video_id, boolean like, FollowCallback callback) {
        JSONObject videoIdLike = new JSONObject();
        try {
            videoIdLike.put("video_id", video_id);
            videoIdLike.put("like", like);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String likeUrl;
        if (AppConstants.sharedPrefs.getBoolean(AppConstants.altEndpointKey, false)) {
            likeUrl = AppConstants.likeAltUrl;
        } else {
            likeUrl = AppConstants.likeUrl;
        }
        ApiRequester.postRequest(activity, likeUrl, videoIdLike, new ApiCallback() {
            @Override
            public void success(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void failure(String error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
                if (activity != null) {
                    Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns true when the write permission is already granted or the device is below API 23,
     * where install-time grants apply. Otherwise it shows the system request with request code 1
     * and returns false; the user's answer arrives later in the activity's
     * onRequestPermissionsResult under that code.
     */
    public static boolean requestStoragePermission(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                context.requestPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Shows a Material alert with one button that only closes it; it must be called where a dialog
     * can be shown, with a context able to host one.
     */
    public static void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Both cancel options are set to false before the flag checks, so this dialog cannot be closed
     * by the back key or an outside touch whatever isCancelable and isTouchable say. Only
     * dismissDeterminateProgress closes it.
     */
    public static void showDeterminateProgress(Context context, boolean isCancelable,
                                               boolean isTouchable, String message) {
        determinateDialog = new Dialog(context);
        determinateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        determinateDialog.setContentView(R.layout.item_determinant_progress_layout);
        determinateDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context,
                R.drawable.d_round_white_background));
        determinateDialog.setCancelable(false);
        determinateDialog.setCanceledOnTouchOutside(false);
        TextView messageTv = determinateDialog.findViewById(R.id.tv_message);
        messageTv.setText(message);
        // Kept in the static field so setProgress can update this dialog's bar from other code;
        // values are passed to it unchanged.
        progressBar = determinateDialog.findViewById(R.id.pbar);
        if (!isCancelable) {
            determinateDialog.setCanceledOnTouchOutside(false);
        }
        if (!isTouchable) {
            determinateDialog.setCancelable(false);
        }
        determinateDialog.show();
    }

    /**
     * A call made before showDeterminateProgress or after dismissDeterminateProgress finds
     * progressBar null and is ignored.
     */
    public static void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * When isCancelable is false, outside touches cannot close the dialog; when isTouchable is
     * false, setCancelable(false) also blocks the back key. With both true, the dialog keeps the
     * platform defaults.
     */
    public static void showIndeterminateProgress(Context context, boolean isCancelable, boolean isTouchable) {
        indeterminateDialog = new Dialog(context);
        indeterminateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        indeterminateDialog.setContentView(R.layout.item_indeterminant_progress_layout);
        indeterminateDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context,
                R.drawable.d_round_white_background));
        if (!isCancelable) {
            indeterminateDialog.setCanceledOnTouchOutside(false);
        }
        if (!isTouchable) {
            indeterminateDialog.setCancelable(false);
        }
        indeterminateDialog.show();
    }

    /**
     * Handles the flags the same way as showIndeterminateProgress. The spinner is started before
     * the dialog is shown, and the request callbacks above close the dialog through
     * dismissLoadingDialog.
     */
    public static void showLoadingDialog(Context context, boolean isCancelable, boolean isTouchable) {
        loadingDialog = new Dialog(context);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.item_dialog_loading_view);
        loadingDialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.d_round_white_background));
        CamomileSpinner loader = loadingDialog.findViewById(R.id.loader);
        loader.start();
        if (!isCancelable) {
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!isTouchable) {
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    public static void dismissIndeterminateProgress() {
        if (indeterminateDialog != null) {
            indeterminateDialog.cancel();
        }
    }

    public static void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
    }

    /**
     * Nulls progressBar before closing, so no later setProgress reaches the closed dialog;
     * exceptions from cancel are caught and printed.
     */
    public static void dismissDeterminateProgress() {
        try {
            if (determinateDialog != null) {
                progressBar = null;
                determinateDialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refills the existing list in place, so anyone holding a reference to it sees the new items.
     * The player takes it as AppConstants.pendingVideoList; passing that list itself clears it first and leaves it empty.
     */
    public static void setHomeVideos(ArrayList<HomePOJO> videos) {
        AppConstants.pendingVideoList.clear();
        AppConstants.pendingVideoList.addAll(videos);
    }

    /**
     * Finds the start time in seconds of every sync sample by summing sample durations divided by
     * the track timescale, then walks those times in order. syncSamples holds 1-based sample
     * numbers and must be sorted ascending for the binary search. Example: four samples of 1000
     * units each at timescale 1000 with sync samples {1, 3} give sync times {0.0, 2.0}. An offset
     * of 1.5 returns 2.0 when seekToNext is true and 0.0 otherwise.
     */
    public static double findNearestSyncTime(Track track, double timeOffset, boolean seekToNext) {
        long[] sampleDuration = track.getSampleDurations();
        long[] syncSamples = track.getSyncSamples();
        double[] syncTimes = new double[syncSamples.length];
        double startTime = 0;
        long currSample = 0;
        double currTime = 0;
        for (int i = 0; i < track.getSampleDurations().length; i++) {
            long delta = sampleDuration[i];
            if (Arrays.binarySearch(syncSamples, currSample + 1) >= 0) {
                // samples always start with 1 but we start with zero therefore +1
                syncTimes[Arrays.binarySearch(syncSamples, currSample + 1)] = currTime;
            }
            // Time advances only after the check, so each sync time marks the start of its sample,
            // not its end.
            currTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
            currSample++;

        }
        // startTime trails one step behind, so when a later sync time is found it holds the sync
        // time at or before the offset. If the very first time is already past the offset,
        // startTime is still 0.
        for (double syncTime : syncTimes) {
            if (syncTime > timeOffset) {
                return seekToNext ? syncTime : startTime;
            }
            startTime = syncTime;
        }
        // Reached when no sync time lies after the offset, as with an offset of 2.5 in the example
        // above, where 2.0 is returned for both seek directions.
        return syncTimes[syncTimes.length - 1];

    }

    /**
     * Deletes the cache directory tree and then clears Glide's in-memory cache. Any failure,
     * including one from Glide, is caught and printed, so the cache can be left partly deleted.
     */
    public static void clearCache(Context context) {
        try {
            deleteRecursively(context.getCacheDir());
            Glide.get(context).clearMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth first and stops at the first child that cannot be deleted, returning false and
     * keeping the rest. A file whose path contains "volley" is never deleted and counts as a
     * failure, so its directory and any siblings after it in list() order are kept. A null or
     * missing path returns false.
     */
    public static boolean deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                boolean isDelete = deleteRecursively(new File(fileOrDirectory, children[i]));
                if (!isDelete) {
                    return false;
                }
            }
            return fileOrDirectory.delete();
        } else if (fileOrDirectory != null && fileOrDirectory.isFile()) {
            if (fileOrDirectory.getPath().contains("volley")) {
                return false;
            }
            return fileOrDirectory.delete();
        } else {
            return false;
        }
    }

    /**
     * On API 23 and up, returns preferences encrypted under a MasterKeys key, with keys encrypted
     * by AES256-SIV and values by AES256-GCM. If that throws, or on older versions, it falls back
     * to a plain private file of the same name. Callers cache the result in
     * AppConstants.sharedPrefs and reuse it.
     */
    public static SharedPreferences getPreferences(Context context) {
        SharedPreferences sharedPreferences;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);

                sharedPreferences = EncryptedSharedPreferences.create(
                        AppConstants.prefsName,
                        masterKeyAlias,
                        context,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                );

                return sharedPreferences;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        sharedPreferences = context.getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);

        return sharedPreferences;
    }

    /**
     * Copies only non-null, non-empty arguments into the bundle, so null and "" are treated alike,
     * and timeOfEvent adds the current time in milliseconds. Every call logs under one fixed event
     * name, with the action carried inside the bundle. Nothing is sent when AppConstants.analytics
     * is null.
     */
    public static void logAnalyticsEvent(String event, String eventSource, String params,
                                         String videoId, String userId, String otherUserId,
                                         String screenName, String sourcescreen, String soundId,
                                         String categoryId, String recordingFilterName,
                                         String soundSection, String timeTaken,
                                         String countOfEvent, boolean timeOfEvent) {
        try {
            Bundle bundle = new Bundle();
            if (event != null && !event.isEmpty()) {
                bundle.putString("action", event);
            }
            if (eventSource != null && !eventSource.isEmpty()) {
                bundle.putString("eventSource", eventSource);
            }
            if (params != null && !params.isEmpty()) {
                bundle.putString("attributes", params);
            }
            if (videoId != null && !videoId.isEmpty()) {
                bundle.putString("videoId", videoId);
            }
            if (userId != null && !userId.isEmpty()) {
                bundle.putString("userId", userId);
            }
            if (otherUserId != null && !otherUserId.isEmpty()) {
                bundle.putString("otherUserId", otherUserId);
            }
            if (screenName != null && !screenName.isEmpty()) {
                bundle.putString("screenName", screenName);
            }
            if (sourcescreen != null && !sourcescreen.isEmpty()) {
                bundle.putString("sourcescreen", sourcescreen);
            }
            if (soundId != null && !soundId.isEmpty()) {
                bundle.putString("soundId", soundId);
            }
            if (categoryId != null && !categoryId.isEmpty()) {
                bundle.putString("categoryId", categoryId);
            }
            if (recordingFilterName != null && !recordingFilterName.isEmpty()) {
                bundle.putString("recordingFilterName", recordingFilterName);
            }
            if (soundSection != null && !soundSection.isEmpty()) {
                bundle.putString("soundSection", soundSection);
            }
            if (timeTaken != null && !timeTaken.isEmpty()) {
                bundle.putString("timeTaken", timeTaken);
            }
            if (countOfEvent != null && !countOfEvent.isEmpty()) {
                bundle.putString("countOfEvent", countOfEvent);
            }
            if (timeOfEvent) {
                bundle.putString("timeOfEvent", String.valueOf(System.currentTimeMillis()));
            }
            if (AppConstants.analytics != null) {
                AppConstants.analytics.logEvent("lantelixLogEvent", bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first task in the chain started by startEventUpload. It posts the event to the backend
     * in the background and then passes its Context result on to MoEngageEventTask.
     */
    public static class EventUploadTask extends AsyncTask<Context, String, Context> {
        VideoStats event;

        /**
         * stats.getName() must not be null, because it is logged as soon as the task is
         * constructed.
         */
        public EventUploadTask(VideoStats stats) {
            this.event = stats;
            Log.d("watch_video_s3", "done" + stats.getName().toString());
        }

        @Override
        protected Context doInBackground(Context... contexts) {
            try {
                JSONArray events = new JSONArray();
                JSONObject eventObject = new JSONObject();
                eventObject.put("name", event.getId());
                eventObject.put("attributes", event.getName().equalsIgnoreCase("") ?
                        "{}" : new JSONObject(event.getName().replace("\\\"", "`")));
                eventObject.put("original_ts", Calendar.getInstance().getTimeInMillis());
                eventObject.put("context", event.getDescription());
                eventObject.put("referrer", event.getUrl());
                events.put(eventObject);

                // events always holds one entry at this point, so appStartTs is the real gate:
                // until it is set above zero, the event is dropped without being posted.
                if (events.length() > 0 && AppConstants.appStartTs > 0) {
                    if (AppConstants.sharedPrefs == null)
                        AppConstants.sharedPrefs = getPreferences(contexts[0]);

                    // An error while adding a field is only printed, and the request still goes
                    // out with the fields added so far.
                    JSONObject params = new JSONObject();
                    try {
                        params.put("app_name", "Lantelix");
                        params.put("version_code", 168);
                        params.put("version_name", "1.2.95");
                        params.put("device_id", Settings.Secure.getString(contexts[0].getContentResolver(), Settings.Secure.ANDROID_ID));
                        params.put("device_info", AppConstants.deviceInfo);
                        params.put("ip_address", AppConstants.ipAddressInfo);
                        // Mobile data takes priority over wifi; with neither, the field is an
                        // empty string.
                        params.put("network", NetworkUtils.isOnMobileData(contexts[0]) ?
                                "cellular" : NetworkUtils.isOnWifi(contexts[0]) ? "wifi" : "");
                        params.put("locale", contexts[0].getResources().getConfiguration().locale.getLanguage());
                        params.put("user_id", AppConstants.sharedPrefs.getString(AppConstants.userIdKey, ""));
                        params.put("location", "");
                        params.put("ts_offset", 19800000);
                        params.put("app_start_ts", AppConstants.appStartTs);
                        params.put("events", events);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ApiRequester.postRequest(
                            contexts[0], AppConstants.eventsUrl, params,
                            new ApiCallback() {
                                @Override
                                public void success(String response) {
                                    try {
                                        Log.d("watch_video_s3", "done" + response);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void failure(String error) {
                                    // The failure toast uses the context passed to execute, so it
                                    // appears only after the response arrives, possibly on another
                                    // screen.
                                    Toast.makeText(contexts[0], error, Toast.LENGTH_SHORT).show();
                                }
                            }
                    );
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The context is returned even after a failure, so onPostExecute can still start the
            // next task in the chain.
            return contexts[0];
        }

        @Override
        protected void onPostExecute(Context ctx) {
            super.onPostExecute(ctx);
            // onPostExecute runs on the main thread, where AsyncTask.execute must be called, so
            // the next task is started here and not inside doInBackground.
            new MoEngageEventTask(event).execute(ctx);
        }
    }

    /**
     * The second link in the chain: it sends the event to MoEngage in the background, then starts
     * AppsFlyerEventTask with the same context.
     */
    public static class MoEngageEventTask extends AsyncTask<Context, String, Context> {
        VideoStats event;

        public MoEngageEventTask(VideoStats stats) {
            this.event = stats;
        }

        @Override
        protected Context doInBackground(Context... contexts) {
            try {
                // The timestamp is taken when this task runs, so it is later than the one in the
                // backend upload.
                sendMoEngageEvent(contexts[0], event, Calendar.getInstance().getTimeInMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return contexts[0];
        }

        @Override
        protected void onPostExecute(Context ctx) {
            super.onPostExecute(ctx);
            new AppsFlyerEventTask(event).execute(ctx);
        }
    }

    /**
     * The third link in the chain: it sends the event to AppsFlyer, then starts FirebaseEventTask.
     */
    public static class AppsFlyerEventTask extends AsyncTask<Context, String, Context> {
        VideoStats event;

        public AppsFlyerEventTask(VideoStats stats) {
            this.event = stats;
        }

        @Override
        protected Context doInBackground(Context... contexts) {
            try {
                sendAppsFlyerEvent(contexts[0], event, Calendar.getInstance().getTimeInMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return contexts[0];
        }

        @Override
        protected void onPostExecute(Context ctx) {
            super.onPostExecute(ctx);
            new FirebaseEventTask(event).execute(ctx);
        }
    }

    /**
     * The last link in the chain; its onPostExecute starts nothing further.
     */
    public static class FirebaseEventTask extends AsyncTask<Context, String, Context> {
        VideoStats event;

        public FirebaseEventTask(VideoStats stats) {
            this.event = stats;
        }

        @Override
        protected Context doInBackground(Context... contexts) {
            try {
                sendFirebaseEvent(contexts[0], event, Calendar.getInstance().getTimeInMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return contexts[0];
        }

        @Override
        protected void onPostExecute(Context ctx) {
            super.onPostExecute(ctx);
        }
    }

    /**
     * Builds one flat property set and tracks it under event.getId(). It holds fixed app fields,
     * every deviceInfo and ipAddressInfo entry under device_info_ and ip_address_ prefixes,
     * network, locale, the stored user id and the event's JSON attributes. Unlike the backend
     * upload, the referrer comes from AppConstants.referrer, not event.getUrl().
     */
    static void sendMoEngageEvent(Context context, VideoStats event, long timeInMillis) {
        try {
            com.moengage.core.Properties moEData = new com.moengage.core.Properties();
            moEData.addAttribute("app_name", "Lantelix");
            moEData.addAttribute("version_code", 168);
            moEData.addAttribute("version_name", "1.2.95");
            moEData.addAttribute("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            // Each group sits in its own try, so a null or failing deviceInfo skips only these
            // entries and the event is still sent.
            try {
                Iterator<String> deviceInfoKeys = AppConstants.deviceInfo.keys();
                while (deviceInfoKeys.hasNext()) {
                    String deviceInfoKey = ((String) deviceInfoKeys.next()).trim();
                    Object deviceInfoValue = AppConstants.deviceInfo.get(deviceInfoKey);
                    moEData.addAttribute("device_info_" + deviceInfoKey.trim(), deviceInfoValue);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Iterator<String> ipAddressKeys = AppConstants.ipAddressInfo.keys();
                while (ipAddressKeys.hasNext()) {
                    String ipAddressKey = ((String) ipAddressKeys.next()).trim();
                    Object ipAddressValue = AppConstants.ipAddressInfo.get(ipAddressKey);
                    moEData.addAttribute("ip_address_" + ipAddressKey.trim(), ipAddressValue);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            moEData.addAttribute("network", NetworkUtils.isOnMobileData(context) ?
                    "cellular" : NetworkUtils.isOnWifi(context) ? "wifi" : "");
            moEData.addAttribute("locale", context.getResources().getConfiguration().locale.getLanguage());
            // user_id is left out, not sent empty, when the preferences are not loaded.
            if (AppConstants.sharedPrefs != null)
                moEData.addAttribute("user_id", AppConstants.sharedPrefs.getString(AppConstants.userIdKey, ""));
            moEData.addAttribute("location", "");
            moEData.addAttribute("ts_offset", 19800000);
            try {
                // All backslashes are removed before parsing, unlike the backtick rule in
                // EventUploadTask. If the result is not a JSON object, no attributes_ fields are
                // added, but the event is still tracked.
                JSONObject innerObject = new JSONObject(event.getName().replace("\\", ""));
                Iterator<String> keys = innerObject.keys();
                while (keys.hasNext()) {
                    String key = ((String) keys.next()).trim();
                    Object value = innerObject.get(key);
                    if (value instanceof JSONObject) {
                        try {
                            Iterator<String> keys_int = ((JSONObject) value).keys();
                            while (keys_int.hasNext()) {
                                String key_int = (String) keys_int.next();
                                Object value_nested = ((JSONObject) value).get(key_int);
                                // A nested object is written one entry per key. For
                                // {"a":{"x":1,"y":2}}, attributes_a_x is 1 and attributes_a_y is 2.
                                moEData.addAttribute("attributes_" + key.trim() + "_" + key_int.trim(), value_nested);
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    } else {
                        moEData.addAttribute("attributes_" + key.trim(), value);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            moEData.addAttribute("original_ts", timeInMillis);
            moEData.addAttribute("context", event.getDescription());
            moEData.addAttribute("referrer", AppConstants.referrer);
            MoEHelper.getInstance(context).trackEvent(event.getId(), moEData);
            Log.d("watch_video_moengage", event.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the MoEngage and Firebase versions, deviceInfo and ipAddressInfo go in as whole
     * objects and the attributes as the backslash-stripped string, with no flattening. When
     * AppConstants.sharedPrefs is null, user_id is left out.
     */
    static void sendAppsFlyerEvent(Context context, VideoStats event, long timeInMillis) {
        try {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("app_name", "Lantelix");
            eventValue.put("version_code", 168);
            eventValue.put("version_name", "1.2.95");
            eventValue.put("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            eventValue.put("device_info", AppConstants.deviceInfo);
            eventValue.put("ip_address", AppConstants.ipAddressInfo);
            eventValue.put("network", NetworkUtils.isOnMobileData(context) ?
                    "cellular" : NetworkUtils.isOnWifi(context) ? "wifi" : "");
            eventValue.put("locale", context.getResources().getConfiguration().locale.getLanguage());
            if (AppConstants.sharedPrefs != null)
                eventValue.put("user_id", AppConstants.sharedPrefs.getString(AppConstants.userIdKey, ""));
            eventValue.put("location", "");
            eventValue.put("ts_offset", 19800000);
            eventValue.put("attributes", event.getName().replace("\\", ""));
            eventValue.put("original_ts", timeInMillis);
            eventValue.put("context", event.getDescription());
            eventValue.put("referrer", AppConstants.referrer); //Referrer
            AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(), event.getId(), eventValue);
            Log.d("watch_video_appsflyer", event.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flattens the same way as sendMoEngageEvent, but turns every flattened value into a string
     * with String.valueOf for putString, so a JSON null becomes "null". version_code, ts_offset
     * and original_ts keep their numeric types. The event is logged under event.getId() only when
     * AppConstants.analytics is set.
     */
    static void sendFirebaseEvent(Context context, VideoStats event, long timeInMillis) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("app_name", "Lantelix");
            bundle.putInt("version_code", 168);
            bundle.putString("version_name", "1.2.95");
            bundle.putString("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            try {
                Iterator<String> deviceInfoKeys = AppConstants.deviceInfo.keys();
                while (deviceInfoKeys.hasNext()) {
                    String deviceInfoKey = ((String) deviceInfoKeys.next()).trim();
                    Object deviceInfoValue = AppConstants.deviceInfo.get(deviceInfoKey);
                    bundle.putString("device_info_" + deviceInfoKey.trim(), String.valueOf(deviceInfoValue));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Iterator<String> ipAddressKeys = AppConstants.ipAddressInfo.keys();
                while (ipAddressKeys.hasNext()) {
                    String ipAddressKey = ((String) ipAddressKeys.next()).trim();
                    Object ipAddressValue = AppConstants.ipAddressInfo.get(ipAddressKey);
                    bundle.putString("ip_address_" + ipAddressKey.trim(), String.valueOf(ipAddressValue));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            bundle.putString("network", NetworkUtils.isOnMobileData(context) ?
                    "cellular" : NetworkUtils.isOnWifi(context) ? "wifi" : "");
            bundle.putString("locale", context.getResources().getConfiguration().locale.getLanguage());
            if (AppConstants.sharedPrefs != null)
                bundle.putString("user_id", AppConstants.sharedPrefs.getString(AppConstants.userIdKey, ""));
            bundle.putString("location", "");
            bundle.putLong("ts_offset", 19800000);
            try {
                JSONObject innerObject = new JSONObject(event.getName().replace("\\", ""));
                Iterator<String> keys = innerObject.keys();
                while (keys.hasNext()) {
                    String key = ((String) keys.next()).trim();
                    Object value = innerObject.get(key);
                    if (value instanceof JSONObject) {
                        try {
                            Iterator<String> keys_int = ((JSONObject) value).keys();
                            while (keys_int.hasNext()) {
                                String key_int = (String) keys_int.next();
                                Object value_nested = ((JSONObject) value).get(key_int);
                                // The same rule as in sendMoEngageEvent applies: one entry per
                                // nested key.
                                bundle.putString("attributes_" + key.trim() + "_" + key_int.trim(), String.valueOf(value_nested));
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    } else {
                        bundle.putString("attributes_" + key.trim(), String.valueOf(value));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            bundle.putLong("original_ts", timeInMillis);
            bundle.putString("context", event.getDescription());
            bundle.putString("referrer", AppConstants.referrer); //Referrer
            if (AppConstants.analytics != null) {
                AppConstants.analytics.logEvent(event.getId(), bundle);
            }
            Log.d("watch_video_firebase", event.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads static Build fields and the default display's metrics. context must be an Activity:
     * any other type fails the cast inside the try, and the whole result falls back to an empty
     * object.
     */
    public static JSONObject getDeviceInfo(Context context) {
        try {
            JSONObject device_info = new JSONObject();
            device_info.put("device", Build.DEVICE);
            device_info.put("model", Build.MODEL);
            device_info.put("manufacture", Build.MANUFACTURER);
            device_info.put("brand", Build.BRAND);
            device_info.put("type", Build.TYPE);
            device_info.put("os_version", Build.VERSION.RELEASE);
            device_info.put("serial", Build.SERIAL);
            device_info.put("display", Build.DISPLAY);
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            // density is the scale factor times 160, so a factor of 2.0 gives "320 dpi" and 1.5
            // gives "240 dpi".
            String density = (String.valueOf((int) (dm.density * 160)) + " dpi");
            device_info.put("height", dm.heightPixels);
            device_info.put("width", dm.widthPixels);
            device_info.put("density", density);
            return device_info;
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    /**
     * Any exception from the CommonUtils lookups discards all four fields and returns an empty
     * object instead.
     */
    public static JSONObject getNetworkInfo(Context context) {
        try {
            JSONObject network_info = new JSONObject();
            network_info.put("mac_wlan0", CommonUtils.getMacAddress("wlan0"));
            network_info.put("mac_eth0", CommonUtils.getMacAddress("eth0"));
            network_info.put("IPv4", CommonUtils.getIPAddress(true));
            network_info.put("IPv6", CommonUtils.getIPAddress(false));
            return network_info;
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    /**
     * Needs an Activity, because both the focused view and the input method service come from it.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
