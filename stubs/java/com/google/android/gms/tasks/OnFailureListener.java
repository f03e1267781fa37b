// Stand-in for the Play services OnFailureListener; callers implement it as onFailure or by its renamed name c.
package com.google.android.gms.tasks;

public interface OnFailureListener {

    default void onFailure(Exception e) {
        c(e);
    }

    default void c(Exception e) {
        onFailure(e);
    }
}
