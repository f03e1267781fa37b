/*
 * Holds the settings of one background music track, in seconds. VirtualAudio.addMusic reads these
 * settings to build the editor's AudioObject and then links that track back through
 * setAudioObject. The file's length is fetched from the editor's media info on first use and then
 * cached. The range setters clamp so that a start is never negative and an end never precedes its
 * start. An empty range is read by addMusic as "not set".
 */
package com.alvaza;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.VideoConfiguration;
import com.alvaza.models.MusicFilterType;

/**
 * One background music track: the file, the part of it played (trim, seconds), where it plays
 * on the video's timeline, volume, speed, repeat and sound filter.
 */
public class Music implements Cloneable {
    private final String path;
    /**
     * -1 marks the length as not yet read; getDuration fills it in on its first call.
     */
    private float duration = -1;
    private float trimStart;
    private float trimEnd;
    private float timelineFrom;
    private float timelineTo;
    /**
     * Volume handed unchanged to AudioObject.setMixFactor; 100 is the starting value.
     */
    private int mixFactor = 100;
    private float speed = 1f;
    private MusicFilterType filterType = MusicFilterType.MUSIC_FILTER_NORMAL;
    private float filterStrength;
    private boolean enableRepeat;
    /**
     * The track built by addMusic, kept so that setMixFactor can change the volume of sound that
     * is already built.
     */
    private AudioObject audioObject;

    public Music(String path) {
        this.path = path;
    }

    @Override
    public Music clone() {
        try {
            Music copy = (Music) super.clone();
            // The copy drops the link to the original's track, so changing the copy's volume
            // cannot alter the original's track.
            copy.audioObject = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            // Music implements Cloneable, so super.clone cannot throw here.
            throw new AssertionError(e);
        }
    }

    public String getMusicPath() {
        return path;
    }

    /**
     * The file's length in seconds, read once from the file.
     */
    public float getDuration() {
        // The info's value is divided by 1000, so 183500 becomes 183.5 s. It is read only while
        // the cached value is negative.
        if (duration < 0) {
            VideoConfiguration info = new VideoConfiguration();
            EnhanceVideoEditor.getMediaInfo(path, info, null);
            duration = info.getDuration() / 1000f;
        }
        return duration;
    }

    public float getTrimStart() {
        return trimStart;
    }

    public float getTrimEnd() {
        return trimEnd;
    }

    public void setTimeRange(float from, float to) {
        // Example: (-2, 5) gives 0..5, and (8, 3) gives 8..8. The second is an empty range, which
        // addMusic treats as playing to the file's end.
        trimStart = Math.max(0, from);
        trimEnd = Math.max(trimStart, to);
    }

    public float getTimelineFrom() {
        return timelineFrom;
    }

    public float getTimelineTo() {
        return timelineTo;
    }

    public void setTimelineRange(float from, float to) {
        // Clamped the same way as the trim range; an empty range here means addMusic sets no
        // timeline range on the track.
        timelineFrom = Math.max(0, from);
        timelineTo = Math.max(timelineFrom, to);
    }

    public int getMixFactor() {
        return mixFactor;
    }

    public void setMixFactor(int mixFactor) {
        this.mixFactor = mixFactor;
        // Once the track is built, the new volume is pushed to it as well as stored.
        if (audioObject != null) {
            audioObject.setMixFactor(mixFactor);
        }
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        // Zero or negative speeds are ignored, so getCadenceTime never divides the played span by
        // zero.
        if (speed > 0) {
            this.speed = speed;
        }
    }

    public MusicFilterType getMusicFilterType() {
        return filterType;
    }

    public void setMusicFilter(MusicFilterType type, float strength) {
        // Null falls back to the normal filter, since addMusic calls ordinal() on the stored type.
        filterType = type == null ? MusicFilterType.MUSIC_FILTER_NORMAL : type;
        filterStrength = strength;
    }

    public boolean isEnableRepeat() {
        return enableRepeat;
    }

    public void setEnableRepeat(boolean repeat) {
        enableRepeat = repeat;
    }

    /**
     * The editor's track built for this music (null when not built).
     */
    public void setAudioObject(AudioObject audioObject) {
        this.audioObject = audioObject;
    }

    /** The file's own length in seconds. */
    public float getIntrinsicDuration() {
        return getDuration();
    }
}
