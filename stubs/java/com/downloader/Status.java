// Stand-in for PRDownloader's Status: where a download stands.
package com.downloader;

public enum Status {
    QUEUED, RUNNING, COMPLETED, FAILED, UNKNOWN
}
