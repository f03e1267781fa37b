/*
 * Drives an ad's on-screen state in ForYouVideoFragment from a timer. Each tick shows a
 * seconds-left label until the ad counts as watched. The end callbacks mark the video model
 * watched, report it through the fragment's action callback and swap which animation is visible.
 * The timer reads and writes the fragment's binding and videoModel directly, so it acts on
 * whatever item the fragment currently holds.
 */
package com.lantelix.tv.fragment

import android.util.Log
import com.lantelix.tv.R
import com.lantelix.tv.kotlin.utils.AdCountDownTimer
import com.lantelix.tv.kotlin.utils.hideView
import com.lantelix.tv.kotlin.utils.showView
import kotlin.jvm.internal.Ref
import java.util.concurrent.TimeUnit

/**
 * The duration is read once from the LongRef's element at construction, with a 1000 ms interval,
 * so later changes to the ref do not reach this timer.
 */
internal class AdCountdownTimer(
    private val fragment: ForYouVideoFragment,
    millisInFuture: Ref.LongRef
) : AdCountDownTimer(millisInFuture.element, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        try {
            if (fragment.videoModel?.isAdWatched == true) {
                fragment.binding?.textAuthor?.hideView()
                fragment.binding?.animCheck?.hideView()
            } else {
                fragment.binding?.textAuthor?.showView()
                fragment.binding?.animWave?.hideView()
                fragment.binding?.animCheck?.hideView()
                // Rounds the remaining time up: 4300 ms gives 4 seconds plus 1, so the label reads
                // 5.
                fragment.binding?.textAuthor?.text = fragment.getString(
                    R.string.skipeAd, (TimeUnit.MILLISECONDS.toSeconds(
                        millisUntilFinished
                    ) + 1).toString()
                )
            }
        } catch (e: Exception) {
            Log.e("Error", "error in session end")
        }
    }

    override fun onAdEnded() {
        fragment.actionCallback?.onVideoEvent(fragment.videoModel, fragment.currentIndex)
        fragment.videoModel?.isAdWatched = true
        fragment.videoModel?.notifyChange()
        fragment.binding?.textAuthor?.hideView()
        // The wave appears only for a skippable ad whose skip time fit within the video; otherwise
        // the pulse is shown instead.
        if (fragment.videoModel?.isAdSkippable == true && fragment.videoModel?.skipDurationError == false) {
            fragment.binding?.animWave?.showView()
            if (fragment.binding?.animWave?.isAnimating == false) {
                fragment.binding?.animWave?.playAnimation()
            }
        } else {
            fragment.binding?.animWave?.hideView()
            fragment.binding?.animPulse?.showView()
            fragment.binding?.animCheck?.hideView()
        }
    }

    override fun onFinish() {
        fragment.videoModel?.isAdWatched = true
        fragment.videoModel?.notifyChange()
        fragment.actionCallback?.onVideoEvent(fragment.videoModel, fragment.currentIndex)
        fragment.binding?.textAuthor?.hideView()
        fragment.binding?.animWave?.hideView()
        fragment.binding?.animPulse?.hideView()
        fragment.binding?.animCheck?.showView()
    }
}
