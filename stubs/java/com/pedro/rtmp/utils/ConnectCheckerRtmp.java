// Stand-in for the rtmp-rtsp stream client's RTMP connection listener.
package com.pedro.rtmp.utils;

public interface ConnectCheckerRtmp {
    void onConnectionStartedRtmp(String rtmpUrl);

    void onConnectionSuccessRtmp();

    void onConnectionFailedRtmp(String reason);

    void onNewBitrateRtmp(long bitrate);

    void onDisconnectRtmp();

    void onAuthErrorRtmp();

    void onAuthSuccessRtmp();
}
