/*
 * Runs on the main thread and shows one requested toast, holding toastLock throughout. A missing
 * or reclaimed cached toast is recreated through createToast; otherwise showCustomToast puts the
 * new text into the existing one.
 */
package com.dordavia.utils;

import android.widget.Toast;

class ToastShowTask implements Runnable {
    final ToastPoster poster;

    ToastShowTask(final ToastPoster poster) {
        this.poster = poster;
    }

    @Override
    public void run() {
        synchronized (DialogHelper.toastLock) {
            if (null == DialogHelper.toastRef) {
                DialogHelper.createToast(poster.context, poster.title, poster.message, poster.duration);
            } else {
                if (null == DialogHelper.toastRef.get()) {
                    DialogHelper.createToast(poster.context, poster.title, poster.message, poster.duration);
                } else {
                    DialogHelper.showCustomToast(poster.context, poster.title, poster.message, poster.duration);
                }
            }
            // Read again after either branch because createToast may have replaced the reference;
            // a null toast here skips show.
            final Toast toast = DialogHelper.toastRef.get();
            if (null != toast) {
                toast.show();
            }
        }
    }
}
