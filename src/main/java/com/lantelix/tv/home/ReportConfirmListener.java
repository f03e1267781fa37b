/*
 * Runs when the user confirms a report. It closes the confirmation dialog, queues an analytics
 * event describing the report, and then asks the fragment to submit the report with the same
 * reason and sub-reason values read from the report adapter.
 */
package com.lantelix.tv.home;

import android.content.DialogInterface;

import com.lantelix.tv.utilities.AppHelper;

import org.json.JSONObject;

class ReportConfirmListener implements DialogInterface.OnClickListener {
    ReportConfirmListener(ReportClickListener reportClickListener) {
        this.reportClickListener = reportClickListener;
    }

    final ReportClickListener reportClickListener;


    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();

        try {
            VideoStats stats = new VideoStats();
            stats.setId("video_report");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", reportClickListener.userId);
            jsonObject.put("video_id", reportClickListener.videoId);
            jsonObject.put("reason_type_id", reportClickListener.fragment.reportAdapter.getSelectedValue());
            jsonObject.put("reason_sub_type_id", reportClickListener.fragment.reportAdapter.getSelectedSubOption());
            // The event name carries the whole report as one JSON string with the user, video,
            // reason and sub-reason ids.
            stats.setName(jsonObject.toString());

            // The description names the feed from feedMode; a value outside 0 to 2 leaves it
            // unset.
            if (reportClickListener.fragment.feedMode == 0) {
                stats.setDescription("liveStream");
            } else if (reportClickListener.fragment.feedMode == 1) {
                stats.setDescription("foryou");
            } else if (reportClickListener.fragment.feedMode == 2) {
                stats.setDescription("followingfeed");
            }

            AppHelper.startEventUpload(reportClickListener.fragment.context, stats);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Placed outside the try, so the report is still submitted even when building or uploading
        // the analytics event throws.
        reportClickListener.fragment.submitVideoRequest(reportClickListener.videoId, reportClickListener.fragment.reportAdapter.getSelectedValue(), reportClickListener.fragment.reportAdapter.getSelectedSubOption(), reportClickListener.userId, reportClickListener.pojo);
    }
}
