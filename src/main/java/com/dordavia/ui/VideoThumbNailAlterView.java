package com.dordavia.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

/**
 * A strip of frames of a video: as many square frames as fit, taken from the video at even times
 * on a worker thread and drawn as they come.
 */
public class VideoThumbNailAlterView extends View {

    private VirtualVideo video;
    private float ratio = 1f;
    private Bitmap[] frames = new Bitmap[0];

    public VideoThumbNailAlterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The video and the width/height ratio of its frames. */
    public void setVirtualVideo(float ratio, VirtualVideo video) {
        this.ratio = ratio <= 0 ? 1f : ratio;
        this.video = video;
    }

    public void load() {
        final VirtualVideo source = video;
        final int height = Math.max(1, getHeight());
        final int width = Math.max(1, (int) (height * ratio));
        final int count = Math.max(1, getWidth() / width);
        final Bitmap[] loaded = new Bitmap[count];
        frames = loaded;
        if (source == null) {
            return;
        }
        final float duration = source.getDuration();
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < count && frames == loaded; i++) {
                    Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    try {
                        if (source.getSnapshot(getContext(), duration * i / count, frame)) {
                            loaded[i] = frame;
                            postInvalidate();
                        }
                    } catch (RuntimeException e) {
                        // no frame: the engine is not ready, the slot stays empty
                    }
                }
            }
        });
    }

    public void startLoad() {
        load();
    }

    public void loadThumbnails() {
        load();
    }

    public void recycle() {
        frames = new Bitmap[0];
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap[] shown = frames;
        for (int i = 0; i < shown.length; i++) {
            if (shown[i] != null) {
                canvas.drawBitmap(shown[i], i * shown[i].getWidth(), 0, null);
            }
        }
    }
}
