/*
 * Runnable with an empty body that ProgressCounterTask posts to the UI thread; running it changes
 * nothing.
 */
package com.lantelix.tv.videoEditor;

class EmptyUiTask implements Runnable {

        final ProgressCounterTask task;

        EmptyUiTask(ProgressCounterTask counterAsyncTask) {
            this.task = counterAsyncTask;
        }

        @Override
        public void run() {
        }
    }
