/*
 * Handles FFmpeg results for VideoEditorActivity. On success it records activity.speedVideoPath in
 * videosToMerge and starts ProgressCounterTask on a new thread, which advances the shared counter
 * and requests the next segment. On failure it only closes the wait dialog, so no further segment
 * is started.
 */
package com.lantelix.tv.videoEditor;

import android.util.Log;

import ffmpeg.FfmpegCallback;

class ConcatCounterListener implements FfmpegCallback {

        /**
         * One-element array shared with the creator, so the increment made in ProgressCounterTask
         * is seen by everyone holding it.
         */
        final int[] counter;
        final VideoEditorActivity activity;

        ConcatCounterListener(VideoEditorActivity videoEditorActivity, int[] counter) {
            this.activity = videoEditorActivity;
            this.counter = counter;
        }

        @Override
        public void onFailure() {
            if (activity.waitDialog.isShowing()) {
                activity.waitDialog.dismiss();
            }
            Log.d("FFmpeg", "onFailure: ");
        }

        @Override
        public void onProgress(float f2) {
            Log.d("FFmpeg", "onProgress: " + f2);
        }

        @Override
        public void onSuccess() {
         try
         {
             Log.d("success", "onSuccess: ");
         activity.videosToMerge.add(activity.speedVideoPath);
            new Thread(new ProgressCounterTask(this)).start();
         }catch (Exception ed)
         {
             ed.printStackTrace();
         }
        }
    }
