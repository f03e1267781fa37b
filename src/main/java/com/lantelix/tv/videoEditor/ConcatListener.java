/*
 * Plays the same FFmpeg callback role as ConcatCounterListener, but it increments the shared
 * counter here on the callback's thread before it starts UpdateProgressTask. That task shows the
 * progress dialog and requests the segment at the new count. On failure it dismisses the wait
 * dialog and the chain stops.
 */
package com.lantelix.tv.videoEditor;

import android.util.Log;

import ffmpeg.FfmpegCallback;

class ConcatListener implements FfmpegCallback {

        final int[] counter;
        final VideoEditorActivity activity;

        ConcatListener(VideoEditorActivity videoEditorActivity, int[] counter) {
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
           activity.videosToMerge.add(activity.speedVideoPath);
            // Example: with the counter at 0, the task started next requests segment 1.
            counter[0] = counter[0] + 1;
            new Thread(new UpdateProgressTask(this)).start();
           }catch (Exception e)
           {
               e.printStackTrace();
           }
        }
    }
