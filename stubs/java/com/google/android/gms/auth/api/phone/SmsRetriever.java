// Stand-in for Play services' SmsRetriever: a started retriever passes an SMS handed to deliverSms on as the SMS_RETRIEVED broadcast.
package com.google.android.gms.auth.api.phone;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public final class SmsRetriever {

    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";

    /** A started retriever waits five minutes for its message. */
    static final long WAIT_MILLIS = 5 * 60 * 1000;

    private static Context waitingContext;
    private static long waitingUntil;

    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient(context.getApplicationContext());
    }

    static synchronized void startWaiting(Context context) {
        waitingContext = context;
        waitingUntil = SystemClock.elapsedRealtime() + WAIT_MILLIS;
    }

    /**
     * An SMS for this app has arrived (sent by a run, a test or another stand-in). A retriever
     * that is waiting broadcasts it to the app once; otherwise it is dropped, as on a device.
     */
    public static void deliverSms(String message) {
        Context context;
        synchronized (SmsRetriever.class) {
            if (waitingContext == null) return;
            context = waitingContext;
            waitingContext = null;
            if (SystemClock.elapsedRealtime() > waitingUntil) return;
        }
        Intent intent = new Intent(SMS_RETRIEVED_ACTION)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(EXTRA_SMS_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
