/*
 * Reads an MV template folder in setPath. The AE file gives the animation's path, frame rate and
 * millisecond span, image files are collected as resources, and an audio file becomes the music.
 * Overlay clips arrive through the package-private addOverlay, which the registry's fill calls.
 * createMediaList turns those overlays, plus the music, into editor media, converting second times
 * to milliseconds.
 */
package com.alvaza.models.mv;

import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.Media2;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.utils.MiscUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An MV template read from its folder: the AE animation (data.json), its images, a music file
 * and the overlay clips blended over the video.
 */
public class MVTemplate {
    /**
     * This is compared with the lower-cased file name, so DATA.JSON also matches.
     */
    private static final String AE_FILE = "data.json";

    private String path;
    private String name;
    private long id;
    private String aePath;
    private final List<String> resourcePaths = new ArrayList<>();
    private String musicPath;
    private final List<BlendEffectObject> overlays = new ArrayList<>();
    /**
     * This default stays when data.json is missing or unreadable, or has no positive "fr".
     */
    private int frameRate = 30;
    /**
     * startTime and endTime are in milliseconds and are filled by readTiming.
     */
    private int startTime;
    private int endTime;

    public MVTemplate() {
    }

    /**
     * Reads the template folder.
     */
    public void setPath(String path) {
        this.path = path;
        // The resource list is cleared so a second call does not keep the earlier images. aePath,
        // musicPath and the timing are only overwritten when the new folder has those files.
        resourcePaths.clear();
        // listFiles gives null for a missing path or a non-directory, so such a path leaves the
        // template with no resources.
        File[] files = path == null ? null : new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Locale.US keeps the lower-casing independent of the device language.
            String lower = file.getName().toLowerCase(Locale.US);
            if (lower.equals(AE_FILE)) {
                aePath = file.getAbsolutePath();
                readTiming(file);
            } else if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
                resourcePaths.add(file.getAbsolutePath());
            } else if (lower.endsWith(".mp3") || lower.endsWith(".aac") || lower.endsWith(".m4a")) {
                // With several audio files the last one listed wins, and listFiles gives no
                // particular order.
                musicPath = file.getAbsolutePath();
            }
        }
    }

    /**
     * Frame rate and span (ms) of the AE animation.
     */
    private void readTiming(File json) {
        String text = FileUtils.readTxtFile(json);
        if (text == null) {
            return;
        }
        try {
            JSONObject root = new JSONObject(text);
            // A missing "fr" falls back to the current frame rate, which is 30 unless set before.
            float fr = (float) root.optDouble("fr", frameRate);
            // This check keeps the divisions below from using a zero or negative rate.
            if (fr > 0) {
                frameRate = Math.round(fr);
                // Frames become milliseconds: ip 15 at fr 30 gives 0.5 s, which s2ms turns into
                // 500.
                startTime = MiscUtils.s2ms((float) root.optDouble("ip", 0) / fr);
                // op 90 at fr 30 gives 3 s, so endTime becomes 3000.
                endTime = MiscUtils.s2ms((float) root.optDouble("op", 0) / fr);
            }
        } catch (JSONException e) {
            // not a readable animation: the defaults stay
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    /**
     * Identifies the template: its folder.
     */
    public String getKey() {
        // A template with no folder set gets the empty string as its key.
        return path == null ? "" : path;
    }

    public String getAePath() {
        return aePath;
    }

    public List<String> getResourcePaths() {
        return resourcePaths;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    void addOverlay(BlendEffectObject overlay) {
        overlays.add(overlay);
    }

    /**
     * The overlay clips (blended, optionally as video) and, unless removeMusic, the music.
     */
    public List<Media2> createMediaList(boolean asVideo, boolean removeMusic) {
        List<Media2> list = new ArrayList<>();
        for (BlendEffectObject overlay : overlays) {
            // Overlay times are in seconds: from 1.2 and to 3.5 give 1200 and 3500 ms, so the clip
            // is 2300 ms long.
            int from = MiscUtils.s2ms(overlay.getTimelineFrom());
            int to = MiscUtils.s2ms(overlay.getTimelineTo());
            // The length is clamped at zero, so an overlay whose end comes before its start gives
            // a zero-length clip instead of a negative one.
            VideoObject video = new VideoObject(overlay.getMediaPath(), 0, from, Math.max(0, to - from), false);
            // A trim is only set when the trim span is non-empty.
            if (overlay.getTrimEnd() > overlay.getTrimStart()) {
                video.setTrim(MiscUtils.s2ms(overlay.getTrimStart()), MiscUtils.s2ms(overlay.getTrimEnd()));
            }
            // Software decoding is forced when the overlay asks for it or when the list is not
            // built as video.
            video.setForceSWDecoder(overlay.isForceSWDecoder() || !asVideo);
            // Every overlay clip is blended.
            video.setBlendEnabled(true);
            list.add(video);
        }
        // The music comes last in the list, and only when a music file was found.
        if (!removeMusic && musicPath != null) {
            list.add(new AudioObject(musicPath));
        }
        return list;
    }
}
