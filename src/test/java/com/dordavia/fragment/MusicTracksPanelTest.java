/*
 * Opens the music tracks panel from the editor's audio bar and adds a track through a
 * MoreMusicActivity built on the panel's request. It then checks the SoundInfo kept in the
 * EditDataManager singleton. The fake media store supplies the library's one track. setUp and
 * tearDown empty the singleton's music list so that tracks from other tests are never counted.
 */
package com.dordavia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.dordavia.EditDataManager;
import com.dordavia.EditorTestSupport;
import com.dordavia.FakeMediaStore;
import com.dordavia.MoreMusicActivity;
import com.dordavia.R;
import com.dordavia.VideoEditActivity;
import com.dordavia.model.SoundInfo;
import com.lantelix.tv.TestClips;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The audio bar's music button opens the music tracks; a track picked in the music library
 * lands on the edited video's audio.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicTracksPanelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        FakeMediaStore.install();
        EditDataManager.getInstance().setMusicList(null);
    }

    @After
    public void tearDown() {
        EditDataManager.getInstance().setMusicList(null);
    }

    /** Picks the library's first track for the request the panel made, and hands it back. */
    static void pickFirstTrack(VideoEditActivity editor) {
        // The panel's add button started the library for a result; that request is taken here and
        // used both to build the library and to deliver its answer.
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MoreMusicActivity.class.getName(), request.getComponent().getClassName());
        MoreMusicActivity library = Robolectric.buildActivity(MoreMusicActivity.class, request).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView tracks = library.findViewById(R.id.local_music_list);
        // Clicking row 0 picks the track and finishes the library with a result.
        tracks.performItemClick(null, 0, 0);
        assertTrue(library.isFinishing());
        // Robolectric does not pass results between activities by itself, so the library's result
        // code and data are handed to the editor under the original request.
        shadowOf(editor).receiveResult(request, shadowOf(library).getResultCode(),
                shadowOf(library).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedTrackJoinsTheVideoAudio() throws Exception {
        File song = TestClips.mp4(new File(folder.getRoot(), "song.mp4"), 60);
        // The store lists the song as 2000 ms long; the 60 passed to TestClips.mp4 writes the file
        // the entry points to.
        FakeMediaStore.add("audio", 1, song.getAbsolutePath(), "Song", "audio/mp4", 2000);
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 90);
        EditorTestSupport.openAudioBar(editor);
        EditorTestSupport.clickShown(editor, R.id.rb_music_many);
        MusicManyFragment panel = (MusicManyFragment) editor.getPanel();

        panel.getView().findViewById(R.id.btn_add_item).performClick();
        pickFirstTrack(editor);
        // btnRight confirms the panel, which closes it and keeps the track.
        panel.getView().findViewById(R.id.btnRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(editor.getPanel());
        assertEquals(1, EditDataManager.getInstance().getMusicList().size());
        SoundInfo music = EditDataManager.getInstance().getMusicList().get(0);
        assertEquals(song.getAbsolutePath(), music.getPath());
        // The track starts at 0 and ends at 2000, the length the fake store reports.
        assertEquals(0, music.getStart());
        assertEquals(2000, music.getEnd());
        assertEquals(song.getAbsolutePath(), music.getmMusic().getMusicPath());
    }
}
