// Stand-in for PRDownloader's OnDownloadListener: told, on the main looper, that the file is complete
// or that the download failed.
package com.downloader;

public interface OnDownloadListener {

    void onDownloadComplete();

    void onError(Error error);
}
