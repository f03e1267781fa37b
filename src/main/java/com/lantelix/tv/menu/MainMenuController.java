package com.lantelix.tv.menu;

import android.app.Activity;
import android.view.Choreographer;

/**
 * Watches the player screen's frames once set up and hands the dropped ones to its callbacks
 * (one pair of frames a second; a frame that comes more than two frame intervals after the one
 * before it counts as dropped).
 */
public class MainMenuController implements Choreographer.FrameCallback {
    private static final long FRAME_NANOS = 16_666_667L;
    /** Frames are watched in pairs, one pair this often. */
    private static final long SAMPLE_INTERVAL_MS = 1000L;

    private final Activity activity;
    private VideoPlayerCallbacks callbacks;
    private boolean running;
    private long lastFrameNanos;
    private long startNanos;

    public MainMenuController(Activity activity) {
        this.activity = activity;
        if (activity instanceof VideoPlayerCallbacks) {
            callbacks = (VideoPlayerCallbacks) activity;
        }
    }

    public void setCallbacks(VideoPlayerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setup() {
        if (running || activity.isFinishing()) {
            return;
        }
        running = true;
        lastFrameNanos = 0;
        startNanos = 0;
        Choreographer.getInstance().postFrameCallback(this);
    }

    public void release() {
        running = false;
        Choreographer.getInstance().removeFrameCallback(this);
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (!running) {
            return;
        }
        if (startNanos == 0) {
            startNanos = frameTimeNanos;
        }
        if (lastFrameNanos == 0) {
            // The first frame of a pair: the next one is asked for at once.
            lastFrameNanos = frameTimeNanos;
            Choreographer.getInstance().postFrameCallback(this);
            return;
        }
        int dropped = (int) ((frameTimeNanos - lastFrameNanos) / FRAME_NANOS) - 1;
        if (dropped > 1 && callbacks != null) {
            callbacks.onDroppedFrames(dropped, (frameTimeNanos - startNanos) / 1_000_000L);
        }
        // The next pair comes after a pause: asking for every frame would keep the main thread
        // from ever going idle.
        lastFrameNanos = 0;
        Choreographer.getInstance().postFrameCallbackDelayed(this, SAMPLE_INTERVAL_MS);
    }
}
