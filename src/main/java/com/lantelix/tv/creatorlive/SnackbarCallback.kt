/*
 * Passes the created snackbar to the activity; its action cancels any pending auto-retry, then
 * refreshes the UI state.
 */
package com.lantelix.tv.creatorlive

import com.google.android.material.snackbar.Snackbar
import com.lantelix.tv.listeners.SnackbarActionListener

class SnackbarCallback(
    private val activity: CreatorLiveActivity
) : SnackbarActionListener {

    override fun onSnackbarCreated(snackbar: Snackbar) {
        activity.setSnackbar(snackbar)
    }

    override fun onActionClicked() {
        activity.autoRetryJob?.cancel()
        activity.updateUiState()
    }
}
