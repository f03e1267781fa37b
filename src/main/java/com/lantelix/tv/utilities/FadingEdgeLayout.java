/*
 * FrameLayout that fades its children out toward any of its four edges. Attributes pick the edges
 * as bit flags and set each edge's length, 80dp by default. Each edge has a DST_IN paint whose
 * linear-gradient shader is rebuilt lazily in dispatchDraw when its dirty bit is set. Those bits
 * are set at inflation, on size changes and on padding changes. dispatchDraw draws the children
 * into an offscreen layer, then draws the gradient strips, whose alpha scales the child pixels
 * beneath them.
 */
package com.lantelix.tv.utilities;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.lantelix.tv.R;

public class FadingEdgeLayout extends FrameLayout {

    private int topLength;
    private int bottomLength;
    private int leftLength;
    private int rightLength;
    private boolean fadeTop;
    private boolean fadeBottom;
    private boolean fadeLeft;
    private boolean fadeRight;
    private Paint topPaint;
    private Paint bottomPaint;
    private Paint leftPaint;
    private Paint rightPaint;
    private Rect topRect;
    private Rect bottomRect;
    private Rect leftRect;
    private Rect rightRect;
    /**
     * Bitmask of FLAG_*_CHANGED bits marking edges whose rectangle and shader must be rebuilt
     * before the next faded draw.
     */
    private int dirtyFlags;

    private static final int FLAG_TOP_CHANGED = 0x00000001;
    private static final int FLAG_BOTTOM_CHANGED = 0x00000002;
    private static final int FLAG_LEFT_CHANGED = 0x00000004;
    private static final int FLAG_RIGHT_CHANGED = 0x00000008;

    /**
     * Only alpha matters here: under DST_IN the opaque end keeps the children and the transparent
     * end erases them.
     */
    private static final int[] TRANSPARENT_TO_OPAQUE = {0x00000000, 0xff000000};
    private static final int[] OPAQUE_TO_TRANSPARENT = {0xff000000, 0x00000000};



