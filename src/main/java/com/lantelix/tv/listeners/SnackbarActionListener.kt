package com.lantelix.tv.listeners

import com.google.android.material.snackbar.Snackbar

/**
 * Callbacks of KotlinUtils.showCustomSnackbar: the bar before it is shown, and a tap on its action.
 */
interface SnackbarActionListener {
    fun onSnackbarCreated(snackbar: Snackbar)

    fun onActionClicked()
}
