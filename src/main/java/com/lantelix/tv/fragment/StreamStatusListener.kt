/*
 * Maps a numeric stream status from the Realtime Database onto the HomePOJO and the fragment's
 * player. A 0 ends the stream, and a 1 resumes playback. A 2, 3 or 4 marks the stream paused and
 * releases the player, and a 4 also marks it as preparing. Each branch calls pojo.notifyChange
 * after changing fields. Values that do not parse as an Int are only logged, and other numbers are
 * ignored.
 */
package com.lantelix.tv.fragment

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.lantelix.tv.home.HomePOJO
import com.lantelix.tv.kotlin.utils.hideView
import com.lantelix.tv.utilities.AppConstants

class StreamStatusListener(private val pojo: HomePOJO, private val fragment: LiveStreamFragment) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        if (snapshot.value != null) {
            try {
                if (snapshot.value.toString().toInt() == 0) {
                    // isRefreshPending makes the end handling run once; a null streamEnded counts
                    // as not ended.
                    if (pojo.streamEnded != true && !fragment.isRefreshPending) {
                        fragment.isRefreshPending = true
                        // profileSelectedInHome gates only the ended callback; the player is
                        // released either way.
                        if (AppConstants.profileSelectedInHome) fragment.controlsListener?.onLiveStreamEnded(pojo, fragment.currentIndex)
                        fragment.invokeReleasePlayer()
                        // Once streamEnded is true, later pause statuses no longer change the
                        // flags or release the player.
                        pojo.streamEnded = true
                        // An ended stream is not left flagged as paused or preparing.
                        if (pojo.isLivePaused==true) {
                            pojo.isLivePaused = false
                            pojo.isLivePreparing = false
                        }
                        pojo.notifyChange()
                        fragment.invokeDismissSheet()
                        // Only an explicit false triggers the update; a null isMarkedAsSeen does
                        // not.
                        if (pojo.isMarkedAsSeen == false) fragment.invokeUpdateVideoStatus()
                        fragment.invokeStartSessionTimer()
                    }
                } else if (snapshot.value.toString().toInt() == 1) {
                    if (pojo.isLivePaused==true) {
                        pojo.isLivePaused = false
                        pojo.isLivePreparing = false
                        pojo.notifyChange()
                    }
                    // The player is resumed on every status 1, whether or not the stream was
                    // paused.
                    fragment.invokeResumePlayer()
                } else if (snapshot.value.toString().toInt() == 2 || snapshot.value.toString().toInt() == 3 || snapshot.value.toString().toInt() == 4) {
                    // These views are hidden even for an ended stream; only the flag changes and
                    // the release depend on streamEnded.
                    fragment.progressBar?.hideView()
                    fragment.binding?.buttonPause?.hideView()
                    // As in the end branch, a null streamEnded counts as not ended here.
                    if (pojo.streamEnded == null || pojo.streamEnded == false) {
                        pojo.isLivePaused = true
                        // Status 4 sets isLivePreparing to true, and 2 or 3 set it to false.
                        pojo.isLivePreparing = snapshot.value.toString().toInt() == 4
                        pojo.notifyChange()
                        fragment.invokeReleasePlayer()
                    }
                }
            } catch (e: Exception) {
                Log.e("Error", "Error comverting view count")
            }
        }
    }

    /**
     * Cancellation is ignored, so the pojo keeps its last status.
     */
    override fun onCancelled(error: DatabaseError) {}
}
