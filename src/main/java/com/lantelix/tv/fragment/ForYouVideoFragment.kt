package com.lantelix.tv.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Chronometer
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerLibraryInfo
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.video.VideoSize
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.MetadataChanges
import com.google.firebase.firestore.Query
import com.lantelix.tv.AppUtils
import com.lantelix.tv.R
import com.lantelix.tv.adapter.CommentsAdapter
import com.lantelix.tv.application.Lantelix
import com.lantelix.tv.bottomsheet.VideoCommentsMoreSheet
import com.lantelix.tv.bottomsheet.VideoCommentsSheet
import com.lantelix.tv.databinding.ItemVideoLayoutBinding
import com.lantelix.tv.home.HomePOJO
import com.lantelix.tv.home.UserStatus
import com.lantelix.tv.home.VideoStats
import com.lantelix.tv.homePages.HomeActivity
import com.lantelix.tv.listeners.CommentsCallback
import com.lantelix.tv.listeners.CommentActionListener
import com.lantelix.tv.listeners.CommentActionListener2
import com.lantelix.tv.kotlin.utils.AdCountDownTimer
import com.lantelix.tv.kotlin.utils.BufferConfigUtils
import com.lantelix.tv.kotlin.utils.CacheUtils
import com.lantelix.tv.kotlin.utils.CustomConfigHolder
import com.lantelix.tv.kotlin.utils.KotlinUtils
import com.lantelix.tv.kotlin.utils.disableView
import com.lantelix.tv.kotlin.utils.enableView
import com.lantelix.tv.kotlin.utils.gone
import com.lantelix.tv.kotlin.utils.hide
import com.lantelix.tv.kotlin.utils.hideView
import com.lantelix.tv.kotlin.utils.isNotNullOrBlank
import com.lantelix.tv.kotlin.utils.isNullOrBlank
import com.lantelix.tv.kotlin.utils.setDebouncedClickListener
import com.lantelix.tv.kotlin.utils.show
import com.lantelix.tv.kotlin.utils.showView
import com.lantelix.tv.kotlin.utils.visible
import com.lantelix.tv.listeners.FeedCallback
import com.lantelix.tv.listeners.VideoActionListener
import com.lantelix.tv.listener.SingleDoubleClickListener
import com.lantelix.tv.models.CommentModel
import com.lantelix.tv.models.WatchedModel
import com.lantelix.tv.user.LoginActivity
import com.lantelix.tv.utilities.ApiCallback
import com.lantelix.tv.utilities.ApiRequester
import com.lantelix.tv.utilities.AppConstants
import com.lantelix.tv.utilities.AppHelper
import com.lantelix.tv.utilities.ClickDebouncer
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * One feed video page. It is also its own CoroutineScope, so launch calls inside the click
 * handlers run in it.
 *
 * Fragment for a single feed video that also serves as its own CoroutineScope. Watch and
 * react/duet events are built and uploaded from coroutines on Dispatchers.IO.
 */
class ForYouVideoFragment : BaseVideoFragment() {

    /**
     * Wall-clock millis at which the current buffering spell began. preparePlayer's listener
     * writes it on entering state 2 and sets it back to 0 once state 3 has recorded the spell, and
     * logEvents sets it to null after each event it sends.
     */
    @JvmField var startTime: Long? = 0L
    private var earnings: Double = 0.0
    /**
     * Returned by getDuration(); it is not the player's media duration.
     */
    var viewStartTime = 0L
    var viewEndTime: Long? = null
    var watchedDuration: Long = 0L
    var videoDuration: Long = 0L
    /**
     * Timer handed in through setController. onPause pauses it for every kind of item.
     */
    @JvmField var controller: AdCountDownTimer? = null
    private var chatListener: ListenerRegistration? = null
    var commentList: ArrayList<CommentModel>? = null
    /**
     * Firestore registration for the two-newest-comments query made in setupCommentsAdapter;
     * onDestroyView removes it.
     */
    var commentsListener: ListenerRegistration? = null
    /**
     * Timer built by startCountdown or replaced through setGestureController. Taps on
     * containerChannel and titleText stop it, and onPause of a live item pauses it.
     */
    var countdownTimer: AdCountDownTimer? = null
    /**
     * Used by LiveStatusListener as a once-only guard for stream end: after the first status 0 has
     * been handled it is true, so later status 0 updates change nothing.
     */
    var isPrepared: Boolean = false
    /**
     * The page's own player. PlayerBinder.bind and preparePlayer build one only while this is
     * null, and releasePlayer sets it back to null so the next bind builds a new one.
     */
    var player : SimpleExoPlayer? = null
    private var loadJob: Job? = null
    /**
     * Item shown by this page. It is set through setVideo and read in onCreateView, so it has to
     * be set before the view is created.
     */
    var videoModel : HomePOJO? = null
    var liveReference: ChildEventListener? = null
    var viewersQuery: ValueEventListener? = null
    /**
     * Null until onCreateView inflates item_video_layout. Every view access goes through ?., so
     * calls made earlier do nothing.
     */
    @JvmField var binding : ItemVideoLayoutBinding? = null
    private var chatQuery: ValueEventListener? = null
    /**
     * Receives every playback-state change seen by preparePlayer's listener, before this fragment
     * does its own buffering bookkeeping.
     */
    @JvmField var playerListener : Player.Listener? = null
    var progressBar: ProgressBar? = null
    var actionCallback : VideoActionListener? = null
    var adHelper : FeedCallback? = null
    /**
     * Set to true by onVideoScrolled once the page has been scrolled away.
     */
    @JvmField var isMuted: Boolean = false
    lateinit var commentsAdapter: CommentsAdapter
    // Created in onResume, so it may not be initialized yet.
    private lateinit var job: Job
    /**
     * Realtime Database reference under which live_session/<video_id> is resolved for the like,
     * watch and state listeners. onPause of a live item sets it to null, but only after those
     * listeners have been detached through it.
     */
    var dataSnapshot: DatabaseReference? = null
    /**
     * Firestore instance used for comments. While it is null, comment reads, writes and deletes
     * are skipped; onPause of a live item clears it.
     */
    var firestore: FirebaseFirestore? = null
    /**
     * Mute flag flipped by toggleMute and reported by isMuted().
     */
    private var isLoading2 : Boolean = false
    var lastPosition: Long? = null
    var isSheetOpen: Boolean = false
    @JvmField var commentsSheet: VideoCommentsSheet? = null
    private var isTracked: Boolean = false
    var isRefreshing: Boolean = false
    var feedItems: ArrayList<UserStatus> = arrayListOf()
    /**
     * This page's position in the feed, -1 until setPosition is called. Index 0 shows the swipe
     * hint, and events report the position one-based as video_index.
     */
    var currentIndex: Int = -1
    /**
     * Request code for the login screen; onActivityResult reacts only to RESULT_OK carrying this
     * code.
     */
    private var activityRequestCode = 12566
    /**
     * Volume saved when toggleMute mutes and put back when it unmutes; a null falls back to 0.
     */
    var playbackVolume: Float? = 0.0F
    var isReady: Boolean = false
    /**
     * Seconds on the chronometer at the first ready state, sampled only while lastUpdatedAt is
     * null. logEvents clears it after each event it sends.
     */
    var seekPosition: Long? = 0L
    /**
     * Sent as the times field of watch events and set back to 1 after each event sent;
     * setPageIndex overwrites it.
     */
    @JvmField var pageIndex: Int = 1
    /**
     * Coroutines launched in this fragment run on the main thread under job. job is lateinit and
     * is first assigned in onResume, so reading this earlier throws. After onVideoScrolled or
     * onDestroy cancel job, new launches in this scope are cancelled at once.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job
    private var hasLoaded: Boolean = false
    /**
     * Buffer markers of the current view. Each key is the chronometer second at which buffering
     * began, and each value is the buffering time in seconds. logEvents(true) starts a fresh
     * object after sending.
     */
    var eventData: JSONObject = JSONObject()
    var duration: Long? = null
    private var isCommentsOpen: Boolean = false
    /**
     * True from the start of a buffering state until the next ready state, as tracked by
     * preparePlayer's listener. It is reported as was_buffering and through isBuffering().
     */
    var isLoading: Boolean = false
    /**
     * Child listener on live_session/<video_id>/like/devices, set by registerVideoWatch and
     * removed by unregisterListeners.
     */
    var databaseReference: ChildEventListener? = null
    /**
     * Value listener on live_session/<video_id>/watch/viewerCount, set by
     * registerViewerCountListener.
     */
    var eventReference: ValueEventListener? = null
    var commentsQuery: ValueEventListener? = null
    /**
     * Player position in millis captured at the start of logEvents. -1 marks that the captured
     * value has been used.
     */
    var lastClickTime: Long = 0
    /**
     * Whether the side panel toggled by containerSide is open; isFullscreen() reports it.
     */
    private var fullscreen: Boolean = false
    /**
     * Posted on handler 1250 ms after updateStatusLabels; it hides buttonPlay and relativePane1.
     */
    private var hideControlsRunnable: Runnable = Runnable { hideControls() }
    private var handler: Handler = Handler()
    private var isPaused: Boolean = false
    /**
     * Posted on handler2 1000 ms after scheduleHideControls; it runs updateBadgeVisibility.
     */
    private var hideControlsRunnable2 = Runnable { updateBadgeVisibility() }
    private var handler2 = Handler()
    var starttime: Long = 0
    /**
     * elapsedRealtime of the last watch event actually sent. logEvents skips any call within 500
     * ms of it, and getTotalTime returns it.
     */
    var lastPlayTime = 0L
    /**
     * elapsedRealtime of the last view report; updateVideoStatus skips calls that come within 500
     * ms of it.
     */
    private var lastStatusTime = 0L
    /**
     * Live watch start in chronometer seconds, returned by getWatchStartTime. While it is null,
     * the first ready state samples seekPosition and live events leave out watch_time.
     */
    var lastUpdatedAt: Long? = null
    /**
     * Bandwidth meter given to the player built by PlayerBinder. Both event builders read its
     * bitrate estimate for video_bit_rate.
     */
    private var trackSelector = com.google.android.exoplayer2.upstream.DefaultBandwidthMeter.Builder(Lantelix.context()).build()
    /**
     * Written by setSeeking and read by isAutoplayEnabled. The overlay and content like taps set
     * it to false.
     */
    var autoplayEnabled = true
    /**
     * Position in millis saved by buttonPause just before reloadPlayer. The next PlayerBinder.bind
     * that builds a player seeks there and then clears it.
     */
    var bufferedPosition: Long?= null
    /**
     * Wall-clock millis of the first ready state, set only once. Events send it as start_time and
     * WatchedModel records carry it, with 0 while it is unset.
     */
    var duration2: Long? = null
    var videoTimer: AdCountDownTimer? = null
    /**
     * Chronometer seconds at which the current buffering spell began. Its text becomes the
     * eventData key, e.g. 42.0.
     */
    @JvmField var playbackRatio: Double = 0.0
    private var playbackSpeed: Float? = 0.0f
    var comments = arrayListOf<CommentModel>()
    private var gestureController: AdCountDownTimer? = null
    /**
     * Value listener on live_session/<video_id>/state, set by registerStreamStateListener.
     */
    @JvmField var databaseQuery: ValueEventListener? = null
    private var playerEventListener: Player.Listener? = null
    private var elapsedTime = 0L
    private var bandwidthMeter: DefaultBandwidthMeter? = null
    private var isScrolling = false
    private var secondaryReference: ValueEventListener? = null
    /**
     * Guards animateLike and animateLiveLike so a second star animation cannot start while one is
     * running. setLikeAnimating(false) clears it when the animation ends.
     */
    private var isLikeAnimating: Boolean = false
    private var userStatuses = ArrayList<UserStatus>()
    private var isInteracting = false
    private var pausedTime: Int = 0

