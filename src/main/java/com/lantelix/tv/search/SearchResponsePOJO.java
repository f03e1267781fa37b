/*
 * Holds one search reply: the search text and keyword, result videos, hashtags, user sections, top
 * videos, a paging key, a title and a subtitle. Only videos starts as an empty list; the other
 * lists stay null until assigned.
 */
package com.lantelix.tv.search;

import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.home.UserFollowerData;

import java.util.ArrayList;

public class SearchResponsePOJO {
    String searchText;
    String keyword;
    ArrayList<HomePOJO> videos = new ArrayList<>();
    ArrayList<HashTagVideoPOJO> hashTags;
    ArrayList<UserFollowerData> sections;
    ArrayList<HomePOJO> topVideos;
    String lastKey;
    String title;
    String subtitle;

    public ArrayList<HomePOJO> getVideos() {
        return videos;
    }

    public String getLastKey() {
        return lastKey;
    }

    public ArrayList<UserFollowerData> getSections() {
        return sections;
    }

    public void setVideos(ArrayList<HomePOJO> vid) {
        videos = vid;
    }

    public void setLastKey(String key) {
        lastKey = key;
    }
}
