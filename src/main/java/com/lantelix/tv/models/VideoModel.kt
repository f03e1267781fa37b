/*
 * Holds one video's metadata, counters and links as an immutable value, and data class equality,
 * hashing and copy use every constructor property.
 */
package com.lantelix.tv.models

import java.io.Serializable

/**
 * Every property is nullable but defaults to zero, an empty string or false, except cta,
 * taggedUsers and tagsTopicId, which default to null; Java serialization also needs CtaModel to be
 * Serializable.
 */
data class VideoModel(
    val categoryId: Int? = 0,
    val commentCount: Int? = 0,
    val createdAt: String? = "",
    val deeplink: String? = "",
    val description: String? = "",
    val hls: Boolean? = false,
    val id: String? = "",
    val likeCount: Int? = 0,
    val reactionCount: Int? = 0,
    val reactionUrl: String? = "",
    val originalVideoId: String? = "",
    val originalVideoUrl: String? = "",
    val liked: Boolean? = false,
    val privacyMode: Int? = 0,
    val reaction: Int? = 0,
    val streamStartedAt: Long? = 0,
    val cta: CtaModel? = null,
    val shareCount: Int? = 0,
    val soundId: String? = "",
    val thumbUrl: String? = "",
    val userId: String? = "",
    val videoUrl: String? = "",
    val viewCount: Int? = 0,
    val watermarkUrl: String? = "",
    val taggedUsers: HashMap<String, String>? = null,
    val tagsTopicId: HashMap<String, String>? = null
) : Serializable
