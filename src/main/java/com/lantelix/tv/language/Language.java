/*
 * Holds one language entry, either parsed by Gson from the server's keys or built by hand through
 * the constructor. The selected flag is its only field that can change after construction, and it
 * is what the settings screen toggles and reads back.
 */
package com.lantelix.tv.language;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Language implements Serializable {

    @SerializedName("id")
    private long languageId;

    @SerializedName("eng_name")
    private String englishName;

    @SerializedName("is_selected")
    private boolean selected;

    @SerializedName("local_name")
    private String localName;

    @SerializedName("hindi_name")
    private String hindiName;

    public Language(long id, String engName, boolean isSelected,
                    String local, String hindiName) {
        this.englishName = engName;
        this.selected = isSelected;
        this.localName = local;
        this.hindiName = hindiName;
        this.languageId = id;
    }

    public String getEnglishName() {
        return englishName;
    }

    public long getLanguageId() {
        return languageId;
    }

    public String getLocalName() {
        return localName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
