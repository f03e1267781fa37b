// Stand-in for the Play services Task under its renamed name; every task is made as one of these.
package com.google.android.gms.tasks;

public class l<TResult> extends Task<TResult> {

    l() {
    }
}
