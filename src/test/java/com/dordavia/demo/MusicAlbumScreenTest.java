package com.dordavia.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dordavia.EditorTestSupport;
import com.dordavia.R;
import com.dordavia.VideoEditActivity;
import com.dordavia.api.SdkEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * J80: the editor's MV tool (rb_mv) opens the music album on the editor's clips; the album needs the
 * licensed engine, and while the SDK is not initialized (the licence is never granted here) it
 * closes before it shows a template or exports.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicAlbumScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theMvToolOpensTheAlbumOnTheClipsWhichClosesWithoutTheEngine() throws Exception {
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 30, 45);
        EditorTestSupport.clickMenu(editor, R.id.rb_mv);

        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(MusicAlbumActivity.class.getName(), started.getComponent().getClassName());
        ArrayList<String> media = started.getStringArrayListExtra("extra_media_list");
        assertEquals(Arrays.asList(new File(folder.getRoot(), "clip0.mp4").getAbsolutePath(),
                new File(folder.getRoot(), "clip1.mp4").getAbsolutePath()), media);

        MusicAlbumActivity album = Robolectric.buildActivity(MusicAlbumActivity.class, started).setup().get();
        assertFalse(SdkEntry.isInitialized());
        assertTrue(album.isFinishing());
    }
}
