/*
 * Relays ExoPlayer events for one ForYouVideoFragment back into that fragment by reading and
 * writing its shared state: binding views, videoModel, isLoading, startTime, playbackRatio,
 * pageIndex and eventData. It also forwards selected events to the fragment's actionCallback and
 * playerListener. Buffering and ready work as a pair: entering buffering opens a measurement with
 * the start time and position, and the next ready state closes it into eventData and resets both
 * fields. At the end of playback, an advertisement shows a replay control; any other video
 * restarts from zero and then either keeps playing or reports the end, depending on the
 * auto-scroll preference.
 */
package com.lantelix.tv.fragment

import android.util.Log
import android.view.View

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.video.VideoSize
import com.google.android.exoplayer2.Player
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lantelix.tv.kotlin.utils.hideView
import com.lantelix.tv.kotlin.utils.showView
import com.lantelix.tv.utilities.AppConstants
import com.lantelix.tv.utilities.AppHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Every callback reaches the fragment through safe calls, so a missing binding or player turns a
 * step into a no-op instead of throwing.
 */
class PlayerEventListener constructor(private val fragment: ForYouVideoFragment) : Player.Listener {
    /**
     * Controls are hidden before the error is recorded, and a failure in either step is logged and
     * swallowed.
     */
    override fun onPlayerError(error: ExoPlaybackException) {
        try{
            fragment.hidePlayerControls()
            FirebaseCrashlytics.getInstance().recordException(error)
        } catch(e : Exception){
            Log.e("Error", "Error logging playback failure")
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)
        // The comparison with false means a null videoModel never triggers a status update; only a
        // loaded, unseen video does.
        if (isPlaying && fragment.videoModel?.isMarkedAsSeen == false) {
            fragment.updateVideoStatus()
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        try {
            // The state is forwarded before the local handling, so an exception thrown by that
            // listener skips the whole when block.
            fragment.playerListener?.onPlaybackStateChanged(playbackState)
            when (playbackState) {
                // ended
                4 -> {
                    // For an advertisement the timer is cancelled and the check animation is
                    // shown, and clicking it calls replayVideo.
                    if (fragment.videoModel?.isAdvertisement == true) {
                        fragment.videoTimer?.cancel()
                        fragment.binding?.textAuthor?.let { hideView(it) }
                        fragment.binding?.animWave?.let { hideView(it) }
                        fragment.binding?.animPulse?.let { hideView(it) }
                        fragment.binding?.animCheck?.let { showView(it) }
                        fragment.binding?.animCheck?.playAnimation()
                        fragment.binding?.animCheck?.setOnClickListener { view -> replayVideo(fragment, view) }
                        fragment.binding?.textAuthor?.let { hideView(it) }
                        fragment.binding?.animWave?.let { hideView(it) }
                    } else {
                        fragment.binding?.playerView?.player?.seekTo(0)
                        // When the preference is missing, the default of false applies, so the
                        // video restarts and plays again in a loop; only an enabled auto-scroll
                        // hands off to onVideoEnded.
                        if (!AppConstants.sharedPrefs.getBoolean(AppConstants.autoScrollKey, false)) {
                            fragment.player?.setPlayWhenReady(true)
                        } else {
                            fragment.actionCallback?.onVideoEnded()
                        }

                    }
                }
                // ready
                3 -> {
                    if (fragment.binding?.playerView?.isControllerVisible == false) {
                        fragment.binding?.playerView?.showController()
                    }
                    fragment.binding?.buttonPause?.let { hideView(it) }
                    // This closes only a measurement that the buffering branch opened, because
                    // isLoading is set only there, for videos that are not from assets.
                    if (fragment.isLoading) {
                        if (fragment.videoModel?.isFromAssets == false) {
                            fragment.isLoading = false
                            // Keyed by the playback duration, the value is seconds elapsed since
                            // startTime, e.g. 2500 ms gives 2.5.
                            fragment.eventData.put((fragment.playbackRatio).toString(), ((System.currentTimeMillis() - (fragment.startTime ?: 0L)).toDouble() / 1000))
                            fragment.startTime = 0L
                            fragment.playbackRatio = 0.0
                        }
                    }
                    // duration2 keeps the time of the first ready state and is never overwritten
                    // while it holds a value.
                    if (fragment.duration2 == null) fragment.duration2 = System.currentTimeMillis()
                }
                // buffering
                2 -> {
                    // The isLoading guard stops repeated buffering events from moving the start
                    // time. The position is stored in seconds, e.g. 12500 ms gives 12.5, and later
                    // becomes the eventData key "12.5".
                    if (!fragment.isLoading) {
                        if (fragment.videoModel?.isFromAssets == false) {
                            fragment.isLoading = true
                            fragment.actionCallback?.onVideoBuffering(fragment.videoModel, fragment.currentIndex)
                            fragment.startTime = System.currentTimeMillis()
                            fragment.playbackRatio = (fragment.player?.currentPosition ?: 0L).toDouble() / 1000
                        }
                    }
                }
            }
        } catch(e : Exception){
            Log.e("Error", "Error logging playback state")
        }
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        super.onVideoSizeChanged(videoSize)
        // Float division does not throw on zero: with width = 1080 and height = 1920 the ratio is 0.5625,
        // so mode 4; when both are 0 the ratio is NaN and the equality branch gives mode 1.
        val ratio = (videoSize.width).toFloat() / (videoSize.height)
        // A landscape frame such as 1920x1080 gives about 1.78 and mode 1, and a square frame
        // gives exactly 1.0, which already takes this branch.
        if (ratio > 0.75) {
            fragment.binding?.playerView?.setResizeMode(1)
        } else if (videoSize.width == videoSize.height) {
            fragment.binding?.playerView?.setResizeMode(1)
        } else {
            fragment.binding?.playerView?.setResizeMode(4)
        }
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        super.onPlayWhenReadyChanged(playWhenReady, reason)
        // Reason 1 is the player's user-request reason, so changes made by the code itself are
        // ignored here.
        if (playWhenReady && reason == 1) {
                try {
                    // The try surrounds only the launch; playWhenReadyCoroutine runs later on the
                    // main thread, after onVideoResumed below has already been called.
                    GlobalScope.launch(Dispatchers.Main) { playWhenReadyCoroutine(fragment) }
                } catch (e: Exception) {
                    Log.e("Error", "Error in corutine")
            }
            fragment.actionCallback?.onVideoResumed(fragment.videoModel, fragment.currentIndex)
        }
    }

    /**
     * Undoes the advertisement end state by stopping the check animation, restarting playback from
     * zero and switching the visible animation back to the pulse.
     */
    private fun replayVideo(fragment: ForYouVideoFragment, view: View) {
        fragment.binding?.animCheck?.cancelAnimation()
        fragment.binding?.playerView?.player?.seekTo(0)
        fragment.binding?.playerView?.player?.setPlayWhenReady(true)
        fragment.binding?.textAuthor?.let { hideView(it) }
        fragment.binding?.animWave?.let { hideView(it) }
        fragment.binding?.animCheck?.let { hideView(it) }
        fragment.binding?.animPulse?.let { showView(it) }
        fragment.binding?.animPulse?.playAnimation()
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
        super.onPositionDiscontinuity(oldPosition, newPosition, reason)
        // automatic transition, i.e. the video started over
        if (reason == 0) {
            // pageIndex is incremented before logging and is then sent as pageIndex + 1, so a
            // value of 2 becomes 3 and is logged as "4".
            fragment.pageIndex = fragment.pageIndex + 1
            AppHelper.logAnalyticsEvent(
                "RepeatViewingOfVideo",
                "",
                "",
                fragment.videoModel?.video_id,
                AppConstants.userId,
                fragment.videoModel?.fb_id,
                "foryou",
                "ShowAllVideoFragment",
                fragment.videoModel?.sound_id,
                "",
                "",
                "",
                "",
                (fragment.pageIndex + 1).toString(),
                false
                )
        }
    }
}
