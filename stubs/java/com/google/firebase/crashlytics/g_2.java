// Stand-in for Firebase Crashlytics under its renamed name: a() is getInstance, c(..) is recordException.
package com.google.firebase.crashlytics;

public class g_2 extends FirebaseCrashlytics {

    g_2() {
    }

    public static g_2 a() {
        return (g_2) getInstance();
    }

    public void c(Throwable throwable) {
        recordException(throwable);
    }
}
