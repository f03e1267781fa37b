/*
 * Resumes the fragment's current item according to its kind. An ad is either treated as already
 * finished and replayed from the start, or given an AdCountdownTimer that is created once and
 * reused. A plain video only fires the idle event, and a running live stream reports a video event
 * and enables home controls. Afterwards, a live item has its listeners, comments adapter and
 * chronometer set up once, or gets a countdown if the stream has ended.
 */
package com.lantelix.tv.fragment

import android.os.SystemClock
import android.util.Log
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.lantelix.tv.kotlin.utils.KotlinUtils
import com.lantelix.tv.kotlin.utils.hideView
import com.lantelix.tv.kotlin.utils.showView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import java.util.concurrent.TimeUnit

internal suspend fun ForYouVideoFragment.resumePlayback() {
    try {
        // True for anything that is not a still-running live stream, including a null model.
        if (videoModel?.isLive != true || videoModel?.streamEnded != false) {
            if (videoModel?.isAdvertisement == true) {
                actionCallback?.onAdEvent()
                // An ad that has been watched, or a skippable ad with zero skip time, needs no
                // countdown.
                if (videoModel?.isAdWatched == true || (videoModel?.adSkipTime == 0 && videoModel?.isAdSkippable == true)) {
                    actionCallback?.onVideoEvent(videoModel, currentIndex)
                    binding?.textAuthor?.hideView()
                    binding?.animWave?.hideView()
                    binding?.animCheck?.hideView()
                    binding?.animPulse?.showView()
                    if (binding?.animPulse?.isAnimating == false) {
                        binding?.animPulse?.playAnimation()
                    }
                    binding?.playerView?.player?.seekTo(0)
                    binding?.playerView?.player?.playWhenReady = true
                } else {
                    actionCallback?.onSeekEvent(videoModel, currentIndex)
                    if (null == videoTimer) {
                        if (currentIndex == 0) {
                            // On the first item, waits 500 ms before reading the player duration.
                            delay(500)
                        }
                        // Duration is in whole seconds, and it falls back to 5 seconds when there
                        // is no player.
                        val duration = TimeUnit.MILLISECONDS.toSeconds(
                            binding?.playerView?.player?.duration ?: TimeUnit.SECONDS.toMillis(5)
                        )
                        // Skippable ads count down to the skip time, other ads run for the whole video
                        val millisInFuture = Ref.LongRef()
                        // Example: a skippable ad with adSkipTime 5 and a 30-second video gives
                        // 6000 ms. With adSkipTime 40, the timer runs the full 30000 ms instead
                        // and skipDurationError becomes true. A missing adSkipTime counts as 5.
                        millisInFuture.element =
                            if (videoModel?.isAdSkippable == true && videoModel?.adSkipTime?.toLong() ?: 5 <= duration)
                                TimeUnit.SECONDS.toMillis((videoModel?.adSkipTime?.toLong() ?: 5) + 1)
                            else binding?.playerView?.player?.duration ?: 5000

                        videoModel?.skipDurationError = (videoModel?.adSkipTime?.toLong() ?: 5) > duration
                        // Replaces a zero or negative player duration with 5000 ms.
                        if (millisInFuture.element <= 0) {
                            millisInFuture.element = 5000
                        }
                        binding?.textAuthor?.showView()
                        videoTimer = AdCountdownTimer(this, millisInFuture)
                        videoTimer?.start()
                    } else {
                        binding?.textAuthor?.showView()
                        binding?.animWave?.hideView()
                        binding?.animCheck?.hideView()
                        videoTimer?.start()
                    }
                }
            } else {
                actionCallback?.onIdleEvent()
            }
        } else {
            actionCallback?.onVideoEvent(videoModel, currentIndex)
            enableHomeControls(true)
        }
    } catch (e: Exception) {
        Log.e("Error", "Error in disabling animation")
    }
    // Live streams attach their listeners only once
    if (videoModel?.isLive == true && dataSnapshot == null && (firestore == null)) {
        if (videoModel?.streamEnded == false) {
            dataSnapshot = FirebaseDatabase.getInstance().reference
            firestore = FirebaseFirestore.getInstance()
            val applicationUtils = KotlinUtils
            applicationUtils.registerWatchCount(requireContext(), dataSnapshot, videoModel)
            applicationUtils.registerNewViewer(requireContext(), firestore, videoModel)
            registerViewerCountListener(dataSnapshot, videoModel)
            registerVideoWatch()
            registerStreamStateListener(dataSnapshot, videoModel)
            if (null == commentsAdapter) {
                setupCommentsAdapter()
            }
            videoModel?.streamStartedAt?.toLong()?.let {
                if (it > 0) {
                    // Moves the chronometer base back by the value getTimeDifferenceFromNow
                    // returns for the start time, so the chronometer does not start counting from
                    // zero.
                    binding?.chronometer?.base = SystemClock.elapsedRealtime() - applicationUtils.getTimeDifferenceFromNow(it)
                }
            }
            binding?.chronometer?.start()
            resumeVideo()
        } else {
            startCountdown()
        }
    }
}
