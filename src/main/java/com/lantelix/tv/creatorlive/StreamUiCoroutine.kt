/*
 * Switches the activity's camera through its static helper and does nothing else.
 */
package com.lantelix.tv.creatorlive

internal fun switchCameraOnStart(activity: CreatorLiveActivity) {
    CreatorLiveActivity.switchCameraStatic(activity)
}
