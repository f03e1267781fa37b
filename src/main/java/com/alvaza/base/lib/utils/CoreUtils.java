/*
 * Keeps the application context and its display metrics in static fields once init has run, and
 * offers density, network and asset-copy helpers. Call init first: until then getMetrics returns
 * null and dpToPixel uses a density of 1.
 */
package com.alvaza.base.lib.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds the application context and offers dp, metrics, network and asset helpers.
 */
public class CoreUtils {
    private static Context context;
    private static DisplayMetrics metrics;

    public static void init(Context ctx) {
        // The application context is kept so that an Activity passed in is not held by a static
        // field.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        metrics = context.getResources().getDisplayMetrics();
    }

    public static DisplayMetrics getMetrics() {
        return metrics;
    }

    public static int dpToPixel(float dp) {
        float density = metrics != null ? metrics.density : 1f;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5, which truncates to 28.
        return (int) (dp * density + 0.5f);
    }

    public static int dip2px(Context ctx, float dp) {
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * @return 0 without a connected network, else the connected network's type + 1
     */
    public static int checkNetworkInfo(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return 0;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Adding 1 keeps 0 free for "no network". ConnectivityManager types start at 0 for mobile,
        // so mobile returns 1 and Wi-Fi returns 2.
        return info.getType() + 1;
    }

    public static void assetRes2File(AssetManager assets, String assetPath, String destPath) {
        File dest = new File(destPath);
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        try (InputStream in = assets.open(assetPath); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // Errors are logged, not thrown.
            LogUtil.e("CoreUtils", "assetRes2File " + assetPath + ": " + e.getMessage());
        }
    }
}
