/*
 * Holds one trending user's profile details, counts and profile video fields in a single
 * serializable value that data binding can observe.
 */
package com.lantelix.tv.models

import androidx.databinding.BaseObservable
import java.io.Serializable

/**
 * Declared defaults apply only when a caller omits that argument; the five profile video fields
 * have no default, so the primary constructor always needs them.
 */
data class TrendingUserModel(
    var bio: String? = "",
    var createdAt: String? = "",
    var famous: Boolean? = false,
    var badge: String? = "",
    var followed: Boolean? = false,
    var followerCount: Int? = 0,
    var followingCount: Int? = 0,
    var gender: String? = "",
    var firstName: String? = "",
    var lastName: String? = "",
    var profilePic: String? = "",
    var profileViewCount: Int? = 0,
    var totalVideoCount: Int? = 0,
    var userId: String? = "",
    var username: String? = "",
    var videoLikeCount: Int? = 0,
    var socialUrls: String? = null,
    var profileVideoUrl:String?,
    var profileVideoThumbnail:String?,
    var profileVideoViewCount:String?,
    var profileaVideoPreviewGif:String?,
    var profileVideoId:String?) : BaseObservable(), Serializable {
    /**
     * Passes null for all 22 parameters, so every field, including bio, counts and flags, starts
     * null instead of its declared default.
     */
    constructor() : this(null,null,
        null, null, null,
        null, null, null, null,null,null, null,
                null,null,null, null,null,null, null,null,null,null)
}
