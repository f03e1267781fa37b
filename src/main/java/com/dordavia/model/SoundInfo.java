/*
 * Keeps a timeline sound clip's placement, trim range and volume in ms, and mirrors them into an
 * engine Music that syncMusicLine builds or updates. The setters for start, end, trim range and
 * mix factor only store their field, so syncMusicLine has to run after them for the Music to
 * follow. setPath always calls it, and the copy constructor calls it when a path is set. equals
 * and hashCode compare the clip's id, file, ranges and volume, and ignore duration, sound id,
 * language and the Music.
 */
package com.dordavia.model;

import com.alvaza.Music;
import com.alvaza.utils.MiscUtils;

import java.util.Objects;

/**
 * A music or sound-effect clip on the timeline: where it plays (start..end, ms on the timeline),
 * which part of its file it plays (trim start..end, ms), its volume, and the engine's Music that
 * syncMusicLine builds from these.
 */
public class SoundInfo implements ICommon {

    private int id;
    private String name;
    private String path;
    private int start;
    private int end;
    private int trmeStart;
    private int trmeEnd;
    private int duration;
    /**
     * The volume, passed unchanged to Music.setMixFactor; a new clip starts at 100.
     */
    private int mixFactor = 100;
    private String soundId;
    private int soundLanguage;
    private Music mMusic;

    public SoundInfo() {
    }

    public SoundInfo(SoundInfo other) {
        id = other.id;
        name = other.name;
        path = other.path;
        start = other.start;
        end = other.end;
        trmeStart = other.trmeStart;
        trmeEnd = other.trmeEnd;
        duration = other.duration;
        mixFactor = other.mixFactor;
        soundId = other.soundId;
        soundLanguage = other.soundLanguage;
        // mMusic is not copied, so a copy with a path gets its own Music built here, and a copy
        // without a path keeps none.
        if (path != null) {
            syncMusicLine();
        }
    }

    /**
     * Makes (or updates) the engine's Music of this clip from its file, ranges and volume.
     */
    public void syncMusicLine() {
        if (path == null) {
            mMusic = null;
            return;
        }
        // A new Music is made only when there is none or the file changed, as when "a.mp3" becomes
        // "b.mp3". Otherwise the existing Music is updated in place.
        if (mMusic == null || !path.equals(mMusic.getMusicPath())) {
            mMusic = new Music(path);
        }
        mMusic.setTimeRange(MiscUtils.ms2s(trmeStart), MiscUtils.ms2s(trmeEnd));
        mMusic.setTimelineRange(MiscUtils.ms2s(start), MiscUtils.ms2s(end));
        mMusic.setMixFactor(mixFactor);
    }

    public Music getmMusic() {
        return mMusic;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        syncMusicLine();
    }

    public int getStart() {
        return start;
    }

    /**
     * This only stores the value; the Music's timeline range stays as it was until syncMusicLine
     * runs.
     */
    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getTrmeStart() {
        return trmeStart;
    }

    /**
     * The trim setters also leave the Music's time range alone until syncMusicLine runs.
     */
    public void setTrmeStart(int trmeStart) {
        this.trmeStart = trmeStart;
    }

    public int getTrmeEnd() {
        return trmeEnd;
    }

    public void setTrmeEnd(int trmeEnd) {
        this.trmeEnd = trmeEnd;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getMixFactor() {
        return mixFactor;
    }

    /**
     * Stored only; the Music gets the new volume on the next syncMusicLine.
     */
    public void setMixFactor(int mixFactor) {
        this.mixFactor = mixFactor;
    }

    public String getSoundId() {
        return soundId;
    }

    public void setSoundId(String soundId) {
        this.soundId = soundId;
    }

    public int getSoundLanguage() {
        return soundLanguage;
    }

    public void setSoundLanguage(int soundLanguage) {
        this.soundLanguage = soundLanguage;
    }

    /**
     * Same clip, file, ranges and volume.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SoundInfo)) {
            return false;
        }
        SoundInfo other = (SoundInfo) o;
        // duration, soundId and soundLanguage are left out, so clips that differ only in these are
        // equal.
        return id == other.id && start == other.start && end == other.end && trmeStart == other.trmeStart
                && trmeEnd == other.trmeEnd && mixFactor == other.mixFactor && Objects.equals(path, other.path)
                && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        // name is compared in equals but not hashed here. Every hashed field is also compared, so
        // equal clips still get the same hash.
        return Objects.hash(id, path, start, end, trmeStart, trmeEnd, mixFactor);
    }
}
