package com.dordavia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dordavia.fragment.LocalFragment;
import com.dordavia.model.AudioMusicInfo;

/**
 * The music library of the editor: the device's music and the sound of its videos
 * ({@link LocalFragment}). The picked track comes back as an {@link AudioMusicInfo} under
 * "musicinfo.....", the whole track chosen.
 */
public class MoreMusicActivity extends AppCompatActivity {

    public static final String EXTRA_MUSIC_INFO = "musicinfo.....";
    static final String EXTRA_HIDE_MENU = "extra_hide_menu";
    static final String EXTRA_KEYWORD = "extra_music_keyword";
    static final String EXTRA_MIN = "extra_music_min";

    public static void launch(Activity activity, boolean hideMenu, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MoreMusicActivity.class)
                .putExtra(EXTRA_HIDE_MENU, hideMenu), requestCode);
    }

    public static void startForResult(Activity activity, boolean hideMenu, int requestCode) {
        launch(activity, hideMenu, requestCode);
    }

    /** Opens the library for a sound effect (the keyword and minimum that the catalogue asks). */
    public static void startForResult(Context context, String musicKeyword, String min,
                                      int requestCode) {
        Intent intent = new Intent(context, MoreMusicActivity.class)
                .putExtra(EXTRA_KEYWORD, musicKeyword).putExtra(EXTRA_MIN, min);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_music);
        if (savedInstanceState == null) {
            LocalFragment local = new LocalFragment();
            local.setHideMenu(getIntent().getBooleanExtra(EXTRA_HIDE_MENU, false));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.more_music_container, local).commit();
        }
    }

    /** Hands the whole track back. */
    public void onMusicPicked(String path, String name, int durationMs) {
        AudioMusicInfo info = new AudioMusicInfo();
        info.setPath(path);
        info.setName(name);
        info.setStart(0);
        info.setEnd(durationMs);
        info.setDuration(durationMs);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_MUSIC_INFO, info));
        finish();
    }
}
