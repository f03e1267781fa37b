package com.alvaza.utils.aefragment;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.internal.AudioFilterState;

import java.util.ArrayList;
import java.util.List;

/**
 * What a VirtualVideo is built from: its scenes, the video clips built from them (whose sound
 * the mix and filter settings reach), the sound filter, the colour filters and the player it
 * is built into.
 */
public class BuildSource {
    private final VirtualVideo video;
    private final List<Scene> scenes = new ArrayList<>();
    private final List<VideoObject> videoObjects = new ArrayList<>();
    private final AudioFilterState audioFilterState = new AudioFilterState();
    private final List<CustomDrawM> visualLayers = new ArrayList<>();
    private List<VisualFilterConfig> filterConfigs = new ArrayList<>();
    private VirtualVideoView editor;

    public BuildSource(VirtualVideo video) {
        this.video = video;
    }

    public List<Scene> getScenes() {
        return scenes;
    }

    public void addScene(Scene scene) {
        if (scene != null) {
            scenes.add(scene);
        }
    }

    public void clear() {
        scenes.clear();
        videoObjects.clear();
        visualLayers.clear();
    }

    public List<VideoObject> getVideoObjects() {
        return videoObjects;
    }

    public AudioFilterState getAudioFilterState() {
        return audioFilterState;
    }

    /**
     * The volume of the video clips' own sound, 0..100.
     */
    public void setMixFactor(int factor) {
        for (VideoObject video : videoObjects) {
            video.setVolume(factor);
        }
    }

    /**
     * The volume of the clips built from one file.
     */
    public void setMixFactor(String path, int factor) {
        for (VideoObject video : videoObjects) {
            if (path != null && path.equals(video.getPath())) {
                video.setVolume(factor);
            }
        }
    }

    public void setFilterConfigs(List<VisualFilterConfig> configs) {
        filterConfigs = configs == null ? new ArrayList<VisualFilterConfig>() : new ArrayList<>(configs);
    }

    public void addVisualLayer(CustomDrawM layer) {
        visualLayers.add(layer);
    }

    /**
     * The player the video is built into; null before build.
     */
    public VirtualVideoView getEditor() {
        return editor;
    }

    public void setEditor(VirtualVideoView editor) {
        this.editor = editor;
    }
}
