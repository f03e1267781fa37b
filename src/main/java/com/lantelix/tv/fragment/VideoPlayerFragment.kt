/*
 * Shows one feed video on a page. It binds a HomePOJO to the inflated layout and builds an
 * ExoPlayer for the video's URL, either progressive or HLS, read through a disk cache keyed by the
 * URL without its query. It then turns player callbacks into UI changes and analytics. The host
 * must set the model, categories, index, callbacks and progress bar before onCreateView reads
 * them; that call builds a paused player, and onResume starts it. Playback-state callbacks fill
 * the stall, start-time and repeat fields that logWatchEvent and logReactAndDuetEvent copy into
 * uploaded events. These fields belong to the fragment, so they carry across player rebuilds done
 * by reloadPlayer or the pause button.
 */
package com.lantelix.tv.fragment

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
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerLibraryInfo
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
import com.lantelix.tv.AppUtils
import com.lantelix.tv.application.Lantelix
import com.lantelix.tv.databinding.ItemVideoLayoutBinding
import com.lantelix.tv.home.HomePOJO
import com.lantelix.tv.home.UserStatus
import com.lantelix.tv.home.VideoStats
import com.lantelix.tv.listeners.FeedCallback
import com.lantelix.tv.listeners.VideoActionListener
import com.lantelix.tv.kotlin.utils.CacheUtils
import com.lantelix.tv.kotlin.utils.LoadControlFactory
import com.lantelix.tv.kotlin.utils.hideView
import com.lantelix.tv.kotlin.utils.isNullOrBlank
import com.lantelix.tv.kotlin.utils.setDebouncedClickListener
import com.lantelix.tv.kotlin.utils.showView
import com.lantelix.tv.models.WatchedModel
import com.lantelix.tv.utilities.AppConstants
import com.lantelix.tv.utilities.AppHelper
import com.lantelix.tv.videoPlayer.VideoPlayerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class VideoPlayerFragment : Fragment() {
    /**
     * Null until onCreateView inflates the layout. Every view access goes through it with safe
     * calls, so calls made before then change nothing.
     */
    var binding: ItemVideoLayoutBinding? = null
        private set
    /**
     * Read in onCreateView for the binding, the label and the first player build. Setting it later
     * does not rebind the layout, but setupPlayer and the logging methods read whatever value it
     * holds at that time.
     */
    private var videoModel: HomePOJO? = null
    /**
     * Set by the host. It is shown while a rebuilt player loads and hidden by resetPlayerUi.
     */
    var progressBar: ProgressBar? = null
    /**
     * The player this fragment built. The player view holds the same instance once setupPlayer
     * attaches it. Release paths null this field, and a null value is what makes setupPlayer build
     * a new player.
     */
    private var player: SimpleExoPlayer? = null
    /**
     * Receives each playback state before this fragment handles it.
     */
    var playerListener: Player.Listener? = null
    private var animationDisabled: Boolean = false
    /**
     * Position in ms to restore on the next player build. setupPlayer seeks to it once and then
     * clears it.
     */
    var seekPosition: Long? = null
    /**
     * muted tracks the toggle state. volume holds the level saved when muting, which unmuting
     * restores, or 0 if it is null.
     */
    var muted: Boolean = false
    var volume: Float? = 0f
    /**
     * The label shown comes from the first entry whose title equals the model's categoryId as
     * text.
     */
    var videoCategories: ArrayList<UserStatus> = ArrayList()
    /**
     * Position of this video in the feed. It is passed to the like, top-action and description
     * callbacks and logged 1-based as video_index.
     */
    var videoIndex = -1
    /**
     * Stall log. Each key is the playback position in seconds where buffering began, as text, and
     * each value is the stall length in seconds. For example, a stall that starts at 12_345 ms and
     * lasts 1_500 ms adds "12.345" -> 1.5.
     */
    private var bufferMarkers: JSONObject = JSONObject()
    var callback: VideoActionListener? = null
    var scrollListener: FeedCallback? = null
    /**
     * Hides the play button and pane one. scheduleHideControls posts it through controlsHandler.
     */
    private var hideControlsRunnable: Runnable = Runnable { hideControls() }
    /**
     * Handler() with no looper binds to the looper of the thread that creates the fragment.
     */
    private var controlsHandler = Handler()
    /**
     * Bandwidth meter given to the player through setBandwidthMeter. Its bitrateEstimate is copied
     * into each uploaded event as video_bit_rate.
     */
    val dataSourceFactory: DefaultBandwidthMeter =
        DefaultBandwidthMeter.Builder(Lantelix.context()).build()
    /**
     * Hides the title text. showTitle reposts it to titleHandler.
     */
    private var hideTitleRunnable: Runnable = Runnable { binding?.textInfo?.hideView() }
    private var titleHandler = Handler()

    companion object {
    }

    fun setVideoModel(videoModel: HomePOJO?) {
        this.videoModel = videoModel
    }

    /**
     * Shows the title and hides it 1250 ms later. The pending hide is removed first, so repeated
     * calls push the hide back instead of stacking several hides.
     */
    fun showTitle() {
        binding?.textInfo?.showView()
        titleHandler.removeCallbacks(hideTitleRunnable)
        titleHandler.postDelayed(hideTitleRunnable, 1250)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false, so the fragment manager adds the root view itself.
        binding = DataBindingUtil.inflate(
            inflater,
            com.lantelix.tv.R.layout.item_video_layout,
            container,
            false
        )
        try {
            binding?.setHome(videoModel)
            Log.d("===BADGE", "BADGE " + videoModel?.reaction)
            try {
                // Picks the category label. With categoryId 7, the first category titled "7"
                // supplies its label; with no match the text is an empty string.
                binding?.setText(
                    videoCategories.filter { it.title == videoModel?.categoryId.toString() }
                        .map { it.label }.toList()
                        .run {
                            if (this.isNotEmpty()) {
                                this@run[0]
                            } else {
                                ""
                            }
                        })
            } catch (e: Exception) {
                Log.e("Error", "Error on binding url to player")
            }
            binding?.setChannel(callback)

            try {
                // A player is built only when the view has none and a model is set. playWhenReady
                // defaults to false here, so playback waits for onResume.
                if (binding?.playerView?.player == null && videoModel != null) {
                    setupPlayer()
                }
            } catch (e: Exception) {
                Log.e("Error", "Error in player $e")
            }
            // Runs once per created view, after the player setup attempt.
            setupClickListeners()
        } catch (e: Exception) {
            Log.e("Error", "Error in player creation")
        }
        savedInstanceState?.clear()
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing here pairs with onCreateView building a new player for each new view.
        releasePlayer()
    }

    override fun onPause() {
        super.onPause()
        try {
            // Only pauses. The player and its position stay, and onResume starts it again.
            binding?.playerView?.player?.pause()
        } catch (e: Exception) {
            Log.e("Error", "Error pausing")
        }
    }

    override fun onResume() {
        super.onResume()
        // Playback is set to resume before the scroll listener is told that this page resumed.
        resumePlayback()
        scrollListener?.onFragmentResumed(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Clears everything written, including what super stored, so this fragment saves an empty
        // bundle.
        outState.clear()
    }

    /**
     * Called when the user scrolls away. It sends a watch event that also clears the buffer
     * markers, then stops the like animation.
     */
    fun onVideoScrolled() {
        try {
            logWatchEvent(true)
            try {
                // The animation is stopped on the main dispatcher, so it runs after this method
                // returns and not inline.
                GlobalScope.launch(Dispatchers.Main) {
                    launch {
                        stopLikeAnimation()
                    }
                }
            } catch (e: Exception) {
                Log.e("Error", "Error in disabling animation")
            }
            animationDisabled = true
        } catch (e: Exception) {
            Log.e("Error", "Error pausing")
        }
    }

    /**
     * Replaces the player with a fresh one that plays as soon as it is ready. This runs later on
     * the main dispatcher. Because player is nulled before setupPlayer(true), that call takes its
     * build branch, and any seekPosition the caller set is applied to the new player.
     */
    fun reloadPlayer() {
        try {
            GlobalScope.launch(Dispatchers.Main) {
                launch {
                    // Until setupPlayer attaches the new player, the view still refers to this
                    // released instance.
                    player?.release()
                    player = null
                    setupPlayer(true)
                }
            }
        } catch (e: Exception) {
            Log.e("Error", "Error releasing player")
        }
    }

    /**
     * Acts only when the view has a player. It stops and releases that instance and nulls both the
     * view's reference and the field, so a later setupPlayer builds a new player.
     */
    private fun releasePlayer() {
        try {
            binding?.playerView?.player?.run {
                stop()
                release()
                binding?.playerView?.player = null
                player = null
            }
        } catch (e: Exception) {
            Log.e("Error", "Error releasing")
        }
    }

    private fun hideControls() {
        binding?.buttonPlay?.hideView()
        binding?.relativePane1?.hideView()
    }

    /**
     * relativePane2 and buttonPause are always wired. The other listeners are wired only if a
     * model is set when this runs.
     */
    private fun setupClickListeners() {
        binding?.relativePane2?.setOnClickListener {
            toggleMute()
        }
        // The pause button is shown by resetPlayerUi after a player error, and tapping it rebuilds
        // the player at the position it had. The position goes into seekPosition before
        // reloadPlayer, and setupPlayer seeks the new player there.
        binding?.buttonPause?.setDebouncedClickListener {
            binding?.buttonPause?.hideView()
            progressBar?.showView()
            binding?.playerView?.player?.let {
                seekPosition = it.currentPosition
            }
            reloadPlayer()
        }

        try {
            videoModel?.let {
                binding?.labelViews?.setDebouncedClickListener {
                    callback?.onViewsClick(it)
                }
                binding?.avatarOne?.setDebouncedClickListener {
                    callback?.openProfile(it, "ProfilePicture")
                }
                binding?.textName?.setDebouncedClickListener {
                    callback?.openProfile(it, "UserName")
                }

                binding?.textSubtitle?.setDebouncedClickListener {
                    callback?.onSubtitleClick(it)
                }

                binding?.layoutOverlay?.setDebouncedClickListener {
                    callback?.onLike(
                        it,
                        videoIndex
                    )
                }
                binding?.linearContainer?.setDebouncedClickListener {
                    callback?.onStatsClick(it)
                }
                binding?.containerTop?.setDebouncedClickListener {
                    callback?.onTopActionClick(it, videoIndex)
                }

                binding?.containerLabel?.setDebouncedClickListener {
                    callback?.onLabelClick(it)
                }
                binding?.textMeta?.setDebouncedClickListener {
                    callback?.onMetaClick(it)
                }
                // A channel tap first sends a react or duet event with the current position, then
                // hands off to the callback.
                binding?.containerChannel?.setDebouncedClickListener {
                    logReactAndDuetEvent()
                    callback?.onChannelClick(it)
                }
                binding?.textDescription?.setDebouncedClickListener {
                    callback?.onDescriptionClick(
                        it,
                        videoIndex
                    )
                }
                binding?.layoutComments?.setDebouncedClickListener {
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showControls() {
        binding?.relativePane1?.showView()
        binding?.buttonPlay?.showView()
    }

    /**
     * Acts only while the player is playing and has no error, so taps on a paused or failed video
     * change nothing. Each toggle swaps the play button's icon and shows the controls for one
     * second.
     */
    private fun toggleMute() {
        try {
            binding?.playerView?.player?.let { currentPlayer ->
                if (currentPlayer.isPlaying && currentPlayer.playerError == null) {
                    if (!muted) {
                        muted = true
                        // Saves the level from the fragment's player before zeroing it. For
                        // example, muting at 0.8 and then unmuting restores 0.8.
                        volume = player?.volume
                        player?.setVolume(0f)
                        binding?.buttonPlay?.let {
                            it.context?.let { it1 ->
                                it.background =
                                    ContextCompat.getDrawable(
                                        it1,
                                        com.lantelix.tv.R.drawable.ic_mute
                                    )
                            }
                        }
                        scheduleHideControls()
                    } else {
                        muted = false
                        player?.setVolume(volume ?: 0f)
                        binding?.buttonPlay?.let {
                            it.context?.let { it1 ->
                                it.background =
                                    ContextCompat.getDrawable(
                                        it1,
                                        com.lantelix.tv.R.drawable.ic_unmute
                                    )
                            }
                        }
                        scheduleHideControls()
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("Error", "Error handling controls")
        }
    }

    /**
     * Shows the controls and restarts a 1000 ms timer that hides them. Removing the pending hide
     * first keeps quick repeated taps from hiding the controls early.
     */
    private fun scheduleHideControls() {
        showControls()
        controlsHandler.removeCallbacks(hideControlsRunnable)
        controlsHandler.postDelayed(hideControlsRunnable, 1000)
    }

    private fun resumePlayback() {
        try {
            // The progress bar is shown only when an existing player already has media loaded.
            binding?.playerView?.getPlayer()?.let {
                binding?.playerView?.player?.currentMediaItem
                    ?.let {
                        progressBar?.showView()
                    }
            }
            // With no player this builds and starts one. With an existing player it either
            // rebuilds it or just resumes, depending on playerError.
            setupPlayer(true)
        } catch (e: Exception) {
            Log.e("Error", "Error resuming")
        }
    }

    /**
     * Reports a view once playback starts. The position is read on the caller's thread as whole
     * seconds (4_750 ms gives 4), and the report runs on the IO dispatcher. A report within 500 ms
     * of the previous one is dropped. A sent report marks the model as seen, which stops
     * onIsPlayingChanged from calling this again.
     */
    private fun updateVideoStatus() {
        binding?.playerView?.player?.run {
            val positionSeconds = currentPosition / 1000
            GlobalScope.launch(Dispatchers.IO) {
                if (SystemClock.elapsedRealtime() - lastLogTime > 500) {
                    lastLogTime = SystemClock.elapsedRealtime()
                    AppUtils().reportVideoView(
                        activity,
                        videoModel,
                        positionSeconds,
                        "videoplayer"
                    )
                    videoModel?.isMarkedAsSeen = true
                    videoModel?.notifyChange()
                }
            }
        }
    }

    /**
     * Returns the view's player, which is the one setupPlayer attached, or null before setup or
     * after release.
     */
    fun getExoPlayer(): Player? {
        return try {
            binding?.playerView?.player
        } catch (e: Exception) {
            Log.e("Error", "Error resuming")
            null
        }
    }

    /**
     * Position read by the most recent logging call, reset to -1 once the event has been handed
     * off.
     */
    var savedPosition: Long = -1
    /**
     * Sends a watch_video event and records the watch through the callback. The values are read,
     * and the counters this method resets are copied, before the IO coroutine runs. That way the
     * upload uses those values even if the listener changes the fields afterwards.
     */
    fun logWatchEvent(reseOnScroll: Boolean = false) {
        try {
            savedPosition = binding?.playerView?.player?.currentPosition ?: 0
            // Duration is in ms and negative while unknown, and negative values are clamped to 0.
            // For example, 15_400 ms gives a length of 15.4, sent as 15 in WatchedModel and as
            // 15.4 in the JSON.
            val length = (binding?.playerView?.player?.duration?.takeIf { it >= 0 } ?: 0).toDouble() / 1000
            val watchTime = (if (savedPosition > -1) {
                savedPosition
            } else {
                binding?.playerView?.player?.currentPosition?.toDouble() ?: 0
            }).toDouble() / 1000
            val elapsedRealtime = SystemClock.elapsedRealtime()
            // Calls within 500 ms of the last accepted one are skipped entirely, so a single
            // scroll yields at most one watch event. Per-view counters restart with each accepted
            // event. Buffer markers are kept unless the event came from a scroll, so a non-scroll
            // event carries them into the next one.
            val sendEvent = elapsedRealtime - lastEventTime > 500
            val times = repeatCount
            val startTime = playStartTime
            // Copying through toString gives a separate object, so markers the listener adds after
            // this point do not enter this event.
            val markers = JSONObject(bufferMarkers.toString())
            if (sendEvent) {
                lastEventTime = elapsedRealtime
                repeatCount = 1
                playStartTime = null
                if (reseOnScroll) {
                    bufferMarkers = JSONObject()
                }
            }
            GlobalScope.launch(Dispatchers.IO) {
                if (sendEvent) {
                    try {
                        // The URL without its query string is the key used to ask the cache how
                        // many bytes of this video it holds.
                        val url = videoModel?.video_url?.run {
                            if (this.contains("?")) {
                                this.substring(0, this.indexOf("?"))
                            } else {
                                this
                            }
                        }
                        // The callback receives whole seconds, while the JSON keeps the fractions.
                        callback?.trackWatched(
                            WatchedModel(
                                videoModel?.video_id ?: "",
                                videoModel?.fb_id ?: "",
                                length.toLong(),
                                watchTime.toLong(),
                                startTime ?: 0
                            )
                        )
                        val stats = VideoStats().apply {
                            setId("watch_video")
                            setName(JSONObject().apply {
                                put("video_id", videoModel?.video_id ?: "")
                                put("creator_id", videoModel?.fb_id ?: "")
                                put("event_source", "swipe_up")
                                put("length", length)
                                put("start_time", startTime ?: 0)
                                put("watch_time", watchTime)
                                put("times", times)
                                put("was_buffering", wasBuffering)
                                // 1-based position in the feed.
                                put("video_index", videoIndex + 1)
                                put("video_bit_rate", dataSourceFactory.bitrateEstimate)
                                put("video_buffer_markers", markers)
                                put("sound_id", videoModel?.sound_id ?: "")
                                put("launguage", videoModel?.language ?: "")
                                put(
                                    "autoplay",
                                    AppConstants.prefs.getBoolean(
                                        AppConstants.autoplayKey,
                                        false
                                    )
                                )
                                // -1 when the model or its category is missing.
                                put("categories", videoModel?.categoryId ?: -1)
                                put("hashtags", "")
                                put("description", videoModel?.video_description ?: "")
                                // Counts cached bytes from position 0 with no length limit.
                                put("video_precached_until", Lantelix.cache.getCachedBytes(url ?: "", 0, -1))
                                put(
                                    "default_tab",
                                    AppConstants.prefs.getString(
                                        "defaultTab",
                                        ""
                                    )
                                )
                                // On a topic page, meaning a VideoPlayerActivity with a non-blank
                                // topicId, the event gets the topic fields and their hashtags
                                // replace the empty value above. The activity is read when the
                                // coroutine runs, so a detached fragment adds none of these
                                // fields.
                                try {
                                    val activity = activity
                                    if (activity is VideoPlayerActivity
                                        && !activity.topicId.isNullOrBlank()
                                    ) {
                                        put("topic_id", activity.topicId)
                                        put("hashtags", activity.topicHashtags)
                                        put("is_parent_video", activity.isParentVideo)
                                        put("start_date", activity.reactionStartDate)
                                        put("end_date", activity.reactionEndDate)
                                    }
                                } catch (e: Exception) {
                                    Log.e("Error", "Error adding referrer")
                                }
                            }.toString())
                            // The same topic test picks the description: "opinion" for topic pages
                            // and "videoplayeractivity" otherwise.
                            val act = activity
                            setDescription(
                                if (act is VideoPlayerActivity && !act.topicId.isNullOrBlank()) "opinion" else "videoplayeractivity"
                            )
                            // Events reached from a notification deep link, matched
                            // case-insensitively, carry the linked video id as their url.
                            try {
                                val act = activity as? VideoPlayerActivity
                                if (act is VideoPlayerActivity
                                    && act.fromScreen != null
                                    && act.fromScreen.equals(
                                        "notification_deeplink",
                                        ignoreCase = true
                                    )
                                ) {
                                    setUrl(act.linkedVideoId ?: "")
                                }
                            } catch (e: Exception) {
                                Log.e("Error", "Error adding referrer")
                            }
                        }
                        AppHelper.startEventUpload(Lantelix.context(), stats)

                    } catch (e: Exception) {
                        Log.e("Error", "Error inserting into database")
                    }
                }
            }.start()
            savedPosition = -1
        } catch (e: Exception) {
            Log.e("Error", "Error logging events")
        }
    }

    /**
     * Sends a duet or reaction click event: reaction == 1 gives duet_videolist_click, and any
     * other value gives reaction_videolist_click. Unlike logWatchEvent it has no 500 ms throttle
     * and resets no counters. repeatCount and playStartTime are read when the coroutine runs, not
     * copied here.
     */
    fun logReactAndDuetEvent() {
        try {
            savedPosition = binding?.playerView?.player?.currentPosition ?: 0
            val length = (binding?.playerView?.player?.duration ?: 0).toDouble() / 1000
            val watchTime = (if (savedPosition > -1) {
                savedPosition
            } else {
                binding?.playerView?.player?.currentPosition?.toDouble() ?: 0
            }).toDouble() / 1000
            // Buffer markers are taken and cleared here, on the thread that records stalls, so the
            // next watch event starts without the stalls already reported in this one.
            val markers = JSONObject(bufferMarkers.toString())
            bufferMarkers = JSONObject()
            GlobalScope.launch(Dispatchers.IO) {
                val stats = VideoStats()
                callback?.trackWatched(
                    WatchedModel(
                        videoModel?.video_id ?: "",
                        videoModel?.fb_id ?: "",
                        length.toLong(),
                        watchTime.toLong(),
                        playStartTime ?: 0
                    )
                )
                stats.setId(
                    if (videoModel?.reaction == 1) {
                        "duet_videolist_click"
                    } else {
                        "reaction_videolist_click"
                    }
                )
                stats.setName(JSONObject().apply {
                    put("video_id", videoModel?.video_id ?: "")
                    put("creator_id", videoModel?.fb_id ?: "")
                    put("event_source", "swipe_up")
                    put("length", length)
                    put("start_time", playStartTime ?: 0)
                    put("watch_time", watchTime)
                    put("times", repeatCount)
                    put("was_buffering", wasBuffering)
                    put("video_index", videoIndex + 1)
                    put("video_bit_rate", dataSourceFactory.bitrateEstimate)
                    put("video_buffer_markers", markers)
                    put("sound_id", videoModel?.sound_id ?: "")
                    put("launguage", videoModel?.language ?: "")
                    put(
                        "autoplay",
                        AppConstants.prefs.getBoolean(
                            AppConstants.autoplayKey,
                            false
                        )
                    )
                    put("categories", videoModel?.categoryId ?: -1)
                    put("hashtags", "")
                    put("description", videoModel?.video_description ?: "")
                }.toString())
                stats.setDescription("videoplayeractivity")
                try {
                    val act = activity as? VideoPlayerActivity
                    if (act is VideoPlayerActivity
                        && act.fromScreen != null
                        && act.fromScreen.equals("notification_deeplink", ignoreCase = true)
                    ) {
                        stats.setUrl(act.linkedVideoId ?: "")
                    }
                } catch (e: Exception) {
                    Log.e("Error", "Error adding referrer")
                }
                AppHelper.startEventUpload(Lantelix.context(), stats)
                savedPosition = -1
            }
        } catch (e: Exception) {
            Log.e("Error", "Error logging events")
        }
    }

    /**
     * Cancels and hides the like animation only while it is running.
     */
    fun stopLikeAnimation() {
        try {
            if (binding?.animSubscribe?.isAnimating() == true) {
                binding?.animSubscribe?.cancelAnimation()
                binding?.animSubscribe?.hideView()
            }
        } catch (e: Exception) {
            Log.e("Error", "Error animating view")
        }
    }

    /**
     * Plays only for a liked video whose animation is not already running. The == false test also
     * skips this when the animation view is missing.
     */
    fun playLikeAnimation() {
        try {
            if (videoModel?.liked == true) {
                if (binding?.animSubscribe?.isAnimating() == false) {
                    binding?.animSubscribe?.playAnimation()
                    binding?.animSubscribe?.showView()
                }
            }
        } catch (e: Exception) {
            Log.e("Error", "Error animating view")
        }
    }

    /**
     * Builds, prepares and attaches a player for the model's URL when none exists, and otherwise
     * resumes the existing player. It returns without doing anything when the URL is null or
     * empty. playWhenReady decides whether the player starts once it is ready.
     */
    fun setupPlayer(playWhenReady: Boolean = false) {
        try {
            val videoUrl = videoModel?.video_url
            if (videoUrl.isNullOrEmpty()) {
                return
            }
            if (player == null) {
                // Extension decoders are preferred over platform ones, and decoder fallback lets
                // another decoder be tried if the first one fails to initialise.
                val renderersFactory = DefaultRenderersFactory(Lantelix.getContext())
                    .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
                    .setEnableDecoderFallback(true)
                player = SimpleExoPlayer.Builder(
                    Lantelix.getContext(),
                    renderersFactory
                )
                    .setLoadControl(
                        LoadControlFactory
                            .Builder()
                            .setAllocator(
                                DefaultAllocator(
                                    false,
                                    524_288,
                                    1
                                )
                            )
                            .setPrioritizeTimeOverSizeThresholds(true)
                            .setBufferDurationsMs(
                                5_000,
                                10_000,
                                3_000,
                                3_000
                            )
                            .setTargetBufferBytes(
                                419_430
                            )
                            .build()
                    )
                    .setBandwidthMeter(dataSourceFactory)
                    .build()

                // Set before the media is prepared, so a build from onCreateView stays paused
                // after preparing.
                player?.playWhenReady = playWhenReady
                binding?.playerView?.useController = false
                // The last frame stays on screen across player resets, so the view keeps showing
                // content while a player is swapped.
                binding?.playerView?.setKeepContentOnPlayerReset(true)
                // The URL without its query string serves as the cache key
                val url: String = if (videoUrl.contains("?")) {
                    videoUrl.substring(0, videoUrl.indexOf("?"))
                } else {
                    videoUrl
                }
                // The final true allows cross-protocol redirects, for example from http to https.
                val httpFactory = DefaultHttpDataSourceFactory(
                    ExoPlayerLibraryInfo.DEFAULT_USER_AGENT,
                    DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                    DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true
                )
                // Reads go to the disk cache first and to HTTP otherwise.
                val cacheDataSourceFactory = CacheDataSource.Factory()
                    .setCache(CacheUtils.simpleCache)
                    .setUpstreamDataSourceFactory(httpFactory)

                // hls == false selects progressive loading, and true or null selects HLS. Both
                // media items carry the stripped URL as their custom cache key, so the same video
                // under a different query string maps to the same cache entry.
                val mediaSource = if (videoModel?.hls == false) {
                    ProgressiveMediaSource.Factory(
                        cacheDataSourceFactory
                    )
                        .setContinueLoadingCheckIntervalBytes(262_144)
                        .createMediaSource(
                            MediaItem.Builder().setUri(videoModel?.video_url).setCustomCacheKey(url).build()
                        )
                } else {
                    // Chunkless preparation lets HLS prepare from the playlist alone, without
                    // first downloading media segments.
                    HlsMediaSource.Factory(cacheDataSourceFactory).setAllowChunklessPreparation(true).createMediaSource(
                        MediaItem.Builder().setUri(videoModel?.video_url).setMimeType(MimeTypes.APPLICATION_M3U8)
                            .setCustomCacheKey(url).build()
                    )
                }
                player?.run {
                    if (videoModel?.hls == false) {
                        // The casts follow the same hls test used above, so each one matches the
                        // source that was built.
                        setMediaSource(mediaSource as ProgressiveMediaSource)
                    } else {
                        setMediaSource(mediaSource as HlsMediaSource)
                    }
                }
                player?.prepare()
                binding?.playerView?.player = player
                binding?.controlsBottom?.setPlayer(player)
                binding?.controlsTop?.hideView()
                binding?.controlsBottom?.showView()

                player?.addListener(object : Player.Listener {
                    override fun onPlaybackStateChanged(state: Int) {
                        super.onPlaybackStateChanged(state)
                        try {
                            // The host listener sees each state first.
                            playerListener?.onPlaybackStateChanged(state)
                            when (state) {
                                Player.STATE_BUFFERING -> {
                                    // Only the first BUFFERING report of a stall is recorded, so
                                    // repeated reports keep the original start time and position.
                                    if (!wasBuffering) {
                                        wasBuffering = true
                                        bufferStartTime = System.currentTimeMillis()
                                        totalWatchTime = (player?.currentPosition ?: 0) / 1000.0
                                    }
                                }
                                Player.STATE_ENDED -> {
                                    // With autoplay off, the video loops from 0 and repeatSeek
                                    // marks the resulting seek as a replay. With autoplay on, the
                                    // seek still happens, but the host is told through
                                    // onVideoEnded so it can move on.
                                    repeatSeek = !AppConstants.prefs.getBoolean(AppConstants.autoplayKey, false)
                                    binding?.playerView?.player?.seekTo(0)
                                    if (!AppConstants.prefs.getBoolean(
                                            AppConstants.autoplayKey,
                                            false
                                        )
                                    ) {
                                        player?.playWhenReady = true
                                    } else {
                                        callback?.onVideoEnded()
                                    }
                                }
                                Player.STATE_READY -> {
                                    if (binding?.playerView?.isControllerVisible == false) {
                                        binding?.playerView?.showController()
                                    }
                                    binding?.buttonPause?.hideView()
                                    // Closes the open stall into bufferMarkers and clears the
                                    // stall state. A later stall at the same position overwrites
                                    // that entry.
                                    if (wasBuffering) {
                                        wasBuffering = false
                                        bufferMarkers.put(
                                            totalWatchTime.toString(),
                                            (System.currentTimeMillis() - bufferStartTime).toDouble() / 1000
                                        )
                                        bufferStartTime = 0
                                        totalWatchTime = 0.0
                                    }
                                    // Wall-clock ms of the first READY since the last accepted
                                    // watch event, which clears it.
                                    if (playStartTime == null) {
                                        playStartTime = System.currentTimeMillis()
                                    }
                                }
                                else -> {
                                }
                            }
                        } catch (e: Exception) {
                            Log.e("Error", "Error logging playback state")
                        }
                    }

                    // The ratio is width / height. Above 0.75 (1920x1080 gives 1.78) the video
                    // keeps full width. At or below 0.75 (1080x1920 gives 0.5625) it is zoomed to
                    // fill and cropped.
                    override fun onVideoSizeChanged(videoSize: VideoSize) {
                        super.onVideoSizeChanged(videoSize)
                        val videoWidth = videoSize.width
                        val videoHeight = videoSize.height
                        val videoRatio = videoWidth.toFloat() / videoHeight
                        binding?.run {
                            when {
                                videoRatio > 0.75 -> {
                                    playerView?.resizeMode =
                                        AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
                                }

                                // A square video already passes the first test with a ratio of 1.
                                // This branch is reached for 0x0, whose 0/0 ratio is NaN and fails
                                // the comparison.
                                videoWidth == videoHeight -> {
                                    playerView?.resizeMode =
                                        AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
                                }

                                else -> {
                                    playerView?.resizeMode =
                                        AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                                }
                            }
                        }
                    }

                    override fun onIsPlayingChanged(isPlaying: Boolean) {
                        super.onIsPlayingChanged(isPlaying)
                        if (isPlaying) {
                            // Only false triggers the report; a null seen flag does not.
                            if (videoModel?.isMarkedAsSeen == false) {
                                updateVideoStatus()
                            }
                        }
                    }

                    override fun onPositionDiscontinuity(
                        oldPosition: Player.PositionInfo,
                        newPosition: Player.PositionInfo,
                        reason: Int
                    ) {
                        super.onPositionDiscontinuity(oldPosition, newPosition, reason)
                        // Auto transitions and the looping seekTo(0) on STATE_ENDED are counted
                        // as replays. repeatCount starts at 1, so the first loop logs 2.
                        val loopRestart = reason == Player.DISCONTINUITY_REASON_SEEK && repeatSeek
                        // Any seek clears the flag, so only the first seek after STATE_ENDED
                        // counts as a replay and later user seeks do not.
                        if (reason == Player.DISCONTINUITY_REASON_SEEK) repeatSeek = false
                        if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION || loopRestart) {
                            ++repeatCount
                            AppHelper.logAnalyticsEvent(
                                "RepeatViewingOfVideo", "", "",
                                videoModel?.video_id, AppConstants.eventValue, videoModel?.fb_id,
                                "videoplayeractivity", "videoplayeractivity",
                                videoModel?.sound_id, "", "", "",
                                "", repeatCount.toString(), false
                            )
                        }
                    }

                    // A failure shows the pause button, whose tap rebuilds the player, and is
                    // recorded in Crashlytics. The stored playerError also makes the next resume
                    // rebuild the player.
                    override fun onPlayerError(error: ExoPlaybackException) {
                        try {
                            resetPlayerUi()
                            FirebaseCrashlytics.getInstance().recordException(error)
                        } catch (e: Exception) {
                            Log.e("Error", "Error logging playback failure")
                        }
                    }

                })
                try {
                    // Applied after the listener is attached and cleared afterwards, so only this
                    // build restores the saved position.
                    seekPosition?.run {
                        player?.seekTo(seekPosition ?: 0)
                        seekPosition = null
                    }
                } catch (e: Exception) {
                    Log.e("Error", "Error setting player to a position")
                }
            } else {
                player?.run {
                    // A non-null playerError makes resume rebuild the player instead of only setting
                    // playWhenReady.
                    if (playerError != null) {
                        reloadPlayer()
                    } else {
                        player?.playWhenReady = playWhenReady
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("Error", "Error on binding url to player")
        }
    }

    /**
     * Stall and replay state shared by the listener and both logging methods. It lives on the
     * fragment, so it survives player rebuilds.
     */
    var wasBuffering = false
    /**
     * Wall-clock ms when the open stall began, or 0 when none is open.
     */
    var bufferStartTime: Long = 0
    /**
     * Playback position in seconds where the open stall began, or 0.0 when none is open.
     */
    var totalWatchTime: Double = 0.0
    var playStartTime: Long? = null
    /**
     * Starts at 1 for the first play, goes up by one on each replay, and is set back to 1 by each
     * accepted watch event.
     */
    var repeatCount = 1
    private var repeatSeek = false
    /**
     * elapsedRealtime of the last accepted updateVideoStatus report. lastEventTime does the same
     * for logWatchEvent, and both throttle at 500 ms.
     */
    var lastLogTime: Long = 0
    var lastEventTime: Long = 0

    /**
     * Puts the page in its failed state: the controls are hidden, the pause button is shown for a
     * retry, and the progress bar is hidden.
     */
    fun resetPlayerUi() {
        try {
            hideControls()
            binding?.buttonPause?.showView()
            progressBar?.hideView()
        } catch (e: Exception) {
            Log.e("Error", "Error releasing player")
        }
    }


    /**
     * A function object whose invocation does nothing.
     */
    internal object NoOpAction : () -> Unit {
        override fun invoke() = doNothing()
        fun doNothing() {
        }
    }

    /**
     * Stops the like animation only; unlike onVideoScrolled it sends no watch event.
     */
    internal class VideoScrolledAction(private val fragment: VideoPlayerFragment) {
        fun run() {
            fragment.stopLikeAnimation()
        }
    }

    internal class ReloadPlayerAction(private val fragment: VideoPlayerFragment) {
        // Releases the current player only when it has a media item loaded, then asks for a fresh setup
        fun run() {
            // Unlike reloadPlayer, this runs at once on the calling thread, stops the player
            // before releasing it, and does nothing when no media item is loaded.
            if (fragment.binding?.playerView?.player != null && fragment.binding?.playerView?.player?.let { it.currentMediaItem } != null) {
                fragment.binding?.playerView?.player?.stop()
                fragment.binding?.playerView?.player?.release()
                // The view and the page drop the released player before the forced setup builds a
                // new one.
                fragment.binding?.playerView?.player = null
                fragment.player = null
                fragment.setupPlayer(true)
            }
        }
    }
}
