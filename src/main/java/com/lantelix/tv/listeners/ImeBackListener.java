package com.lantelix.tv.listeners;

import com.lantelix.tv.utilities.CustomEditTextImeAction;

/**
 * The back key pressed while the keyboard of a CustomEditTextImeAction is open.
 */
public interface ImeBackListener {
    void onImeBack(CustomEditTextImeAction editText, String text);
}
