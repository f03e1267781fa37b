/*
 * Loads a Lottie-style AE template. load checks its arguments and finds data.json on the caller's
 * thread. A new thread then reads and parses the file, and posts the result or an error code to
 * the main looper, so listener callbacks run on the main thread. parse converts frame-based timing
 * into seconds relative to the in point. It builds a SceneItem from the image layers only, each
 * resolved to its asset file under the template folder.
 */
package com.alvaza.utils;

import android.os.Handler;
import android.os.Looper;

import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.internal.AELayer;
import com.alvaza.models.internal.SceneItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads AE templates: a folder holding "data.json" (Lottie JSON) and its images, or the JSON
 * file itself.
 */
public class AEFragmentUtils {
    /**
     * This code is reported when the file text cannot be read.
     */
    public static final int ERROR_READ = -1;
    /**
     * This code is reported, with the exception's message, when the JSON is malformed or lacks a
     * required key.
     */
    public static final int ERROR_PARSE = -2;
    private static final String DATA_FILE = "data.json";
    /**
     * Lottie layer type 2 is an image layer; all other layer types are skipped.
     */
    private static final int LAYER_IMAGE = 2;

    public interface AEFragmentListener {
        void onLoadComplete(AEFragmentInfo info);

        void onLoadFailed(int errorCode, String msg);
    }

    /**
     * Parses the template on a worker thread and reports on the main thread.
     *
     * @throws InvalidArgumentException when the path is neither a folder with data.json nor a
     *                                  file, or listener is null
     */
    public static void load(String templatePath, final AEFragmentListener listener) throws InvalidArgumentException {
        if (templatePath == null || listener == null) {
            throw new InvalidArgumentException("AE template path or listener is null");
        }
        File path = new File(templatePath);
        // A folder is resolved to its data.json; any other path is taken to be the JSON file
        // itself.
        final File json = path.isDirectory() ? new File(path, DATA_FILE) : path;
        // This is checked before the thread starts, so a bad path fails at once with an exception
        // instead of through the listener.
        if (!json.isFile()) {
            throw new InvalidArgumentException("AE template not found: " + templatePath);
        }
        // The handler is created on the caller's thread but bound to the main looper, so posts
        // reach the main thread whichever thread called load.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text = FileUtils.readTxtFile(json);
                SceneItem item = null;
                String error = null;
                // This starts as the read error and only changes to ERROR_PARSE when parsing
                // throws.
                int code = ERROR_READ;
                if (text == null) {
                    error = "Cannot read " + json;
                } else {
                    try {
                        // Image paths are resolved against the JSON file's folder, which is the
                        // template folder when a folder was given.
                        item = parse(text, json.getParentFile().getAbsolutePath());
                    } catch (JSONException e) {
                        code = ERROR_PARSE;
                        error = e.getMessage();
                    }
                }
                // These are copied into finals so the posted Runnable can capture them.
                final SceneItem result = item;
                final int errorCode = code;
                final String msg = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A non-null result means success; otherwise errorCode and msg were set by
                        // one of the two failure paths.
                        if (result != null) {
                            listener.onLoadComplete(result);
                        } else {
                            listener.onLoadFailed(errorCode, msg);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Reads size ("w", "h"), frame rate ("fr"), the in and out frames ("ip", "op"), image assets
     * and image layers. Times become seconds; a layer named "background..." is a background
     * layer, every other image layer a replaceable one.
     */
    static SceneItem parse(String text, String resourceDir) throws JSONException {
        JSONObject root = new JSONObject(text);
        int width = root.getInt("w");
        int height = root.getInt("h");
        // w, h, fr and op use the throwing getters, so a template missing any of them fails with
        // ERROR_PARSE. ip, assets and layers are optional.
        float frameRate = (float) root.getDouble("fr");
        if (frameRate <= 0) {
            throw new JSONException("Frame rate must be positive");
        }
        float inPoint = (float) root.optDouble("ip", 0);
        // The duration in seconds counts from the in point: ip 0 and op 150 at fr 30 give 5 s, and
        // ip 30 gives 4 s.
        float duration = ((float) root.getDouble("op") - inPoint) / frameRate;

        Map<String, JSONObject> assets = new HashMap<>();
        JSONArray assetArray = root.optJSONArray("assets");
        if (assetArray != null) {
            for (int i = 0; i < assetArray.length(); i++) {
                JSONObject asset = assetArray.getJSONObject(i);
                // Assets are keyed by id so layers can find their image by refId; if an id
                // repeats, the last asset is kept.
                assets.put(asset.optString("id"), asset);
            }
        }

        List<AELayer> layers = new ArrayList<>();
        JSONArray layerArray = root.optJSONArray("layers");
        if (layerArray != null) {
            for (int i = 0; i < layerArray.length(); i++) {
                JSONObject layer = layerArray.getJSONObject(i);
                // A layer with no type reads as -1 and is skipped, like every other non-image
                // layer.
                if (layer.optInt("ty", -1) != LAYER_IMAGE) {
                    continue;
                }
                String name = layer.optString("nm");
                String refId = layer.optString("refId");
                JSONObject asset = assets.get(refId);
                String path = null;
                int w = 0;
                int h = 0;
                if (asset != null) {
                    w = asset.optInt("w");
                    h = asset.optInt("h");
                    // With a null fallback, file is null only when "p" is absent. The path is then
                    // the folder, then "u", then "p"; an empty "u" puts the file directly in the
                    // folder.
                    String file = asset.optString("p", null);
                    if (file != null) {
                        path = new File(new File(resourceDir, asset.optString("u", "")), file).getAbsolutePath();
                    }
                }
                // Layer times are shifted to the template's in point and turned into seconds. A
                // missing ip starts the layer at 0, and a missing op ends it at the template's
                // end.
                float start = ((float) layer.optDouble("ip", inPoint) - inPoint) / frameRate;
                float end = ((float) layer.optDouble("op", inPoint + duration * frameRate) - inPoint) / frameRate;
                // The name test ignores case, so "Background 1" and "BACKGROUND" are both
                // background layers.
                AEFragmentInfo.LayerType type = name.toLowerCase().startsWith("background")
                        ? AEFragmentInfo.LayerType.BACKGROUND : AEFragmentInfo.LayerType.EDIT;
                // Start is clamped at 0 and end at the duration. With ip 0 and op 150 at fr 30, a
                // layer from frame -15 to 180 becomes 0..5 s.
                layers.add(new AELayer(name, refId, path, type, Math.max(0, start), Math.min(duration, end),
                        duration, w, h));
            }
        }
        // A fractional rate such as 29.97 is stored rounded, as 30, although all the times above
        // used the exact rate.
        return new SceneItem(width, height, duration, Math.round(frameRate), resourceDir, layers);
    }
}
