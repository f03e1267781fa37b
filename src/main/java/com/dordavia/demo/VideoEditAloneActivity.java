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
     * A panel's end in the single-function screen: onResult with the panel's result (1 = done);
     * onClose is the same call.
     */
    public interface EditCallback {
        void onResult(int result);

        default void onClose(int result) {
            onResult(result);
        }
    }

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
