/*
 * Bundles a video list with string-keyed sound and user maps and read and count metadata.
 */
package com.lantelix.tv.models

import java.io.Serializable

/**
 * Every field has a default, so a no-argument constructor exists.
 */
data class NewFollowingVideos(
        val createdAt: Long? = 0,
        val lastKey: String? = "",
        val read: Boolean? = false,
        val recentVideos: Int? = 0,
        val sounds: HashMap<String, SoundsModel>? = null,
        val users: HashMap<String, UserModel2>? = null,
        val videos: ArrayList<VideoModel>? = null
): Serializable
