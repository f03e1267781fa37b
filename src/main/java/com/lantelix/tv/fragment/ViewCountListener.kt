/*
 * Copies the live viewer count into pojo.liveViews and notifies bindings. A null value is skipped.
 * A value that is not a whole number, such as "12.5", is only logged, and the previous count
 * stays.
 */
package com.lantelix.tv.fragment

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.lantelix.tv.home.HomePOJO

class ViewCountListener(private val pojo: HomePOJO) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        if (snapshot.value != null) {
            try {
                pojo.liveViews = snapshot.value.toString().toLong()
                pojo.notifyChange()
            } catch (e: Exception) {
                Log.e("Error", "Error comverting view count")
            }
        }
    }
    override fun onCancelled(error: DatabaseError) {}
}
