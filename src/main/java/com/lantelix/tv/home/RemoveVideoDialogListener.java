/*
 * Handles the OK button of the report-result dialog. It logs an analytics event first. When the
 * server asked for removal and the video is not an advert, it drops that video from the current
 * feed's list, refreshes that feed's adapter and posts a runnable that selects the video now in
 * the freed slot. In every case that reaches the end, it closes both dialogs and resumes the
 * fragment.
 */
package com.lantelix.tv.home;

import android.content.DialogInterface;
import android.os.Handler;

import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;

class RemoveVideoDialogListener implements DialogInterface.OnClickListener {
    final ReportCallback reportCallback;
    /**
     * Taken from the server's "remove" flag; false leaves all three feed lists untouched.
     */
    final boolean remove;

    RemoveVideoDialogListener(ReportCallback reportCallback, boolean remove) {
        this.reportCallback = reportCallback;
        this.remove = remove;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        try {
            AppHelper.logAnalyticsEvent("VideoReportedEvent", "LongPress", "", reportCallback.userId, AppConstants.EVENT_CATEGORY, reportCallback.videoId,
                    reportCallback.fragment.feedType, "ShowAllVideoFragment", "", "", "", "", "", "",
                    false);

            // Adverts are kept in the list even when the server sets remove.
            if (remove && !reportCallback.pojo.isAdvertisement) {
                // feedMode picks the list: 0 live, 1 for-you, 2 following; any other value removes
                // nothing but still runs the dismissal below.
                if (reportCallback.fragment.feedMode == 0) {
                    reportCallback.fragment.liveVideos.remove(reportCallback.fragment.liveIndex);
                    reportCallback.fragment.liveStreamAdapter.notifyDataSetChanged();
                    reportCallback.fragment.liveStreamAdapter.updatePosition(reportCallback.fragment.liveIndex);
                    // Handler() posts to this thread's looper, so selection runs 50 ms later
                    // instead of inline; the runnable rechecks the index because removing the last
                    // item leaves it equal to the list size.
                    new Handler().postDelayed(new RefreshFirstFeedRunnable(this), 50);
                } else if (reportCallback.fragment.feedMode == 1) {
                    reportCallback.fragment.forYouVideos.remove(reportCallback.fragment.forYouIndex);
                    reportCallback.fragment.forYouAdapter.notifyDataSetChanged();
                    reportCallback.fragment.forYouAdapter.updatePosition(reportCallback.fragment.forYouIndex);
                    new Handler().postDelayed(new RefreshSecondFeedRunnable(this), 50);
                } else if (reportCallback.fragment.feedMode == 2) {
                    reportCallback.fragment.followingVideos.remove(reportCallback.fragment.followingIndex);
                    reportCallback.fragment.followingAdapter.notifyDataSetChanged();
                    reportCallback.fragment.followingAdapter.updateCurrentPosition(reportCallback.fragment.followingIndex);
                    new Handler().postDelayed(new RefreshThirdFeedRunnable(this), 50);
                }
            }
            dialogInterface.dismiss();
            // Also closes the fragment's own dialog, then flags it dismissed and calls onResume
            // directly, the same ending that ReportCallback.failure uses.
            reportCallback.fragment.dialog.dismiss();
            reportCallback.fragment.dismissed = true;
            reportCallback.fragment.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
