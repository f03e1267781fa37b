/*
 * Mutable pair of an upload task and its outcome, sent as Message.obj to UploadHandler. Its fields
 * default to null and false.
 */
package com.lantelix.tv.upload;

import com.lantelix.tv.services.MediaType2;

public class UploadPayload {
    private MediaType2 task;
    private boolean success;

    public MediaType2 getTask() {
        return task;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setTask(MediaType2 task) {
        this.task = task;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
