// Stand-in for PRDownloader's DownloadRequest under its renamed name; each member points to the real one.
package com.downloader.r;

import com.downloader.b_2;
import com.downloader.c_2;
import com.downloader.d_2;
import com.downloader.e_2;
import com.downloader.f_2;
import com.downloader.request.DownloadRequest;

public class a extends DownloadRequest {

    public a(String url, String dirPath, String fileName) {
        super(url, dirPath, fileName);
    }

    /** ≈ setOnStartOrResumeListener. */
    public a F(f_2 listener) {
        setOnStartOrResumeListener(listener);
        return this;
    }

    /** ≈ setOnPauseListener. */
    public a D(d_2 listener) {
        setOnPauseListener(listener);
        return this;
    }

    /** ≈ setOnCancelListener. */
    public a C(b_2 listener) {
        setOnCancelListener(listener);
        return this;
    }

    /** ≈ setOnProgressListener. */
    public a E(e_2 listener) {
        setOnProgressListener(listener);
        return this;
    }

    /** ≈ start(OnDownloadListener). */
    public int K(c_2 listener) {
        return start(listener);
    }
}
