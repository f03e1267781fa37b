package com.lantelix.tv.fragment

import com.lantelix.tv.utilities.AppConstants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ForYouVideoFragment {

    class OnResumeCoroutine2 {
        fun run(scope: CoroutineScope) {
            // Clear the resume flag 500 ms after the fragment resumes.
            scope.launch {
                // Suspends without blocking the thread; if the scope is cancelled within these 500
                // ms, the flag is never cleared.
                delay(500L)
                AppConstants.isResuming = false
            }
        }
    }

    class ScrollCheckCoroutine constructor(
        private val fragment: ForYouVideoFragment
    ) {
        fun run() {
            // The swipe animation is hidden only while the fragment is paused.
            if (fragment.isPaused()) {
                fragment.invokeHideSwipeAnimation()
            }
        }
    }

    class ScrollRefreshCoroutine constructor(
        private val fragment: ForYouVideoFragment
    ) {
        fun run() {
            fragment.playLikeAnimation()
        }
    }

    class ScrollUpdateCoroutine constructor(
        private val fragment: ForYouVideoFragment
    ) {
        fun run() {
            fragment.resetLikeFrom()
        }
    }
}
