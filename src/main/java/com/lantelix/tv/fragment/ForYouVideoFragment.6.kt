package com.lantelix.tv.fragment

import android.os.Handler
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils

import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.k2
import com.google.firebase.database.b_2
import com.google.firebase.database.q
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.x
import com.lantelix.tv.R
import com.lantelix.tv.adapter.CommentsAdapter
import com.lantelix.tv.bottomsheet.VideoCommentsMoreSheet
import com.lantelix.tv.databinding.ItemVideoLayoutBinding
import com.lantelix.tv.home.HomePOJO
import com.lantelix.tv.home.UserStatus
import com.lantelix.tv.listeners.FeedCallback
import com.lantelix.tv.listeners.VideoActionListener
import com.lantelix.tv.listeners.ViewActionListener
import com.lantelix.tv.kotlin.utils.AdCountDownTimer
import com.lantelix.tv.kotlin.utils.KotlinUtils
import com.lantelix.tv.kotlin.utils.hideView
import com.lantelix.tv.kotlin.utils.setDebouncedClickListener
import com.lantelix.tv.kotlin.utils.showView
import com.lantelix.tv.utilities.ClickDebouncer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.l1
import kotlinx.coroutines.launch

import org.json.JSONObject

import java.util.ArrayList

/**
 * One feed video page. It is also its own CoroutineScope, so launch calls inside the click
 * handlers run in it.
 */
class ForYouVideoFragment : Fragment(), CoroutineScope {

    companion object

    private var player: k2? = null
    var binding: ItemVideoLayoutBinding? = null
    private var videoModel: HomePOJO? = null
    private var handler: Handler? = null
    private var playerListener: Player.e_2? = null
    private var commentsQuery: x? = null
    private var commentsListener: q? = null
    private var firestore: FirebaseFirestore? = null
    private var actionCallback: VideoActionListener? = null
    lateinit var commentsAdapter: CommentsAdapter
    private var isCommentsOpen: Boolean = false
    private var isLoading: Boolean = false
    private var isLoading2: Boolean = false
    private var loadJob: l1? = null
    private var countdownTimer: AdCountDownTimer? = null
    private var feedItems: ArrayList<UserStatus> = arrayListOf()
    private var adHelper: FeedCallback? = null
    private var eventData: JSONObject = JSONObject()
    private var currentIndex: Int = -1
    private var databaseReference: b_2? = null
    private var duration: Long? = null

