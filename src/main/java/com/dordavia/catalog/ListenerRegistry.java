package com.dordavia.catalog;

import android.app.Activity;
import android.text.TextUtils;

import com.alvaza.AlvaZa;
import com.dordavia.utils.PathUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The caption fonts of an editor session: a screen registers itself when it opens, which picks up
 * the fonts already downloaded to the fonts folder (file name = font key + ".ttf"), and clears the
 * registry when it closes. getTtfPath answers a style's font key with the font file's full path.
 */
public class ListenerRegistry {

    private static final ListenerRegistry instance = new ListenerRegistry();
    private final Map<String, String> ttfPaths = new HashMap<>();

    public static ListenerRegistry getInstance() {
        return instance;
    }

    /** The folder the font picker downloads caption fonts to. */
    public static String getTtfDir() {
        File dir = new File(PathUtils.getDir(), "ttf");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public void register(Activity activity) {
        File[] files = new File(getTtfDir()).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(".ttf") && file.length() > 0) {
                ttfPaths.put(name.substring(0, name.length() - 4), file.getAbsolutePath());
            }
        }
    }

    public void clear() {
        ttfPaths.clear();
    }

    /** The font file for the key: a downloaded font first, then one registered with the engine; null when neither. */
    public String getTtfPath(String ttfKey) {
        if (TextUtils.isEmpty(ttfKey)) {
            return null;
        }
        String path = ttfPaths.get(ttfKey);
        if (path == null || !new File(path).exists()) {
            path = AlvaZa.getTTF(ttfKey);
        }
        return path;
    }
}
