/*
 * Draws a center-line marker bitmap, placed vertically inside the thumb strip given by
 * ThumbConfig, and reports a tap on it through OnCenterClickListener. onDraw recomputes touchArea
 * on every frame for the current mode, and onTouchEvent hit-tests against it, so no tap can hit
 * before the first draw.
 */
package com.dordavia.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dordavia.R;
import com.dordavia.utils.ThumbConfig;
import com.dordavia.utils.TimeUtils;

public class CenterlineView extends View {
    private Context context;
    private Bitmap bitmapTop;
    private Paint linePaint;
    /**
     * Copied from ThumbConfig once in init; later changes to ThumbConfig are not picked up.
     */
    private int lineHeight;
    public static final int TYPE_COLORFUL = 0;
    public static final int TYPE_GRAY = 1;
    /**
     * Half the configured top margin; colorful mode doubles it back.
     */
    private int topOffset = 0;
    private boolean level = false;
    private Paint borderPaint;
    private Bitmap lineBitmap;//图标bitmap
    private int iconSize;

    private int mode = TYPE_GRAY;

    public CenterlineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        linePaint = new Paint();
        borderPaint = new Paint();
        init(context);
    }

    public CenterlineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint = new Paint();
        borderPaint = new Paint();
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(4);
        linePaint.setColor(ContextCompat.getColor(this.context, R.color.main_red));

        this.lineHeight = ThumbConfig.thumbHeight;
        this.topOffset = ThumbConfig.topMargin / 2;

        bitmapTop = BitmapFactory.decodeResource(getResources(), R.drawable.add_media);
        // Scaled to 10sdp by 68sdp without filtering; both draw modes center this height inside
        // lineHeight.
        lineBitmap = Bitmap.createScaledBitmap(TimeUtils.getBitmap(context, R.drawable.ic_center_line),
                getResources().getDimensionPixelSize(R.dimen._10sdp), getResources().getDimensionPixelSize
                        (R.dimen._68sdp), false);
        iconSize = getResources().getDimensionPixelSize(R.dimen._55sdp);

        borderPaint.setStrokeWidth(6);
        borderPaint.setColor(ContextCompat.getColor(this.context, R.color.red));
    }


    /* 重写onDraw函数，画线 */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();

        if (mode == TYPE_COLORFUL) {
            // Centers the bitmap in the thumb band and stretches it into touchArea at the right
            // edge: with topOffset 10, lineHeight 100 and a 68 px bitmap, top is 20 + 16 = 36.
            int offY = topOffset * 2;
            float top = offY + (lineHeight - lineBitmap.getHeight()) / 2f;
            touchArea.set(getWidth() - lineBitmap.getWidth(), (int) top, getWidth(), (int) (top + lineBitmap.getHeight()));
            canvas.drawBitmap(lineBitmap, null, touchArea, linePaint);
        } else {
            CoreUtils.dip2px(context, 26);
            int offY = topOffset;
            float top = offY + (lineHeight - lineBitmap.getHeight()) / 2f;
            // The hit area is a strip half the bitmap wide at the right edge, starting at top; the
            // bitmap is drawn horizontally centered with its top at top / 2.
            touchArea.set(getWidth() - (lineBitmap.getWidth() / 2), (int) top, getWidth(), (int) (top + lineBitmap.getHeight()));
            canvas.drawBitmap(lineBitmap, (getWidth() - lineBitmap.getWidth()) / 2, top / 2, null);
        }

    }

    /**
     * Shared by onDraw, which sets it, and onTouchEvent, which tests it; empty until the first
     * draw.
     */
    private Rect touchArea = new Rect();

    private OnCenterClickListener listener;

    public void setLevel(boolean level) {
        this.level = level;
        invalidate();
    }

    public interface OnCenterClickListener {
        void onCenterClick();
    }

    public void setListener(OnCenterClickListener listener) {
        this.listener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning false on ACTION_DOWN means the rest of that gesture is not delivered here, so
        // this performClick runs only after a down that hit touchArea.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        // Only single-finger downs inside touchArea with a listener set are consumed.
        if (event.getPointerCount() == 1 && null != listener && event.getAction() == MotionEvent.ACTION_DOWN
                && touchArea.contains((int) event.getX(), (int) event.getY())) {
            listener.onCenterClick();
            return true;
        }
        return false;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
