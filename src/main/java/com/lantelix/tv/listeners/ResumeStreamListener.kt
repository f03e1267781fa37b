package com.lantelix.tv.listeners

/**
 * The two choices of ResumeLiveSessionSheet for an unfinished live stream: end it or resume it.
 */
interface ResumeStreamListener {
    fun onEndStream()

    fun onResumeStream()
}
