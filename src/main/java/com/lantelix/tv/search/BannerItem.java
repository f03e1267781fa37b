package com.lantelix.tv.search;

/**
 * One banner of the search slider, from the combined search's "banners": type (sound, hash_tag,
 * profile, category, playlist, ...) and typeId say what a tap opens.
 */
public class BannerItem implements java.io.Serializable {
    public String title;
    public String imagePath;
    public String buttonTitle;
    public String type;
    public String typeId;
    public String buttonColor;
    public boolean hideButton;
    public String sectionTitle;
    public String topicId;
    public String videoId;

    public BannerItem(String title, String imagePath, String buttonTitle, String type, String typeId, String buttonColor,
                      boolean hideButton, String sectionTitle, String topicId, String videoId) {
        this.title = title;
        this.imagePath = imagePath;
        this.buttonTitle = buttonTitle;
        this.type = type;
        this.typeId = typeId;
        this.buttonColor = buttonColor;
        this.hideButton = hideButton;
        this.sectionTitle = sectionTitle;
        this.topicId = topicId;
        this.videoId = videoId;
    }
}
