// Stand-in for PRDownloader's Error: what an error listener receives, with the cause of the failure.
package com.downloader;

public class Error {

    public final Exception cause;

    public Error(Exception cause) {
        this.cause = cause;
    }
}
