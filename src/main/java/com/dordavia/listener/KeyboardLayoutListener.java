package com.dordavia.listener;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RadioGroup;

/**
 * Follows the soft keyboard over the caption panel: the keyboard counts as showing when it hides
 * more than a quarter of the screen's content. While it shows, the location view is lifted just
 * above it (the panel's input row stays in sight) and the confirm buttons show; once it is gone,
 * the location view goes back and, unless the input tab is kept selected, the menu's tabs show
 * again.
 */
public class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private View content;
    private View anchor;
    private View location;
    private View sure;
    private View ok;
    private RadioGroup menu;
    private boolean keyboardShowing;
    private boolean inputSelected;

    public KeyboardLayoutListener(View content, View anchor, View location, View sure, View ok, RadioGroup menu) {
        this.content = content;
        this.anchor = anchor;
        this.location = location;
        this.sure = sure;
        this.ok = ok;
        this.menu = menu;
    }

    @Override
    public void onGlobalLayout() {
        if (content == null) {
            return;
        }
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        int height = content.getRootView().getHeight();
        int hidden = height - visible.bottom;
        boolean showing = height > 0 && hidden > height / 4;
        if (showing == keyboardShowing) {
            return;
        }
        keyboardShowing = showing;
        if (showing) {
            int[] at = new int[2];
            anchor.getLocationOnScreen(at);
            location.setTranslationY(Math.min(0, visible.bottom - (at[1] + anchor.getHeight())));
        } else {
            location.setTranslationY(0);
        }
        if (sure != null) {
            sure.setVisibility(View.VISIBLE);
        }
        if (ok != null) {
            ok.setVisibility(showing ? View.VISIBLE : View.INVISIBLE);
        }
        if (menu != null && !showing && !inputSelected) {
            menu.setVisibility(View.VISIBLE);
        }
    }

    public boolean isKeyboardShowing() {
        return keyboardShowing;
    }

    /** The input tab stays selected when the keyboard goes. */
    public void setInputSelected(boolean selected) {
        inputSelected = selected;
    }

    public void release() {
        if (location != null) {
            location.setTranslationY(0);
        }
        content = null;
        anchor = null;
        location = null;
        sure = null;
        ok = null;
        menu = null;
    }
}
