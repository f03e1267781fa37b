package com.dordavia.ae.model;

import com.alvaza.Music;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.AELayer;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An AE (Lottie) template of the music album and of the template recorder: as the catalogue lists
 * it (id, name, icon, zip url, update time) and, once its zip is local and parsed
 * (ai.TemplateParser), its folder, music, background media, blend effects, head and tail lengths
 * and the parsed fragment whose EDIT layers take the user's media.
 */
public class AETemplateInfo {
    private String id;
    private String name;
    private String iconPath;
    private String cover;
    private String url;
    private String localPath;
    private String zipFile;
    private long updateTime;
    /** The folder that holds the template's data.json. */
    private String dataPath;
    /** ms; 0 = the parsed fragment's length. */
    private int duration;
    /** Seconds of the template played once before and after its repeated body. */
    private float headDuration;
    private float tailDuration;
    private int frameRate;
    private Music music;
    private boolean forceSWDecoder;
    private AEFragmentInfo aeFragmentInfo;
    private final List<BackgroundMedia> backgroundMedias = new ArrayList<>();
    private final List<BlendEffectObject> blendEffects = new ArrayList<>();
    private List<MediaObject> replaceMedia = new ArrayList<>();
    /** The user's media the template shows, in order. */
    private final List<MediaObject> mediaObjects = new ArrayList<>();
    private int replaceableCount;

    /** A catalogue entry: {id, name, cover, file (the zip's url), timestamp}. */
    public static AETemplateInfo fromJson(JSONObject json) {
        AETemplateInfo info = new AETemplateInfo();
        info.id = json.optString("id");
        info.name = json.optString("name");
        info.cover = json.optString("cover");
        info.iconPath = info.cover;
        info.url = json.optString("file", null);
        info.updateTime = json.optLong("timestamp");
        return info;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The local zip once downloaded; empty while the template is only listed. */
    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setZipFile(String zipFile) {
        this.zipFile = zipFile;
        this.localPath = zipFile;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    /** ms. */
    public int getDuration() {
        if (duration <= 0 && aeFragmentInfo != null) {
            return Math.round(aeFragmentInfo.getDuration() * 1000);
        }
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public float getHeadDuration() {
        return headDuration;
    }

    public float getTailDuration() {
        return tailDuration;
    }

    public void setHeadTail(float head, float tail) {
        headDuration = Math.max(0, head);
        tailDuration = Math.max(0, tail);
    }

    public int getFrameRate() {
        if (frameRate <= 0 && aeFragmentInfo != null) {
            return aeFragmentInfo.getFrameRate();
        }
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public Music getMusic() {
        return music;
    }

    public void setMusic(Music music) {
        this.music = music;
    }

    public boolean isForceSWDecoder() {
        return forceSWDecoder;
    }

    public void setForceSWDecoder(boolean forceSWDecoder) {
        this.forceSWDecoder = forceSWDecoder;
    }

    public AEFragmentInfo getAEFragmentInfo() {
        return aeFragmentInfo;
    }

    /**
     * Keeps the parsed fragment and puts the replacement media on its EDIT layers, in turn and
     * from the first again when there are more layers than media. With keepLayerMedia a layer
     * that already holds media keeps it.
     */
    public void setAEFragmentInfo(boolean keepLayerMedia, AEFragmentInfo info) {
        aeFragmentInfo = info;
        if (info == null || replaceMedia.isEmpty()) {
            return;
        }
        int next = 0;
        for (AELayer layer : info.getLayers()) {
            if (layer.getLayerType() != AEFragmentInfo.LayerType.EDIT
                    || (keepLayerMedia && layer.getMediaObject() != null)) {
                continue;
            }
            layer.setMediaObject(replaceMedia.get(next % replaceMedia.size()));
            next++;
        }
    }

    public List<BackgroundMedia> getBackgroundMedias() {
        return backgroundMedias;
    }

    public List<BackgroundMedia> getBackgroundMedia() {
        return backgroundMedias;
    }

    public List<BlendEffectObject> getBlendEffects() {
        return blendEffects;
    }

    public void setReplaceMedia(List<MediaObject> media) {
        replaceMedia = media == null ? new ArrayList<MediaObject>() : new ArrayList<>(media);
    }

    public void setMediaObjects(List<MediaObject> media) {
        mediaObjects.clear();
        if (media != null) {
            mediaObjects.addAll(media);
        }
    }

    public void clearMedia() {
        mediaObjects.clear();
    }

    /** How many media one copy of the template shows (its EDIT layers). */
    public void setReplaceableCount(int count) {
        replaceableCount = count;
    }
}
