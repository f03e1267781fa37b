package com.lantelix.tv.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.widget.Toast
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.k2
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.lantelix.tv.AppUtils
import com.lantelix.tv.adapter.CommentsAdapter
import com.lantelix.tv.bottomsheet.VideoCommentsSheet
import com.lantelix.tv.databinding.ItemVideoLayoutBinding
import com.lantelix.tv.home.HomePOJO
import com.lantelix.tv.home.UserStatus
import com.lantelix.tv.homePages.HomeActivity
import com.lantelix.tv.k.CommentActionListener
import com.lantelix.tv.k.FeedCallback
import com.lantelix.tv.k.VideoActionListener
import com.lantelix.tv.kotlin.utils.AdCountDownTimer
import com.lantelix.tv.kotlin.utils.gone
import com.lantelix.tv.kotlin.utils.visible
import com.lantelix.tv.models.CommentModel
import com.lantelix.tv.utilities.ApiCallback
import com.lantelix.tv.utilities.ApiRequester
import com.lantelix.tv.utilities.AppConstants
import androidx.fragment.app.Fragment
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.b
import kotlinx.coroutines.d
import org.json.JSONObject

class ForYouVideoFragment : Fragment(),CoroutineScope {

    var binding: ItemVideoLayoutBinding? = null

    private var videoModel: HomePOJO? = null
    private var gestureController: AdCountDownTimer? = null
    private var player: k2? = null

    var countdownTimer: AdCountDownTimer? = null

    private var firestore: FirebaseFirestore? = null
    private var dataSnapshot: DatabaseReference? = null
    private var databaseReference: ChildEventListener? = null
    var databaseQuery: ValueEventListener? = null
    var eventReference: ValueEventListener? = null
    private var playerEventListener: Player.e_2? = null
    private var lastUpdatedAt: Long? = null
    var actionCallback: VideoActionListener? = null

    lateinit var commentsAdapter: CommentsAdapter
    private var viewStartTime = 0L
    private var elapsedTime = 0L

    private var adHelper: FeedCallback? = null
    private var isCommentsOpen = false
    private var feedItems = ArrayList<UserStatus>()
    private var isLoading = false
    private var isLoading2 = false
    private var comments: ArrayList<CommentModel>? = null
    private val hideControlsRunnable2: Runnable = Runnable { hidePlayerControls() }
    private val handler2: Handler = Handler(Looper.getMainLooper())
    var currentIndex = -1
    var lastPlayTime = 0L
    private var eventData: JSONObject = JSONObject()
    private var playbackRatio: Double = 0.0

    /**
     * Shows the pane and the play button, then schedules the hide 1000 ms later. Removing pending
     * callbacks first means repeated calls restart the delay instead of queueing several hides.
     */
    private fun scheduleHideControls() {
        hideVideoControls()
        handler2.removeCallbacks(hideControlsRunnable2)
        handler2.postDelayed(hideControlsRunnable2, 1000L)
    }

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
                            // The failure text from the server is shown to the user as given.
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

