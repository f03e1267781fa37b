package com.dordavia.catalog;

import android.app.Activity;
import android.content.Context;

/**
 * The music library's catalogue session: a screen starts it with its context just before it
 * opens the library (MoreMusicActivity).
 */
public class MusicPicker {

    private static final MusicPicker instance = new MusicPicker();
    private Context context;

    public static MusicPicker getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void attach(Activity activity) {
        init(activity);
    }

    /** The context the session was started with, null before. */
    public Context getContext() {
        return context;
    }
}
