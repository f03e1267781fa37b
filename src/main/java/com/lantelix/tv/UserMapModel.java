package com.lantelix.tv;

/**
 * The app user id of a Firebase user, written to user-id-map/{firebaseUid} at login.
 */
public class UserMapModel {

    public String userId;

    public UserMapModel() {
    }

    public UserMapModel(String userId) {
        this.userId = userId;
    }
}
