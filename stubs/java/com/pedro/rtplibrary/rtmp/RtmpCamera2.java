// Stand-in for the rtmp-rtsp client's RTMP camera, RtmpCamera2 (a device, no camera or encoder): a stream connects
// to the URL's server on its own thread and reports success, or failure when it is not there; no media is sent.
package com.pedro.rtplibrary.rtmp;

import com.pedro.encoder.input.video.CameraHelper;
import com.pedro.rtmp.utils.ConnectCheckerRtmp;
import com.pedro.rtplibrary.view.OpenGlView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

public class RtmpCamera2 {
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final OpenGlView view;
    private final ConnectCheckerRtmp checker;
    private volatile boolean streaming;
    private volatile Socket socket;
    private boolean previewing;
    private boolean audioEnabled = true;
    private CameraHelper.Facing facing = CameraHelper.Facing.BACK;
    private int width;
    private int height;
    private int bitrate;

    public RtmpCamera2(OpenGlView view, ConnectCheckerRtmp checker) {
        this.view = view;
        this.checker = checker;
    }

    public boolean isStreaming() {
        return streaming;
    }

    /**
     * prepareAudio and prepareVideo always return true here, with nothing set up; the library
     * returns false when its encoders cannot be prepared.
     */
    public boolean prepareAudio() {
        return true;
    }

    public boolean prepareVideo(int width, int height, int bitrate) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        return true;
    }

    public void startStream(final String url) {
        streaming = true;
        checker.onConnectionStartedRtmp(url);
        new Thread(() -> {
            Socket connection = new Socket();
            try {
                URI uri = URI.create(url);
                if (uri.getHost() == null || !"rtmp".equals(uri.getScheme()) && !"rtmps".equals(uri.getScheme())) {
                    throw new IOException("not an rtmp URL: " + url);
                }
                int port = uri.getPort() != -1 ? uri.getPort() : "rtmps".equals(uri.getScheme()) ? 443 : 1935;
                connection.connect(new InetSocketAddress(uri.getHost(), port), CONNECT_TIMEOUT_MS);
            } catch (Exception e) {
                close(connection);
                if (streaming) {
                    streaming = false;
                    checker.onConnectionFailedRtmp(e.getMessage() == null ? e.toString() : e.getMessage());
                }
                return;
            }
            if (!streaming) {
                close(connection);
                return;
            }
            socket = connection;
            checker.onConnectionSuccessRtmp();
        }).start();
    }

    public void stopStream() {
        if (!streaming) {
            return;
        }
        streaming = false;
        Socket connection = socket;
        socket = null;
        if (connection != null) {
            close(connection);
        }
        checker.onDisconnectRtmp();
    }

    /**
     * Width and height are ignored and no camera opens; only the facing and a flag are kept.
     */
    public void startPreview(CameraHelper.Facing facing, int width, int height) {
        this.facing = facing;
        previewing = true;
    }

    public void stopPreview() {
        previewing = false;
    }

    public void switchCamera() {
        facing = facing == CameraHelper.Facing.FRONT ? CameraHelper.Facing.BACK : CameraHelper.Facing.FRONT;
    }

    public void disableAudio() {
        audioEnabled = false;
    }

    public void enableAudio() {
        audioEnabled = true;
    }

    /** The view the preview is drawn on. */
    public OpenGlView getGlInterface() {
        return view;
    }

    private static void close(Socket connection) {
        try {
            connection.close();
        } catch (IOException ignored) {
        }
    }
}
