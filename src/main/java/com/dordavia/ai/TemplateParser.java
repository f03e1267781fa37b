package com.dordavia.ai;

import com.alvaza.Music;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.MediaObject;
import com.dordavia.ae.model.AETemplateInfo;
import com.dordavia.ae.model.BackgroundMedia;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * Reads a downloaded AE template: its zip is extracted next to it (abc.zip into abc/), and the
 * folder that holds the Lottie "data.json" (the top folder or one below it) becomes the
 * template's data path. An optional "config.json" beside it describes the rest: name, duration,
 * head and tail (seconds), frameRate, music, background (media files), blend (overlay files,
 * {file, sameMediaPath}) and forceSWDecoder. The fragment itself is parsed later, by the engine
 * (AEFragmentUtils.load on the data path).
 */
public class TemplateParser {
    private static final String DATA_FILE = "data.json";
    private static final String CONFIG_FILE = "config.json";

    /**
     * @param path the template's zip, or a folder it was extracted to
     * @throws IOException   when the zip cannot be read, holds no data.json or names a file it
     *                       does not hold
     * @throws JSONException when config.json is not a valid description
     */
    public static AETemplateInfo parse(String path) throws JSONException, IOException {
        File source = new File(path);
        File dir = source;
        if (!source.isDirectory()) {
            String name = source.getName();
            int dot = name.lastIndexOf('.');
            dir = new File(source.getParentFile(), dot > 0 ? name.substring(0, dot) : name + "_files");
            if (FileUtils.unzip(path, dir.getAbsolutePath()) == null) {
                throw new IOException("Cannot read template " + path);
            }
        }
        File dataDir = findDataDir(dir);
        if (dataDir == null) {
            throw new IOException("No " + DATA_FILE + " in template " + path);
        }
        AETemplateInfo info = new AETemplateInfo();
        info.setZipFile(path);
        info.setDataPath(dataDir.getAbsolutePath());
        File config = new File(dataDir, CONFIG_FILE);
        if (config.isFile()) {
            String text = FileUtils.readTxtFile(config);
            if (text == null) {
                throw new IOException("Cannot read " + config);
            }
            readConfig(info, new JSONObject(text), dataDir);
        }
        return info;
    }

    public static AETemplateInfo parseTemplate(String path) throws JSONException, IOException {
        return parse(path);
    }

    private static File findDataDir(File dir) {
        if (new File(dir, DATA_FILE).isFile()) {
            return dir;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory() && new File(child, DATA_FILE).isFile()) {
                    return child;
                }
            }
        }
        return null;
    }

    private static void readConfig(AETemplateInfo info, JSONObject config, File dir)
            throws JSONException, IOException {
        info.setName(config.optString("name", null));
        info.setDuration(Math.round((float) config.optDouble("duration", 0) * 1000));
        info.setHeadTail((float) config.optDouble("head", 0), (float) config.optDouble("tail", 0));
        info.setFrameRate(config.optInt("frameRate", 0));
        info.setForceSWDecoder(config.optBoolean("forceSWDecoder", false));
        String music = config.optString("music", "");
        if (!music.isEmpty()) {
            info.setMusic(new Music(existing(dir, music)));
        }
        JSONArray backgrounds = config.optJSONArray("background");
        JSONArray blends = config.optJSONArray("blend");
        try {
            for (int i = 0; backgrounds != null && i < backgrounds.length(); i++) {
                info.getBackgroundMedias().add(new BackgroundMedia(
                        new MediaObject(existing(dir, backgrounds.getString(i)))));
            }
            for (int i = 0; blends != null && i < blends.length(); i++) {
                JSONObject blend = blends.getJSONObject(i);
                info.getBlendEffects().add(new BlendEffectObject(existing(dir, blend.getString("file")),
                        blend.optBoolean("sameMediaPath", false)));
            }
        } catch (InvalidArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** The template's file of that name; it must be in the template. */
    private static String existing(File dir, String name) throws IOException {
        File file = new File(dir, name);
        if (!file.isFile()) {
            throw new IOException("Template file missing: " + name);
        }
        return file.getAbsolutePath();
    }
}
