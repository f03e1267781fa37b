package com.lantelix.tv.listener;

import com.lantelix.tv.home.HomePOJO;

/**
 * A tap on a live-session card, handed the session's video.
 */
public interface HomeItemClickListener {
    void onItemClick(HomePOJO homePOJO);
}
