/*
 * Runs after a reported video is removed from the following list, and selects whichever video now
 * sits at the fragment's following index.
 */
package com.lantelix.tv.home;

class RefreshThirdFeedRunnable implements Runnable {
    RefreshThirdFeedRunnable(RemoveVideoDialogListener removeVideoDialogListener) {
        this.dialogListener = removeVideoDialogListener;
    }

    final RemoveVideoDialogListener dialogListener;


    @Override
    public void run() {
        // The feed's last video reported leaves nothing to select.
        if (dialogListener.reportCallback.fragment.followingIndex >= dialogListener.reportCallback.fragment.followingVideos.size()) {
            return;
        }
        // Removing at followingIndex shifts each later video down one place, so the unchanged
        // index now names the video that followed the removed one.
        dialogListener.reportCallback.fragment.selectVideo(dialogListener.reportCallback.fragment.followingIndex,
                dialogListener.reportCallback.fragment.followingVideos.get(dialogListener.reportCallback.fragment.followingIndex));
    }
}
