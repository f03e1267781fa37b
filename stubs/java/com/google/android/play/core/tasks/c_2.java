// Stand-in for Play Core's OnSuccessListener (renamed): told the result of a successful task.
package com.google.android.play.core.tasks;

public interface c_2<T> {
    void a(T result);
}
