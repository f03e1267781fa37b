// Stand-in for PRDownloader's OnPauseListener: told of the pause of a download, on the main looper.
package com.downloader;

public interface OnPauseListener {

    void onPause();
}
