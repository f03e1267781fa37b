/*
 * Walks the app's screens instead of asserting. Starting at the splash, it waits up to about three
 * seconds on each screen for it to start another activity, saves a PNG of the screen, and builds
 * the next activity from that intent. The walk stops when a screen starts nothing or after ten
 * screens. A non-empty maintenance property sets the server's maintenance flag and message before
 * the splash runs.
 */
package com.lantelix.tv;

import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Not a test: the README's start command. It launches the app's launcher activity under
 * Robolectric against the backend stand-in, follows each activity that a screen starts, and writes
 * a screenshot of every screen to target/screens/. -Dmaintenance=MESSAGE puts the server in
 * maintenance with that message.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String maintenance = System.getProperty("maintenance", "");
        if (!maintenance.isEmpty()) {
            AppTestSupport.backend.settings.put("maintenance_mode", true).put("msg", maintenance);
        }
        File screens = new File("target/screens");
        // An existing directory is fine; its old files are overwritten by name.
        screens.mkdirs();

        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int index = 1; screen != null && index <= 10; index++) {
            // A copy is made because the lambda needs an effectively final local.
            Activity current = screen;
            // Three seconds of real time, during which waitUntil also advances the main looper's
            // clock.
            long shownUntil = System.currentTimeMillis() + 3000;
            waitUntil(() -> shadowOf(current).peekNextStartedActivity() != null || System.currentTimeMillis() > shownUntil);
            // The two-digit index keeps the files in visit order, as in 01-SplashActivity.png.
            screenshot(current, new File(screens, String.format("%02d-%s.png", index, current.getClass().getSimpleName())));
            // Null when the time ran out with nothing started, which ends the loop.
            Intent next = shadowOf(current).getNextStartedActivity();
            // The class named in the intent's component is loaded and built with the intent
            // itself, so its extras reach the next screen.
            screen = next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView().getRootView();
        // A root that has not been laid out reports 0, so a 480 by 800 bitmap is used instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Prints the root's real size, which reads 0x0 when the fallback size was used.
        System.out.println("screen: " + file + " " + root.getWidth() + "x" + root.getHeight());
    }
}
