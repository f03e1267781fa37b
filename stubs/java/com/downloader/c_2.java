// Stand-in for PRDownloader's OnDownloadListener under its renamed name (a() complete, b(a) error).
package com.downloader;

public interface c_2 extends OnDownloadListener {

    void a();

    void b(a error);

    @Override
    default void onDownloadComplete() {
        a();
    }

    @Override
    default void onError(Error error) {
        b((a) error);
    }
}
