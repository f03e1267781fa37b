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
import com.otaliastudios.cameraview.h.a;
import com.otaliastudios.cameraview.h.l;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<b_2> listeners = new ArrayList<>();
    private final List<com.otaliastudios.cameraview.l.d_2> frameProcessors = new ArrayList<>();
    private LifecycleOwner lifecycleOwner;
    private boolean previewFrameRateExact;
    private float previewFrameRate;
    private a audio;
    private com.otaliastudios.cameraview.h.g_2 flash;
    private Filter filter;
    private boolean frontFacing;
    private File videoFile;
    private final Runnable stopAtLimit = this::F;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLifecycleOwner(LifecycleOwner owner) {
        this.lifecycleOwner = owner;
    }

    public void setPreviewFrameRateExact(boolean exact) {
        this.previewFrameRateExact = exact;
    }

    public void setPreviewFrameRate(float frameRate) {
        this.previewFrameRate = frameRate;
    }

    public void setAudio(a audio) {
        this.audio = audio;
    }

    public void setFlash(com.otaliastudios.cameraview.h.g_2 flash) {
        this.flash = flash;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public l getPreview() {
        return l.GL_SURFACE;
    }

    /** Renamed addCameraListener. */
    public void l(b_2 listener) {
        listeners.add(listener);
    }

    /** Renamed addFrameProcessor; with no camera no frame ever comes. */
    public void m(com.otaliastudios.cameraview.l.d_2 processor) {
        frameProcessors.add(processor);
    }

    /** Renamed takeVideo(file, durationMillis): records until F() or the time limit. */
    public void I(File file, int durationMillis) {
        if (videoFile != null) {
            return;
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            for (b_2 listener : listeners) {
                listener.h(new f_2(e.getMessage()));
            }
            return;
        }
        videoFile = file;
        handler.post(() -> {
            for (b_2 listener : listeners) {
                listener.i();
            }
        });
        if (durationMillis > 0) {
            handler.postDelayed(stopAtLimit, durationMillis);
        }
    }

    /** Renamed stopVideo. */
    public void F() {
        if (videoFile == null) {
            return;
        }
        handler.removeCallbacks(stopAtLimit);
        final g_2 result = new g_2(videoFile);
        videoFile = null;
        handler.post(() -> {
            for (b_2 listener : listeners) {
                listener.j();
                listener.k(result);
            }
        });
    }

    /** Renamed toggleFacing. */
    public void J() {
        frontFacing = !frontFacing;
    }
}
