package com.alvaza.utils.aefragment;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.Scene;

import java.util.List;

/**
 * Adds, removes and replaces scenes of a video already built into a player: the scene list is
 * changed and the preview built again (later scenes move with the change).
 */
public class SceneEditor {
    private final VirtualVideo video;
    private final VirtualVideoView view;

    public SceneEditor(VirtualVideo video, VirtualVideoView view, List<VisualM> visuals, EnhancePlaybackView playback) {
        this.video = video;
        this.view = view;
    }

    /**
     * @param index where the scene goes; out of range: at the end
     */
    public boolean addScene(Scene scene, int index, boolean updateTime) {
        List<Scene> scenes = video.getExtVirtualVideo().getScenes();
        if (scene == null) {
            return false;
        }
        scenes.add(index >= 0 && index <= scenes.size() ? index : scenes.size(), scene);
        return rebuild();
    }

    public boolean removeScene(Scene scene, boolean updateTime) {
        return video.getExtVirtualVideo().getScenes().remove(scene) && rebuild();
    }

    /**
     * The scene has changed in place.
     */
    public boolean updateScene(Scene scene, boolean updateTime) {
        return video.getExtVirtualVideo().getScenes().contains(scene) && rebuild();
    }

    private boolean rebuild() {
        try {
            video.build(view);
            return true;
        } catch (InvalidStateException e) {
            return false;
        }
    }
}
