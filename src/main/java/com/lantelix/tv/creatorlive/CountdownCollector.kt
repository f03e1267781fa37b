/*
 * Drives the pre-live countdown: each positive value shows the seconds label, animates it and
 * vibrates briefly, and any non-positive value ends the countdown and switches the activity to the
 * live or failed layout.
 */
package com.lantelix.tv.creatorlive

import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.animation.Animation
import com.lantelix.tv.kotlin.utils.showView
import kotlinx.coroutines.flow.FlowCollector

class CountdownCollector(
    private val activity: CreatorLiveActivity,
    private val animation: Animation,
    private val vibrator: Vibrator
) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        if (value > 0) {
            activity.binding.tvTimerSeconds.showView()
            activity.binding.tvSeconds.showView()
            // Pads to two digits, so 5 shows as 05.
            activity.binding.tvTimerSeconds.text = String.format("%02d", value)
            activity.binding.tvTimerSeconds.startAnimation(animation)
            // VibrationEffect exists from API 26, so older devices use the duration-only call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(50)
            }
        } else {
            // Preview mode is set first, whichever branch follows.
            activity.setPreviewMode(true)
            if (!activity.isRtmpFailedState) {
                activity.updateLiveState(1)
                activity.binding.setShowCountdown(false)
                activity.binding.setIsLive(true)
                activity.binding.executePendingBindings()
                activity.applyUiState(4)
                activity.hideComments()
                activity.loadStreamStartedAt()
            } else {
                activity.applyUiState(5)
            }
        }
    }
}
