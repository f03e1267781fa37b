/*
 * Runs a video upload as a foreground service. onStartCommand reads the clip and its details from
 * the intent, then either asks the server for signed upload URLs or resumes from a saved
 * DraftStore. Video, thumbnail and, when no library sound is chosen, audio are PUT to those URLs
 * on AsyncTask threads, and each result feeds checkUploadsComplete, which counts completions in
 * completedUploads. Once all are in, updateUploadStatus reports success or the failed types.
 * Success leads to uploadVideoMetadata; an error triggers one automatic re-upload of the files the
 * server lists and then a report to the UploadCallback. Each ending path resets shared state and
 * stops the service.
 */
package com.lantelix.tv.services;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.daasuu.gpuv.composer.GPUMp4Composer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.lantelix.tv.drafts.DraftInfo;
import com.lantelix.tv.drafts.DraftItem;
import com.lantelix.tv.drafts.DraftStore;
import com.lantelix.tv.home.VideoStats;
import com.lantelix.tv.homePages.HomeActivity;
import com.lantelix.tv.upload.UploadHandler;
import com.lantelix.tv.utilities.ApiCallback;
import com.lantelix.tv.utilities.ApiRequester;
import com.lantelix.tv.utilities.AnalyticsHelper;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.videoEditor.VideoEditorActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bound clients reach this service through UploadServiceBinder, for example to set the listener.
 * The upload itself is driven by start intents.
 */
public class VideoUploadService extends Service {

    /**
     * Android creates services through this no-argument constructor, so the listener is supplied
     * afterwards with setListener.
     */
    public VideoUploadService() {
    }

    Uri videoUri;
    /**
     * Parsed from the taggedUsers extra. When it is null, it is left out of both the metadata
     * request and the failure stats.
     */
    public JSONObject taggedUsers;
    SharedPreferences sharedPreferences;
    /**
     * Receives the final outcome: status 1 with the video path on success, or status 0 with a
     * DraftStore on failure.
     */
    UploadCallback listener;
    String description;
    boolean bound;

    /**
     * Numeric ids read from the intent. visibility defaults to 2 and the other three default to 0.
     */
    int visibility, reaction, language, category;
    /**
     * Counts the finished uploads of the current round, whether they succeeded or failed.
     * checkUploadsComplete acts when the count reaches 3 (no library sound) or 2.
     * processUploadFiles seeds it with the number of uploads already done.
     */
    private int completedUploads = 0;

    Uri soundUri;
    private final IBinder binder = new UploadServiceBinder();

    /**
     * Set by checkUploadsComplete for each type that failed. updateUploadStatus turns these flags
     * into the resourceMap of files that need new URLs.
     */
    private boolean videoFailed = false, soundFailed = false, thumbFailed = false;
    private String draftDescription = "";
    private String draftTitle = "";
    private String draftCaption = "";
    /**
     * Filled from the server replies. DraftInfo name, path and extension hold fileType, server
     * file name and signed URL.
     */
    ArrayList<DraftInfo> uploadFiles = new ArrayList<>();

    /**
     * Server file names of the parts. They are set when each upload starts and are sent with the
     * metadata and the failure stats.
     */
    String videoFileName = "";
    String thumbFileName = "";
    String soundFileName = "";
    private String originalVideoId;

    /**
     * Size of the scaled thumbnail file, such as "37KB". It is only reported in failure stats.
     */
    private String thumbFileSize = "";
    /**
     * Copied from AppConstants.selectedSoundId on each URL request. "null", "" or "0" means no
     * library sound, so an audio_file from soundUri is uploaded.
     */
    private String soundId = "";
    /**
     * Issued by the upload-URL and status replies. It ties status reports to the issued files and
     * is handed back inside retry models.
     */
    String transactionId;
    boolean serverSuccess;
    private int retryCount = 0;
    private String uploadError = "";
    private String topicId = "",hashtags = "" ;
    private String startDate = "",endDate = "";
    String pendingLabel = "", pendingTopicName = "", pendingNote = "";
    String soundName;

    /**
     * Owned by this service while uploading. It is taken from AppConstants.placeholderBitmap,
     * which is then cleared, and handed back by resetUploadState(true).
     */
    private Bitmap thumbnail;
    private Handler handler;
    /**
     * Allows exactly one automatic re-upload per service instance after an error status. Nothing
     * shown sets it back to true.
     */
    boolean firstAttempt = true;
    /**
     * The DraftItem from the draftModel extra, passed back unchanged to the listener.
     */
    DraftItem draft;

    /********************
     * APIs
     **************/

