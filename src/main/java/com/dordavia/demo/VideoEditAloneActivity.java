package com.dordavia.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dordavia.VideoEditActivity;
import com.dordavia.fragment.CoverFragment;

/**
 * The editor's single-function screen (cover, subtitle, effect… on one scene): the editor on that
 * scene with the function's panel open. Its result comes back to the caller with the edited
 * image's path under "edit_result".
 */
public class VideoEditAloneActivity extends VideoEditActivity {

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

    /** The cover picked in the cover panel, null while there is none. */
    private String coverPath;

    /**
     * Opens the screen on the scene for one function (e.g. "COVER"); the caller gets the result
     * under requestCode.
     */
    public static void openForResult(Context context, Scene scene, String function, int requestCode) {
        Intent intent = new Intent(context, VideoEditAloneActivity.class)
                .putExtra("scene", scene)
                .putExtra("function", function);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Scene scene = getIntent().getParcelableExtra("scene");
        getScenes().add(scene);
        refreshPreview(false);
        // the toolbar goes in first, so that the panel takes its place
        getSupportFragmentManager().executePendingTransactions();
        if ("COVER".equals(getIntent().getStringExtra("function"))) {
            MediaObject media = scene.getAllMedia().get(0);
            CoverFragment cover = CoverFragment.newInstance();
            cover.setVideo(getEditVideo(), media.getHeight() > 0 ? media.getWidth() / (float) media.getHeight() : 1f);
            cover.setListener(new CoverFragment.CoverListener() {
                @Override
                public void onCoverChanged(String path) {
                    coverPath = path;
                }

                @Override
                public void onDelete() {
                    coverPath = null;
                    getVolumeController().setCoverCaption(null);
                }
            });
            showPanel(cover);
        }
    }

    @Override
    public void onSure() {
        setResult(RESULT_OK, new Intent().putExtra("edit_result", coverPath));
        finish();
    }

    @Override
    public void onBack() {
        finish();
    }
}
