/*
 * Handles Cancel in the report confirmation dialog by closing that dialog; nothing is sent.
 */
package com.lantelix.tv.home;

import android.content.DialogInterface;

class ReportCancelListener implements DialogInterface.OnClickListener {
    ReportCancelListener(ReportClickListener reportClickListener) {
        this.reportClickListener = reportClickListener;
    }

    final ReportClickListener reportClickListener;


    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
