package com.lantelix.tv.listeners;

import com.lantelix.tv.models.CommentModel;

/** The actions on one row of a comments list (CommentsAdapter). */
public interface CommentActionListener2 {
    void onUserAction(String userId, String source);

    void onDelete(CommentModel comment);

    void onReport(CommentModel comment);
}
