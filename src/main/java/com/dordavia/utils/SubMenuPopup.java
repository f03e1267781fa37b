/*
 * Shows a small popup with two actions above an anchor view and reports clicks and dismissal to a
 * MenuCallback. show() creates the FadeAnimator and the PopupWindow, so it must run before
 * startFade; the no-argument show() needs setAnchor first. Any dismissal, from a button or a touch
 * outside, starts a fade of the activity window's alpha and then calls onDismiss.
 */
package com.dordavia.utils;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dordavia.R;

public class SubMenuPopup {

    private Activity activity;
    private MenuCallback callback;
    /**
     * Last alpha computed by the fade; fadingIn picks which of the two curves startFade follows
     * and flips at the end of each run.
     */
    private float windowAlpha = 1.0f;
    private boolean fadingIn = false;
    private FadeAnimator fadeAnimator;

    public SubMenuPopup(@NonNull Activity activity, @NonNull MenuCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Writes the alpha into the activity window's attributes and adds FLAG_DIM_BEHIND on every
     * call.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams localLayoutParams = activity.getWindow().getAttributes();
        localLayoutParams.alpha = alpha;
        activity.getWindow().setAttributes(localLayoutParams);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private View anchor;

    /** The view show() shows the popup at. */
    public void setAnchor(View anchor) {
        this.anchor = anchor;
    }

    public void show() {
        show(anchor);
    }

    public void show(View anchor) {
        fadeAnimator = new FadeAnimator();
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_sub_menu, null);
        // Measured before showing so popHeight can be used in the offset below.
        view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int popHeight = view.getMeasuredHeight();
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        view.findViewById(R.id.tvApply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button dismisses first, which fires the dismiss listener, and then calls
                // its own callback method.
                popupWindow.dismiss();
                callback.onApply();
            }
        });
        view.findViewById(R.id.tvApplyAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                callback.onApplyAll();
            }
        });

        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // showAsDropDown places the popup below the anchor, so the y offset lifts it by its own
        // height, the anchor's height and 5 dp. Its bottom ends 5 dp above the anchor's top, and x
        // shifts it 25 dp left. Example: popHeight 100, anchor 40 and 5 dp = 10 px give a y offset
        // of -150.
        popupWindow.showAsDropDown(anchor, -CoreUtils.dpToPixel(25), -popHeight - CoreUtils.dpToPixel(5) - anchor.getHeight());

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                fadingIn = true;
                startFade();
                callback.onDismiss();
            }
        });
    }

    /**
     * Uses the fadeAnimator made in show(); it cannot run before show().
     */
    public void startFade() {
        fadeAnimator.prepare(0.8f, 1.0f, 500);
        fadeAnimator.setOnUpdateListener(new FadeAnimator.FadeUpdateListener() {
            @Override
            public void onUpdate(float value) {
                // For the bounds 0.8 and 1.0 given to prepare, fading in uses the value itself and
                // otherwise 1.8 minus it, so 0.8 maps to 1.0 and 1.0 to 0.8. The window is only
                // updated on API 29 and later.
                windowAlpha = !fadingIn ? 1.8f - value : value;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    setWindowAlpha(windowAlpha);
            }
        });
        fadeAnimator.setOnEndListener(new FadeAnimator.FadeEndListener() {
            @Override
            public void onEnd(Animator animation) {
                fadingIn = !fadingIn;
            }
        });
        fadeAnimator.start();
    }

    /**
     * onApply defaults to onSaveOne, which does nothing by default, so an implementer may override
     * either; onApplyAll and onDismiss must be implemented.
     */
    public interface MenuCallback {
        default void onApply() {
            onSaveOne();
        }

        /** Same call as onApply (apply to this item only). */
        default void onSaveOne() {
        }

        void onApplyAll();

        void onDismiss();
    }
}
