/*
 * Worker-thread step for FfmpegSegmentListener: it increments the shared counter, then calls
 * generateClip with the new value, so a counter of 0 yields generateClip(1).
 */
package com.lantelix.tv.videoEditor;

class ProgressIncrementTask implements Runnable {

        final FfmpegSegmentListener callback;

        ProgressIncrementTask(FfmpegSegmentListener statusCallback) {
            this.callback = statusCallback;
        }

        @Override
        public void run() {
            int[] counter = this.callback.counter;
            counter[0] = counter[0] + 1;
            this.callback.editor.generateClip(this.callback.counter[0]);
        }
    }
