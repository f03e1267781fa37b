/*
 * Forwards comment-panel callbacks to a LiveStreamFragment, setting flags on its video and calling
 * notifyChange so bound views refresh, while copy-link and report go to the fragment and its
 * controls listener.
 */
package com.lantelix.tv.fragment

import com.lantelix.tv.home.HomePOJO
import com.lantelix.tv.listeners.CommentsCallback

class CommentsVisibilityListener(
    private val fragment: LiveStreamFragment,
    private val pojo: HomePOJO
) : CommentsCallback {
    override fun showComments() {
        fragment.video?.showComments = true
        // Example: with one comment in the adapter hasMoreComments is false, and with two or more
        // it is true.
        fragment.video?.hasMoreComments = fragment.commentsAdapter.itemCount >= 2
        fragment.video?.notifyChange()
    }

    override fun hideComments() {
        fragment.video?.showComments = false
        fragment.video?.hasMoreComments = false
        fragment.video?.notifyChange()
    }

    override fun copyLink() {
        fragment.invokeCopyLink()
    }

    override fun report() {
        fragment.controlsListener?.showMoreOptions(pojo, fragment.currentIndex)
    }
}
