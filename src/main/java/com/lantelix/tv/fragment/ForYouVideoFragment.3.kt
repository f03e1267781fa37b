package com.lantelix.tv.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.airbnb.lottie.k_2
import com.airbnb.lottie.t.e_2
import com.google.android.exoplayer2.k2
import com.google.android.exoplayer2.x1
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.q
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.MetadataChanges
import com.google.firebase.firestore.Query
import com.lantelix.tv.adapter.CommentsAdapter
import com.lantelix.tv.application.Lantelix
import com.lantelix.tv.bottomsheet.VideoCommentsSheet
import com.lantelix.tv.databinding.ItemVideoLayoutBinding
import com.lantelix.tv.home.HomePOJO
import com.lantelix.tv.home.UserStatus
import com.lantelix.tv.k.CommentActionListener
import com.lantelix.tv.k.FeedCallback
import com.lantelix.tv.k.VideoActionListener
import com.lantelix.tv.kotlin.utils.AdCountDownTimer
import com.lantelix.tv.kotlin.utils.hideView
import com.lantelix.tv.kotlin.utils.showView
import com.lantelix.tv.models.CommentModel
import com.lantelix.tv.utilities.AppConstants
import com.lantelix.tv.utilities.AppHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.l1
import kotlinx.coroutines.launch
import kotlinx.coroutines.u0

import org.json.JSONObject

import java.util.ArrayList

class ForYouVideoFragment : Fragment(), CoroutineScope {

    companion object {
    }

    private var activityRequestCode = 12566
    private var hasLoaded: Boolean = false
    private var eventData = JSONObject()
    private var pageIndex: Int = 1
    private var loadJob: l1? = null
    private var isMuted: Boolean = false
    private var duration: Long? = null
    private var player: k2? = null
    private var videoModel: HomePOJO? = null
    private var isCommentsOpen: Boolean = false
    private var commentsSheet: VideoCommentsSheet? = null
    private var isLoading: Boolean = false
    private var dataSnapshot: DatabaseReference? = null
    var databaseReference: ChildEventListener? = null
    var binding: ItemVideoLayoutBinding? = null
    private var eventReference: q? = null
    var commentsListener: ListenerRegistration? = null
    private var commentsQuery: q? = null
    private var isLoading2: Boolean = false
    private var currentIndex: Int = -1
    private var feedItems: ArrayList<UserStatus> = arrayListOf()
    private var lastClickTime: Long = 0

    private var fullscreen: Boolean = false
    private var playerListener: x1.e_2? = null
    var actionCallback: VideoActionListener? = null
    private var adHelper: FeedCallback? = null



    private var countdownTimer: AdCountDownTimer? = null

    /**
     * Keeping one stored Runnable lets Handler.removeCallbacks cancel a pending post of that same
     * instance.
     */
    private var hideControlsRunnable: Runnable = Runnable { hideControls() }
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
     */
    private var handler: Handler = Handler()

    private var isPaused: Boolean = false

    private var hideControlsRunnable2 = Runnable { updateBadgeVisibility() }
    private var handler2 = Handler()
    var starttime: Long = 0
    var lastPlayTime: Long = -1L
    private var lastUpdatedAt: Long? = null
    private var trackSelector = com.google.android.exoplayer2.w2.u.b_2(Lantelix.context()).a()
    private var job: l1? = null

    private var viewStartTime: Long = 0
    private var controller: AdCountDownTimer? = null
    var autoplayEnabled = true
    lateinit var commentsAdapter: CommentsAdapter

    private var bufferedPosition: Long?= null
    private var playbackRatio: Double = 0.0
    private var playbackSpeed: Float? = 0.0f
    private var progressBar: ProgressBar? = null
    private var comments = arrayListOf<CommentModel>()
    private var firestore: FirebaseFirestore? = null

    // Hides the badge that matches the kind of video shown
    private fun updateBadgeVisibility() {
        // Live is checked before advertisement, so a video flagged as both only hides textCaption.
        if(videoModel?.isLive == true) binding?.textCaption?.hideView()
        else if(videoModel?.isAdvertisement == true) binding?.textExtra?.hideView()
        else {
            binding?.textInfo?.hideView()}
    }

    private fun showSwipeHint() {
        try {
            // Preferences are loaded from the activity on first use and shared through
            // AppConstants.
            if (AppConstants.sharedPrefs == null) AppConstants.sharedPrefs = AppHelper.getPreferences(activity)

            // The key defaults to true, so the hint shows until the preference is stored as false.
            if (AppConstants.sharedPrefs.getBoolean("showSwipeAnimation", true)) {
                // The asset is set only while the view reports no animation.
                if (binding?.animBadge?.animation == null) {
                    binding?.animBadge?.q(true)
                    binding?.animBadge?.setAnimation("swipeup.json")
                }

                binding?.animBadge?.showView()
                binding?.animBadge?.s()
                isCommentsOpen = true
            }

        } catch (e: Exception) {
            // Animation failures are only logged so they cannot crash the feed.
            Log.e("Error", "Error animating view")
        }
    }

