/*
 * Applies the result of a follow request. On success it stores the requested state in the shared
 * item and notifies its observers. On failure nothing changes.
 */
package com.lantelix.tv.videoPlayer;

import com.lantelix.tv.utilities.FollowCallback;

class FollowTaskCallback implements FollowCallback {

    final FollowTask task;

    FollowTaskCallback(FollowTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(String msg) {
        task.pojo.followed = task.followed;
        task.pojo.notifyChange();
        // Other hosts get only the item update; the player also resumes video and refreshes its
        // follow state.
        if (!(task.activity instanceof VideoPlayerActivity)) {
            return;
        }
        VideoPlayerActivity player = (VideoPlayerActivity) task.activity;
        if(player.adapter != null) {
            player.adapter.resumeVideo();
        }
        player.updateFollowState(task.pojo.fb_id, task.pojo.followed);
    }

    @Override
    public void onFailure(String msg) {

    }
}
