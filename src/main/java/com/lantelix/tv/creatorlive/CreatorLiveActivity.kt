/*
 * Runs a creator's live broadcast from the camera through a fixed set of phases: preview with a
 * microphone level check, preparation while the server sets up a stream, a countdown, the live
 * session, and an ended screen. The current phase is held as boolean flags on the data binding.
 * applyUiState switches those flags by number and starts the work for the new phase. A successful
 * requestStream stores the channel, video and session ids and watches the channel node. When that
 * node reports "started", its ingest URL is kept and the countdown begins. The countdown's end
 * registers the viewer, like, state and comment listeners and starts the session timer. An RTMP
 * failure raises the error flag, and enableAutoRetry calls restartStream five seconds later.
 */
package com.lantelix.tv.creatorlive

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.os.SystemClock
import android.os.Vibrator
import android.provider.Settings
import android.util.Log
import android.view.SurfaceHolder
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.MetadataChanges
import com.google.firebase.firestore.Query
import com.lantelix.tv.R
import com.lantelix.tv.adapter.CommentsAdapter
import com.lantelix.tv.bottomsheet.VideoCommentsSheet
import com.lantelix.tv.databinding.ActivityCreatorLiveBinding
import com.lantelix.tv.home.HomePOJO
import com.lantelix.tv.home.VideoStats
import com.lantelix.tv.listeners.CommentActionListener
import com.lantelix.tv.listeners.CommentActionListener2
import com.lantelix.tv.listeners.SnackbarActionListener
import com.lantelix.tv.kotlin.utils.KotlinUtils
import com.lantelix.tv.kotlin.utils.hideView
import com.lantelix.tv.kotlin.utils.setDebouncedClickListener
import com.lantelix.tv.kotlin.utils.showView
import com.lantelix.tv.models.CommentModel
import com.lantelix.tv.models.CustomSnackbarModel
import com.lantelix.tv.models.StreamModel
import com.lantelix.tv.models.StreamingChannelModel
import com.lantelix.tv.utilities.ApiCallback
import com.lantelix.tv.utilities.ApiRequester
import com.lantelix.tv.utilities.AppConstants
import com.lantelix.tv.utilities.AppHelper
import com.lantelix.tv.utilities.NetworkUtils
import com.lantelix.tv.utilities.PulseInterpolator
import com.pedro.encoder.input.video.CameraHelper
import com.pedro.rtmp.utils.ConnectCheckerRtmp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext

/**
 * Implements the RTMP connection callbacks, the preview surface callbacks and CoroutineScope. Its
 * context is the main dispatcher plus job, so every launch and async inside the class runs on the
 * main thread and is cancelled when onDestroy cancels job.
 */
class CreatorLiveActivity : AppCompatActivity(), ConnectCheckerRtmp, SurfaceHolder.Callback, CoroutineScope {

    companion object {
        /**
         * Only FRONT_CAMERA is ever compared against, so any other cameraId value is treated as
         * the back camera, both in surfaceChanged and in sendConnectEvent.
         */
        private const val FRONT_CAMERA = 1
        private const val BACK_CAMERA = 2

        // The activity's steps as the helper classes of this package call them.
        @JvmStatic
        fun animateLiveLikeStatic(activity: CreatorLiveActivity, snapshot: DataSnapshot, deviceId: String) = activity.animateLiveLike(snapshot, deviceId)

        @JvmStatic
        fun applyUiStateStatic(activity: CreatorLiveActivity, state: Int) = activity.applyUiState(state)

        @JvmStatic
        fun resetStreamStateStatic(activity: CreatorLiveActivity) = activity.resetStreamState()

        @JvmStatic
        fun removeLiveDataListenerStatic(activity: CreatorLiveActivity) = activity.removeLiveDataListener()

        @JvmStatic
        fun switchCameraStatic(activity: CreatorLiveActivity) = activity.switchCamera()

        @JvmStatic
        fun updateUiStateStatic(activity: CreatorLiveActivity) = activity.updateUiState()

        /**
         * Gives outside callers read access to the private snackbar field, which holds the error
         * snackbar shown by showLiveError.
         */
        @JvmStatic
        fun getSnackbar(activity: CreatorLiveActivity): Snackbar? = activity.snackbar

        /**
         * Reads the private tip interval. The preparation loop also waits this long between tips.
         */
        @JvmStatic
        fun getInitialDelaySeconds(activity: CreatorLiveActivity): Long = activity.initialDelaySeconds
    }

    /**
     * Seconds spent preparing. Each tick of streamPreperationJob sets it to sessionLimitSeconds
     * minus the remaining count. It is reset to 0 when requestStream fails and in
     * resetStreamState.
     */
    var elapsedSeconds: Int = 0
    /**
     * Built once, on the first onResume. Some callers check isInitialized before using it. The
     * others rely on their surrounding try/catch if it is not yet built.
     */
    lateinit var rtmpInstance: com.pedro.rtplibrary.rtmp.RtmpCamera2
    private val rootPath: String
    private val sessionsPath: String
    private val channelNodeName: String
    /**
     * Upper bound on the preparation wait. The init block sets it to 180, and onResume replaces it
     * from preferences with the same default.
     */
    private var sessionLimitSeconds: Long
    /**
     * Read from preferences in onResume. This class only uses it through getPauseLimitSeconds.
     */
    private var pauseLimitSeconds: Long
    /**
     * First number shown by startCountDown. The init block sets it to 5, and requestStream
     * replaces it with the server's maxTimerSeconds, again with 5 as the default.
     */
    var countdownSeconds: Int
    var userFbId: String?
        private set
    /**
     * The init block runs after this initializer, so the value actually starts as true.
     * startCountDown sets it false while counting and true once live. restartStream reads it to
     * choose between going straight back to live and counting down again. It also gates the
     * automatic retry in showLiveError and onResume.
     */
    private var previewMode: Boolean = false
    /**
     * Set true by onConnectionFailedRtmp. Set false again by onConnectionSuccessRtmp,
     * restartStream and resetStreamState.
     */
    var rtmpFailed: Boolean = false
        private set
    val isRtmpFailedState: Boolean
        get() = rtmpFailed
    private var cameraId: Int = FRONT_CAMERA
    /**
     * Ingest URL passed to startStream. It comes either from the liveModel intent extra or from
     * the first input URL that liveDataListener reads.
     */
    private var rtmpUrl: String
    /**
     * Sent as the url of the connect event. It is "golive" from the init block and becomes
     * "golive_again" after the ended screen's button is used.
     */
    var sourceAction: String
    private var videoWidth: Int
    private var videoHeight: Int
    private var videoBitrate: Int
    var audioEnabled: Boolean
    /**
     * Starts empty and becomes "cross_button_clicked" after a back press or a tap on the close
     * icon. Every sendStreamStartEvent call passes it as the component category.
     */
    var exitReason: String
    /**
     * True while the menu's slide-down animation runs. handleBackAction and the go-back-live
     * button skip animateMenu while it is set, so a close cannot start twice.
     */
    private var animating: Boolean
    /**
     * Makes the ended screen fetch the viewer count only once per session. The go-live-again
     * button sets it back to true.
     */
    var viewerCountPending: Boolean
    /**
     * Created in onCreate. coroutineContext reads it, so any launch before onCreate would fail on
     * the uninitialized property.
     */
    private lateinit var job: Job
    private var channelId: String
    internal var videoId: String
    private var sessionId: String
    private var sessionStartedAt: Long = 0
    private var sessionsRef: DatabaseReference? = null
    /**
     * An alias of sessionsRef. Assigning it replaces the reference that every Realtime Database
     * read, write and listener removal in this class goes through.
     */
    internal var databaseReference: DatabaseReference?
        get() = sessionsRef
        set(value) { sessionsRef = value }
    private var firestore: FirebaseFirestore? = null
    private var snackbar: Snackbar? = null
    var commentsAdapter: CommentsAdapter? = null
        private set
    private var commentsSheet: VideoCommentsSheet? = null
    var likeListener: ChildEventListener? = null
    var liveCountListener: ValueEventListener? = null
    var liveStateListener: ValueEventListener? = null
    /**
     * The same list instance is handed to CommentsAdapter. The Firestore snapshot listener in
     * loadComments clears it and refills it before notifying the adapter.
     */
    val commentsList: ArrayList<CommentModel> = ArrayList()
    var commentsRegistration: ListenerRegistration? = null
    var viewersRegistration: ListenerRegistration? = null
    /**
     * A new recorder is created each time the preview branch of applyUiState runs.
     */
    lateinit var soundMeter: AudioRecorder2
    /**
     * Interval in seconds between preparation tips. The init block fixes it at 3.
     */
    private val initialDelaySeconds: Long
    lateinit var binding: ActivityCreatorLiveBinding
    lateinit var streamPreperationJob: Job
    lateinit var prepTextJob: Job
    lateinit var countDownJob: Job
    /**
     * Tips that the preparation phase shows in rotation. The first is shown at once and the next
     * every initialDelaySeconds.
     */
    val countdownMessages: ArrayList<String>
    /**
     * One Timer runs every sound meter task. onDestroy cancels it, and a cancelled Timer rejects
     * any further scheduling.
     */
    private val timer: Timer
    private var soundMeterTask: TimerTask? = null
    /**
     * The pending five-second retry, if any. enableAutoRetry replaces it, and restartStream clears
     * the reference once a retry has run.
     */
    var autoRetryJob: Job? = null
        private set
    internal var pendingJob: Job? = null
    private var lastViewerCount :Int = 0
    /**
     * The tip loop adds initialDelaySeconds to it on each tip, so it grows by 3 every 3 seconds
     * while preparing. It is reset on request failure and in resetStreamState.
     */
    var pausedSeconds :Int = 0

