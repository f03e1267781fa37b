package com.alvaza.utils.aefragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.VideoConfiguration;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VideoConfig;
import com.alvaza.utils.MiscUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Engine-wide helpers: the library folders, the MV cache (and its records), media probing,
 * output size alignment, and result codes.
 */
public class MediaUtils {
    private static final String PREFS = "alvaza_mv_cache";
    private static Context context;
    private static File libraryDir;

    /**
     * Checks the licence first ({@link AlvaZa#checkAppKey}, which logs a refusal).
     *
     * @param external load the native libraries from pluginKitDir instead of the app
     * @throws IllegalStateException when the licence check refuses
     */
    public static void initialize(Context ctx, String appKey, File pluginKitDir, boolean external) {
        if (!AlvaZa.checkAppKey(ctx)) {
            throw new IllegalStateException("No licence for the engine");
        }
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        libraryDir = external ? pluginKitDir : null;
    }

    public static void releaseAll() {
        context = null;
        libraryDir = null;
    }

    /**
     * Where the editor loads its libraries from; null: from the app.
     */
    public static File getEditorLibraryConfig() {
        return libraryDir;
    }

    public static File getRecorderLibraryConfig() {
        return libraryDir;
    }

    public static String getMVCacheDir() {
        File dir = new File(context.getCacheDir(), "mv");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Valid when a record was saved for prefix and the file is not newer than it.
     */
    public static boolean isCacheValid(String prefix, long lastModified) {
        long saved = prefs().getLong(prefix, -1);
        return saved >= 0 && lastModified <= saved;
    }

    public static void saveCacheRecord(String prefix) {
        prefs().edit().putLong(prefix, System.currentTimeMillis()).apply();
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Fills conf with the file's size.
     *
     * @return the length in seconds; 0 for an image, -1 for a missing file
     */
    public static float getMediaInfo(String path, VideoConfig conf, boolean hwDecoder) {
        if (!EnhanceVideoEditor.fileExists(path)) {
            return -1;
        }
        VideoConfiguration info = new VideoConfiguration();
        EnhanceVideoEditor.getMediaInfo(path, info, null);
        if (conf != null) {
            conf.setVideoSize(info.getWidth(), info.getHeight());
        }
        return MiscUtils.ms2s(info.getDuration());
    }

    /**
     * Encoders want the width a multiple of 16 (hardware) or 2, the height even.
     */
    public static void alignSize(VirtualVideo.Size size, boolean hwEncoder) {
        size.width = MiscUtils.alignValue(size.width, hwEncoder ? 16 : 2);
        size.height = MiscUtils.alignValue(size.height, 2);
    }

    /**
     * Crops each image to the part of the media with the aspect ratio (unchanged for 0).
     */
    public static void applyAspectRatio(MediaObject media, float aspectRatio, List<? extends ImageObject> images) {
        if (aspectRatio <= 0) {
            return;
        }
        Rect clip = new Rect();
        MiscUtils.fixClipRect(aspectRatio, media.getWidthInternal(), media.getHeightInternal(), clip);
        for (ImageObject image : images) {
            image.setClipRects(clip, clip);
        }
    }

    /**
     * Whether result is one of the engine's result codes.
     */
    public static boolean isKnownResult(int result) {
        if (result >= 0 || result == VirtualVideo.RESULT_APPVERIFY_ERROR) {
            return true;
        }
        switch (result) {
            case VirtualVideo.WHAT_INVALID_OPERATION:
            case VirtualVideo.WHAT_INVALID_PARAM:
            case VirtualVideo.WHAT_CORE_API_CALL_FAILED:
            case VirtualVideo.RESULT_EDITOR_NO_MEDIA:
            case VirtualVideo.WHAT_EDITOR_NO_INITIALIZED:
            case VirtualVideo.WHAT_CODE_BUILD_FAILED:
            case -8:
                return true;
            default:
                return result <= VirtualVideo.RESULT_CORE_ERROR_UNKNOWN && result >= VirtualVideo.RESULT_CORE_ERROR_LOW_DISK;
        }
    }

    /**
     * Draws the view into a PNG at path.
     */
    public static void saveViewImage(View view, String path) {
        if (view == null || path == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // the watermark is left out
        } finally {
            bitmap.recycle();
        }
    }
}
