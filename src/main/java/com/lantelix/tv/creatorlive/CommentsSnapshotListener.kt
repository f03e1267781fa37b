/*
 * Keeps the activity's comment list and its adapter in step with a Firestore query by applying
 * each snapshot's document changes in order. Added documents are collected into a batch of type 1
 * comments. Modified and removed ones are patched in place by finding their document id in
 * commentsList. After that the batch is inserted, and the binding's showMore flag is recomputed
 * from the adapter's user count.
 */
package com.lantelix.tv.creatorlive

import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import com.lantelix.tv.kotlin.utils.KotlinUtils
import com.lantelix.tv.models.CommentModel

class CommentsSnapshotListener(private val activity: CreatorLiveActivity) : EventListener<QuerySnapshot?> {
    override fun onEvent(value: QuerySnapshot?, error: FirebaseFirestoreException?) {
        // On a listener error the whole snapshot is skipped, so neither the list nor showMore
        // changes.
        if (error != null) return

        // Added comments are gathered here and inserted together after the loop rather than one at
        // a time.
        val insertList = ArrayList<CommentModel>()

        if (value != null) {
            for (change in value.documentChanges ?: emptyList()) {
                when (change.type) {
                    DocumentChange.Type.ADDED -> {
                        val doc = change.document
                        
                        // Check if it's a comment document
                        if (doc.get("commentedById") != null || doc.get("firstname") != null || doc.get("lastname") != null ||
                            doc.get("userpic") != null || doc.get("text") != null || doc.get("postedAt") != null) {
                            
                            // Reached only when at least one of six known fields is present.
                            // badge, commentedAfter and username are read but don't count toward
                            // that check, and a missing username becomes an empty string.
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
                                1, // Type 1 for comment
                                doc.getString("username") ?: ""
                            )
                            insertList.add(comment)
                        }
                    }
                    
                    DocumentChange.Type.MODIFIED -> {
                        val doc = change.document
                        
                        // Modified documents are rebuilt without the field check. A null index
                        // skips the update, so changes to documents not in the list are dropped.
                        val index = KotlinUtils.findDocumentIndex(activity.commentsList, doc.id)
                        index?.let { idx ->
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
                                1, // Type 1 for comment
                                doc.getString("username") ?: ""
                            )
                            activity.commentsList[idx] = comment
                            activity.commentsAdapter?.notifyItemChanged(idx)
                        }
                    }
                    
                    DocumentChange.Type.REMOVED -> {
                        val doc = change.document
                        val deleteIndex = KotlinUtils.findDocumentIndex(activity.commentsList, doc.id)
                        
                        // Removing the item shifts later items down by one, and the adapter is
                        // told which position went away.
                        deleteIndex?.let { idx ->
                            activity.commentsList.removeAt(idx)
                            activity.commentsAdapter?.notifyItemRemoved(idx)
                            activity.commentsAdapter?.notifyItemRangeChanged(idx, 1)
                        }
                    }
                }
            }
        }

        // Process insert list (comments)
        if (insertList.isNotEmpty()) {
            // An empty list takes the whole batch directly with a full refresh. Otherwise the
            // adapter's replaceComments decides how the batch merges.
            if (activity.commentsList.isEmpty()) {
                activity.commentsList.addAll(insertList)
                activity.commentsAdapter?.notifyDataSetChanged()
            } else {
                activity.commentsAdapter?.replaceComments(insertList)
            }
            insertList.clear()
        }

        // Update showMore state
        val userCount = activity.commentsAdapter?.getUserCount() ?: 0
        // showMore turns on at two or more users and off below that, and a null adapter counts as
        // zero. StreamEndListener acts on a zero only while showMore is true.
        if (userCount >= 2) {
            activity.binding.setShowMore(true)
            activity.binding.notifyChange()
        } else {
            activity.binding.setShowMore(false)
            activity.binding.notifyChange()
        }
    }
}
