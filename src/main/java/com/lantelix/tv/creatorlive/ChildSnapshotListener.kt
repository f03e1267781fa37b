/*
 * Forwards added and changed child snapshots of a Realtime Database location to the activity's
 * live-like animation, along with the device id held in a shared reference. Moves, removals and
 * cancellation are ignored.
 */
package com.lantelix.tv.creatorlive

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import kotlin.jvm.internal.Ref

class ChildSnapshotListener(
    private val activity: CreatorLiveActivity,
    private val deviceId: Ref.ObjectRef<String>
) : ChildEventListener {

    override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {
    }

    override fun onCancelled(error: DatabaseError) {
    }

    override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
        // deviceId.element must be set before the first child event, since !! throws on null.
        CreatorLiveActivity.animateLiveLikeStatic(activity, snapshot, deviceId.element!!)
    }

    override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
        CreatorLiveActivity.animateLiveLikeStatic(activity, snapshot, deviceId.element!!)
    }

    override fun onChildRemoved(snapshot: DataSnapshot) {
    }
}
