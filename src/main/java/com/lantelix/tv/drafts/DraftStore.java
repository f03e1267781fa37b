/*
 * Serializable container for a list of DraftInfo entries, plus a version and strings for sync
 * time, owner, user id and cache key. Only version and items have getters. setItems keeps the
 * passed list itself, so later changes made through either reference are seen by both.
 */
package com.lantelix.tv.drafts;

import java.io.Serializable;
import java.util.ArrayList;

public class DraftStore implements Serializable {
    int version;
    String lastSyncTime, owner;
    /**
     * Starts as an empty list, so getItems returns a list until setItems is given something else.
     */
    ArrayList<DraftInfo> items = new ArrayList<>();
    String userId, cacheKey;

    public int getVersion() {
        return version;
    }

    public ArrayList<DraftInfo> getItems() {
        return items;
    }


    public void setLastSyncTime(String lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setItems(ArrayList<DraftInfo> items) {
        this.items = items;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }
}
