// Stand-in for Play Core's Task (renamed): a task that has already succeeded with its result.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public class e_2<T> {
    private final T result;

    public e_2(T result) {
        this.result = result;
    }

    /** Renamed addOnSuccessListener: the listener is called on the main looper. */
    public e_2<T> c(final c_2<? super T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(result));
        return this;
    }

    /** Renamed getResult. */
    public T f() {
        return result;
    }
}
