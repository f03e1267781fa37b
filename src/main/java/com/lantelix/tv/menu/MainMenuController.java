package com.lantelix.tv.menu;

import android.app.Activity;
import android.view.Choreographer;

/**
 * Watches the player screen's frames once set up and hands the dropped ones to its callbacks
 * (a frame that comes more than two frame intervals after the last one counts as dropped).
 */
public class MainMenuController implements Choreographer.FrameCallback {
    private static final long FRAME_NANOS = 16_666_667L;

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
        if (lastFrameNanos == 0) {
            startNanos = frameTimeNanos;
        } else {
            int dropped = (int) ((frameTimeNanos - lastFrameNanos) / FRAME_NANOS) - 1;
            if (dropped > 1 && callbacks != null) {
                callbacks.onDroppedFrames(dropped, (frameTimeNanos - startNanos) / 1_000_000L);
            }
        }
        lastFrameNanos = frameTimeNanos;
        Choreographer.getInstance().postFrameCallback(this);
    }
}
