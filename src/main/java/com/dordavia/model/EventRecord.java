package com.dordavia.model;

/**
 * One analytics event of the editor: the screen it happened on, its name and its JSON payload.
 * The panels fill the same three slots under several setter names.
 */
public class EventRecord {

    private String screenName;
    private String eventName;
    private String eventData;

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setPageName(String screenName) {
        setScreenName(screenName);
    }

    public void setPage(String screenName) {
        setScreenName(screenName);
    }

    public void setSource(String screenName) {
        setScreenName(screenName);
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    /** The event's JSON payload. */
    public String getEventData() {
        return eventData;
    }

    public void setEventData(String eventData) {
        this.eventData = eventData;
    }

    public void setProperties(String eventData) {
        setEventData(eventData);
    }

    public void setContent(String eventData) {
        setEventData(eventData);
    }

    public void setData(String eventData) {
        setEventData(eventData);
    }

    public void setParams(String eventData) {
        setEventData(eventData);
    }

    public void setPayload(String eventData) {
        setEventData(eventData);
    }

    public void setDetails(String eventData) {
        setEventData(eventData);
    }
}
