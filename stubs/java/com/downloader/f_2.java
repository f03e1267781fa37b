// Stand-in for PRDownloader's OnStartOrResumeListener under its renamed name (a() is onStartOrResume()).
package com.downloader;

public interface f_2 extends OnStartOrResumeListener {

    void a();

    @Override
    default void onStartOrResume() {
        a();
    }
}
