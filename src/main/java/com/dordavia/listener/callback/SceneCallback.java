package com.dordavia.listener.callback;

import com.alvaza.models.Scene;

/**
 * The end of a job that makes a scene (e.g. a reversed clip): the scene, or null when none came.
 */
public interface SceneCallback {
    void onComplete(Scene scene);
}
