/*
 * Turns each Firestore query snapshot into edits of the fragment's comments list and
 * commentsAdapter. Added documents are gathered into a batch and applied after the loop. Modified
 * and removed documents are found by id and changed in place, and the adapter is told about that
 * one position. After every event without an error, the video's hasMoreComments flag is recomputed
 * from the adapter's item count and notifyChange is called.
 */
package com.lantelix.tv.fragment

import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import com.lantelix.tv.kotlin.utils.KotlinUtils
import com.lantelix.tv.models.CommentModel

/**
 * Applies comment document changes from Firestore to the fragment's comment list and adapter.
 */
class CommentsSnapshotListener(private val fragment: LiveStreamFragment) : EventListener<QuerySnapshot> {
    override fun onEvent(value: QuerySnapshot?, error: FirebaseFirestoreException?) {
        // An error event is dropped, so neither the list nor hasMoreComments is touched.
        if (error != null) return
        // Added comments are buffered so that the first snapshot can fill an empty list with one
        // addAll and a full refresh instead of one insert per item.
        val tempComments = ArrayList<CommentModel>()
        if (value != null) {
            for (dc in value.documentChanges) {
                val comment = dc.document
                when (dc.type) {
                    DocumentChange.Type.ADDED -> {
                        // A document is accepted when any one of these fields is present, so a
                        // document holding only text still becomes a CommentModel whose other
                        // fields are null.
                        if (comment.get("commentedById") != null || comment.get("firstname") != null || comment.get("lastname") != null
                            || comment.get("userpic") != null || comment.get("text") != null || comment.get("postedAt") != null
                        ) {
                            // A missing username becomes an empty string, and the literal 1 is
                            // passed in the same position for every added or modified comment.
                            tempComments.add(
                                CommentModel(
                                    comment.getString("commentedById"),
                                    comment.getString("text"),
                                    comment.getString("userpic"),
                                    comment.getString("firstname"),
                                    comment.getString("lastname"),
                                    comment.getString("badge"),
                                    comment.getLong("postedAt"),
                                    comment.getLong("commentedAfter"),
                                    comment.id,
                                    1,
                                    comment.getString("username") ?: ""
                                )
                            )
                        }
                    }
                    DocumentChange.Type.MODIFIED -> {
                        val docId = comment.id
                        // A comment that is not found in the local list is ignored rather than
                        // inserted.
                        val index = KotlinUtils.findDocumentIndex(fragment.comments, docId)
                        if (index != null) {
                            // The replacement is built from the same fields as an addition but
                            // skips the presence check.
                            fragment.comments[index.toInt()] = CommentModel(
                                comment.getString("commentedById"),
                                comment.getString("text"),
                                comment.getString("userpic"),
                                comment.getString("firstname"),
                                comment.getString("lastname"),
                                comment.getString("badge"),
                                comment.getLong("postedAt"),
                                comment.getLong("commentedAfter"),
                                comment.id,
                                1,
                                comment.getString("username") ?: ""
                            )
                            fragment.commentsAdapter.notifyItemChanged(index.toInt())
                        }
                    }
                    DocumentChange.Type.REMOVED -> {
                        val docId = comment.id
                        val index = KotlinUtils.findDocumentIndex(fragment.comments, docId)
                        if (index != null) {
                            // The item is removed from the list before notifyItemRemoved so the
                            // adapter sees the new size. The one-item range change then rebinds
                            // the row that shifted into this position.
                            fragment.comments.removeAt(index.toInt())
                            fragment.commentsAdapter.notifyItemRemoved(index.toInt())
                            fragment.commentsAdapter.notifyItemRangeChanged(index.toInt(), 1)
                        }
                    }
                }
            }
        }
        // If the list was empty, the batch fills it directly. Otherwise the batch is handed to the
        // adapter's addNewComments and not added here.
        if (tempComments.isNotEmpty()) {
            if (fragment.comments.isEmpty()) {
                fragment.comments.addAll(tempComments)
                fragment.commentsAdapter.notifyDataSetChanged()
            } else {
                fragment.commentsAdapter.addNewComments(tempComments)
            }
            tempComments.clear()
        }
        // For example, an item count of 1 sets hasMoreComments to false and 2 sets it to true. A
        // null video skips both steps.
        if (fragment.commentsAdapter.itemCount >= 2) {
            fragment.video?.hasMoreComments = true
            fragment.video?.notifyChange()
        } else {
            fragment.video?.hasMoreComments = false
            fragment.video?.notifyChange()
        }
    }
}
