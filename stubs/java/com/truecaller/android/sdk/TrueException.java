// Stand-in for the Truecaller SDK's TrueException.
package com.truecaller.android.sdk;

public class TrueException extends Exception {

    public TrueException(String message) {
        super(message);
    }

    public String getExceptionMessage() {
        return getMessage();
    }
}
