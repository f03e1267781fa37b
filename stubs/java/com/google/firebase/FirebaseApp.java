// Stand-in for FirebaseApp: the stand-ins of the Firebase parts find the running application here.
package com.google.firebase;

import android.app.ActivityThread;
import android.content.Context;

public final class FirebaseApp {

    private FirebaseApp() {
    }

    /** The application of this process, or null before it has started. */
    public static Context context() {
        return ActivityThread.currentApplication();
    }
}