    private fun setupListeners() {
        // The debouncer splits taps into two actions: the primary one only acts on live videos,
        // and the secondary one toggles mute.
        binding?.relativePane2?.setOnClickListener(ClickDebouncer(object : ViewActionListener {
            override fun onPrimaryAction(view: View) {
                if (videoModel?.isLive == true) {
                    enableHomeControls(true)
                }
            }

            override fun onSecondaryAction(view: View) {
                toggleMute()
            }

        }))
        binding?.buttonPause?.setDebouncedClickListener {
            binding?.buttonPause?.hideView()
            getProgressBar()?.showView()
            // The position is saved before reloadPlayer runs; with no player on the view nothing
            // is saved.
            binding?.playerView?.player?.let { setBufferedPosition(it.currentPosition) }
            reloadPlayer()
        }
        // Any exception while wiring is only printed, and every listener after the failing line
        // stays unset.
        try {
            // The current video is captured once as home, so the tracker calls get the item bound
            // at setup time while the video?. reads inside the lambdas see whatever the field
            // holds at tap time. With no video, only relativePane2 and buttonPause get listeners.
            val home = videoModel
            if (home != null) {
                binding?.labelViews?.setDebouncedClickListener { getTracker()?.onViewsClick(home) }
                binding?.avatarOne?.setDebouncedClickListener { getTracker()?.openProfile(home, "ProfilePicture") }
                binding?.textName?.setDebouncedClickListener { getTracker()?.openProfile(home, "UserName") }
                binding?.textSubtitle?.setDebouncedClickListener { getTracker()?.onSubtitleClick(home) }
                binding?.layoutOverlay?.setDebouncedClickListener {
                    try {
                        // Player position is in milliseconds, so 12500 ms is stored as 12.5
                        // seconds; with no player attached it is 0.0.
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
                    prepareChannelClick()
                    getTracker()?.onChannelClick(home)
                }
                binding?.textDescription?.setDebouncedClickListener { getTracker()?.onDescriptionClick(home, getPosition()) }
                binding?.layoutComments?.setDebouncedClickListener { }
                // A plain listener, not debounced, so quick repeated taps all reach
                // handleDoubleTapLike.
                binding?.relativePane8?.setOnClickListener { handleDoubleTapLike() }
                // Only the primary action opens the profile; the secondary action does nothing.
                binding?.frameVideo?.setOnClickListener(ClickDebouncer(object : ViewActionListener {
                    override fun onPrimaryAction(view: View) {
                        getTracker()?.openProfile(
                            home,
                            "ProfilePicture"
                        )
                    }

                    override fun onSecondaryAction(view: View) {
                    }
                }))
                // Same split as frameVideo, but the source passed to the tracker is "UserName".
                binding?.textLabel?.setOnClickListener(ClickDebouncer(object : ViewActionListener {
                    override fun onPrimaryAction(view: View) {
                        getTracker()?.openProfile(
                            home,
                            "UserName"
                        )
                    }

                    override fun onSecondaryAction(view: View) {
                    }
                }))
                binding?.textSubheading?.setDebouncedClickListener { getTracker()?.onMetaClick(home) }
                binding?.iconNotify?.setDebouncedClickListener { getTracker()?.onNotifyClick(home, getPosition()) }
                // Long press and single tap share layoutContent; the long press goes to
                // onLongPressLike and the tap to the like toggle below.
                binding?.layoutContent?.setOnLongClickListener { onLongPressLike(it) }
                binding?.layoutContent?.setDebouncedClickListener {
                    setSeeking(false)
                    // A null liked value takes the else branch and goes through updateVideoLike,
                    // as a liked video does.
                    if (videoModel?.liked == false) {
                        try {
                            // likedDuration is set first so the video passed to addVideoLike
                            // already carries the position of the tap.
                            val currentDuration =
                                (binding?.playerView?.player?.currentPosition ?: 0L) / 1000.0
                            videoModel?.likedDuration = currentDuration
                            videoModel?.notifyChange()
                        } catch (e: Exception) {
                            Log.e("Error", "Error getting current duration")
                        }
                        playLiveLikeAnimation()
                        KotlinUtils.addVideoLike(
                            activity,
                            valueEventListener,
                            videoModel,
                            "single_tap"
                        )
                        getTracker()?.onLike(home, getPosition())
                    } else {
                        KotlinUtils.updateVideoLike(
                            activity,
                            valueEventListener,
                            videoModel,
                            "single_tap"
                        )
                        animateLiveLike()
                    }
                }
                binding?.textLoginPrompt?.setDebouncedClickListener {

                    requireLogin()
                }
                binding?.relativePane6?.setDebouncedClickListener { requireLogin() }
                binding?.layoutInfo?.setDebouncedClickListener {
                }
                binding?.titleText?.setDebouncedClickListener {
                    // The countdown is stopped before the title click is handed to the tracker.
                    getCountdownTimer()?.stop()
                    getTracker()?.onTitleClick(videoModel, getPosition())
                }
                binding?.iconDislike?.setDebouncedClickListener {
                    activity?.run {
                        VideoCommentsMoreSheet.newInstance(
                            CommentsListener(this@ForYouVideoFragment, home),
                            videoModel
                        )
                            .show(supportFragmentManager, "CommentsMore")
                    }
                }
                // Both animations are loaded once and shared by the playlist and related panels.
                val fabOpen = AnimationUtils.loadAnimation(activity, R.anim.fab_open)
                val fabClose = AnimationUtils.loadAnimation(activity, R.anim.fab_close)
                binding?.containerSide?.setDebouncedClickListener {
                    // When not fullscreen, both panels are made visible before fab_open starts, so
                    // the animation is seen. The close branch only runs fab_close on them.
                    if (isFullscreen().not()) {
                        setScrolling(true)
                        binding?.containerPlaylist?.showView()
                        binding?.containerRelated?.showView()
                        binding?.containerPlaylist?.startAnimation(fabOpen); binding?.containerRelated?.startAnimation(
                            fabOpen
                        )
                        binding?.textStatus?.text = getString(R.string.closeMore)
                        binding?.iconZoom?.showView()
                        binding?.iconDownload?.hideView()

                    } else {
                        setScrolling(false)
                        binding?.containerRelated?.startAnimation(fabClose); binding?.containerPlaylist?.startAnimation(
                            fabClose
                        )
                        binding?.textStatus?.text = getString(R.string.more)
                        binding?.iconZoom?.hideView()
                        binding?.iconDownload?.showView()
                        // Runs in this fragment's own coroutine scope on Dispatchers.c().
                        launch(Dispatchers.c()) {
                            HideControlsCoroutine(true)
                        }

                    }
                }
                // Profile and action clicks stay locked until the ad was watched or can be skipped at once
                binding?.avatarTwo?.setDebouncedClickListener {
                    // Null ad flags fail this check, so taps are ignored until the ad state is
                    // filled in.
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
                // Related and stats taps use the same ad gate as the profile taps above.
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

}