    private fun setupCommentsAdapter() {
        try {
            // The adapter and layout manager are built only once. Every call still registers a new
            // snapshot listener and replaces commentsListener.
            if(!this::commentsAdapter.isInitialized) {
                commentsAdapter = CommentsAdapter(comments, object : CommentActionListener {
                    override fun onDeleteComment(commentsModel: CommentModel) {
                        deleteCommentFrom(commentsModel)
                    }

                    override fun onUserClick(userId: String, source: String) {
                        actionCallback?.openProfile(userId, source)
                    }

                    override fun onCommentClick(commentsModel: CommentModel) {
                    }
                }, true)

                val layoutManager:LinearLayoutManager = LinearLayoutManager(activity)
                // With reverseLayout, position 0 is drawn at the bottom. If the list keeps query
                // order, the newest comment shows lowest.
                layoutManager.reverseLayout = true
                binding?.recyclerComments?.layoutManager = layoutManager
                // Fixed size tells RecyclerView that adapter changes don't resize it, so it can
                // skip a full relayout.
                binding?.recyclerComments?.setHasFixedSize(true)
                binding?.recyclerComments?.adapter = commentsAdapter
            }

            GlobalScope.launch(u0.b()) {
                // Only the two most recent comments are fetched. postedAt is sorted descending, so
                // the newest comment comes first.
                firestore?.collection("videos/${video?.video_id}/comments")?.orderBy("postedAt", Query.Direction.DESCENDING)?.limit(2)?.let {
                    // MetadataChanges.INCLUDE makes the listener also fire on metadata-only
                    // changes, such as pending local writes or the switch from cache to server
                    // data.
                    commentsListener = it.addSnapshotListener(MetadataChanges.INCLUDE, CommentsListener(this@ForYouVideoFragment))
                }
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    private fun setupBeatAnimation() {
        try {
            binding?.animLoading?.showView()
            binding?.animLoading?.s()
            binding?.animLoading?.setOnClickListener {
                onLikeClicked(
                    it
                )
            }
            // Cancel and end both swap the animation back to iconBadge, so an interrupted
            // animation leaves the same state as a finished one.
            binding?.animLoading?.e(object : AnimatorListenerAdapter() {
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

    private fun onLikeClicked(it: View?) {
        if(binding?.animLoading?.p() == true) binding?.animLoading?.h()
        binding?.animLoading?.hideView()
        binding?.iconBadge?.showView()
        // A tap on the animation is forwarded to the overlay's click listener, so it acts like a
        // tap on the overlay. callOnClick does nothing if no listener is set.
        binding?.layoutOverlay?.callOnClick()
    }

    private fun setupLikeAnimation() {
        try {
            binding?.animLike?.showView()
            binding?.animLike?.s()
            // Tints the whole animation white
            binding?.animLike?.g(e_2("**"), k_2.E) { createTintFilter(it) }
            binding?.animLike?.setOnClickListener {
                onBeatClicked(
                    it
                )
            }
            // Cancel and end run the same cleanup, so the view is hidden and the like state reset
            // whether the animation finishes or is interrupted by a tap.
            binding?.animLike?.e(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    super.onAnimationCancel(animation)
                    binding?.animLike?.hideView()
                    incrementLikeCount()
                    // Clearing the flag and notifying observers lets anything bound to the video
                    // see the reset.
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
     * The argument is ignored, so every matched keypath gets the same filter. SRC_ATOP paints
     * white only where the source is opaque, which keeps the shapes and recolors them.
     */
    private fun createTintFilter(it: com.airbnb.lottie.x.b_2?): ColorFilter {
        return PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
    }

    private fun onBeatClicked(it: View?) {
        if(binding?.animLike?.p() == true) binding?.animLike?.h()
        binding?.animLike?.hideView()
        binding?.layoutOverlay?.callOnClick()
    }

    private fun registerVideoWatch() {
        try {
            // The device id is read once and captured by both callbacks below.
            var deviceId = Settings.Secure.getString(activity?.contentResolver, Settings.Secure.ANDROID_ID)
            // Nothing is registered when there is no video or it has no id.
            videoModel?.video_id?.let { videoId ->
                databaseReference = object : ChildEventListener {
                    // Added and changed device entries are handled the same way. Removals, moves
                    // and cancellation are ignored.
                    override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                        animateLiveLikeFrom(snapshot, deviceId)
                    }

                    override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                        animateLiveLikeFrom(snapshot, deviceId)
                    }

                    override fun onChildRemoved(snapshot: DataSnapshot) {
                    }

                    override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {
                    }

                    override fun onCancelled(error: DatabaseError) {
                    }
                }
                databaseReference?.let { listener ->
                    dataSnapshot?.child("live_session")?.child(videoId)?.child("like")?.child("devices")?.a(
                        listener
                    )
                }
            }


        } catch (ex: Exception) {
            Log.e("Error", "Error registering video watch")
        }
    }
}