    /**
     * requestStream's success registers this on streaming_channel/<userFbId>/<channelId>. It
     * reacts only when the parsed model's status equals "started", ignoring case, and input_urls
     * holds at least one entry with a non-null url. It stays registered until
     * removeLiveDataListener detaches it.
     */
    val liveDataListener: ValueEventListener = object : ValueEventListener {
        override fun onCancelled(databaseError: DatabaseError) {
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            try {

                val model = dataSnapshot.getValue(StreamingChannelModel::class.java)

                // With a null model, model?.status is null, and equals on a null receiver against
                // "started" yields false, so the block is skipped.
                if (model?.status.equals("started", ignoreCase = true) && model != null) {
                    model.input_urls?.let {
                        if (it.size > 0) {
                            val rtmpUrlStr = it[0].url
                            rtmpUrlStr?.apply {
                                try {
                                    rtmpUrl = this

                                    // Cancelling the preparation job stops its countdown, so the
                                    // timeout no longer sends the screen back to preview once the
                                    // server has started the channel.
                                    if (this@CreatorLiveActivity::streamPreperationJob.isInitialized) {
                                        streamPreperationJob.cancel()
                                        binding.countdownAnimation.progress = 0f
                                    }

                                    if (this@CreatorLiveActivity::prepTextJob.isInitialized) {
                                        prepTextJob.cancel()
                                    }

                                    // The countdown begins only from the preparing phase. A later
                                    // "started" update while live or counting only overwrites
                                    // rtmpUrl and sends another connect event.
                                    if (binding.preparing == true) {
                                        applyUiState(3)
                                    }

                                    sendConnectEvent("success")

                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Read on every launch, so it always uses the current job. After onDestroy cancels job, any
     * new launch is cancelled at once.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Runs after the property initializers written above it, so values set here, such as
     * previewMode = true, replace those initializers.
     */
    init {
        rootPath = AppConstants.ROOT_PATH
        sessionsPath = "sessions"
        channelNodeName = "streaming_channel"
        sessionLimitSeconds = 180
        pauseLimitSeconds = 120
        countdownSeconds = 5
        userFbId = null
        previewMode = true
        rtmpUrl = ""
        sourceAction = "golive"
        videoWidth = 1280
        videoHeight = 720
        videoBitrate = 1500000
        audioEnabled = true
        exitReason = ""
        animating = false
        viewerCountPending = true
        channelId = ""
        videoId = ""
        sessionId = ""
        initialDelaySeconds = 3
        countdownMessages = arrayListOf(
            "Checking your internet speed",
            "Establishing connection with our systems",
            "This might take a couple of minutes please stand by",
            "Make sure you don't violate the community guidelines",
            "Make sure you have a quite surroundings to give a noise free experience to your viewers",
            "Make sure you device is held properly or on a stable surface to give a best viewing experience to your viewers",
            "Don't pause your stream for long durations",
            "Don't minimize or close your app"
        )
        timer = Timer()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window features have to be requested before the content view is set by the
        // DataBindingUtil call below.
        requestWindowFeature(Window.FEATURE_NO_TITLE) //will hide the title

        // Keeps the screen on for the whole activity, whatever the phase.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_creator_live)

        KotlinUtils.runIfRequired(this)

        // Must be assigned before any coroutine is launched, because coroutineContext reads it.
        job = Job()

    }

    /**
     * Lets outside callers choose restartStream's path: true goes straight back to live, false
     * counts down again.
     */
    fun setPreviewMode(previewMode: Boolean) {
        this.previewMode = previewMode
    }

    fun getPauseLimitSeconds(): Long = pauseLimitSeconds

    fun setSnackbar(snackbar: Snackbar?) {
        this.snackbar = snackbar
    }

    /** Retries the stream at once, as the automatic retry does when its count reaches zero. */
    fun updateUiState() = restartStream()

    /**
     * Pausing while live and not paused stops the RTMP output and reports a pause to the server.
     * binding.paused stays false, so onResume later calls resumeStream. While live, database and
     * Firestore listeners are removed and the chronometer stops; onResume registers them again. A
     * pending retry in the error phase is cancelled.
     */
    override fun onPause() {
        super.onPause()
        try {
            if (binding.paused == false && binding.live == true) {

                try {
                    if (rtmpInstance.isStreaming()) {
                        rtmpInstance.stopStream()
                    }
                    pauseStream()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            if (binding.countdown == true) {
                try {
                    // Clearing previewMode here makes a later restartStream go through the
                    // countdown again instead of jumping straight to live.
                    previewMode = false
                    cancelCountDown()
                    if (rtmpInstance.isStreaming()) {
                        rtmpInstance.stopStream()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            if (binding.live == true) {
                removeListeners()
                binding.timerChronometer.stop()
            }

            if (binding.streamError == true) {
                autoRetryJob?.cancel()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Cancelling job first stops the countdown, preparation, tip and retry coroutines. The sound
     * meter and timer are then shut down before the session ids and flags are cleared.
     */
    override fun onDestroy() {
        super.onDestroy()

        try {

            sessionsRef = null
            firestore = null

            if(::job.isInitialized) {
                job.cancel()
            }

            stopSoundMeter()
            timer.cancel()
            stopSessionTimer()
            resetStreamState()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // Only the first resume builds the camera, binds clicks and reads preferences. Later
            // resumes skip straight to the phase checks below.
            if (!::rtmpInstance.isInitialized) {

                // Hands the preview surface to the RTMP camera. The callback added next drives
                // surfaceChanged and surfaceDestroyed.
                rtmpInstance = com.pedro.rtplibrary.rtmp.RtmpCamera2(binding.cameraView, this)
                binding.cameraView.holder.addCallback(this)

                bindClickListeners()

                if (AppConstants.sharedPrefs == null) {
                    AppConstants.sharedPrefs = AppHelper.getPreferences(this)
                }

                // An empty string is stored when no user id is saved. removeLiveDataListener and
                // requestStream build the channel path from this value.
                userFbId = AppConstants.sharedPrefs.getString(AppConstants.USER_FB_ID_KEY, "")

                if (AppConstants.sharedPrefs == null) {
                    AppConstants.sharedPrefs = AppHelper.getPreferences(this)
                }
                // The defaults of 180 and 120 match the values set in the init block.
                sessionLimitSeconds = AppConstants.sharedPrefs.getInt(AppConstants.SESSION_LIMIT_KEY, 180).toLong()
                pauseLimitSeconds = AppConstants.sharedPrefs.getInt(AppConstants.PAUSE_LIMIT_KEY, 120).toLong()

                // Launching with a liveModel extra resumes an existing session: the ids and URL
                // come from the model and the phase flags go directly to live.
                if (intent?.extras?.containsKey("liveModel") == true) {

                    val model = intent?.extras?.getSerializable("liveModel") as StreamModel

                    rtmpUrl = model.streamRTMPurl ?: ""
                    channelId = model.streamChannelId ?: ""
                    sessionId = model.streamSessionId ?: ""
                    videoId = model.streamVideoId ?: ""

                    // The flags are set directly rather than through applyUiState(4). streamError
                    // and paused keep their current values, which are null on a fresh binding.
                    binding.preview = false
                    binding.preparing = false
                    binding.countdown = false
                    binding.live = true
                    binding.commentsEnabled = true
                    binding.ended = false
                    binding.menuOpen = false
                    binding.executePendingBindings()

                    removeLiveDataListener()
                } else {
                    // With no session passed in, the screen starts in preview, which starts the
                    // sound meter.
                    applyUiState(1)
                }
            }

            // A paused flag that is still null counts as not paused, so a fresh live session also
            // posts a resume.
            if ((binding.paused == false || binding.paused == null) && binding.live == true) {
                resumeStream()
            }

            if (binding.live == true) {
                initFirebaseAndListeners()
                loadStreamStartedAt()
            }

            // A resume during the countdown starts it again from countdownSeconds, posts goLive
            // again and writes state 4.
            if (binding.countdown == true) {
                binding.tvTimerSeconds.text = ""
                goLive()
                updateLiveState(4)
                startCountDown()
            }

            // Restarts a retry job kept from before the pause, if one exists. previewMode must be
            // true, that is, the failure came after the countdown.
            if (binding.streamError == true && previewMode) {
                autoRetryJob?.start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The flag is set at once on the callback's thread. The UI changes run on the main thread
     * through GlobalScope, so they are not cancelled with job.
     */
    override fun onConnectionFailedRtmp(reason: String) {
        rtmpFailed = true
        GlobalScope.launch(Dispatchers.Main) {
            // Failures outside the live and countdown phases leave the screen alone and only
            // record rtmpFailed.
            if (binding.live == true || binding.countdown == true) {
                cancelCountDown()

                if (rtmpInstance.isStreaming()) {
                    rtmpInstance.stopStream()
                }

                // State 5 adds only the error flag. applyUiState checks streamError before
                // countdown, so a failure mid-countdown still takes the error branch.
                applyUiState(5)

                if (binding.live == true) {
                    // Writes state 3 to the session's state node only when the failure happened
                    // while live.
                    updateLiveState(3)
                }
            }
        }
    }

    override fun onConnectionStartedRtmp(rtmpUrl: String) {
        if (binding.live == true) {
            // The session's state node gets 1 only while live. A connection opened during the
            // countdown writes nothing here.
            updateLiveState(1)
        }
    }

    override fun onConnectionSuccessRtmp() {
        rtmpFailed = false
    }

    override fun onNewBitrateRtmp(bitrate: Long) {
    }

    override fun onDisconnectRtmp() {

    }

    override fun onAuthErrorRtmp() {
    }

    override fun onAuthSuccessRtmp() {
    }

    /**
     * Called after the surface has been created and on each size change. Each call restarts the
     * preview with the current facing and the 1280×720 size.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        try {
            val facing = if (cameraId == FRONT_CAMERA) CameraHelper.Facing.FRONT else CameraHelper.Facing.BACK
            // start the camera preview
            rtmpInstance.startPreview(facing, videoWidth, videoHeight)

            try {
                if (binding.live == true || binding.countdown == true) {
                    // Null flags count as false. A fresh live or countdown screen therefore starts
                    // streaming, while a paused or failed one does not.
                    if ((binding.paused == false || binding.paused == null) && (binding.streamError == false || binding.streamError == null)) {
                        startStreaming()
                        return
                    }
                }

                // Reached only when streaming was not started above. An error flag schedules a new
                // retry because the surface has come back.
                if (binding.streamError == true) {
                    enableAutoRetry()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The stream is stopped before the preview because the stream draws from the preview's camera
     * frames.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        try {
            if (rtmpInstance.isStreaming()) {
                rtmpInstance.stopStream()
            }
            rtmpInstance.stopPreview()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {

    }

    /**
     * In preview a back action stops the sound meter and preview and finishes the activity. While
     * live or in error it toggles the pause/end menu. In the error case closing the menu brings
     * the error snackbar back, and opening it dismisses that snackbar. In preparing, countdown and
     * ended phases it does nothing.
     */
    private fun handleBackAction() {
        try {
            if (binding.preview == true) {

                stopSoundMeter()
                rtmpInstance.stopPreview()
                finish()
            } else if (binding.live == true || binding.streamError == true) {
                if (binding.menuOpen == true) {
                    if (!animating) {
                        if (binding.streamError == true) {
                            animateMenu(visible = false, hideOnEnd = true)
                        } else {
                            animateMenu()
                        }
                    }
                } else {
                    if (binding.streamError == true) {
                        snackbar?.dismiss()
                        snackbar = null
                    }
                    showFabMenu()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sets phase flags by number: 1 preview, 2 preparing, 3 countdown, 4 live, 6 ended. 5 only
     * raises streamError. Any other number leaves the flags unchanged. The side effects then
     * follow the first flag found true, checked in the order preview, preparing, streamError,
     * countdown, ended. State 4 matches none of these, so it only sets flags.
     */
    internal fun applyUiState(state: Int) {
        try {
            when (state) {
                1 -> {
                    binding.preview = true
                    binding.preparing = false
                    binding.countdown = false
                    binding.live = false
                    binding.streamError = false
                    binding.ended = false
                }
                2 -> {
                    binding.preview = false
                    binding.preparing = true
                    binding.countdown = false
                    binding.live = false
                    binding.streamError = false
                    binding.ended = false
                }
                3 -> {
                    binding.preview = false
                    binding.preparing = false
                    binding.countdown = true
                    binding.live = false
                    binding.streamError = false
                    binding.ended = false
                }
                4 -> {
                    binding.preview = false
                    binding.preparing = false
                    binding.countdown = false
                    binding.live = true
                    binding.streamError = false
                    binding.ended = false
                }
                5 -> {
                    binding.streamError = true
                }
                6 -> {
                    binding.preview = false
                    binding.preparing = false
                    binding.paused = false
                    binding.countdown = false
                    binding.live = false
                    binding.streamError = false
                    binding.ended = true
                }
                else -> {
                }
            }

            binding.executePendingBindings()

            // Every 500 ms, starting at once, the recorder's amplitude is sampled. A reading of
            // 700 plays the meter animation if it is idle, and a reading of 300 rewinds and
            // cancels it. The recorder writes to test.3gp in the external cache directory.
            if (binding.preview == true) {
                // audio off while previewing
                rtmpInstance.disableAudio()
                soundMeter = AudioRecorder2()
                soundMeter.start("${externalCacheDir?.absolutePath}/test.3gp")

                // animate the sound meter while the microphone picks up sound
                val task = object : TimerTask() {
                    override fun run() {
                        try {
                            if (soundMeter.getAmplitude() > 500.0) {
                                runOnUiThread {
                                    try {
                                        if (!binding.soundMeterAnimation.isAnimating) {
                                            binding.soundMeterAnimation.playAnimation()
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            } else {
                                runOnUiThread {
                                    try {
                                        if (binding.soundMeterAnimation.isAnimating) {
                                            binding.soundMeterAnimation.progress = 0f
                                        }
                                        binding.soundMeterAnimation.cancelAnimation()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                soundMeterTask = task
                timer.scheduleAtFixedRate(task, 0, 500)
            } else if (binding.preparing == true) {
                stopSoundMeter()
                // audio on
                rtmpInstance.enableAudio()
                var messageIndex = 0
                binding.countdownAnimation.playAnimation()
                if (countdownMessages.size > 0) {
                    binding.tvPreparationDesc.text = countdownMessages[0]
                    val fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in)
                    fadeIn.duration = 800
                    prepTextJob = launch {
                        async {
                            // rotate the preparation tips while the stream is being set up
                            while (true) {
                                delay(TimeUnit.SECONDS.toMillis(initialDelaySeconds))
                                pausedSeconds += initialDelaySeconds.toInt()
                                // The index wraps with the list size. With the eight built-in tips
                                // it runs 0, 1, …, 7 and back to 0.
                                messageIndex = (messageIndex + 1) % countdownMessages.size
                                binding.tvPreparationDesc.text = countdownMessages[messageIndex]
                                binding.tvPreparationDesc.startAnimation(fadeIn)
                            }
                        }
                    }
                } else {
                    binding.tvPreparationDesc.text = getString(R.string.preparation_desc)
                }
                // requestStream is started without waiting. The flow then emits
                // sessionLimitSeconds down to 0, one value per second after a one-second delay.
                // With 180, remaining 169 arrives about 12 seconds in and gives elapsedSeconds 11.
                // Value 0 arrives after about 181 seconds and returns to preview, unless
                // liveDataListener or a request failure cancels the job first.
                streamPreperationJob = launch {
                    async {
                        requestStream()
                    }
                    (sessionLimitSeconds downTo 0).toList().asFlow()
                        .onEach { delay(1000) }
                        .collect { remaining ->
                            elapsedSeconds = (sessionLimitSeconds - remaining).toInt()
                            if (remaining == 0L) {
                                removeLiveDataListener()
                                if (this@CreatorLiveActivity::prepTextJob.isInitialized) {
                                    prepTextJob.cancel()
                                }
                                applyUiState(1)
                            }
                        }
                }
            } else if (binding.streamError == true) {
                // With the menu open, the error screen waits. animateMenu with hideOnEnd calls
                // showLiveError once the menu has closed.
                if (binding.menuOpen == false || binding.menuOpen == null) {
                    removeListeners()
                    showLiveError()
                }
            } else if (binding.countdown == true) {
                // The stream is started as soon as the countdown phase begins, so the countdown
                // runs while the connection opens. The channel listener is removed because the
                // ingest URL has already been received.
                goLive()
                async {
                    removeLiveDataListener()
                    updateLiveState(4)
                    if (::rtmpInstance.isInitialized) {
                        startStreaming()
                    }
                }
                startCountDown()
            } else if (binding.ended == true) {
                try {
                    // Reading the count once prevents the value from being fetched again if
                    // applyUiState(6) runs repeatedly, for example from the state listener.
                    if (viewerCountPending) {
                        viewerCountPending = false
                        async {
                            sessionsRef?.child("live_session")?.child(videoId)?.child("watch")?.child("viewerCount")?.get()
                                ?.addOnSuccessListener { snapshot ->
                                    val viewerCount = snapshot.getValue(Long::class.java) ?: 0L
                                    // A missing or zero count shows "0". Any other value goes
                                    // through AppHelper.formatCompactCount.
                                    if (viewerCount == 0L) {
                                        binding.tvViewerCount.text = "0"
                                    } else {
                                        binding.tvViewerCount.text = AppHelper.formatCompactCount(viewerCount)
                                    }
                                }
                        }
                    }
                    loadSessionMessage()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (::rtmpInstance.isInitialized) {
                    rtmpInstance.stopPreview()
                    binding.endedAnimation.playAnimation()
                }

                // The gradient spans the text the view holds when this line runs. The count
                // fetched above arrives later through its success listener.
                val measureText = binding.tvViewerCount.paint.measureText(binding.tvViewerCount.text.toString())
                val gradient = LinearGradient(
                    0f, 0f, measureText, binding.tvViewerCount.textSize,
                    intArrayOf(
                        ContextCompat.getColor(this, R.color.stats_color_start),
                        ContextCompat.getColor(this, R.color.stats_color_end)
                    ),
                    floatArrayOf(0f, 1f),
                    Shader.TileMode.CLAMP
                )
                binding.tvViewerCount.paint.shader = gradient
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Writes the number to live_session/<videoId>/state on the IO dispatcher. This class writes 1
     * on connection start, 3 on failure and 4 when the countdown begins. registerLiveStateListener
     * acts only on 6.
     */
    internal fun updateLiveState(state: Int) {
        try {
            GlobalScope.launch(Dispatchers.IO) {
                async {
                    sessionsRef?.child("live_session")?.child(videoId)?.child("state")?.setValue(state)
                }
            }
        } catch (e: Exception) {
            Log.e("Error", "Error updating state on failure")
        }
    }

    /**
     * Clears every phase flag except streamError and refreshes all bindings. It then schedules a
     * retry when previewMode is true and shows a snackbar whose action schedules one too. The
     * snackbar is kept so a back action can dismiss it.
     */
    private fun showLiveError() {
        try {
            launch(Dispatchers.Main) {
                binding.preview = false
                binding.preparing = false
                binding.countdown = false
                binding.live = false
                binding.paused = false
                binding.ended = false
                binding.notifyChange()

                if (previewMode) {
                    enableAutoRetry()
                }

                KotlinUtils.showCustomSnackbar(
                    this@CreatorLiveActivity,
                    binding.clCreatorLiveParent,
                    CustomSnackbarModel(
                        getString(R.string.stream_interuppted),
                        getString(R.string.try_again)
                    ),
                    object : SnackbarActionListener {
                        override fun onSnackbarCreated(snackbar: Snackbar) {
                            this@CreatorLiveActivity.snackbar = snackbar
                        }

                        override fun onActionClicked() {
                            enableAutoRetry()
                        }
                    })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * previewMode is false while counting, so a failure here retries through the countdown. With
     * the default 5, the digits 5, 4, 3, 2 and 1 each appear after one second, with a zoom and a
     * 100 ms vibration. At about six seconds the 0 value switches the screen to live.
     */
    private fun startCountDown() {

        try {
            previewMode = false

            val zoomAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_bounce)
            zoomAnimation.interpolator = PulseInterpolator(1, 0.0)

            val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

            hideView(binding.tvTimerSeconds)
            hideView(binding.tvSeconds)
            countDownJob = launch {
                (countdownSeconds downTo 0).toList().asFlow()
                    .onEach { delay(1000) }
                    .collect { second ->
                        if (second > 0) {
                            binding.tvTimerSeconds.text = second.toString()
                            showView(binding.tvTimerSeconds)
                            showView(binding.tvSeconds)
                            binding.tvTimerSeconds.startAnimation(zoomAnimation)
                            vibrator.vibrate(100)
                        } else {
                            hideView(binding.tvTimerSeconds)
                            hideView(binding.tvSeconds)
                            // Set back to true once live, so a later failure goes straight back to
                            // live instead of counting down again.
                            previewMode = true
                            applyUiState(4)
                            // Live now: the viewer count, likes, state and comments are watched
                            // and the session timer runs from the server's start time.
                            initFirebaseAndListeners()
                            loadStreamStartedAt()
                        }
                    }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called only from the first onResume, so each view gets exactly one listener.
     */
    private fun bindClickListeners() {

        binding.ivClose.setDebouncedClickListener {
            try {
                exitReason = "cross_button_clicked"
                handleBackAction()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        binding.vShade.setDebouncedClickListener {
            try {
                if (binding.live == true) {
                    handleBackAction()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        binding.ivSwitchCamera.setDebouncedClickListener {
            switchCamera()
        }

        binding.lLSwitchCamera.setDebouncedClickListener {
            switchCamera()
        }

        binding.lLGoLive.setDebouncedClickListener {
            // No state changes when offline. Only the toast is shown.
            if (!NetworkUtils.isOnline(this)) {
                Toast.makeText(this, "Please check your Internet connection and try again.", Toast.LENGTH_LONG).show()
            } else {
                applyUiState(2)
            }
        }

        // The RTMP session stays open while paused: video is muted and audio disabled instead of
        // stopping the stream. Then the server is told and the event is sent.
        binding.tvPauseStream.setDebouncedClickListener {
            try {
                if (rtmpInstance.isStreaming()) {
                    rtmpInstance.getGlInterface().muteVideo()
                    rtmpInstance.disableAudio()
                }
                binding.paused = true
                binding.executePendingBindings()
                pauseStream()
                sendStreamStartEvent(exitReason, "pause_stream_clicked")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        binding.tvGoBackLive.setDebouncedClickListener {
            try {

                binding.paused = false
                binding.executePendingBindings()
                if (!animating) {
                    animateMenu()
                }

                // Audio comes back only if the creator had not muted it with the audio button.
                rtmpInstance.getGlInterface().unMuteVideo()
                if (audioEnabled) {
                    rtmpInstance.enableAudio()
                }
                resumeStream()
                sendStreamStartEvent(exitReason, actionUrl = "resume")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        binding.btnClose.setDebouncedClickListener {
            try {
                sendStreamStartEvent(exitReason, "cancel")
                handleBackAction()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // The stream is stopped before endStream moves the screen to the ended phase.
        binding.tvEndStream.setDebouncedClickListener {
            try {
                animateMenu()
                if (rtmpInstance.isStreaming()) {
                    rtmpInstance.stopStream()
                }
                sendStreamStartEvent(exitReason, "end_stream_clicked")
                endStream()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // audioEnabled also decides the audio state that startStreaming and the resume button
        // apply later.
        binding.ivAudio.setDebouncedClickListener {
            try {
                if (audioEnabled) {
                    audioEnabled = false
                    rtmpInstance.disableAudio()
                    binding.ivAudio.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_mute))
                } else {
                    audioEnabled = true
                    rtmpInstance.enableAudio()
                    binding.ivAudio.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_unmute))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        binding.tvViewAllComments.setDebouncedClickListener {
            showCommentsSheet()
        }
        binding.rlLiveComment.setDebouncedClickListener {
            showCommentsSheet()
        }
        // Going back to preview starts the sound meter again. The ended screen's animation,
        // message and one-time viewer count are reset for the next session.
        binding.tvGoLiveAgain.setDebouncedClickListener {
            try {

                applyUiState(1)
                sourceAction = "golive_again"
                binding.endedAnimation.cancelAnimation()
                binding.endedAnimation.progress = 0f
                binding.tvSessionMsg.text = ""
                binding.tvSessionMsg.setBackgroundResource(0)
                hideView(binding.tvSessionMsg)
                viewerCountPending = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        binding.tvLiveClose.setDebouncedClickListener {
            try {
                finish()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Setting a listener makes these views clickable, so taps on them are consumed and do not
        // reach views behind them.
        binding.topDivider.setOnClickListener {
        }
        binding.endText.setOnClickListener {
        }
    }

    /**
     * The sheet is built from a HomePOJO holding the current video id and user id. The listener
     * below writes posted comments to Firestore and swaps the inline comments in and out around
     * the sheet.
     */
    private fun showCommentsSheet() {
        val post = HomePOJO()
        post.video_id = videoId
        post.fb_id = userFbId

        commentsSheet = VideoCommentsSheet.newInstance(post, object : CommentActionListener {
            override fun onUserProfileClicked(userId: String, source: String) {
            }

            override fun onCommentPosted(commentData: MutableMap<String, Any>, uniqueKey: String) {
                // commentedAfter is the whole number of seconds since the session started. A start
                // 90,500 ms ago gives 90. With sessionStartedAt still 0 it is the seconds since
                // the epoch.
                val difference = Date().time - sessionStartedAt
                commentData["commentedAfter"] = TimeUnit.MILLISECONDS.toSeconds(difference)
                firestore?.apply {
                    collection("videos/$videoId/comments").document(uniqueKey)
                        .set(commentData)
                        .addOnSuccessListener {
                        }
                        .addOnFailureListener { e ->
                            Toast.makeText(this@CreatorLiveActivity, "ERROR $e", Toast.LENGTH_SHORT).show()
                            Log.d("TAG", e.toString())
                        }
                }
            }

            override fun onDialogShown() {
                binding.commentsOpen = true
                binding.commentsEnabled = true
                binding.showViewAll = false
                binding.notifyChange()
                hideComments()
            }

            override fun onDismiss() {
                binding.commentsOpen = false
                binding.commentsEnabled = true
                // With two or more adapter items the "view all" link appears again once the sheet
                // closes.
                binding.showViewAll = (commentsAdapter?.itemCount ?: 0) >= 2

                binding.notifyChange()
                showLiveComments()
            }
        })

        commentsSheet?.show(supportFragmentManager, "Comments")
    }

    /**
     * Only for live or countdown. Each call registers the three database listeners again, so
     * removeListeners runs before the next call from onResume. Comments load again whenever
     * removeListeners has dropped their registration.
     */
    private fun initFirebaseAndListeners() {
        try {
            if (binding.live == true || binding.countdown == true) {

                // Both instances are fetched again on demand because onDestroy and
                // resetStreamState set them to null.
                if (sessionsRef == null) {
                    sessionsRef = FirebaseDatabase.getInstance().reference
                }

                if (firestore == null) {
                    firestore = FirebaseFirestore.getInstance()
                }

                registerLiveCountListener(sessionsRef)
                registerLikeListener()
                registerLiveStateListener(sessionsRef)
                if (commentsAdapter == null || commentsRegistration == null) {
                    loadComments()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Closes the pause/end menu with a 250 ms slide. The shade and close button stay disabled
     * until it ends. With the default visible = true the inline comments reappear afterwards. With
     * visible false, hideOnEnd true and an error flag, the error screen is shown again instead.
     * The catch path restores the same end state.
     */
    private fun animateMenu(visible: Boolean = true, hideOnEnd: Boolean = false) {
        try {
            val animation: Animation = AnimationUtils.loadAnimation(this, R.anim.slide_down_menu)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    animating = true
                }

                override fun onAnimationEnd(animation: Animation) {
                    animating = false
                    binding.vShade.isEnabled = true
                    binding.btnClose.isEnabled = true
                    binding.menuOpen = false
                    binding.executePendingBindings()
                    if (visible) {
                        showLiveComments()
                    } else if (binding.streamError == true && hideOnEnd) {
                        showLiveError()
                    }
                }

                override fun onAnimationRepeat(animation: Animation) {
                }
            })
            animation.setDuration(250)

            binding.btnClose.isEnabled = false
            binding.vShade.isEnabled = false
            // The menu holds either the pause or the go-back-live button, depending on the paused
            // flag, so only that one is animated.
            if (binding.paused == true) {
                binding.tvGoBackLive.startAnimation(animation)
            } else {
                binding.tvPauseStream.startAnimation(animation)
            }

            binding.tvEndStream.startAnimation(animation)
        } catch (e: Exception) {
            animating = false
            binding.vShade.isEnabled = true
            binding.btnClose.isEnabled = true
            binding.menuOpen = false
            binding.executePendingBindings()
            showLiveComments()
            e.printStackTrace()
        }
    }

    /**
     * Opens the menu with a 350 ms animation after hiding the inline comments, which leaves room
     * for the buttons.
     */
    private fun showFabMenu() {
        try {
            val animation: Animation = AnimationUtils.loadAnimation(this, R.anim.fab_open)
            animation.setDuration(350)
            hideComments()
            binding.menuOpen = true
            binding.executePendingBindings()
            if (binding.paused == true) {
                binding.tvGoBackLive.startAnimation(animation)
            } else {
                binding.tvPauseStream.startAnimation(animation)
            }
            binding.tvEndStream.startAnimation(animation)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Posts the channel, session and video ids to the pause endpoint. The response is not read.
     */
    private fun pauseStream() {
        async {
            try {
                val jsonObject = buildSessionJson()
                ApiRequester.postWithAuth(this@CreatorLiveActivity,AppConstants.PAUSE_STREAM_URL, jsonObject, object:ApiCallback{
                    override fun success(resp: String) {
                    }

                    override fun failure(resp: String) {
                    }

                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The ended screen is applied at once, without waiting for the end request to finish.
     */
    private fun endStream() {

        async {
            try {
                val jsonObject = buildSessionJson()
                ApiRequester.postWithAuth(this@CreatorLiveActivity,AppConstants.END_STREAM_URL, jsonObject, object:ApiCallback{
                    override fun success(resp: String) {
                    }

                    override fun failure(resp: String) {
                    }

                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        applyUiState(6)
    }

    /**
     * Posts the same id payload to the resume endpoint. The response is not read.
     */
    private fun resumeStream() {

        async {
            try {
                val jsonObject = buildSessionJson()
                ApiRequester.postWithAuth(this@CreatorLiveActivity,AppConstants.RESUME_STREAM_URL, jsonObject, object:ApiCallback{
                    override fun success(resp: String) {
                    }

                    override fun failure(resp: String) {
                    }

                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Ids not yet received from the server are sent as empty strings.
     */
    @Throws(JSONException::class)
    fun buildSessionJson() :JSONObject {
        val json = JSONObject().apply {
            put("channelId",channelId)
            put("sessionId",sessionId)
            put("videoId",videoId)
        }
        return json
    }

    private fun animateLiveLike(snapshot: DataSnapshot, deviceId: String) {
        try {
            // Likes from this device's own ANDROID_ID are skipped. Only one animation plays at a
            // time, and only while live.
            if (snapshot.key?.equals(deviceId) == false) {
                if (binding.live == true && !binding.laLiveGroupLike.isAnimating) {
                    binding.laLiveGroupLike.playAnimation()
                    showView(binding.laLiveGroupLike)
                    // The listener removes itself when the animation ends, so repeated likes do
                    // not pile up listeners.
                    binding.laLiveGroupLike.addAnimatorListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            hideView(binding.laLiveGroupLike)
                            binding.laLiveGroupLike.removeAnimatorListener(this)
                        }
                    })
                }
            }

        } catch (e: Exception) {
            Log.e("Error", "Error animating for live like")
        }
    }

    /**
     * The viewer count at live_session/<videoId>/watch/viewerCount is copied into
     * binding.elapsedTime. sendStreamStartEvent later reports that value as viewers_count. A
     * missing value gives 0.
     */
    private fun registerLiveCountListener(usersRef: DatabaseReference?) {
        try {
            GlobalScope.launch(Dispatchers.IO) {
                liveCountListener = object : ValueEventListener {
                    override fun onCancelled(databaseError: DatabaseError) {}

                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        try {
                            binding.elapsedTime = dataSnapshot.getValue(Long::class.java) ?: 0L
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                // The listener object is kept in liveCountListener so removeListeners can detach
                // it from the same path.
                liveCountListener?.let { listener ->
                    usersRef?.child("live_session")?.child(videoId)?.child("watch")?.child("viewerCount")
                        ?.addValueEventListener(listener)
                }
            }
        } catch (e: Exception) {
            Log.e("Error", "Error registering video watch")
        }
    }

    /**
     * Listens under live_session/<videoId>/like/devices. Each added child is passed to
     * animateLiveLike with this device's id, so the creator's own likes are ignored.
     */
    private fun registerLikeListener() {
        try {

            val deviceId: String = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

            GlobalScope.launch(Dispatchers.IO) {
                // A child listener also reports the children that already exist when it is
                // attached. Because animateLiveLike plays only when idle, those start at most one
                // animation.
                likeListener = object : ChildEventListener {
                    override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                        animateLiveLike(snapshot, deviceId)
                    }

                    override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {}

                    override fun onChildRemoved(snapshot: DataSnapshot) {}

                    override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}

                    override fun onCancelled(databaseError: DatabaseError) {}
                }
                likeListener?.let { listener ->
                    sessionsRef?.child("live_session")?.child(videoId)?.child("like")?.child("devices")
                        ?.addChildEventListener(listener)
                }
            }

        } catch (e: Exception) {
            Log.e("Error", "Error registering video watch")
        }
    }

    /**
     * With a known server start time, the chronometer's base is moved back by the time already
     * elapsed, so it shows time since the stream started. With 0 it counts from this call.
     */
    fun startSessionTimer() {
        try {
            if (sessionStartedAt > 0) {
                binding.timerChronometer.base = SystemClock.elapsedRealtime() - KotlinUtils.getTimeDifferenceFromNow(sessionStartedAt)
            }

            binding.timerChronometer.start()
            showView(binding.lLSessionTimer)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The adapter and its reversed layout are created only once. The Firestore query is registered
     * on every call. The two newest comments by postedAt arrive newest first, and the reversed
     * layout draws the first item at the bottom.
     */
    private fun loadComments() {
        try {
            if (commentsAdapter == null) {
                commentsAdapter = CommentsAdapter(commentsList,object :CommentActionListener2{
                    override fun onUserAction(userId: String, source: String) {
                    }

                    override fun onDelete(commentsModel: CommentModel) {
                        deleteComment(commentsModel)
                    }

                    override fun onReport(commentsModel: CommentModel) {
                    }
                },true)

                binding.rvLiveComments.layoutManager = LinearLayoutManager(this).apply {
                    reverseLayout = true
                }
                binding.rvLiveComments.setHasFixedSize(true)
                binding.rvLiveComments.adapter = commentsAdapter
            }
            GlobalScope.launch(Dispatchers.IO) {

                firestore?.apply {
                    commentsRegistration = collection("videos/$videoId/comments")
                        .orderBy("postedAt",Query.Direction.DESCENDING)
                        .limit(2)
                        .addSnapshotListener(this@CreatorLiveActivity, MetadataChanges.INCLUDE) { dataSnapshot, _ ->
                            if (dataSnapshot != null) {
                                commentsList.clear()
                                for (doc in dataSnapshot.documents) {
                                    doc.toObject(CommentModel::class.java)?.let { comment ->
                                        commentsList.add(comment)
                                    }
                                }
                                commentsAdapter?.notifyDataSetChanged()
                                // The "view all" link appears only when the two-item limit is
                                // reached.
                                binding.showViewAll = commentsList.size >= 2
                                binding.executePendingBindings()
                            }
                        }
                }
            }

            loadNewJoinedUsers()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Watches the two newest entries in videos/<videoId>/viewers by createdAt. The registration is
     * stored so removeListeners and resetStreamState can remove it.
     */
    private fun loadNewJoinedUsers() {
        try {
            GlobalScope.launch(Dispatchers.IO) {

                firestore?.apply {
                    viewersRegistration = collection("videos/$videoId/viewers").orderBy("createdAt", Query.Direction.DESCENDING).limit(2)
                        .addSnapshotListener(this@CreatorLiveActivity, MetadataChanges.INCLUDE) { snapShot, exception ->
                        }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Deletes the comment's document by its documentId under the current video. Success and
     * failure are only logged.
     */
    private fun deleteComment(postModel :CommentModel) {

        try {
            firestore?.apply {
                collection("videos/$videoId/comments")
                    .document(postModel.documentId)
                    .delete()
                    .addOnSuccessListener { Log.d("Comments", "DocumentSnapshot successfully deleted!") }
                    .addOnFailureListener { e -> Log.w("Comments", "Error deleting document", e) }
            }
        } catch (e: Exception) {
            Log.e("Error", "Error deleting comment")
        }
    }

    /**
     * The path is rebuilt from the current userFbId and channelId. It matches the registration in
     * requestStream only while channelId is unchanged.
     */
    private fun removeLiveDataListener() {
        try {
            userFbId?.let { fbId ->
                sessionsRef?.child(channelNodeName)?.child(fbId)?.child(channelId)?.removeEventListener(liveDataListener)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each database listener is removed from the path built from the current videoId and then set
     * to null, so a second call does nothing. Callers must run this before videoId is cleared.
     */
    private fun removeListeners() {
        try {

            likeListener?.let {
                sessionsRef?.child("live_session")?.child(videoId)?.child("like")?.child("devices")?.removeEventListener(it)
            }

            likeListener = null

            liveCountListener?.let {
                sessionsRef?.child("live_session")?.child(videoId)?.child("watch")?.child("viewerCount")?.removeEventListener(it)
            }

            liveCountListener = null

            liveStateListener?.let {
                sessionsRef?.child("live_session")?.child(videoId)?.child("state")?.removeEventListener(it)
            }

            liveStateListener = null

            commentsRegistration?.remove()
            commentsRegistration = null
            viewersRegistration?.remove()
            viewersRegistration = null

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun resetStreamState() {
        try {
            // Listeners are removed first because their removal paths still need the videoId that
            // is cleared next.
            removeListeners()
            channelId = ""
            videoId = ""
            sessionId = ""
            sessionStartedAt = 0L
            lastViewerCount = 0
            pendingJob?.cancel()
            commentsRegistration?.remove()
            commentsRegistration = null
            viewersRegistration?.remove()
            viewersRegistration = null
            firestore = null
            commentsSheet = null
            commentsList.clear()
            previewMode = false
            rtmpFailed = false
            commentsAdapter?.notifyDataSetChanged()
            commentsAdapter = null
            binding.paused = false
            binding.streamError = false
            binding.showViewAll = false
            binding.elapsedTime = 0L
            audioEnabled = true
            binding.ivAudio.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_unmute))
            binding.executePendingBindings()
            elapsedSeconds = 0
            pausedSeconds = 0
            stopSessionTimer()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * With previewMode true, the failure came after the countdown, so the screen returns straight
     * to live and the listeners, timer and stream start again. Otherwise the whole countdown runs
     * again, with goLive, state 4 and streaming started at its beginning. Neither path goes
     * through applyUiState.
     */
    private fun restartStream() {
        try {
            if (previewMode) {
                rtmpFailed = false
                binding.preview = false
                binding.preparing = false
                binding.countdown = false
                binding.live = true
                binding.paused = false
                binding.menuOpen = false
                binding.streamError = false
                binding.ended = false
                binding.tvTimerSeconds.text = ""
                binding.notifyChange()
                if (::rtmpInstance.isInitialized) {
                    // Any half-open stream is stopped so that startStreaming, which skips when
                    // already streaming, opens a new connection.
                    rtmpInstance.stopStream()
                }
                initFirebaseAndListeners()
                loadStreamStartedAt()
                startStreaming()
                snackbar = null
                // Only the reference is dropped. The retry coroutine that reached this point has
                // already finished its count.
                autoRetryJob = null
            } else {
                rtmpFailed = false
                binding.preview = false
                binding.preparing = false
                binding.countdown = true
                binding.live = false
                binding.streamError = false
                binding.tvTimerSeconds.text = ""
                binding.ended = false
                goLive()
                updateLiveState(4)
                startStreaming()
                startCountDown()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Also sets the live flag, because animateMenu and the sheet's dismissal call this to return
     * to the live view.
     */
    private fun showLiveComments() {
        try {

            binding.live = true
            binding.notifyChange()
            showView(binding.rvLiveComments)
            showView(binding.rlLiveComment)
            val commentsCount = commentsAdapter?.getUserCount()?:0
            if (commentsCount >= 2) {
                binding.showViewAll = true
                binding.executePendingBindings()
            }
        } catch (e: Exception) {
            Log.e("Error", "Error in view switching")
        }
    }

    internal fun hideComments() {
        try {
            hideView(binding.rlLiveComment)
            hideView(binding.tvViewAllComments)
            hideView(binding.rvLiveComments)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Posts the channel, session and video ids to the go-live endpoint when the countdown starts.
     * The response is not read.
     */
    private fun goLive() {

        async {

            try {
                val json = JSONObject().apply {
                    put("channelId",channelId)
                    put("sessionId",sessionId)
                    put("videoId",videoId)
                }

                ApiRequester.postWithAuth(this@CreatorLiveActivity,AppConstants.GO_LIVE_URL, json, object:ApiCallback{
                    override fun success(resp: String) {
                    }

                    override fun failure(resp: String) {
                    }

                })

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Asks the server for a portrait stream. On failure the message is shown, the channel listener
     * is detached, preparation is cancelled with its counters reset, and the screen returns to
     * preview.
     */
    private fun requestStream() {
        try {
            val json = JSONObject()
            json.put("outputMode", "portrait")
            ApiRequester.postWithAuth(this, AppConstants.START_STREAM_URL, json, object : ApiCallback {
                override fun failure(resp: String) {
                    try {
                        Toast.makeText(this@CreatorLiveActivity, resp, Toast.LENGTH_SHORT).show()
                        removeLiveDataListener()
                        if (this@CreatorLiveActivity::streamPreperationJob.isInitialized) {
                            streamPreperationJob.cancel()
                            binding.countdownAnimation.progress = 0f
                            elapsedSeconds = 0
                        }
                        if (this@CreatorLiveActivity::prepTextJob.isInitialized) {
                            prepTextJob.cancel()
                            pausedSeconds = 0
                        }
                        applyUiState(1)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun success(resp: String) {
                    try {
                        // A reply that arrives after preparation was cancelled is ignored, so no
                        // listener is attached for a stale request.
                        if (!streamPreperationJob.isCancelled) {
                            val jsonObject = JSONObject(resp)
                            channelId = jsonObject.optString("channelId", "")
                            videoId = jsonObject.optString("videoId", "")
                            sessionId = jsonObject.optString("sessionId", "")
                            // A reply without maxTimerSeconds keeps a five-second countdown.
                            countdownSeconds = jsonObject.optInt("maxTimerSeconds", 5)
                            if (sessionsRef == null) {
                                sessionsRef = FirebaseDatabase.getInstance().reference
                            }
                            // Watching streaming_channel/<userFbId>/<channelId> is what lets
                            // liveDataListener learn the ingest URL and start the countdown.
                            userFbId?.let { fbId ->
                                sessionsRef?.child(channelNodeName)?.child(fbId)?.child(channelId)
                                    ?.addValueEventListener(liveDataListener)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Packs the camera side, action, preparation time and ids into a JSON string. That string
     * becomes the name of a live_stream_connect event whose url carries sourceAction, and
     * AppHelper uploads it.
     */
    internal fun sendConnectEvent(connectAction :String){
        try {

            val dataMap = JSONObject()
            if (cameraId == FRONT_CAMERA){
                dataMap.put("component_name","front_camera")
            }else{
                dataMap.put("component_name","back_camera")
            }
            dataMap.put("component_category","unmute")
            dataMap.put("action",connectAction)
            // Reports the preparation time. elapsedSeconds 11 reports 11.
            dataMap.put("time_spent",elapsedSeconds)
            dataMap.put("session_id",sessionId)
            dataMap.put("channel_id",channelId)

            val data = VideoStats()
            data.id= "live_stream_connect"
            data.name = dataMap.toString()
            data.description = "liveStream"
            data.url = sourceAction

            AppHelper.startEventUpload(this@CreatorLiveActivity , data)
        } catch (e :Exception){
            e.printStackTrace()
        }
    }

    /**
     * Every caller passes exitReason as the category. For the pause button the action is
     * "pause_stream_clicked" and the url keeps the default text "null". The resume call sends an
     * empty action with url "resume".
     */
    private fun sendStreamStartEvent(componentCategory :String, componentAction :String = "", actionUrl:String="null"){

        try {

            val dataMap = JSONObject()

            dataMap.put("component_category",componentCategory)
            dataMap.put("component_action",componentAction)
            dataMap.put("session_id",sessionId)
            dataMap.put("channel_id",channelId)
            // elapsedTime holds the viewer count copied in by registerLiveCountListener, so this
            // reports viewers, not time.
            dataMap.put("viewers_count",binding.elapsedTime)

            val data = VideoStats()
            data.id = "live_stream_start"
            data.name = dataMap.toString()
            data.description = "liveStream"
            data.url = actionUrl

            AppHelper.startEventUpload(this@CreatorLiveActivity , data)

        } catch (e :Exception){
            e.printStackTrace()
        }
    }

    /**
     * Reads live_session/<videoId>/adminActionMessage once. If it exists, the text is shown on the
     * error background; otherwise the standard ended text is shown with no background.
     */
    private fun loadSessionMessage() {
        try {

            GlobalScope.launch(Dispatchers.IO) {

                if (sessionsRef == null) {
                    sessionsRef = FirebaseDatabase.getInstance().reference
                }

                sessionsRef?.child("live_session")?.child(videoId)?.child("adminActionMessage")?.get()
                    ?.addOnSuccessListener { snapshot ->

                        if (snapshot.exists()) {
                            val message = snapshot.getValue(String::class.java) ?: ""
                            binding.tvSessionMsg.text = message
                            binding.tvSessionMsg.setBackgroundResource(R.drawable.bg_live_ended_error)
                        } else {
                            binding.tvSessionMsg.text = getString(R.string.live_stream_ended)
                            binding.tvSessionMsg.setBackgroundResource(0)
                        }

                        showView(binding.tvSessionMsg)
                    }
            }

        } catch (e: Exception) {
            try {
                Log.e("Error", "Error updating state on failure")
            } catch (ex: Exception) {
            }
        }
    }

    /**
     * Resetting the base to now means a later start without a server time begins at zero.
     */
    fun stopSessionTimer() {
        try {
            binding.timerChronometer.stop()
            binding.timerChronometer.base = SystemClock.elapsedRealtime()
            hideView(binding.lLSessionTimer)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads <rootPath>/sessions/<videoId>/video/streamStartedAt. A missing value becomes 0. The
     * timer starts only after the read succeeds.
     */
    internal fun loadStreamStartedAt(){
        try {
            sessionsRef?.child(rootPath)?.child(sessionsPath)?.child(videoId)?.child("video")?.child("streamStartedAt")?.get()
                ?.addOnSuccessListener { snapshot ->
                    sessionStartedAt = snapshot.getValue(Long::class.java) ?:0L

                    startSessionTimer()
                }
        } catch (e :Exception){
            e.printStackTrace()
        }
    }

    /**
     * Treated like the close icon: the exit reason is recorded and the back action follows the
     * current phase.
     */
    override fun onBackPressed() {
        exitReason = "cross_button_clicked"
        handleBackAction()
    }

    /**
     * cameraId changes only after the library switch returns, so a throwing switch leaves it
     * matching the camera in use.
     */
    private fun switchCamera() {
        try {
            rtmpInstance.switchCamera()
            if (cameraId == FRONT_CAMERA) {
                cameraId = BACK_CAMERA
            } else {
                cameraId = FRONT_CAMERA
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Acts only while the countdown flag is set. Callers therefore cancel before changing the
     * flags.
     */
    private fun cancelCountDown() {
        try {
            if (binding.countdown == true && ::countDownJob.isInitialized) {
                countDownJob.cancel()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only the value 6 on live_session/<videoId>/state acts here; it moves the screen to the ended
     * phase. Other values and a missing value are ignored.
     */
    private fun registerLiveStateListener(ref: DatabaseReference?) {
        try {
            GlobalScope.launch(Dispatchers.IO) {
                liveStateListener = object : ValueEventListener {
                    override fun onCancelled(databaseError: DatabaseError) {}

                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        try {
                            val state = dataSnapshot.getValue(Int::class.java)
                            if (state == 6) {
                                applyUiState(6)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                liveStateListener?.let { listener ->
                    ref?.child("live_session")?.child(videoId)?.child("state")?.addValueEventListener(listener)
                }
            }
        } catch (e: Exception) {
            Log.e("Error", "Error registering video watch")
        }
    }

    // starts streaming once audio and video are prepared
    private fun startStreaming() {
        try {
            // The && chain stops at the first false, so video is not prepared when audio
            // preparation fails. An already running stream is left as it is.
            if (!rtmpInstance.isStreaming() && rtmpInstance.prepareAudio() && rtmpInstance.prepareVideo(videoWidth, videoHeight, videoBitrate)) {
                rtmpInstance.startStream(rtmpUrl)
                // The mute choice is applied again after each start, so it survives restarts and
                // retries.
                if (audioEnabled) {
                    rtmpInstance.enableAudio()
                } else {
                    rtmpInstance.disableAudio()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Acts only after a recorder has been created. The Timer itself stays usable for the next
     * preview.
     */
    private fun stopSoundMeter() {
        try {
            if (::soundMeter.isInitialized) {
                soundMeterTask?.cancel()
                soundMeter.stop()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Replaces any earlier retry. The count emits 5 down to 0, one value per second after a
     * one-second delay, so restartStream runs about six seconds after this call. The job belongs
     * to the activity scope and ends with onDestroy.
     */
    private fun enableAutoRetry() {
        try {
            autoRetryJob?.cancel()
            autoRetryJob = launch {
                (5 downTo 0).toList().asFlow()
                    .onEach { delay(1000) }
                    .collect { second ->
                        if (second == 0) {
                            restartStream()
                        }
                    }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
