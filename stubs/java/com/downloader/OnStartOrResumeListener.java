// Stand-in for PRDownloader's OnStartOrResumeListener: told of the start or resume of a download, on the main looper.
package com.downloader;

public interface OnStartOrResumeListener {

    void onStartOrResume();
}
