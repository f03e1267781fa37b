package com.alvaza.models.internal;

import android.content.Context;

import com.alvaza.graphics.Canvas;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.utils.aefragment.LayerSource;

import java.util.ArrayList;
import java.util.List;

import c.b.a.AEDrawable;

/**
 * An AE template placed on the timeline: it starts at startTime (seconds), plays the template
 * from trimStart to trimEnd, and carries the media groups and sound bound to its layers.
 */
public class AEFragmentItem implements TimedDrawable {
    private final SceneItem info;
    private final float startTime;
    private final float trimStart;
    private final float trimEnd;
    /**
     * Whether the play range (see setPlayRange) may shorten the fragment.
     */
    public boolean rangeEnabled;
    private float playFrom = 0f;
    private float playTo = 1f;
    private boolean startAtZero;
    private boolean hasMediaLayer;
    private boolean started;
    private final List<MGroup> groups = new ArrayList<>();
    private final List<AudioObject> audios = new ArrayList<>();
    private final List<LayerSource> layerSources = new ArrayList<>();
    private final List<LayerSource> backgroundSources = new ArrayList<>();
    private AEDrawable drawable;

    /**
     * @param init the fragment comes with the MV itself (its play range stays whole)
     */
    public AEFragmentItem(SceneItem info, float startTime, float trimStart, float trimEnd, boolean init) {
        this.info = info;
        this.startTime = startTime;
        this.trimStart = Math.max(0, trimStart);
        this.trimEnd = trimEnd;
        this.rangeEnabled = !init;
    }

    public SceneItem getInfo() {
        return info;
    }

    @Override
    public float getStartTime() {
        return startTime;
    }

    public float getTrimEnd() {
        return trimEnd;
    }

    /**
     * The trimmed length of the template (to its end when trimEnd is not after trimStart).
     */
    public float getDuration() {
        float end = trimEnd > trimStart ? Math.min(trimEnd, info.getDuration()) : info.getDuration();
        return Math.max(0, end - trimStart);
    }

    @Override
    public float getEndTime() {
        return startTime + getDuration();
    }

    /**
     * The end if the template played on to its own end, ignoring trimEnd.
     */
    public float getExtendedEndTime() {
        return startTime + Math.max(0, info.getDuration() - trimStart);
    }

    /**
     * The part of the length that plays, given the play range.
     */
    public float getPlayDuration() {
        return getDuration() * (playTo - playFrom);
    }

    /**
     * @param from share of the length where playing starts, 0..1
     * @param to   share where it stops, from..1
     */
    public void setPlayRange(float from, float to) {
        playFrom = Math.max(0, Math.min(1, from));
        playTo = Math.max(playFrom, Math.min(1, to));
    }

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    @Override
    public float getLength() {
        return getDuration();
    }

    public void addGroup(MGroup group) {
        groups.add(group);
    }

    public List<MGroup> getGroups() {
        return groups;
    }

    public void addAudio(AudioObject audio) {
        audios.add(audio);
    }

    public List<AudioObject> getAudioList() {
        return audios;
    }

    /**
     * The media groups, to be put on the video's timeline.
     */
    public List<VisualM> getVisualList() {
        return new ArrayList<VisualM>(groups);
    }

    /**
     * Whether the template's own sound is off; templates here bring none.
     */
    public boolean isMuted() {
        return false;
    }

    public void setHasMediaLayer(boolean hasMediaLayer) {
        this.hasMediaLayer = hasMediaLayer;
    }

    public List<LayerSource> getLayerSources() {
        return layerSources;
    }

    public List<LayerSource> getBackgroundSources() {
        return backgroundSources;
    }

    public void clearSources() {
        layerSources.clear();
        backgroundSources.clear();
        groups.clear();
        audios.clear();
    }

    /**
     * The sources are bound: the drawing asks for layer images again.
     */
    public void onSourcesReady() {
        getDrawable().invalidateImages();
    }

    public AEDrawable getDrawable() {
        if (drawable == null) {
            drawable = new AEDrawable(info);
        }
        return drawable;
    }

    public SceneItem getConfig() {
        return info;
    }

    public void prepare(Context context, boolean changed) {
        if (changed && drawable != null) {
            drawable.invalidateImages();
        }
    }

    public void start() {
        started = true;
    }

    @Override
    public void draw(Canvas canvas, float progress) {
        float played = playFrom + (playTo - playFrom) * Math.max(0, Math.min(1, progress));
        getDrawable().draw(canvas, trimStart + played * getDuration());
    }

    public void release() {
        release(false);
    }

    /**
     * Drops the drawing's images; with keepStarted the fragment stays started.
     */
    public void release(boolean keepStarted) {
        if (drawable != null) {
            drawable.invalidateImages();
        }
        if (!keepStarted) {
            started = false;
        }
    }
}
