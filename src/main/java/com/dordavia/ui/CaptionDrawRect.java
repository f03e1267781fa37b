/*
 * Draws the caption's four-corner outline over the preview and turns touches on it into listener
 * calls. setup must run first, since it sets the stroke and the handle radius; until then
 * handleRadius is 0 and only an exact touch counts as a tap or a handle hit. A press picks a mode
 * from the corner it lands on, moves report either scale and turn about the corners' centre or a
 * plain drag, and the release decides between delete, edit and click.
 */
package com.dordavia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The frame drawn around the caption being edited over the preview: its four corners (px), with
 * a delete handle on the first corner and a scale / rotate handle on the third while the controls
 * show. Dragging inside moves the caption, dragging the third corner scales and turns it, a tap
 * reports where it was (and whether it hit the edit button, the second corner).
 */
public class CaptionDrawRect extends View {

    public interface OnRectClickListener {
        void onClick(float x, float y);
    }

    public interface ActionListener {
        void onDelete();

        void onEdit();

        void onAlign(int alignment);
    }

    public interface MoveListener {
        void onScaleRotate(float scale, float rotation);

        void onTouchDown();

        void onTouchUp();

        void onMove(PointF start, PointF end);
    }

    /** True while the frame is drawn over the preview (a caption is selected or edited). */
    public boolean drawActive;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * near and onDraw need exactly four corners; with any other count no handle is hit and nothing
     * is drawn.
     */
    private List<PointF> points = new ArrayList<>();
    private float angle;
    private boolean showControl;
    private boolean visibleUI;
    private boolean canvasEditButton;
    /**
     * Set again on every press and read on release and by isEditButtonHit.
     */
    private boolean editButtonHit;
    private OnRectClickListener clickListener;
    private ActionListener actionListener;
    private MoveListener moveListener;
    /**
     * The previous touch position; each move is reported relative to it, not to the press point.
     */
    private PointF last;
    private PointF down;
    /**
     * 0 is a plain drag, 1 a press on the delete corner, 2 a press on the scale / rotate corner.
     */
    private int touchMode;
    /**
     * The hit radius of the handles and the tap tolerance; the handle circles are drawn at half
     * this.
     */
    private float handleRadius;

    public CaptionDrawRect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        // For example, at density 2 this is 32 px, so handles are drawn 16 px wide in radius.
        handleRadius = 16 * getResources().getDisplayMetrics().density;
    }

    public void setDrawRect(List<PointF> list) {
        // The list is copied, so later changes to the caller's list don't move the frame, but the
        // PointF objects are still the caller's.
        points = list == null ? new ArrayList<PointF>() : new ArrayList<>(list);
        invalidate();
    }

    public List<PointF> getList() {
        // The live list: changing its points changes what the next draw shows.
        return points;
    }

    /**
     * Unlike getList, each point is copied too.
     */
    public List<PointF> getCloneList() {
        List<PointF> copy = new ArrayList<>();
        for (PointF p : points) {
            copy.add(new PointF(p.x, p.y));
        }
        return copy;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setShowControl(boolean show) {
        showControl = show;
        invalidate();
    }

    public void setVisibleUI(boolean visible) {
        visibleUI = visible;
        // drawActive also gates plain drags in onTouchEvent.
        drawActive = visible;
        invalidate();
    }

    public void setIsCanvasEditBtn(boolean show) {
        canvasEditButton = show;
        invalidate();
    }

    public boolean isControlShown() {
        return showControl;
    }

    public boolean isEditButtonHit() {
        return editButtonHit;
    }

    public void setClickListener(OnRectClickListener listener) {
        clickListener = listener;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public void setMoveListener(MoveListener listener) {
        moveListener = listener;
    }

    public void recycle() {
        // After this, touches are still consumed but nothing is reported and nothing is drawn.
        points.clear();
        clickListener = null;
        actionListener = null;
        moveListener = null;
    }

    private boolean near(int corner, float x, float y) {
        // For example, corner (100,100) and touch (110,110) are about 14 px apart, a hit when
        // handleRadius is 32.
        return points.size() == 4 && Math.hypot(points.get(corner).x - x, points.get(corner).y - y) <= handleRadius;
    }

    private PointF center() {
        float x = 0;
        float y = 0;
        for (PointF p : points) {
            // Dividing each term gives the average of the corners; an empty list gives (0,0).
            x += p.x / points.size();
            y += p.y / points.size();
        }
        return new PointF(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down = new PointF(x, y);
                last = down;
                editButtonHit = (showControl || canvasEditButton) && near(1, x, y);
                // The delete corner is checked first, so it wins when a small frame puts both
                // handles under the finger.
                touchMode = showControl && near(0, x, y) ? 1 : showControl && near(2, x, y) ? 2 : 0;
                if (moveListener != null) {
                    moveListener.onTouchDown();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Scale is the ratio of the distances from the centre (last 50 px out, now 100 px
                // out, gives 2), and turn is the change in angle since the last event in degrees,
                // negative for a clockwise drag on screen. A zero distance gives scale 0.
                if (touchMode == 2 && moveListener != null && points.size() == 4) {
                    PointF c = center();
                    double before = Math.hypot(last.x - c.x, last.y - c.y);
                    double after = Math.hypot(x - c.x, y - c.y);
                    float turn = (float) Math.toDegrees(Math.atan2(last.y - c.y, last.x - c.x)
                            - Math.atan2(y - c.y, x - c.x));
                    moveListener.onScaleRotate(before > 0 ? (float) (after / before) : 0, turn);
                } else if (touchMode == 0 && drawActive && moveListener != null) {
                    moveListener.onMove(last, new PointF(x, y));
                }
                last = new PointF(x, y);
                return true;
            case MotionEvent.ACTION_UP:
                if (moveListener != null) {
                    moveListener.onTouchUp();
                }
                // A release within handleRadius of the press point counts as a tap.
                boolean tap = Math.hypot(x - down.x, y - down.y) < handleRadius;
                // Delete is checked first, then edit. Edit fires only while the controls are
                // hidden, so with them shown a tap on the second corner goes to the click
                // listener, which can check isEditButtonHit.
                if (tap && touchMode == 1 && actionListener != null) {
                    actionListener.onDelete();
                } else if (tap && editButtonHit && !showControl && actionListener != null) {
                    actionListener.onEdit();
                } else if (tap && clickListener != null) {
                    clickListener.onClick(x, y);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!visibleUI || points.size() != 4) {
            return;
        }
        Path path = new Path();
        path.moveTo(points.get(0).x, points.get(0).y);
        for (int i = 1; i < 4; i++) {
            path.lineTo(points.get(i).x, points.get(i).y);
        }
        path.close();
        canvas.drawPath(path, paint);
        if (showControl) {
            canvas.drawCircle(points.get(0).x, points.get(0).y, handleRadius / 2, paint);
            canvas.drawCircle(points.get(2).x, points.get(2).y, handleRadius / 2, paint);
        }
        if (showControl || canvasEditButton) {
            canvas.drawCircle(points.get(1).x, points.get(1).y, handleRadius / 2, paint);
        }
    }
}