    companion object {
        /**
         * The comment path of a live item, which the live pager's pages (LiveStreamFragment) share:
         * the comments sheet for a logged-in user, else the login, whose result comes back to page
         * under requestCode.
         */
        @JvmStatic
        fun requireLoginForComments(page: Fragment, requestCode: Int, showCommentsSheet: Runnable) {
            // Comments need both the stored logged-in flag and a non-null currentUser from FirebaseAuth.
            if (AppConstants.sharedPrefs.getBoolean(AppConstants.loggedInKey,false)
                    && FirebaseAuth.getInstance().currentUser != null) {
                showCommentsSheet.run()
            } else {
                val intent = Intent(page.activity, LoginActivity::class.java)
                intent.putExtra("sources", "CommentLive")
                // The result comes back to the page tagged with requestCode.
                page.startActivityForResult(intent, requestCode)
                page.activity?.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top)
            }
        }

        /** Saves a comment typed in a live item's comments sheet (also LiveStreamFragment's). */
        @JvmStatic
        fun saveLiveComment(
            activity: Activity?, firestore: FirebaseFirestore?, videoId: String?, chronometer: Chronometer?,
            commentData: MutableMap<String, Any>, uniqueKey: String,
        ) {
            // commentedAfter holds the whole seconds the chronometer has run: a base of 100000 and
            // an elapsedRealtime of 163500 give 63. Without a chronometer the field is left out.
            if (chronometer != null) {
                val t = TimeUnit.MILLISECONDS.toSeconds(
                    SystemClock.elapsedRealtime()
                            - chronometer.base
                )
                commentData["commentedAfter"] = t
            }
            // With a null firestore nothing is written and neither callback fires. set() on the
            // document uniqueKey replaces any existing document with that id rather than adding a
            // second one.
            firestore?.let {
                it.collection("videos/${videoId}/comments").document(uniqueKey)
                    .set(commentData)
                    .addOnSuccessListener { voi -> onCommentSaved(voi) }
                    .addOnFailureListener { exception ->
                        onCommentFailed(
                            activity, exception
                        )
                    }
            }
        }

        /**
         * A successful save is not acted on; only failures reach the user.
         */
        private fun onCommentSaved(unused: Void?) {
        }

        /**
         * A failure is shown as a short toast with the exception text and is also logged under
         * TAG.
         */
        private fun onCommentFailed(activity: Activity?, exception: java.lang.Exception) {
            Toast.makeText(
                activity,
                "ERROR $exception", Toast.LENGTH_SHORT
            ).show()
            Log.d("TAG", "$exception")
        }

        // Java's form of logEvents with its default: bit 0 of mask set means isVideo takes false.
        @JvmStatic
        fun logEventsDefault(fragment: ForYouVideoFragment, isVideo: Boolean, mask: Int, marker: Any?) {
            fragment.logEvents(if (mask and 1 != 0) false else isVideo)
        }

        /**
         * Handles relativePane8 clicks by calling enableHomeControls(true), and the view is not
         * used. On a live item this sets bottomMargin and restores the home controls after 100 ms;
         * on other items it only notifies the host through onHomeControlsChanged.
         */
        @JvmStatic
        private fun handleDoubleTapLike(fragment: ForYouVideoFragment, view: View) {
            fragment.enableHomeControls(true)
        }

