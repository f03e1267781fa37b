/*
 * Draws one adjustment dial as a square one fifth of the screen width: a black background, a label
 * along the bottom, a ring whose arc covers currentNum percent of a turn, and in the middle either
 * the number when selected or the icon otherwise. setCurrentNum decides the colour set, with
 * values above zero drawn in the justColor set with a plus sign and zero or below in
 * negativeColor. The parent supplies name, icon and selection through the setters.
 */
package com.dordavia.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.dordavia.R;

/**
 * 调色自定义View
 */
public class CircleIndexView extends View {


    private String tag = "CircleIndexView";
    private Paint bottomPaint;//画笔
    private Paint justPaint;//画笔
    private Paint negativePaint;//画笔
    private Paint textPaint;//画笔
    private Paint whitePaint;
    private Bitmap icon;//图标
    private boolean isSelected = false;//是否选中，选中显示文字，不选显示图标
    private Rect iconRect = new Rect();
    private int viewWidth;//控件宽度
    private int viewHeight;
    private int currentNum = 0;
    /**
     * True only while currentNum is above zero; chooses the colour set and whether the number gets
     * a plus sign.
     */
    private boolean hasProgress = false;//是否带进度条

    private String label = "对比度";

    int screenWidth;
    int screenHeight;

    /**
     * Chains to the three-argument constructor, which already calls inintPaint, so paints and the
     * default icon are built again here.
     */
    public CircleIndexView(Context context) {
        this(context, null);
        inintPaint();
    }

    public CircleIndexView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        inintPaint();
    }

    public CircleIndexView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inintPaint();
    }

    private void inintPaint() {

        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // Screen size is read once here; onMeasure sizes the view from screenWidth.
        this.screenWidth = wm.getDefaultDisplay().getWidth();
        this.screenHeight = wm.getDefaultDisplay().getHeight();
        bottomPaint = new Paint();
        bottomPaint.setAntiAlias(true);
        bottomPaint.setDither(true);
        bottomPaint.setStrokeWidth(12);
        bottomPaint.setStyle(Paint.Style.STROKE);
        bottomPaint.setColor(getResources().getColor(R.color.bottomColor));

        justPaint = new Paint();
        justPaint.setAntiAlias(true);
        justPaint.setDither(true);
        justPaint.setStrokeWidth(12);
        justPaint.setStyle(Paint.Style.STROKE);
        justPaint.setColor(getResources().getColor(R.color.justColor));

        negativePaint = new Paint();
        negativePaint.setAntiAlias(true);
        negativePaint.setDither(true);
        negativePaint.setStrokeWidth(12);
        negativePaint.setStyle(Paint.Style.STROKE);
        negativePaint.setColor(getResources().getColor(R.color.negativeColor));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);

        whitePaint = new Paint();
        whitePaint.setAntiAlias(true);
        whitePaint.setDither(true);
        whitePaint.setColor(getResources().getColor(R.color.white));

        // Default icon, replaced when setBitmap is called.
        icon = BitmapFactory.decodeResource(getResources(), R.drawable.filter_contrast_n);
    }

    public int getCurrentNum() {
        return currentNum;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(getResources().getColor(R.color.black));

        // Reused to hold the bounds of the label and then of the number.
        Rect touchRect = new Rect();
        //绘制名称
        String text = label;
        textPaint.setStrokeWidth(80);
        textPaint.setTextSize(36);
        textPaint.getTextBounds(text, 0, text.length(), touchRect);//文字区域
        int textHeight = touchRect.height();//文字高度
        int textWidth = touchRect.width();
        textPaint.setColor(getResources().getColor(R.color.white));
        // Centers the label horizontally with its baseline a third of the text height above the
        // bottom.
        canvas.drawText(text, viewWidth / 2 - textWidth / 2, viewHeight - textHeight / 3, textPaint);

        //绘制数字
        String text1 = String.valueOf(currentNum);
        textPaint.setStrokeWidth(80);
        textPaint.setTextSize(46);
        textPaint.getTextBounds(text1, 0, text1.length(), touchRect);//文字区域
        int textHeight1 = touchRect.height();//文字高度
        int textWidth1 = touchRect.width();

        //绘制圆弧
        RectF oval = new RectF(textHeight + 6, 6,
                viewWidth - 6 - textHeight, viewHeight - 6 - textHeight * 2);

        // The oval above leaves 6 px at the top, textHeight plus 6 on each side and twice
        // textHeight plus 6 at the bottom for the label; a 216 px view with textHeight 30 gives
        // (36, 6, 180, 150), a 144 px square.
        if (hasProgress) {
            if (isSelected) {
                textPaint.setColor(getResources().getColor(R.color.justColor));
                // Starts a full digit width left of center, leaving room for the plus sign that
                // was not included in the measurement.
                canvas.drawText("+" + text1, viewWidth / 2 - textWidth1, viewHeight / 2 + textHeight1 / 2 - textHeight, textPaint);
            } else {
                // A 72 px square icon whose bottom edge sits on the vertical center.
                iconRect.set(viewWidth / 2 - 36, viewHeight / 2 - 72, viewWidth / 2 + 36, viewHeight / 2);
                canvas.drawBitmap(icon, null, iconRect, null);
            }
            bottomPaint.setColor(getResources().getColor(R.color.justBColor));
            canvas.drawArc(oval, -90, 360, false, bottomPaint);
            // Full background ring first, then the value arc clockwise from 12 o'clock; 25 gives
            // (int)(0.25 * 360) = 90 degrees.
            canvas.drawArc(oval, -90, (int) (1.0d * currentNum / 100 * 360), false, justPaint);

        } else {
            if (isSelected) {
                textPaint.setColor(getResources().getColor(R.color.negativeColor));
                canvas.drawText(text1, viewWidth / 2 - textWidth1 / 2, viewHeight / 2 + textHeight1 / 2 - textHeight, textPaint);
            } else {
                iconRect.set(viewWidth / 2 - 36, viewHeight / 2 - 72, viewWidth / 2 + 36, viewHeight / 2);
                canvas.drawBitmap(icon, null, iconRect, null);
            }
            bottomPaint.setColor(getResources().getColor(R.color.bottomColor));
            canvas.drawArc(oval, -90, 360, false, bottomPaint);
            // Reached for zero or negative values, so the sweep here is zero or negative.
            canvas.drawArc(oval, -90, (int) (1.0d * currentNum / 100 * 360), false, negativePaint);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs and always takes a square of screenWidth / 5, so a 1080 px
        // screen gives 216.
        setMeasuredDimension(screenWidth / 5, screenWidth / 5);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    /**
     * Does not invalidate; the new icon shows on the next redraw.
     */
    public void setBitmap(Bitmap icon) {
        this.icon = icon;
    }

    /**
     * The sign of the new value switches the drawing style on the next draw.
     */
    public void setCurrentNum(int currentNum) {
        this.currentNum = currentNum;
        if (currentNum > 0) {
            hasProgress = true;
        } else {
            hasProgress = false;
        }
        invalidate();
    }

    public void setIsSelet(boolean isSelected) {
        this.isSelected = isSelected;
        invalidate();
    }

    /**
     * Does not invalidate; the new label shows on the next redraw.
     */
    public void setNmae(String name) {
        this.label = name;
    }
}
