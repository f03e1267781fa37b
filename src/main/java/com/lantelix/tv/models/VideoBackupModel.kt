/*
 * Mutable, non-null snapshot of a feed's type, cache index, current and previous page, last key,
 * HomePOJO list and playing index.
 */
package com.lantelix.tv.models

import com.lantelix.tv.home.HomePOJO
import java.util.ArrayList

data class VideoBackupModel(
    var type: Int,
    var currentCacheIndex: Int,
    var currentPage: Int,
    var lastKey: String,
    var previousPage: Int,
    var dataList: ArrayList<HomePOJO>,
    var currentPlayingIndex: Int) {
    /**
     * Label is spelled VideoBackUpModel.
     */
    override fun toString(): String {
        return "VideoBackUpModel(type=$type, currentCacheIndex=$currentCacheIndex, currentPage=$currentPage, lastKey=$lastKey, previousPage=$previousPage, dataList=$dataList, currentPlayingIndex=$currentPlayingIndex)"
    }
}
