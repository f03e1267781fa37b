// Stand-in for the Truecaller SDK's TrueException.
package com.truecaller.android.sdk;

public class TrueException extends Exception {

    public static final int TYPE_INVALID_NUMBER = 1;
    public static final int TYPE_INVALID_OTP = 2;
    public static final int TYPE_NO_MISSED_CALL = 3;

    public TrueException(int type, String message) {
        super(message);
    }

    public String getExceptionMessage() {
        return getMessage();
    }
}
