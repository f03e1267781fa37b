package com.dordavia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;

import com.dordavia.model.EventRecord;


/**
 * The editor's analytics sink: writes each event the panels report to the log (report,
 * logEvent, log and sendEvent are one call). Also opens the host app's own album.
 */
public class EventReporter {

    private static final String TAG = "EventReporter";
    private static EventReporter instance;

    public static synchronized EventReporter getInstance() {
        if (instance == null) {
            instance = new EventReporter();
        }
        return instance;
    }

    public synchronized void report(Context context, EventRecord record) {
        if (record == null) {
            return;
        }
        Log.d(TAG, record.getScreenName() + " " + record.getEventName() + " " + record.getEventData());
    }

    public void logEvent(Context context, EventRecord record) {
        report(context, record);
    }

    public void log(Context context, EventRecord record) {
        report(context, record);
    }

    public void sendEvent(Context context, EventRecord record) {
        report(context, record);
    }

    /**
     * Opens the host app's album (its ACTION_PICK screen); the host hands the picks back through
     * SdkEntry.onCustomizeAlbum.
     */
    public void openCustomAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
                .setPackage(activity.getPackageName());
        activity.startActivity(intent);
    }
}
