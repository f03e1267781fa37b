// Stand-in for iosdialog's IOSDialog under its renamed name (builder b_3); the work is in IOSDialog.
package com.gmail.samehadar.iosdialog;

import android.content.Context;

public class b_2 extends IOSDialog {

    b_2(Context context, boolean cancelable, boolean cancelOnTouchOutside, int gravity) {
        super(context, cancelable, cancelOnTouchOutside, gravity);
    }

    public static class b_3 extends IOSDialog.Builder {

        public b_3(Context context) {
            super(context);
        }

        @Override
        public b_3 b(boolean value) {
            super.b(value);
            return this;
        }

        @Override
        public b_3 d(boolean value) {
            super.d(value);
            return this;
        }

        @Override
        public b_3 c(int value) {
            super.c(value);
            return this;
        }

        @Override
        public b_2 a() {
            return new b_2(context, cancelable, cancelOnTouchOutside, gravity);
        }
    }
}
