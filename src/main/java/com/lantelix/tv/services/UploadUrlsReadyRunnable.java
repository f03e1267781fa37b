/*
 * Runs on the main thread once upload URLs are known. It starts one upload AsyncTask per
 * recognized file entry and records each server file name on the service for the later metadata
 * call.
 */
package com.lantelix.tv.services;

class UploadUrlsReadyRunnable implements Runnable {
    final UploadUrlsCallback callback;

    UploadUrlsReadyRunnable(UploadUrlsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        for (int i = 0; i < callback.service.uploadFiles.size(); i++) {
            if (callback.service.uploadFiles.get(i).getName().equalsIgnoreCase("video_file")) {
                callback.service.videoFileName = callback.service.uploadFiles.get(i).getPath();
                callback.service.new UploadVideoTask(callback.service.uploadFiles.get(i).getExtension()).execute();
            } else if (callback.service.uploadFiles.get(i).getName().equalsIgnoreCase("video_thumb")) {
                callback.service.thumbFileName = callback.service.uploadFiles.get(i).getPath();
                callback.service.new UploadThumbnailTask(callback.service.uploadFiles.get(i).getExtension()).execute();
            } else if (!callback.hasSound && callback.service.uploadFiles.get(i).getName().equalsIgnoreCase("audio_file")) {
                callback.service.soundFileName = callback.service.uploadFiles.get(i).getPath();
                callback.service.new UploadSoundTask(callback.service.uploadFiles.get(i).getExtension()).execute();
            }
        }
    }
}
