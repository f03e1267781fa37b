package com.lantelix.tv;

/**
 * A user's public record in the Realtime Database (users/{userId}): names, picture and the name
 * shown in chats. The inbox reads profile_pic from it.
 */
public class UserModel {
    public String first_name;
    public String last_name;
    public String profile_pic;
    public String username;

    public UserModel(String firstName, String lastName, String profilePic, String username) {
        this.first_name = firstName;
        this.last_name = lastName;
        this.profile_pic = profilePic;
        this.username = username;
    }
}
