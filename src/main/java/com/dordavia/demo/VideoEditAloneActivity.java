package com.dordavia.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.alvaza.models.Scene;

/**
 * The editor's single-function screen (cover, subtitle, effect… on one scene). Its result comes
 * back to the caller with the edited image's path under "edit_result".
 */
public class VideoEditAloneActivity extends AppCompatActivity {

    /**
     * Opens the screen on the scene for one function (e.g. "COVER"); the caller gets the result
     * under requestCode.
     */
    public static void X2(Context context, Scene scene, String function, int requestCode) {
        Intent intent = new Intent(context, VideoEditAloneActivity.class)
                .putExtra("scene", scene)
                .putExtra("function", function);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
