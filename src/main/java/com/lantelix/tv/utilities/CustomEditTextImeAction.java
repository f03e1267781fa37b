/*
 * EditText that reports the back key to an optional listener, passing itself and its current text,
 * before the keyboard handles the key.
 */
package com.lantelix.tv.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.lantelix.tv.listeners.ImeBackListener;

public class CustomEditTextImeAction extends AppCompatEditText {


    private ImeBackListener backListener;

    public CustomEditTextImeAction(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditTextImeAction(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Fires on key release only, so one press notifies once; returning the superclass result
        // keeps the normal back handling, such as closing the keyboard.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (backListener != null) {
                    backListener.onImeBack(this, this.getText().toString());
                }
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnEditTextImeBackListener(ImeBackListener listener) {
        backListener = listener;
    }

}
