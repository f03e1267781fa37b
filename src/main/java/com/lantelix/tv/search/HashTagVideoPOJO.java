/*
 * Holds one video entry from the search results as a mutable bean: the video's ids, counts, URLs
 * and text, plus its creator's and its sound's details. Some values live in public fields that
 * callers set directly, and the rest sit in private fields behind setters and getters. The class
 * is Serializable and extends BaseObservable. Its JSONObject fields are transient, so Java
 * serialization leaves them out.
 */
package com.lantelix.tv.search;

import androidx.databinding.BaseObservable;

import com.lantelix.tv.hashtag.HashTagItem;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class HashTagVideoPOJO extends BaseObservable implements Serializable {

    public String thumbnailPath;
    public String videoUrl;
    public String musicTitle;
    public String musicAuthor;
    public String audioUrl;
    public boolean sponsored;
    public boolean pinned;
    /**
     * Transient because JSONObject is not Serializable; once an object is serialized and read
     * back, this field and the other transient JSONObject fields are null.
     */
    public transient JSONObject rawJson;

    public boolean followed;
    public int width;
    public int height;


    public int startTime;
    public int endTime;

    public boolean enabled;
    private String uid;
    private String category;
    private String name;
    private String videoId;
    private String userId;
    private int duration;
    public int position;
    public String coverUrl;
    private String createdAt;
    /**
     * Held as an int; HashTagSearchAdapter widens it to long only for formatting, so the count is
     * limited to the int range.
     */
    private int viewCount;
    private String thumbnailUrl;
    private int rank;
    /**
     * Also returned by getTopicId, so setSubtitle changes what both getters return.
     */
    private String subtitle;
    private int shareCount;
    private String clipId;
    /**
     * Also returned by getPosition, so setAvatarUrl changes what both getters return.
     */
    private String avatarUrl;
    public String title;
    private String description;
    private String hashtag;
    private int likeCount;
    private int commentCount;
    private String previewVideoId;
    public String hashtagType;
    /**
     * Transient like rawJson, so it is null after deserialization.
     */
    public transient JSONObject rawMetadata;

    public String username;
    public String location;
    public String shareUrl;
    public String profileImageUrl;
    public String displayName;
    /**
     * Serialized with the object, so the list and its HashTagItem elements must be Serializable
     * for serialization to succeed.
     */
    private List<HashTagItem> topicIdModelList;

    /** A search video's own fields, its creator's and its sound's, as the player takes them. */
    public String watermarkUrl;
    public transient JSONObject ctaObject;
    public boolean hls;
    public String previewUrl;
    public String reactionUrl;
    public int reactionCount;
    public transient JSONObject taggedUsers;
    public String profilePic;
    public String firstName;
    public String lastName;
    public String bio;
    public String creatorUserId;
    public int totalVideoCount;
    public int followerCount;
    public int followingCount;
    public int videoLikeCount;
    public boolean famous;
    public String socialUrls;
    public String soundId;
    public String soundName;
    public String soundThumbUrl;

    /**
     * Only uid is set here; every other field starts at its default of null, 0 or false.
     */
    public HashTagVideoPOJO(String uid){
        this.uid = uid;
    }
    public void setPreviewVideoId(String previewVideoId) {
        this.previewVideoId = previewVideoId;
    }
    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setClipId(String clipId) {
        this.clipId = clipId;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public String getDescription() {
        return description;
    }

    public String getHashtag() {
        return hashtag;
    }

    public String getVideoId() {
        return videoId;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getPreviewVideoId() {
        return previewVideoId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getName() {
        return name;
    }

    public List<HashTagItem> getTopicIdModelList() {
        return topicIdModelList;
    }

    public String getUsername() {
        return username;
    }

    public int getShareCount() {
        return shareCount;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFollowed() {
        return followed;
    }

    public int getDuration() {
        return duration;
    }

    /** The video's URL, which the search stores with setAvatarUrl. */
    public String getPosition() {
        return avatarUrl;
    }

    /** A hashtag's topic id, which the search stores as its subtitle. */
    public String getTopicId() {
        return subtitle;
    }

    public int getRank() {
        return rank;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getViewCount() {
        return viewCount;
    }

    public String getUid() {
        return uid;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTopicIdModelList(List<HashTagItem> topicIdModelList) {
        this.topicIdModelList = topicIdModelList;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Leaves uid null as well, for code that fills the object through setters or public fields.
     */
    public HashTagVideoPOJO() {}
}
