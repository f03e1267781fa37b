/*
 * Gson model for one sound, with each field mapped to its JSON key. Only bookmarked has a setter,
 * and videoCount and userId have no getter.
 */
package com.lantelix.tv.audioGallery;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SoundModel{

    @SerializedName("id")
    @Expose private String id;

    @SerializedName("url")
    @Expose private String url;

    @SerializedName("name")
    @Expose private String name;

    @SerializedName("description")
    @Expose private String description;

    @SerializedName("thumbUrl")
    @Expose private String thumbUrl;

    /**
     * videoCount and language are primitive ints, so when the key is missing they read as 0.
     */
    @SerializedName("videoCount")
    @Expose private int videoCount;

    @SerializedName("userId")
    @Expose private String userId;

    @SerializedName("bookmarked")
    @Expose private Boolean bookmarked;

    @SerializedName("createdAt")
    @Expose private String createdAt;

    @SerializedName("language")
    @Expose private int language;

    /**
     * May return null when the JSON has no bookmarked key. Unboxing the result into a boolean
     * would then throw a NullPointerException.
     */
    public Boolean getBookmarked() {
        return bookmarked;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public int getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setBookmarked(Boolean bookmarked) {
        this.bookmarked = bookmarked;
    }
}
