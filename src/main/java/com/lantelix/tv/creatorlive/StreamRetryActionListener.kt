/*
 * Handles a snackbar's retry action. It detaches the live data listener, returns the activity to
 * UI state 1, and then zeroes the elapsed and paused second counters.
 */
package com.lantelix.tv.creatorlive

import com.google.android.material.snackbar.Snackbar
import com.lantelix.tv.listeners.SnackbarActionListener

class StreamRetryActionListener(private val activity: CreatorLiveActivity) : SnackbarActionListener {
    override fun onSnackbarCreated(snackbar: Snackbar) {
    }

    override fun onActionClicked() {
        CreatorLiveActivity.removeLiveDataListenerStatic(activity)
        CreatorLiveActivity.applyUiStateStatic(activity, 1)
        activity.elapsedSeconds = 0
        activity.pausedSeconds = 0
    }
}
