/*
 * Like ConfirmDialog, it builds its view tree in the constructor and installs it in onCreate. The
 * title and the items are fixed when the dialog is made.
 */
package com.dordavia.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A titled list of choices; a choice calls the listener with its index and closes the dialog.
 */
class ListDialog extends Dialog {

    private final LinearLayout content;

    ListDialog(Context context, String title, CharSequence[] items, DialogInterface.OnClickListener listener) {
        super(context);
        // 16 dp in px, for example 48 px of padding at density 3.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        content.addView(titleView);
        ListView list = new ListView(context);
        // Each item is shown in the platform's one-line list row, using its CharSequence as the
        // text.
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                // The list has no header, so position is the index into items; the listener gets
                // this dialog as its DialogInterface.
                listener.onClick(this, position);
            }
            // The dialog closes after each choice, also when the listener is null.
            dismiss();
        });
        content.addView(list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tree built in the constructor becomes the dialog's content.
        setContentView(content);
    }
}
