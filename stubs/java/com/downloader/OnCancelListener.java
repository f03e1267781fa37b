// Stand-in for PRDownloader's OnCancelListener: told when a download is cancelled, on the main looper.
package com.downloader;

public interface OnCancelListener {

    void onCancel();
}
