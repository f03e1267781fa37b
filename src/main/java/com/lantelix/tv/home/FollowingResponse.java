/*
 * Serializable holder for a titled response with a message, a list of key/value users and a
 * next-cursor string.
 */
package com.lantelix.tv.home;

import java.io.Serializable;
import java.util.ArrayList;

public class FollowingResponse implements Serializable {
    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<TagEntry> getUsers() {
        return users;
    }

    public String getNextCursor() {
        return nextCursor;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUsers(ArrayList<TagEntry> users) {
        this.users = users;
    }

    public void setNextCursor(String nextCursor) {
        this.nextCursor = nextCursor;
    }

    /**
     * Fields are public, so callers may read or write them directly and bypass the getters and
     * setters.
     */
    public String title;
    public String message;
    public ArrayList<TagEntry> users;
    public String nextCursor;
}
