package com.lantelix.tv.creatorlive

import com.google.android.material.snackbar.Snackbar
import com.lantelix.tv.k.SnackbarActionListener

class StreamRetryActionListener(private val activity: CreatorLiveActivity) : SnackbarActionListener {
    override fun onSnackbarShown(snackbar: Snackbar) {
    }

    override fun onRetry() {
        // The live data listener is removed before the UI state and both counters are reset.
        CreatorLiveActivity.removeLiveDataListenerStatic(activity)
        CreatorLiveActivity.applyUiStateStatic(activity, 1)
        activity.setElapsedSeconds(0)
        activity.setPausedSeconds(0)
    }
}
