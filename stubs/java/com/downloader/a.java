// Stand-in for PRDownloader's Error under its renamed name, with the cause of the failure.
package com.downloader;

public class a extends Error {

    public final Exception cause;

    public a(Exception cause) {
        this.cause = cause;
    }
}
