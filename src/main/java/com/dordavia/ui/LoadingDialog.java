/*
 * Shows a spinner and a message on a translucent black panel in a dialog. The panel is built in
 * the constructor and attached in onCreate, so setMessage and setHorizontal work before or after
 * show.
 */
package com.dordavia.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A busy dialog: a spinner with a message beside it (horizontal) or under it.
 */
public class LoadingDialog extends Dialog {

    private final LinearLayout content;
    private final TextView messageView;

    public LoadingDialog(Context context) {
        // Theme 0 gives the platform's default dialog theme.
        this(context, 0);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        // A LinearLayout is horizontal until setHorizontal(false) is called, so the message starts
        // out beside the spinner.
        content = new LinearLayout(context);
        content.setPadding(pad, pad, pad, pad);
        content.setGravity(android.view.Gravity.CENTER);
        content.setBackgroundColor(0xCC000000);
        content.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
        content.addView(messageView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(content);
        if (getWindow() != null) {
            // Clears the window's own background so that only the panel's colour shows around the
            // content.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setHorizontal(boolean horizontal) {
        content.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
    }
}
