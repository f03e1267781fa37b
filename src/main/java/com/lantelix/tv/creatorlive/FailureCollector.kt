/*
 * Collects the pause-limit countdown, adding one to pausedSeconds for each value. When the value
 * reaches zero, it hides the preparing indicators, reports a failure connect event and shows a
 * retry snackbar.
 */
package com.lantelix.tv.creatorlive

import com.lantelix.tv.R
import com.lantelix.tv.kotlin.utils.KotlinUtils
import com.lantelix.tv.kotlin.utils.hideView
import com.lantelix.tv.models.CustomSnackbarModel
import kotlinx.coroutines.flow.FlowCollector

class FailureCollector(
    private val activity: CreatorLiveActivity
) : FlowCollector<Long> {

    override suspend fun emit(value: Long) {
        activity.pausedSeconds++
        if (value == 0L) {
            activity.binding.tvPreparingStream.hideView()
            activity.binding.tvPreparingYourLive.hideView()
            activity.binding.pbPreparing.hideView()
            // Progress is cleared and the animation stopped, so the hidden bar is left empty.
            activity.binding.pbPreparing.setProgress(0f)
            activity.binding.pbPreparing.cancelAnimation()
            activity.sendConnectEvent("failure")
            // The snackbar shows the technical issues message with a retry action, handled by
            // StreamRetryActionListener.
            KotlinUtils.showCustomSnackbar(
                activity,
                activity.binding.clCreatorLiveParent,
                CustomSnackbarModel(
                    activity.getString(R.string.technical_issues),
                    activity.getString(R.string.retry)
                ),
                StreamRetryActionListener(activity)
            )
        }
    }
}
