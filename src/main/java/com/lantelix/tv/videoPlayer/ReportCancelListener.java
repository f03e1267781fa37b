/*
 * Cancel button of the report confirmation dialog: it only dismisses the dialog, so no report is
 * sent.
 */
package com.lantelix.tv.videoPlayer;

import android.content.DialogInterface;

class ReportCancelListener implements DialogInterface.OnClickListener {

    final ReportClickListener clickListener;

    ReportCancelListener(ReportClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(dialog != null) {
            dialog.dismiss();
        }
    }
}
