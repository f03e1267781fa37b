package com.lantelix.tv.listeners;

import com.lantelix.tv.models.TrendingUserModel;

/** The actions on a suggested creator's card of the Following feed: open their video, follow or unfollow. */
public interface TrendingUserListener {
    void onUserClicked(TrendingUserModel item);

    void onFollowChanged(TrendingUserModel item, boolean followed);
}
