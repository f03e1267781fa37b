/*
 * Shows a video's comments in a bottom sheet, reading them from the Firestore collection
 * videos/{video_id}/comments ordered by postedAt, newest first. A live snapshot listener keeps the
 * newest page of pageSize comments in sync, and scrolling to the oldest loaded comment runs
 * one-shot queries for older pages using lastVisibleDocument as the cursor. Both paths stage new
 * CommentModel objects in pendingComments before merging them into comments, the list the adapter
 * displays. Sending a comment does not write to Firestore here: it reports an analytics event,
 * calls the comment API and passes the built comment map to commentsListener. newInstance must set
 * the companion fields before the dialog is created, and onDismiss removes the listener.
 */
package com.lantelix.tv.bottomsheet

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.MetadataChanges
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.lantelix.tv.R
import com.lantelix.tv.adapter.CommentsAdapter
import com.lantelix.tv.databinding.BottomSheetCommentsBinding
import com.lantelix.tv.home.HomePOJO
import com.lantelix.tv.listeners.CommentActionListener
import com.lantelix.tv.listeners.CommentActionListener2
import com.lantelix.tv.kotlin.utils.KotlinUtils
import com.lantelix.tv.kotlin.utils.hasText
import com.lantelix.tv.kotlin.utils.setDebouncedClickListener
import com.lantelix.tv.models.CommentModel
import com.lantelix.tv.user.LoginActivity
import com.lantelix.tv.utilities.ApiCallback
import com.lantelix.tv.utilities.ApiRequester
import com.lantelix.tv.utilities.AppConstants
import com.lantelix.tv.utilities.AppHelper
import com.lantelix.tv.utilities.CustomEditTextImeAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.Calendar
import java.util.HashMap
import java.util.TimeZone
import java.util.UUID

class VideoCommentsSheet : BottomSheetDialogFragment(){

    /**
     * Decides whether scrolling to the oldest comment may request another page. It is set once
     * from the first snapshot, then again from the size of each loaded page.
     */
    private var hasMoreComments = false
    /**
     * Makes updateCommentsState compute the initial hasMoreComments only once, on the first
     * snapshot event.
     */
    private var commentsLoaded = false
    lateinit var bottomSheetCommentsBinding: BottomSheetCommentsBinding
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    private var firestore: FirebaseFirestore? = null
    lateinit var commentsAdapter: CommentsAdapter

    /**
     * Paging cursor: the oldest document seen so far. Only its postedAt value is passed to
     * startAfter. When it is null, scroll paging does not start.
     */
    private var lastVisibleDocument: DocumentSnapshot? = null
    /**
     * Set when a page request starts, so that repeated scroll events do not send duplicate queries
     * while one is in flight.
     */
    private var loadingMore = false

    /**
     * Handle for the live snapshot listener. onDismiss removes it so that no events arrive after
     * the sheet closes.
     */
    var listenerRegistration: ListenerRegistration? = null
    /**
     * Assigned only by loadMoreComments. setupCommentsList declares a local val with the same name
     * that shadows it.
     */
    lateinit var query: Query
    /**
     * Backing list shared with the adapter. Index 0 is the newest comment. Live additions go to
     * the front and older pages are appended at the end.
     */
    var comments = ArrayList<CommentModel>()
    /**
     * Used as the query limit, and as the page size that separates a full page (more may exist)
     * from a short one.
     */
    var pageSize = 15L

    /**
     * These four fields are filled from shared preferences at the start of each sendComments call.
     */
    private var userId = ""
    private var firstName = ""
    private var lastName = ""
    private var userPic = ""

    /**
     * Staging buffer filled by both the snapshot listener and the page loader. Each path merges it
     * into comments and clears it before the other can run, because both callbacks arrive on the
     * main thread.
     */
    var pendingComments = ArrayList<CommentModel>()

    /**
     * These fields are static, so every instance shares them. The most recent newInstance call
     * decides which video and listener any sheet uses.
     */
    companion object {
        var commentsListener: CommentActionListener? = null
        lateinit var videoModel: HomePOJO

        // Stores the video and callback in the companion object and returns a fresh fragment with
        // no arguments. The fields are not saved anywhere else, so a recreated fragment reads
        // whatever values they hold at that moment.
        fun newInstance(data: HomePOJO, instance: CommentActionListener): VideoCommentsSheet {
            videoModel = data
            commentsListener = instance
            return VideoCommentsSheet()
        }
    }

