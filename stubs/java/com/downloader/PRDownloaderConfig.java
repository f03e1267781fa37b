// Stand-in for PRDownloaderConfig: the connect and read timeouts of the downloads.
package com.downloader;

public class PRDownloaderConfig {

    final int connectTimeout;
    final int readTimeout;

    private PRDownloaderConfig(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private int connectTimeout = 20000;
        private int readTimeout = 20000;

        public Builder setReadTimeout(int millis) {
            readTimeout = millis;
            return this;
        }

        public Builder setConnectTimeout(int millis) {
            connectTimeout = millis;
            return this;
        }

        public PRDownloaderConfig build() {
            return new PRDownloaderConfig(connectTimeout, readTimeout);
        }
    }
}
