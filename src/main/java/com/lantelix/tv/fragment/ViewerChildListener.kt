/*
 * Forwards each added or changed child to the fragment's like animation, along with the device id.
 * The id is read from the shared Ref.ObjectRef at each event, so a value set on it after
 * registration is still used. Removals, moves and cancellation are ignored.
 */
package com.lantelix.tv.fragment

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import kotlin.jvm.internal.Ref

class ViewerChildListener(
    private val fragment: LiveStreamFragment,
    private val deviceId: Ref.ObjectRef<String>
) : ChildEventListener {
    override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
        fragment.invokeAnimateLikeChange(snapshot, deviceId.element as String)
    }

    override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
        fragment.invokeAnimateLikeChange(snapshot, deviceId.element as String)
    }

    override fun onChildRemoved(snapshot: DataSnapshot) {}
    override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}
    override fun onCancelled(error: DatabaseError) {}
}
