package com.lantelix.tv.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Handler
import android.util.Log
import androidx.fragment.app.Fragment

import com.google.android.exoplayer2.k2
import com.google.android.exoplayer2.x1
import com.google.firebase.database.b_2
import com.google.firebase.database.q
import com.google.firebase.firestore.FirebaseFirestore
import com.lantelix.tv.adapter.CommentsAdapter
import com.lantelix.tv.bottomsheet.VideoCommentsSheet
import com.lantelix.tv.databinding.ItemVideoLayoutBinding
import com.lantelix.tv.home.HomePOJO
import com.lantelix.tv.home.UserStatus
import com.lantelix.tv.k.FeedCallback
import com.lantelix.tv.k.VideoActionListener
import com.lantelix.tv.kotlin.utils.AdCountDownTimer
import com.lantelix.tv.kotlin.utils.disableView
import com.lantelix.tv.kotlin.utils.enableView
import com.lantelix.tv.kotlin.utils.showView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

class ForYouVideoFragment : Fragment(), CoroutineScope {

    companion object

    override val coroutineContext: CoroutineContext = Dispatchers.Main
    private var controller: AdCountDownTimer? = null
    private var countdownTimer: AdCountDownTimer? = null
    private var player: k2? = null
    private var databaseReference: b_2? = null
    private var eventReference: q? = null
    private var secondaryReference: q? = null
    private var binding: ItemVideoLayoutBinding? = null
    private var videoModel: HomePOJO? = null
    private var playerListener: x1.e_2? = null

    private lateinit var handler: Handler
    private var isLikeAnimating: Boolean = false
    private var actionCallback: VideoActionListener? = null
    private var adHelper: FeedCallback? = null
    lateinit var commentsAdapter: CommentsAdapter
    private var firestore: FirebaseFirestore? = null
    private var isCommentsOpen = false
    private var viewStartTime = 0L
    private var elapsedTime = 0L
    private var duration: Long? = null
    private var startTime: Long? = null
    private var playbackRatio = 0.0
    private var fullscreen = false
    private var commentsSheet: VideoCommentsSheet? = null
    private var lastPlayTime = 0L
    private var isLoading = false
    private var isLoading2 = false
    private var userStatuses = ArrayList<UserStatus>()
    private var currentIndex = -1
    /**
     * Starts at 0.0f rather than null, so getPlaybackSpeed returns zero until a value is stored.
     */
    private var playbackSpeed: Float? = 0.0f
    private var pageIndex = 0
    private var trackSelector: com.google.android.exoplayer2.w2.u? = null
    private var autoplayEnabled = false
    private var isInteracting = false
    private lateinit var hideControlsRunnable: Runnable


    fun animateLike() {
        try {
            // Runs only for a live video the user has not liked yet, and never while a previous
            // like animation is still playing.
            if (videoModel?.isLive == true && videoModel?.liked == false && !isLikeAnimating) {
                // Set before the animation starts so a repeated call is ignored; it is cleared
                // only in the end listener below.
                isLikeAnimating = true
                binding?.layoutContent?.let { disableView(it) }
                binding?.animStar?.s()
                binding?.animStar?.let { showView(it) }
                binding?.animStar?.e(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        setLikeAnimating(false)
                        // The binding is read again when the animation ends, so content is
                        // re-enabled on whatever binding the fragment holds at that moment.
                        getBinding()?.layoutContent?.let { enableView(it) }
                    }
                })
                // The callback hears about the like once, when the animation starts, not when it
                // finishes.
                actionCallback?.n(videoModel, "longPressLike")
            }

        } catch (e: Exception) {
            Log.e("Error", "Error animating view")
        }
    }

    fun animateLiveLike() {
        try {
            // Unlike animateLike, this skips the liked check and sends no callback, so it can
            // replay on every call once the previous run has ended.
            if (videoModel?.isLive == true && !isLikeAnimating) {
                isLikeAnimating = true
                binding?.layoutContent?.let { disableView(it) }
                binding?.animStar?.s()
                binding?.animStar?.let { showView(it) }
                binding?.animStar?.e(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        setLikeAnimating(false)
                        getBinding()?.layoutContent?.let { enableView(it) }
                    }
                })
            }
        } catch (e: Exception) {
            Log.e("Error", "Error animating view")
        }

    }

    fun updateStatusLabels() {
        if (videoModel?.isLive == true) {
            binding?.textCaption?.let { showView(it) }
        } else if (videoModel?.isAdvertisement == true) {
            binding?.textExtra?.let { showView(it) }
        } else {
            binding?.textInfo?.let { showView(it) }
        }
        // Removing before posting keeps a single pending hide, so repeated calls restart the 1250
        // ms window instead of stacking. handler and hideControlsRunnable are lateinit and must be
        // set before this runs.
        handler.removeCallbacks(hideControlsRunnable)
        handler.postDelayed(hideControlsRunnable, 1250)
    }

    fun setLikeAnimating(animating: Boolean) {
        isLikeAnimating = animating
    }

    fun setPlaybackRatio(ratio: Double) {
        this.playbackRatio = ratio
    }

    fun setPlayerListener(listener: x1.e_2?) {
        this.playerListener = listener
    }

    fun setStartTime(startTime: Long?) {
        this.startTime = startTime
    }

    fun setVideo(videoModel: HomePOJO?) {
        this.videoModel = videoModel
    }

    fun setController(controller: AdCountDownTimer?) {
        this.controller = controller
    }

    fun enableHomeControls(enabled: Boolean) {
        try {
            // Only live videos get the bottom margin; notifyChange pushes it to the bound layout.
            if (videoModel?.isLive == true) {
                videoModel?.bottomMargin = true
                videoModel?.notifyChange()
            }
            // Called whether enabled is true or false.
            actionCallback?.g()
            if (enabled && videoModel?.isLive == true) {
                // Restore the home controls after a short delay
                GlobalScope.launch {
                    delay(100L)
                    getTracker()?.x()
                }
            }
        } catch (e: Exception) {
            Log.e("Error", "Error toggling controls")
        }
    }

    fun setPageIndex(pageIndex: Int) {
        this.pageIndex = pageIndex
    }

    fun setSeeking(seekEnabled: Boolean) {
        // This flag is what isAutoplayEnabled returns.
        this.autoplayEnabled = seekEnabled
    }

    fun setInteracting(interacting: Boolean) {
        this.isInteracting = interacting
    }

    fun setGestureController(controller: AdCountDownTimer?) {
        this.countdownTimer = controller
    }

    fun isMuted(): Boolean {
        return isLoading2
    }

    fun isBuffering(): Boolean {
        return isLoading
    }

    fun isPaused(): Boolean = isCommentsOpen

    fun isAutoplayEnabled(): Boolean = autoplayEnabled


    fun isFullscreen() = fullscreen

    fun getCommentsSheet() = commentsSheet

    fun getTrackSelector(): com.google.android.exoplayer2.w2.u? {
        return trackSelector
    }

    fun getBinding(): ItemVideoLayoutBinding? {
        return binding
    }

    fun getTotalTime(): Long {
        return lastPlayTime
    }

    fun getDuration(): Long {
        return viewStartTime
    }

    fun getLastPosition() = elapsedTime

    fun getPlaybackSpeed(): Float? = playbackSpeed

    fun getTracker() = actionCallback

    fun getDbReference() = databaseReference

    fun getListener() = eventReference

    fun getPendingTimestamp(): Long? {
        return duration
    }

}
