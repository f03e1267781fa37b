/*
 * Handles the report submit button for one video. It checks that the fragment's report adapter has
 * a reason and a real sub-option chosen, toasting a prompt when either is missing. Otherwise it
 * opens a confirmation dialog whose Confirm and Cancel buttons go to ReportConfirmListener and
 * ReportCancelListener.
 */
package com.lantelix.tv.home;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

class ReportClickListener implements View.OnClickListener {
    final ShowAllVideoFragment fragment;
    final String userId;
    final String videoId;
    /**
     * userId, videoId and pojo are read later by ReportConfirmListener to build and send the
     * report.
     */
    final HomePOJO pojo;

    ReportClickListener(ShowAllVideoFragment showAllVideoFragment, String userId, String videoId, HomePOJO pojo) {
        this.fragment = showAllVideoFragment;
        this.userId = userId;
        this.videoId = videoId;
        this.pojo = pojo;
    }

    @Override
    public void onClick(View v) {
        try {
            // An empty or null selectedValue means no reason was picked.
            if (TextUtils.isEmpty(this.fragment.reportAdapter.selectedValue)) {
                // Both incomplete cases show the same message.
                Toast.makeText(this.fragment.getHostContext(), "Please select one of the options", Toast.LENGTH_SHORT).show();
            } else if (this.fragment.reportAdapter.getSelectedSubOption().equalsIgnoreCase("0")) {
                Toast.makeText(this.fragment.getHostContext(), "Please select one of the options", Toast.LENGTH_SHORT).show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.context, android.R.style.Theme_Material_Dialog_Alert);
                builder.setTitle("Are you sure?");
                builder.setMessage("Please click confirm button to proceed.");
                builder.setPositiveButton("Confirm", new ReportConfirmListener(this));
                builder.setNegativeButton("Cancel", new ReportCancelListener(this));
                builder.create().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
