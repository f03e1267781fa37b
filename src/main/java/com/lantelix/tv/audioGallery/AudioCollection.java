/*
 * Serializable holder for one titled section, with its thumbnail, id, description and layout type
 * number. Its sounds and items lists both start out empty.
 */
package com.lantelix.tv.audioGallery;

import java.io.Serializable;
import java.util.ArrayList;

public class AudioCollection implements Serializable {

    public String title;

    public String thumbnailUrl;

    public String sectionId;

    public String description;

    public int layoutType;

    public ArrayList<SoundItem> sounds = new ArrayList<>();

    public ArrayList<CollectionItem> items = new ArrayList<>();

}
