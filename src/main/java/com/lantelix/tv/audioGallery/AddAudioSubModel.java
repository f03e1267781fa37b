/*
 * Gson-mapped item with id, length, name, thumbnail URL, playlist id, sound id and a trending
 * flag. It is Serializable so lists of it can travel in Intent extras, as AudioMoreActivity reads
 * them from "collection_list".
 */
package com.lantelix.tv.audioGallery;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AddAudioSubModel implements Serializable {
    /**
     * id is a primitive int, so a missing "id" key leaves 0, while the Integer length stays null
     * and trending stays false.
     */
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("length")
    @Expose
    private Integer length;

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("thumbUrl")
    @Expose
    private String thumbUrl;
    @SerializedName("playlistId")
    @Expose
    private String playlistId;
    @SerializedName("soundId")
    @Expose
    private String soundId;

    @SerializedName("trending")
    @Expose
    private boolean trending;

    /**
     * @return The id
     */
    public int getId() {
        return id;
    }

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * The text omits id and trending, and labels thumbUrl as thumbnail.
     */
    @Override
    public String toString() {
        return "AddAudioSubModel{" +
                "name='" + name + '\'' +
                ", thumbnail='" + thumbUrl + '\'' +
                ", playlistId='" + playlistId + '\'' +
                ", soundId='" + soundId + '\'' +
                ", length=" + length +
                '}';
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public String getSoundId() {
        return soundId;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
