/*
 * Serializable model of one saved video draft, holding its text, media paths, privacy, timing and
 * state flags. DraftsAdapter reads it to fill one list row. DraftsActivity uses it to delete the
 * draft's database row and editor draft, or passes the whole object as an intent extra to the
 * upload screen. Setters store values without checks. Three setters named after drafts-table
 * columns write into title, coverImage and progress rather than into fields of their own.
 */
package com.lantelix.tv.drafts;

import java.io.Serializable;

public class DraftItem implements Serializable {

    /**
     * These public fields can be read and written directly as well as through the accessors, and
     * both routes see the same value.
     */
    public String draftId, videoPath, description, soundName, title;
    /**
     * DraftsAdapter compares privacy as text: "0" shows Private, "1" shows Friends, and any other
     * value shows Public. thumbName is a file name resolved inside the app's private Thumb
     * directory.
     */
    String coverImage, privacy, filterName, tag, effect, thumbName, musicPath;
    /**
     * viewCount is shown as plain digits in the row's tv_language text view.
     */
    int sourceType, type, mode, viewCount;
    public int duration;
    /**
     * sdkDraftId identifies the video editor's own draft. DraftsActivity treats -1 as meaning
     * there is none and skips deleting an editor draft in that case.
     */
    public int sdkDraftId;
    /**
     * status and progress start at 0 until a setter changes them.
     */
    public int status = 0;
    int progress = 0;
    /**
     * createdTime holds milliseconds since the epoch, which the list row formats with the
     * MMM-dd-yyyy pattern.
     */
    public long createdTime;
    boolean uploaded, published;

    public void setPublished(boolean published) {
        this.published = published;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setEffect(String effect) {
        this.effect = effect;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setDraftId(String draftId) {
        this.draftId = draftId;
    }

    public void setSoundName(String soundName) {
        this.soundName = soundName;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSdkDraftId(int sdkDraftId) {
        this.sdkDraftId = sdkDraftId;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public void setThumbName(String thumbName) {
        this.thumbName = thumbName;
    }

    public int getMode() {
        return mode;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverImage() {
        return coverImage;
    }

    /**
     * DraftsActivity passes this value to ChatDatabase.deleteDraft when the user confirms deleting
     * the draft.
     */
    public int getDuration() {
        return duration;
    }

    public int getViewCount() {
        return viewCount;
    }

    public String getEffect() {
        return effect;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getPrivacy() {
        return privacy;
    }

    public int getType() {
        return type;
    }

    public String getFilterName() {
        return filterName;
    }

    public int getProgress() {
        return progress;
    }

    public String getDraftId() {
        return draftId;
    }

    public String getSoundName() {
        return soundName;
    }

    public String getTag() {
        return tag;
    }

    public int getStatus() {
        return status;
    }

    public int getSdkDraftId() {
        return sdkDraftId;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public String getThumbName() {
        return thumbName;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public boolean isPublished() {
        return published;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The drafts table keeps the title in its fb_id column (insertDraft). */
    public void setFbId(String fbId) {
        this.title = fbId;
    }

    /** The drafts table keeps the cover image in its filters column (insertDraft). */
    public void setFilters(String filters) {
        this.coverImage = filters;
    }

    /** The drafts table keeps the progress in its rotation column (insertDraft). */
    public void setRotation(int rotation) {
        this.progress = rotation;
    }
}
