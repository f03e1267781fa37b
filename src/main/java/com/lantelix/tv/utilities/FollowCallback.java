package com.lantelix.tv.utilities;

/**
 * Result of AppHelper's follow, like and view calls: the server's answer, or its error message.
 */
public interface FollowCallback {
    void onSuccess(String response);

    void onFailure(String error);
}
