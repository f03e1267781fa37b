package com.dordavia.utils;

import com.alvaza.VirtualVideo;

/**
 * The edit-data host of the editor's panels: the project's stores, the edited video and the
 * editor's settings. getGraffitiDataStore is the same store as getVolumeController;
 * getEditorState the same as getEditorConfig.
 */
public interface EditorHost {

    /** The editor's settings that the panels read. */
    interface EditorConfig {
        /** The output's aspect ratio (width / height); 0 = the source's. */
        float getProportionAsp();
    }

    VolumeController getVolumeController();

    default VolumeController getGraffitiDataStore() {
        return getVolumeController();
    }

    FilterConfigStore getFilterConfigStore();

    VirtualVideo getVideoEditor();

    EditorConfig getEditorConfig();

    default EditorConfig getEditorState() {
        return getEditorConfig();
    }
}
