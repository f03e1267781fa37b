package com.lantelix.tv.listeners;

import java.util.Map;

/**
 * What the comments sheet tells its host: shown, dismissed, a comment to save under its key, a
 * commenter's profile tapped.
 */
public interface CommentActionListener {
    void onDialogShown();

    void onDismiss();

    void onCommentPosted(Map<String, Object> commentData, String uniqueKey);

    void onUserProfileClicked(String userId, String source);
}
