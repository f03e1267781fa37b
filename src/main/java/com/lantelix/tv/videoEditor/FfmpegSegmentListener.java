/*
 * Works like FfmpegCounterListener, except that the counter is incremented inside
 * ProgressIncrementTask on the new thread rather than here. Failure is only logged, so no further
 * clip is requested.
 */
package com.lantelix.tv.videoEditor;

import android.util.Log;

import ffmpeg.FfmpegCallback;

class FfmpegSegmentListener implements FfmpegCallback {
        final int[] counter;
        final DuetVideoEditor editor;

        FfmpegSegmentListener(DuetVideoEditor duetVideoEditor, int[] counter) {
            this.editor = duetVideoEditor;
            this.counter = counter;
        }

        @Override
        public void onFailure() {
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
            // Appended before the next clip is requested, so the list order follows the order in
            // which clips finish.
            editor.videoPaths.add(editor.tempVideoPath);
            new Thread(new ProgressIncrementTask(this)).start();
            }catch(Exception ed)
            {
                ed.printStackTrace();
            }
        }
    }
