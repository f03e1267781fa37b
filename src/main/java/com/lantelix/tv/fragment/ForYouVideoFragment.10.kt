package com.lantelix.tv.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.k2
import com.google.android.exoplayer2.x1
import com.google.firebase.database.b_2
import com.google.firebase.database.f_2
import com.google.firebase.database.q
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.x
import com.lantelix.tv.R
import com.lantelix.tv.adapter.CommentsAdapter
import com.lantelix.tv.bottomsheet.VideoCommentsSheet
import com.lantelix.tv.databinding.ItemVideoLayoutBinding
import com.lantelix.tv.home.HomePOJO
import com.lantelix.tv.home.UserStatus
import com.lantelix.tv.homePages.HomeActivity
import com.lantelix.tv.k.FeedCallback
import com.lantelix.tv.k.VideoActionListener
import com.lantelix.tv.kotlin.utils.AdCountDownTimer
import com.lantelix.tv.kotlin.utils.KotlinUtils
import com.lantelix.tv.kotlin.utils.hideView
import com.lantelix.tv.kotlin.utils.isNotNullOrBlank
import com.lantelix.tv.kotlin.utils.showView
import com.lantelix.tv.models.CommentModel
import com.lantelix.tv.utilities.AppConstants
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class ForYouVideoFragment  : Fragment(),CoroutineScope{

    companion object

    var startTime: Long = 0L
    private var earnings: Double = 0.0
    var viewStartTime: Long? = null
    var viewEndTime: Long? = null
    var watchedDuration: Long = 0L
    var videoDuration: Long = 0L
    var controller: AdCountDownTimer? = null
    private var chatListener: x? = null
    var commentList: ArrayList<CommentModel>? = null
    var commentsListener: x? = null
    var countdownTimer: AdCountDownTimer? = null
    var isPrepared: Boolean = false
    private var player : k2? = null
    private var loadJob: Job? = null
    var videoModel : HomePOJO? = null
    var liveReference: b_2? = null
    var viewersQuery: q? = null
    private var binding : ItemVideoLayoutBinding? = null
    private var chatQuery: q? = null
    var playerListener : x1.e_2? = null
    var progressBar: ProgressBar? = null
    var actionCallback : VideoActionListener? = null
    var adHelper : FeedCallback? = null
    var isMuted: Boolean = false
    lateinit var commentsAdapter: CommentsAdapter
    // Created in onResume, so it may not be initialized yet.
    private lateinit var job: Job
    private var dataSnapshot: f_2? = null
    private var firestore: FirebaseFirestore? = null
    private var isLoading2 : Boolean = false
    var lastPosition: Long? = null
    var isSheetOpen: Boolean = false
    var commentsSheet: VideoCommentsSheet? = null
    private var isTracked: Boolean = false
    var isRefreshing: Boolean = false
    private var feedItems: ArrayList<UserStatus> = arrayListOf()
    var currentIndex = -1
    private var activityRequestCode = 12566
    var playbackVolume: Float? = 0.0F
    var isReady: Boolean = false
    var seekPosition: Long = 0L
    var pageIndex: Int = 0
    /**
     * Reading this before onResume has assigned job throws, because job is lateinit; with
     * skipFeedResume set it is never assigned by onResume.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job


    fun onVideoScrolled(){
        try{
            actionCallback?.onVideoHidden(videoModel,currentIndex)
            stopPlayer()
            if (::job.isInitialized){
                job.cancel()
            }
            logEvents(true)
            try {
                // These run on GlobalScope, not on this fragment's scope, so cancelling job just
                // above does not stop them.
                GlobalScope.launch (Dispatchers.Main){
                    async { scrollCheck(this@ForYouVideoFragment) }
                    async { scrollRefresh(this@ForYouVideoFragment) }
                    async { scrollUpdate(this@ForYouVideoFragment) }
                }
            } catch (e: Exception) {
                Log.e("Error", "Error in disabling animation")
            }
            isMuted = true
        }catch (e: Exception){
            Log.e("Error","Error pausing")
        }

    }

    fun reloadPlayer(){
        try{
            GlobalScope.launch (Dispatchers.Main){
                async { reloadPlayerCoroutine(this@ForYouVideoFragment) }
            }

        }catch (e: Exception){
            Log.e("Error","Error releasing player")
        }
    }

    fun setVideoCategories(video_categories: ArrayList<UserStatus>){
        feedItems = video_categories
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this fragment's request code with RESULT_OK is handled; cancelled or other results
        // are ignored.
        if (requestCode == activityRequestCode && resultCode == Activity.RESULT_OK){
            handleActivityResult()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.item_video_layout,container,false)
        try{
            binding?.setHome(videoModel)
            try{
                // Only the first feed item whose title matches the category id text gives the
                // label; with no match the label is cleared.
                val labels = feedItems.filter {
                    it.title == videoModel?.categoryId.toString()
                }.toCollection(ArrayList())
                if (labels.isNotEmpty()){
                    getItemBinding()?.setText(labels[0].label)
                }else{
                    getItemBinding()?.setText("")
                }
            }catch (e: Exception){
                Log.e("Error","Error on binding url to player")
            }
            binding?.setChannel(actionCallback)
            try{
                // A player is built only when the view holds none and a video is set; live items
                // and recorded items take different setup paths.
                if (binding?.playerView?.player == null){
                    if (videoModel != null){
                        if (videoModel?.isLive == true){
                            initializePlayer()
                        }else{
                            prepareVideoPlayer()

                        }
                    }

                }
            }catch (e: Exception){
                Log.e("Error","Error in player $e")
            }
            initViews()
        }catch (e: Exception){
            Log.e("Error","Error in player creation")
        }
        // Together with onSaveInstanceState clearing its bundle, no saved state is ever restored
        // here.
        savedInstanceState?.clear()

        // The badge animates only on the first page, and is not restarted if an animation is
        // already attached.
        if (currentIndex == 0){
            val animation = binding?.animBadge?.animation
            if (animation == null){
                startBadgeAnimation()
            }
        }

        // Both checks need an explicit false, so a null video, isLive or liked skips the like
        // animation.
        if (videoModel?.isLive == false){
            if (videoModel?.liked == false && KotlinUtils.isHighlightSlot(currentIndex)){
                if (videoModel?.animateNewLike == true){
                    playNewLikeAnimation()
                }
            }
        }
        if(videoModel?.isAdvertisement == true){
            try {
                if(videoModel?.video_description?.isNotNullOrBlank() == true){
                    binding?.readMoreText?.text=videoModel?.video_description
                    binding?.readMoreText?.showView()
                    // Forces the pending binding now so the description text set above is not
                    // overwritten later.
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

    override fun onDestroy() {
        super.onDestroy()
        if (::job.isInitialized){
            job.cancel()
        }
        // releasePlayer also runs in onDestroyView, so it must tolerate being called twice.
        releasePlayer()
    }

    override fun onDestroyView() {super.onDestroyView()
        releasePlayer()
        // Removed with the view so the listener does not outlive the binding it updates.
        commentsListener?.remove()
    }

    override fun onPause() {
        super.onPause()
        try {
            binding?.playerView?.player?.pause()
            controller?.pause()
        } catch (e: Exception) {
            Log.e("Error", "Error pausing")
        }

        if (videoModel?.isLive == true) {
            // Unregistered only when a snapshot is held; nulling it below keeps a later pause from
            // unregistering the same count again.
            dataSnapshot?.apply {
                KotlinUtils.unregisterWatchCount(activity = activity,viewers = this,video = this@ForYouVideoFragment.videoModel)
            }
            stopLiveUpdates()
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


    override fun onResume() {
        super.onResume()
        if (!AppConstants.skipFeedResume) {
            // A fresh SupervisorJob each resume, because onVideoScrolled and onDestroy cancel the
            // previous one, and coroutines launched in this scope under a cancelled job would not
            // run.
            job = SupervisorJob()
            adHelper?.onFragmentResumed(this)

            if (activity is HomeActivity) {
                // Playback restarts only while the live sheet is closed and only when hosted by
                // HomeActivity.
                if (!HomeActivity.liveSheetShowing) {
                   startPlayback()
                        GlobalScope.launch(Dispatchers.Main) {
                            async { resumePlayback(this@ForYouVideoFragment) }
                        }
                }

            }


        } else {
            // This path neither recreates job nor notifies adHelper, and it runs on the default
            // dispatcher, not Main.
            GlobalScope.launch {
                onResumeCoroutine2()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Clearing the bundle means nothing from this fragment is saved across recreation.
        outState.clear()
    }




    fun hidePlayerControls(){
        try{
            pausePlayback()
            binding?.buttonPause?.showView()
            progressBar?.hideView()
        }catch (e: Exception){
            Log.e("Error","Error releasing player")
        }
    }

    fun playLikeAnimation(){
        try{
            if (videoModel?.isLive == true){
                // Only the animation view matching the item type (live, ad, or other) is touched,
                // and only when its p() check is true.
                if (binding?.animSwipe?.p() == true){
                    binding?.animSwipe?.h()
                    binding?.animSwipe?.hideView()
                }
            }else if(videoModel?.isAdvertisement == true){

                if(binding?.animPlay?.p() == true){
                    binding?.animPlay?.h()
                    binding?.animPlay?.hideView()
                }
            }
            else{
                if (binding?.animSubscribe?.p() == true){
                    binding?.animSubscribe?.h()
                    binding?.animSubscribe?.hideView()
                }
            }
        }catch (e: Exception){
            Log.e("Error","Error animating view")
        }
    }

    fun playLiveLikeAnimation(){
        try{
            if (videoModel?.isLive == true){
                if (binding?.animStar?.p() == true){
                    binding?.animStar?.h()
                    binding?.animStar?.hideView()
                }
            }
        }catch (e: Exception){
            Log.e("Error","Error animating view")
        }
    }

    fun clearBottomMargin(){
        videoModel?.apply {
            this.bottomMargin = false
            // notifyChange pushes the new margin flag to the bound layout.
            notifyChange()
        }
    }
}
