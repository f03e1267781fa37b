/*
 * Draws a thin bar in two layers: a background rectangle marking the span between the trimming
 * handles, and a progress rectangle on top of it. As a SeekBarListener it receives drag start,
 * move, end and cancel events. Each event moves one edge of the background and resets progress to
 * zero. Positions arrive as percentages and are scaled by the width stored in onMeasure, while the
 * height stays fixed at lineHeight.
 */
package com.lantelix.tv.videoEditor.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.lantelix.tv.R;
import com.lantelix.tv.videoEditor.editor.seekbar.SeekBarListener;

/**
 * Video editor's progress bar
 */
public class VideoEditorProgressBarView  extends View implements SeekBarListener {
    /**
     * Null until the first handle update, and drawing skips it until then.
     */
    private Rect backgroundRect;
    private Rect progressRect;

    private Paint backgroundPaint = new Paint();
    private Paint progressPaint = new Paint();

    /**
     * Bar thickness in pixels, read from progress_video_line_height; the rectangles span 0 to
     * lineHeight from the top of the view.
     */
    private int lineHeight;
    /**
     * Measured view width in pixels, 0 until onMeasure runs, used to turn percentages into x
     * positions.
     */
    private int width;

    public VideoEditorProgressBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public VideoEditorProgressBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void drawBackground(@NonNull Canvas canvas) {
        if (backgroundRect != null) {
            canvas.drawRect(backgroundRect, backgroundPaint);
        }
    }

    private void drawProgress(@NonNull Canvas canvas) {
        if (progressRect != null) {
            canvas.drawRect(progressRect, progressPaint);
        }
    }

    /**
     * Initialises paints for drawing background and progress
     */
    private void initPaints() {
        int progressColor = ContextCompat.getColor(getContext(), R.color.progress_color);
        int backgroundColor = ContextCompat.getColor(getContext(), R.color.background_progress_color);

        lineHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.progress_video_line_height);

        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(backgroundColor);

        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
    }

    /**
     * Updates background rect according to the current selection
     *
     * @param startOrEndSelection if 0, left selection updated, right otherwise
     * @param newSelection  new value of selection in percents
     */
    private void updateHandleRect(int startOrEndSelection, float newSelection) {
        // Created on the first handle update, spanning the full width measured at that moment.
        if (backgroundRect == null) {
            backgroundRect = new Rect(0, 0, width, lineHeight);
        }
        // With a width of 1000 px, 25 percent gives x = 250.
        int otherSelection = (int) ((float) width * newSelection / 100f);
        if (startOrEndSelection == 0) {
            // Selection 0 moves the left edge; any other value moves the right edge and keeps the
            // remaining edges.
            backgroundRect = new Rect(otherSelection,
                    backgroundRect.top, backgroundRect.right, backgroundRect.bottom);
        } else {
            backgroundRect = new Rect(backgroundRect.left,
                    backgroundRect.top, otherSelection, backgroundRect.bottom);
        }
        // Each handle move collapses the progress rectangle to zero width at x = 0.
        updateProgressRect(0,0,0);
    }

    @Override
    public void onDragStart(VideoEditorSeekBarView videoEditorSeekBarView, int selection, float newSelection) {
        updateHandleRect(selection, newSelection);
    }

    @Override
    public void onDragMove(VideoEditorSeekBarView videoEditorSeekBarView, int selection, float newSelection) {
        updateHandleRect(selection, newSelection);
    }

    @Override
    public void onDragEnd(VideoEditorSeekBarView videoEditorSeekBarView, int selection, float newSelection) {
        updateHandleRect(selection, newSelection);
    }

    @Override
    public void onDragCancel(VideoEditorSeekBarView videoEditorSeekBarView, int selection, float newSelection) {
        updateHandleRect(selection, newSelection);
    }

    /**
     * Updates progress rectangle bounds
     *
     * @param backgroundSelectedStart not used
     * @param backgroundSelectedEnd not used
     * @param progress Progress value in percents of the view width
     */
    public void updateProgressRect(int backgroundSelectedStart,int backgroundSelectedEnd, float progress) {
        // Needs backgroundRect to exist already, so a drag callback must arrive first.
        if (progress == 0) {
            progressRect = new Rect(0, backgroundRect.top, 0, backgroundRect.bottom);
        } else {
            // Progress is a percentage of the whole view width, not of the selected span: with
            // width 1000, left edge 250 and progress 60, the rectangle runs from 250 to 600.
            int otherSelection = (int) ((float) width * progress / 100f);
            progressRect = new Rect(backgroundRect.left, backgroundRect.top, otherSelection, backgroundRect.bottom);
        }
        invalidate();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // The background is drawn first so the progress is painted on top of it.
        drawBackground(canvas);
        drawProgress(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = View.resolveSizeAndState(getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth(),
                widthMeasureSpec, 1);
        // Height is fixed at lineHeight plus vertical padding, and resolveSizeAndState still lets
        // the parent's measure spec override it.
        int height = getPaddingBottom() + getPaddingTop() + lineHeight;
        setMeasuredDimension(width, View.resolveSizeAndState(height, heightMeasureSpec, 1));
    }
}
