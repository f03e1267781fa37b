// Stand-in for PRDownloader's OnCancelListener: told when a download is cancelled, on the main looper.
// The app's listeners give it no body, so onCancel does nothing unless overridden.
package com.downloader;

public interface OnCancelListener {

    default void onCancel() {
    }
}
