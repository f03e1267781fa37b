/*
 * Shows export progress in a dialog whose views are built in the constructor and attached only in
 * onCreate, so every setter works before or after the dialog is shown. The caller feeds in the
 * message and the progress values and learns of a cancel through a listener. The cancel button
 * only calls that listener; it never dismisses the dialog itself.
 */
package com.dordavia.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The progress of an export: a message, a bar of progress out of max, and a cancel button.
 */
public class ExportProgressDialog extends Dialog {

    /**
     * Called when the cancel button is tapped.
     */
    public interface ProgressCancelListener {
        void onCancel();
    }

    private final LinearLayout content;
    private final TextView messageView;
    private final ProgressBar bar;
    private ProgressCancelListener cancelListener;

    public ExportProgressDialog(Context context) {
        super(context);
        // 16dp in pixels, for example 48 at density 3, used on all four sides.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        content.addView(messageView);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The bar counts out of 100 until setMax changes it.
        bar.setMax(100);
        content.addView(bar);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            // With no listener set, a tap on cancel does nothing.
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        });
        content.addView(cancel);
        content.setBackgroundColor(0xCC000000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(content);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * A horizontal bar with the progress, or a spinner.
     */
    public void setHorizontal(boolean horizontal) {
        // False makes the bar indeterminate, so it animates without showing the progress and max
        // values.
        bar.setIndeterminate(!horizontal);
    }

    public void setMax(int max) {
        bar.setMax(max);
    }

    public void setProgress(int progress) {
        bar.setProgress(progress);
    }

    public void setProgressCancelListener(ProgressCancelListener listener) {
        cancelListener = listener;
    }
}
