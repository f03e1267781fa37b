/*
 * Builds the whole view tree in the constructor, so the title, message and buttons can be set
 * before the dialog is shown, and onCreate only installs that tree as the content. Each of the
 * three button setters goes through bind, which ties its button to a listener and to the matching
 * DialogInterface button constant.
 */
package com.dordavia.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a title, a message and up to three buttons; a button without a text is hidden,
 * a click calls its listener and closes the dialog.
 */
class ConfirmDialog extends Dialog {

    private final TextView titleView;
    private final TextView messageView;
    private final LinearLayout content;
    private final LinearLayout buttons;
    private final Button positive;
    private final Button negative;
    private final Button neutral;

    ConfirmDialog(Context context) {
        super(context);
        // 16 dp in px: at density 2.0 this is 32 px around the content, and half of it, 16 px,
        // above and below the message.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        messageView = new TextView(context);
        messageView.setPadding(0, pad / 2, 0, pad / 2);
        buttons = new LinearLayout(context);
        // The creation order sets the order in the horizontal row: negative, neutral, then
        // positive, left to right.
        negative = button(context);
        neutral = button(context);
        positive = button(context);
        content.addView(titleView);
        content.addView(messageView);
        content.addView(buttons);
    }

    private Button button(Context context) {
        Button button = new Button(context);
        // Each button stays hidden until bind gives it a non-empty text, so a button that is never
        // set takes no room in the row.
        button.setVisibility(View.GONE);
        buttons.addView(button);
        return button;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tree built in the constructor becomes the window's content here, once the dialog
        // creates its window.
        setContentView(content);
    }

    void setTitle(String title) {
        titleView.setText(title);
        // A null or empty title collapses the title row instead of leaving a blank line above the
        // message.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    void setMessage(String message) {
        messageView.setText(message);
    }

    void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        bind(positive, text, listener, DialogInterface.BUTTON_POSITIVE);
    }

    void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        bind(negative, text, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    void setNeutralButton(String text, DialogInterface.OnClickListener listener) {
        bind(neutral, text, listener, DialogInterface.BUTTON_NEUTRAL);
    }

    private void bind(Button button, String text, DialogInterface.OnClickListener listener, int which) {
        button.setText(text);
        // Calling the same setter again with null or "" hides that button again.
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        button.setOnClickListener(v -> {
            if (listener != null) {
                // The listener gets this dialog and BUTTON_POSITIVE, BUTTON_NEGATIVE or
                // BUTTON_NEUTRAL, so one listener shared by several buttons can switch on which.
                listener.onClick(this, which);
            }
            // The dialog closes after the listener returns, and also when no listener was given.
            dismiss();
        });
    }
}
