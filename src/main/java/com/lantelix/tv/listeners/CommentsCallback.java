package com.lantelix.tv.listeners;

/**
 * The rows of the comments "more" sheet, handed to the page that opened it.
 */
public interface CommentsCallback {
    void showComments();

    void hideComments();

    void copyLink();

    void report();
}
