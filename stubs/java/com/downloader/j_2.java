// Stand-in for PRDownloader's Progress under its renamed name: a = bytes written so far, b = total
// bytes (-1 when the server does not say).
package com.downloader;

public class j_2 extends Progress {

    public final long a;
    public final long b;

    public j_2(long currentBytes, long totalBytes) {
        this.a = currentBytes;
        this.b = totalBytes;
    }
}
