package com.lantelix.tv.home;

/**
 * An analytics event that a feed page sends: its name, its JSON data and the feed it comes from,
 * uploaded as a VideoStats event (id, name and description).
 */
public class AnalyticsEvent extends VideoStats {

    public void setEventName(String eventName) {
        setId(eventName);
    }

    public void setData(String data) {
        setName(data);
    }

    public void setFeedType(String feedType) {
        setDescription(feedType);
    }
}
