/*
 * Shows a tip popup next to an anchor view in two stages. showTip inflates the tip layout,
 * attaches it invisibly to the anchor's root view, clears any earlier pending tip or popup through
 * dismiss, then posts a ShowPopupTask to the main-thread handler for 500 ms later. When the task
 * runs it reads the size the AutoView reports, detaches the tip view and shows it in a PopupWindow
 * below or above the anchor. The static popupWindow and showTask hold the current tip, and dismiss
 * tears down whichever of the two exists.
 */
package com.dordavia.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dordavia.R;

public class TipPopupHelper {


    public interface ClickCallback {
        void onClick();
    }

    /**
     * Popup created by the last ShowPopupTask run; dismiss sets it back to null.
     */
    private static PopupWindow popupWindow;
    /**
     * Task still waiting on the handler; dismiss uses its container and tipView to take the
     * invisible tip off the root view.
     */
    private static ShowPopupTask showTask = null;
    /**
     * Bound to the main looper so the delayed task touches views on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public static void dismiss() {
        if (showTask != null) {
            handler.removeCallbacks(showTask);
            showTask.container.removeView(showTask.tipView);
            showTask = null;
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Returns without doing anything if a popup is already showing or the root view cannot hold
     * children.
     */
    private static void showTip(View anchor, boolean showBottom, boolean shortTip,
                                int tipStringRes, boolean fixEdge, double offset,
                                ClickCallback callback, int tipStringResB,
                                double fixHeight, boolean isHorizontal) {
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        final View rootView = anchor.getRootView();
        if (!(rootView instanceof ViewGroup)) {
            return;
        }
        ViewGroup container = (ViewGroup) rootView;

        // Inflated with no parent so it can be added straight to the root view and later handed to
        // the PopupWindow.
        View tipView = LayoutInflater.from(anchor.getContext())
                .inflate(R.layout.popwind_layout, null);
        AutoView imgView = tipView.findViewById(R.id.auto_listview_drag);
        imgView.setTipParams(showBottom, tipStringRes, tipStringResB, shortTip, fixHeight);

        // Added invisibly first so the tip can be measured before the popup is shown
        tipView.setVisibility(View.INVISIBLE);
        container.addView(tipView);
        // Runs after the new view is added but before showTask is replaced, so it removes only the
        // previous tip and popup, not this one.
        dismiss();
        showTask = new ShowPopupTask(container, tipView, imgView, callback, anchor,
                showBottom, tipStringRes, fixEdge, offset, isHorizontal);
        handler.removeCallbacks(showTask);
        // The delay lets the invisible tip go through layout before run asks the AutoView for its
        // size.
        handler.postDelayed(showTask, 500);
    }

    /**
     * Always passes isHorizontal as true, so a bottom tip with fixEdge is shifted left by a
     * further half popup width.
     */
    public static void show(View anchor, boolean showBottom, boolean shortTip,
                            int tipStringRes, boolean fixEdge, double offset,
                            ClickCallback callback, int tipStringResB,
                            double fixHeight) {
        showTip(anchor, showBottom, shortTip, tipStringRes, fixEdge, offset, callback, tipStringResB, fixHeight, true);
    }

    static class ShowPopupTask implements Runnable {
        private ViewGroup container;
        private View tipView;
        private AutoView imgView;
        private ClickCallback callback;
        private View anchor;
        private boolean showBottom;
        private int tipStringRes;
        private boolean fixEdge;
        private boolean isHorizontal;
        private double offset;

        public ShowPopupTask(ViewGroup container, View tipView, AutoView imgView, ClickCallback callback,
                             View anchor, boolean showBottom, int tipStringRes, boolean fixEdge, double offset,
                             boolean isHorizontal) {
            this.container = container;
            this.tipView = tipView;
            this.imgView = imgView;
            this.callback = callback;
            this.anchor = anchor;
            this.showBottom = showBottom;
            this.tipStringRes = tipStringRes;
            this.fixEdge = fixEdge;
            this.offset = offset;
            this.isHorizontal = isHorizontal;
        }

        @Override
        public void run() {
            int[] popSize = imgView.getPopupSize();
            // A view that still has a parent cannot be given to the PopupWindow as content, so it
            // is taken off the root view first; its size was read just before.
            container.removeView(tipView);
            tipView.setVisibility(View.VISIBLE);
            popupWindow = new PopupWindow(tipView, popSize[0], popSize[1], true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(false);
            // callback must not be null. A touch on the tip calls dismiss(), which fires this
            // listener, and the listener calls onClick.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    dismiss();
                    callback.onClick();
                }
            });
            // Returns false so the touch is not consumed; the dismiss call triggers the dismiss
            // listener, which reports the tap through the callback.
            tipView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismiss();
                    return false;
                }
            });
            try {
                if (showBottom) {
                    if (fixEdge) {
                        double xOffset = offset;
                        // An offset of 0.5 or -0.5 centers the popup on the anchor instead of
                        // shifting by it: a 300 px wide popup over a 100 px anchor gives -(300 -
                        // 100) / 2 = -100. Any other offset is used as a pixel shift and truncated
                        // by the int cast.
                        if (Math.abs(offset) == 0.5) {
                            xOffset = -(popSize[0] - anchor.getWidth()) / 2;

                        }
                        // Horizontal tips move a further half popup width left; with the numbers
                        // above, -100 - 150 = -250.
                        if (isHorizontal)
                            popupWindow.showAsDropDown(anchor, (int) xOffset - popSize[0] / 2, 0);
                        else
                            popupWindow.showAsDropDown(anchor, (int) xOffset, 0);
                    } else {
                        // Without fixEdge the popup's right edge lines up with the anchor's right
                        // edge.
                        popupWindow.showAsDropDown(anchor, anchor.getWidth() - popSize[0], 0);
                    }
                } else {
                    if (fixEdge) {
                        double xOffset = offset;
                        if (Math.abs(offset) == 0.5)
                            xOffset = -(popSize[0] - anchor.getWidth()) / 2;
                        // showAsDropDown measures from the anchor's bottom, so lifting by popup
                        // height plus anchor height puts the popup just above it: an 80 px popup
                        // over a 40 px anchor gives a y offset of -120.
                        popupWindow.showAsDropDown(anchor, (int) xOffset, -(popSize[1] + anchor.getHeight()));
                    } else {
                        popupWindow.showAsDropDown(anchor, anchor.getWidth() - popSize[0], -(popSize[1] + anchor.getHeight()));
                    }
                }
            } catch (Exception e) {
            }

        }
    }
}
