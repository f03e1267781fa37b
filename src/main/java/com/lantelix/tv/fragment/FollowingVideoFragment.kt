/*
 * Runs one video page of the following feed: it inflates the page layout, fills it from
 * videoModel, builds a cached ExoPlayer for the video URL and sends taps to the
 * VideoActionListener. If the model's mode is not 0, the page shows a pager of interest pages
 * instead of the video controls. Callbacks from the player's listener write the shared watch state
 * (buffering, bufferMarkers, watchStartTime, watchCount), and logEvents reads it, sends it as a
 * "watch_video" analytics event and resets it. Lifecycle order matters: onResume creates the
 * coroutine job and calls resumePlayback, onVideoScrolled logs and cancels that job, and onPause
 * and onDestroyView release the player so the next bindPlayer builds a new one.
 */
package com.lantelix.tv.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.SimpleLottieValueCallback
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerLibraryInfo
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.video.VideoSize
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lantelix.tv.R
import com.lantelix.tv.VideoStatusUpdater
import com.lantelix.tv.adapter.InterestPagerAdapter
import com.lantelix.tv.application.Lantelix
import com.lantelix.tv.databinding.ItemVideoLayoutBinding
import com.lantelix.tv.home.AnalyticsEvent
import com.lantelix.tv.home.HomePOJO
import com.lantelix.tv.home.UserStatus
import com.lantelix.tv.homePages.HomeActivity
import com.lantelix.tv.listeners.FeedCallback
import com.lantelix.tv.listeners.VideoActionListener
import com.lantelix.tv.kotlin.utils.CacheUtils
import com.lantelix.tv.kotlin.utils.LikeState
import com.lantelix.tv.kotlin.utils.hide
import com.lantelix.tv.kotlin.utils.isNumeric
import com.lantelix.tv.kotlin.utils.setOnSafeClickListener
import com.lantelix.tv.kotlin.utils.show
import com.lantelix.tv.models.WatchedModel
import com.lantelix.tv.AppUtils
import com.lantelix.tv.utilities.Variables
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext

/**
 * The coroutine scope uses the lateinit job, which only onResume assigns. Any launch on this
 * scope, or any cancel in onVideoScrolled, made before the first onResume would touch an
 * uninitialised property.
 */
class FollowingVideoFragment : Fragment(), CoroutineScope {

    private var paused = false
    /**
     * This is the player the fragment owns. After bindPlayer, binding.playerView.player and
     * controlsTop point to the same instance, and releasePlayer clears both references so that
     * bindPlayer builds a fresh player next time.
     */
    private var player: SimpleExoPlayer? = null
    /**
     * This must be set before onCreateView runs. With a null model, onCreateView binds no player
     * and setupClickListeners attaches no model listeners.
     */
    var videoModel: HomePOJO? = null
    var binding: ItemVideoLayoutBinding? = null
        private set
    /**
     * Every playback state change the player reports is passed on to this listener before the
     * fragment's own handling runs.
     */
    var playerListener: Player.Listener? = null
    /**
     * It is shown while the pause button reloads the player and while resuming an errored player,
     * and it is hidden in handlePlayerError.
     */
    var progressBar: ProgressBar? = null
    var listener: VideoActionListener? = null
    var feedCallback: FeedCallback? = null
    /**
     * Holds the playback position, in seconds, at which the current stall began. It becomes the
     * key of the stall's entry in bufferMarkers once the player is ready again.
     */
    var positionSeconds: Double = 0.0
    private lateinit var job: Job
    var animationPlayed = false
        private set
    /**
     * A position in milliseconds that bindPlayer seeks to once, right after it builds a new
     * player, and then clears. The pause button fills it before it calls reloadPlayer.
     */
    var startPosition: Long? = null
    var muted = false
    var buffering = false
    /**
     * Wall-clock milliseconds at which the current stall began, or 0 when there is no stall.
     */
    var bufferStartTime: Long = 0L
    /**
     * Wall-clock time of the first STATE_READY since the last watch event was sent. logEvents
     * clears it whenever it sends an event.
     */
    var watchStartTime: Long? = null
    /**
     * The elapsedRealtime of the last status update, used to throttle updateVideoStatus.
     */
    var lastSeenUpdateTime: Long = 0L
    /**
     * The elapsedRealtime of the last watch event logEvents sent. Calls that come within 500 ms of
     * it are dropped.
     */
    var logStartTime: Long = 0L
    var videoCategories = ArrayList<UserStatus>()
    /**
     * The page's zero-based position in the feed. Index 0 triggers the swipe hint, and analytics
     * events send it plus one.
     */
    var videoIndex: Int = -1

    /**
     * Maps the stall start position in seconds, as a string, to the stall length in seconds. For
     * example, a stall that starts at 4.2 s and lasts 1500 ms adds "4.2": 1.5.
     */
    private var bufferMarkers: JSONObject = JSONObject()

    /**
     * Holds the volume saved just before muting. Unmuting restores this value, or 0 if it is null.
     */
    var volume: Float? = 0F

    /**
     * Hides the mute controls. scheduleHideControls reposts it so that each tap restarts its
     * delay.
     */
    private var hideControlsTask = Runnable { hideControls() }
    private var controlsHandler = Handler()

