/*
 * Handles the report submit button. It blocks submission until a sub-option is chosen, and
 * otherwise asks for confirmation in an alert. The alert's buttons hand off to
 * ReportConfirmListener or ReportCancelListener, which both read this listener's activity and its
 * user and video ids.
 */
package com.lantelix.tv.videoPlayer;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

class ReportClickListener implements View.OnClickListener {

    final VideoPlayerActivity activity;
    final String userId;
    final String videoId;

    ReportClickListener(final VideoPlayerActivity activity, final String userId, final String videoId) {
        this.activity = activity;
        this.userId = userId;
        this.videoId = videoId;
    }

    @Override
    public void onClick(View view) {
        try {
            // A sub-option of "0" is treated as none chosen, so only a toast is shown and no
            // dialog opens.
            if (activity.reportAdapter.getSelectedSubOption().equalsIgnoreCase("0")) {
                Toast.makeText(activity, "Please select one sub action", Toast.LENGTH_SHORT).show();
            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        activity.appContext, android.R.style.Theme_Material_Dialog_Alert);
                alertDialog.setTitle("Are you sure?");
                alertDialog.setMessage("Please click confirm button to proceed.");
                alertDialog.setPositiveButton("Confirm", new ReportConfirmListener(this));
                alertDialog.setNegativeButton("Cancel", new ReportCancelListener(this));
                AlertDialog alert = alertDialog.create();
                alert.show();
            }
        }catch (Exception e) {
            // Any failure, including a null sub-option, is only logged and leaves no dialog open.
            e.printStackTrace();
        }
    }
}
