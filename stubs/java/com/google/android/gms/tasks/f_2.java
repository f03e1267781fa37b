// Stand-in for the Play services OnCompleteListener under its renamed name, a(l).
package com.google.android.gms.tasks;

public interface f_2<TResult> extends OnCompleteListener<TResult> {

    void a(l<TResult> task);

    @Override
    default void onComplete(Task<TResult> task) {
        a((l<TResult>) task);
    }
}
