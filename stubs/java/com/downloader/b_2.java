// Stand-in for PRDownloader's OnCancelListener under its renamed name; the app gives it no body.
package com.downloader;

public interface b_2 extends OnCancelListener {

    @Override
    default void onCancel() {
    }
}
