/*
 * Keeps a list of other users' live sessions for the UI. A one-shot Firebase read of the
 * active-sessions node builds HomePOJO items, and a user-info request adds follow status to them.
 * A child listener on the same node then adds sessions that start and reports sessions that end.
 * Control runs from getCurrentLive to SessionsLoadListener, FollowStatusCallback and
 * registerLiveListener, and later from liveListener to parseNewLiveVideo,
 * ParsedVideoFollowCallback, fetchLiveViewCount and ViewCountCallback. liveVideoList is the shared
 * state: the follow callbacks append to it, onChildAdded checks it to skip known ids, and
 * onChildRemoved removes from it. Results reach observers through three LiveData streams: session
 * batches, view counts and removed video ids.
 */
package com.lantelix.tv.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.lantelix.tv.application.Lantelix
import com.lantelix.tv.hashtag.HashTagItem
import com.lantelix.tv.home.HomePOJO
import com.lantelix.tv.kotlin.utils.KotlinUtils
import com.lantelix.tv.models.LiveFollowModel
import com.lantelix.tv.models.LiveStreamSessionsModel
import com.lantelix.tv.utilities.ApiCallback
import com.lantelix.tv.utilities.ApiRequester
import com.lantelix.tv.utilities.AppConstants
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * The class is its own CoroutineScope, so the bare async calls in its methods run in
 * coroutineContext.
 */
class ActiveLiveSessions : ViewModel(), CoroutineScope {
    /**
     * Parent of the coroutines started through this scope; onCleared cancels it, which also
     * cancels unfinished async blocks from loadActiveLiveSessions, parseNewLiveVideo and
     * fetchLiveViewCount.
     */
    private val job = Job()
    /**
     * Main plus job means the async blocks here start on the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job
    /**
     * Every database call here joins this segment with ACTIVE_SESSIONS into
     * ACTIVE_LIVE_SESSION/sessions; each child of that node is one session.
     */
    private val ACTIVE_LIVE_SESSION = AppConstants.ACTIVE_LIVE_SESSION
    private val ACTIVE_SESSIONS = "sessions"
    val mDatabase: DatabaseReference = FirebaseDatabase.getInstance().reference
    /**
     * Sessions currently stored, in the order they were added. The follow callbacks append to it,
     * onChildRemoved removes from it, and onChildAdded and fetchLiveViewCount read it.
     */
    private val liveVideoList = ArrayList<HomePOJO>()
    val itemsRemoved = ArrayList<HomePOJO>()
    /**
     * Carries batches, not the whole list: the first load posts every session it kept, and each
     * later session is posted as a one-item list. postValue is used because some posts come from
     * background threads.
     */
    internal val getActiveLiveSession = MutableLiveData<ArrayList<HomePOJO>>()
    /**
     * Created on first access; holds the latest view-count list that ViewCountCallback posts.
     */
    internal val getLiveViewCount: MutableLiveData<ArrayList<LiveViewCountItem>> by lazy {
        MutableLiveData<ArrayList<LiveViewCountItem>>()
    }
    /**
     * Emits the video_id of a session that ended, from onChildRemoved or removeLiveVideo.
     */
    private val getRemovedLiveId: MutableLiveData<String> by lazy { MutableLiveData<String>() }