    /**
     * The same meter is handed to the player's builder, so its bitrateEstimate reflects this
     * player's downloads when the analytics events report it.
     */
    val bandwidthMeter: DefaultBandwidthMeter = DefaultBandwidthMeter.Builder(Lantelix.context()).build()

    var canAnimate = true
    /**
     * -1 means no position has been captured. logEvents and logEventsforReactandDuet fill it from
     * the player and set it back to -1 afterwards.
     */
    var lastPosition: Long = -1L
    /**
     * Starts at 1 for the first viewing. Each loop restart or automatic transition adds 1, and a
     * sent watch event resets it to 1.
     */
    var watchCount: Int = 1
    /**
     * Set when playback ends with autoplay off, so the seekTo(0) that follows is counted as a
     * repeat viewing in onPositionDiscontinuity.
     */
    private var repeatSeek = false

    private var hideTitleTask = Runnable { binding?.textLabel?.hide() }
    private var titleHandler = Handler()

    /**
     * Inflates and fills the page, binds a player without autoplay, and picks between video mode
     * and the interest pager from videoModel.mode.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The binding is not attached to the container. The fragment machinery adds the returned
        // root view to it.
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.item_video_layout,
            container,
            false
        )

        try {

            binding?.setHome(videoModel)

            try {
                // Matches are compared as strings, so a null categoryId becomes "null" and only
                // matches a category whose value is "null".
                val videoCategory = videoCategories.filter {
                    it.value == videoModel?.categoryId.toString()
                }
                // Uses the label of the first matching category, or an empty string when nothing
                // matches.
                binding?.setText(if(videoCategory.isNotEmpty())videoCategory[0].label else "")
            } catch (ex: Exception) {
                Log.e("Error","Error on binding url to player")
            }

            binding?.setChannel(listener)

            try {
                // Binds only when the view has no player yet and a model exists, so a view that
                // already has a player keeps it.
                if ((binding?.playerView?.player == null) && (videoModel != null)) {
                    bindPlayer()
                }
            } catch (ex: Exception) {
                Log.e("Error", "Error in player " + ex)
            }

            setupClickListeners()

        } catch (ex: Exception) {
            Log.e("Error","Error in player creation")
        }

        // A null model also takes this branch, because null is not equal to 0. Mode 0 alone
        // selects the video layout.
        if (videoModel?.mode != 0) {
            listener?.setVideoMode(false)
            binding?.containerMiddle?.hide()
            binding?.containerBottom?.show()
            val interests = videoModel?.trendingInterestModel
            if (interests != null) {
                val size = interests.size
                if (size > 0) {
                    // Runs pending child transactions first, so the new pager adapter starts from
                    // a settled child fragment manager.
                    try { childFragmentManager.executePendingTransactions() } catch (ex: Exception) { ex.printStackTrace() }
                    val pagerAdapter = InterestPagerAdapter(childFragmentManager)
                    // Adds one UsersToFollow page per non-null interest, built with its index and
                    // titled with its name or an empty string.
                    for (i in 0 until size) {
                        videoModel?.trendingInterestModel?.get(i)?.let { interest ->
                            val fragment = UsersToFollow.newInstance(interest, i)
                            val name = videoModel?.trendingInterestModel?.get(i)?.name ?: ""
                            pagerAdapter.addPage(fragment, name)
                        }
                    }
                    // Keeps one page on each side of the visible page alive.
                    binding?.viewPager?.offscreenPageLimit = 1
                    binding?.viewPager?.adapter = pagerAdapter
                    binding?.viewPager?.let { pager ->
                        binding?.tabLayout?.setupWithViewPager(pager)
                    }
                }
            }
        } else {
            listener?.setVideoMode(true)
            binding?.containerMiddle?.show()
            binding?.containerBottom?.hide()
        }

        // The swipe hint is tried only on the first page, and only when no animation is attached
        // to the view yet.
        if (videoIndex == 0) {
            if (binding?.animPulse?.animation == null) {
                startSwipeAnimation()
            }
        }
        // When the model is not liked but LikeState records a like for this index, and a new-like
        // animation is pending, the count is lowered by one before the view is shown.
        if(videoModel?.liked == false && LikeState.wasLiked(videoIndex)) {
            if (videoModel?.animateNewLike == true) decreaseLikeCount()
        }
        return binding?.root
    }

    /**
     * Called from onPlayerError. It hides the mute controls, shows the pause button so a tap can
     * reload the player, and drops the progress bar.
     */
    fun handlePlayerError() {
        try {
            hideControls()
            binding?.buttonPause?.show()
            progressBar?.hide()
        } catch (ex: Exception) {
            Log.e("Error","Error releasing player")
        }
    }

