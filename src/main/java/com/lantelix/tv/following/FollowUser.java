package com.lantelix.tv.following;

/** One row of the followers or following list. */
public class FollowUser {
    public String id;
    public String userId;
    public String firstName;
    public String lastName;
    public String username;
    public String profilePic;
    public String badge;
    public boolean followed;
    public boolean showFollowButton = true;
}
