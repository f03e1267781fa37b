package com.lantelix.tv.fragment

import android.os.SystemClock
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.a1
import com.google.android.exoplayer2.b1
import com.google.android.exoplayer2.k2
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.video.z
import com.google.android.exoplayer2.w2.u
import com.google.android.exoplayer2.w2.w
import com.google.android.exoplayer2.x1
import com.google.android.exoplayer2.x2.s0
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.b_2
import com.google.firebase.database.f_2
import com.google.firebase.database.q
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.x
import com.lantelix.tv.adapter.CommentsAdapter
import com.lantelix.tv.application.Lantelix
import com.lantelix.tv.databinding.ItemVideoLayoutBinding
import com.lantelix.tv.home.HomePOJO
import com.lantelix.tv.home.UserStatus
import com.lantelix.tv.listeners.FeedCallback
import com.lantelix.tv.listeners.VideoActionListener
import com.lantelix.tv.kotlin.utils.KotlinUtils
import com.lantelix.tv.kotlin.utils.hideView
import com.lantelix.tv.kotlin.utils.showView
import com.lantelix.tv.utilities.AppConstants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class ForYouVideoFragment : Fragment(), CoroutineScope {

    var binding: ItemVideoLayoutBinding? = null
    private var player: k2? = null
    private var videoModel: HomePOJO? = null
    private var loadJob: Job? = null

    companion object {

        @JvmStatic
        private fun handleDoubleTapLike(fragment: ForYouVideoFragment, view: View) {
            fragment.enableHomeControls(true)
        }

        @JvmStatic
        private fun onLongPressLike(fragment: ForYouVideoFragment, view: View): Boolean {
            // Seeking is turned off before the like is handled.
            fragment.setSeeking(false)
            // Only an explicit liked == false adds a new like. A null value goes to
            // updateVideoLike, the same as true.
            if (fragment.videoModel?.liked == false) {
                KotlinUtils.addVideoLike(
                    fragment.g(),
                    fragment.dataSnapshot,
                    fragment.videoModel,
                    "long_press"
                )
                fragment.animateLongPressLike()
            } else {
                KotlinUtils.updateVideoLike(
                    fragment.g(),
                    fragment.dataSnapshot,
                    fragment.videoModel,
                    "long_press"
                )
                fragment.animateLiveLike()
            }
            return true
        }
    }

    var commentsListener: x? = null
    private var bandwidthMeter: u? = null

    var firestore: FirebaseFirestore? = null
    var databaseReference: b_2? = null
    var eventReference: q? = null
    var commentsQuery: q? = null
    private var dataSnapshot: f_2? = null
    private var elapsedTime: Long = 0
    var playerListener: x1.e_2? = null

    var currentIndex: Int = -1

    var duration: Long? = null
    private var viewStartTime = 0L
    private var adHelper: FeedCallback? = null

    var feedItems = ArrayList<UserStatus>()
    private var isScrolling = false

    var isLoading = false

    private var isCommentsOpen: Boolean = false

    private var isPaused = false

    private var eventData = JSONObject()

    private var actionCallback: VideoActionListener? = null
    lateinit var commentsAdapter: CommentsAdapter

    private fun hideSwipeAnimation() {
        try {
            // Hiding the hint also clears isPaused.
            isPaused = false
            binding?.swipeAnimation?.h()
            binding?.swipeAnimation?.hideView()
            // Storing showSwipeAnimation as false means later reads of that flag treat the hint as
            // dismissed.
            val editor = AppConstants.sharedPrefs.edit()
            editor.putBoolean("showSwipeAnimation", false)
            editor.apply()
        } catch (e: Exception) {
            Log.e("Error", "Error animating view")
        }
    }

    private fun stopLikeAnimation() {
        try {
            // The like animation is stopped and hidden only while it is running.
            if (binding?.likeAnimation?.p() == true) {
                binding?.likeAnimation?.h()
                binding?.likeAnimation?.hideView()
            }
        } catch (e: Exception) {
            Log.e("Error", "Error animating view")
        }
    }

    private fun preparePlayer(playWhenReady: Boolean = false) {
        try {
            // Without a URL no player is built, and an existing one isn't reloaded or re-prepared.
            if (videoModel?.video_url.isNullOrEmpty()) {
                return
            }

            val currentPlayer = player
            // The player and its listener are created only on the first call. Later calls reuse
            // the same instance, so listeners don't stack up.
            if (currentPlayer == null) {
                val renderersFactory = a1(Lantelix.getAppContext())
                val trackSelector = DefaultTrackSelector(Lantelix.getAppContext())
                val newPlayer = k2.b_2(Lantelix.getAppContext(), renderersFactory)
                    .A(trackSelector).y(bandwidthMeter)
                    .x()
                player = newPlayer
                binding?.playerView?.setPlayer(newPlayer)
                binding?.controlView?.hideView()
                binding?.secondaryControlView?.hideView()
                binding?.playerView?.setUseController(false)
                val dataSourceFactory = w(
                    Lantelix.getAppContext(),
                    s0.d0(Lantelix.getAppContext(), "Exo2"),
                    bandwidthMeter
                )
                // The MIME type is fixed, so every video_url is played as an HLS stream together
                // with the live offset limits.
                val mediaItem = MediaItem.Builder()
                    .setUri(videoModel?.video_url)
                    .setLiveMinOffsetMs(AppConstants.LIVE_MIN_OFFSET)
                    .setLiveMaxOffsetMs(AppConstants.LIVE_MAX_OFFSET)
                    .setLiveTargetOffsetMs(AppConstants.LIVE_TARGET_OFFSET)
                    .setLiveMaxPlaybackSpeed(AppConstants.LIVE_PLAYBACK_SPEED)
                    .setMimeType("application/x-mpegURL")
                    .build()
                player?.X0(HlsMediaSource.Factory(dataSourceFactory).b(true).a(mediaItem))
                player?.prepare()
                binding?.playerView?.setPlayer(player)
                // playWhenReady decides whether playback starts on its own once the player is
                // prepared.
                player?.d(playWhenReady)
                player?.C(object : x1.e_2 {

                    override fun Y(error: b1) {
                        try {
                            // Media source errors are retried on the same player. They don't hide
                            // the controls and aren't recorded.
                            if (KotlinUtils.isMediaSourceError(error)) {
                                player?.U()
                                player?.prepare()
                            } else {
                                // Errors on a live video with isLivePaused set to true are
                                // dropped, neither hidden nor reported.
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

                    override fun n0(state: Int) {
                        super.n0(state)
                        try {
                            // The outer playerListener sees every state before the local stall
                            // timing runs.
                            playerListener?.n0(state)

                            // 2 = buffering, 3 = ready
                            if (state != 2) {
                                if (state == 3) {
                                    binding?.playButton?.hideView()
                                    // duration2 keeps the time of the first ready state only.
                                    // Later ready states leave it unchanged.
                                    if (duration2 == null) {
                                        duration2 = System.currentTimeMillis()
                                    }
                                    // The visible flag pairs each buffering entry with the next
                                    // ready state, so one stall is logged once. The key is the
                                    // chronometer position in seconds when buffering began, and
                                    // the value is the stall length in seconds. For example,
                                    // buffering at 12 s that lasts 1500 ms stores "12.0" -> 1.5.
                                    if (visible) {
                                        visible = false
                                        eventData.put(
                                            playbackDuration.toString(),
                                            (System.currentTimeMillis() - startTime).toDouble() / 1000
                                        )
                                        startTime = 0L
                                        playbackDuration = 0.0
                                    }
                                    // seekPosition is set from the chronometer only while
                                    // watchStartTime is null.
                                    if (watchStartTime == null) {
                                        val chronometer = binding?.chronometer
                                        if (chronometer != null) {
                                            val base = chronometer.base
                                            seekPosition = TimeUnit.MILLISECONDS.toSeconds(
                                                SystemClock.elapsedRealtime() - base
                                            )
                                        }
                                    }
                                }
                            } else if (!visible) {
                                visible = true
                                startTime = System.currentTimeMillis()
                                val chronometer = binding?.chronometer
                                if (chronometer != null) {
                                    val base = chronometer.base
                                    playbackDuration = TimeUnit.MILLISECONDS.toSeconds(
                                        SystemClock.elapsedRealtime() - base
                                    ).toDouble()
                                }
                            }
                        } catch (e: Exception) {
                            Log.e("Error", "Error logging playback state")
                        }
                    }

                    override fun v(videoSize: z) {
                        super.v(videoSize)
                        val width = videoSize.c
                        val height = videoSize.d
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
            } else if (currentPlayer.A() != null) {
                reloadPlayer()
            } else {
                player?.U()
                player?.prepare()
                player?.d(playWhenReady)
            }
        } catch (e: Exception) {
        }
    }

    private fun initializePlayer(playWhenReady: Boolean) {
        // Repeating the URL check here means no coroutine is launched for an item without video.
        if (videoModel?.video_url.isNullOrEmpty()) {
            return
        }
        // Player setup runs on the main thread, the thread the player and its views are then used
        // from.
        GlobalScope.launch(Dispatchers.Main) {
            launch {
                preparePlayer(playWhenReady)
            }
        }
    }

    fun showLikeAnimation() {
        try {
            // Only one animation is picked: live first, then advertisement, then a regular video.
            // Each plays only when liked is true and it isn't already running.
            if (videoModel?.isLive == true) {
                if (videoModel?.liked == true) {
                    if (binding?.liveLikeAnimation?.p() == false) {
                        binding?.liveLikeAnimation?.s()
                        binding?.liveLikeAnimation?.showView()
                    }
                }
            } else if (videoModel?.isAdvertisement == true) {
                if (videoModel?.liked == true) {
                    if (binding?.adLikeAnimation?.p() == false) {
                        binding?.adLikeAnimation?.s()
                        binding?.adLikeAnimation?.showView()
                    }
                }
            } else {
                if (videoModel?.liked == true) {
                    if (binding?.videoLikeAnimation?.p() == false) {
                        binding?.videoLikeAnimation?.s()
                        binding?.videoLikeAnimation?.showView()
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("Error", "Error animating view")
        }
    }
}
