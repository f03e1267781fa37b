package com.lantelix.tv.fragment

import com.lantelix.tv.home.HomePOJO
import com.lantelix.tv.k.CommentsCallback

class CommentsVisibilityListener(
    private val fragment: LiveStreamFragment,
    private val pojo: HomePOJO
) : CommentsCallback {
    override fun onShowComments() {
        fragment.video?.showComments = true
        // More comments are flagged only when the adapter holds at least two items.
        fragment.video?.hasMoreComments = fragment.commentsAdapter.itemCount >= 2
        fragment.video?.notifyChange()
    }

    override fun onHideComments() {
        // Hiding also clears hasMoreComments, so a hidden list never reports more.
        fragment.video?.showComments = false
        fragment.video?.hasMoreComments = false
        fragment.video?.notifyChange()
    }

    override fun onReload() {
        fragment.invokeCopyLink()
    }

    override fun onMoreOptions() {
        fragment.controlsListener?.showMoreOptions(pojo, fragment.currentIndex)
    }
}
