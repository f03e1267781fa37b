package com.dordavia;

import com.dordavia.model.MOInfo;

import java.util.ArrayList;

/**
 * The edited project's data that the edit screens share: its duration and the lengths of its
 * intro (head) and ending (tail), in ms.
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
    }

    /** The mosaic, blur and logo-removal boxes of the project. */
    private ArrayList<MOInfo> moInfos = new ArrayList<>();

    public ArrayList<MOInfo> getMOInfos() {
        return moInfos;
    }

    public void setMOInfos(ArrayList<MOInfo> moInfos) {
        this.moInfos = moInfos == null ? new ArrayList<MOInfo>() : moInfos;
    }
}
