/*
 * Turns newly added documents from a Firestore query into type 2 entries in the activity's comment
 * list. It maps userId, profilePic, names, createdAt and userName, with empty text and badge and a
 * commentedAfter of 0, and a missing userName becomes an empty string. Modified and removed
 * documents are ignored, and a listener error skips the snapshot.
 */
package com.lantelix.tv.creatorlive

import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import com.lantelix.tv.models.CommentModel

class NewCommentsListener(val activity: CreatorLiveActivity) : EventListener<QuerySnapshot?> {
    override fun onEvent(value: QuerySnapshot?, error: FirebaseFirestoreException?) {
        if (error != null) return

        val newCommentsList = ArrayList<CommentModel>()

        value?.documentChanges?.forEach { change ->
            when (change.type) {
                DocumentChange.Type.ADDED -> {
                    val doc = change.document
                    val comment = CommentModel(
                        doc.getString("userId"),
                        "",
                        doc.getString("profilePic"),
                        doc.getString("firstname"),
                        doc.getString("lastname"),
                        "",
                        doc.getLong("createdAt"),
                        0L,
                        doc.id,
                        2,
                        doc.getString("userName") ?: ""
                    )
                    newCommentsList.add(comment)
                }
                DocumentChange.Type.MODIFIED, DocumentChange.Type.REMOVED -> {
                }
            }
        }

        // With an empty list the entries are appended directly and the adapter is fully refreshed.
        // Otherwise they go through the adapter's addUserJoined rather than replaceComments.
        if (newCommentsList.isNotEmpty()) {
            if (activity.commentsList.isEmpty()) {
                activity.commentsList.addAll(newCommentsList)
                activity.commentsAdapter?.notifyDataSetChanged()
            } else {
                activity.commentsAdapter?.addUserJoined(newCommentsList)
            }
            newCommentsList.clear()
        }
    }
}
