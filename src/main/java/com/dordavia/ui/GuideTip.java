package com.dordavia.ui;

/**
 * The editor's guide tips (the tip popups of TipPopupHelper).
 */
public class GuideTip {

    /** Closes the tip shown, if any. */
    public static void dismissAll() {
        TipPopupHelper.dismiss();
    }
}
