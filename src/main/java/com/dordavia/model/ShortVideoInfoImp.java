package com.dordavia.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

/**
 * One editor draft: its id, the directory that holds it (config.json and its files), when it was
 * made and the media it edits. Stored as JSON by utils.ShortVideoStorage.
 */
public class ShortVideoInfoImp {

    private int id;
    private String basePath;
    private long createTime;
    private int duration;
    private String coverPath;
    private ArrayList<String> mediaPaths = new ArrayList<>();

    public ShortVideoInfoImp() {
    }

    public ShortVideoInfoImp(ArrayList<String> mediaPaths) {
        if (mediaPaths != null) {
            this.mediaPaths = new ArrayList<>(mediaPaths);
        }
        createTime = System.currentTimeMillis();
    }

    /**
     * The draft written in json, or null when json is empty or no draft.
     */
    public static ShortVideoInfoImp toShortVideo(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, ShortVideoInfoImp.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public String toGSONString() {
        return new Gson().toJson(this);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public ArrayList<String> getMediaPaths() {
        return mediaPaths;
    }
}
