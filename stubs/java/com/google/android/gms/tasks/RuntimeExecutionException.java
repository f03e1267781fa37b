// Stand-in for the Play services RuntimeExecutionException, thrown by getResult on a failed task.
package com.google.android.gms.tasks;

public class RuntimeExecutionException extends RuntimeException {

    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
