/*
 * Runnable with an empty body that is posted to the UI thread on each compose progress event;
 * running it has no effect.
 */
package com.lantelix.tv.videoEditor;

class ProgressRefreshRunnable implements Runnable {
        final MediaEventListener listener;

        ProgressRefreshRunnable(MediaEventListener mediaEventListener) {
            this.listener = mediaEventListener;
        }

        @Override
        public void run() {
        }
    }
