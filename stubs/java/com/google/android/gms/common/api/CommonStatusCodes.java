// Stand-in for Play services' CommonStatusCodes (the codes the stand-ins give).
package com.google.android.gms.common.api;

public class CommonStatusCodes {

    public static final int SUCCESS = 0;

    protected CommonStatusCodes() {
    }
}
