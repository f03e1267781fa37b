package com.dordavia.listener;

import com.alvaza.models.Scene;

import java.util.List;

/**
 * A host that holds the edited scenes (clips). getSceneList and getScene are the same calls as
 * getScenes and getCurrentScene.
 */
public interface SceneListProvider {

    List<Scene> getScenes();

    default List<Scene> getSceneList() {
        return getScenes();
    }

    Scene getCurrentScene();

    default Scene getScene() {
        return getCurrentScene();
    }

    /** The play position, ms. */
    int getCurrentPosition();

    default boolean isEditingDisabled() {
        return false;
    }
}
