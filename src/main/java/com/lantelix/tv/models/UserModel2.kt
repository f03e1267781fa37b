/*
 * Serializable user profile holding name, bio, gender, counts, picture, badge, follow flag and a
 * map of social links. Every field is nullable and defaults to empty, false or zero, or null for
 * the map.
 */
package com.lantelix.tv.models

import java.io.Serializable
import java.util.HashMap

data class UserModel2(
    val bio: String? = "",
    val createdAt: String? = "",
    val famous: Boolean? = false,
    var badge:String? = "",
    var followed: Boolean? = false,
    val followerCount:Int? = 0,
    val followingCount: Int? = 0,
    val gender: String? = "",
    val firstName: String? = "",
    val lastName: String? = "",
    val profilePic: String? = "",
    val profileViewCount: Int? = 0,
    val totalVideoCount: Int? = 0,
    val userId: String? = "",
    val username: String? = "",
    val videoLikeCount: Int? = 0,
    val socialUrls: HashMap<String, String>? = null
): Serializable {
    /**
     * Output is labelled UserModel rather than UserModel2.
     */
    override fun toString(): String {
        return "UserModel(bio=$bio, createdAt=$createdAt, famous=$famous, badge=$badge, followed=$followed, followerCount=$followerCount, followingCount=$followingCount, gender=$gender, firstName=$firstName, lastName=$lastName, profilePic=$profilePic, profileViewCount=$profileViewCount, totalVideoCount=$totalVideoCount, userId=$userId, username=$username, videoLikeCount=$videoLikeCount, socialUrls=$socialUrls)"
    }
}
