/*
 * Worker-thread step for ConcatListener: it posts ShowProgressDialogTask to the UI thread and,
 * without waiting for it, calls generateNextSegment with the counter as already incremented.
 */
package com.lantelix.tv.videoEditor;

class UpdateProgressTask implements Runnable {

        final ConcatListener callback;

        UpdateProgressTask(ConcatListener statusCallback) {
            this.callback = statusCallback;
        }

        @Override
        public void run() {
            this.callback.activity.runOnUiThread(new ShowProgressDialogTask(this));
            this.callback.activity.generateNextSegment(this.callback.counter[0]);
        }
    }
