/*
 * Does the fragment's resume work. It reports a resume for a live video, re-enables the controls,
 * and then sets up the stream. The setup starts the chronometer and registers the watch, viewer,
 * like, live-state and comment listeners. The setup runs only while databaseRef and firestore are
 * both null, and it assigns both, so later resumes of a live stream skip it.
 */
package com.lantelix.tv.fragment

import android.os.SystemClock
import android.util.Log
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.lantelix.tv.kotlin.utils.KotlinUtils

class OnResumeCoroutine(private val fragment: LiveStreamFragment) {
    fun run() {
        try {
            if (fragment.video?.streamEnded == false) fragment.controlsListener?.onLiveStreamResumed(fragment.video, fragment.currentIndex)
            fragment.enableControls(true)
        } catch (e: Exception) {
            // Any exception from the resume callback or enableControls is only logged, and the
            // setup below still runs.
            Log.e("Error", "Error in disabling animation")
        }
        if (fragment.databaseRef == null && fragment.firestore == null) {
            if (fragment.video?.streamEnded == false) {
                fragment.video?.streamStartedAt?.let { streamStartedAt ->
                    if (streamStartedAt > 0) {
                        // Moving the base back by the time since streamStartedAt makes the
                        // chronometer count from the stream start; a start of zero or less leaves
                        // the base as it was.
                        fragment.binding?.chronometer?.base = SystemClock.elapsedRealtime() - KotlinUtils.getTimeDifferenceFromNow(
                            streamStartedAt
                        )
                    }
                }
                fragment.binding?.chronometer?.start()
                // Both references are assigned before the registration calls, which receive them
                // as arguments.
                fragment.databaseRef = FirebaseDatabase.getInstance().getReference()
                fragment.firestore = FirebaseFirestore.getInstance()
                KotlinUtils.registerWatchCount(fragment.requireContext(), fragment.databaseRef, fragment.video)
                KotlinUtils.registerViewer(fragment.requireContext(), fragment.firestore, fragment.video)
                fragment.invokeRegisterViewerCount(fragment.databaseRef, fragment.video)
                if (fragment.video?.checkLiveState==true) fragment.invokeCheckLikeState()
                fragment.invokeRegisterLikeListener()
                fragment.invokeRegisterLiveState(fragment.databaseRef, fragment.video)
                // Comments are loaded only when no adapter exists yet.
                if (fragment.commentsAdapter==null) fragment.invokeLoadComments()
                fragment.logEventsDefault()
            } else {
                // A missing video, an ended stream or a null streamEnded leads here. No references
                // are set, so this branch runs again on each resume.
                fragment.invokeStartSessionTimer()
            }
        }
    }
}
