package com.lantelix.tv;

/** The app's user id that a Firebase uid stands for (user-id-map/{uid}). */
public class UserMapModel {
    public String userId;

    public UserMapModel(String userId) {
        this.userId = userId;
    }
}
