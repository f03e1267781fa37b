// Stand-in for iosdialog's IOSDialog: a progress dialog (android.app.Dialog) that shows a spinning
// CamomileSpinner, built by its Builder.
package com.gmail.samehadar.iosdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public class IOSDialog extends Dialog {

    /**
     * The dialog holds only the spinner and never shows a title or message text. This differs from
     * iosdialog's IOSDialog, whose builder can also set a title and a message shown with its
     * spinner.
     */
    protected IOSDialog(Context context, boolean cancelable, int gravity) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int size = Math.round(80 * context.getResources().getDisplayMetrics().density);
        FrameLayout box = new FrameLayout(context);
        CamomileSpinner spinner = new CamomileSpinner(context);
        box.addView(spinner, new FrameLayout.LayoutParams(size / 2, size / 2, gravity));
        box.setPadding(size / 4, size / 4, size / 4, size / 4);
        setContentView(box, new ViewGroup.LayoutParams(size, size));
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCancelable(cancelable);
        spinner.start();
    }

    public static class Builder {

        protected final Context context;
        protected boolean cancelable = true;
        protected boolean spinnerClockwise = true;
        protected int gravity = android.view.Gravity.CENTER;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean value) {
            cancelable = value;
            return this;
        }

        /** The stand-in's ring always turns one way; the choice is kept only. */
        public Builder setSpinnerClockwise(boolean value) {
            spinnerClockwise = value;
            return this;
        }

        /** Gravity of the dialog's content (here the spinner). */
        public Builder setMessageContentGravity(int value) {
            gravity = value;
            return this;
        }

        public IOSDialog build() {
            return new IOSDialog(context, cancelable, gravity);
        }
    }
}
