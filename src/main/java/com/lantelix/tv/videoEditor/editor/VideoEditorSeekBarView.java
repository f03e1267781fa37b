/*
 * Maps touches to positions from 0 to 100 across the width left after one handle width at each
 * end, and draws each handle's bitmap at the matching x. A press picks the nearer handle and keeps
 * it in dragged. Each move updates only that handle, clamped against the other, then redraws and
 * notifies. Release or cancel notifies the listeners and clears dragged.
 */
package com.lantelix.tv.videoEditor.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lantelix.tv.videoEditor.editor.seekbar.SeekBarListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The full editor's trim bar: the two SelectHandles (start and end, positions in percent of the
 * width) drawn over the bar; dragging one tells every SeekBarListener (start, move, end, cancel)
 * with the handle's index and its position.
 */
public class VideoEditorSeekBarView extends View {
    /**
     * The code reads handles at index 0 (start, set to 0 below) and 1 (end, set to 100), so there
     * must be at least two.
     */
    private final List<SelectHandle> handles;
    private final List<SeekBarListener> listeners = new ArrayList<>();
    private SelectHandle dragged;

    public VideoEditorSeekBarView(Context context) {
        this(context, null);
    }

    public VideoEditorSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handles = SelectHandle.createHandles(getResources());
        handles.get(0).setPosition(0);
        handles.get(1).setPosition(100);
    }

    public void addOnRangeSeekBarListener(SeekBarListener listener) {
        listeners.add(listener);
    }

    private float toPosition(float x) {
        // One handle width is reserved at each end, and the floor of 1 keeps a view narrower than
        // two handles from dividing by zero. With width 500 and handle width 50, x 250 gives (250
        // - 50) * 100 / 400 = 50.
        float usable = Math.max(1, getWidth() - 2 * SelectHandle.getFirstWidth(handles));
        return Math.max(0, Math.min(100, (x - SelectHandle.getFirstWidth(handles)) * 100 / usable));
    }

    private float toX(SelectHandle handle) {
        int width = SelectHandle.getFirstWidth(handles);
        // The start handle is shifted left by its width, so its right edge marks the position,
        // while the end handle's left edge does. With the same sizes, position 50 draws the end
        // handle at 250 and the start handle at 200.
        return width + handle.getPosition() * (getWidth() - 2 * width) / 100 - (handle.getIndex() == 0 ? width : 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (SelectHandle handle : handles) {
            if (handle.getBitmap() != null) {
                canvas.drawBitmap(handle.getBitmap(), toX(handle), handle.getOffsetY(), null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float position = toPosition(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float startDistance = Math.abs(position - handles.get(0).getPosition());
                float endDistance = Math.abs(position - handles.get(1).getPosition());
                // On equal distance, as when both handles sit at 50, a touch at 40 picks the start
                // and a touch at 60 the end, so overlapping handles can be pulled apart either
                // way.
                dragged = startDistance < endDistance || (startDistance == endDistance && position <= handles.get(0).getPosition())
                        ? handles.get(0) : handles.get(1);
                // The press only chooses a handle and reports its current position; nothing moves
                // until ACTION_MOVE.
                for (SeekBarListener listener : listeners) listener.onDragStart(this, dragged.getIndex(), dragged.getPosition());
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move with no earlier press is refused.
                if (dragged == null) return false;
                // Clamped so the start never passes the end and the end never passes the start.
                dragged.setPosition(dragged.getIndex() == 0 ? Math.min(position, handles.get(1).getPosition())
                        : Math.max(position, handles.get(0).getPosition()));
                invalidate();
                for (SeekBarListener listener : listeners) listener.onDragMove(this, dragged.getIndex(), dragged.getPosition());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged == null) return false;
                for (SeekBarListener listener : listeners) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        listener.onDragEnd(this, dragged.getIndex(), dragged.getPosition());
                    } else {
                        listener.onDragCancel(this, dragged.getIndex(), dragged.getPosition());
                    }
                }
                // Cleared, so later moves need a new press.
                dragged = null;
                return true;
            default:
                return false;
        }
    }
}
