package com.dordavia.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The music a picker hands back (under "musicinfo....."): its file, name, the part of it chosen
 * (start/end and trim range, ms), its length and, for the app's own sounds, their id and language.
 */
public class AudioMusicInfo implements Parcelable {

    private String path;
    private String name;
    private int start;
    private int end;
    private int trimStart;
    private int trimEnd;
    private int duration;
    private String soundId;
    private int language;

    public AudioMusicInfo() {
    }

    protected AudioMusicInfo(Parcel in) {
        path = in.readString();
        name = in.readString();
        start = in.readInt();
        end = in.readInt();
        trimStart = in.readInt();
        trimEnd = in.readInt();
        duration = in.readInt();
        soundId = in.readString();
        language = in.readInt();
    }

    public static final Creator<AudioMusicInfo> CREATOR = new Creator<AudioMusicInfo>() {
        @Override
        public AudioMusicInfo createFromParcel(Parcel in) {
            return new AudioMusicInfo(in);
        }

        @Override
        public AudioMusicInfo[] newArray(int size) {
            return new AudioMusicInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeInt(start);
        dest.writeInt(end);
        dest.writeInt(trimStart);
        dest.writeInt(trimEnd);
        dest.writeInt(duration);
        dest.writeString(soundId);
        dest.writeInt(language);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getTrimStart() {
        return trimStart;
    }

    public int getTrimEnd() {
        return trimEnd;
    }

    public int getDuration() {
        return duration;
    }

    public String getSoundId() {
        return soundId;
    }

    public int getLanguage() {
        return language;
    }

    /** Sets the sound id. */
    public void setSoundId(String soundId) {
        this.soundId = soundId;
    }

    /** Sets the language. */
    public void setLanguage(int language) {
        this.language = language;
    }

    /** Sets the file path. */
    public void setPath(String path) {
        this.path = path;
    }

    /** Sets the name. */
    public void setName(String name) {
        this.name = name;
    }

    /** Sets where the chosen part starts (ms). */
    public void setStart(int start) {
        this.start = start;
        this.trimStart = start;
    }

    /** Sets where the chosen part ends (ms). */
    public void setEnd(int end) {
        this.end = end;
        this.trimEnd = end;
    }

    /** Sets the length of the file (ms). */
    public void setDuration(int duration) {
        this.duration = duration;
    }
}
