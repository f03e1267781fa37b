// Stand-in for Volley's Volley factory: a request queue with its cache in the app's cache directory.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

import java.io.File;

public class Volley {

    public static RequestQueue newRequestQueue(Context context) {
        File cacheDir = new File(context.getCacheDir(), "volley");
        return new RequestQueue(new DiskBasedCache(cacheDir));
    }
}
