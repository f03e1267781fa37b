/*
 * Gson model for a response holding a list of per-video view counts.
 */
package com.lantelix.tv.viewmodel

import com.google.gson.annotations.SerializedName

data class LiveViewCount(
        @SerializedName("videos")
        val videos:ArrayList<LiveViewCountItem>?
)