    private fun hideLiveViews() {
        try {
            // Only live items restore the notify icon, the content and the header. The tracker is
            // told only when bottomMargin is also true.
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
     * Does nothing when the item or its video_id is null. The listener is kept in eventReference
     * so unregisterListeners can remove it later.
     */
    private fun registerViewerCountListener(reference: DatabaseReference?, item: HomePOJO?) {
        if (item != null) {
            try {
                val videoId = item.video_id
                if (videoId != null) {
                    eventReference = object : ValueEventListener {
                        override fun onDataChange(snapshot: DataSnapshot) {
                            // The snapshot is ignored. The item only tells its bound views to
                            // re-read their values.
                            item.notifyChange()
                        }

                        override fun onCancelled(error: DatabaseError) {}
                    }
                    val listener = eventReference
                    if (listener != null) {
                        reference?.child("live_session")?.child(videoId)?.child("watch")
                            ?.child("viewerCount")?.d(listener)
                    }
                }
            } catch (e: Exception) {
                Log.e("Error", "Error registering video watch")
            }
        }
    }

    /**
     * Watches live_session/<video_id>/state. The listener is kept in databaseQuery for later
     * removal, and nothing is registered without a video_id.
     */
    private fun registerStreamStateListener(reference: DatabaseReference?, item: HomePOJO?) {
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
                            ?.d(listener)
                    }
                }
            } catch (e: Exception) {
                Log.e("Error", "Error registering video watch")
            }
        }
    }

    private fun showCommentsSheet() {
        actionCallback?.onCommentsOpen()
        val activity = activity
        if (activity != null) {
            videoModel?.let {
                commentsSheet = VideoCommentsSheet.newInstance(
                    it,
                    object : CommentActionListener {
                        // Inline comments are hidden while the sheet is open, and the player is
                        // reset.
                        override fun onDialogShown() {
                            videoModel?.isViewAllCommentsShown = true
                            videoModel?.showComments = false
                            videoModel?.hasMoreComments = false
                            videoModel?.notifyChange()
                            onPlayerReset()
                        }

                        override fun onDismiss() {
                            videoModel?.isViewAllCommentsShown = false
                            videoModel?.showComments = true
                            // More comments are flagged only when the adapter holds at least 2
                            // items. With 0 or 1 the flag is false.
                            videoModel?.hasMoreComments = commentsAdapter.itemCount >= 2
                            videoModel?.notifyChange()
                            hideLiveViews()
                        }

                        override fun onCommentPosted(
                            commentData: MutableMap<String, Any>,
                            uniqueKey: String,
                        ) {
                            val chronometer = binding?.chronometer
                            if (chronometer != null) {
                                // Seconds since the chronometer base, truncated. A base of 10000
                                // and a current time of 75500 give 65. When there is no binding,
                                // the key is left out.
                                val t = TimeUnit.MILLISECONDS.toSeconds(
                                    SystemClock.elapsedRealtime()
                                            - chronometer.base
                                )
                                commentData["commentedAfter"] = t
                            }
                            firestore?.let {
                                // Using uniqueKey as the document id means a repeated post with
                                // the same key writes the same document again rather than adding a
                                // second one.
                                it.collection("videos/${video?.video_id}/comments").document(uniqueKey)
                                    .o(commentData)
                                    .addOnSuccessListener { voi -> onCommentSaved(voi) }
                                    .addOnFailureListener { exception ->
                                        onCommentFailed(
                                            exception
                                        )
                                    }
                            }
                        }

                        private fun onCommentSaved(unused: Void?) {
                        }

                        private fun onCommentFailed(exception: java.lang.Exception) {
                            Toast.makeText(
                                this@ForYouVideoFragment.activity,
                                "ERROR $exception", Toast.LENGTH_SHORT
                            ).show()
                            Log.d("TAG", "$exception")
                        }

                        override fun onUserSelected(userId: String, source: String) {
                            actionCallback?.onCommentUserSelected(userId, source)
                        }
                    }
                )
                commentsSheet?.show(activity.supportFragmentManager, "Comments")
            }
        }
    }

    private fun hideVideoControls() {
        binding?.relativePane1?.visible()
        binding?.buttonPlay?.visible()
    }

    private fun startCountdown() {
        try {
            countdownTimer = null
            countdownTimer =
                object : AdCountDownTimer(
                    3000L,
                    1000L
                ) {
                    // The tracker gets the index this fragment holds. It is -1 when currentIndex
                    // was never assigned.
                    override fun onComplete() {
                        binding?.textCounter?.gone()
                        actionCallback?.onCountdownFinished(videoModel, currentIndex)
                        countdownTimer?.cancel()
                    }

                    // Clearing the field lets later null checks treat the countdown as over.
                    override fun onFinish() {
                        countdownTimer = null
                    }

                    override fun onTick(millisUntilFinished: Long) {
                        // toSeconds truncates, so adding 1 makes the display count 3, 2, 1. For
                        // example, 2999 ms left shows 3 and 999 ms left shows 1, so 0 is never
                        // shown.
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

    private fun updateVideoStatus() {
        // The position is read here, before the throttled block, and truncated to whole seconds:
        // 12750 ms is reported as 12.
        val player = binding?.playerView?.player ?: return
        val endTime = player.currentPosition / 1000
        GlobalScope.d(Dispatchers.b()) {
            // Throttles reporting to one call per 500 ms. elapsedRealtime is monotonic, so
            // wall-clock changes cannot skip or repeat a report.
            if (SystemClock.elapsedRealtime() - lastPlayTime > 500L) {
                lastPlayTime = SystemClock.elapsedRealtime()
                AppUtils().reportVideoView(
                    activity,
                    videoModel,
                    endTime,
                    "forYou"
                )
                videoModel?.isMarkedAsSeen = true
                videoModel?.notifyChange()
            }
        }
    }

    private fun releasePlayer() {
        try {
            GlobalScope.d(Dispatchers.c()) {
                b {
                    // The view's reference is cleared together with the field, so neither keeps
                    // the old player.
                    binding?.playerView?.player = null
                    player = null
                }
            }
        } catch (e: Exception) {
            Log.e("Error", "Error releasing")
        }
    }

    /**
     * Each field is nulled after removal, so a second call finds nothing to remove.
     */
    private fun unregisterListeners() {
        databaseReference?.let { dataSnapshot?.removeEventListener(it) }
        databaseReference = null
        eventReference?.let { dataSnapshot?.removeEventListener(it) }
        eventReference = null
        databaseQuery?.let { dataSnapshot?.removeEventListener(it) }
        databaseQuery = null
    }

    private fun resumeVideo() {
        try {
            val activity = activity
            // Playback resumes only when homeState is 1, nothing is busy, the host is HomeActivity
            // and its selected bottom item id is 1. Otherwise this does nothing.
            if (activity != null && AppConstants.homeState == 1 && !AppConstants.isBusy) {
                if (activity is HomeActivity) {
                    val bottomNav = activity.binding?.bottomNavigation?.selectedItemId
                    if (bottomNav == 1) {
                        if (binding?.playerView?.player != null) {
                            if (binding?.playerView?.player?.q() != null) progressBar?.visible()
                        }
                        if (videoModel?.isLive == true) {
                            // A null streamEnded counts as not false, so playback is skipped when
                            // the ended state is unknown.
                            if (videoModel?.streamEnded == false) {
                                // A null isLivePaused is treated as not paused.
                                if (videoModel?.isLivePaused == null || videoModel?.isLivePaused == false) {
                                    preparePlayer(true)
                                }
                            }
                        } else {
                            initializePlayer(true)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("Error", "Error resuming")
        }
    }

    companion object
}
