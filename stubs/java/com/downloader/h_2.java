// Stand-in for PRDownloaderConfig (renamed): the connect and read timeouts of the downloads.
package com.downloader;

public class h_2 {

    final int connectTimeout;
    final int readTimeout;

    private h_2(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /** ≈ newBuilder(). */
    public static Builder f() {
        return new Builder();
    }

    public static class Builder {

        private int connectTimeout = 20000;
        private int readTimeout = 20000;

        /** ≈ setReadTimeout(int). */
        public Builder c(int millis) {
            readTimeout = millis;
            return this;
        }

        /** ≈ setConnectTimeout(int). */
        public Builder b(int millis) {
            connectTimeout = millis;
            return this;
        }

        /** ≈ build(). */
        public h_2 a() {
            return new h_2(connectTimeout, readTimeout);
        }
    }
}
