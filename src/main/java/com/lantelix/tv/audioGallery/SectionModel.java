/*
 * Gson model for one section of a server response, with each field mapped to its JSON key by
 * @SerializedName. @Expose only matters when Gson is built to exclude fields without it. The class
 * has no setters, so values arrive only through deserialization.
 */
package com.lantelix.tv.audioGallery;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SectionModel {

    public List<SoundModel> getSounds() {
        return sounds;
    }

    /**
     * The next four fields have no getters in this class, so only reflection-based code such as
     * Gson reaches them.
     */
    @SerializedName("playlistCollectionName")
    @Expose private String playlistCollectionName;

    @SerializedName("playlistCollectionId")
    @Expose private String playlistCollectionId;

    @SerializedName("thumbType")
    @Expose private String thumbType;

    @SerializedName("thumbnailUrl")
    @Expose private String thumbnailUrl;

    @SerializedName("collectionName")
    @Expose private String collectionName;


    public String getCollectionName() {
        return collectionName;
    }

    public List<AddAudioSubModel> getPlaylists() {
        return playlists;
    }

    /**
     * Both lists stay null when their key is absent from the JSON, and they become empty lists
     * only for an explicit []. Callers must check for null before iterating.
     */
    @SerializedName("playlists")
    @Expose private List<AddAudioSubModel> playlists = null;

    @SerializedName("sounds")
    @Expose private List<SoundModel> sounds = null;

    @SerializedName("description")
    @Expose private String description;

    @SerializedName("sectionThumbnailUrl")
    @Expose private String sectionThumbnailUrl;

    @SerializedName("entity")
    @Expose private String entity;

    @SerializedName("sectionType")
    @Expose private String sectionType;

    @SerializedName("sectionId")
    @Expose private String sectionId;

    @SerializedName("lastKey")
    @Expose private String lastKey;


    @SerializedName("playlistLastKey")
    @Expose private String playlistLastKey;

    public String getDescription() {
        return description;
    }

    public String getLastKey() {
        return lastKey;
    }

    public String getPlaylistLastKey() {
        return playlistLastKey;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getSectionThumbnailUrl() {
        return sectionThumbnailUrl;
    }

    public String getSectionType() {
        return sectionType;
    }

    /**
     * Prints playlists under the label "data". It leaves out sounds, playlistLastKey, thumbType,
     * thumbnailUrl and both playlistCollection fields.
     */
    @Override
    public String toString() {
        return "SectionModel{" +
                "collectionName='" + collectionName + '\'' +
                ", description='" + description + '\'' +
                ", sectionThumbnail='" + sectionThumbnailUrl + '\'' +
                ", entity='" + entity + '\'' +
                ", sectionType='" + sectionType + '\'' +
                ", sectionId='" + sectionId + '\'' +
                ", data=" + playlists +
                ", lastkey='" + lastKey + '\'' +
                '}';
    }
}
