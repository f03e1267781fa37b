package com.alvaza.internal.editor.utils;

import android.content.Context;
import android.os.Build;
import android.webkit.MimeTypeMap;

import com.alvaza.base.lib.utils.LogUtil;

import java.util.Locale;

public class EditorUtils {
    /**
     * @param libraryConfig the editor library's settings, see MediaUtils.getEditorLibraryConfig
     */
    public static void initialize(Context context, boolean debug, Object libraryConfig) {
        LogUtil.enableDebug(debug);
    }

    /**
     * From the file's extension; null when it has none or it is unknown.
     */
    public static String getMimeType(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot == path.length() - 1) {
            return null;
        }
        String ext = path.substring(dot + 1).toLowerCase(Locale.US);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }

    /**
     * Features of the native engine; this build has none of them.
     */
    public static boolean isSupported(String feature) {
        return false;
    }

    public static boolean hasTypedSystemService() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean supportsHighFrameRate() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
