/*
 * Receives VideoComposer events for a ComposeTask, and logs most of them. On completion it points
 * the editor's leftVideoPath at the composed output and calls mergeFinalVideo, so that merge runs
 * only after a compose succeeds. onError only logs, which leaves the pipeline stopped. Each
 * progress event posts a ProgressRefreshRunnable to the editor's UI thread.
 */
package com.lantelix.tv.videoEditor;

import android.util.Log;

import media.composer.ComposerProgressListener;

class MediaEventListener implements ComposerProgressListener {

        final ComposeTask task;

        MediaEventListener(ComposeTask composeTask) {
            this.task = composeTask;
        }

        @Override
        public void onMediaStart() {
            Log.d("Mediacomposer", "onMediaStart: ");
        }

        @Override
        public void onMediaPause() {
            Log.d("Mediacomposer", "onMediaPause: ");
        }

        @Override
        public void onMediaStop() {
            Log.d("Mediacomposer", "onMediaStop: ");
        }

        @Override
        public void onMediaDone() {
            Log.d("Mediacomposer", "onMediaDone: ");
            this.task.editor.leftVideoPath = this.task.outputPath;
            this.task.editor.mergeFinalVideo();
        }

        @Override
        public void onError(Exception exc) {
            Log.d("Mediacomposer", "onError: " + exc.getMessage());
        }

        @Override
        public void onMediaProgress(float progress) {
            // Posted once per progress event, so a long compose queues many UI tasks.
            this.task.editor.runOnUiThread(new ProgressRefreshRunnable(this));
            Log.d("Mediacomposer", "onMediaProgress: " + progress);
        }
    }
