/*
 * Holds one comment's author details, text and timing in a Serializable data class whose toString
 * prints every property.
 */
package com.lantelix.tv.models

import java.io.Serializable

/**
 * Only documentId, viewType and userName must be non-null; the other eight properties accept null,
 * and every property is a mutable var.
 */
data class CommentModel(
    var userId: String?,
    var comment: String?,
    var profilePic: String?,
    var firstName: String?,
    var lastName: String?,
    var badge: String?,
    var commentedTime: Long?,
    var commentedAfter: Long?,
    var documentId: String,
    var viewType: Int,
    var userName: String
) : Serializable {
    override fun toString(): String {
        return "CommentsModel(userId=$userId, comment=$comment, profilePic=$profilePic, firstName=$firstName, lastName=$lastName, badge=$badge, commentedTime=$commentedTime, commentedAfter=$commentedAfter, documentId=$documentId, viewType=$viewType, userName=$userName)"
    }
}
