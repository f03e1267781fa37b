package com.lantelix.tv;

/**
 * The user's public profile as written to the Realtime Database under users/{userId} after login
 * and profile edits, and read back by chat and profile screens.
 */
public class UserModel {

    public String firstName;
    public String lastName;
    public String profilePic;
    public String username;

    public UserModel() {
    }

    public UserModel(String firstName, String lastName, String profilePic, String username) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.profilePic = profilePic;
        this.username = username;
    }
}
