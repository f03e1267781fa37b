/*
 * Gson-mapped wrapper whose only state is the list read from the "sections" key; the list stays
 * null when that key is absent from the JSON.
 */
package com.lantelix.tv.audioGallery;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddAudioModel {

    @SerializedName("sections")
    @Expose
    private List<SectionModel> sections = null;


    /**
     * @return The sections
     */
    public List<SectionModel> getSections() {
        return sections;
    }


    @Override
    public String toString() {
        return "AddAudioModel{" +
                "sections=" + sections +
                '}';
    }
}
