/*
 * Runs after a reported video is removed from the live list, and selects whichever video now sits
 * at the fragment's live index.
 */
package com.lantelix.tv.home;

class RefreshFirstFeedRunnable implements Runnable {
    RefreshFirstFeedRunnable(RemoveVideoDialogListener removeVideoDialogListener) {
        this.dialogListener = removeVideoDialogListener;
    }

    final RemoveVideoDialogListener dialogListener;


    @Override
    public void run() {
        // The feed's last video reported leaves nothing to select.
        if (dialogListener.reportCallback.fragment.liveIndex >= dialogListener.reportCallback.fragment.liveVideos.size()) {
            return;
        }
        // Removing at liveIndex shifts each later video down one place, so the unchanged index now
        // names the video that followed the removed one.
        dialogListener.reportCallback.fragment.selectVideo(dialogListener.reportCallback.fragment.liveIndex,
                dialogListener.reportCallback.fragment.liveVideos.get(dialogListener.reportCallback.fragment.liveIndex));
    }
}
