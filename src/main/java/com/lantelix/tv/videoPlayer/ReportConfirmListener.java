/*
 * On confirm, dismisses the dialog, uploads a video_report event that carries the ids and the
 * selected reasons as JSON, then submits the report through the player. The event upload and the
 * submission are independent of each other.
 */
package com.lantelix.tv.videoPlayer;

import android.content.DialogInterface;

import com.lantelix.tv.home.VideoStats;
import com.lantelix.tv.utilities.AppHelper;

import org.json.JSONObject;

class ReportConfirmListener implements DialogInterface.OnClickListener {

    final ReportClickListener clickListener;

    ReportConfirmListener(ReportClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(dialog != null) {
            dialog.dismiss();
        }
        // JSON or upload errors are caught here so that submitVideoReport still runs afterwards.
        try{
            final VideoStats videoStats = new VideoStats();
            videoStats.setId("video_report");
            JSONObject object = new JSONObject();
            object.put("user_id", clickListener.userId);
            object.put("video_id", clickListener.videoId);
            object.put("reason_type_id", clickListener.activity.reportAdapter.getSelectedValue());
            object.put("reason_sub_type_id", clickListener.activity.reportAdapter.getSelectedSubOption());
            // The event's name carries the serialised JSON payload, and its description carries
            // the activity's sourceScreen.
            videoStats.setName(object.toString());
            videoStats.setDescription(clickListener.activity.sourceScreen);
            AppHelper.startEventUpload(clickListener.activity.appContext, videoStats);
        }catch (Exception e) {
            e.printStackTrace();
        }
        // The reasons are read again from the adapter here rather than reused from the JSON
        // object.
        clickListener.activity.submitVideoReport(
                clickListener.videoId,
                clickListener.activity.reportAdapter.getSelectedValue(),
                clickListener.activity.reportAdapter.getSelectedSubOption(),
                clickListener.userId
        );
    }
}
