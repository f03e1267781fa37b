/*
 * Writes an integer state to live_session/videoId/state in Firebase Realtime Database, creating
 * the activity's shared reference if it is missing.
 */
package com.lantelix.tv.creatorlive

import com.google.android.gms.tasks.Task
import com.google.firebase.database.FirebaseDatabase

class LiveStateUpdate(
    private val activity: CreatorLiveActivity,
    private val state: Int
) {

    operator fun invoke(): Task<Void>? {
        if (activity.databaseReference == null) {
            activity.databaseReference = FirebaseDatabase.getInstance().reference
        }
        // Returns the write Task, or null if the reference is null.
        return activity.databaseReference
            ?.child("live_session")
            ?.child(activity.videoId)
            ?.child("state")
            ?.setValue(state)
    }
}
