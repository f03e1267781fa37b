package com.lantelix.tv.home;

/**
 * Selects the following-feed video now at followingIndex. The index and the list are read when the
 * runnable runs.
 */
class RefreshThirdFeedRunnable implements Runnable {
    RefreshThirdFeedRunnable(RemoveVideoDialogListener removeVideoDialogListener) {
        this.dialogListener = removeVideoDialogListener;
    }

    final RemoveVideoDialogListener dialogListener;


    @Override
    public void run() {
        dialogListener.reportCallback.fragment.selectVideo(dialogListener.reportCallback.fragment.followingIndex,
                dialogListener.reportCallback.fragment.followingVideos.get(dialogListener.reportCallback.fragment.followingIndex));
    }
}
