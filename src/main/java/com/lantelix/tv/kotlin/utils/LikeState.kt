package com.lantelix.tv.kotlin.utils

/** The positions of the Following feed whose video was liked during this run of the app. */
object LikeState {
    private val likedPositions = HashSet<Int>()

    @JvmStatic
    fun markLiked(index: Int) {
        likedPositions.add(index)
    }

    @JvmStatic
    fun wasLiked(index: Int): Boolean = likedPositions.contains(index)
}