        /**
         * Handles a long press on layoutContent. It first turns autoplayEnabled off through
         * setSeeking(false). An unliked item then gets a like through addVideoLikeInFirebase and
         * animateLike; a liked item, or one whose liked is null, goes to updateVideoLikeInFirebase
         * and animateLiveLike. Returning true consumes the long press, so no click follows it.
         */
        @JvmStatic
        private fun onLongPressLike(fragment: ForYouVideoFragment, view: View): Boolean {
            fragment.setSeeking(false)
            if (fragment.videoModel?.liked == false) {
                KotlinUtils.addVideoLikeInFirebase(
                    fragment.activity,
                    fragment.dataSnapshot,
                    fragment.videoModel,
                    "long_press"
                )
                fragment.animateLike()
            } else {
                KotlinUtils.updateVideoLikeInFirebase(
                    fragment.activity,
                    fragment.dataSnapshot,
                    fragment.videoModel,
                    "long_press"
                )
                fragment.animateLiveLike()
            }
            return true
        }
    }

    // ---------- Player ----------
    inner class PlayerBinder(private val autoplay: Boolean) {

        /**
         * Builds the player only when none exists: renderers, an optional custom load control and
         * the shared bandwidth meter, then a cached media source, prepare, view and control
         * wiring, the event listener and any saved position. With an existing player it calls
         * resumeVideo if the player has an error, and otherwise only applies autoplay. Any
         * exception is logged, and player keeps whatever state it had reached.
         */
        fun bind() {
            try {
                if (player == null) {
                    // Extension decoders are preferred when they are bundled, and decoder fallback
                    // lets ExoPlayer move to another decoder when the first one fails to
                    // initialise.
                    val renderersFactory = DefaultRenderersFactory(Lantelix.getContext())
                        .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
                        .setEnableDecoderFallback(true)

                    val playerBuilder = SimpleExoPlayer.Builder(Lantelix.getContext(), renderersFactory)

                    // A buffer config that is already loaded is reused; otherwise
                    // fetchBufferConfig is asked. A null result leaves the builder with its
                    // default load control.
                    val loadControlOptionsInstance = if (BufferConfigUtils.isBufferConfigLoaded) {
                        BufferConfigUtils.bufferConfig
                    } else {
                        BufferConfigUtils.fetchBufferConfig()
                    }
                    // Time thresholds take priority over the byte target, so the four durations
                    // decide when loading starts and stops and when playback may begin or resume
                    // after a rebuffer.
                    loadControlOptionsInstance?.let { opts ->
                        val loadControl = DefaultLoadControl.Builder()
                            .setPrioritizeTimeOverSizeThresholds(true)
                            .setBufferDurationsMs(opts.DEFAULT_MIN_BUFFER_MS,
                                opts.DEFAULT_MAX_BUFFER_MS,
                                opts.DEFAULT_MIN_BUFFER_FOR_PLAY_BACK,
                                opts.DEFAULT_MIN_BUFFER_AFTER_REBUFFER)
                            .build()

                        playerBuilder.setLoadControl(loadControl)
                    }

                    player = playerBuilder.setBandwidthMeter(trackSelector).build()
                    // autoplay comes from the constructor. onCreateView passes false, so the page
                    // is only prepared until resumeVideo plays it.
                    player?.setPlayWhenReady(autoplay)

                    binding?.playerView?.setUseController(false)
                    // Keeps the last frame on screen when the player is reset.
                    binding?.playerView?.setKeepContentOnPlayerReset(true)

                    // Bundled items read assetURL through ForYouVideoFragmentCacheFactory, with
                    // the same simpleCache in front of it.
                    if (videoModel?.isFromAssets == true) {
                        val mediaItem = MediaItem.Builder().setUri(Uri.parse(videoModel?.assetURL)).build()
                        val mediaSource: ProgressiveMediaSource = ProgressiveMediaSource.Factory(
                            CacheDataSource.Factory()
                                .setCache(CacheUtils.simpleCache)
                                .setUpstreamDataSourceFactory(ForYouVideoFragmentCacheFactory())
                        ).createMediaSource(mediaItem)
                        player?.setMediaSource(mediaSource)
                    } else {
                        // The URL without its query string is used as cache key
                        val videoURLRendered =
                            if (videoModel?.video_url?.contains("?") == true) {
                                // For a URL such as a/v.mp4?t=9 the key is a/v.mp4, so URLs that
                                // differ only in their query share one cache entry.
                                videoModel?.video_url?.substring(
                                    0,
                                    videoModel?.video_url?.indexOf("?") ?: 1
                                )
                            } else {
                                videoModel?.video_url
                            }

                        // The arguments are the user agent, the connect and read timeouts, and
                        // true, which allows redirects that switch between http and https.
                        val dataSourceFactory = DefaultHttpDataSourceFactory(
                            ExoPlayerLibraryInfo.DEFAULT_USER_AGENT,
                            DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                            DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS,
                            true
                        )
                        val cacheSourceFactory = CacheDataSource.Factory()
                            .setCache(CacheUtils.simpleCache)
                            .setUpstreamDataSourceFactory(dataSourceFactory)

                        // Only hls == false counts as progressive; true or null gives an M3U8 MIME
                        // type and an HLS source.
                        val mediaItem: MediaItem = if (videoModel?.hls == false) {
                            MediaItem.Builder().setUri(videoModel?.video_url)
                                .setCustomCacheKey(videoURLRendered).build()
                        } else {
                            MediaItem.Builder().setUri(videoModel?.video_url)
                                .setMimeType(MimeTypes.APPLICATION_M3U8)
                                .setCustomCacheKey(videoURLRendered).build()
                        }
                        val mediaSource = if (videoModel?.hls == false) {
                            ProgressiveMediaSource.Factory(cacheSourceFactory).createMediaSource(mediaItem)
                        } else {
                            // Chunkless preparation lets the HLS source prepare from playlist
                            // data, without loading a media segment first, when the playlist
                            // describes the tracks.
                            HlsMediaSource.Factory(cacheSourceFactory)
                                .setAllowChunklessPreparation(true)
                                .createMediaSource(mediaItem)
                        }

                        player?.setMediaSource(mediaSource)
                    }

                    player?.prepare()

                    binding?.playerView?.player = player

                    // Ads get the bottom control bar bound to the player and other items get the
                    // top one; the bar not in use is hidden.
                    if (videoModel?.isAdvertisement == true) {
                        binding?.controlsBottom?.player = player
                        binding?.controlsTop?.hide()
                        binding?.controlsBottom?.show()
                    } else {
                        binding?.controlsTop?.player = player
                        binding?.controlsTop?.show()
                        binding?.controlsBottom?.hide()
                    }

                    // This listener is added only when the player is created, so binding an
                    // existing player again adds no duplicate.
                    player?.addListener(PlayerEventListener(this@ForYouVideoFragment))

                    try {
                        // A position saved by buttonPause is applied once to the new player and
                        // then dropped.
                        bufferedPosition?.let {
                            player?.seekTo(it.toLong())
                            bufferedPosition = null
                        }
                    } catch (e: Exception) {
                        Log.e("Error", "Error setting player to a position")
                    }
                } else {
                    // An existing player with a recorded error goes through resumeVideo, which
                    // checks the home state before preparing; otherwise only play-when-ready
                    // changes.
                    if (player != null && player?.playerError != null) {
                        resumeVideo()
                    } else {
                        player?.setPlayWhenReady(autoplay)
                    }
                }
            } catch (e: Exception) {
                Log.e("Error", "Error on binding url to player")
            }
        }
    }
    /**
     * Copies the number at the watched node into pojo.liveViews and notifies bindings. A null
     * value is ignored, and a non-numeric one is logged and leaves liveViews as it was.
     */
    private class ViewCountListener(private val pojo: HomePOJO) : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            if (snapshot.value != null) {
                try {
                    val numViewers = snapshot.value.toString().toLong()
                    pojo.liveViews = numViewers
                    pojo.notifyChange()
                } catch (e: Exception) {
                    Log.e("Error", "Error comverting view count")
                }
            }
        }

        override fun onCancelled(error: DatabaseError) {
        }
    }
    /**
     * Maps the integer at a live state node onto the item. 0 ends the stream, 1 clears any pause,
     * and 2 to 4 show the paused cover, with 4 also marking the stream as preparing. Other numbers
     * and values that do not parse change nothing.
     */
    private class LiveStatusListener(
        private val pojo: HomePOJO,
        private val fragment: ForYouVideoFragment
    ) : ValueEventListener {

        override fun onDataChange(snapshot: DataSnapshot) {

            if (snapshot.value != null) {
                try {
                    val liveStatus = Integer.parseInt(snapshot.value.toString())

                    when (liveStatus) {
                        0 -> {
                            /**Video has ended*/
                            fragment.apply {
                                // End handling runs at most once. isPrepared is set first, so a
                                // repeated status 0 is ignored. A null streamEnded counts as not
                                // ended.
                                if (pojo.streamEnded != true && !this.isPrepared) {
                                    this.isPrepared = true
                                    // The host is told of the end only while
                                    // AppConstants.profileSelectedInHome is set.
                                    if (AppConstants.profileSelectedInHome) {
                                        actionCallback?.onLiveEnded(pojo, currentIndex)
                                    }
                                    showBlackBarAndStatusBar()

                                    pojo.apply {
                                        this.streamEnded = true
                                        // An ended stream is no longer shown as paused or
                                        // preparing.
                                        if (isLivePaused == true) {
                                            isLivePaused = false
                                            isLivePreparing = false
                                        }
                                        notifyChange()
                                    }

                                    // The player and the live listeners go first. Then the view is
                                    // reported, only if the item was not yet marked as seen, and
                                    // the watch event is logged last.
                                    handleStreamEnd()
                                    if (pojo.isMarkedAsSeen == false) {
                                        updateVideoStatus()
                                    }
                                    savePreBookLocal()
                                }
                            }
                        }
                        1 -> {
                            // Video is currently live and not buffering
                            if (pojo.isLivePaused == true) {
                                // Pause flags are cleared and bindings notified only when the item
                                // was paused, so repeated status 1 updates do not notify again.
                                pojo.apply {
                                    this.isLivePaused = false
                                    this.isLivePreparing = false
                                    notifyChange()
                                }
                            }
                            fragment.hideBlackBarAndStatusBar()
                        }
                        // Paused states hide the progress bar and buttonPause. Once streamEnded is
                        // true they leave the item alone.
                        2, 3, 4 -> {
                            fragment.apply {
                                progressBar?.hide()
                                binding?.buttonPause?.hide()
                                if (pojo.streamEnded == null || pojo.streamEnded == false) {
                                    pojo.isLivePaused = true
                                    // Status 4 means the stream is still preparing
                                    pojo.isLivePreparing = liveStatus == 4
                                    pojo.notifyChange()
                                    showBlackBarAndStatusBar()
                                }
                            }
                        }

                    }
                } catch (e: Exception) {
                    Log.e("Error", "Error comverting view count")
                }
            }

        }

        override fun onCancelled(error: DatabaseError) {
        }

    }
    /**
     * Callbacks for the VideoCommentsMoreSheet opened from iconDislike. showComments reads
     * commentsAdapter, which is lateinit, so setupCommentsAdapter must have run first or the call
     * throws.
     */
    private class CommentsListener(
        private val fragment: ForYouVideoFragment,
        private val pojo: HomePOJO
    ) : CommentsCallback {

        override fun showComments() {
            fragment.videoModel?.showComments = true
            // hasMoreComments is true when the adapter holds two or more comments, the limit of
            // the inline query; with one or none it stays false.
            fragment.videoModel?.hasMoreComments =
                fragment.commentsAdapter.itemCount >= 2
            fragment.videoModel?.notifyChange()
        }

        override fun hideComments() {
            fragment.videoModel?.showComments = false
            fragment.videoModel?.hasMoreComments = false
            fragment.videoModel?.notifyChange()
        }

        /**
         * Routed to showCommentsSheet; nothing is copied here.
         */
        override fun copyLink() {
            fragment.showCommentsSheet()
        }

        /**
         * report forwards the item and this page's index to onChatClicked.
         */
        override fun report() {
            fragment.actionCallback?.onChatClicked(pojo, fragment.currentIndex)
        }
    }
    /**
     * Runs when the page leaves the screen. It tells the host, releases the player through
     * releasePlayerCoroutine, cancels job, logs the watch, then resets the swipe hint and the like
     * animations. isMuted is set last, so an exception in any earlier step leaves it unset.
     */
    fun onVideoScrolled(){
        try{
            actionCallback?.onVideoHidden(videoModel,currentIndex)
            releasePlayerCoroutine(this)
            if (::job.isInitialized){
                job.cancel()
            }
            // logEvents(true) replaces eventData after copying it, so a later view of this page
            // starts without buffer markers.
            logEvents(true)
            try {
                // The three UI resets are launched in GlobalScope on Main because this fragment's
                // own scope was cancelled just above and would drop them.
                GlobalScope.launch (Dispatchers.Main){
                    // ScrollCheckCoroutine hides the swipe hint if it is showing,
                    // ScrollRefreshCoroutine stops the animation for the item's kind, and
                    // ScrollUpdateCoroutine stops animLike.
                    async { ScrollCheckCoroutine(this@ForYouVideoFragment).run() }
                    async { ScrollRefreshCoroutine(this@ForYouVideoFragment).run() }
                    async { ScrollUpdateCoroutine(this@ForYouVideoFragment).run() }
                }
            } catch (e: Exception) {
                Log.e("Error", "Error in disabling animation")
            }
            isMuted = true
        }catch (e: Exception){
            Log.e("Error","Error pausing")
        }

    }
    /**
     * Runs reloadPlayerCoroutine on the main thread. buttonPause calls it after saving the
     * position, and preparePlayer calls it when the player is in error.
     */
    fun reloadPlayer(){
        try{
            GlobalScope.launch (Dispatchers.Main){
                async { reloadPlayerCoroutine(this@ForYouVideoFragment) }
            }

        }catch (e: Exception){
            Log.e("Error","Error releasing player")
        }
    }
    /**
     * Replaces the category list that onCreateView searches for this item's label, so it must be
     * set before the view is created.
     */
    fun setVideoCategories(video_categories: ArrayList<UserStatus>){
        feedItems = video_categories
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After a successful login started from the comment gate, the gate runs again; with the
        // login now stored, it opens the comments sheet.
        if (requestCode == activityRequestCode && resultCode == Activity.RESULT_OK){
            requireLoginForComments()
        }
    }
    /**
     * Inflates and binds the layout, builds a player that does not autoplay, wires the click
     * handlers, and then starts the item-specific extras: the swipe hint, the new-like animation
     * and the ad description.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.item_video_layout,container,false)
        try{
            binding?.setHome(videoModel)
            try{
                // The label comes from the first UserStatus whose title equals categoryId as text:
                // categoryId 7 matches title "7". With no match the text is empty, and a null item
                // or category compares against "null".
                val labels = feedItems.filter {
                    it.title == videoModel?.categoryId.toString()
                }.toCollection(ArrayList())
                if (labels.isNotEmpty()){
                    binding?.setText(labels[0].label)
                }else{
                    binding?.setText("")
                }
            }catch (e: Exception){
                Log.e("Error","Error on binding url to player")
            }
            binding?.setChannel(actionCallback)
            try{
                // A player is built only when the view has none and an item is set. Both paths
                // pass false, so nothing plays until resumeVideo. Live items build through a
                // posted coroutine, while other items build at once.
                if (binding?.playerView?.player == null){
                    if (videoModel != null){
                        if (videoModel?.isLive == true){
                            initializePlayer(false)
                        }else{
                            PlayerBinder(false).bind()

                        }
                    }

                }
            }catch (e: Exception){
                Log.e("Error","Error in player $e")
            }
            // The click handlers capture the current videoModel as home, so the item must be set
            // first; with a null item only relativePane2 and buttonPause get handlers.
            setupListeners()
        }catch (e: Exception){
            Log.e("Error","Error in player creation")
        }
        // Together with onSaveInstanceState clearing outState, this keeps any saved state from
        // being restored into the page.
        savedInstanceState?.clear()

        // Only the first feed item shows the swipe hint, and only if the badge has no animation
        // loaded yet.
        if (currentIndex == 0){
            val animation = binding?.animBadge?.animation
            if (animation == null){
                showSwipeHint()
            }
        }

        if (videoModel?.isLive == false){
            // A pending new-like animation plays for an unliked, non-live item whose index
            // KotlinUtils.isHighlightSlot accepts and whose animateNewLike is still true.
            if (videoModel?.liked == false && KotlinUtils.isHighlightSlot(currentIndex)){
                if (videoModel?.animateNewLike == true){
                    setupLikeAnimation()
                }
            }
        }
        // Ads show their description in readMoreText when it is not blank; executePendingBindings
        // applies it before the view is returned.
        if(videoModel?.isAdvertisement == true){
            try {
                if(videoModel?.video_description?.isNotNullOrBlank() == true){
                    binding?.readMoreText?.text=videoModel?.video_description
                    binding?.readMoreText?.showView()
                    binding?.executePendingBindings()
                }else{
                    binding?.readMoreText?.hideView()
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
        return binding?.root
    }
    /**
     * job exists only after onResume has taken its non-skip path, so it is checked before
     * cancelling.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::job.isInitialized){
            job.cancel()
        }
        releasePlayer()
    }
    /**
     * Releases the player and removes the comments query listener, which is tied to this view. The
     * live database listeners are detached in onPause instead.
     */
    override fun onDestroyView() {super.onDestroyView()
        releasePlayer()
        commentsListener?.remove()
    }
    /**
     * Pauses the player and the controller timer for every item. Live items additionally leave
     * their session: watch-count registration, the database listeners, the chronometer, loadJob
     * and the countdown all stop here.
     */
    override fun onPause() {
        super.onPause()
        try {
            binding?.playerView?.player?.pause()
            controller?.pause()
        } catch (e: Exception) {
            Log.e("Error", "Error pausing")
        }

        if (videoModel?.isLive == true) {
            // The order matters: unregisterListeners rebuilds its paths from dataSnapshot, so
            // dataSnapshot and firestore are cleared only after it has run.
            dataSnapshot?.apply {
                KotlinUtils.unregisterWatchCount(context = activity,database = this,item = this@ForYouVideoFragment.videoModel)
            }
            unregisterListeners()
            binding?.chronometer?.apply {
                stop()
            }
            loadJob?.cancel()
            loadJob = null
            countdownTimer?.pause()
            dataSnapshot = null
            firestore = null
        }

    }
    /**
     * Resumes playback when the home feed is in front. With AppConstants.skipFeedResume set,
     * nothing restarts and job is not renewed; only the resuming flag is cleared 500 ms later.
     */
    override fun onResume() {
        super.onResume()
        if (!AppConstants.skipFeedResume) {
            // Each resume gets a new SupervisorJob to back coroutineContext, so a failing child
            // coroutine does not cancel its siblings.
            job = SupervisorJob()
            adHelper?.onFragmentResumed(this)

            // Playback resumes only inside HomeActivity and while its live sheet is closed;
            // resumeVideo applies further checks.
            if (activity is HomeActivity) {
                if (!HomeActivity.liveSheetShowing) {
                   resumeVideo()
                        GlobalScope.launch(Dispatchers.Main) {
                            async { this@ForYouVideoFragment.resumePlayback() }
                        }
                }

            }

        } else {
            GlobalScope.launch {
                OnResumeCoroutine2().run(this)
            }
        }
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Clearing outState keeps anything from being saved for this page.
        outState.clear()
    }
    /**
     * Called on a player error that is not a media-source error. It pauses playback, shows
     * buttonPause as the retry control and hides the progress bar.
     */
    fun hidePlayerControls(){
        try{
            pausePlayback()
            binding?.buttonPause?.showView()
            progressBar?.hideView()
        }catch (e: Exception){
            Log.e("Error","Error releasing player")
        }
    }
    /**
     * Stops and hides the running animation that belongs to the item's kind: animSwipe for live,
     * animPlay for ads and animSubscribe otherwise. An animation that is not running is left as it
     * is.
     */
    fun playLikeAnimation(){
        try{
            if (videoModel?.isLive == true){
                if (binding?.animSwipe?.isAnimating() == true){
                    binding?.animSwipe?.cancelAnimation()
                    binding?.animSwipe?.hideView()
                }
            }else if(videoModel?.isAdvertisement == true){

                if(binding?.animPlay?.isAnimating() == true){
                    binding?.animPlay?.cancelAnimation()
                    binding?.animPlay?.hideView()
                }
            }
            else{
                if (binding?.animSubscribe?.isAnimating() == true){
                    binding?.animSubscribe?.cancelAnimation()
                    binding?.animSubscribe?.hideView()
                }
            }
        }catch (e: Exception){
            Log.e("Error","Error animating view")
        }
    }
    /**
     * On live items, stops and hides animStar if it is running.
     */
    fun playLiveLikeAnimation(){
        try{
            if (videoModel?.isLive == true){
                if (binding?.animStar?.isAnimating() == true){
                    binding?.animStar?.cancelAnimation()
                    binding?.animStar?.hideView()
                }
            }
        }catch (e: Exception){
            Log.e("Error","Error animating view")
        }
    }
    /**
     * Undoes the bottomMargin that enableHomeControls sets on live items, and notifies bindings.
     */
    fun clearBottomMargin(){
        videoModel?.apply {
            this.bottomMargin = false
            notifyChange()
        }
    }
    // Hides the badge that matches the kind of video shown
    private fun updateBadgeVisibility() {
        if(videoModel?.isLive == true) binding?.textCaption?.hideView()
        else if(videoModel?.isAdvertisement == true) binding?.textExtra?.hideView()
        else {
            binding?.textInfo?.hideView()}
    }
    /**
     * Shows the looping swipe-up hint on the badge while the stored preference allows it.
     * AppConstants.sharedPrefs is loaded here first if it is still null.
     */
    private fun showSwipeHint() {
        try {
            if (AppConstants.sharedPrefs == null) AppConstants.sharedPrefs = AppHelper.getPreferences(activity)

            // showSwipeAnimation defaults to true and is written false by hideSwipeAnimation, so
            // the hint keeps appearing until the first scroll away from a page that showed it.
            if (AppConstants.sharedPrefs.getBoolean("showSwipeAnimation", true)) {
                if (binding?.animBadge?.animation == null) {
                    binding?.animBadge?.loop(true)
                    binding?.animBadge?.setAnimation("swipeup.json")
                }

                binding?.animBadge?.showView()
                binding?.animBadge?.playAnimation()
                // isCommentsOpen is what isPaused() reports; ScrollCheckCoroutine reads it to know
                // the hint is up.
                isCommentsOpen = true
            }

        } catch (e: Exception) {
            Log.e("Error", "Error animating view")
        }
    }
    /**
     * Creates the comments adapter and its reversed list only once, then attaches a Firestore
     * listener for the two newest comments. Adapter callbacks delete comments through
     * deleteComment and open profiles through the host; reports are ignored.
     */
    fun setupCommentsAdapter() {
        try {
            if(!this::commentsAdapter.isInitialized) {
                commentsAdapter = CommentsAdapter(comments, object : CommentActionListener2 {
                    override fun onDelete(commentsModel: CommentModel) {
                        deleteComment(commentsModel)
                    }

                    override fun onUserAction(userId: String, source: String) {
                        actionCallback?.openProfile(userId, source)
                    }

                    override fun onReport(commentsModel: CommentModel) {
                    }
                }, true)

                // reverseLayout draws item 0 at the bottom, so with the query sorted newest first
                // the newest comment sits lowest.
                val layoutManager:LinearLayoutManager = LinearLayoutManager(activity)
                layoutManager.reverseLayout = true
                binding?.recyclerComments?.layoutManager = layoutManager
                binding?.recyclerComments?.setHasFixedSize(true)
                binding?.recyclerComments?.adapter = commentsAdapter
            }

            // The query takes the two newest comments by postedAt. With a null firestore no
            // listener is attached and commentsListener keeps its previous value.
            GlobalScope.launch(Dispatchers.IO) {
                firestore?.collection("videos/${videoModel?.video_id}/comments")?.orderBy("postedAt", Query.Direction.DESCENDING)?.limit(2)?.let {
                    // MetadataChanges.INCLUDE also delivers snapshots whose only change is
                    // metadata, such as a pending write becoming confirmed.
                    commentsListener = it.addSnapshotListener(MetadataChanges.INCLUDE, com.lantelix.tv.fragment.CommentsListener(this@ForYouVideoFragment))
                }
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }
    /**
     * Plays animLoading over iconBadge. A tap forwards to onLikeClicked, and when the animation
     * ends or is cancelled it is swapped back for iconBadge.
     */
    fun setupBeatAnimation() {
        try {
            binding?.animLoading?.showView()
            binding?.animLoading?.playAnimation()
            binding?.animLoading?.setOnClickListener {
                onLikeClicked(
                    it
                )
            }
            binding?.animLoading?.addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    super.onAnimationCancel(animation)
                    binding?.animLoading?.hideView()
                    binding?.iconBadge?.showView()
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    binding?.animLoading?.hideView()
                    binding?.iconBadge?.showView()
                }
            })
        } catch (ex: Exception) {
            Log.e("Error", "Error animating beat")
        }
    }
    /**
     * Cancels a running animLoading and shows iconBadge, then performs layoutOverlay's click,
     * which records likedDuration and calls the host's onLike.
     */
    private fun onLikeClicked(it: View?) {
        if(binding?.animLoading?.isAnimating() == true) binding?.animLoading?.cancelAnimation()
        binding?.animLoading?.hideView()
        binding?.iconBadge?.showView()
        binding?.layoutOverlay?.callOnClick()
    }
    /**
     * Plays animLike once, tinted white, and a tap goes to onBeatClicked. When it ends or is
     * cancelled the view hides, like_count rises by one locally and animateNewLike is cleared so
     * onCreateView does not start it again.
     */
    fun setupLikeAnimation() {
        try {
            binding?.animLike?.showView()
            binding?.animLike?.playAnimation()
            // Tints the whole animation white
            binding?.animLike?.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) { createTintFilter(it) }
            binding?.animLike?.setOnClickListener {
                onBeatClicked(
                    it
                )
            }
            binding?.animLike?.addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    super.onAnimationCancel(animation)
                    binding?.animLike?.hideView()
                    incrementLikeCount()
                    videoModel?.animateNewLike = false
                    videoModel?.notifyChange()
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    binding?.animLike?.hideView()
                    incrementLikeCount()
                    videoModel?.animateNewLike = false
                    videoModel?.notifyChange()
                }
            })
        } catch (ex: Exception) {
            Log.e("Error", "Error animating beat")
        }
    }
    /**
     * The frame info is ignored. SRC_ATOP paints white over the drawn pixels and keeps their
     * alpha, so each shape keeps its outline.
     */
    private fun createTintFilter(it: com.airbnb.lottie.value.LottieFrameInfo?): ColorFilter {
        return PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
    }
    /**
     * Cancelling animLike fires its cancel callback, which counts the like; the overlay click then
     * reports it to the host.
     */
    private fun onBeatClicked(it: View?) {
        if(binding?.animLike?.isAnimating() == true) binding?.animLike?.cancelAnimation()
        binding?.animLike?.hideView()
        binding?.layoutOverlay?.callOnClick()
    }
    /**
     * Attaches a child listener to live_session/<video_id>/like/devices. Each added or changed
     * child goes to animateLiveLike together with this device's ANDROID_ID, which lets the
     * device's own like key be skipped. Nothing is attached while video_id or dataSnapshot is
     * null.
     */
    fun registerVideoWatch() {
        try {
            var deviceId = Settings.Secure.getString(activity?.contentResolver, Settings.Secure.ANDROID_ID)
            videoModel?.video_id?.let { videoId ->
                databaseReference = object : ChildEventListener {
                    override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                        animateLiveLike(snapshot, deviceId)
                    }

                    override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                        animateLiveLike(snapshot, deviceId)
                    }

                    override fun onChildRemoved(snapshot: DataSnapshot) {
                    }

                    override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {
                    }

                    override fun onCancelled(error: DatabaseError) {
                    }
                }
                databaseReference?.let { listener ->
                    dataSnapshot?.child("live_session")?.child(videoId)?.child("like")?.child("devices")?.addChildEventListener(
                        listener
                    )
                }
            }

        } catch (ex: Exception) {
            Log.e("Error", "Error registering video watch")
        }
    }
    /**
     * Shows relativePane1 and buttonPlay, then runs updateBadgeVisibility 1000 ms later. Removing
     * the pending runnable first means repeated calls restart the delay.
     */
    private fun scheduleHideControls() {
        hideVideoControls()
        handler2.removeCallbacks(hideControlsRunnable2)
        handler2.postDelayed(hideControlsRunnable2, 1000L)
    }
    /**
     * Posts this video's id, with type video, to streamLinkPath and puts the reply's url field on
     * the clipboard; a reply without url copies an empty string. The failure text is shown as a
     * toast.
     */
    private fun copyStreamLink() {
        try {
            val jsonParams = JSONObject()
            try {
                jsonParams.put("id", videoModel?.video_id)
                jsonParams.put("type", "video")
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

            ApiRequester.postWithAuth(
                context,
                AppConstants.streamLinkPath,
                jsonParams,
                object :
                    ApiCallback {
                    override fun success(resp: String) {
                        try {
                            val jsonObject = JSONObject(resp)
                            val url = jsonObject.optString("url", "")
                            val clipboard =
                                context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            val clip = ClipData.newPlainText("Live Stream", url)
                            clipboard.setPrimaryClip(clip)
                            Toast.makeText(
                                context,
                                "Copied to clipboard",
                                Toast.LENGTH_SHORT
                            ).show()
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun failure(resp: String) {
                        try {
                            Toast.makeText(context, resp, Toast.LENGTH_SHORT).show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Shows iconNotify, layoutContent and layoutHeader again on live items, the reverse of
     * hideLiveViews2; the comments sheet's onDismiss calls it. With bottomMargin set, the host is
     * told first through onLiveViewsHidden.
     */
    private fun hideLiveViews() {
        try {
            if (videoModel?.isLive == true) {
                if (videoModel?.bottomMargin == true) actionCallback?.onLiveViewsHidden()
                binding?.iconNotify?.visible()
                binding?.layoutContent?.visible()
                binding?.layoutHeader?.visible()
            }
        } catch (e: Exception) {
            Log.e("Error", "Error in view switching")
        }
    }
    /**
     * Listens to live_session/<video_id>/watch/viewerCount and only notifies the item's bindings;
     * the snapshot itself is not read. unregisterListeners removes the listener through
     * dataSnapshot, so the reference passed here must be that same root for the removal to match.
     */
    fun registerViewerCountListener(reference: DatabaseReference?, item: HomePOJO?) {
        if (item != null) {
            try {
                val videoId = item.video_id
                if (videoId != null) {
                    eventReference = object : ValueEventListener {
                        override fun onDataChange(snapshot: DataSnapshot) {
                            item.notifyChange()
                        }

                        override fun onCancelled(error: DatabaseError) {}
                    }
                    val listener = eventReference
                    if (listener != null) {
                        reference?.child("live_session")?.child(videoId)?.child("watch")
                            ?.child("viewerCount")?.addValueEventListener(listener)
                    }
                }
            } catch (e: Exception) {
                Log.e("Error", "Error registering video watch")
            }
        }
    }
    /**
     * Listens to live_session/<video_id>/state and only notifies the item's bindings. As with the
     * viewer count, removal goes through dataSnapshot, so reference should be that same root.
     */
    fun registerStreamStateListener(reference: DatabaseReference?, item: HomePOJO?) {
        if (item != null) {
            try {
                val videoId = item.video_id
                if (videoId != null) {
                    databaseQuery = object : ValueEventListener {
                        override fun onDataChange(snapshot: DataSnapshot) {
                            item.notifyChange()
                        }

                        override fun onCancelled(error: DatabaseError) {}
                    }
                    val listener = databaseQuery
                    if (listener != null) {
                        reference?.child("live_session")?.child(videoId)?.child("state")
                            ?.addValueEventListener(listener)
                    }
                }
            } catch (e: Exception) {
                Log.e("Error", "Error registering video watch")
            }
        }
    }
    /**
     * Tells the host the comments are opening and shows the full comments sheet for this item.
     * Needs both an attached activity and a non-null videoModel; otherwise nothing is shown.
     */
    private fun showCommentsSheet() {
        actionCallback?.onCommentsOpen()
        val activity = activity
        if (activity != null) {
            videoModel?.let {
                commentsSheet = VideoCommentsSheet.newInstance(
                    it,
                    object : CommentActionListener {
                        // While the sheet is open, the inline comment list and the live views are
                        // hidden.
                        override fun onDialogShown() {
                            videoModel?.isViewAllCommentsShown = true
                            videoModel?.showComments = false
                            videoModel?.hasMoreComments = false
                            videoModel?.notifyChange()
                            hideLiveViews2()
                        }

                        // On dismiss the inline list comes back. commentsAdapter must be
                        // initialised or this throws.
                        override fun onDismiss() {
                            videoModel?.isViewAllCommentsShown = false
                            videoModel?.showComments = true
                            videoModel?.hasMoreComments = commentsAdapter.itemCount >= 2
                            videoModel?.notifyChange()
                            hideLiveViews()
                        }

                        override fun onCommentPosted(
                            commentData: MutableMap<String, Any>,
                            uniqueKey: String,
                        ) {
                            // Comments from the sheet are saved with this page's firestore and
                            // chronometer, so commentedAfter is the stream's elapsed time in
                            // seconds.
                            saveLiveComment(activity, firestore, videoModel?.video_id, binding?.chronometer, commentData, uniqueKey)
                        }

                        override fun onUserProfileClicked(userId: String, source: String) {
                            actionCallback?.onCommentUserSelected(userId, source)
                        }
                    }
                )
                commentsSheet?.show(activity.supportFragmentManager, "Comments")
            }
        }
    }
    // The ended/paused cover of a live item over the player
    private fun showBlackBarAndStatusBar() {
        binding?.iconReport?.showView()
    }
    private fun hideBlackBarAndStatusBar() {
        binding?.iconReport?.hideView()
    }
    // An ended live stream stops playing and its live listeners are removed.
    private fun handleStreamEnd() {
        releasePlayerCoroutine(this)
        unregisterListeners()
    }
    // The watch of an ended stream is logged now, as it won't be scrolled away.
    private fun savePreBookLocal() {
        logEvents(true)
    }
    private fun pausePlayback() {
        binding?.playerView?.player?.pause()
    }
    /**
     * Shows relativePane1 and buttonPlay; hideControls does the reverse.
     */
    private fun hideVideoControls() {
        binding?.relativePane1?.visible()
        binding?.buttonPlay?.visible()
    }
    /**
     * Starts a new countdown timer given 3000 ms and 1000 ms, dropping any earlier reference. Each
     * tick writes the remaining seconds to the item for the bound counter.
     */
    fun startCountdown() {
        try {
            countdownTimer = null
            countdownTimer =
                object : AdCountDownTimer(
                    3000L,
                    1000L
                ) {
                    // On completion the counter hides, the host is told the item and index, and
                    // the timer is cancelled.
                    override fun onComplete() {
                        binding?.textCounter?.gone()
                        actionCallback?.onCountdownFinished(videoModel, currentIndex)
                        countdownTimer?.cancel()
                    }

                    override fun onFinish() {
                        countdownTimer = null
                    }

                    override fun onTick(millisUntilFinished: Long) {
                        // countDownSec rounds up: 2400 ms left gives 2 + 1 = 3, and 400 ms gives
                        // 1.
                        videoModel?.countDownSec =
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1
                        videoModel?.notifyChange()
                    }
                }
            countdownTimer?.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Reports a view of the item at the player's current position and marks it as seen. Without a
     * player in the view nothing is reported.
     */
    fun updateVideoStatus() {
        val player = binding?.playerView?.player ?: return
        // Whole seconds played: 12750 ms gives 12.
        val endTime = player.currentPosition / 1000
        GlobalScope.launch(Dispatchers.IO) {
            // The 500 ms throttle is checked and stamped on the IO thread, so two calls in quick
            // succession send one report.
            if (SystemClock.elapsedRealtime() - lastStatusTime > 500L) {
                lastStatusTime = SystemClock.elapsedRealtime()
                AppUtils().reportVideoView(
                    activity,
                    videoModel,
                    endTime,
                    "forYou"
                )
                // isMarkedAsSeen keeps LiveStatusListener from reporting this item again when the
                // stream ends.
                videoModel?.isMarkedAsSeen = true
                videoModel?.notifyChange()
            }
        }
    }
    /**
     * Runs in GlobalScope on Main rather than in this fragment's scope, so it still runs after
     * onDestroy has cancelled job. Setting player to null lets the next bind build a new player.
     */
    private fun releasePlayer() {
        try {
            GlobalScope.launch(Dispatchers.Main) {
                coroutineScope {
                    player?.release()
                    binding?.playerView?.player = null
                    player = null
                }
            }
        } catch (e: Exception) {
            Log.e("Error", "Error releasing")
        }
    }
    /**
     * Removes the three live listeners from the paths they were added to, rebuilt from
     * dataSnapshot and video_id. If either is null no removal happens, but every field is still
     * cleared.
     */
    private fun unregisterListeners() {
        val session = videoModel?.video_id?.let { dataSnapshot?.child("live_session")?.child(it) }
        databaseReference?.let { session?.child("like")?.child("devices")?.removeEventListener(it) }
        databaseReference = null
        eventReference?.let { session?.child("watch")?.child("viewerCount")?.removeEventListener(it) }
        eventReference = null
        databaseQuery?.let { session?.child("state")?.removeEventListener(it) }
        databaseQuery = null
    }
    /**
     * Starts playback only when the home screen is in state 1, not busy, hosted by HomeActivity
     * and on bottom navigation item 1. The progress bar appears if a media item is already loaded.
     */
    fun resumeVideo() {
        try {
            val activity = activity
            if (activity != null && AppConstants.homeState == 1 && !AppConstants.isBusy) {
                if (activity is HomeActivity) {
                    val bottomNav = activity.binding?.bottomNavigation?.selectedItemId
                    if (bottomNav == 1) {
                        if (binding?.playerView?.player != null) {
                            if (binding?.playerView?.player?.currentMediaItem != null) progressBar?.visible()
                        }
                        if (videoModel?.isLive == true) {
                            // Only streamEnded == false counts as running, so a null streamEnded
                            // starts no live player here; a stream marked paused is also left
                            // alone.
                            if (videoModel?.streamEnded == false) {
                                if (videoModel?.isLivePaused == null || videoModel?.isLivePaused == false) {
                                    preparePlayer(true)
                                }
                            }
                        } else {
                            // Non-live items go through initializePlayer, which posts
                            // preparePlayer to the main thread with playWhenReady on.
                            initializePlayer(true)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("Error", "Error resuming")
        }
    }
    private fun dismissCommentsSheet() {
        try {
            commentsSheet?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Hides iconNotify, layoutContent and layoutHeader on live items while the comments sheet is
     * open.
     */
    private fun hideLiveViews2() {
        try {
            if (videoModel?.isLive == true) {
                binding?.iconNotify?.hideView()
                binding?.layoutContent?.hideView()
                binding?.layoutHeader?.hideView()
            }
        } catch (e: Exception) {
            Log.e("Error", "Error in view switching")
        }
    }
    /**
     * Deletes the comment document under the video_id of VideoCommentsSheet.videoModel. The result
     * is only logged, and the adapter is left to the snapshot listener.
     */
    private fun deleteComment(commentModel: CommentModel) {
        val TAG = "Comments"
        try {

            firestore?.collection("videos/" + VideoCommentsSheet.videoModel.video_id + "/comments")
                    ?.document(commentModel.documentId)?.delete()
                    ?.addOnSuccessListener { Log.d(TAG, "DocumentSnapshot successfully deleted!") }
                    ?.addOnFailureListener { e -> Log.w(TAG, "Error deleting document", e) }
        } catch (e: Exception) {
            Log.e("Error", "Error deleting comment")
        }

    }
    /**
     * like_count is kept as text: "41" becomes "42". A blank or null count is left alone, a
     * negative one is not changed, and non-numeric text throws and is logged.
     */
    private fun incrementLikeCount() {
        try {

            if (videoModel?.like_count?.isNullOrBlank() == false) {

                val count: Int? = videoModel?.like_count?.toInt()
                if (count != null && count >= 0) {

                    videoModel?.like_count = (count+1).toString()
                    videoModel?.notifyChange()
                }
            }
        } catch (e: Exception) {
            Log.e("Error", "Error decreasing count")
        }

    }
    private fun decrementLikeCount() {
        try {

            if (videoModel?.like_count?.isNullOrBlank() == true) {

                val count: Int? = videoModel?.like_count?.toInt()
                if (count != null && count > 0) {

                    videoModel?.like_count = (count-1).toString()
                    videoModel?.notifyChange()
                }
            }
        } catch (e: Exception) {
            Log.e("Error", "Error decreasing count")
        }

    }
    /**
     * Run by hideControlsRunnable to hide the play button and its pane.
     */
    private fun hideControls() {
        binding?.buttonPlay?.hideView()
        binding?.relativePane1?.hideView()
    }
    private fun toggleMute() {
        try {
            // Only react while the player shown in the view is playing without an error
            val viewPlayer = binding?.playerView?.player
            if (viewPlayer?.isPlaying == true) {
                if (viewPlayer?.playerError == null) {

                    // isLoading2 set to true marks the muted state, and the next call unmutes.
                    if (!isLoading2) {
                        isLoading2 = true
                        // The current volume, e.g. 1.0, is saved before muting and put back by the
                        // unmute branch.
                        playbackVolume = player?.volume
                        player?.setVolume(0f)
                        binding?.buttonPlay?.context?.let { context ->
                            binding?.buttonPlay?.background = ContextCompat.getDrawable(context, R.drawable.ic_mute)
                        }
                        // Each toggle shows the pane with the new icon and restarts the 1 s delay
                        // of updateBadgeVisibility.
                        scheduleHideControls()
                    } else {
                        isLoading2 = false
                        player?.setVolume(playbackVolume ?: 0.0f)
                        binding?.buttonPlay?.context?.let { context ->
                            binding?.buttonPlay?.background = ContextCompat.getDrawable(context, R.drawable.ic_unmute)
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
     * Plays animStar once for a like from another device on a live item. email is compared with
     * the snapshot key; registerVideoWatch fills it with ANDROID_ID. A null key is treated as a
     * match and skipped.
     */
    private fun animateLiveLike(snapshot: DataSnapshot, email: String) {
        try {

            // Only animate likes coming from other users on a live video
            if (snapshot.key?.equals(email) != false || videoModel?.isLive != true) {
                return
            }

            // No star plays while the swipe or star animation runs. A missing view also counts as
            // busy, because a null isAnimating is not false.
            if (binding?.animSwipe?.isAnimating() != false || binding?.animStar?.isAnimating() != false) {
                return
            }

            binding?.animStar?.playAnimation()
            binding?.animStar?.showView()

            // The listener removes itself at the end, so repeated likes do not stack listeners on
            // animStar.
            binding?.animStar?.addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    binding?.animStar?.hideView()
                    binding?.animStar?.removeAnimatorListener(this)
                }
            })

        } catch (e: Exception) {
            Log.e("Error","Error animating for live like")
        }
    }
    /**
     * Gate for the comment taps. A logged-out user is sent to login with activityRequestCode, and
     * onActivityResult runs the gate again.
     */
    private fun requireLoginForComments() {
        requireLoginForComments(this, activityRequestCode) { showCommentsSheet() }
    }
    /**
     * Wires every click target of the layout to local actions or the host's VideoActionListener,
     * each debounced. Most handlers are only set when an item is bound.
     */
    private fun setupListeners() {
        // ClickDebouncer separates single and double taps. A single tap restores home controls on
        // live items, and a double tap toggles mute.
        binding?.relativePane2?.setOnClickListener(ClickDebouncer(object : SingleDoubleClickListener {
            override fun onSingleClick(view: View) {
                if (videoModel?.isLive == true) {
                    enableHomeControls(true)
                }
            }

            override fun onDoubleClick(view: View) {
                toggleMute()
            }

        }))
        // Retry: the button gives way to the progress bar, and the current position is saved in
        // bufferedPosition so the rebuilt player resumes there.
        binding?.buttonPause?.setDebouncedClickListener {
            binding?.buttonPause?.hideView()
            progressBar?.showView()
            binding?.playerView?.player?.let { bufferedPosition = it.currentPosition }
            reloadPlayer()
        }
        try {
            val home = videoModel
            if (home != null) {
                binding?.labelViews?.setDebouncedClickListener { getTracker()?.onViewsClick(home) }
                binding?.avatarOne?.setDebouncedClickListener { getTracker()?.openProfile(home, "ProfilePicture") }
                binding?.textName?.setDebouncedClickListener { getTracker()?.openProfile(home, "UserName") }
                binding?.textSubtitle?.setDebouncedClickListener { getTracker()?.onSubtitleClick(home) }
                // The like position in seconds is stored before the host's onLike, e.g. 15300 ms
                // gives 15.3, and autoplay is turned off.
                binding?.layoutOverlay?.setDebouncedClickListener {
                    try {
                        val currentDuration =
                            (binding?.playerView?.player?.currentPosition ?: 0L) / 1000.0
                        videoModel?.likedDuration = currentDuration
                        videoModel?.notifyChange()
                    } catch (e: Exception) {
                        Log.e("Error", "Error getting current duration")
                    }
                    setSeeking(false)
                    getTracker()?.onLike(home, getPosition())
                }
                binding?.linearContainer?.setDebouncedClickListener { getTracker()?.onStatsClick(home) }
                binding?.containerTop?.setDebouncedClickListener { getTracker()?.onTopActionClick(home, getPosition()) }
                binding?.containerLabel?.setDebouncedClickListener { getTracker()?.onLabelClick(home) }
                binding?.textMeta?.setDebouncedClickListener { getTracker()?.onMetaClick(home) }
                binding?.containerChannel?.setDebouncedClickListener {
                    countdownTimer?.stop()
                    getTracker()?.onChannelClick(home)
                }
                binding?.textDescription?.setDebouncedClickListener { getTracker()?.onDescriptionClick(home, getPosition()) }
                binding?.layoutComments?.setDebouncedClickListener { }
                binding?.relativePane8?.setOnClickListener { handleDoubleTapLike(this@ForYouVideoFragment, it) }
                binding?.frameVideo?.setOnClickListener(ClickDebouncer(object : SingleDoubleClickListener {
                    override fun onSingleClick(view: View) {
                        getTracker()?.openProfile(
                            home,
                            "ProfilePicture"
                        )
                    }

                    override fun onDoubleClick(view: View) {
                    }
                }))
                binding?.textLabel?.setOnClickListener(ClickDebouncer(object : SingleDoubleClickListener {
                    override fun onSingleClick(view: View) {
                        getTracker()?.openProfile(
                            home,
                            "UserName"
                        )
                    }

                    override fun onDoubleClick(view: View) {
                    }
                }))
                binding?.textSubheading?.setDebouncedClickListener { getTracker()?.onMetaClick(home) }
                binding?.iconNotify?.setDebouncedClickListener { getTracker()?.onNotifyClick(home, getPosition()) }
                // A long press goes to onLongPressLike, which returns true, so no click follows
                // it.
                binding?.layoutContent?.setOnLongClickListener { onLongPressLike(this@ForYouVideoFragment, it) }
                // A tap on an unliked item stores the position, stops animStar, adds the like and
                // reports it to the host. On a liked item, or one whose liked is null, the like is
                // updated in Firebase and the live star plays.
                binding?.layoutContent?.setDebouncedClickListener {
                    setSeeking(false)
                    if (videoModel?.liked == false) {
                        try {
                            val currentDuration =
                                (binding?.playerView?.player?.currentPosition ?: 0L) / 1000.0
                            videoModel?.likedDuration = currentDuration
                            videoModel?.notifyChange()
                        } catch (e: Exception) {
                            Log.e("Error", "Error getting current duration")
                        }
                        playLiveLikeAnimation()
                        KotlinUtils.addVideoLikeInFirebase(
                            activity,
                            dataSnapshot,
                            videoModel,
                            "single_tap"
                        )
                        getTracker()?.onLike(home, getPosition())
                    } else {
                        KotlinUtils.updateVideoLikeInFirebase(
                            activity,
                            dataSnapshot,
                            videoModel,
                            "single_tap"
                        )
                        animateLiveLike()
                    }
                }
                binding?.textNote?.setDebouncedClickListener {

                    // Both comment entry points, textNote and relativePane6, go through the login
                    // gate.
                    requireLoginForComments()
                }
                binding?.relativePane6?.setDebouncedClickListener { requireLoginForComments() }
                binding?.layoutInfo?.setDebouncedClickListener {
                }
                binding?.titleText?.setDebouncedClickListener {
                    countdownTimer?.stop()
                    getTracker()?.onTitleClick(videoModel, getPosition())
                }
                // Opens the more sheet with the nested CommentsListener bound to this page and
                // item.
                binding?.iconDislike?.setDebouncedClickListener {
                    activity?.run {
                        VideoCommentsMoreSheet.newInstance(
                            CommentsListener(this@ForYouVideoFragment, home),
                            videoModel
                        )
                            .show(supportFragmentManager, "CommentsMore")
                    }
                }
                // The open and close animations are loaded once per setupListeners call and reused
                // on every toggle.
                val fabOpen = AnimationUtils.loadAnimation(activity, R.anim.fab_open)
                val fabClose = AnimationUtils.loadAnimation(activity, R.anim.fab_close)
                // Toggles the side panel: opening shows and animates containerPlaylist and
                // containerRelated and swaps the icons; closing animates them out and hands
                // hideControls to this fragment's scope.
                binding?.containerSide?.setDebouncedClickListener {
                    if (isFullscreen().not()) {
                        fullscreen = true
                        binding?.containerPlaylist?.showView()
                        binding?.containerRelated?.showView()
                        binding?.containerPlaylist?.startAnimation(fabOpen); binding?.containerRelated?.startAnimation(
                            fabOpen
                        )
                        binding?.textStatus?.text = getString(R.string.closeMore)
                        binding?.iconZoom?.showView()
                        binding?.iconDownload?.hideView()

                    } else {
                        fullscreen = false
                        binding?.containerRelated?.startAnimation(fabClose); binding?.containerPlaylist?.startAnimation(
                            fabClose
                        )
                        binding?.textStatus?.text = getString(R.string.more)
                        binding?.iconZoom?.hideView()
                        binding?.iconDownload?.showView()
                        // Runs in this fragment's own coroutine scope on Dispatchers.Main.
                        launch(Dispatchers.Main) {
                            com.lantelix.tv.fragment.hideControls(this@ForYouVideoFragment)
                        }

                    }
                }
                // Profile and action clicks stay locked until the ad was watched or can be skipped at once
                binding?.avatarTwo?.setDebouncedClickListener {
                    // Ad profile and action taps act only when the ad was watched or can be
                    // skipped at once: adSkipTime 0 with isAdSkippable passes, while adSkipTime 5
                    // before the ad is watched does nothing.
                    if (videoModel?.isAdWatched == true || (videoModel?.adSkipTime == 0 && videoModel?.isAdSkippable == true)) {
                        getTracker()?.openProfile(home, "ProfilePicture")
                    }
                }
                binding?.textBadge?.setDebouncedClickListener {
                    if (videoModel?.isAdWatched == true || (videoModel?.adSkipTime == 0 && videoModel?.isAdSkippable == true)) {
                        getTracker()?.openProfile(home, "UserName")
                    }
                }
                binding?.textMetaExtra?.setDebouncedClickListener { getTracker()?.onMetaClick(home) }
                binding?.containerRelated?.setDebouncedClickListener {
                    if (videoModel?.isAdWatched == true || (videoModel?.adSkipTime == 0 && videoModel?.isAdSkippable == true)) {
                        getTracker()?.onNotifyClick(home, getPosition())
                    }
                }
                binding?.containerStats?.setDebouncedClickListener {
                    if (videoModel?.isAdWatched == true || (videoModel?.adSkipTime == 0 && videoModel?.isAdSkippable == true)) {
                        getTracker()?.onStatsClick(home)
                    }
                }
                // Records likedDuration in the same way as layoutOverlay, but leaves
                // autoplayEnabled unchanged.
                binding?.layoutRoot?.setDebouncedClickListener {
                    try {
                        val currentDuration =
                            (binding?.playerView?.player?.currentPosition ?: 0L) / 1000.0
                        videoModel?.likedDuration = currentDuration
                        videoModel?.notifyChange()
                    } catch (e: Exception) {
                        Log.e("Error", "Error getting current duration")
                    }
                    getTracker()?.onLike(home, getPosition())
                }
                binding?.containerPlaylist?.setDebouncedClickListener {
                    try {
                        getTracker()?.onPlaylistClick(home, getPosition())
                    } catch (e: Exception) {
                        Log.e("Error", "Error getting current duration")
                    }
                }
                binding?.relativePane9?.setDebouncedClickListener { getTracker()?.onDescriptionClick(home, getPosition()) }
                binding?.textPrice?.setDebouncedClickListener { getTracker()?.onDescriptionClick(home, getPosition()) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Stops and hides the swipe hint, clears isPaused and isCommentsOpen, and stores
     * showSwipeAnimation = false so the hint is not shown again.
     */
    private fun hideSwipeAnimation() {
        try {
            isPaused = false
            isCommentsOpen = false
            binding?.animBadge?.cancelAnimation()
            binding?.animBadge?.hideView()
            val editor = AppConstants.sharedPrefs.edit()
            editor.putBoolean("showSwipeAnimation", false)
            editor.apply()
        } catch (e: Exception) {
            Log.e("Error", "Error animating view")
        }
    }
    /**
     * Cancels animLike only while it runs; the cancel callback from setupLikeAnimation then counts
     * the like.
     */
    fun stopLikeAnimation() {
        try {
            if (binding?.animLike?.isAnimating() == true) {
                binding?.animLike?.cancelAnimation()
                binding?.animLike?.hideView()
            }
        } catch (e: Exception) {
            Log.e("Error", "Error animating view")
        }
    }
    /**
     * Builds and prepares an HLS player tuned for live offsets when none exists, or restarts the
     * existing one. An empty or null video_url does nothing. Playback errors, buffering spells and
     * video size are handled by the listener attached here.
     */
    private fun preparePlayer(playWhenReady: Boolean = false) {
        try {
            if (videoModel?.video_url.isNullOrEmpty()) {
                return
            }

            val currentPlayer = player
            if (currentPlayer == null) {
                val renderersFactory = DefaultRenderersFactory(Lantelix.getAppContext())
                val trackSelector = DefaultTrackSelector(Lantelix.getAppContext())
                // This path builds a new player with default renderers and track selection and
                // hides both control bars, which this player does not use.
                val newPlayer = SimpleExoPlayer.Builder(Lantelix.getAppContext(), renderersFactory)
                    .setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter)
                    .build()
                player = newPlayer
                binding?.playerView?.setPlayer(newPlayer)
                binding?.controlsTop?.hideView()
                binding?.controlsBottom?.hideView()
                binding?.playerView?.setUseController(false)
                val dataSourceFactory = DefaultDataSourceFactory(
                    Lantelix.getAppContext(),
                    Util.getUserAgent(Lantelix.getAppContext(), "Exo2"),
                    bandwidthMeter
                )
                // Live offsets and the top catch-up speed come from AppConstants, so the player
                // keeps its distance from the live edge within those bounds.
                val mediaItem = MediaItem.Builder()
                    .setUri(videoModel?.video_url)
                    .setLiveMinOffsetMs(AppConstants.LIVE_MIN_OFFSET)
                    .setLiveMaxOffsetMs(AppConstants.LIVE_MAX_OFFSET)
                    .setLiveTargetOffsetMs(AppConstants.LIVE_TARGET_OFFSET)
                    .setLiveMaxPlaybackSpeed(AppConstants.LIVE_PLAYBACK_SPEED)
                    .setMimeType("application/x-mpegURL")
                    .build()
                player?.setMediaSource(HlsMediaSource.Factory(dataSourceFactory).setAllowChunklessPreparation(true).createMediaSource(mediaItem))
                player?.prepare()
                binding?.playerView?.setPlayer(player)
                player?.setPlayWhenReady(playWhenReady)
                player?.addListener(object : Player.Listener {

                    // A media-source error is retried by seeking to the default position and
                    // preparing again. Other errors are ignored while the stream is marked paused;
                    // otherwise the retry control is shown and the error is sent to Crashlytics.
                    override fun onPlayerError(error: ExoPlaybackException) {
                        try {
                            if (KotlinUtils.isMediaSourceError(error)) {
                                player?.seekToDefaultPosition()
                                player?.prepare()
                            } else {
                                if (videoModel?.isLivePaused != null && videoModel?.isLivePaused != false) {
                                    return
                                }
                                hidePlayerControls()
                                FirebaseCrashlytics.getInstance().recordException(error)
                            }
                        } catch (e: Exception) {
                            Log.e("Error", "Error logging playback failure")
                        }
                    }

                    override fun onPlaybackStateChanged(state: Int) {
                        super.onPlaybackStateChanged(state)
                        try {
                            // The forwarded listener sees the state before this fragment's own
                            // bookkeeping.
                            playerListener?.onPlaybackStateChanged(state)

                            // 2 = buffering, 3 = ready
                            if (state != 2) {
                                if (state == 3) {
                                    binding?.buttonPlay?.hideView()
                                    // duration2 is set only at the first ready state and is kept
                                    // for later events.
                                    if (duration2 == null) {
                                        duration2 = System.currentTimeMillis()
                                    }
                                    if (isLoading) {
                                        isLoading = false
                                        // A spell that began at chronometer second 42 and lasted
                                        // 1.5 s is stored as "42.0" → 1.5, and the start time and
                                        // second are then reset.
                                        eventData.put(
                                            playbackRatio.toString(),
                                            (System.currentTimeMillis() - (startTime ?: 0L)).toDouble() / 1000
                                        )
                                        startTime = 0L
                                        playbackRatio = 0.0
                                    }
                                    // seekPosition is set from the chronometer only while
                                    // lastUpdatedAt is null.
                                    if (lastUpdatedAt == null) {
                                        val chronometer = binding?.chronometer
                                        if (chronometer != null) {
                                            val base = chronometer.base
                                            // With a chronometer base of 1000000 ms and an
                                            // elapsedRealtime of 1090000 ms this gives 90.
                                            seekPosition = TimeUnit.MILLISECONDS.toSeconds(
                                                SystemClock.elapsedRealtime() - base
                                            )
                                        }
                                    }
                                }
                            } else if (!isLoading) {
                                isLoading = true
                                startTime = System.currentTimeMillis()
                                val chronometer = binding?.chronometer
                                if (chronometer != null) {
                                    val base = chronometer.base
                                    playbackRatio = TimeUnit.MILLISECONDS.toSeconds(
                                        SystemClock.elapsedRealtime() - base
                                    ).toDouble()
                                }
                            }
                        } catch (e: Exception) {
                            Log.e("Error", "Error logging playback state")
                        }
                    }

                    override fun onVideoSizeChanged(videoSize: VideoSize) {
                        super.onVideoSizeChanged(videoSize)
                        // 1280×720 gives 1.78, above 0.75, so the width is fixed; 720×1280 gives
                        // 0.5625 and the video zooms to fill.
                        val width = videoSize.width
                        val height = videoSize.height
                        // resize modes: 1 = fixed width, 4 = zoom
                        if (width.toFloat() / height > 0.75) {
                            binding?.playerView?.setResizeMode(1)
                        } else if (width == height) {
                            binding?.playerView?.setResizeMode(1)
                        } else {
                            binding?.playerView?.setResizeMode(4)
                        }
                    }
                })
            } else if (currentPlayer.playerError != null) {
                // A player in error is rebuilt through reloadPlayer instead of being prepared
                // again here.
                reloadPlayer()
            } else {
                // A healthy player jumps to its default position, which for a live stream is near
                // the live edge, then prepares again and applies playWhenReady.
                player?.seekToDefaultPosition()
                player?.prepare()
                player?.setPlayWhenReady(playWhenReady)
            }
        } catch (e: Exception) {
            Log.e("Error", "Error preparing player $e")
        }
    }
    /**
     * Posts preparePlayer to the main thread through GlobalScope, so it runs after the current
     * callback returns. An empty or null video_url does nothing.
     */
    fun initializePlayer(playWhenReady: Boolean) {
        if (videoModel?.video_url.isNullOrEmpty()) {
            return
        }
        GlobalScope.launch(Dispatchers.Main) {
            launch {
                preparePlayer(playWhenReady)
            }
        }
    }
    /**
     * Plays the liked-state animation for the item's kind: animPulse for live, animHeart for ads
     * and animCheck otherwise. It plays only when liked is true and that animation is not already
     * running.
     */
    fun showLikeAnimation() {
        try {
            if (videoModel?.isLive == true) {
                if (videoModel?.liked == true) {
                    if (binding?.animPulse?.isAnimating() == false) {
                        binding?.animPulse?.playAnimation()
                        binding?.animPulse?.showView()
                    }
                }
            } else if (videoModel?.isAdvertisement == true) {
                if (videoModel?.liked == true) {
                    if (binding?.animHeart?.isAnimating() == false) {
                        binding?.animHeart?.playAnimation()
                        binding?.animHeart?.showView()
                    }
                }
            } else {
                if (videoModel?.liked == true) {
                    if (binding?.animCheck?.isAnimating() == false) {
                        binding?.animCheck?.playAnimation()
                        binding?.animCheck?.showView()
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("Error", "Error animating view")
        }
    }
    /**
     * Plays the star for a long-press like on an unliked live item while no other star is running.
     * layoutContent is disabled until the animation ends, so no further like can be started
     * meanwhile.
     */
    fun animateLike() {
        try {
            if (videoModel?.isLive == true && videoModel?.liked == false && !isLikeAnimating) {
                isLikeAnimating = true
                binding?.layoutContent?.let { disableView(it) }
                binding?.animStar?.playAnimation()
                binding?.animStar?.let { showView(it) }
                binding?.animStar?.addAnimatorListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        setLikeAnimating(false)
                        getBinding()?.layoutContent?.let { enableView(it) }
                    }
                })
                // Reported to the host as a longPressLike live like.
                actionCallback?.onLiveLike(videoModel, "longPressLike")
            }

        } catch (e: Exception) {
            Log.e("Error", "Error animating view")
        }
    }
    /**
     * Plays the star for any live item while no other star is running, with layoutContent disabled
     * until it ends; unlike animateLike it does not check liked and does not notify the host.
     */
    fun animateLiveLike() {
        try {
            if (videoModel?.isLive == true && !isLikeAnimating) {
                isLikeAnimating = true
                binding?.layoutContent?.let { disableView(it) }
                binding?.animStar?.playAnimation()
                binding?.animStar?.let { showView(it) }
                binding?.animStar?.addAnimatorListener(object : AnimatorListenerAdapter() {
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
    /**
     * Shows the label for the item's kind, then hideControlsRunnable runs 1250 ms later. Removing
     * the pending runnable first makes repeated calls restart the delay.
     */
    fun updateStatusLabels() {
        if (videoModel?.isLive == true) {
            binding?.textCaption?.let { showView(it) }
        } else if (videoModel?.isAdvertisement == true) {
            binding?.textExtra?.let { showView(it) }
        } else {
            binding?.textInfo?.let { showView(it) }
        }
        handler.removeCallbacks(hideControlsRunnable)
        handler.postDelayed(hideControlsRunnable, 1250)
    }
    fun setLikeAnimating(animating: Boolean) {
        isLikeAnimating = animating
    }
    fun setPlaybackRatio(ratio: Double) {
        this.playbackRatio = ratio
    }
    fun setPlayerListener(listener: Player.Listener?) {
        this.playerListener = listener
    }
    fun setStartTime(startTime: Long?) {
        this.startTime = startTime
    }
    fun setVideo(videoModel: HomePOJO?) {
        this.videoModel = videoModel
    }
    fun getPosition(): Int = currentIndex
    fun setPosition(position: Int) {
        currentIndex = position
    }
    fun setListener(listener: VideoActionListener?) {
        actionCallback = listener
    }
    fun setPlayerCallback(callback: FeedCallback?) {
        adHelper = callback
    }
    fun setController(controller: AdCountDownTimer?) {
        this.controller = controller
    }
    fun enableHomeControls(enabled: Boolean) {
        try {
            if (videoModel?.isLive == true) {
                videoModel?.bottomMargin = true
                videoModel?.notifyChange()
            }
            actionCallback?.onHomeControlsChanged()
            if (enabled && videoModel?.isLive == true) {
                // Restore the home controls after a short delay
                GlobalScope.launch {
                    delay(100L)
                    getTracker()?.restoreHomeControls()
                }
            }
        } catch (e: Exception) {
            Log.e("Error", "Error toggling controls")
        }
    }
    fun setPageIndex(pageIndex: Int) {
        this.pageIndex = pageIndex
    }
    /**
     * setSeeking writes autoplayEnabled.
     */
    fun setSeeking(seekEnabled: Boolean) {
        this.autoplayEnabled = seekEnabled
    }
    fun setInteracting(interacting: Boolean) {
        this.isInteracting = interacting
    }
    /**
     * Replaces countdownTimer, the same field that startCountdown fills.
     */
    fun setGestureController(controller: AdCountDownTimer?) {
        this.countdownTimer = controller
    }
    /**
     * Reports the mute flag kept by toggleMute.
     */
    fun isMuted(): Boolean {
        return isLoading2
    }
    /**
     * Reports the buffering flag kept by preparePlayer's listener.
     */
    fun isBuffering(): Boolean {
        return isLoading
    }
    /**
     * isPaused reports isCommentsOpen, which showSwipeHint sets and hideSwipeAnimation clears.
     */
    fun isPaused(): Boolean = isCommentsOpen
    fun isAutoplayEnabled(): Boolean = autoplayEnabled
    fun isFullscreen() = fullscreen
    fun getCommentsSheet() = commentsSheet
    /**
     * Returns the bandwidth meter held in trackSelector.
     */
    fun getTrackSelector(): com.google.android.exoplayer2.upstream.DefaultBandwidthMeter? {
        return trackSelector
    }
    fun getBinding(): ItemVideoLayoutBinding? {
        return binding
    }
    /**
     * Returns lastPlayTime, the elapsedRealtime of the last watch event sent.
     */
    fun getTotalTime(): Long {
        return lastPlayTime
    }
    /**
     * Returns viewStartTime.
     */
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
    /**
     * Sends one watch_video event for this view, unless one was sent in the last 500 ms. Position,
     * duration and per-view counters are read and reset on the calling thread; the payload is
     * built and uploaded on IO. isVideo decides whether eventData is replaced after sending.
     */
    fun logEvents(isVideo: Boolean) {
        try {
            lastClickTime = binding?.playerView?.player?.currentPosition ?: 0
            var check = lastClickTime

            if (check <= -1L) {
                check = binding?.playerView?.player?.currentPosition ?: 0
            }
            // Watch time in seconds: 12345 ms gives 12.345. An unknown or negative duration is
            // sent as 0.
            val watchTime = check / 1000.0
            val duration = (binding?.playerView?.player?.duration?.takeIf { it >= 0 } ?: 0) / 1000.0
            val currentTime = SystemClock.elapsedRealtime()
            // Skip events fired within 500 ms of the previous one. Per-view state is reset here,
            // on the player's thread, so the next event starts from a clean page index, start
            // time and seek position; the upload works on copies.
            val sendEvent = currentTime - lastPlayTime > 500
            // times and markers are copied before the reset so that the upload sends this view's
            // values; e.g. calls at 10000 and 10300 ms send only the first.
            val times = pageIndex
            val markers = JSONObject(eventData.toString())
            if (sendEvent) {
                lastPlayTime = currentTime
                pageIndex = 1
                startTime = null
                seekPosition = null
                if (isVideo) {
                    eventData = JSONObject()
                }
            }
            // The upload reads videoModel, isLoading and currentIndex when it runs on IO, not as
            // they were at the time of the call.
            GlobalScope.launch(Dispatchers.IO) {
                if (sendEvent) {
                    try {
                        val videoStats =
                            VideoStats()
                        val `data` = JSONObject()
                        data.put("video_id", videoModel?.video_id ?: "")
                        data.put("creator_id", videoModel?.fb_id ?: "")
                        data.put("event_source", "swipe_up")
                        if (videoModel?.isLive == false) {
                            // The cache lookup uses the URL without its query, the same key
                            // PlayerBinder cached under.
                            val url = if (videoModel?.video_url?.contains("?") == true) {
                                videoModel?.video_url?.substring(
                                    0,
                                    videoModel?.video_url?.indexOf("?") ?: 0
                                )
                            } else {
                                videoModel?.video_url
                            }

                            // Non-live views are also reported to the host as a WatchedModel with
                            // the video and creator ids, length and watch time in whole seconds,
                            // and the first-ready time.
                            actionCallback?.trackWatched(
                                WatchedModel(
                                    videoModel?.video_id ?: "",
                                    videoModel?.fb_id ?: "",
                                    (duration).toLong(),
                                    (watchTime).toLong(),
                                    duration2 ?: 0
                                )
                            )

                            data.put(
                                "length",
                                duration
                            )
                            data.put(
                                "video_precached_until",
                                Lantelix.cache.getCachedBytes(url ?: "", 0, -1)
                            )
                            data.put("start_time", duration2 ?: 0)
                            data.put("times", times)
                            data.put("sound_id", videoModel?.sound_id ?: "")
                            data.put("categories", videoModel?.categoryId ?: -1)
                            data.put("hashtags", "")
                            data.put("description", videoModel?.video_description ?: "")
                            data.put("watch_time", watchTime)
                        } else {
                            // Live watch_time counts from the recorded start: a chronometer at 300
                            // s and lastUpdatedAt 120 give 180. Without a start or a chronometer
                            // neither field is sent.
                            binding?.chronometer?.let {
                                getWatchStartTime()?.let { startedWatching ->
                                    val watchTime = TimeUnit.MILLISECONDS
                                        .toSeconds(SystemClock.elapsedRealtime() - it.base)
                                    data.put("watch_time", watchTime - startedWatching)
                                    data.put("started_watching_at", startedWatching)
                                }
                            }
                        }
                        data.put("useCustomConfig", CustomConfigHolder.useCustomConfig)
                        if (CustomConfigHolder.useCustomConfig && CustomConfigHolder.configData != null) {
                            CustomConfigHolder.customConfig?.let {
                                data.put("CustomConfigurationType", it.CONFIG_NAME)
                            }
                        }
                        // video_type falls back to video when the item has none.
                        if (videoModel?.videoType?.isNullOrBlank() == false) {
                            data.put("video_type", videoModel?.videoType)
                        } else {
                            data.put("video_type", "video")
                        }
                        data.put("was_buffering", isLoading)
                        data.put("video_index", currentIndex + 1)
                        data.put(
                            "video_bit_rate",
                            trackSelector.getBitrateEstimate()
                        )
                        data.put("video_buffer_markers", markers)
                        data.put("launguage", videoModel?.language ?: "")
                        data.put(
                            "autoplay",
                            AppConstants.sharedPrefs.getBoolean(AppConstants.autoplayKey, false)
                        )
                        data.put(
                            "default_tab",
                            AppConstants.sharedPrefs.getString(
                                "defaultTab",
                                ""
                            )
                        )

                        videoStats.id = "watch_video"
                        videoStats.name = data.toString()
                        videoStats.description = "foryou"
                        try {
                            // Shared items carry a referrer: sharedUrl when it is set, otherwise a
                            // deepLinkUrl containing deepLink in any letter case.
                            if (videoModel?.isSharedVideo == true && !AppConstants.sharedUrl.isNullOrBlank()) {
                                videoStats.url = AppConstants.sharedUrl
                            } else if (videoModel?.isSharedVideo == true
                                && !AppConstants.deepLinkUrl.isNullOrBlank()
                                && AppConstants.deepLinkUrl.contains("deepLink", true)
                            ) {
                                videoStats.url = AppConstants.deepLinkUrl
                            }
                        } catch (e: java.lang.Exception) {
                            Log.e("Error", "Error adding referrer")
                        }
                        AppHelper.startEventUpload(Lantelix.getInstance(), videoStats)

                    } catch (e: Exception) {
                        Log.e("Error", "Error inserting into database")
                    }

                }
            }.start()
            // -1 marks the captured position as used.
            lastClickTime = -1L
        } catch (e: Exception) {
            Log.e("Error", "Error logging events")
        }
    }
    fun getWatchStartTime(): Long? {
        return lastUpdatedAt
    }
    // Function to animate the view if it's a live video
    fun animateIfLive() {
        try {
            videoModel?.let { videoModel ->
                if (videoModel.isLive) {
                    KotlinUtils.removeVideoLikeInFirebase(activity, dataSnapshot, videoModel)
                }
            }
        } catch (e: Exception) {
            Log.e("Error", "Error animating view")
        }

    }
    // Function to log react/duet events
    fun logEventsforReactandDuet() {
        try {
            // Get current time and duration
            lastClickTime = binding?.playerView?.player?.currentPosition ?: 0
            val duration = (binding?.playerView?.player?.duration ?: 0) / 1000.0
            val watchTime = when {
                lastClickTime > -1L -> lastClickTime.toDouble()
                else -> binding?.playerView?.player?.currentPosition?.toDouble() ?: 0.0
            } / 1000.0

            GlobalScope.launch(Dispatchers.IO) {
                val videoStats = VideoStats()
                actionCallback?.trackWatched(
                    WatchedModel(
                        videoModel?.video_id ?: "",
                        videoModel?.fb_id ?: "",
                        (duration).toLong(),
                        (watchTime).toLong(),
                        duration2 ?: 0
                    )
                )
                // reaction 1 selects the duet event id; any other value, null included, selects
                // the reaction id.
                videoStats.id = when (videoModel?.reaction) {
                    1 -> "duet_videolist_click"
                    else -> "reaction_videolist_click"
                }

                // Build the event payload
                videoStats.name = JSONObject().apply {
                    put("video_id", videoModel?.video_id ?: "")
                    put("creator_id", videoModel?.fb_id ?: "")
                    put("event_source", "swipe_up")
                    put("length", duration)
                    put("start_time", duration2 ?: 0)
                    put("watch_time", watchTime)
                    put("times", pageIndex)
                    put("was_buffering", isMuted)
                    put("video_index", currentIndex + 1)
                    put("video_bit_rate", trackSelector.getBitrateEstimate())
                    put("video_buffer_markers", eventData)
                    put("sound_id", videoModel?.sound_id ?: "")
                    put("launguage", videoModel?.language ?: "")
                    put(
                        "autoplay",
                        AppConstants.sharedPrefs.getBoolean(AppConstants.autoplayKey, false)
                    )
                    put("categories", videoModel?.categoryId ?: -1)
                    put("hashtags", "")
                    put("description", videoModel?.video_description ?: "")
                }.toString()
                videoStats.description = "foryou"

                AppHelper.startEventUpload(Lantelix.getInstance(), videoStats)
                lastClickTime = -1L
            }
        } catch (e: Exception) {
            Log.e("Error", "Error logging events")
        }
    }
    fun getDatabaseQuery(): ValueEventListener? {
        return commentsQuery
    }
    fun getPlaybackDuration(): Double {
        return playbackRatio
    }

    class OnResumeCoroutine2 {
        fun run(scope: CoroutineScope) {
            // Clear the resume flag 500 ms after the fragment resumes.
            scope.launch {
                delay(500L)
                AppConstants.isResuming = false
            }
        }
    }
    /**
     * Runs from onVideoScrolled on the main thread and hides the swipe hint only if isPaused()
     * says it is showing, which also stores that it should not appear again.
     */
    class ScrollCheckCoroutine constructor(
        private val fragment: ForYouVideoFragment
    ) {
        fun run() {
            if (fragment.isPaused()) {
                fragment.hideSwipeAnimation()
            }
        }
    }
    /**
     * Stops the page's animation for its kind through playLikeAnimation when the page is scrolled
     * away.
     */
    class ScrollRefreshCoroutine constructor(
        private val fragment: ForYouVideoFragment
    ) {
        fun run() {
            fragment.playLikeAnimation()
        }
    }
    /**
     * Stops a running animLike when the page is scrolled away; its cancel callback counts the
     * like.
     */
    class ScrollUpdateCoroutine constructor(
        private val fragment: ForYouVideoFragment
    ) {
        fun run() {
            fragment.stopLikeAnimation()
        }
    }
}
