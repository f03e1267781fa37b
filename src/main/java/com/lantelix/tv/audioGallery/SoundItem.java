package com.lantelix.tv.audioGallery;

import java.io.Serializable;

public class SoundItem extends AudioTrack implements Serializable {

    public String description;

    public int position2;

    public String thumbnailUrl;

    public String collectionId, sectionId, sectionType, playlistId;

    /**
     * Boxed Boolean that starts as null, not false.
     */
    public Boolean selected;

    /** A library sound as the server sends it, for the search screens. */
    public String id, url, name, section, userId, thumbUrl, createdAt, videoCount;

    public int language;

}
