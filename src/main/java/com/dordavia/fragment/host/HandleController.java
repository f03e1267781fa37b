/*
 * Turns clicks on a panel's nine anchor buttons and four nudge buttons into HandleListener calls,
 * and maps an anchor button id to an anchor point. bind stores the one listener that both shared
 * click listeners read, so a click before bind, or after bind with a null listener, is dropped.
 * anchorFor uses none of that state; it treats 1 as the far edge, so the boundary is read in a
 * 0..1 space.
 */
package com.dordavia.fragment.host;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.dordavia.R;

public class HandleController {
    /**
     * Each corner or edge id gives the point that lies half the boundary's width or height in from
     * that side of the unit square, and an axis marked as centre uses .5. Example: left .2, top
     * .3, right .6, bottom .7 gives a half size of .2 each way, so btn_left_top yields (.2, .2)
     * and btn_right_bottom yields (1 - .2, 1 - .2) = (.8, .8). An unknown id falls back to (.5,
     * .5), the same as btn_center.
     */
    public PointF anchorFor(RectF boundary, int id) {
        PointF anchor = new PointF();
        if (id == R.id.btn_left_top) {
            anchor.set(boundary.centerX() - boundary.left, boundary.centerY() - boundary.top);
        } else if (id == R.id.btn_right_top) {
            anchor.set(boundary.centerX() + (1 - boundary.right), boundary.centerY() - boundary.top);
        } else if (id == R.id.btn_left_bottom) {
            anchor.set(boundary.centerX() - boundary.left, boundary.centerY() + 1 - boundary.bottom);
        } else if (id == R.id.btn_right_bottom) {
            anchor.set(boundary.centerX() + 1 - boundary.right, boundary.centerY() + (1 - boundary.bottom));
        } else if (id == R.id.btn_center_bottom) {
            anchor.set(.5f, boundary.centerY() + (1 - boundary.bottom));
        } else if (id == R.id.btn_center_top) {
            anchor.set(.5f, boundary.centerY() - boundary.top);
        } else if (id == R.id.btn_center) {
            anchor.set(.5f, .5f);
        } else if (id == R.id.btn_left_center) {
            anchor.set(boundary.centerX() - boundary.left, .5f);
        } else if (id == R.id.btn_right_center) {
            anchor.set(boundary.centerX() + 1 - boundary.right, .5f);
        } else {
            anchor.set(.5f, .5f);
        }
        return anchor;
    }
    /**
     * Both click listeners read this on every click, so a later bind takes effect from the next
     * click on.
     */
    private HandleListener listener;

    public interface HandleListener {
        void onHandleClick(int buttonId);
        void onMove(float left, float right, float top, float bottom);
    }

    private View.OnClickListener handleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onHandleClick(v.getId());
            }
        }
    };

    /**
     * Each nudge button sends one .01 step in a single argument slot: the left and top slots get
     * -.01, the right and bottom slots get +.01, and any other id is ignored.
     */
    private View.OnClickListener moveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                if (v.getId() == R.id.btn_move_left) {
                    listener.onMove(-.01f, 0, 0, 0);
                }else if(v.getId()==R.id.btn_move_right){
                    listener.onMove(0,.01f,0,0);
                }else if(v.getId()==R.id.btn_move_top){
                    listener.onMove(0,0,-.01f,0);
                }else if(v.getId()==R.id.btn_move_bottom){
                    listener.onMove(0,0,0,.01f);
                }
            }
        }
    };

    /**
     * The listener is stored even when panel is null. The panel is expected to hold all thirteen
     * ids: the first nine report their own id, and the last four report a nudge.
     */
    public void bind(View panel, HandleListener listener) {
        this.listener = listener;
        if (panel != null) {
            panel.findViewById(R.id.btn_left_top).setOnClickListener(handleClickListener);
            panel.findViewById(R.id.btn_right_top).setOnClickListener(handleClickListener);
            panel.findViewById(R.id.btn_left_bottom).setOnClickListener(handleClickListener);
            panel.findViewById(R.id.btn_right_bottom).setOnClickListener(handleClickListener);
            panel.findViewById(R.id.btn_center_top).setOnClickListener(handleClickListener);
            panel.findViewById(R.id.btn_center_bottom).setOnClickListener(handleClickListener);
            panel.findViewById(R.id.btn_left_center).setOnClickListener(handleClickListener);
            panel.findViewById(R.id.btn_right_center).setOnClickListener(handleClickListener);
            panel.findViewById(R.id.btn_center).setOnClickListener(handleClickListener);
            panel.findViewById(R.id.btn_move_top).setOnClickListener(moveClickListener);
            panel.findViewById(R.id.btn_move_bottom).setOnClickListener(moveClickListener);
            panel.findViewById(R.id.btn_move_left).setOnClickListener(moveClickListener);
            panel.findViewById(R.id.btn_move_right).setOnClickListener(moveClickListener);
        }
    }
}
