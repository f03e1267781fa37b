/*
 * Holds one suggested user's fields as strings, counts included, and exposes only the username,
 * the id, the picture and a joined full name, which SuggestUserList_Adapter shows in each row.
 */
package com.lantelix.tv;

/** A user offered for an @mention under the upload description, as the user list search sends it. */
public class SuggestedUser {
    private final String username;
    private final String firstName;
    private final String lastName;
    private final String userId;
    private final String profilePic;
    /**
     * Counts arrive as text and are stored unparsed, so no number format is checked here.
     */
    private final String totalVideoCount;
    private final String followerCount;
    private final String followingCount;
    private final String videoLikeCount;
    private final String profileViewCount;
    private final String famous;
    private final String followed;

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

    /** First and last name as one line. */
    public String getFullName() {
        // Trimming drops the joining space when one part is empty: "Ana" and "" give "Ana ",
        // returned as "Ana"; two empty parts give "".
        return (firstName + " " + lastName).trim();
    }

    public String getProfilePic() {
        return profilePic;
    }
}
