/*
 * Holds one audio track's settings. The path is kept as the base item's label, the trim bounds are
 * plain fields, and volume, speed, type, mix and filter are written to numbered data slots. copy
 * carries the trim bounds over through the copy constructor, and applyReverb writes the same
 * filter slot on a video item.
 */
package com.alvaza.internal.editor.modal;

import com.alvaza.models.internal.AudioFilterState;

/**
 * One audio track on the timeline: a source file, its trim range, the timeline range (ms),
 * volume and speed.
 */
public class AudioObject extends Media2 {
    private static final int VOLUME = 18;
    private static final int SPEED = 19;
    private static final int TYPE = 25;
    private static final int MIX = 26;
    private static final int FILTER = 24;

    /**
     * Reverb parameters applied to a video's sound.
     */
    public static class ReverbSetting {
    }

    private int trimStart;
    private int trimEnd;

    public AudioObject(String path) {
        super();
        setPath(path);
        // New tracks start at speed 100, read back as 1.0x, and volume 100.
        native_setData(SPEED, 100);
        native_setData(VOLUME, 100);
    }

    private AudioObject(AudioObject other) {
        super(other);
        trimStart = other.trimStart;
        trimEnd = other.trimEnd;
    }

    public String getPath() {
        return getLabel();
    }

    @Override
    public Media2 copy() {
        return new AudioObject(this);
    }

    public void setTrimRange(int fromMs, int toMs) {
        trimStart = fromMs;
        trimEnd = toMs;
        // Records the trim update in the change mask with bit 1.
        changes.mark(1L);
    }

    public int getTrimStart() {
        return trimStart;
    }

    public int getTrimEnd() {
        return trimEnd;
    }

    public void setMixFactor(int factor) {
        native_setData(MIX, factor);
    }

    public void setVolume(int left, int right) {
        // Left goes in the high 32 bits and right in the low; the mask keeps a negative right from
        // spreading into the left half. 100 and 50 pack to 0x0000006400000032.
        native_setData(VOLUME, ((long) left << 32) | (right & 0xffffffffL));
    }

    public void setSpeed(float speed) {
        // Stored in hundredths and truncated: 1.5 stores 150, and 0.333 stores 33.
        native_setData(SPEED, (int) (speed * 100));
    }

    public float getSpeed() {
        int speed = native_getInteger(SPEED);
        // An unset or non-positive slot reads as normal speed 1.0.
        return speed <= 0 ? 1f : speed / 100f;
    }

    public void setType(int type) {
        native_setData(TYPE, type);
    }

    public void setMusicFilter(int filterOrdinal, AudioFilterState filter) {
        native_setData(FILTER, filterOrdinal);
    }

    /**
     * Marks the video's own sound as reverberated; a null setting clears it.
     */
    public static void applyReverb(VideoObject video, ReverbSetting setting) {
        // Uses slot 24, the one setMusicFilter writes, storing 1 when a setting is given.
        video.native_setData(FILTER, setting == null ? 0 : 1);
    }
}
