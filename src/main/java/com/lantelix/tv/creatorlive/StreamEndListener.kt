/*
 * Watches a Realtime Database value and moves the activity to UI state 6 when the value reads as
 * zero while the binding's showMore flag is true.
 */
package com.lantelix.tv.creatorlive

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class StreamEndListener(private val activity: CreatorLiveActivity) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        val data = snapshot.value
        if (data != null) {
            try {
                // The value is parsed from its string form, so 0 counts as ended and 1 does not.
                // Text that isn't an integer throws and is only logged.
                val isEnded = data.toString().toInt() == 0
                if (isEnded && activity.binding.showMore == true) {
                    CreatorLiveActivity.applyUiStateStatic(activity, 6)
                }
            } catch (e: Exception) {
                Log.e("Error", "Error ending stream")
            }
        }
    }

    override fun onCancelled(error: DatabaseError) {
    }
}
