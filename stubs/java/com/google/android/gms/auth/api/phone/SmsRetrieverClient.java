// Stand-in for Play services' SmsRetrieverClient.
package com.google.android.gms.auth.api.phone;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {

    private final Context context;

    SmsRetrieverClient(Context context) {
        this.context = context;
    }

    public Task<Void> startSmsRetriever() {
        SmsRetriever.startWaiting(context);
        // The task has already succeeded when it is returned; the Play services task completes
        // later and can fail.
        return Tasks.forResult(null);
    }
}
