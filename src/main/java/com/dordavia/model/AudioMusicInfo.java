package com.dordavia.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked sound handed to the editor's music panels under the extra "musicinfo.....": the
 * library sound's id and language, the local copy's path and name, where it starts and ends and
 * how long it is (ms). Setters keep the short names the sound picker (AudioListingActivity) calls.
 */
public class AudioMusicInfo implements Parcelable {
    private String soundId;
    private int language;
    private String path;
    private String name;
    private int start;
    private int end;
    private int duration;

    public AudioMusicInfo() {
    }

    protected AudioMusicInfo(Parcel in) {
        soundId = in.readString();
        language = in.readInt();
        path = in.readString();
        name = in.readString();
        start = in.readInt();
        end = in.readInt();
        duration = in.readInt();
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

    /** Sets the library sound id. */
    public void l(String soundId) {
        this.soundId = soundId;
    }

    /** Sets the sound's language. */
    public void m(int language) {
        this.language = language;
    }

    /** Sets the local file path. */
    public void k(String path) {
        this.path = path;
    }

    /** Sets the sound's name. */
    public void j(String name) {
        this.name = name;
    }

    /** Sets the start (ms). */
    public void n(int start) {
        this.start = start;
    }

    /** Sets the end (ms). */
    public void i(int end) {
        this.end = end;
    }

    /** Sets the duration (ms). */
    public void h(int duration) {
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(soundId);
        dest.writeInt(language);
        dest.writeString(path);
        dest.writeString(name);
        dest.writeInt(start);
        dest.writeInt(end);
        dest.writeInt(duration);
    }
}
