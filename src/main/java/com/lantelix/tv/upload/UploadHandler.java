/*
 * Delivers upload results to VideoUploadService on this handler's thread. Each message must carry
 * an UploadPayload in obj.
 */
package com.lantelix.tv.upload;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.lantelix.tv.services.VideoUploadService;

public class UploadHandler extends Handler {
    private VideoUploadService uploadService;

    public UploadHandler(VideoUploadService uploadService) {
        this.uploadService = uploadService;
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
        // Any other obj throws ClassCastException, and a null obj throws NullPointerException.
        UploadPayload payload = (UploadPayload) msg.obj;
        uploadService.onUploadResult(payload.getTask(), payload.getSuccess());
    }
}
