package com.dordavia.demo;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alvaza.models.MediaObject;
import com.dordavia.api.SdkEntry;
import com.lantelix.tv.TestClips;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The extract-sound screen needs the licensed engine; while the SDK is not initialized (the
 * licence is never granted here) it closes before it shows anything or exports.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtractSoundScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void closesWithoutTheEngine() throws Exception {
        File clip = TestClips.mp4(new File(folder.getRoot(), "clip.mp4"), 30);
        Intent intent = new Intent().putExtra("extra_media_list",
                new MediaObject(clip.getAbsolutePath()));
        ExtractSoundActivity screen = Robolectric.buildActivity(ExtractSoundActivity.class,
                intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(),
                        ExtractSoundActivity.class)).setup().get();

        assertTrue(!SdkEntry.isInitialized());
        assertTrue(screen.isFinishing());
    }
}
