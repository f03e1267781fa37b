// Stand-in for Google Sign-In: the account the user picks is the one a run or a test set; with none set the sign-in is cancelled.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED. */
    static final int SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount signInAccount;

    private GoogleSignIn() {
    }

    /** The account the user picks in the next sign-in; null makes the user cancel it. */
    public static synchronized void setSignInAccount(GoogleSignInAccount account) {
        signInAccount = account;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** The result of the sign-in activity: no result data means it was cancelled. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account;
        synchronized (GoogleSignIn.class) {
            account = signInAccount;
        }
        if (data == null || account == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        return Tasks.forResult(account);
    }
}
