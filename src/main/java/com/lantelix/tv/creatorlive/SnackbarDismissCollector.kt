/*
 * Acts on each flow value of zero by dismissing the activity's snackbar, if one exists, and then
 * refreshing the UI state. Other values are ignored.
 */
package com.lantelix.tv.creatorlive

import kotlinx.coroutines.flow.FlowCollector

class SnackbarDismissCollector(
    private val activity: CreatorLiveActivity
) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        if (value == 0) {
            CreatorLiveActivity.getSnackbar(activity)?.dismiss()
            CreatorLiveActivity.updateUiStateStatic(activity)
        }
    }
}
