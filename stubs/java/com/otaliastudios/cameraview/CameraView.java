// Stand-in for CameraView, a camera device: a plain View. takeVideo leaves the app's file as it is (no frames),
// and the start, end and result go to the app's listeners on the main thread.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleOwner;

import com.otaliastudios.cameraview.filter.Filter;
import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Preview;
import com.otaliastudios.cameraview.frame.FrameProcessor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<CameraListener> listeners = new ArrayList<>();
    private final List<FrameProcessor> frameProcessors = new ArrayList<>();
    private LifecycleOwner lifecycleOwner;
    private boolean previewFrameRateExact;
    private float previewFrameRate;
    private Audio audio;
    private Flash flash;
    private Filter filter;
    private boolean frontFacing;
    private File videoFile;
    private final Runnable stopAtLimit = this::stopVideo;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The lifecycle owner and the setters below (frame rate, audio, flash, filter) are only stored
     * here, and nothing reads them again, whereas CameraView uses them to open the camera and to
     * change the session or preview.
     */
    public void setLifecycleOwner(LifecycleOwner owner) {
        this.lifecycleOwner = owner;
    }

    public void setPreviewFrameRateExact(boolean exact) {
        this.previewFrameRateExact = exact;
    }

    public void setPreviewFrameRate(float frameRate) {
        this.previewFrameRate = frameRate;
    }

    public void setAudio(Audio audio) {
        this.audio = audio;
    }

    public void setFlash(Flash flash) {
        this.flash = flash;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    /**
     * Always GL_SURFACE in this stub, which has no way to pick another preview kind.
     */
    public Preview getPreview() {
        return Preview.GL_SURFACE;
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    /** With no camera no frame ever comes. */
    public void addFrameProcessor(FrameProcessor processor) {
        frameProcessors.add(processor);
    }

    /** Records until stopVideo() or the time limit. */
    public void takeVideo(File file, int durationMillis) {
        if (videoFile != null) {
            return;
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            for (CameraListener listener : listeners) {
                listener.onCameraError(new CameraException(e.getMessage()));
            }
            return;
        }
        videoFile = file;
        handler.post(() -> {
            for (CameraListener listener : listeners) {
                listener.onVideoRecordingStart();
            }
        });
        if (durationMillis > 0) {
            handler.postDelayed(stopAtLimit, durationMillis);
        }
    }

    public void stopVideo() {
        if (videoFile == null) {
            return;
        }
        handler.removeCallbacks(stopAtLimit);
        final VideoResult result = new VideoResult(videoFile);
        videoFile = null;
        handler.post(() -> {
            for (CameraListener listener : listeners) {
                listener.onVideoRecordingEnd();
                listener.onVideoTaken(result);
            }
        });
    }

    public void toggleFacing() {
        frontFacing = !frontFacing;
    }
}
