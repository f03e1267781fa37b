/*
 * Wraps a nullable list of user follow states, which Gson fills from the JSON key "users".
 */
package com.lantelix.tv.models

import com.google.gson.annotations.SerializedName

data class LiveFollowModel(
    @SerializedName("users")
    val users: List<UserFollowState>?
) {
    override fun toString(): String {
        return "LiveFollowModel(users=$users)"
    }
}
