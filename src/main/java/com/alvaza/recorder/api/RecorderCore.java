/*
 * Static holder for recorder settings and resources. initialize only marks the recorder
 * initialised and logs when debug is on. The add methods collect AE fragments, backgrounds, blend
 * effects and music into lists that clearAllResource empties. Setters such as record time, mute,
 * filter value and flash store their value. getCameraMedia returns one shared CameraMedia instance
 * on every call.
 */
package com.alvaza.recorder.api;

import android.content.Context;

import com.alvaza.Music;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.MediaObject;
import com.alvaza.recorder.modal.CameraMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the engine's camera recorder: there is no camera here. It keeps the settings
 * and the resources the recording would use (AE templates, backgrounds, MV overlays, music),
 * and its camera media is a placeholder with no picture.
 */
public final class RecorderCore {
    /**
     * This must be set before initialize for its log line to appear.
     */
    private static boolean debug;
    private static boolean initialized;
    private static final List<AEFragmentInfo> aeFragments = new ArrayList<>();
    private static final List<MediaObject> backgrounds = new ArrayList<>();
    private static final List<BlendEffectObject> blendEffects = new ArrayList<>();
    private static final List<Music> musics = new ArrayList<>();
    /**
     * There is one instance for the whole process, so every getCameraMedia call returns the same
     * object.
     */
    private static final CameraMedia cameraMedia = new CameraMedia();
    private static int recordTimeMs;
    private static boolean mute;
    private static float filterValue;
    private static boolean flashMode;
    /**
     * This starts as the front camera, and no method here changes it.
     */
    private static boolean faceFront = true;

    private RecorderCore() {
    }

    public static void setDebugable(boolean enable) {
        debug = enable;
    }

    public static void initialize(Context context, String appKey, String appSecret, String channelId,
                                  Object libraryConfig, boolean enableBeauty) {
        initialized = true;
        if (debug) {
            LogUtil.i("RecorderCore", "initialized without a camera");
        }
    }

    /**
     * @param keepMusic keep the music that was added
     */
    public static void clearAllResource(boolean keepMusic) {
        aeFragments.clear();
        backgrounds.clear();
        blendEffects.clear();
        // Music is the only list that can be kept; the other three are always emptied.
        if (!keepMusic) {
            musics.clear();
        }
    }

    public static void addAEFragment(AEFragmentInfo info) {
        aeFragments.add(info);
    }

    public static void addBackgroundMediaObject(MediaObject media) {
        backgrounds.add(media);
    }

    public static void addBlendEffect(BlendEffectObject effect) {
        blendEffects.add(effect);
    }

    public static void addMusic(Music music) {
        musics.add(music);
    }

    public static MediaObject getCameraMedia() {
        return cameraMedia;
    }

    public static void setRecordTime(int ms) {
        recordTimeMs = ms;
    }

    public static void setMute(boolean enable) {
        mute = enable;
    }

    public static void setFilterValue(float value) {
        // The value is clamped to 0..1: 1.4 is stored as 1 and -0.2 as 0.
        filterValue = Math.max(0f, Math.min(1f, value));
    }

    public static boolean getFlashMode() {
        return flashMode;
    }

    public static void setFlashMode(boolean on) {
        flashMode = on;
    }

    public static boolean isFaceFront() {
        return faceFront;
    }
}
