/*
 * On FFmpeg success it appends the editor's tempVideoPath to videoPaths, bumps the shared counter
 * and starts ProgressUpdateTask on a new thread to generate the clip at the new count. Failure and
 * progress are only logged, so a failed run ends the clip chain.
 */
package com.lantelix.tv.videoEditor;

import android.util.Log;

import ffmpeg.FfmpegCallback;

class FfmpegCounterListener implements FfmpegCallback {
        final DuetVideoEditor editor;
        final int[] counter;

        FfmpegCounterListener(DuetVideoEditor duetVideoEditor, int[] counter) {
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
           editor.videoPaths.add(editor.tempVideoPath);
            counter[0] = counter[0] + 1;
            new Thread(new ProgressUpdateTask(this)).start();
        }
        catch(Exception ed)
        {
            ed.printStackTrace();
        }
        }
    }