    private void getUploadUrls(String source) {
        AnalyticsHelper.trackScreen("VideoUploadService", "getUploadUrls");
        // Clears the counters and failure flags of any earlier round. Passing false leaves
        // AppConstants.placeholderBitmap alone so the next lines can take it.
        resetUploadState(false);

        try {
            // Takes ownership of the shared placeholder bitmap. Clearing the global means only
            // this service holds it until resetUploadState(true) returns it.
            thumbnail = AppConstants.placeholderBitmap;
            AppConstants.placeholderBitmap = null;
            // Read after the reset, because the reset blanked soundId.
            soundId = AppConstants.selectedSoundId;
            retryCount += 1;
            JSONObject requestJson = new JSONObject();
            // Here "null", "" or "0" means no library sound, and only then is an audio_file
            // URL requested.
            boolean hasSound = !(soundId.equalsIgnoreCase("null") || soundId.equalsIgnoreCase("") || soundId.equalsIgnoreCase("0"));

            try {
                JSONObject resourceMapJson = new JSONObject();
                // Requests one signed URL per file type, each keyed by its type with its file
                // extension as the value.
                resourceMapJson.put("video_file", "mp4");
                resourceMapJson.put("video_thumb", "jpg");

                if (!hasSound) {
                    resourceMapJson.put("audio_file", "aac");
                }

                requestJson.put("resourceMap", resourceMapJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // UploadUrlsCallback handles the reply: it fills uploadFiles and transactionId, then
            // starts the uploads on the main thread.
            ApiRequester.postWithAuth(this, AppConstants.UPLOAD_URLS_URL, requestJson, new UploadUrlsCallback(this, hasSound, requestJson));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadVideoMetadata() {
        try {
            // Posts the final metadata from a new thread. This is only reached after
            // updateUploadStatus received a success reply for a success status.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final JSONObject params = new JSONObject();
                    try {
                        String soundId = VideoUploadService.this.soundId;
                        String soundFileName = "";
                        // Exactly one of soundId and soundFileName is sent. A library sound sends
                        // its id with an empty file name; otherwise the id is empty and the
                        // uploaded audio's server name is sent.
                        if (VideoUploadService.this.soundId.equalsIgnoreCase("null") || VideoUploadService.this.soundId.equalsIgnoreCase("") || VideoUploadService.this.soundId.equalsIgnoreCase("0")) {
                            soundId = "";
                            soundFileName = VideoUploadService.this.soundFileName;
                        }
                        params.put("fileName", VideoUploadService.this.videoFileName);
                        params.put("thumbFileName", VideoUploadService.this.thumbFileName);
                        params.put("soundId", soundId);
                        params.put("soundFileName", soundFileName);
                        params.put("description", VideoUploadService.this.description);
                        params.put("visibility", VideoUploadService.this.visibility);
                        params.put("reaction", VideoUploadService.this.reaction);
                        params.put("language", VideoUploadService.this.language);
                        params.put("originalVideoId",VideoUploadService.this.originalVideoId);
                        params.put("category", VideoUploadService.this.category);
                        if(VideoUploadService.this.taggedUsers != null) {
                            params.put("taggedUsers",VideoUploadService.this.taggedUsers);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Time of this call. It is logged beside the three upload times so crash
                    // reports show the order of events.
                    final long uploadStatusApiTime = Calendar.getInstance().getTimeInMillis();
                    ApiRequester.postWithAuth(VideoUploadService.this, AppConstants.UPLOAD_METADATA_URL, params, new ApiCallback() {
                        @Override
                        public void success(String successResponse) {
                            try {
                                successResponse.toString();
                                // Clearing uploadInProgress stops onStartCommand from requesting
                                // new URLs for this clip.
                                AppConstants.uploadInProgress = false;
                                HomeActivity.downloadProgressLayout.setVisibility(View.GONE);
                                HomeActivity.uploadedLayout.setVisibility(View.VISIBLE);
                                HomeActivity.retryButton.setVisibility(View.GONE);
                                final String message = "Your Video is uploaded Successfully";
                                int uplVisibility = 0;
                                String vidId = "";

                                // visibility and videoId are optional. A reply that is not JSON
                                // keeps 0 and an empty id.
                                try {
                                    JSONObject successJson = new JSONObject(successResponse);
                                    uplVisibility = successJson.optInt("visibility",0);
                                    vidId = successJson.optString("videoId","");
                                } catch (Exception e) {

                                }
                                try {
                                    // Hands the thumbnail back to AppConstants.placeholderBitmap
                                    // before the listener runs.
                                    resetUploadState(true);
                                    AppConstants.uploadPending = false;
                                    sendUploadComplete(vidId);
                                    // Status 1 marks success; the local video path and the
                                    // server's visibility go to the listener.
                                    listener.onUploaded(1, message, videoUri.getPath(), draft, null, uplVisibility);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    FirebaseCrashlytics.getInstance().recordException(ex);
                                }
                                // Leaves the foreground and ends the service whether or not the
                                // listener call threw.
                                stopForeground(true);
                                stopSelf();

                            } catch (Exception e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                                FirebaseCrashlytics.getInstance().recordException(
                                        new Exception("Api Name: uploadVideoMetadata | Params: " + params.toString()
                                                + " | uploadStatusApiTime-videoUploadTime-thumbUploadTime-soundUploadTime = " + uploadStatusApiTime + "-" + videoUploadTime + "-" + thumbUploadTime + "-" + soundUploadTime + " | Error: " + successResponse));
                            }
                        }

                        @Override
                        public void failure(String errorResponse) {
                            try {
                                // Sends a failure event with every known file detail plus the
                                // timing line.
                                sendUploadFailure("Api Name: uploadVideoMetadata | Params: " + params.toString()
                                        + " | uploadStatusApiTime-videoUploadTime-thumbUploadTime-soundUploadTime = " + uploadStatusApiTime + "-" + videoUploadTime + "-" + thumbUploadTime + "-" + soundUploadTime + " | Error: " + errorResponse);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            HomeActivity.downloadProgressLayout.setVisibility(View.GONE);
                            HomeActivity.uploadedLayout.setVisibility(View.VISIBLE);
                            AppConstants.uploadInProgress = false;
                            // Builds a retry model for the listener. The transaction id goes in
                            // through setUserId, and the draft title, caption and description go
                            // in through setCacheKey, setLastSyncTime and setOwner.
                            DraftStore uploadingDraftModel = new DraftStore();
                            uploadingDraftModel.setUserId(transactionId);
                            uploadingDraftModel.setCacheKey(draftTitle);
                            uploadingDraftModel.setLastSyncTime(draftCaption);
                            uploadingDraftModel.setOwner(draftDescription);

                            try {
                                resetUploadState(true);
                                // Status 0 with this model reports the failure.
                                listener.onUploaded(0, "Error", null, draft, uploadingDraftModel, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }

                            FirebaseCrashlytics.getInstance().recordException(
                                    new Exception("Api Name: uploadVideoMetadata | Params: " + params.toString()
                                            + " | uploadStatusApiTime-videoUploadTime-thumbUploadTime-soundUploadTime = " + uploadStatusApiTime + "-" + videoUploadTime + "-" + thumbUploadTime + "-" + soundUploadTime + " | Error: " + errorResponse));

                            stopForeground(true);
                            stopSelf();
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Time of the latest 200 response for each part, 0 until then. These values are only used in
     * crash-report text.
     */
    long videoUploadTime = 0, thumbUploadTime = 0, soundUploadTime = 0;

    private void updateUploadStatus(final String status) {
        AnalyticsHelper.trackScreen("VideoUploadService", "updateUploadFileStatus");
        try {
            final JSONObject requestJson = new JSONObject();
            soundId.equalsIgnoreCase("null");
            try {
                // The transaction id ties this report to the files issued by the last URL request.
                requestJson.put("transactionId", transactionId);
                requestJson.put("status", status);
                // For any status other than success, the map lists only the failed types, so the
                // server can re-issue URLs just for those. For example, a failed thumbnail alone
                // sends {video_thumb: jpg}.
                if (!status.equalsIgnoreCase("success")) {
                    JSONObject resourceMapJson = new JSONObject();
                    if (videoFailed) {
                        resourceMapJson.put("video_file", "mp4");
                    }
                    if (thumbFailed) {
                        resourceMapJson.put("video_thumb", "jpg");
                    }
                    // Audio is only reported when no library sound is in use, since no audio
                    // upload happens otherwise.
                    if (soundId.equalsIgnoreCase("null") || soundId.equalsIgnoreCase("") || soundId.equalsIgnoreCase("0")) {
                        if (soundFailed) {
                            resourceMapJson.put("audio_file", "aac");
                        }
                    }
                    requestJson.put("resourceMap", resourceMapJson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final long uploadStatusApiTime = Calendar.getInstance().getTimeInMillis();
            ApiRequester.postWithAuth(VideoUploadService.this, AppConstants.UPLOAD_STATUS_URL, requestJson, new ApiCallback() {
                @Override
                public void success(String successResponse) {
                    try {
                        JSONObject successJson = new JSONObject(successResponse);
                        serverSuccess = successJson.optBoolean("success");
                        // Metadata is posted only when the server agrees and the reported status
                        // was success. Any other combination goes to the retry path.
                        if (serverSuccess && status.equalsIgnoreCase("success")) {
                            uploadVideoMetadata();
                        } else {
                            FirebaseCrashlytics.getInstance().recordException(
                                    new Exception("Api Name: uploadStatus | Params: " + requestJson.toString()
                                            + " | uploadStatusApiTime-videoUploadTime-thumbUploadTime-soundUploadTime = " + uploadStatusApiTime + "-" + videoUploadTime + "-" + thumbUploadTime + "-" + soundUploadTime + " | Error: " + successResponse));
                            DraftStore uploadingDraftModel = null;
                            // The transaction id from this reply replaces the old one for the
                            // retry round.
                            transactionId = successJson.optString("transactionId");

                            // Without uploadFiles in the reply, the model stays null.
                            if (successJson.has("uploadFiles")) {
                                JSONArray uploadedFiles = successJson.getJSONArray("uploadFiles");
                                uploadFiles = new ArrayList<>();
                                for (int i = 0; i < uploadedFiles.length(); i++) {
                                    DraftInfo draftInfo = new DraftInfo();
                                    JSONObject singleJson = uploadedFiles.getJSONObject(i);
                                    String fileType = singleJson.optString("fileType");
                                    String fileName = singleJson.optString("fileName");
                                    String signedUrl = singleJson.optString("signedUrl");
                                    draftInfo.setName(fileType);
                                    draftInfo.setPath(fileName);
                                    draftInfo.setExtension(signedUrl);
                                    uploadFiles.add(draftInfo);
                                }
                                uploadingDraftModel = new DraftStore();
                                uploadingDraftModel.setUserId(transactionId);

                                if (soundId.equalsIgnoreCase("null") || soundId.equalsIgnoreCase("") || soundId.equalsIgnoreCase("0")) {
                                    // version records how many uploads count as already done: the
                                    // expected total minus the files still to send. With no
                                    // library sound and one file returned, 3 - 1 = 2, so one more
                                    // completion reaches the total of 3.
                                    uploadingDraftModel.setVersion(3 - uploadFiles.size());
                                } else {
                                    uploadingDraftModel.setVersion(2 - uploadFiles.size());
                                }

                                uploadingDraftModel.setItems(uploadFiles);
                            }

                            // On the first error, the flags are cleared and the returned files are
                            // re-uploaded at once. A second error ends the upload and hands the
                            // model to the listener.
                            if (firstAttempt) {
                                firstAttempt = false;
                                videoFailed = false;
                                soundFailed = false;
                                thumbFailed = false;
                                processUploadFiles(uploadingDraftModel);
                            } else {
                                try {
                                    resetUploadState(true);
                                    listener.onUploaded(0, String.format("Oops. Something went wrong in uploading your %s. Please try again.",
                                            "video"), null, draft, uploadingDraftModel, 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }

                                stopForeground(true);
                                stopSelf();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(String errorResponse) {
                    // A failed status call only shows a toast and logs. No state is reset and the
                    // service is not stopped here.
                    try {
                        Toast.makeText(VideoUploadService.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        FirebaseCrashlytics.getInstance().recordException(
                                new Exception("Api Name: uploadStatus | Params: " + requestJson.toString()
                                        + " | uploadStatusApiTime-videoUploadTime-thumbUploadTime-soundUploadTime = " + uploadStatusApiTime + "-" + videoUploadTime + "-" + thumbUploadTime + "-" + soundUploadTime + " | Error: " + errorResponse));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /****************************
     * API HELPERS
     *******************/
    private void showUploadNotification() {
        try {
            Intent homeIntent = new Intent(this, HomeActivity.class);
            // Tapping the notification opens HomeActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, homeIntent, 0);

            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Notification channels exist from Android O on. Calling this on every start with the
            // same id does not create a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("default", "Default", NotificationManager.IMPORTANCE_HIGH);
                manager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default")
                    .setSmallIcon(android.R.drawable.stat_sys_upload)
                    .setContentTitle("Uploading Video")
                    .setContentText("Please wait! Video is uploading....")
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), android.R.drawable.stat_sys_upload))
                    .setContentIntent(pendingIntent);
            // Promotes the service to the foreground under notification id 101. The
            // stopForeground(true) calls on the ending paths remove the notification.
            startForeground(101, builder.build());

        } catch (Exception ex) {
            // A notification failure is only logged as an analytics event; the upload continues
            // without foreground status.
            AppHelper.logAnalyticsEvent("VideoUploadEventFailed", "", "Video", "", AppConstants.uploadSource, "", "Notification", "VideoUploadService", "",
                    "", "","","","",false);
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private boolean ensureCacheDir() {
        // Returns true when the app directory already exists or mkdirs created it, and false if
        // creation failed or threw.
        boolean createDir = false;
        try {
            File dir = new File(AppConstants.appDirPath);
            if (!dir.exists()) createDir = dir.mkdirs();
            else createDir = true;
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return createDir;
    }

    /**
     * Called once per upload from the task threads, whether it succeeded or failed. Each call adds
     * one to the count, and a failure sets its type's flag. The call that brings the count exactly
     * to the expected total decides the status. Example with a library sound: video ok (count 1),
     * thumbnail fails (count 2), the total of 2 is reached with thumbFailed set, so
     * updateUploadStatus("error") runs.
     */
    public void checkUploadsComplete(MediaType2 type, boolean status) {
        try {
            completedUploads = completedUploads + 1;
            if (!status) {
                if (type == MediaType2.Video) {
                    videoFailed = true;
                }
                if (type == MediaType2.Sound) {
                    soundFailed = true;
                }
                if (type == MediaType2.Thum) {
                    thumbFailed = true;
                }
            }

            // The expected total is 3 without a library sound (audio_file included) and 2
            // otherwise. In the second case soundFailed is not checked.
            if (soundId.equalsIgnoreCase("null") || soundId.equalsIgnoreCase("") || soundId.equalsIgnoreCase("0")) {
                if (completedUploads == 3) {
                    if (!videoFailed && !soundFailed && !thumbFailed) {
                        updateUploadStatus("success");
                    } else {
                        updateUploadStatus("error");
                    }
                }
            } else {
                if (completedUploads == 2) {
                    if (!videoFailed && !thumbFailed) {
                        updateUploadStatus("success");
                    } else {
                        updateUploadStatus("error");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /** An upload's result as UploadHandler delivers it. */
    public void onUploadResult(MediaType2 type, boolean status) {
        // Forwards to checkUploadsComplete, so handler-delivered results count exactly like the
        // direct calls from the upload methods.
        checkUploadsComplete(type, status);
    }

    private void sendUploadFailure(String message) {
        try {
            VideoStats videoStats = new VideoStats();
            videoStats.setId("video_upload_failure");

            JSONObject nameJson = new JSONObject();
            // The sound file name is only reported when an audio file was part of the upload.
            String soundFileName = "";
            if (soundId.equalsIgnoreCase("null") || soundId.equalsIgnoreCase("") || soundId.equalsIgnoreCase("0")) {
                soundFileName = this.soundFileName;
            }
            nameJson.put("video_file_name", videoFileName);
            nameJson.put("thumb_file_name", thumbFileName);
            nameJson.put("sound_id", soundId);
            nameJson.put("sound_file_name", soundFileName);
            // Each size lookup has its own try, so a missing Uri only leaves that one key out.
            try {
                File videoFile = new File(videoUri.getPath());
                // Size in kilobytes by integer division: a 5,000,000-byte file gives 4882KB.
                long originalSize = videoFile.length() / 1024;
                nameJson.put("video_file_size", originalSize + "KB");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                nameJson.put("thumb_file_size", thumbFileSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                File soundFile = new File(soundUri.getPath());
                long soundSize = soundFile.length() / 1024;
                nameJson.put("sound_file_size", soundSize + "KB");
            } catch (Exception e) {
                e.printStackTrace();
            }
            nameJson.put("description", description);
            nameJson.put("language", language);
            nameJson.put("category",category);
            if(taggedUsers != null)
            {
                nameJson.put("tagged_user",taggedUsers);
            }
            nameJson.put("speed_controls", AppConstants.speedControls);
            nameJson.put("filter","");
            nameJson.put("live_filter",AppConstants.liveFilter);
            nameJson.put("live_filter_position",AppConstants.liveFilterPosition);
            // Whole seconds since AppConstants.uploadStartTime.
            nameJson.put("time_taken", (Calendar.getInstance().getTimeInMillis() - AppConstants.uploadStartTime) / 1000);
            nameJson.put("categories", category);
            nameJson.put("sound_id", soundId);
            nameJson.put("hashtags", "");
            nameJson.put("original_video_id", originalVideoId);
            nameJson.put("reaction",reaction);
            nameJson.put("privacy_mode",visibility);
            nameJson.put("fail_reason", message);
            // The whole JSON becomes the stat's name, and AppHelper.startEventUpload sends it.
            videoStats.setName(nameJson.toString());
            videoStats.setDescription("videoupload");
            AppHelper.startEventUpload(this, videoStats);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendUploadComplete(String videoId) {
        try {
            VideoStats videoStats = new VideoStats();
            videoStats.setId("video_upload_complete");

            JSONObject nameJson = new JSONObject();
            // An empty topicId produces a plain upload event with the user id and, when the server
            // returned one, the video id. Otherwise an "opinion" event is sent with the topic
            // fields from the intent.
            if (topicId.equals("")) {
                nameJson.put("user_id", AppConstants.sharedPrefs.getString(AppConstants.USER_ID_KEY, ""));
                if (!TextUtils.isEmpty(videoId)) {
                    nameJson.put("video_id", videoId);
                }
                videoStats.setName(nameJson.toString());
                videoStats.setDescription("videoupload");

            } else {
                nameJson.put("topic_id", topicId);
                nameJson.put("hashtags", hashtags);
                nameJson.put("start_date", startDate);
                nameJson.put("end_date", endDate);
                videoStats.setName(nameJson.toString());
                videoStats.setDescription("opinion");
            }

            AppHelper.startEventUpload(this, videoStats);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts or ends a round by clearing the sound id, counters and failure flags. With true, the
     * thumbnail goes back to AppConstants.placeholderBitmap for a later attempt. Either way, this
     * service drops its own reference.
     */
    private void resetUploadState(boolean resetThumbnail) {
        this.soundId = "";
        retryCount = 0;
        this.uploadError = "";
        completedUploads = 0;
        if (resetThumbnail) {
            AppConstants.placeholderBitmap = thumbnail;
        }
        thumbnail = null;
        videoFailed = false;
        soundFailed = false;
        thumbFailed = false;
    }

    private void processUploadFiles(DraftStore uploadingDraftModel) {
        try {
            // Items list the files still to send, and version gives the number of uploads already
            // counted as done.
            uploadFiles = uploadingDraftModel.getItems();
            int completedFiles = uploadingDraftModel.getVersion();
            completedUploads = completedFiles;
            // The Handler uses the main Looper, and the runnable starts the AsyncTasks there. A
            // null model throws above, and the catch below drops the work.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (uploadFiles != null) {
                        for (int i = 0; i < uploadFiles.size(); i++) {
                            if (uploadFiles.get(i).getName().equalsIgnoreCase("video_file")) {
                                videoFileName = uploadFiles.get(i).getPath();
                                new UploadVideoTask(uploadFiles.get(i).getExtension()).execute();
                            } else if (uploadFiles.get(i).getName().equalsIgnoreCase("video_thumb")) {
                                thumbFileName = uploadFiles.get(i).getPath();
                                new UploadThumbnailTask(uploadFiles.get(i).getExtension()).execute();
                            } else if (uploadFiles.get(i).getName().equalsIgnoreCase("audio_file")) {
                                soundFileName = uploadFiles.get(i).getPath();
                                new UploadSoundTask(uploadFiles.get(i).getExtension()).execute();
                            }
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * JPEG at quality 90, then Base64 with DEFAULT flags, which insert line breaks into the
     * output.
     */
    public String toBase64Jpeg(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        return android.util.Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

    }

    /**
     * PNG ignores the quality value. The bitmap is recycled, so callers must not use it
     * afterwards.
     */
    private byte[] toPngBytes(Bitmap bmp) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        bmp.recycle();
        return byteArray;
    }

    /****************************************
     * AWS UPLOADS
     ***********************************/

    public void uploadVideoFile(String url) {
        AnalyticsHelper.trackScreen("VideoUploadService", "uploadVideoOnUrl");
        // videoUri comes from the uri extra. The file is streamed with its exact length, so the
        // PUT carries a Content-Length instead of chunked encoding.
        File f = new File(videoUri.getPath());
        DefaultHttpClient client = null;
        InputStream instream = null;
        // Stays 0 until a status code is read. The catch uses it to count a failure only when none
        // was counted yet.
        int res = 0;
        try {
            client = new DefaultHttpClient();
            HttpPut httpPut = new HttpPut(url);
            instream = new FileInputStream(f);
            InputStreamEntity reqEntity = new InputStreamEntity(instream, f.length());
            reqEntity.setContentType("binary/octet-stream");
            reqEntity.setChunked(false);

            httpPut.setEntity(reqEntity);

            @SuppressLint("HardwareIds") final String android_id = android.provider.Settings.Secure.getString(getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
            // Device id and user id headers go with every PUT. x-amz-acl requests full control for
            // the bucket owner.
            httpPut.addHeader("deviceid", android_id);
            httpPut.addHeader("userid", AppConstants.sharedPrefs.getString(AppConstants.USER_ID_KEY, ""));
            httpPut.addHeader("x-amz-acl", "bucket-owner-full-control");
            // FirebasePerfHttpClient.execute runs the request on this client and records network
            // metrics for it.
            HttpResponse response = FirebasePerfHttpClient.execute(client, httpPut);
            res = response.getStatusLine().getStatusCode();

            // Only 200 counts as success. Any other code reports and counts a failure first, then
            // reads the response body for the crash log.
            if (res == 200) {
                videoUploadTime = Calendar.getInstance().getTimeInMillis();
                checkUploadsComplete(MediaType2.Video, true);
            } else {
                sendUploadFailure("video upload failed");
                checkUploadsComplete(MediaType2.Video, false);
                BufferedReader br = new BufferedReader(new InputStreamReader((response.getEntity().getContent())));
                String output;
                StringBuilder sb = new StringBuilder();
                try {
                    while ((output = br.readLine()) != null) {
                        sb.append(output);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                FirebaseCrashlytics.getInstance().recordException(
                        new Exception("Api Name: " + url
                                + " | File Length: " + f.length() + " | Error: " + response.getStatusLine().getStatusCode() + "-" + sb.toString()));

                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // res == 0 means the exception came before a status was read. After a status the
            // outcome was already counted, and counting it again would push completedUploads past
            // its total.
            if (res == 0) checkUploadsComplete(MediaType2.Video, false);
        } finally {
            closeUpload(instream, client);
        }
    }

    /** Closes an upload's file stream and shuts down its HTTP client, whichever were opened. */
    private static void closeUpload(InputStream instream, DefaultHttpClient client) {
        try {
            if (instream != null) instream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Shutting down the connection manager releases the connections of this client; each
        // upload creates its own client.
        if (client != null) client.getConnectionManager().shutdown();
    }

    public void uploadSoundFile(String url) {
        // soundUri comes from the sound_uri extra. Otherwise this is the same PUT and reporting as
        // uploadVideoFile, under MediaType2.Sound.
        File fileSound = new File(soundUri.getPath());
        DefaultHttpClient client = null;
        InputStream instream = null;
        int res = 0;
        try {
            client = new DefaultHttpClient();
            HttpPut httpPut = new HttpPut(url);
            instream = new FileInputStream(fileSound);
            InputStreamEntity reqEntity = new InputStreamEntity(instream, fileSound.length());
            reqEntity.setContentType("binary/octet-stream");
            reqEntity.setChunked(false);

            httpPut.setEntity(reqEntity);

            @SuppressLint("HardwareIds") final String android_id = android.provider.Settings.Secure.getString(getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
            httpPut.addHeader("deviceid", android_id);
            httpPut.addHeader("userid", AppConstants.sharedPrefs.getString(AppConstants.USER_ID_KEY, ""));
            httpPut.addHeader("x-amz-acl", "bucket-owner-full-control");
            HttpResponse response = FirebasePerfHttpClient.execute(client, httpPut);
            res = response.getStatusLine().getStatusCode();

            if (res == 200) {
                soundUploadTime = Calendar.getInstance().getTimeInMillis();
                checkUploadsComplete(MediaType2.Sound, true);
            } else {
                sendUploadFailure("sound upload failed");
                checkUploadsComplete(MediaType2.Sound, false);
                BufferedReader br = new BufferedReader(new InputStreamReader((response.getEntity().getContent())));
                String output;
                StringBuilder sb = new StringBuilder();
                try {
                    while ((output = br.readLine()) != null) {
                        sb.append(output);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                FirebaseCrashlytics.getInstance().recordException(
                        new Exception("Api Name: " + url
                                + " | File Length: " + fileSound.length() + " | Error: " + response.getStatusLine().getStatusCode() + "-" + sb.toString()));

                try {
                    br.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (res == 0) checkUploadsComplete(MediaType2.Sound, false);
        } finally {
            closeUpload(instream, client);
        }
    }

    public void uploadThumbnail(String url) {
        // A thumbnail is present only when one was taken from AppConstants.placeholderBitmap.
        // Without it, the method returns at once.
        Bitmap source = thumbnail;
        if (source != null) {
            // Scaled to 40% per side with filtering: a 1080x1920 bitmap becomes 432x768.
            Bitmap smallBitmap = Bitmap.createScaledBitmap(source, (int) (source.getWidth() * 0.4), (int) (source.getHeight() * 0.4), true);
            toBase64Jpeg(smallBitmap);
            File tempFile = null;
            try {
                // The temp file is named after the server file name without ".jpg". createTempFile
                // throws for a prefix shorter than three characters, which leaves tempFile null
                // and skips the upload.
                tempFile = File.createTempFile(thumbFileName.replace(".jpg", ""), ".jpg", getCacheDir());
                FileOutputStream stream = new FileOutputStream(tempFile);
                // toPngBytes also recycles smallBitmap.
                stream.write(toPngBytes(smallBitmap));
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (tempFile != null) {
                DefaultHttpClient client = null;
                InputStream instream = null;
                int res = 0;
                try {
                    // Size in whole kilobytes, kept for the failure stats.
                    long originalSize = tempFile.length() / 1024;
                    thumbFileSize = originalSize + "KB";
                    client = new DefaultHttpClient();
                    HttpPut httpPut = new HttpPut(url);
                    instream = new FileInputStream(tempFile);
                    InputStreamEntity reqEntity = new InputStreamEntity(instream, tempFile.length());
                    reqEntity.setContentType("binary/octet-stream");
                    reqEntity.setChunked(false);

                    httpPut.setEntity(reqEntity);

                    @SuppressLint("HardwareIds") final String android_id = android.provider.Settings.Secure.getString(getContentResolver(),
                            android.provider.Settings.Secure.ANDROID_ID);
                    httpPut.addHeader("deviceid", android_id);
                    httpPut.addHeader("userid", AppConstants.sharedPrefs.getString(AppConstants.USER_ID_KEY, ""));
                    httpPut.addHeader("x-amz-acl", "bucket-owner-full-control");

                    HttpResponse response = FirebasePerfHttpClient.execute(client, httpPut);
                    res = response.getStatusLine().getStatusCode();

                    if (res == 200) {
                        thumbUploadTime = Calendar.getInstance().getTimeInMillis();
                        checkUploadsComplete(MediaType2.Thum, true);
                    } else {
                        sendUploadFailure("thumb upload failed");
                        checkUploadsComplete(MediaType2.Thum, false);
                        BufferedReader br = new BufferedReader(new InputStreamReader((response.getEntity().getContent())));
                        String output;
                        StringBuilder sb = new StringBuilder();
                        try {
                            while ((output = br.readLine()) != null) {
                                sb.append(output);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        FirebaseCrashlytics.getInstance().recordException(
                                new Exception("Api Name: " + url
                                        + " | File Length: " + tempFile.length() + " | Error: " + response.getStatusLine().getStatusCode() + "-" + sb.toString()));

                        try {
                            br.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // As in uploadVideoFile, a failure is counted here only when no status code
                    // had been read.
                    if (res == 0) checkUploadsComplete(MediaType2.Thum, false);
                } finally {
                    closeUpload(instream, client);
                }
                // The temp file is removed after the attempt, whatever its outcome.
                tempFile.delete();
            }
        }
    }

    /****************************
     * LOCAL BINDER CLASS
     ******************************/

    public class UploadServiceBinder extends Binder {
        /**
         * Local binder: clients in the same process get the service object itself.
         */
        public VideoUploadService getService() {
            return VideoUploadService.this;
        }
    }

    /*****************
     * UPLOAD LISTENER
     ************/

    public void setListener(UploadCallback listener) {
        this.listener = listener;
    }

    /**
     * Constructor for direct creation with a listener; the system itself uses the no-argument
     * constructor.
     */
    public VideoUploadService(UploadCallback listener) {
        this.listener = listener;
    }

    /**********************
     * SERVICE CALLBACKS
     ****************/

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Every bind receives the same binder instance.
        return binder;
    }

    /**
     * Registered for video_upload_event in onCreate and unregistered when stopping. Its onReceive
     * does nothing.
     */
    private BroadcastReceiver uploadEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    public void onCreate() {
        try {
            this.sharedPreferences = AppHelper.getPreferences(this);
            // An UploadHandler bound to this service, which reports upload results through
            // onUploadResult.
            this.handler = new UploadHandler(this);
            LocalBroadcastManager.getInstance(this).registerReceiver(uploadEventReceiver, new IntentFilter("video_upload_event"));
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when clients bind again.
        return this.bound;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // composer is never assigned here; a set one ends in the error path
            if (composer != null) {
                throw null;
            }
            // Unregisters the receiver that onCreate registered before leaving the foreground.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadEventReceiver);
            stopForeground(true);
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    GPUMp4Composer composer;

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        try {
            // composer is never assigned here; a set one ends in the error path
            if (composer != null) {
                throw null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent, as a restarted sticky service receives, does nothing here beyond
            // returning START_STICKY.
            if (intent != null) {
                if (intent.getAction().equals("startservice")) {
                    // The service is made foreground before any extras are read.
                    showUploadNotification();
                    completedUploads = 0;
                    videoUri = Uri.parse(intent.getStringExtra("uri"));
                    try {
                        // sound_name is only passed back to the editor when the clip is missing.
                        if(intent.getExtras().containsKey("sound_name")) {
                            soundName = intent.getStringExtra("sound_name");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(intent.getExtras().containsKey("draftModel"))
                    {
                        draft = (DraftItem)intent.getExtras().get("draftModel");
                    }

                    // Topic extras are read together only when topic_id is present. A non-empty
                    // topicId later selects the "opinion" completion event.
                    if(intent.hasExtra("topic_id"))
                    {
                        topicId = intent.getStringExtra("topic_id");
                        hashtags = intent.getStringExtra("hashtags");
                        startDate = intent.getStringExtra("start_date");
                        endDate = intent.getStringExtra("end_date");
                    }

                    description = intent.getStringExtra("desc");
                    visibility = intent.getIntExtra("privacy_mode",2);
                    reaction = intent.getIntExtra("video_reaction",0);
                    originalVideoId = intent.getStringExtra("originalVideoId");
                    Log.d("====SERVICES","ID" + originalVideoId);
                    language = intent.getIntExtra("lang_id", 0);
                    category = intent.getIntExtra("category", 0);
                    try {
                        if(intent.getExtras().containsKey("taggedUsers")) {
                            String taggedUserData = intent.getStringExtra("taggedUsers");
                            if (taggedUserData != null) {
                                taggedUsers = new JSONObject(taggedUserData);
                            }
                        }
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // soundUri is read on every start, even when a library sound means no audio
                    // file will be uploaded.
                    soundUri = Uri.parse(intent.getStringExtra("sound_uri"));

                    if (intent.hasExtra(AppConstants.SOURCE_EXTRA)) {
                        intent.getExtras().getInt(AppConstants.SOURCE_EXTRA);
                    }
                    // A videoUploadModel extra resumes a failed round. The listed files are
                    // re-uploaded with version as the completed count, and no URL request is made.
                    if (intent.getExtras().get("videoUploadModel") != null) {
                        DraftStore uploadingDraftModel = (DraftStore) intent.getExtras().get("videoUploadModel");
                        // Takes the placeholder bitmap only if none is held, so that the thumbnail
                        // can be sent again.
                        if (thumbnail == null) {
                            thumbnail = AppConstants.placeholderBitmap;
                            AppConstants.placeholderBitmap = null;
                        }
                        processUploadFiles(uploadingDraftModel);
                    } else {
                        File videoFile = new File(videoUri.getPath());
                        // Uploading starts only when the clip exists and
                        // AppConstants.uploadInProgress is set. Otherwise this start does nothing
                        // more.
                        if ((videoFile).exists()) {
                            if (AppConstants.uploadInProgress) {
                                getUploadUrls("Home");
                            }
                        } else {
                            // A missing clip sends the user back to the editor with isError=y and
                            // the selected sound, then stops the service.
                            ensureCacheDir();
                            Intent start = new Intent(this, VideoEditorActivity.class);
                            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            start.putExtra("sources", "VideoUploadService");
                            start.putExtra("isError", "y");
                            this.soundId = AppConstants.selectedSoundId;
                            // isSelected is "yes" unless the id is the literal string "null".
                            start.putExtra("isSelected",this.soundId.equalsIgnoreCase("null") ? "" : "yes");
                            start.putExtra("sound_name", soundName);
                            start.putExtra("sound_id", soundId);
                            startActivity(start);
                            stopForeground(true);
                            stopSelf();
                        }
                    }
                } else if (intent.getAction().equals("stopservice")) {
                    // A stopservice intent ends the service without resetting upload state or
                    // informing the listener.
                    LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadEventReceiver);
                    stopForeground(true);
                    stopSelf();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service after it is killed, delivering a
        // null intent.
        return START_STICKY;
    }

    /*************************
     * ASYNC TASKS
     **********************/

    class UploadVideoTask extends AsyncTask<String, String, Bitmap> {
        String url = "";

        public UploadVideoTask(String url) {
            // The signed URL is trimmed of surrounding whitespace before use.
            this.url = url.trim();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Runs the blocking PUT off the main thread. With execute() on the default executor,
            // the three upload tasks run one after another.
            uploadVideoFile(this.url);
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap s) {
            // Nothing happens here; the result was already reported inside uploadVideoFile.
            super.onPostExecute(s);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    class UploadThumbnailTask extends AsyncTask<String, String, Bitmap> {
        String url = "";

        public UploadThumbnailTask(String url) {
            // The signed URL is trimmed of surrounding whitespace before use.
            this.url = url.trim();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Scales, writes and PUTs the thumbnail off the main thread, then reports through
            // checkUploadsComplete.
            uploadThumbnail(this.url);
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap s) {
            super.onPostExecute(s);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    class UploadSoundTask extends AsyncTask<String, String, Bitmap> {
        String url = "";

        public UploadSoundTask(String url) {
            // The signed URL is trimmed of surrounding whitespace before use.
            this.url = url.trim();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Only started for an audio_file entry, which exists when no library sound was chosen.
            uploadSoundFile(this.url);
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap s) {
            super.onPostExecute(s);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
