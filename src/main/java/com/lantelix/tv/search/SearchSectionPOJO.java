/*
 * Holds one serializable search section: its type, titles, position, id, name and sound items,
 * which start empty.
 */
package com.lantelix.tv.search;

import com.lantelix.tv.audioGallery.SoundItem;
import java.io.Serializable;
import java.util.ArrayList;

public class SearchSectionPOJO implements Serializable {
    String type;
    String title;
    String subtitle;
    int position;
    String id;
    String name;
    ArrayList<SoundItem> items = new ArrayList<>();
}
