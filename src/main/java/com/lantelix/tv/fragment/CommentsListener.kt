/*
 * Applies Firestore snapshot changes for a comments query to the fragment's comment list and
 * adapter. Added documents are gathered into a local batch and handed over after the loop.
 * Modified and removed documents are located by id in fragment.comments and replaced or deleted
 * there, with matching adapter notifications. After every snapshot that has no error, the video
 * model's hasMoreComments flag is recomputed from the adapter's item count and the model is
 * notified.
 */
package com.lantelix.tv.fragment

import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import com.lantelix.tv.kotlin.utils.KotlinUtils
import com.lantelix.tv.models.CommentModel

/**
 * Holds the fragment and writes straight into its comments list and commentsAdapter, so the
 * indices found in that list are the positions sent to the adapter.
 */
internal class CommentsListener(
    private val fragment: ForYouVideoFragment,
) : EventListener<QuerySnapshot> {

    override fun onEvent(snapshot: QuerySnapshot?, error: FirebaseFirestoreException?) {
        // An errored snapshot changes nothing, including the hasMoreComments flag further down.
        if (error != null) {
            return
        }

        // New comments collected in this snapshot, appended to the adapter afterwards
        val comments: ArrayList<CommentModel> = ArrayList()
        if (snapshot != null) {
            val changes = snapshot.documentChanges
            if (changes != null) {
                val count = changes.size
                for (i in 0 until count) {
                    val dc = changes[i]
                    when (dc.type) {
                        DocumentChange.Type.ADDED -> {
                            val doc = dc.document
                            // A document is skipped only when all six of these fields are missing.
                            // "badge", "commentedAfter" and "username" are not checked, so a
                            // document holding only those is still skipped.
                            if (doc.get("commentedById") == null &&
                                doc.get("firstname") == null &&
                                doc.get("lastname") == null &&
                                doc.get("userpic") == null &&
                                doc.get("text") == null &&
                                doc.get("postedAt") == null
                            ) {
                                continue
                            }
                            // Any field that is missing reads as null, except username, which
                            // falls back to an empty string.
                            comments.add(
                                CommentModel(
                                    doc.getString("commentedById"),
                                    doc.getString("text"),
                                    doc.getString("userpic"),
                                    doc.getString("firstname"),
                                    doc.getString("lastname"),
                                    doc.getString("badge"),
                                    doc.getLong("postedAt"),
                                    doc.getLong("commentedAfter"),
                                    doc.id,
                                    1,
                                    doc.getString("username") ?: ""
                                )
                            )
                        }

                        DocumentChange.Type.MODIFIED -> {
                            val doc = dc.document
                            // A document id that is not in the local list is skipped, so an update
                            // to a comment that was never loaded is dropped.
                            val index = KotlinUtils.findDocumentIndex(
                                fragment.comments,
                                doc.id
                            ) ?: continue

                            val comment = CommentModel(
                                doc.getString("commentedById"),
                                doc.getString("text"),
                                doc.getString("userpic"),
                                doc.getString("firstname"),
                                doc.getString("lastname"),
                                doc.getString("badge"),
                                doc.getLong("postedAt"),
                                doc.getLong("commentedAfter"),
                                doc.id,
                                1,
                                doc.getString("username") ?: ""
                            )
                            // The whole model is rebuilt from the document rather than patched, so
                            // the fields match what ADDED produces.
                            fragment.comments[index] = comment
                            fragment.commentsAdapter.notifyItemChanged(index)
                        }

                        DocumentChange.Type.REMOVED -> {
                            val doc = dc.document
                            val index = KotlinUtils.findDocumentIndex(
                                fragment.comments,
                                doc.id
                            ) ?: continue

                            fragment.comments.removeAt(index)
                            fragment.commentsAdapter.notifyItemRemoved(index)
                            // After the removal, the row that moved into position index is rebound
                            // as well.
                            fragment.commentsAdapter.notifyItemRangeChanged(
                                index,
                                1
                            )
                        }

                        else -> {}
                    }
                }
            }
        }

        // On the first fill the whole list is set and redrawn; later batches go through
        // addNewComments instead.
        if (comments.isNotEmpty()) {
            // For example, a first snapshot with 10 ADDED changes fills the empty list with all 10
            // at once.
            if (fragment.comments.isEmpty()) {
                fragment.comments.addAll(comments)
                fragment.commentsAdapter.notifyDataSetChanged()
            } else {
                fragment.commentsAdapter.addNewComments(comments)
            }
            comments.clear()
        }

        // Runs even when the snapshot is null. With 0 or 1 adapter items the flag becomes false,
        // and with 2 or more it becomes true.
        if (fragment.commentsAdapter.itemCount >= 2) {
            fragment.videoModel?.apply {
                hasMoreComments = true
            }
            fragment.videoModel?.notifyChange()
        } else {
            fragment.videoModel?.apply {
                hasMoreComments = false
            }
            fragment.videoModel?.notifyChange()
        }
    }
}
