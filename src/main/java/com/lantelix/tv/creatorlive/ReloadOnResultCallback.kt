/*
 * Resets the activity's stream state on both success and failure and ignores the response text, so
 * every completed call ends in the same reset.
 */
package com.lantelix.tv.creatorlive

import com.lantelix.tv.utilities.ApiCallback

class ReloadOnResultCallback(private val activity: CreatorLiveActivity) : ApiCallback {
    override fun failure(resp: String) {
        CreatorLiveActivity.resetStreamStateStatic(activity)
    }

    override fun success(resp: String) {
        CreatorLiveActivity.resetStreamStateStatic(activity)
    }
}
