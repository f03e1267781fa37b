package com.lantelix.tv.listeners;

import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.models.WatchedModel;

/**
 * Actions on a video card of the feeds and the player, handed to the screen that shows them.
 */
public interface VideoActionListener {
    void openHashtag(String hashtag);

    void openUserProfile(String userId);

    void openProfile(HomePOJO video, String source);

    void openProfile(String userId, String source);

    void onLike(HomePOJO video, int position);

    void onTitleClick(HomePOJO video, int position);

    void onDescriptionClick(HomePOJO video, int position);

    void onTopActionClick(HomePOJO video, int position);

    void onNotifyClick(HomePOJO video, int position);

    void onPlaylistClick(HomePOJO video, int position);

    void onViewsClick(HomePOJO video);

    void onSubtitleClick(HomePOJO video);

    void onStatsClick(HomePOJO video);

    void onLabelClick(HomePOJO video);

    void onMetaClick(HomePOJO video);

    void onChannelClick(HomePOJO video);

    void onChatClicked(HomePOJO video, int position);

    void onCommentsOpen();

    void onCommentUserSelected(String userId, String source);

    void onLiveEnded(HomePOJO video, int position);

    void onLiveViewsHidden();

    void onVideoEvent(HomePOJO video, int position);

    void onSeekEvent(HomePOJO video, int position);

    void onAdEvent();

    void onIdleEvent();

    void onCountdownFinished(HomePOJO video, int position);

    void onVideoBuffering(HomePOJO video, int position);

    void onVideoResumed(HomePOJO video, int position);

    void onVideoHidden(HomePOJO video, int position);

    void onVideoEnded();

    void trackWatched(WatchedModel watched);

    void onHomeControlsChanged();

    void onLiveLike(HomePOJO video, String source);

    void restoreHomeControls();

    // Following feed page (FollowingVideoFragment): actions its page calls that the other feeds don't.
    default void setVideoMode(boolean videoMode) {
    }

    default void onHeadingClick(HomePOJO video) {
    }

    default void onCaptionClick(HomePOJO video) {
    }

    default void onActionsClick(HomePOJO video) {
    }

    default void onLikeLayoutClick(HomePOJO video, int position) {
    }

    default void onCommentsClick(HomePOJO video) {
    }

    default void onShareClick(HomePOJO video) {
    }

    default void onTagsClick(HomePOJO video, int position) {
    }

    // Player page (VideoPlayerActivity's card listener): actions its pages declare and leave empty.
    default void onPlaybackStarted() {
    }

    default void onDoubleTapLike(HomePOJO video, int position) {
    }

    default void onPlayStateChanged(boolean shouldPlay) {
    }

    default void onDownloadClicked(HomePOJO video, int position) {
    }

    default void onSwipeUp() {
    }

    default void onSwipeDown() {
    }

    default void onLongPress(HomePOJO video, int position) {
    }

    default void onDuetClicked(HomePOJO video, int position) {
    }

    default void onReportClicked(HomePOJO video, int position) {
    }

    default void onDeleteClicked(HomePOJO video, int position) {
    }

    default void onCommentCountChanged(HomePOJO video, String count) {
    }

    default void onPrivacyClicked(HomePOJO video, int position) {
    }

    default void onSoundSelected(String soundId, String soundName) {
    }

    default void onSaveClicked(HomePOJO video, int position) {
    }

    default void onLoginRequired() {
    }

    /** A live page's stream came back after a pause; by default as a resumed video. */
    default void onLiveStreamResumed(HomePOJO video, int position) {
        onVideoResumed(video, position);
    }

    /** A live page's stream ended; by default as an ended live item. */
    default void onLiveStreamEnded(HomePOJO video, int position) {
        onLiveEnded(video, position);
    }

    /** The report row of a live page's "more" sheet. */
    default void showMoreOptions(HomePOJO video, int position) {
    }
}
