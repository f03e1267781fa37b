/*
 * Holds the arguments of one toast request; on a pool thread it only posts a ToastShowTask to the
 * main-thread handler, where the toast is built and shown.
 */
package com.dordavia.utils;

import android.content.Context;

class ToastPoster implements Runnable {
    final Context context;
    final String title;
    final String message;
    final int duration;

    ToastPoster(final Context context, final String title, final String message, final int duration) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.duration = duration;
    }

    public void run() {
        DialogHelper.mainHandler.post(new ToastShowTask(this));
    }
}