    private fun setupClickListeners() {

        binding?.relativePane2?.setOnClickListener { onVideoClick(this, it) }
        // Saves the current position into startPosition before reloading, so the new player built
        // by bindPlayer seeks back to where playback stopped.
        binding?.buttonPause?.setOnSafeClickListener {
            binding?.buttonPause?.hide()
            progressBar?.show()
            binding?.playerView?.player?.let {
                startPosition = it.currentPosition
            }
            reloadPlayer()
        }

        try {
            // Each listener captures the model as it was when the listeners were set up, so a
            // later videoModel replacement is not seen by these callbacks.
            videoModel?.let { model ->
                binding?.textHeading?.setOnSafeClickListener {
                    listener?.onHeadingClick(model)
                }
                binding?.avatarOne?.setOnSafeClickListener {
                    listener?.openProfile(
                        model,
                        "ProfilePicture"
                    )
                }
                binding?.textName?.setOnSafeClickListener {
                    listener?.openProfile(
                        model,
                        "UserName"
                    )
                }
                binding?.textCaption?.setOnSafeClickListener {
                    listener?.onCaptionClick(model)
                }
                binding?.layoutOverlay?.setOnSafeClickListener {
                    // Records the like position in seconds, for example 7500 ms becomes 7.5, and
                    // refreshes the bindings before the like is forwarded.
                    try { videoModel?.likedDuration = (binding?.playerView?.player?.currentPosition ?: 0L)/1000.0; videoModel?.notifyChange()
                    } catch (ex: Exception) { Log.e("Error", "Error getting current duration") }
                    canAnimate = false
                    listener?.onLike(model, this.videoIndex)
                }
                binding?.layoutActions?.setOnSafeClickListener { listener?.onActionsClick(model) }

                binding?.layoutLike?.setOnSafeClickListener {
                    listener?.onLikeLayoutClick(
                        model,
                        this.videoIndex
                    )
                }
                binding?.layoutComments?.setOnSafeClickListener { listener?.onCommentsClick(model) }
                binding?.textMeta?.setOnSafeClickListener {
                    listener?.onMetaClick(model)
                }
                // The share tap first logs a duet or reaction event from the current position, and
                // only then forwards the share.
                binding?.layoutShare?.setOnSafeClickListener {
                    logEventsforReactandDuet()
                    listener?.onShareClick(model)
                }
                binding?.textTags?.setOnSafeClickListener {
                    listener?.onTagsClick(
                        model,
                        this.videoIndex
                    )
                }
                binding?.containerTop?.setOnSafeClickListener { }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showControls() {
        binding?.relativePane1?.show()
        binding?.buttonPlay?.show()
    }

    private fun hideControls() {
        binding?.buttonPlay?.hide()
        binding?.relativePane1?.hide()
    }

    /**
     * Runs on the main thread. It releases the current player and clears the field so that
     * bindPlayer takes its build path and autoplays the new player.
     */
    fun reloadPlayer() {
        try {
            GlobalScope.launch(Dispatchers.Main) {
                async {
                    player?.release()
                    player = null
                    bindPlayer(true)
                }
            }
        } catch (ex: Exception) {
            Log.e("Error","Error releasing player")
        }
    }

    /**
     * Acts only while the player is playing and has no error, so taps while paused, buffering or
     * failed do nothing.
     */
    private fun toggleMute() {
        try {
            val videoPlayer = binding?.playerView?.player
            if (videoPlayer != null && videoPlayer.isPlaying && videoPlayer.playerError == null) {
                if (!muted) {
                    muted = true
                    // Saves the volume before zeroing it so that unmuting can restore it. For
                    // example, 1.0 is saved and 0 is applied.
                    volume = player?.volume
                    player?.volume = 0F
                    binding?.buttonPlay?.context?.let { context ->
                        binding?.buttonPlay?.background = ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_mute
                        )
                    }
                    scheduleHideControls()
                } else {
                    muted = false
                    player?.volume = volume ?: 0F
                    binding?.buttonPlay?.context?.let { context ->
                        binding?.buttonPlay?.background = ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_unmute
                        )
                    }
                    scheduleHideControls()
                }
            }
        } catch (ex: Exception) {
            Log.e("Error","Error handling controls")
        }

    }

    /**
     * Each call shows the controls and restarts the 1-second hide delay, so repeated taps keep
     * them visible.
     */
    private fun scheduleHideControls() {
        showControls()
        controlsHandler.removeCallbacks(hideControlsTask)
        controlsHandler.postDelayed(hideControlsTask, 1000L)
    }

    /**
     * Shows the title label and hides it again 1250 ms after the most recent call.
     */
    fun showTitle() {
        binding?.textLabel?.show()
        titleHandler.removeCallbacks(hideTitleTask)
        titleHandler.postDelayed(hideTitleTask, 1250L)
    }

    /**
     * Stops the swipe hint and stores false under "showSwipeAnimation", so startSwipeAnimation
     * never shows it again on this device's preferences.
     */
    private fun hideSwipeHint() {
        try {
            animationPlayed = false
            binding?.animPulse?.cancelAnimation()
            binding?.animPulse?.hide()
            val editor = Variables.sharedPreferences.edit()
            editor.putBoolean("showSwipeAnimation", false)
            editor.apply()
        } catch (ex: Exception) {
            Log.e("Error","Error animating view")
        }
    }

    private fun startSwipeAnimation() {
        try {
            // Loads the shared preferences lazily when nothing has set them yet.
            if (Variables.sharedPreferences == null) {
                Variables.sharedPreferences = AppUtils.getPreferences(activity)
            }
            if (Variables.sharedPreferences.getBoolean("showSwipeAnimation", true)) {
                // The Lottie asset is loaded only once. Later calls just show and replay the
                // animation that is already set.
                if (binding?.animPulse?.animation == null) {
                    binding?.animPulse?.setImageAssetsFolder("images/")
                    binding?.animPulse?.loop(true)
                    binding?.animPulse?.setAnimation("swipeup.json")
                }
                binding?.animPulse?.show()
                binding?.animPulse?.playAnimation()
                animationPlayed = true
            }
        } catch (ex: Exception) {
            Log.e("Error","Error animating view")
        }
    }

    /**
     * Changes only numeric counts that are zero or more. For example, "12" becomes "13" and the
     * bindings refresh. A non-numeric count is left unchanged.
     */
    private fun increaseLikeCount() {
        try {
            if (videoModel?.like_count.isNumeric()) {
                videoModel?.like_count?.let {
                    val value = it.toInt()
                    if (value >= 0) {
                        videoModel?.like_count = (value + 1).toString()
                        videoModel?.notifyChange()
                    }
                }
            }
        } catch (ex: Exception) {
            Log.e("Error","Error decreasing count")
        }

    }

    /**
     * Only positive counts go down, so "0" stays "0" and "5" becomes "4".
     */
    private fun decreaseLikeCount() {
        try {
            if (videoModel?.like_count.isNumeric()) {
                videoModel?.like_count?.let {
                    val value = it.toInt()
                    if (value > 0) {
                        videoModel?.like_count = (value - 1).toString()
                        videoModel?.notifyChange()
                    }
                }
            }
        } catch (ex: Exception) {
            Log.e("Error","Error decreasing count")
        }

    }

    /**
     * Stops the heart animation and hides it, but only if it is running. An idle heart is left as
     * it is.
     */
    fun stopLikedAnimation() {
        try {
            if (binding?.animHeart?.isAnimating == true) {
                binding?.animHeart?.cancelAnimation()
                binding?.animHeart?.hide()
            }
        } catch (ex: Exception) {
            Log.e("Error","Error animating view")
        }
    }

    private fun stopLikeAnimation() {
        try {
            if (binding?.animLike?.isAnimating == true) {
                binding?.animLike?.cancelAnimation()
                binding?.animLike?.hide()
            }
        } catch (ex: Exception) {
            Log.e("Error","Error animating view")
        }
    }

    /**
     * Plays the heart only for a liked model and only if the heart is not already animating.
     */
    fun playLikedHeart() {
        try {
            if (videoModel?.liked == true) {
                if (binding?.animHeart?.isAnimating == false) {
                    binding?.animHeart?.playAnimation()
                    binding?.animHeart?.show()
                }
            }
        } catch (ex: Exception) {
            Log.e("Error", "Error animating view")
        }

    }

    /**
     * Plays the like animation. When it ends or is cancelled, the animation is hidden, the like
     * count goes up by one and animateNewLike is cleared, so the next user play shows the beat
     * animation instead.
     */
    private fun setupLikeListeners() {
        try {
            binding?.animLike?.show()
            binding?.animLike?.playAnimation()
            // Tint every layer of the like animation white
            binding?.animLike?.addValueCallback(
                KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                SimpleLottieValueCallback<ColorFilter> { PorterDuffColorFilter(-1, PorterDuff.Mode.SRC_ATOP) }
            )
            // A tap during the like animation cancels it and then triggers the overlay's like
            // handler through onLikeClick.
            binding?.animLike?.setOnClickListener { onLikeClick(this, it) }
            binding?.animLike?.addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    super.onAnimationCancel(animation)
                    binding?.animLike?.hide()
                    increaseLikeCount()
                    videoModel?.animateNewLike = false
                    videoModel?.notifyChange()
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    binding?.animLike?.hide()
                    increaseLikeCount()
                    videoModel?.animateNewLike = false
                    videoModel?.notifyChange()
                }
            })
        } catch (ex: Exception) {
            Log.e("Error","Error animating beat")
        }
    }

    /**
     * Plays the loading animation, and swaps it for the badge icon when it ends or is cancelled.
     * Tapping it goes to onBeatClick.
     */
    private fun setupBeatListeners() {
        try {
            binding?.animLoading?.show()
            binding?.animLoading?.playAnimation()
            binding?.animLoading?.setOnClickListener { onBeatClick(this, it) }
            binding?.animLoading?.addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    super.onAnimationCancel(animation)
                    binding?.animLoading?.hide()
                    binding?.iconBadge?.show()
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    binding?.animLoading?.hide()
                    binding?.iconBadge?.show()
                }
            })
        } catch (ex: Exception) {
            Log.e("Error","Error animating beat")
        }
    }

    /**
     * Reads the position in whole seconds on the calling thread, then reports it on an IO
     * coroutine and marks the model as seen.
     */
    private fun updateVideoStatus() {
        binding?.playerView?.player?.let {
            val position = it.currentPosition / 1000
            GlobalScope.launch(Dispatchers.IO) {
                // Skip updates that come in quicker than half a second
                if (SystemClock.elapsedRealtime() - lastSeenUpdateTime > 500L) {
                    lastSeenUpdateTime = SystemClock.elapsedRealtime()
                    VideoStatusUpdater().updateStatus(activity, videoModel, position, "following")
                    videoModel?.isMarkedAsSeen = true
                    videoModel?.notifyChange()
                }
            }
        }
    }

    /**
     * Builds one "watch_video" analytics event and a watched record from the current position,
     * duration and watch state, and sends both on an IO coroutine. resetMarkers also clears the
     * stall markers when the event is sent.
     */
    fun logEvents(resetMarkers: Boolean = false) {
        try {
            lastPosition = binding?.playerView?.player?.currentPosition ?: 0L
            // An unknown duration, which the player reports as a negative value, is treated as 0.
            // A 30000 ms video gives a length of 30.0.
            val length: Double = (binding?.playerView?.player?.duration?.takeIf { it >= 0 } ?: 0L) / 1_000.0
            // lastPosition was just read from the player, so this takes the first branch unless
            // the position is negative. For example, 12345 ms gives a startLength of 12.345 s.
            val playerPosition: Double = if (lastPosition > -1L) lastPosition.toDouble() else (binding?.playerView?.player?.currentPosition ?: 0L).toDouble()
            val startLength: Double = (playerPosition / 1_000.0)
            val elapsedRealtime = SystemClock.elapsedRealtime()
            // Calls within 500 ms of the last sent event are dropped completely.
            // watchCount, watchStartTime and the markers are reset only when an event is
            // sent.
            val sendEvent = elapsedRealtime - logStartTime > 500L
            val times = watchCount
            val startTime = watchStartTime
            // The markers are copied before any reset, so the background job sends the stalls
            // recorded up to this call even when bufferMarkers is replaced straight after.
            val markers = JSONObject(bufferMarkers.toString())
            if (sendEvent) {
                logStartTime = elapsedRealtime
                watchCount = 1
                watchStartTime = null
                if (resetMarkers) {
                    bufferMarkers = JSONObject()
                }
            }
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    if (sendEvent) {
                        // Removes the query string so the key matches the one bindPlayer gave the
                        // cache. For example, "v.mp4?t=1" gives "v.mp4".
                        val cacheKey = if (videoModel?.video_url?.contains("?") == true) {
                            videoModel?.video_url?.substring(0, videoModel?.video_url?.indexOf("?") ?: 0)
                        } else {
                            videoModel?.video_url
                        }
                        listener?.trackWatched(
                            WatchedModel(videoModel?.video_id ?: "",
                                videoModel?.fb_id ?: "", length.toLong(), startLength.toLong(), startTime ?: 0L)
                        )
                        val json = JSONObject().apply {
                            put("video_id", videoModel?.video_id ?: "")
                            put("creator_id", videoModel?.fb_id ?: "")
                            put("event_source", "swipe_up")
                            put("length", length)
                            put("start_time", startTime ?: 0L)
                            put("watch_time", startLength)
                            put("times", times)
                            put("was_buffering", buffering)//bool.
                            put("video_index",videoIndex + 1)//indexing starts from 0.
                            put("video_bit_rate", bandwidthMeter.bitrateEstimate)
                            put("video_buffer_markers", markers)//in seconds.
                            put("sound_id", videoModel?.sound_id ?: "")
                            put("launguage", videoModel?.language ?: "")
                            put("autoplay", Variables.sharedPreferences.getBoolean(Variables.autoPlayKey,false))
                            put("categories", videoModel?.categoryId ?: (-1))
                            put("hashtags", "")
                            put("description", videoModel?.video_description ?: "")
                            // Reports how many bytes of this video the cache holds, counting from
                            // offset 0 with no length limit.
                            put("video_precached_until", Lantelix.cache.getCachedBytes(cacheKey ?: "", 0L, -1L))
                            put("default_tab", Variables.sharedPreferences.getString("defaultTab", ""))
                        }
                        val analyticsManager = AnalyticsEvent()
                        analyticsManager.setEventName("watch_video")
                        analyticsManager.setData(json.toString())
                        analyticsManager.setFeedType("followingfeed")
                        AppUtils.sendEvent(Lantelix.context(), analyticsManager)
                    }
                } catch (ex: Exception) {
                    Log.e("Error","Error inserting into database")
                }
            }.start()
            // This reset runs on the calling thread right after the launch, while the event itself
            // is sent later on IO.
            lastPosition = -1L
        } catch (ex: Exception) {
            Log.e("Error","Error logging events")
        }
    }

    /**
     * Sends a duet or reaction event when the share button is tapped. Unlike logEvents it has no
     * 500 ms throttle, resets no watch state and sends the live bufferMarkers object.
     */
    fun logEventsforReactandDuet() {

        try {
            lastPosition = binding?.playerView?.player?.currentPosition ?: 0L
            val length: Double = (binding?.playerView?.player?.duration ?: 0L) / 1_000.0
            val playerPosition: Double = if (lastPosition > -1L) lastPosition.toDouble() else (binding?.playerView?.player?.currentPosition ?: 0L).toDouble()
            val startLength: Double = (playerPosition / 1_000.0)
            GlobalScope.launch(Dispatchers.IO) {
                val analyticsManager = AnalyticsEvent()
                listener?.trackWatched(
                    WatchedModel(videoModel?.video_id ?: "",
                        videoModel?.fb_id ?: "",length.toLong(), startLength.toLong(), watchStartTime ?: 0L)
                )
                // A reaction value of 1 produces "duet_videolist_click". Any other value,
                // including null, produces "reaction_videolist_click".
                analyticsManager.setEventName(if (videoModel?.reaction == 1) "duet_videolist_click" else "reaction_videolist_click")
                val json = JSONObject().apply {
                    put("video_id", videoModel?.video_id ?: "")
                    put("creator_id", videoModel?.fb_id ?: "")
                    put("event_source", "swipe_up")
                    put("length", length)
                    put("start_time", watchStartTime ?: 0L)
                    put("watch_time", startLength)
                    put("times", watchCount)
                    put("was_buffering", buffering)//bool.
                    put("video_index",videoIndex + 1)//indexing starts from 0.
                    put("video_bit_rate", bandwidthMeter.bitrateEstimate)
                    put("video_buffer_markers", bufferMarkers)//in seconds.
                    put("sound_id", videoModel?.sound_id ?: "")
                    put("launguage", videoModel?.language ?: "")
                    put("autoplay", Variables.sharedPreferences.getBoolean(Variables.autoPlayKey,false))
                    put("categories", videoModel?.categoryId ?: (-1))
                    put("hashtags", "")
                    put("description", videoModel?.video_description ?: "")
                }
                analyticsManager.setData(json.toString())
                analyticsManager.setFeedType("followingfeed")
                AppUtils.sendEvent(Lantelix.context(), analyticsManager)
                lastPosition = -1L
            }
        } catch (ex: Exception) {
            Log.e("Error","Error logging events")
        }
    }

    /**
     * Has three paths. With no player it builds and prepares one. With a failed player it reloads.
     * Otherwise it only applies autoplay to the existing player.
     */
    private fun bindPlayer(autoplay: Boolean = false) {
        try {
            // A null or empty URL returns without creating a player, so the page stays without
            // playback.
            if (videoModel?.video_url.isNullOrEmpty()) return
            if (player == null) {
                // Extension decoders are preferred when present, and decoder fallback lets
                // playback try other decoders when the first one fails to start.
                val defaultRenderersFactory = DefaultRenderersFactory(Lantelix.getContext())
                    .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
                    .setEnableDecoderFallback(true)
                player = SimpleExoPlayer.Builder(Lantelix.getContext(), defaultRenderersFactory)
                    .setLoadControl(
                        DefaultLoadControl.Builder()
                            .setAllocator(DefaultAllocator(false, 524288, 1))
                            .setPrioritizeTimeOverSizeThresholds(true)
                            .setBufferDurationsMs(5000, 10000, 3000, 3000)
                            .setTargetBufferBytes(419430)
                            .build()
                    )
                    .setBandwidthMeter(bandwidthMeter)
                    .build()
                // onCreateView binds with autoplay false, so the page is prepared but waits.
                // resumePlayback and reloadPlayer pass true.
                player?.playWhenReady = autoplay
                binding?.playerView?.useController = false
                // The last frame stays on screen when the player is reset or replaced.
                binding?.playerView?.setKeepContentOnPlayerReset(true)

                // Cache entries are keyed by the URL without its query string
                val cacheKey = if (videoModel?.video_url?.contains("?") == true) {
                    videoModel?.video_url?.substring(0, videoModel?.video_url?.indexOf("?") ?: 1)
                } else {
                    videoModel?.video_url
                }
                // The final argument allows redirects that change protocol, for example from http
                // to https.
                val httpDataSourceFactory = DefaultHttpDataSourceFactory(ExoPlayerLibraryInfo.DEFAULT_USER_AGENT, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true)
                // Every read goes through the shared cache first and falls back to HTTP for
                // missing data, so pages that were fetched earlier play without downloading again.
                val cacheDataSourceFactory = CacheDataSource.Factory()
                    .setCache(CacheUtils.simpleCache)
                    .setUpstreamDataSourceFactory(httpDataSourceFactory)
                // Only an explicit false is treated as progressive. A null or true hls flag builds
                // an HLS item marked as M3U8.
                val mediaItem = if (videoModel?.hls == false) {
                    MediaItem.Builder()
                        .setUri(videoModel?.video_url)
                        .setCustomCacheKey(cacheKey).build()
                } else {
                    MediaItem.Builder()
                        .setUri(videoModel?.video_url)
                        .setMimeType(MimeTypes.APPLICATION_M3U8)
                        .setCustomCacheKey(cacheKey).build()
                }
                if (videoModel?.hls == false) {
                    val mediaSource = ProgressiveMediaSource.Factory(cacheDataSourceFactory)
                        .setContinueLoadingCheckIntervalBytes(262144)
                        .createMediaSource(mediaItem)
                    player?.setMediaSource(mediaSource)
                } else {
                    val mediaSource = HlsMediaSource.Factory(cacheDataSourceFactory)
                        .setAllowChunklessPreparation(true)
                        .createMediaSource(mediaItem)
                    player?.setMediaSource(mediaSource)
                }
                player?.prepare()
                // The player is attached to the video view and the top controls only after prepare
                // has been called, and the bottom controls stay hidden.
                binding?.playerView?.player = player
                binding?.controlsTop?.player = player
                binding?.controlsTop?.show()
                binding?.controlsBottom?.hide()

                player?.addListener(object : Player.Listener {
                    override fun onIsPlayingChanged(isPlaying: Boolean) {
                        if (isPlaying) {
                            // The status is sent once per model. isMarkedAsSeen stops any later
                            // plays from sending it again.
                            if (videoModel?.isMarkedAsSeen == false) {
                                updateVideoStatus()
                            }
                        }
                    }
                    override fun onPlayerError(error: ExoPlaybackException) {
                        try {
                            handlePlayerError()
                            FirebaseCrashlytics.getInstance().recordException(error)
                        } catch (ex: Exception) {
                            Log.e("Error","Error logging playback failure")
                        }
                    }
                    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                        // The like or beat animation runs only when the user asked for playback,
                        // not when the app set playWhenReady itself.
                        if (playWhenReady && reason == Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST) {
                            try {
                                this@FollowingVideoFragment.launch(Dispatchers.Main) {
                                    if (videoModel?.animateNewLike == true) setupLikeListeners() else setupBeatListeners()
                                }
                            } catch (ex: Exception) {
                                Log.e("Error", "Error in coroutine")
                            }
                        }
                    }
                    override fun onPlaybackStateChanged(state: Int) {
                        try {
                            playerListener?.onPlaybackStateChanged(state)
                            // Only the first buffering report of a stall records its start time
                            // and position, so repeated buffering reports do not move the marker.
                            if (state == Player.STATE_BUFFERING) {
                                if (!buffering) {
                                    buffering = true
                                    bufferStartTime = System.currentTimeMillis()
                                    positionSeconds = (player?.currentPosition ?: 0L) / 1000.0
                                }
                            } else if (state == Player.STATE_READY) {
                                if (binding?.playerView?.isControllerVisible == false) {
                                    binding?.playerView?.showController()
                                }
                                // Reaching the ready state clears the retry button shown by
                                // handlePlayerError.
                                binding?.buttonPause?.hide()
                                if (buffering) {
                                    buffering = false
                                    // Closes the stall. For example, a stall that began at
                                    // position 3.0 s and 800 ms earlier records "3.0": 0.8, and
                                    // then the stall fields are reset.
                                    bufferMarkers.put(
                                        positionSeconds.toString(),
                                        (System.currentTimeMillis() - bufferStartTime).toDouble() / 1000
                                    )
                                    bufferStartTime = 0L
                                    positionSeconds = 0.0
                                }
                                // Only the first ready state after a send sets the start time, so
                                // later seeks or stalls do not move it.
                                if (watchStartTime == null) {
                                    watchStartTime = System.currentTimeMillis()
                                }
                            } else if (state == Player.STATE_ENDED) {
                                // With autoplay off the video loops from 0 and the seek is flagged
                                // as a repeat. With autoplay on, the player still seeks to 0 but
                                // the listener is told the video ended.
                                repeatSeek = !Variables.sharedPreferences.getBoolean(Variables.autoPlayKey, false)
                                binding?.playerView?.player?.seekTo(0L)
                                if (!Variables.sharedPreferences.getBoolean(Variables.autoPlayKey, false)) {
                                    player?.playWhenReady = true
                                } else {
                                    listener?.onVideoEnded()
                                }
                            }
                        } catch (ex: Exception) {
                            Log.e("Error", "Error logging playback state")
                        }
                    }
                    override fun onVideoSizeChanged(videoSize: VideoSize) {
                        val width = videoSize.width
                        val height = videoSize.height
                        val video = binding?.playerView
                        // A wide or square frame fills the width, for example 1080x1080 gives a
                        // ratio of 1.0. A tall frame such as 720x1280, with a ratio of 0.5625, is
                        // zoomed to fill the view.
                        if ((width.toFloat()/height) > 0.75) {
                            video?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
                        } else if (width == height) {
                            video?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
                        } else {
                            video?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                        }
                    }
                    override fun onPositionDiscontinuity(
                        oldPosition: Player.PositionInfo,
                        newPosition: Player.PositionInfo,
                        reason: Int
                    ) {
                        // Automatic transitions and the looping seekTo(0) on STATE_ENDED are
                        // counted, so user seeks do not raise watchCount.
                        val loopRestart = reason == Player.DISCONTINUITY_REASON_SEEK && repeatSeek
                        // Any seek clears the flag, so only the first seek after STATE_ENDED can
                        // count as a loop.
                        if (reason == Player.DISCONTINUITY_REASON_SEEK) repeatSeek = false
                        if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION || loopRestart) {
                            watchCount += 1
                            AppUtils.logEvent(
                                "RepeatViewingOfVideo", "", "", videoModel?.video_id, Variables.userId,
                                videoModel?.fb_id, "following", "ShowAllVideoFragment",
                                videoModel?.sound_id, "", "", "", "",
                                watchCount.toString(), false
                            )
                        }
                    }
                })
                // The position saved by the pause button is applied once to the new player and
                // then cleared, so later binds start from 0.
                try {
                    startPosition?.let {
                        player?.seekTo(it)
                        startPosition = null
                    }
                } catch (e: Exception) {
                    Log.e("Error","Error setting player to a position")
                }
            } else if (player?.playerError != null) {
                reloadPlayer()
            } else {
                player?.playWhenReady = autoplay
            }
        } catch (ex: Exception) {
            Log.e("Error","Error on binding url to player")
        }
    }

    /**
     * Shows the progress bar only when page 2 is current, no page change is in progress, bottom
     * navigation item 1 is selected and the attached player has failed. In every case it then
     * binds with autoplay, unless the cast to HomeActivity throws first.
     */
    fun resumePlayback() {
        try {
            if (Variables.currentPage == 2 && !Variables.pageChanging) {
                val mActivity = activity as HomeActivity
                if (mActivity.binding?.bottomNavigation?.selectedItemId == 1) {
                    if (binding?.playerView?.player != null) {
                        if (binding?.playerView?.player?.playerError != null) {
                            progressBar?.show()
                        }
                    }
                }
            }
            bindPlayer(true)
        } catch (ex: Exception) {
            Log.e("Error","Error resuming")
        }

    }

    /**
     * Called when the feed moves off this page. It sends a watch event with marker reset, stops
     * the like, heart and swipe hint animations, and cancels the fragment's coroutine job.
     */
    fun onVideoScrolled() {
        try {
            logEvents(true)
            try {
                GlobalScope.launch(Dispatchers.Main) {
                    async { stopLikedAnimation() }
                    async { stopLikeAnimation() }
                    async { hideSwipeHint() }
                }
            } catch (e: Exception) {
                Log.e("Error","Error in disabling animation")
            }
            // Cancelling the job stops coroutines launched on this fragment's own scope. onResume
            // assigns a new Job before the scope is used again.
            job.cancel()
            paused = true
        } catch (ex: Exception) {
            Log.e("Error","Error pausing")
        }

    }

    /**
     * The player is paused and then fully released. The position is not saved here, so the player
     * rebuilt on resume starts at startPosition if one is set, or otherwise from 0.
     */
    override fun onPause() {
        super.onPause()
        try {
            binding?.playerView?.player?.pause()
        } catch (ex: Exception) {
            Log.e("Error","Error pausing")
        }
        releasePlayer()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The bundle is emptied after the superclass writes to it, so nothing saved in it reaches
        // a recreated fragment.
        outState.clear()
    }


    /**
     * Releases whichever player the view holds and clears both the view's reference and the field,
     * so that bindPlayer builds a new player next time.
     */
    private fun releasePlayer() {
        try {
            binding?.playerView?.player?.apply {
                stop()
                release()
                binding?.playerView?.player = null
                player = null
            }
        } catch (ex: Exception) {
            Log.e("Error","Error releasing")
        }
    }

    /**
     * The player is released together with the view, so a player never outlives the views it is
     * attached to.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        releasePlayer()
    }

    /**
     * When resuming is not blocked, it creates the job the coroutine scope needs, tells the feed
     * callback, and resumes playback only inside a HomeActivity that is not paused.
     */
    override fun onResume() {
        super.onResume()
        if (!Variables.resumeBlocked) {
            job = Job()
            feedCallback?.onFragmentResumed(this)
            if (activity is HomeActivity && !HomeActivity.isPaused) {
                resumePlayback()
            }
        } else {
            GlobalScope.launch { }
        }
    }

    /**
     * Coroutines launched on this fragment run on the main thread and end when job is cancelled.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    private fun onVideoClick(fragment: FollowingVideoFragment, view: View)  {
        fragment.toggleMute()
    }

    /**
     * Cancels the loading animation if it is running, shows the badge, then performs the overlay
     * click, which records the like position and forwards onLike.
     */
    private fun onBeatClick(fragment: FollowingVideoFragment, view: View)  {
        if (fragment.binding?.animLoading?.isAnimating == true) {
            fragment.binding?.animLoading?.cancelAnimation()
        }
        fragment.binding?.animLoading?.hide()
        fragment.binding?.iconBadge?.show()
        fragment.binding?.layoutOverlay?.callOnClick()
    }

    /**
     * Stops and hides the like animation, then forwards the like through the overlay's click
     * handler.
     */
    private fun onLikeClick(fragment: FollowingVideoFragment, view: View)  {
        if (fragment.binding?.animLike?.isAnimating == true) {
            fragment.binding?.animLike?.cancelAnimation()
        }
        fragment.binding?.animLike?.hide()
        fragment.binding?.layoutOverlay?.callOnClick()
    }

    companion object {
        // Static forms that the helper files (LikeAnimationLoop, ReloadPlayerAction, ScrollRefreshCheck, ScrollUpdateAction) call
        fun initBeatAnimation(fragment: FollowingVideoFragment) = fragment.setupBeatListeners()
        fun setupLikeAnimation(fragment: FollowingVideoFragment) = fragment.setupLikeListeners()
        /**
         * Replaces the player field only. The old player is not released, and the new one is not
         * attached to the view or given listeners.
         */
        fun setPlayerStatic(fragment: FollowingVideoFragment, player: SimpleExoPlayer?) { fragment.player = player }
        fun bindPlayerStatic(fragment: FollowingVideoFragment, autoplay: Boolean) = fragment.bindPlayer(autoplay)
        fun hideSwipeHintStatic(fragment: FollowingVideoFragment) = fragment.hideSwipeHint()
        fun animateTapHeart(fragment: FollowingVideoFragment) = fragment.stopLikeAnimation()
    }
}
