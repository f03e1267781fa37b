// Stand-in for PRDownloader's DownloadRequestBuilder: build() (renamed a()) gives the request.
package com.downloader.request;

public class DownloadRequestBuilder {

    private final String url;
    private final String dirPath;
    private final String fileName;

    public DownloadRequestBuilder(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public com.downloader.r.a build() {
        return new com.downloader.r.a(url, dirPath, fileName);
    }

    /** ≈ build(). */
    public com.downloader.r.a a() {
        return build();
    }
}
