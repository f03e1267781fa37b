package com.lantelix.tv.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.os.Handler
import android.util.Log

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.exoplayer2.k2
import com.google.android.exoplayer2.x1
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.c_2
import com.google.firebase.database.q
import com.google.firebase.firestore.FirebaseFirestore
import com.lantelix.tv.R
import com.lantelix.tv.adapter.CommentsAdapter
import com.lantelix.tv.bottomsheet.VideoCommentsSheet
import com.lantelix.tv.callbacks.FeedCallback
import com.lantelix.tv.databinding.ItemVideoLayoutBinding
import com.lantelix.tv.home.HomePOJO
import com.lantelix.tv.kotlin.utils.hideView
import com.lantelix.tv.kotlin.utils.isNullOrBlank
import com.lantelix.tv.kotlin.utils.showView
import com.lantelix.tv.models.CommentModel
import com.lantelix.tv.user.LoginActivity
import com.lantelix.tv.utilities.AppConstants

import kotlinx.coroutines.CoroutineScope

import org.json.JSONObject

class ForYouVideoFragment : Fragment(), CoroutineScope {

    private var activityRequestCode: Int = 12566
    private var handler: Handler? = null
    private var hideControlsRunnable: Runnable? = null
    private var isMuted = false
    private var isPrepared = false

    private fun dismissCommentsSheet() {
        // Exceptions from dismiss are printed and swallowed so callers carry on.
        try {
            commentsSheet?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private var commentsSheet: VideoCommentsSheet? = null
    private var firestore: FirebaseFirestore? = null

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

    lateinit var commentsAdapter: CommentsAdapter


    private fun deleteComment(commentModel: CommentModel) {
        val TAG = "Comments"
        try {

            // A video_id of "abc" gives the path "videos/abc/comments". The delete result is only
            // logged, and a null firestore does nothing.
            firestore?.collection("videos/" + VideoCommentsSheet.currentVideo.video_id + "/comments")
                    ?.document(commentModel.documentId)?.delete()
                    ?.addOnSuccessListener { Log.d(TAG, "DocumentSnapshot successfully deleted!") }
                    ?.addOnFailureListener { e -> Log.w(TAG, "Error deleting document", e) }
        } catch (e: Exception) {
            Log.e("Error", "Error deleting comment")
        }

    }

    private fun incrementLikeCount() {
        try {

            if (videoModel?.like_count?.isNullOrBlank() == true) {

                val count: Int? = videoModel?.like_count?.toInt()
                if (count != null && count >= 0) {

                    // For example, "41" becomes "42". notifyChange runs only after the new value
                    // is stored.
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

                // toInt throws NumberFormatException on non-numeric text, and the catch below
                // swallows it.
                val count: Int? = videoModel?.like_count?.toInt()
                // Floors the count at zero: "1" becomes "0", and "0" is left unchanged.
                if (count != null && count > 0) {

                    videoModel?.like_count = (count-1).toString()
                    videoModel?.notifyChange()
                }
            }
        } catch (e: Exception) {
            Log.e("Error", "Error decreasing count")
        }

    }


    private var lastClickTime: Long = 0



    private fun hideControls() {
        binding?.buttonPlay?.hideView()
        binding?.relativePane1?.hideView()
    }


    private fun toggleMute() {
        try {
            // Only react while the player shown in the view is playing without an error
            val viewPlayer = binding?.playerView?.player
            if (viewPlayer?.isPlaying == true) {
                if (viewPlayer?.A() == null) {

                    // isBuffering set to true marks the muted state, and the next call unmutes.
                    if (!isBuffering) {
                        isBuffering = true
                        // The current volume is read before it is set to 0f, so the else branch
                        // can restore it.
                        volume = player?.L0()
                        player?.d1(0f)
                        layoutBinding?.buttonPlay?.context?.let { context ->
                            layoutBinding?.buttonPlay?.background = ContextCompat.getDrawable(context, R.drawable.ic_mute)
                        }
                        // Both branches reschedule hiding so the controls disappear after each
                        // toggle.
                        scheduleHideControls()
                    } else {
                        isBuffering = false
                        // With no stored volume this falls back to 0f, so the player stays silent
                        // after unmuting.
                        player?.d1(volume ?: 0.0f)
                        layoutBinding?.buttonPlay?.context?.let { context ->
                            layoutBinding?.buttonPlay?.background = ContextCompat.getDrawable(context, R.drawable.ic_unmute)
                        }
                        scheduleHideControls()
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("Error", "Error handling controls")
        }
    }


    private var adHelper: FeedCallback? = null


    private var videoModel: HomePOJO? = null
    private var player: k2? = null
    private var playerListener: x1.e_2? = null
    private var commentsQuery: q? = null
    private var pageIndex = 0
    private var binding: ItemVideoLayoutBinding? = null


    private fun animateLiveLike(snapshot: c_2, email: String) {
        try {

            // Only animate likes coming from other users on a live video
            if (snapshot.f()?.equals(email) != false || videoModel?.isLive != true) {
                return
            }

            // Continues only when both animSwipe and animStar return false from p(). A null
            // binding also ends here.
            if (binding?.animSwipe?.p() != false || binding?.animStar?.p() != false) {
                return
            }

            binding?.animStar?.s()
            binding?.animStar?.showView()

            binding?.animStar?.e(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    layoutBinding?.animStar?.hideView()
                }
            })

        } catch (e: Exception) {
            Log.e("Error","Error animating for live like")
        }
    }


    private var eventData: JSONObject = JSONObject()

    private fun requireLoginForComments() {
        // Comments need both the stored logged-in flag and a non-null d() from FirebaseAuth.
        if (AppConstants.sharedPrefs.getBoolean(AppConstants.loggedInKey,false)
                && FirebaseAuth.getInstance().d() != null) {
            showCommentsSheet()
        } else {
            val intent = Intent(activity, LoginActivity::class.java)
            intent.putExtra("sources", "CommentLive")
            // The result comes back to this fragment tagged with activityRequestCode.
            startActivityForResult(intent, activityRequestCode)
            // overridePendingTransition applies to the activity start made just before it.
            activity?.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top)
        }
    }

    companion object

}
