package com.dordavia;

import com.alvaza.models.caption.CaptionObject;
import com.dordavia.fragment.AudioInfo;
import com.dordavia.model.CollageInfo;
import com.dordavia.model.MOInfo;
import com.dordavia.model.SoundInfo;
import com.dordavia.model.WordInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The edited project's data that the edit screens share: its duration and the lengths of its
 * intro (head) and ending (tail), in ms; its boxes, music, sound effects and voice-overs.
 */
public class EditDataManager {

    private static EditDataManager instance;

    private int duration;
    private int headDuration;
    private int tailDuration;

    public static synchronized EditDataManager getInstance() {
        if (instance == null) {
            instance = new EditDataManager();
        }
        return instance;
    }

    public void setDuration(int ms) {
        duration = ms;
    }

    public int getDuration() {
        return duration;
    }

    public int getHeadDuration() {
        return headDuration;
    }

    public int getHeadTime() {
        return headDuration;
    }

    public int getHeadLength() {
        return headDuration;
    }

    public int getHeaderDuration() {
        return headDuration;
    }

    public int getTailDuration() {
        return tailDuration;
    }

    public int getTailTime() {
        return tailDuration;
    }

    public int getTailLength() {
        return tailDuration;
    }

    public int getTrailerDuration() {
        return tailDuration;
    }

    /** Forgets the project. */
    public void clear() {
        duration = 0;
        headDuration = 0;
        tailDuration = 0;
        moInfos = new ArrayList<>();
        musicList = new ArrayList<>();
        soundInfos = new ArrayList<>();
        audioList = new ArrayList<>();
        collageList = new ArrayList<>();
        wordInfoList = new ArrayList<>();
    }

    /** The mosaic, blur and logo-removal boxes of the project. */
    private ArrayList<MOInfo> moInfos = new ArrayList<>();

    public ArrayList<MOInfo> getMOInfos() {
        return moInfos;
    }

    public void setMOInfos(ArrayList<MOInfo> moInfos) {
        this.moInfos = moInfos == null ? new ArrayList<MOInfo>() : moInfos;
    }

    /**
     * The music tracks and the sound effects of the project (two lists), and its voice-overs. The
     * setters keep a copy: the panels clear their own lists when they close.
     */
    private ArrayList<SoundInfo> musicList = new ArrayList<>();
    private ArrayList<SoundInfo> soundInfos = new ArrayList<>();
    private ArrayList<AudioInfo> audioList = new ArrayList<>();

    public ArrayList<SoundInfo> getMusicList() {
        return musicList;
    }

    public void setMusicList(ArrayList<SoundInfo> musicList) {
        this.musicList = musicList == null ? new ArrayList<SoundInfo>() : new ArrayList<>(musicList);
    }

    public ArrayList<SoundInfo> getSoundInfos() {
        return soundInfos;
    }

    public void setSoundInfos(ArrayList<SoundInfo> soundInfos) {
        this.soundInfos = soundInfos == null ? new ArrayList<SoundInfo>() : new ArrayList<>(soundInfos);
    }

    public ArrayList<AudioInfo> getAudioList() {
        return audioList;
    }

    public void setAudioList(ArrayList<AudioInfo> audioList) {
        this.audioList = audioList == null ? new ArrayList<AudioInfo>() : new ArrayList<>(audioList);
    }
    /** The picture-in-picture overlays of the project (a copy is kept). */
    private ArrayList<CollageInfo> collageList = new ArrayList<>();

    public ArrayList<CollageInfo> getCollageList() {
        return collageList;
    }

    public void setCollageList(List<CollageInfo> collageList) {
        this.collageList = collageList == null ? new ArrayList<CollageInfo>() : new ArrayList<>(collageList);
    }

    /** 0 when no screen edits a project. */
    private int state;

    /** The captions of the project's words, as they go on the video. */
    public List<CaptionObject> getCaptions() {
        List<CaptionObject> captions = new ArrayList<>();
        for (WordInfo info : wordInfoList) {
            captions.add(info.getCaptionObject());
        }
        return captions;
    }

    /** 0: the screen that edited the project closed, and its words go. */
    public void setState(int state) {
        this.state = state;
        if (state == 0) {
            wordInfoList = new ArrayList<>();
        }
    }

    /** The captions of the project (a copy is kept). */
    private ArrayList<WordInfo> wordInfoList = new ArrayList<>();

    public ArrayList<WordInfo> getWordInfoList() {
        return wordInfoList;
    }

    public void setWordInfoList(List<WordInfo> list) {
        wordInfoList = list == null ? new ArrayList<WordInfo>() : new ArrayList<>(list);
    }
}