    public FadingEdgeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public FadingEdgeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, 0);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Default edge length of 80dp
        int defaultLength = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        int edges;

        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FadingEdgeLayout, defStyle, 0);
            // Bits 1, 2, 4 and 8 of the edges attribute enable top, bottom, left and right; for
            // example, 5 fades top and left.
            edges = a.getInt(0, 0);
            fadeTop = (edges & 0x0001) == 0x0001;
            fadeBottom = (edges & 0x0002) == 0x0002;
            fadeLeft = (edges & 0x0004) == 0x0004;
            fadeRight = (edges & 0x0008) == 0x0008;
            topLength = a.getDimensionPixelSize(4, defaultLength);
            bottomLength = a.getDimensionPixelSize(1, defaultLength);
            leftLength = a.getDimensionPixelSize(2, defaultLength);
            rightLength = a.getDimensionPixelSize(3, defaultLength);
            // An edge is marked only when it is enabled with a positive length, so the first faded
            // draw builds just the shaders it will use.
            if (fadeTop && topLength > 0) dirtyFlags |= FLAG_TOP_CHANGED;
            if (fadeLeft && leftLength > 0) dirtyFlags |= FLAG_LEFT_CHANGED;
            if (fadeBottom && bottomLength > 0) dirtyFlags |= FLAG_BOTTOM_CHANGED;
            if (fadeRight && rightLength > 0) dirtyFlags |= FLAG_RIGHT_CHANGED;
            a.recycle();
        } else {
            // Without attributes every fade flag stays false, so dispatchDraw skips fading and
            // only the lengths are set.
            topLength = bottomLength = leftLength = rightLength = defaultLength;
        }

        // DST_IN keeps the destination, the children, scaled by the source alpha, so one mode
        // serves all four paints.
        PorterDuffXfermode dstInPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

        topPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        topPaint.setXfermode(dstInPorterDuffXfermode);

        bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bottomPaint.setXfermode(dstInPorterDuffXfermode);

        leftPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        leftPaint.setXfermode(dstInPorterDuffXfermode);

        rightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rightPaint.setXfermode(dstInPorterDuffXfermode);

        topRect = new Rect();
        leftRect = new Rect();
        bottomRect = new Rect();
        rightRect = new Rect();
    }

    private void updateBottomGradient() {
        // The length is clamped to the content height so the strip never reaches above the top
        // padding. Example: height 300, padding 10 top and bottom, length 80 gives a strip from y
        // 210 to 290, opaque at 210 and transparent at 290.
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int length = Math.min(bottomLength, height);
        int left = getPaddingLeft();
        int top = getPaddingTop() + height - length;
        int right = getWidth() - getPaddingRight();
        int bottom = top + length;
        bottomRect.set(left, top, right, bottom);
        Shader bottomShader = new LinearGradient(left, top, left, bottom, OPAQUE_TO_TRANSPARENT, null, Shader.TileMode.CLAMP);
        bottomPaint.setShader(bottomShader);
    }

    private void updateLeftGradient() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int length = Math.min(leftLength, width);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = left + length;
        int bottom = getHeight() - getPaddingBottom();
        leftRect.set(left, top, right, bottom);
        // Horizontal gradient, transparent at the left padding edge and opaque length pixels
        // inward.
        Shader leftShader = new LinearGradient(left, top, right, top, TRANSPARENT_TO_OPAQUE, null, Shader.TileMode.CLAMP);
        leftPaint.setShader(leftShader);
    }

    private void updateRightGradient() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int length = Math.min(rightLength, width);
        // Anchored to the inner right edge; the gradient runs opaque to transparent so the
        // rightmost pixels vanish.
        int left = getPaddingLeft() + width - length;
        int top = getPaddingTop();
        int right = left + length;
        int bottom = getHeight() - getPaddingBottom();
        rightRect.set(left, top, right, bottom);
        Shader rightShader = new LinearGradient(left, top, right, top, OPAQUE_TO_TRANSPARENT, null, Shader.TileMode.CLAMP);
        rightPaint.setShader(rightShader);
    }

    private void updateTopGradient() {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int length = Math.min(topLength, height);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = top + length;
        topRect.set(left, top, right, bottom);
        // Transparent at the top edge and opaque at the strip's bottom, so children fade out
        // upward.
        Shader topShader = new LinearGradient(left, top, left, bottom, TRANSPARENT_TO_OPAQUE, null, Shader.TileMode.CLAMP);
        topPaint.setShader(topShader);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        boolean shouldFade = fadeTop || fadeBottom || fadeLeft || fadeRight;

        // We don't need to do anything if we aren't fading edges (duh), or if our layout is 0x0 so we can skip all the extra work.
        if (getVisibility() == View.GONE || width == 0 || height == 0 || !shouldFade) {
            super.dispatchDraw(canvas);
            return;
        }

        // Check for any updates to gradient state and rebuild shaders if necessary
        if ((dirtyFlags & FLAG_TOP_CHANGED) == FLAG_TOP_CHANGED) {
            // Each bit is cleared as its shader is rebuilt, so a change costs one rebuild rather
            // than one per frame.
            dirtyFlags &= ~FLAG_TOP_CHANGED;
            updateTopGradient();
        }
        if ((dirtyFlags & FLAG_LEFT_CHANGED) == FLAG_LEFT_CHANGED) {
            dirtyFlags &= ~FLAG_LEFT_CHANGED;
            updateLeftGradient();
        }
        if ((dirtyFlags & FLAG_BOTTOM_CHANGED) == FLAG_BOTTOM_CHANGED) {
            dirtyFlags &= ~FLAG_BOTTOM_CHANGED;
            updateBottomGradient();
        }
        if ((dirtyFlags & FLAG_RIGHT_CHANGED) == FLAG_RIGHT_CHANGED) {
            dirtyFlags &= ~FLAG_RIGHT_CHANGED;
            updateRightGradient();
        }

        // Start new layer so we don't screw with any parent view layers
        int sc = canvas.saveLayer(0.0F, 0.0F, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

        // Draw our children, and then draw the gradients as DST_IN so they determine how much of the children are in the image
        super.dispatchDraw(canvas);

        // Each enabled edge with a positive length paints its strip over the children in the
        // layer; DST_IN multiplies alpha, so the order of the strips does not change the result.
        if (fadeTop && topLength > 0) canvas.drawRect(topRect, topPaint);
        if (fadeBottom && bottomLength > 0) canvas.drawRect(bottomRect, bottomPaint);
        if (fadeLeft && leftLength > 0) canvas.drawRect(leftRect, leftPaint);
        if (fadeRight && rightLength > 0) canvas.drawRect(rightRect, rightPaint);

        // Our gradient is in place so regardless of whether or not we actually draw, we need to restore the canvas now.
        canvas.restoreToCount(sc);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A width change marks the left and right edges and a height change the top and bottom;
        // rebuilding waits for the next dispatchDraw.
        if (w != oldw) dirtyFlags |= FLAG_LEFT_CHANGED | FLAG_RIGHT_CHANGED;
        if (h != oldh) dirtyFlags |= FLAG_TOP_CHANGED | FLAG_BOTTOM_CHANGED;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Compares before calling the superclass, while the old padding is still readable, and
        // marks only the sides that changed.
        if (getPaddingLeft() != left) dirtyFlags |= FLAG_LEFT_CHANGED;
        if (getPaddingTop() != top) dirtyFlags |= FLAG_TOP_CHANGED;
        if (getPaddingRight() != right) dirtyFlags |= FLAG_RIGHT_CHANGED;
        if (getPaddingBottom() != bottom) dirtyFlags |= FLAG_BOTTOM_CHANGED;
        super.setPadding(left, top, right, bottom);
    }
}
