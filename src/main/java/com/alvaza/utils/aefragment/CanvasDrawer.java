/*
 * Static helpers that draw timed content onto a Canvas, each inside a saved layer that is restored
 * afterwards, so transforms and drawing do not carry over to later calls. Custom draw objects and
 * timed drawables get a progress value from a local clock measured against their start and length.
 * AE fragment items are also scaled to fit the canvas and centred.
 */
package com.alvaza.utils.aefragment;

import android.graphics.Rect;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.models.CanvasObject;
import com.alvaza.models.CustomDrawObject;
import com.alvaza.models.internal.AEFragmentItem;
import com.alvaza.models.internal.TimedDrawable;

public class CanvasDrawer {
    /**
     * 绘制自定义对象(特效)
     *
     */
    public static void drawCustomObject(Canvas canvas, BuildSource uiConfig, CustomDrawObject draw,
                                        float localClock, Rect canvasRect, Paint mPaint) {
        // Reuses the object's existing canvas object, pointing it at this canvas, or creates one;
        // the cast requires an existing one to be a CanvasObjectImpl.
        CanvasObject co = draw.getCanvasObject();
        if (co == null) {
            co = new CanvasObjectImpl(canvas);
        } else {
            ((CanvasObjectImpl) co).setCanvas(canvas);
        }
        draw.bindCanvasObjectInternal(co, uiConfig);
        // Save a new layer
        int saveCount = canvas.saveLayer(canvasRect.left, canvasRect.top, canvasRect.right,
                canvasRect.bottom, mPaint);
        // Progress is not clamped; for example, clock 5, start 3 and duration 4 give 0.5, and a
        // clock past the end gives values above 1.
        float durationProgress = (localClock - draw.getTimelineFrom()) / draw.getDuration();
        draw.draw(co, durationProgress);
        canvas.restoreToCount(saveCount);
    }

    public static void centerItem(Canvas canvas, TimedDrawable item) {
        // Drawables other than AE fragment items are drawn without any transform.
        if (item instanceof AEFragmentItem) {
            AEFragmentItem aef = (AEFragmentItem) item;

            int itemWidth = aef.getConfig().getWidth();
            int itemHeight = aef.getConfig().getHeight();

            float viewWidth = canvas.getWidth() + 0.0f;
            float viewHeight = canvas.getHeight() + 0.0f;

            // Fits the item uniformly and centres it, translating then scaling. For example, 720x1280 on
            // 1080x1080 gives scale 0.84375, width 607 and left 236.
            float scale = Math.min(viewWidth / itemWidth, viewHeight / itemHeight);
            int scaledWidth = (int) (itemWidth * scale);
            int scaledHeight = (int) (itemHeight * scale);

            int left = (int) ((viewWidth - scaledWidth) / 2);
            int top = (int) ((viewHeight - scaledHeight) / 2);

            canvas.translate(left, top);
            canvas.scale(scale, scale);
        }
    }

    public static void drawLayer(Canvas canvas, TimedDrawable item, float localClock, Rect canvasRect,
                                 Paint mPaint) {
        int saveCount = canvas.saveLayer(canvasRect.left, canvasRect.top, canvasRect.right,
                canvasRect.bottom, mPaint);
        // Centring happens inside the saved layer, so restoreToCount undoes the translate and
        // scale.
        centerItem(canvas, item);
        float durationProgress = (localClock - item.getStartTime()) / item.getLength();
        item.draw(canvas, durationProgress);
        canvas.restoreToCount(saveCount);
    }
}
