package com.lantelix.tv.fragment

import android.os.Handler
import android.os.SystemClock
import android.util.Log
import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.k2
import com.google.android.exoplayer2.x1
import com.google.firebase.database.b_2
import com.google.firebase.database.f_2
import com.google.firebase.database.q
import com.google.firebase.firestore.FirebaseFirestore
import com.lantelix.tv.adapter.CommentsAdapter
import com.lantelix.tv.application.Lantelix
import com.lantelix.tv.databinding.ItemVideoLayoutBinding
import com.lantelix.tv.home.HomePOJO
import com.lantelix.tv.home.UserStatus
import com.lantelix.tv.home.VideoStats
import com.lantelix.tv.listeners.FeedCallback
import com.lantelix.tv.kotlin.utils.AdCountDownTimer
import com.lantelix.tv.kotlin.utils.CustomConfigHolder
import com.lantelix.tv.kotlin.utils.KotlinUtils
import com.lantelix.tv.kotlin.utils.isNullOrBlank
import com.lantelix.tv.models.WatchedModel
import com.lantelix.tv.utilities.AppConstants
import com.lantelix.tv.utilities.AppHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Fragment for a single feed video that also serves as its own CoroutineScope. Watch and
 * react/duet events are built and uploaded from coroutines on Dispatchers.IO.
 */
class ForYouVideoFragment : Fragment(), CoroutineScope {

    var lastClickTime: Long = 0
    private var videoModel: HomePOJO? = null
    private var lastUpdatedAt: Long? = null
    private var isLoading: Boolean = false
    private var eventData: JSONObject = JSONObject()
    private var handler: Handler? = null
    private var databaseReference: b_2? = null
    private var dataSnapshot: f_2? = null
    private var commentsQuery: q? = null
    lateinit var commentsAdapter: CommentsAdapter
    private var player: k2? = null
    private var playerListener: x1.e_2? = null
    private var adHelper: FeedCallback? = null
    private var isCommentsOpen: Boolean = false
    var binding: ItemVideoLayoutBinding? = null
    private var controller: AdCountDownTimer? = null
    private var firestore: FirebaseFirestore? = null
    private var pausedTime: Int = 0
    private var isLoading2: Boolean = false
    private var feedItems = ArrayList<UserStatus>()
    private var currentIndex: Int = -1
    private var playbackRatio: Double = 0.0

    companion object

