/*
 * Copies a Realtime Database view count into the binding and notifies it so bound views refresh. A
 * null value and cancellation are ignored.
 */
package com.lantelix.tv.creatorlive

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class ViewCountListener(val activity: CreatorLiveActivity) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        val data = snapshot.value
        if (data != null) {
            try {
                // A stored 42 becomes "42" and then 42L. A value that isn't a whole number throws,
                // is logged, and leaves the shown count unchanged.
                activity.binding.setViewCount(data.toString().toLong())
                activity.binding.notifyChange()
            } catch (e: Exception) {
                Log.e("Error", "Error comverting view count")
            }
        }
    }

    override fun onCancelled(error: DatabaseError) {
    }
}
