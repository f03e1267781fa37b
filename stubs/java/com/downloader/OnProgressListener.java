// Stand-in for PRDownloader's OnProgressListener: told of the progress of a download, on the main looper.
package com.downloader;

public interface OnProgressListener {

    void onProgress(Progress progress);
}
