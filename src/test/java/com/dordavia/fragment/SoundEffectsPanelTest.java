/*
 * Robolectric tests that drive the video editor through EditorTestSupport clicks, then check which
 * panel fragment the editor shows and what sounds the shared EditDataManager singleton holds.
 * setUp installs the FakeMediaStore and clears the singleton's sound list, and tearDown clears it
 * again, so no test sees another's sounds. Each test opens an editor on a clip generated in the
 * temporary folder. After each click it idles the main looper so that posted work, such as a
 * fragment transaction, has run before anything is asserted.
 */
package com.dordavia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.dordavia.EditDataManager;
import com.dordavia.EditorTestSupport;
import com.dordavia.FakeMediaStore;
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
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The audio bar's music menu leads to the music, sound effect and voice-over panels,
 * and its voice-over button to the voice-over panel; the edit bar's sound effect button opens the
 * sound effect panel, and a sound picked in its library lands on the video's audio at the playhead.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundEffectsPanelTest {
    /**
     * Gives each test a fresh directory for its generated clips.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        FakeMediaStore.install();
        // The singleton outlives the test instance, so without this reset the size check in
        // pickedSoundJoinsTheVideoAudio could count sounds from an earlier test.
        EditDataManager.getInstance().setSoundInfos(null);
    }

    @After
    public void tearDown() {
        EditDataManager.getInstance().setSoundInfos(null);
    }

    @Test
    public void musicMenuOpensEachPanel() throws Exception {
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 90);
        // entries and panels are parallel arrays: the menu entry at index i must open the fragment
        // class at index i.
        int[] entries = {R.id.txt_music, R.id.txt_sfx, R.id.txt_voiceover};
        Class<?>[] panels = {MusicManyFragment.class, SoundFragment.class, AudioFragment.class};
        EditorTestSupport.openAudioBar(editor);
        for (int i = 0; i < entries.length; i++) {
            // the closed panel leaves the toolbar on the audio bar
            EditorTestSupport.clickShown(editor, R.id.rb_music);
            // The cast holds only while rb_music shows the MusicMainFragment menu.
            MusicMainFragment menu = (MusicMainFragment) editor.getPanel();
            menu.getView().findViewById(entries[i]).performClick();
            // Runs the panel switch posted by the click; without it getPanel could still return
            // the menu.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(panels[i], editor.getPanel().getClass());
            // Closes the opened panel so the next round starts again from the audio bar.
            editor.onBack();
        }
    }

    @Test
    public void voiceOverButtonOpensTheVoiceOverPanel() throws Exception {
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 90);
        EditorTestSupport.openAudioBar(editor);
        EditorTestSupport.clickShown(editor, R.id.rb_audio);
        assertTrue(editor.getPanel() instanceof AudioFragment);
    }

    @Test
    public void pickedSoundJoinsTheVideoAudio() throws Exception {
        File ding = TestClips.mp4(new File(folder.getRoot(), "ding.mp4"), 15);
        // Registers the generated file as audio entry 1; its last field, 500, comes back below as
        // the sound's end.
        FakeMediaStore.add("audio", 1, ding.getAbsolutePath(), "Ding", "audio/mp4", 500);
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 90);
        EditorTestSupport.clickEditTool(editor, R.id.preview_sound_effect);
        SoundFragment panel = (SoundFragment) editor.getPanel();

        // Opens the library list, which is filled from the fake media store.
        panel.getView().findViewById(R.id.btn_add_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView library = panel.getView().findViewById(R.id.local_music_list);
        // Row 0 is the only sound registered, the ding clip.
        library.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The sound is already on the shared list before the panel is confirmed.
        assertEquals(1, EditDataManager.getInstance().getSoundInfos().size());

        // btnRight confirms the panel and closes it.
        panel.getView().findViewById(R.id.btnRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(editor.getPanel());
        SoundInfo sound = EditDataManager.getInstance().getSoundInfos().get(0);
        assertEquals(ding.getAbsolutePath(), sound.getPath());
        // The playhead has not moved, so the sound starts at 0.
        assertEquals(0, sound.getStart());
        assertEquals(500, sound.getEnd());
        assertTrue(sound.getmMusic() != null);
    }
}
