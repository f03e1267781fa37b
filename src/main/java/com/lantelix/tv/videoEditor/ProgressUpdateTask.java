/*
 * Calls generateClip with the counter that FfmpegCounterListener has already incremented; it does
 * not change the counter itself.
 */
package com.lantelix.tv.videoEditor;

class ProgressUpdateTask implements Runnable {

        final FfmpegCounterListener callback;

        ProgressUpdateTask(FfmpegCounterListener statusCallback) {
            this.callback = statusCallback;
        }

        @Override
        public void run() {
            this.callback.editor.generateClip(this.callback.counter[0]);
        }
    }