    /**
     * Builds and uploads one "watch_video" event. Only video events (isVideo true) clear the
     * collected buffer markers afterwards; otherwise they carry over into the next event.
     */
    fun logEvents(isVideo: Boolean) {
        try {
            // Player position and duration are read here, before the hop to Dispatchers.IO, so the
            // background block only works with plain numbers.
            lastClickTime = binding?.playerView?.player?.currentPosition ?: 0
            var check = lastClickTime

            if (check <= -1L) {
                check = binding?.playerView?.player?.currentPosition ?: 0
            }
            // Player positions are in milliseconds, so 12500 ms becomes 12.5 s.
            val watchTime = check / 1000.0
            val duration = (binding?.playerView?.player?.duration ?: 0) / 1000.0
            GlobalScope.launch(Dispatchers.IO) {
                val currentTime = SystemClock.elapsedRealtime()
                // Skip events fired within 500 ms of the previous one
                if (currentTime - totalTime > 500) {
                    lastPlayTime = currentTime
                    try {
                        val videoStats =
                            VideoStats()
                        val `data` = JSONObject()
                        data.put("video_id", videoModel?.video_id ?: "")
                        data.put("creator_id", videoModel?.fb_id ?: "")
                        data.put("event_source", "swipe_up")
                        if (videoModel?.isLive == false) {
                            // Everything from the first '?' onward is dropped, so the cache lookup
                            // uses the URL without its query string.
                            val url = if (videoModel?.video_url?.contains("?") == true) {
                                videoModel?.video_url?.substring(
                                    0,
                                    videoModel?.video_url?.indexOf("?") ?: 0
                                )
                            } else {
                                videoModel?.video_url
                            }


                            // The watched model takes whole seconds, and toLong truncates, so 12.9
                            // s is stored as 12.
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
                            // A null URL is looked up as an empty string rather than skipped.
                            data.put(
                                "video_precached_until",
                                Lantelix.cache.precachedUntil(url ?: "", 0, -1)
                            )
                            data.put("start_time", duration2 ?: 0)
                            data.put("times", retryCount)
                            data.put("sound_id", videoModel?.sound_id ?: "")
                            data.put("categories", videoModel?.categoryId ?: -1)
                            data.put("hashtags", "")
                            data.put("description", videoModel?.video_description ?: "")
                            data.put("watch_time", watchTime)
                        } else {
                            // Live watch fields are written only when both the chronometer and a
                            // start time exist; otherwise the live event has no watch_time.
                            binding?.chronometer?.let {
                                getWatchStartTime()?.let { startedWatching ->
                                    val watchTime = TimeUnit.MILLISECONDS
                                        .toSeconds(SystemClock.elapsedRealtime() - it.base)
                                    // Seconds since the chronometer base minus the start second.
                                    // For example, a chronometer running 90 s with a start at 30
                                    // gives 60.
                                    data.put("watch_time", watchTime - startedWatching)
                                    data.put("started_watching_at", startedWatching)
                                }
                            }
                        }
                        data.put("useCustomConfig", CustomConfigHolder.useCustomConfig)
                        // The config name is added only when custom config is on and its data is
                        // loaded.
                        if (CustomConfigHolder.useCustomConfig && CustomConfigHolder.configData != null) {
                            CustomConfigHolder.customConfig?.let {
                                data.put("CustomConfigurationType", it.CONFIG_NAME)
                            }
                        }
                        if (videoModel?.videoType?.isNullOrBlank() == true) {
                            data.put("video_type", videoModel?.videoType)
                        } else {
                            data.put("video_type", "video")
                        }
                        data.put("was_buffering", isMuted)
                        // The index is sent 1-based.
                        data.put("video_index", currentIndex + 1)
                        data.put(
                            "video_bit_rate",
                            trackSelector.a()
                        )
                        data.put("video_buffer_markers", eventData)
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
                        // The whole payload travels as a JSON string in the name field.
                        videoStats.name = data.toString()
                        videoStats.description = "foryou"
                        // Referrer lookup has its own try so a failure there still lets the event
                        // upload.
                        try {
                            if (videoModel?.isSharedVideo == true && AppConstants.sharedUrl.isNullOrBlank()) {
                                videoStats.url = AppConstants.sharedUrl
                            } else if (videoModel?.isSharedVideo == true
                                && AppConstants.deepLinkUrl.isNullOrBlank()
                                && AppConstants.deepLinkUrl.contains("deepLink", true)
                            ) {
                                videoStats.url = AppConstants.deepLinkUrl
                            }
                        } catch (e: java.lang.Exception) {
                            Log.e("Error", "Error adding referrer")
                        }
                        AppHelper.startEventUpload(Lantelix.getInstance(), videoStats)
                        // Per-view state is reset after each upload, so the next event starts from
                        // a clean page index, start time and seek position.
                        pageIndex = 1
                        startTime = null
                        seekPosition = null
                        if (isVideo) {
                            eventData = JSONObject()
                        }

                    } catch (e: Exception) {
                        Log.e("Error", "Error inserting into database")
                    }

                }
            }.start()
            // -1 marks the position as consumed. This runs right after launching, usually before
            // the background block has finished.
            lastClickTime = -1L
        } catch (e: Exception) {
            Log.e("Error", "Error logging events")
        }
    }

    /**
     * Null until lastUpdatedAt is set, and live events then omit their watch fields.
     */
    fun getWatchStartTime(): Long? {
        return lastUpdatedAt
    }

    // Function to animate the view if it's a live video
    fun animateIfLive() {
        try {
            videoModel?.let { videoModel ->
                if (videoModel.isLive) {
                    // Only live videos reach this call.
                    KotlinUtils.removeVideoLike(g(), dataSnapshot, videoModel)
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
                // Only reaction 1 counts as a duet; every other value, including null, is logged
                // as a reaction.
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
                    put("times", retryCount)
                    put("was_buffering", isMuted)
                    put("video_index", currentIndex + 1)
                    put("video_bit_rate", trackSelector.a())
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
                // Unlike logEvents, the reset happens inside the coroutine, so it lands only after
                // the upload call.
                lastClickTime = -1L
            }
        } catch (e: Exception) {
            Log.e("Error", "Error logging events")
        }
    }

    fun getDatabaseQuery(): q? {
        return commentsQuery
    }

    fun getPlaybackDuration(): Double {
        return playbackRatio
    }
}
