package com.dordavia.demo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dordavia.api.SdkEntry;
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
import java.util.Arrays;

/**
 * The music album (MV), opened on clips as the editor's MV action opens it (its MV button
 * shows only when the SDK's configuration enables MV, which the app's does not: README); the album
 * needs the licensed engine, and while the SDK is not initialized (the licence is never granted
 * here) it closes before it shows a template or exports.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicAlbumScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theAlbumOnTheClipsClosesWithoutTheEngine() throws Exception {
        ArrayList<String> media = new ArrayList<>(Arrays.asList(
                TestClips.mp4(new File(folder.getRoot(), "clip0.mp4"), 30).getAbsolutePath(),
                TestClips.mp4(new File(folder.getRoot(), "clip1.mp4"), 45).getAbsolutePath()));
        Intent opened = new Intent(RuntimeEnvironment.getApplication(), MusicAlbumActivity.class)
                .putStringArrayListExtra("extra_media_list", media);

        MusicAlbumActivity album = Robolectric.buildActivity(MusicAlbumActivity.class, opened).setup().get();
        assertFalse(SdkEntry.isInitialized());
        assertTrue(album.isFinishing());
    }
}
