// Stand-in for PRDownloader under its renamed name; every member points to PRDownloader.
package com.downloader;

import android.content.Context;

import com.downloader.request.DownloadRequestBuilder;

public class g_2 {

    /** ≈ initialize(Context). */
    public static void d(Context context) {
        PRDownloader.initialize(context);
    }

    /** ≈ initialize(Context, PRDownloaderConfig). */
    public static void e(Context context, h_2 config) {
        PRDownloader.initialize(context, config);
    }

    /** ≈ download(url, dirPath, fileName). */
    public static DownloadRequestBuilder b(String url, String dirPath, String fileName) {
        return PRDownloader.download(url, dirPath, fileName);
    }

    /** ≈ getStatus(downloadId). */
    public static Status c(int downloadId) {
        return PRDownloader.getStatus(downloadId);
    }
}
