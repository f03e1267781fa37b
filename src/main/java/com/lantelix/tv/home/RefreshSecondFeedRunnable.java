/*
 * Runs after a reported video is removed from the for-you list, and selects whichever video now
 * sits at the fragment's for-you index.
 */
package com.lantelix.tv.home;

class RefreshSecondFeedRunnable implements Runnable {
    RefreshSecondFeedRunnable(RemoveVideoDialogListener removeVideoDialogListener) {
        this.dialogListener = removeVideoDialogListener;
    }

    final RemoveVideoDialogListener dialogListener;


    @Override
    public void run() {
        // The feed's last video reported leaves nothing to select.
        if (dialogListener.reportCallback.fragment.forYouIndex >= dialogListener.reportCallback.fragment.forYouVideos.size()) {
            return;
        }
        // Removing at forYouIndex shifts each later video down one place, so the unchanged index
        // now names the video that followed the removed one.
        dialogListener.reportCallback.fragment.selectVideo(dialogListener.reportCallback.fragment.forYouIndex,
                dialogListener.reportCallback.fragment.forYouVideos.get(dialogListener.reportCallback.fragment.forYouIndex));
    }
}
