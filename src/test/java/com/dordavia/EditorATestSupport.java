package com.dordavia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import org.robolectric.shadows.ShadowDialog;

/** What the media, music and sound tool tests do by hand: drag a slider, answer a dialog. */
public class EditorATestSupport {

    /**
     * Drags the bar to the given progress as a finger does (the change comes "from the user"),
     * without lifting it (a lift restarts the preview, which needs the licensed engine).
     */
    public static void drag(SeekBar bar, int progress) {
        int width = 200 + bar.getPaddingLeft() + bar.getPaddingRight();
        bar.layout(0, 0, width, 40);
        float x = bar.getPaddingLeft() + 200f * progress / bar.getMax();
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, 20, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the button labelled text in the dialog shown last. */
    public static void answerDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button button = findButton(dialog.getWindow().getDecorView(), text);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
