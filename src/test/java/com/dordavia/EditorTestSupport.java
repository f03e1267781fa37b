package com.dordavia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dordavia.api.SdkEntry;
import com.dordavia.ui.edit.ThumbNailLineGrop;
import com.lantelix.tv.TestClips;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** Opens the editor as the app does (SdkEntry.editMedia) on test clips. */
public class EditorTestSupport {

    /** One mp4 clip per frame count (30 frames a second) in dir. */
    public static VideoEditActivity openEditor(File dir, int... frames) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < frames.length; i++) {
            paths.add(TestClips.mp4(new File(dir, "clip" + i + ".mp4"), frames[i]).getAbsolutePath());
        }
        return openEditor(paths);
    }

    /** The editor on these media files. */
    public static VideoEditActivity openEditor(ArrayList<String> paths) throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEntry.editMedia(caller, paths, 102);
        Intent started = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(VideoEditActivity.class, started).setup().get();
    }

    /** A small PNG picture in dir. */
    public static String photo(File dir, String name) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Taps a button of the toolbar's bar on screen: it must show and be on, as for a finger. */
    public static void clickShown(VideoEditActivity editor, int id) {
        View button = editor.findViewById(id);
        assertTrue(button.isShown());
        assertTrue(button.isEnabled());
        button.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Taps the thumbnail line where the screen's next frame draws it: at the clip at index, a part
     * of its width in (0 its left edge, 1 its right edge, where the mark of its transition is), and
     * waits out a second tap.
     */
    public static void tapThumbLine(VideoEditActivity editor, int index, float part) {
        ShadowLooper looper = shadowOf(android.os.Looper.getMainLooper());
        looper.idleFor(Duration.ofMillis(100));
        ThumbNailLineGrop line = editor.findViewById(R.id.edit_thumb_line);
        line.draw(new Canvas(Bitmap.createBitmap(line.getWidth(), line.getHeight(), Bitmap.Config.ARGB_8888)));
        View clip = line.getChildAt(index);
        float x = clip.getLeft() + part * clip.getWidth();
        float y = line.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        line.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        line.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        looper.idleFor(Duration.ofMillis(500));
    }

    /** Taps the main menu's audio tab, which puts the toolbar's audio bar on screen. */
    public static void openAudioBar(VideoEditActivity editor) {
        clickShown(editor, R.id.edit_tab_audio);
    }

    /** Taps Edit, then a tool of the edit bar that it opens. */
    public static void clickEditTool(VideoEditActivity editor, int id) {
        clickShown(editor, R.id.preview_edit);
        clickShown(editor, id);
    }
}
