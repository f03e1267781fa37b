/*
 * Profile record for one user, mapped from JSON by Gson: each field carries @Expose and a
 * @SerializedName equal to its own name, so the JSON keys match the field names exactly. @Expose
 * only matters when the Gson instance excludes fields without that annotation. Fields missing from
 * the JSON keep their Java defaults: false, 0 or null. UserFollowingAdapter reads these fields
 * directly to fill a row and flips followed in place when its action button is tapped.
 */
package com.lantelix.tv.home;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserFollowerData implements Serializable {

    @Expose
    @SerializedName("followed")
    public boolean followed;
    @Expose
    @SerializedName("badge")
    public String badge;
    /**
     * The adapter writes the followed field directly rather than calling this setter.
     */
    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    @Expose
    @SerializedName("videoLikeCount")
    public int videoLikeCount;

    @Expose
    @SerializedName("followingCount")
    public int followingCount;

    @Expose
    @SerializedName("followerCount")
    public int followerCount;

    @Expose
    @SerializedName("totalVideoCount")
    public int totalVideoCount;

    @Expose
    @SerializedName("gender")
    public String gender;

    @Expose
    @SerializedName("profilePic")
    public String profilePic;

    @Expose
    @SerializedName("userId")
    public String userId;

    @Expose
    @SerializedName("lastName")
    public String lastName;

    @Expose
    @SerializedName("firstName")
    public String firstName;

    @Expose
    @SerializedName("username")
    public String username;

    @Expose
    @SerializedName("bio")
    public String bio;

    @Expose
    @SerializedName("jsocialUrl")
    public String jsocialUrl;

    @Expose
    @SerializedName("createdAt")
    public String createdAt;

    @Expose
    @SerializedName("famous")
    public boolean famous;


    /**
     * Intended for logging; the label and the key "badges" differ from the class and field names,
     * so search logs by those strings.
     */
    @Override
    public String toString() {
        return "UserFllowersPOJO{" +
                "createdAt='" + createdAt + '\'' +
                ", followed=" + followed +
                ", famous=" + famous +
                ", badges='" + badge + '\'' +
                ", videoLikeCount=" + videoLikeCount +
                ", followingCount=" + followingCount +
                ", followerCount=" + followerCount +
                ", totalVideoCount=" + totalVideoCount +
                ", gender='" + gender + '\'' +
                ", profilePic='" + profilePic + '\'' +
                ", userId='" + userId + '\'' +
                ", lastName='" + lastName + '\'' +
                ", firstName='" + firstName + '\'' +
                ", username='" + username + '\'' +
                ", bio='" + bio + '\'' +
                ", jsocialUrl='" + jsocialUrl + '\'' +
                '}';
    }
}
