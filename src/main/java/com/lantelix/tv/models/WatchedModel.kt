/*
 * Mutable record of one video watch, with its duration, watched length and start time.
 */
package com.lantelix.tv.models

data class WatchedModel(
    var video_id: String,
    var fb_id: String,
    var videoDuration: Long,
    var videoWatchedLength: Long,
    var videoStartTime: Long
)