    /**
     * Shows the adapter's loading row at the start of a page request. The isInitialized check
     * prevents a lateinit exception if paging starts before the adapter exists.
     */
    private fun refreshAdapter() {
        try {
            if (this::commentsAdapter.isInitialized) {
                commentsAdapter.addLoadingRow()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Deletes the comment's document by its documentId. The result is only logged, and this method
     * does not touch the comments list.
     */
    private fun deleteComment(commentModel: CommentModel) {
        try {
            firestore?.run {
                collection("videos/${videoModel.video_id}/comments")
                    .document(commentModel.documentId)
                    .delete()
                    .addOnSuccessListener { onDeleteSuccess(it) }
                    .addOnFailureListener { onDeleteFailure(it) }
            }
        } catch (e: Exception) {
            Log.e("Error", "Error deleting comment")
        }
    }

    private fun onDeleteSuccess(v: Void?) {
        Log.d("Comments", "DocumentSnapshot successfully deleted!")
    }

    private fun onDeleteFailure(e: Exception) {
        Log.w("Comments", "Error deleting document", e)
    }

    /**
     * Creates the adapter, layout and scroll listener only the first time it runs. Each call
     * attaches a new snapshot listener and overwrites listenerRegistration.
     */
    private fun setupCommentsList() {
        try {
            val mLayoutManager = LinearLayoutManager(activity)
            if (!this::commentsAdapter.isInitialized) {
                // Comments Adapter
                commentsAdapter = CommentsAdapter(comments, object : CommentActionListener2 {
                    override fun onReport(commentsModel: CommentModel) {
                    }

                    override fun onDelete(commentsModel: CommentModel) {
                        onCommentDeleteRequested(this@VideoCommentsSheet, commentsModel)
                    }

                    override fun onUserAction(userId: String, source: String) {
                        hideKeyboard(bottomSheetCommentsBinding.etComment)
                        // The stored user id defaults to "0" when it is missing. Tapping one's own
                        // profile closes the sheet before the callback runs.
                        if (AppConstants.sharedPrefs.getString(AppConstants.USER_ID_KEY, "0") == userId) {
                            dismiss()
                        }
                        commentsListener?.onUserProfileClicked(userId, source)
                    }

                })

                // With reverseLayout, position 0 (the newest comment) sits at the bottom of the
                // screen, and older comments appended at the end appear above it.
                mLayoutManager.reverseLayout = true
                bottomSheetCommentsBinding.rvComments.layoutManager = mLayoutManager
                bottomSheetCommentsBinding.rvComments.adapter = commentsAdapter
                setupScrollListener()
            }
            firestore?.run {
                val query = collection("videos/${videoModel.video_id}/comments")
                    .orderBy("postedAt", Query.Direction.DESCENDING).limit(pageSize)
                // With MetadataChanges.INCLUDE, events also fire when only the metadata changes,
                // for example when a local write is confirmed by the server. These events still
                // re-run the cursor and state logic below.
                listenerRegistration = query.addSnapshotListener(
                    MetadataChanges.INCLUDE,
                    object : EventListener<QuerySnapshot> {
                        override fun onEvent(value: QuerySnapshot?, marker: FirebaseFirestoreException?) {
                            if (marker != null) {
                                Log.e("Comments", "Comments listener failed", marker)
                                return
                            }
                            // Comments with unsynced local writes are marked as "Local"
                            val source =
                                if (value != null && value.metadata.hasPendingWrites()) "Local" else "Server"

                            if (value != null) {
                                if (value.documentChanges != null) {
                                    // Each change is handled on its own. Additions are staged and
                                    // merged after the loop, while modifications are applied to
                                    // the list at once.
                                    for (change in value.documentChanges) {
                                        when (change.type) {
                                            com.google.firebase.firestore.DocumentChange.Type.ADDED -> {
                                                val document = change.document
                                                // A document is accepted if any one of these fields
                                                // is present. Fields that are absent become null in
                                                // the model, and a missing username becomes an empty
                                                // string.
                                                if (document.get("commentedById") != null || document.get("firstname") != null || document.get("lastname") != null || document.get(
                                                        "userpic"
                                                    ) != null || document.get("text") != null || document.get(
                                                        "postedAt"
                                                    ) != null
                                                ) {
                                                    val commentModel = CommentModel(
                                                        document.getString("commentedById"),
                                                        document.getString("text"),
                                                        document.getString("userpic"),
                                                        document.getString("firstname"),
                                                        document.getString("lastname"),
                                                        document.getString("badge"),
                                                        document.getLong("postedAt"),
                                                        document.getLong("commentedAfter"),
                                                        document.id,
                                                        1,
                                                        document.getString("username").orEmpty()
                                                    )
                                                    pendingComments.add(commentModel)
                                                }
                                            }
                                            com.google.firebase.firestore.DocumentChange.Type.MODIFIED -> {
                                                val changedDoc = change.document
                                                // Looks up the row by document id. If the changed
                                                // comment is not in the list, the change is ignored.
                                                val index =
                                                    KotlinUtils.findDocumentIndex(comments, changedDoc.id)
                                                index?.let {
                                                    val commentModel = CommentModel(
                                                        changedDoc.getString("commentedById"),
                                                        changedDoc.getString("text"),
                                                        changedDoc.getString("userpic"),
                                                        changedDoc.getString("firstname"),
                                                        changedDoc.getString("lastname"),
                                                        changedDoc.getString("badge"),
                                                        changedDoc.getLong("postedAt"),
                                                        changedDoc.getLong("commentedAfter"),
                                                        changedDoc.id,
                                                        1,
                                                        changedDoc.getString("username").orEmpty()
                                                    )
                                                    // Replaces the model in place, so the row keeps its
                                                    // position and only that item is redrawn.
                                                    comments[it] = commentModel
                                                    commentsAdapter.notifyItemChanged(index)
                                                }
                                            }
                                            else -> {
                                            }
                                        }
                                    }
                                }
                            }

                            value?.let {
                                if (it.size() > 0) {
                                    // The last document of a descending snapshot is the oldest one
                                    // in the live window. It becomes the startAfter cursor for the
                                    // next page, and a snapshot only moves it to an older document.
                                    val oldest = it.documents[it.size() - 1]
                                    // Moves the cursor only toward older comments, and a missing
                                    // postedAt counts as 0. Example: the cursor has postedAt 1000.
                                    // A snapshot whose oldest document has 900 moves it to that
                                    // document. A new comment that pushes the window forward so
                                    // the oldest becomes 1050 leaves it at 1000.
                                    if (lastVisibleDocument == null || (oldest.getLong("postedAt") ?: 0L) < (lastVisibleDocument?.getLong("postedAt") ?: 0L)) {
                                        lastVisibleDocument = oldest
                                    }
                                }
                            }

                            // An empty list means this is the initial load, so a full refresh is
                            // used. A single addition is inserted at the front with a range
                            // notification. Two or more additions are prepended and refreshed in
                            // full.
                            if (pendingComments.isNotEmpty()) {
                                if (comments.isEmpty()) {
                                    comments.addAll(pendingComments)
                                    commentsAdapter.notifyDataSetChanged()
                                } else {
                                    if (pendingComments.size == 1) {
                                        comments.addAll(0, pendingComments)
                                        commentsAdapter.notifyItemRangeInserted(0, pendingComments.size)
                                        // Scrolls to the new comment if it is the user's own
                                        // pending write, or if the newest comment was already
                                        // fully visible at the bottom.
                                        if (source.equals("Local", true) || (mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0)) {
                                            bottomSheetCommentsBinding.rvComments.smoothScrollToPosition(0)
                                        }
                                    } else {
                                        comments.addAll(0, pendingComments)
                                        commentsAdapter.notifyDataSetChanged()
                                    }
                                }
                                // Cleared so that the next event or page starts from an empty
                                // buffer.
                                pendingComments.clear()
                            }

                            // Runs the state update 50 ms later on the current thread's looper,
                            // after this event's list changes have been posted.
                            val handler = Handler()
                            handler.postDelayed({
                                updateCommentsState(this@VideoCommentsSheet)
                            }, 50)
                        }
                    })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs only on the first call. Example: 15 items with pageSize 15 set hasMoreComments to true,
     * while 7 items set it to false, which disables scroll paging.
     */
    private fun updateCommentsState(it: VideoCommentsSheet) {
        it.run {
            if (!commentsLoaded) {
                commentsLoaded = true
                hasMoreComments = commentsAdapter.itemCount >= pageSize
            }
        }
    }

    /**
     * Any IME back action from the comment field hides the keyboard and closes the sheet. The
     * action and text are not examined.
     */
    private fun onImeAction(it: VideoCommentsSheet, action: CustomEditTextImeAction, s1: String) {
        it.run {
            hideKeyboard(bottomSheetCommentsBinding.etComment)
            dismiss()
        }
    }

    private fun onCommentDeleteRequested(it: VideoCommentsSheet, commentModel: CommentModel) {
        it.run {
            deleteComment(commentModel)
        }
    }

    /**
     * Hides the soft keyboard using the given view's window token.
     */
    private fun hideKeyboard(view: View) {
        val imm = activity?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Registers the listener that triggers paging. Only onScrolled holds any logic.
     */
    private fun setupScrollListener() {
        bottomSheetCommentsBinding.rvComments.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                try {
                    val lm = recyclerView.layoutManager as LinearLayoutManager?
                    if (!loadingMore && hasMoreComments && lm != null) {
                        // The last adapter position is the oldest loaded comment, drawn at the top
                        // because of reverseLayout. Paging starts when it is fully visible and a
                        // cursor exists.
                        if (lm.findLastCompletelyVisibleItemPosition() == comments.size - 1 && lastVisibleDocument != null) {
                            // This is set before the request so further scroll events cannot start
                            // a duplicate query. It is cleared by the page callbacks.
                            loadingMore = true
                            refreshAdapter() // Add loading Row
                            // Scrolls toward the end of the adapter's items so that the loading
                            // row comes into view.
                            recyclerView.smoothScrollToPosition(commentsAdapter.items.size)
                            loadMoreComments()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Removes the loading row and is guarded against an adapter that does not exist yet.
     */
    private fun stopLoading() {
        try {
            if (this::commentsAdapter.isInitialized) {
                commentsAdapter.removeLoadingRow()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Queries the next pageSize comments whose postedAt is strictly below the cursor's value.
     * Example: a cursor with postedAt 900 returns up to 15 comments older than 900, newest first.
     */
    fun loadMoreComments() {
        try {
            firestore?.run {
                query = collection("videos/${videoModel.video_id}/comments")
                    .orderBy("postedAt", Query.Direction.DESCENDING).limit(pageSize)
                    .startAfter(lastVisibleDocument?.get("postedAt"))
                query.get()
                    .addOnSuccessListener {
                        onMoreCommentsLoaded(this@VideoCommentsSheet, it)
                    }
                    .addOnFailureListener {
                        onMoreCommentsFailed(this@VideoCommentsSheet, it)
                    }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Turns each accepted document into a CommentModel, then appends the batch after the current
     * items. The loading row is removed before itemCount is read and used as the insertion start.
     */
    private fun onMoreCommentsLoaded(it: VideoCommentsSheet, c1: QuerySnapshot?) {
        try {
            it.run {
                c1?.let { value: QuerySnapshot ->
                    value.forEach { document ->
                        if (document.get("commentedById") != null || document.get("firstname") != null || document.get(
                                "lastname"
                            ) != null || document.get("userpic") != null || document.get(
                                "text"
                            ) != null || document.get(
                                "postedAt"
                            ) != null
                        ) {
                            val commentModel = CommentModel(
                                document.getString("commentedById"),
                                document.getString("text"),
                                document.getString("userpic"),
                                document.getString("firstname"),
                                document.getString("lastname"),
                                document.getString("badge"),
                                document.getLong("postedAt"),
                                document.getLong("commentedAfter"),
                                document.id,
                                1,
                                document.getString("username").orEmpty()
                            )
                            pendingComments.add(commentModel)
                        }
                    }
                }

                loadingMore = false
                stopLoading()
                // A full page suggests more may exist. Example: 15 documents keep paging on, while
                // 9 turn it off.
                hasMoreComments = pendingComments.size >= pageSize
                if (pendingComments.isNotEmpty()) {
                    val count = commentsAdapter.itemCount
                    comments.addAll(pendingComments)
                    commentsAdapter.notifyItemRangeInserted(count, pendingComments.size)
                    pendingComments.clear()
                }
                c1?.let {
                    // The last document of the page becomes the next cursor. An empty page sets it
                    // to null, which blocks any further scroll-triggered requests.
                    lastVisibleDocument = when {
                        it.size() > 0 -> it.documents[it.size() - 1]
                        else -> null
                    }
                }
            }
        } catch (e: Exception) {
            // If any step fails, paging is turned off and the loading row is removed.
            it.run {
                hasMoreComments = false
                stopLoading()
                Log.e("Error", "Error getting more comments")
            }
        }
    }

    /**
     * After a failed page request, hasMoreComments is false, so scrolling does not retry.
     */
    private fun onMoreCommentsFailed(it: VideoCommentsSheet, e: Exception) {
        it.run {
            hasMoreComments = false
            stopLoading()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the app's comments theme to the dialog. This must happen in onCreate, before the
        // dialog is created.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.commentsBottomSheet)
    }

    /**
     * The binding is inflated here rather than in onCreateView, and set as the dialog's content.
     * Firestore is obtained before setupCommentsList runs, because that method skips attaching the
     * listener when firestore is null.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bottomSheet = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        bottomSheetCommentsBinding = DataBindingUtil.inflate(
            LayoutInflater.from(context),
            R.layout.bottom_sheet_comments,
            null,
            false
        )
        bottomSheet.setContentView(bottomSheetCommentsBinding.root)
        firestore = FirebaseFirestore.getInstance()
        // BottomSheetBehavior.from needs the sheet container that wraps the content view, which is
        // the root's parent.
        val parent = bottomSheetCommentsBinding.root.parent as View
        bottomSheetBehavior = BottomSheetBehavior.from<View>(parent)
        // skipCollapsed makes a downward drag hide the sheet instead of stopping at a collapsed
        // height.
        bottomSheetBehavior?.skipCollapsed = true
        bottomSheetBehavior?.isFitToContents = true
        bottomSheetCommentsBinding.etComment.requestFocus()
        bottomSheetCommentsBinding.etComment.setOnEditTextImeBackListener { it: CustomEditTextImeAction, s1: String ->
            onImeAction(this, it, s1)
        }
        bottomSheetCommentsBinding.tvMinimiseComments.setDebouncedClickListener {
            hideKeyboard(bottomSheetCommentsBinding.etComment)
            dismiss()
        }

        // Tapping the sheet's background removes focus from the input and hides the keyboard.
        bottomSheetCommentsBinding.coCommentsParent.setDebouncedClickListener {
            if (bottomSheetCommentsBinding.etComment.hasFocus()) {
                bottomSheetCommentsBinding.etComment.clearFocus()
                hideKeyboard(bottomSheetCommentsBinding.etComment)
            }
        }

        // Sends the trimmed text if the user is logged in. Otherwise it opens the login screen
        // through the host activity with request code 2566, so the result goes to the activity.
        // Blank text only shows a toast.
        bottomSheetCommentsBinding.ivSend.setDebouncedClickListener {
            try {
                val commentsText = bottomSheetCommentsBinding.etComment.text.toString().trim()
                if (commentsText.hasText()) {
                    if (AppConstants.sharedPrefs.getBoolean(AppConstants.IS_LOGGED_IN_KEY, false)) {
                        sendComments(videoModel.video_id, "$commentsText")
                    } else {
                        val intent = Intent(activity, LoginActivity::class.java)
                        intent.putExtra("sources", "VideoCommentActivity")
                        activity?.startActivityForResult(intent, 2566)
                        activity?.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top)
                    }
                } else {
                    Toast.makeText(
                        activity,
                        resources.getString(R.string.plzaddcomment),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Set Comments Data
        setupCommentsList()
        // Notifies the caller once the dialog is built, before it is shown.
        commentsListener?.onDialogShown()
        return bottomSheet
    }

    /**
     * Stops the live listener, then passes the dismissal on to the shared callback.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listenerRegistration?.remove()
        commentsListener?.onDismiss()
    }

    override fun onStart() {
        super.onStart()
        // Opens the sheet fully expanded each time the fragment starts.
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Builds the comment and hands it to commentsListener.onCommentPosted together with a new
     * random id. The comment appears in the list only when the snapshot listener later sees the
     * document. The input is cleared straight away, before the API answers.
     */
    private fun sendComments(videoId: String, commentText: String) {
        try {
            userId = AppConstants.sharedPrefs.getString(AppConstants.USER_ID_KEY, "").orEmpty()
            firstName = AppConstants.sharedPrefs.getString(AppConstants.FIRST_NAME_KEY, "").orEmpty()
            lastName = AppConstants.sharedPrefs.getString(AppConstants.LAST_NAME_KEY, "").orEmpty()
            userPic = AppConstants.sharedPrefs.getString(AppConstants.USER_PIC_KEY, "").orEmpty()

            // The analytics event is built and uploaded on an IO coroutine, separately from the
            // API call below.
            GlobalScope.launch(Dispatchers.IO) {
                val videoEvent = com.lantelix.tv.home.VideoStats()
                videoEvent.id = "comment_video"
                val postData = JSONObject()
                postData.put("video_id", videoId)
                postData.put("action","comment")
                postData.put("creator_id", videoModel.fb_id)
                postData.put("comment_str", commentText)
                postData.put("comment_length", commentText.length)

                videoEvent.name = postData.toString()
                videoEvent.description = "LiveComment"
                videoEvent.url = AppConstants.EVENT_TYPE_COMMENT
                AppHelper.startEventUpload(activity, videoEvent)
            }
            val commentId = UUID.randomUUID().toString()
            val commentMapData = HashMap<String, Any>()
            commentMapData["commentedById"] = userId
            commentMapData["firstname"] = firstName
            commentMapData["lastname"] = lastName
            commentMapData["userpic"] = userPic
            commentMapData["dislikeCount"] = "0"
            commentMapData["likeCount"] = "0"
            commentMapData["username"] = AppConstants.sharedPrefs.getString(AppConstants.USERNAME_KEY, "").orEmpty()
            // Epoch milliseconds do not depend on the time zone. This value is the field that the
            // sheet's ordering and paging use.
            commentMapData["postedAt"] = Calendar.getInstance(TimeZone.getTimeZone("UTC")).timeInMillis
            commentMapData["text"] = commentText
            bottomSheetCommentsBinding.etComment.setText(null)

            try {
                if (AppConstants.sharedPrefs == null) {
                    AppConstants.sharedPrefs = AppHelper.getPreferences(activity)
                }
                val jsonData = JSONObject()
                ApiRequester.getRequest(
                    activity,
                    AppConstants.COMMENT_POST_URL,
                    jsonData,
                    AppConstants.sharedPrefs.getBoolean(AppConstants.IS_LOGGED_IN_KEY, false),
                    object : ApiCallback {
                        // Even on failure the comment is still handed to the listener, with an
                        // empty badge, and the response text is shown as a toast.
                        override fun failure(resp: String) {
                            try {
                                commentMapData["badge"] = ""
                                commentsListener?.onCommentPosted(commentMapData, commentId)
                                Toast.makeText(
                                    activity,
                                    resp,
                                    Toast.LENGTH_SHORT
                                ).show()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        override fun success(resp: String) {
                            try {
                                val jsonObject = JSONObject(resp)
                                val badge = jsonObject.optString("badge","")
                                // The badge is kept only when it has text. Example: an absent
                                // badge (which optString returns as "") or the literal string
                                // "null" both become "".
                                if (badge.hasText() && !badge.equals("null", true)) {
                                    commentMapData["badge"] = badge
                                } else {
                                    commentMapData["badge"] = ""
                                }
                                commentsListener?.onCommentPosted(commentMapData, commentId)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
