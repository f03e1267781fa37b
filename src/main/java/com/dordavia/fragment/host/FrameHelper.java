package com.dordavia.fragment.host;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;

import com.alvaza.models.AnimationObject;
import com.alvaza.models.caption.CaptionAnimation;
import com.dordavia.model.IFrameParam;
import com.dordavia.model.WordInfo;
import com.dordavia.ui.CaptionDrawRect;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the captions stand over time, for the frame drawn around the caption being edited: the
 * key frames of a caption (its engine caption's animation objects, at seconds from the caption's
 * start, rects in fractions of the canvas) give its corners at any moment, in canvas pixels.
 * A caption without key frames has none (getFrameParam answers null: its own corners stand).
 */
public class FrameHelper {

    private final int canvasWidth;
    private final int canvasHeight;
    private final CaptionDrawRect drawRect;
    private final SparseArray<List<AnimationObject>> frames = new SparseArray<>();
    private final List<WordInfo> list = new ArrayList<>();
    private WordInfo current;
    private List<PointF> previewPoints;

    public FrameHelper(int canvasWidth, int canvasHeight, CaptionDrawRect drawRect) {
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.drawRect = drawRect;
    }

    public void setList(List<WordInfo> infos) {
        list.clear();
        list.addAll(infos);
        for (WordInfo info : infos) {
            buildFrames(info);
        }
    }

    /** The caption being edited. */
    public void setCurrent(WordInfo info) {
        current = info;
        buildFrames(info);
    }

    /** Takes the caption's key frames again. */
    public void buildFrames(WordInfo info) {
        List<AnimationObject> objects = info.getCaptionObject().getAnimationObjectList();
        if (objects == null || objects.isEmpty()) {
            frames.remove(info.getId());
        } else {
            frames.put(info.getId(), new ArrayList<>(objects));
        }
    }

    /** The caption's place at position (ms), null when it has no key frames there. */
    public IFrameParam getFrameParam(WordInfo info, int position) {
        List<AnimationObject> keys = frames.get(info.getId());
        if (keys == null || keys.isEmpty() || position < info.getStart() || position > info.getEnd()) {
            return null;
        }
        float t = (position - info.getStart()) / 1000f;
        AnimationObject a = keys.get(0);
        AnimationObject b = a;
        for (AnimationObject key : keys) {
            if (key.getAtTime() <= t) {
                a = key;
                b = key;
            } else {
                b = key;
                break;
            }
        }
        RectF ra = a.getRectPosition();
        RectF rb = b.getRectPosition();
        if (ra == null || rb == null) {
            return null;
        }
        float f = b.getAtTime() > a.getAtTime() ? (t - a.getAtTime()) / (b.getAtTime() - a.getAtTime()) : 0;
        RectF r = new RectF(ra.left + (rb.left - ra.left) * f, ra.top + (rb.top - ra.top) * f,
                ra.right + (rb.right - ra.right) * f, ra.bottom + (rb.bottom - ra.bottom) * f);
        RectF first = keys.get(0).getRectPosition();
        float scale = first == null || first.width() == 0 ? 1 : r.width() / first.width();
        List<PointF> points = new ArrayList<>();
        points.add(new PointF(r.left * canvasWidth, r.top * canvasHeight));
        points.add(new PointF(r.right * canvasWidth, r.top * canvasHeight));
        points.add(new PointF(r.right * canvasWidth, r.bottom * canvasHeight));
        points.add(new PointF(r.left * canvasWidth, r.bottom * canvasHeight));
        return new IFrameParam(points, info.getRotateAngle(), scale);
    }

    /** The playhead at ms: the frame follows info (the caption shown there), or the preview's caption. */
    public void onPosition(int ms, WordInfo info) {
        WordInfo target = info != null ? info : current;
        if (target == null) {
            return;
        }
        IFrameParam param = getFrameParam(target, ms);
        if (param != null) {
            drawRect.setDrawRect(param.getList());
        } else if (target == current && previewPoints != null) {
            drawRect.setDrawRect(previewPoints);
        }
    }

    public void onProgress(int ms) {
        onPosition(ms, null);
    }

    /** An animation preview of info starts from these corners. */
    public void startPreview(WordInfo info, List<PointF> points, CaptionAnimation animation) {
        current = info;
        previewPoints = points == null ? null : new ArrayList<>(points);
        buildFrames(info);
    }

    /** Ends a preview; the frame is drawn again. */
    public void invalidate() {
        previewPoints = null;
        drawRect.invalidate();
    }
}
