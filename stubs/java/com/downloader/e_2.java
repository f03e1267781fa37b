// Stand-in for PRDownloader's OnProgressListener under its renamed name (a(j_2) is onProgress).
package com.downloader;

public interface e_2 extends OnProgressListener {

    void a(j_2 progress);

    @Override
    default void onProgress(Progress progress) {
        a((j_2) progress);
    }
}
