/*
 * Gson model pairing a video ID with its view count.
 */
package com.lantelix.tv.viewmodel

import com.google.gson.annotations.SerializedName

data class LiveViewCountItem(
        @SerializedName("videoId")
        val videoId: String,
        @SerializedName("viewCount")
        val viewCount: Int
)
