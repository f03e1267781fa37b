/*
 * Gson-mapped pair saying whether the user with the given ID is followed, read from snake_case
 * JSON keys.
 */
package com.lantelix.tv.models

import com.google.gson.annotations.SerializedName

data class UserFollowState(
        @SerializedName("is_following") val isFollowing: Boolean,
        @SerializedName("user_id") val userId: String)
{
    override fun toString(): String {
        return "UserFollowState(isFollowing=$isFollowing, userId=$userId)"
    }
}