    /**
     * Starts the first load; getCurrentLive is its only caller here.
     */
    private fun loadActiveLiveSessions() {
        try {
            async {
                val tempList = ArrayList<HomePOJO>()
                // Reads the whole sessions node once. The listener gets its own new list, so a
                // repeated load does not share items with an earlier one.
                mDatabase.child(ACTIVE_LIVE_SESSION).child(ACTIVE_SESSIONS).addListenerForSingleValueEvent(SessionsLoadListener(tempList))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Builds the list of current sessions, then asks for the follow status of their users
    inner class SessionsLoadListener(private val tempList: ArrayList<HomePOJO>) :
        ValueEventListener {

        /**
         * A cancelled read still posts the list, which is empty at this point, and attaches the
         * child listener. Sessions can then arrive through onChildAdded instead.
         */
        override fun onCancelled(databaseError: DatabaseError) {
            getActiveLiveSession.postValue(tempList)
            registerLiveListener()
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            try {
                // Only a node that exists and has at least one child is parsed; otherwise the else
                // branch posts the empty list and attaches the listener.
                if (dataSnapshot.exists() && dataSnapshot.childrenCount > 0L) {
                    // Parsing runs in GlobalScope on Dispatchers.Default, off the main thread and
                    // outside this model's job, which is why the results are published with
                    // postValue.
                    GlobalScope.launch {
                            // await makes the size check below wait until every child has been
                            // parsed.
                            async {
                                for (sessionSnapshot in dataSnapshot.children) {
                                    // Each child snapshot is mapped to LiveStreamSessionsModel
                                    // before any field is read.
                                    val sessionModel = sessionSnapshot.getValue(LiveStreamSessionsModel::class.java)
                                    try {
                                        // continue leaves the try block and moves on to the next
                                        // child, so a session with no video or no video userId
                                        // adds nothing.
                                        val videoModel = sessionModel?.video ?: continue
                                        val userId = videoModel.userId ?: continue
                                        // Sessions whose video userId equals the id stored under
                                        // USER_ID_KEY in shared preferences are left out.
                                        if (userId != AppConstants.sharedPrefs.getString(AppConstants.USER_ID_KEY, "")) {
                                            val homePOJO = HomePOJO()
                                            // Optional fields are copied only when present, so
                                            // HomePOJO keeps its own defaults for missing ones;
                                            // counts are stored as strings.
                                            videoModel.privacyMode?.let {
                                                homePOJO.privacyMode = it
                                            }
                                            videoModel.reaction?.let {
                                                homePOJO.reaction = it
                                            }
                                            videoModel.likeCount?.let {
                                                homePOJO.like_count = it.toString()
                                            }
                                            videoModel.viewCount?.let {
                                                homePOJO.views = it.toString()
                                            }
                                            videoModel.shareCount?.let {
                                                homePOJO.share_count = it.toString()
                                            }
                                            videoModel.commentCount?.let {
                                                homePOJO.video_comment_count = it.toString()
                                            }
                                            videoModel.taggedUsers?.let {
                                                // taggedUsers and cta are turned into JSONObject
                                                // through their toString form. A string that is not
                                                // valid JSON throws, and the catch below then drops
                                                // only this session.
                                                homePOJO.taggedUsers = JSONObject(it.toString())
                                            }
                                            homePOJO.isLiveTab = true
                                            homePOJO.video_comment_count = "null"
                                            homePOJO.video_id = videoModel.id
                                            videoModel.liked?.let {
                                                homePOJO.liked = it
                                            }
                                            homePOJO.isLive = true
                                            videoModel.hls?.let {
                                                homePOJO.hls = it
                                            }
                                            homePOJO.video_url = videoModel.videoUrl
                                            homePOJO.watermarkUrl = videoModel.watermarkUrl

                                            videoModel.cta?.let { cta ->
                                                homePOJO.ctaObject = JSONObject(cta.toString())
                                            }
                                            homePOJO.video_description = videoModel.description
                                            homePOJO.thum = videoModel.thumbUrl
                                            homePOJO.created_date = videoModel.createdAt
                                            videoModel.streamStartedAt?.let {
                                                homePOJO.streamStartedAt = it
                                            }
                                            homePOJO.sound_id = videoModel.soundId
                                            // fb_id starts as the video's userId; when a user
                                            // record exists, its userId replaces it further down.
                                            // FollowStatusCallback matches on this field.
                                            homePOJO.fb_id = userId
                                            videoModel.categoryId?.let {
                                                homePOJO.categoryId = it
                                            }
                                            videoModel.reactionCount?.let {
                                                homePOJO.reactionCount = it
                                            }
                                            homePOJO.reactionUrl = videoModel.reactionUrl
                                            homePOJO.originalVideoId = videoModel.originalVideoId
                                            homePOJO.originalVideoUrl = videoModel.originalVideoUrl
                                            videoModel.tagsTopicId?.let {
                                                val topicIdModels = ArrayList<HashTagItem>()
                                                // Each map entry becomes one HashTagItem, with the
                                                // key as name and the value as id. For example, an
                                                // entry music to 7 gives a HashTagItem named music
                                                // with id 7.
                                                for ((key, value) in it) {
                                                    val topicId = value
                                                    val topicName = key
                                                    val topicIdModel = HashTagItem()
                                                    topicIdModel.name = topicName
                                                    topicIdModel.id = topicId
                                                    topicIdModels.add(topicIdModel)
                                                }
                                                homePOJO.topicIdModelList = topicIdModels
                                            }

                                            // Profile fields and the snapshot's followed flag come
                                            // from the session's user record; without a user
                                            // record these fields keep their defaults.
                                            sessionModel.user?.let { user ->
                                                homePOJO.username = user.username
                                                homePOJO.profile_pic =
                                                    user.profilePic
                                                homePOJO.first_name = user.firstName
                                                homePOJO.last_name = user.lastName
                                                homePOJO.bio = user.bio
                                                homePOJO.fb_id = user.userId
                                                user.totalVideoCount?.let {
                                                    homePOJO.totalVideoCount = it
                                                }
                                                user.followerCount?.let {
                                                    homePOJO.followerCount = it
                                                }
                                                user.followingCount?.let {
                                                    homePOJO.followingCount = it
                                                }
                                                user.videoLikeCount?.let {
                                                    homePOJO.videoLikeCount = it
                                                }
                                                user.famous?.let {
                                                    homePOJO.famous = it
                                                }
                                                homePOJO.badge =
                                                    user.badge
                                                user.followed?.let {
                                                    homePOJO.followed = it
                                                }

                                                // A non-empty socialUrls map is stored as a JSON
                                                // string. An empty map serialises to {} and leaves
                                                // jsocialUrl untouched. The run branch sets an empty
                                                // string only when socialUrls is null, because the
                                                // let block returns Unit.
                                                user.socialUrls?.let { socialUrls ->
                                                    val jsocialUrl =
                                                        JSONObject(socialUrls.toMap())
                                                    if (jsocialUrl.toString() != "{}") {
                                                        homePOJO.jsocialUrl = jsocialUrl.toString()
                                                    }
                                                } ?: run {
                                                    homePOJO.jsocialUrl = ""
                                                }
                                            }
                                            // A session is added only after every step above
                                            // succeeds; an exception in any of them skips just
                                            // this child.
                                            tempList.add(homePOJO)
                                        }
                                    } catch (e: java.lang.Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }.await()
                        // If every session was skipped, an empty list is posted and the child
                        // listener is registered.
                        if (tempList.size > 0) {
                            async {
                                // One request covers the whole batch, built from the ids
                                // KotlinUtils.getFacebookIds returns for tempList.
                                // FollowStatusCallback applies the reply, then stores and posts
                                // the batch and attaches the listener.
                                val userIds = JSONArray(KotlinUtils.getFacebookIds(tempList))
                                val requestBody = JSONObject()
                                requestBody.put("userIds", userIds)
                                ApiRequester.postWithAuth(
                                    Lantelix.appContext,
                                    AppConstants.USER_INFO_URL,
                                    requestBody,
                                    FollowStatusCallback(tempList)
                                )
                            }
                        } else {
                            getActiveLiveSession.postValue(tempList)
                            registerLiveListener()
                        }
                    }
                } else {
                    getActiveLiveSession.postValue(tempList)
                    registerLiveListener()
                }
            } catch (e: Exception) {
                // Only exceptions thrown before the coroutine starts reach this catch; it posts
                // tempList but does not attach the child listener.
                getActiveLiveSession.postValue(tempList)
                e.printStackTrace()
            }
        }
    }

    /**
     * Applies the user-info reply to the first batch, then stores it, posts it and attaches the
     * child listener. The catch path does the same three steps with whatever follow flags were set
     * before the error.
     */
    inner class FollowStatusCallback(private val tempList: ArrayList<HomePOJO>) : ApiCallback {
        override fun success(resp: String) {
            try {
                val gson = Gson()
                val liveFollowModel = gson.fromJson(resp, LiveFollowModel::class.java)
                liveFollowModel.users?.let { userModelList ->
                    for (homePOJO in tempList) {
                        val id = homePOJO.fb_id
                        // Each session takes isFollowing from the first response user whose userId
                        // equals its fb_id. For example, fb_ids a and b with a reply that lists
                        // only b set b's followed and leave a with its snapshot value.
                        val index = userModelList.indexOfFirst {
                            it.userId == id
                        }
                        if (index < 0) continue
                        val isFollowing = userModelList[index].isFollowing
                        homePOJO.followed = isFollowing
                    }
                }
                // The batch goes into liveVideoList before registerLiveListener. When the new
                // child listener reports the existing children, the containsVideo check in
                // onChildAdded can then already see these ids.
                liveVideoList.addAll(tempList)
                getActiveLiveSession.postValue(tempList)
                registerLiveListener()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                liveVideoList.addAll(tempList)
                getActiveLiveSession.postValue(tempList)
                registerLiveListener()
            }
        }

        /**
         * On failure, tempList is stored in liveVideoList and posted with the follow flags from
         * the snapshot, so the listener replay skips these sessions.
         */
        override fun failure(resp: String) {
            liveVideoList.addAll(tempList)
            getActiveLiveSession.postValue(tempList)
            registerLiveListener()
        }
    }

    // Keeps the list in sync with sessions that start or end after the first load
    var liveListener: ChildEventListener = object : ChildEventListener {
        // Called for each existing child once the listener is attached and for each session added
        // later. Sessions already in liveVideoList by video id are skipped; the others go to
        // parseNewLiveVideo.
        override fun onChildAdded(dataSnapshot: DataSnapshot, previousChildName: String?) {
            try {
                val liveSession = dataSnapshot.getValue(LiveStreamSessionsModel::class.java)
                val id = liveSession?.video?.id
                // A snapshot that fails to map or has no video id is ignored.
                if (liveSession != null && id != null && !KotlinUtils.containsVideo(id, liveVideoList)) {
                    parseNewLiveVideo(liveSession)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        // Changes to an existing session are not applied; the list changes only through additions
        // and removals.
        override fun onChildChanged(dataSnapshot: DataSnapshot, previousChildName: String?) {

        }

        // Looks up the ended session by video id in liveVideoList. A session that was never
        // stored, such as one filtered out for its user id, gives a negative index, and nothing is
        // posted.
        override fun onChildRemoved(dataSnapshot: DataSnapshot) {
            try {
                val liveSession = dataSnapshot.getValue(LiveStreamSessionsModel::class.java)
                val id = liveSession?.video?.id
                if (id != null && liveVideoList.size > 0 ) {
                    val indexOfVideo = KotlinUtils.indexOfVideo(id, liveVideoList)
                    if (indexOfVideo >= 0) {
                        val videoId = liveVideoList[indexOfVideo].video_id
                        liveVideoList.removeAt(indexOfVideo)
                        // The stored video_id is posted after the item leaves liveVideoList, so
                        // observers of registerVideoDeletion learn which session ended.
                        getRemovedLiveId.postValue(videoId)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onChildMoved(dataSnapshot: DataSnapshot, previousChildName: String?) {

        }

        // A cancelled child listener is only ignored; no reload is started.
        override fun onCancelled(databaseError: DatabaseError) {

        }
    }

    /**
     * Called only after the first list has been posted, on the cancel, empty, success and failure
     * paths. On the cancel and empty paths liveVideoList stays empty, so the replay
     * brings every existing session in through parseNewLiveVideo.
     */
    internal fun registerLiveListener() {
        try {
            // Removing first means that repeated calls still leave a single attached listener.
            mDatabase.child(ACTIVE_LIVE_SESSION).child(ACTIVE_SESSIONS).removeEventListener(liveListener)
            mDatabase.child(ACTIVE_LIVE_SESSION).child(ACTIVE_SESSIONS)
                .addChildEventListener(liveListener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Detaches the child listener and cancels job; the GlobalScope parsing started in onDataChange
     * is not a child of job.
     */
    override fun onCleared() {
        super.onCleared()
        mDatabase.child(ACTIVE_LIVE_SESSION).child(ACTIVE_SESSIONS).removeEventListener(liveListener)
        job.cancel()
    }

    /**
     * Requests view counts for all stored sessions in one call, and ViewCountCallback posts the
     * reply. Nothing is sent while liveVideoList is empty. ParsedVideoFollowCallback calls this
     * after each new session is stored.
     */
    fun fetchLiveViewCount() {
        try {
            async {
                if (liveVideoList.size >
                    0) {
                    val videoIds = JSONArray(KotlinUtils.getVideoIds(liveVideoList))
                    val requestBody = JSONObject()
                    requestBody.put("videoIds", videoIds)
                    ApiRequester.postWithAuth(
                        Lantelix.appContext,
                        AppConstants.LIVE_VIEW_COUNT_URL,
                        requestBody,
                        ViewCountCallback()
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Public entry point for the first load; each call runs a new one-shot read with a new list.
     */
    fun getCurrentLive() {
        loadActiveLiveSessions()
    }

    /**
     * This accessor and liveVideoList() both return the backing list itself, so a caller's changes
     * affect the containsVideo and indexOfVideo lookups.
     */
    fun getLiveVideoList(): ArrayList<HomePOJO> {
        return liveVideoList
    }

    fun liveVideoList(): ArrayList<HomePOJO> {
        return liveVideoList
    }

    fun getLiveSize(): Int {
        return liveVideoList.size
    }

    /**
     * Maps one new session field by field, as the first load does, then asks for its user's follow
     * status. Own sessions, and sessions with no video or video userId, produce nothing.
     */
    fun parseNewLiveVideo(responseData: LiveStreamSessionsModel) {
        async {
            try {
                val tempList = ArrayList<HomePOJO>()
                val videoModel = responseData.video
                if (videoModel != null && videoModel.userId != null && videoModel.userId != AppConstants.sharedPrefs.getString(
                        AppConstants.USER_ID_KEY,
                        ""
                    )
                ) {
                    val homePOJO = HomePOJO()
                    videoModel.privacyMode?.let {
                        homePOJO.privacyMode = it
                    }
                    videoModel.reaction?.let {
                        homePOJO.reaction = it
                    }
                    videoModel.likeCount?.let {
                        homePOJO.like_count = it.toString()
                    }
                    videoModel.viewCount?.let {
                        homePOJO.views = it.toString()
                    }
                    videoModel.shareCount?.let {
                        homePOJO.share_count = it.toString()
                    }
                    videoModel.commentCount?.let {
                        homePOJO.video_comment_count = it.toString()
                    }
                    videoModel.taggedUsers?.let {
                        homePOJO.taggedUsers = JSONObject(it.toString())
                    }
                    homePOJO.isLiveTab = true
                    homePOJO.video_comment_count = "null"
                    homePOJO.video_id = videoModel.id
                    videoModel.liked?.let {
                        homePOJO.liked = it
                    }
                    homePOJO.isLive = true
                    videoModel.hls?.let {
                        homePOJO.hls = it
                    }
                    homePOJO.video_url = videoModel.videoUrl
                    homePOJO.watermarkUrl = videoModel.watermarkUrl
                    videoModel.cta?.let {
                        homePOJO.ctaObject = JSONObject(it.toString())
                    }
                    homePOJO.video_description = videoModel.description
                    homePOJO.thum = videoModel.thumbUrl
                    homePOJO.created_date = videoModel.createdAt
                    videoModel.streamStartedAt?.let {
                        homePOJO.streamStartedAt = it
                    }
                    homePOJO.sound_id = videoModel.soundId
                    // fb_id defaults to the video's userId and is replaced by the user record's id
                    // below; the follow lookup matches on it.
                    homePOJO.fb_id = videoModel.userId
                    videoModel.categoryId?.let {
                        homePOJO.categoryId = it
                    }
                    videoModel.reactionCount?.let {
                        homePOJO.reactionCount = it
                    }
                    homePOJO.reactionUrl = videoModel.reactionUrl
                    homePOJO.originalVideoId = videoModel.originalVideoId
                    homePOJO.originalVideoUrl = videoModel.originalVideoUrl
                    videoModel.tagsTopicId?.let {
                        val topicIdModels = ArrayList<HashTagItem>()
                        for ((key, value) in it) {
                            val topicId = value
                            val topicName = key
                            val topicIdModel = HashTagItem()
                            topicIdModel.name = topicName
                            topicIdModel.id = topicId
                            topicIdModels.add(topicIdModel)
                        }
                        homePOJO.topicIdModelList = topicIdModels
                    }

                    val userModel = responseData.user
                    userModel?.let { user ->
                        homePOJO.username = user.username
                        homePOJO.profile_pic = user.profilePic
                        homePOJO.first_name = user.firstName
                        homePOJO.last_name = user.lastName
                        homePOJO.bio = user.bio
                        homePOJO.fb_id = user.userId
                        user.totalVideoCount?.let {
                            homePOJO.totalVideoCount = it
                        }
                        user.followerCount?.let {
                            homePOJO.followerCount = it
                        }
                        user.followingCount?.let {
                            homePOJO.followingCount = it
                        }
                        user.videoLikeCount?.let {
                            homePOJO.videoLikeCount = it
                        }
                        user.famous?.let {
                            homePOJO.famous = it
                        }
                        homePOJO.badge =
                            user.badge
                        user.followed?.let {
                            homePOJO.followed = it
                        }
                        user.socialUrls?.let { socialUrls ->
                            val jsocialUrl = JSONObject(socialUrls.toMap())
                            // An empty socialUrls map leaves jsocialUrl at its default; a null map
                            // sets it to an empty string.
                            if (jsocialUrl.toString() != "{}") {
                                homePOJO.jsocialUrl = jsocialUrl.toString()
                            }
                        } ?: run {
                            homePOJO.jsocialUrl = ""
                        }
                    }
                    tempList.add(homePOJO)
                    if (tempList.size > 0) {
                        // The follow request covers just this session; ParsedVideoFollowCallback
                        // stores and posts it.
                        async {
                            val userIds = JSONArray(KotlinUtils.getFacebookIds(tempList))
                            val requestBody = JSONObject()
                            requestBody.put("userIds", userIds)
                            ApiRequester.postWithAuth(
                                Lantelix.appContext,
                                AppConstants.USER_INFO_URL,
                                requestBody,
                                ParsedVideoFollowCallback(tempList)
                            )
                        }
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Stores and posts one new session once its follow status is known, then refreshes the view
     * counts of every stored session.
     */
    inner class ParsedVideoFollowCallback(private val tempList: ArrayList<HomePOJO>) : ApiCallback {
        override fun success(resp: String) {
            try {
                val gson = Gson()
                val liveFollowModel = gson.fromJson(resp, LiveFollowModel::class.java)
                liveFollowModel.users?.let { userModelList ->
                    for (homePOJO in tempList) {
                        val id = homePOJO.fb_id
                        val index = userModelList.indexOfFirst {
                            it.userId == id
                        }
                        // A session whose id is missing from the reply keeps the followed flag
                        // from its snapshot.
                        if (index < 0) continue
                        val isFollowing = userModelList[index].isFollowing
                        homePOJO.followed = isFollowing
                    }
                }
                // Appending before fetchLiveViewCount puts the new session's id into the
                // view-count request.
                liveVideoList.addAll(tempList)
                getActiveLiveSession.postValue(tempList)
                fetchLiveViewCount()
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }

        /**
         * The new session is stored and posted with the follow flag from its user record.
         */
        override fun failure(resp: String) {
            liveVideoList.addAll(tempList)
            getActiveLiveSession.postValue(tempList)
        }
    }

    /**
     * Read-only view of the batch stream.
     */
    fun registerActiveLiveSessions(): LiveData<ArrayList<HomePOJO>> {
        return getActiveLiveSession
    }

    fun registerLiveViewCount(): LiveData<ArrayList<LiveViewCountItem>> {
        return getLiveViewCount
    }

    /**
     * Emits the ids of ended sessions and any id passed to removeLiveVideo.
     */
    fun registerVideoDeletion(): LiveData<String> {
        return getRemovedLiveId
    }

    /**
     * Posts the id to removal observers only. liveVideoList keeps its entry, so onChildAdded still
     * treats that video as known.
     */
    fun removeLiveVideo(videoId: String){
        getRemovedLiveId.postValue(videoId)
    }

    /**
     * Parses the reply as LiveViewCount and posts its videos list; on failure nothing is posted,
     * so the previous counts stay in place.
     */
    inner class ViewCountCallback : ApiCallback{
        override fun success(resp: String) {
            try {
                val gson = Gson()
                val liveViewCount = gson.fromJson(resp, LiveViewCount::class.java)
                getLiveViewCount.postValue(liveViewCount.videos)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun failure(resp: String) {

        }
    }
}
