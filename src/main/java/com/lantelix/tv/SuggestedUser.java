package com.lantelix.tv;

/** A user offered for an @mention under the post's caption, as the user search answers it. */
public class SuggestedUser {
    private final String username, firstName, lastName, userId, profilePic, totalVideoCount, followerCount,
            followingCount, videoLikeCount, profileViewCount, famous, followed;

    public SuggestedUser(String username, String firstName, String lastName, String userId, String profilePic,
                         String totalVideoCount, String followerCount, String followingCount, String videoLikeCount,
                         String profileViewCount, String famous, String followed) {
        this.username = username;
        this.firstName = firstName;
        this.lastName = lastName;
        this.userId = userId;
        this.profilePic = profilePic;
        this.totalVideoCount = totalVideoCount;
        this.followerCount = followerCount;
        this.followingCount = followingCount;
        this.videoLikeCount = videoLikeCount;
        this.profileViewCount = profileViewCount;
        this.famous = famous;
        this.followed = followed;
    }

    public String getUsername() {
        return username;
    }

    public String getUserId() {
        return userId;
    }

    String getName() {
        return (firstName + " " + lastName).trim();
    }

    String getProfilePic() {
        return profilePic;
    }
}
