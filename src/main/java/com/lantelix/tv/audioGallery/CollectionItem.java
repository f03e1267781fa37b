/*
 * Serializable string record for one collection entry: its type, url, status, thumbnail url, title
 * and description.
 */
package com.lantelix.tv.audioGallery;

import java.io.Serializable;

public class CollectionItem implements Serializable {

    public String itemType;

    public String itemUrl;

    public String itemStatus;

    public String itemThumbnailUrl;

    public String itemTitle;

    public String itemDescription;
}
