/*
 * Builds the GIF screen under Robolectric with one generated clip path in its intent and checks
 * that the activity is already finishing once setup completes, while no licence has been granted
 * to the engine.
 */
package com.dordavia.demo;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lantelix.tv.TestClips;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/**
 * The GIF screen needs the licensed engine; while the SDK is not initialized it closes
 * before it shows or exports anything.
 */
@RunWith(RobolectricTestRunner.class)
public class GifScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void closesWithoutTheEngine() throws Exception {
        ArrayList<String> media = new ArrayList<>();
        media.add(TestClips.mp4(new File(folder.getRoot(), "clip.mp4"), 30).getAbsolutePath());
        // The paths go in as a String array list under "extra_media_list", which is the key the
        // screen reads its media from.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GIFActivity.class)
                .putStringArrayListExtra("extra_media_list", media);
        // setup() runs create, start and resume in turn, so a finish() called in any of them
        // already shows in isFinishing().
        GIFActivity screen = Robolectric.buildActivity(GIFActivity.class, intent).setup().get();

        assertTrue(screen.isFinishing());
    }
}
