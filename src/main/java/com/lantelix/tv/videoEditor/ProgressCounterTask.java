/*
 * Runs on a worker thread after an FFmpeg step succeeds. It increments the shared counter, posts
 * an empty task to the UI thread, then calls generateNextSegment with the new count; for example 2
 * becomes 3 and segment 3 is requested.
 */
package com.lantelix.tv.videoEditor;

class ProgressCounterTask implements Runnable {

        final ConcatCounterListener callback;

        ProgressCounterTask(ConcatCounterListener segmentStatusCallback) {
            this.callback = segmentStatusCallback;
        }

        @Override
        public void run() {
            int[] counter = this.callback.counter;
            counter[0] = counter[0] + 1;
            this.callback.activity.runOnUiThread(new EmptyUiTask(this));
            this.callback.activity.generateNextSegment(this.callback.counter[0]);
        }
    }
