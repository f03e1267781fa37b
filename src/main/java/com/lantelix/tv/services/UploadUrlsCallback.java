/*
 * Handles the server's reply to the upload-URL request. It parses the JSON into the owning
 * VideoUploadService's success flag, transaction id and upload file list. It then posts
 * UploadUrlsReadyRunnable to the main thread to start the uploads. Any parse error is routed to
 * failure, which shows a toast and records the request and error in Crashlytics.
 */
package com.lantelix.tv.services;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lantelix.tv.drafts.DraftInfo;
import com.lantelix.tv.utilities.ApiCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class UploadUrlsCallback implements ApiCallback {
    final VideoUploadService service;
    /**
     * True when a library sound was chosen, in which case the runnable skips any audio_file entry.
     */
    final boolean hasSound;
    final JSONObject requestJson;

    UploadUrlsCallback(VideoUploadService service, boolean hasSound, JSONObject requestJson) {
        this.service = service;
        this.hasSound = hasSound;
        this.requestJson = requestJson;
    }

    @Override
    public void success(String successResponse) {
        try {
            JSONObject successJson = new JSONObject(successResponse);
            this.service.serverSuccess = successJson.optBoolean("success");
            this.service.transactionId = successJson.optString("transactionId");
            // getJSONArray throws when uploadFiles is missing, so such a reply goes to failure and
            // no upload starts.
            JSONArray uploadedFiles = successJson.getJSONArray("uploadFiles");
            // The list is replaced rather than appended to, so no entries from an earlier request
            // remain.
            this.service.uploadFiles = new ArrayList<>();
            for (int i = 0; i < uploadedFiles.length(); i++) {
                DraftInfo draftInfo = new DraftInfo();
                JSONObject singleJson = uploadedFiles.getJSONObject(i);
                String fileType = singleJson.optString("fileType");
                String fileName = singleJson.optString("fileName");
                String signedUrl = singleJson.optString("signedUrl");
                // Each DraftInfo carries a triple: name holds fileType, path holds the server file
                // name, and extension holds the signed URL the file is PUT to.
                draftInfo.setName(fileType);
                draftInfo.setPath(fileName);
                draftInfo.setExtension(signedUrl);
                this.service.uploadFiles.add(draftInfo);
            }
            // The Handler uses the main Looper, and the runnable starts the AsyncTasks there.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new UploadUrlsReadyRunnable(this));
        } catch (Exception e) {
            e.printStackTrace();
            failure(e.toString());
        }
    }

    @Override
    public void failure(String errorResponse) {
        try {
            Toast.makeText(this.service, "Something went wrong", Toast.LENGTH_SHORT).show();
            FirebaseCrashlytics.getInstance().recordException(new Exception("Api Name: uploadUrls | Params: " + this.requestJson.toString() + " | Error: " + errorResponse));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
