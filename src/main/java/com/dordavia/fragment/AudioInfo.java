package com.dordavia.fragment;

import com.alvaza.Music;
import com.alvaza.utils.MiscUtils;

import java.util.Objects;

/**
 * A voice-over recording on the timeline: its file, where it plays (start..end of the recording,
 * ms on the timeline), its volume, and the engine's Music that syncMusicLine builds from these.
 */
public class AudioInfo implements Comparable<AudioInfo> {

    private final int id;
    private final String path;
    private int startRecordTime;
    private int endRecordTime;
    private int factor = 100;
    private Music audio;

    public AudioInfo(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public AudioInfo(AudioInfo other) {
        this(other.id, other.path);
        startRecordTime = other.startRecordTime;
        endRecordTime = other.endRecordTime;
        factor = other.factor;
        syncMusicLine();
    }

    /** Makes (or updates) the engine's Music of the recording from its range and volume. */
    public void syncMusicLine() {
        if (audio == null) {
            audio = new Music(path);
        }
        audio.setTimeRange(0, MiscUtils.ms2s(endRecordTime - startRecordTime));
        audio.setTimelineRange(MiscUtils.ms2s(startRecordTime), MiscUtils.ms2s(endRecordTime));
        audio.setMixFactor(factor);
    }

    public int getId() {
        return id;
    }

    public int getStartRecordTime() {
        return startRecordTime;
    }

    public void setStartRecordTime(int startRecordTime) {
        this.startRecordTime = startRecordTime;
    }

    public int getEndRecordTime() {
        return endRecordTime;
    }

    public void setEndRecordTime(int endRecordTime) {
        this.endRecordTime = endRecordTime;
    }

    public Music getAudio() {
        return audio;
    }

    public int getFactor() {
        return factor;
    }

    public void setFactor(int factor) {
        this.factor = factor;
        if (audio != null) {
            audio.setMixFactor(factor);
        }
    }

    /** In the order they start on the timeline. */
    @Override
    public int compareTo(AudioInfo other) {
        return Integer.compare(startRecordTime, other.startRecordTime);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AudioInfo)) {
            return false;
        }
        AudioInfo other = (AudioInfo) o;
        return id == other.id && startRecordTime == other.startRecordTime
                && endRecordTime == other.endRecordTime && factor == other.factor
                && Objects.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, path, startRecordTime, endRecordTime, factor);
    }
}
