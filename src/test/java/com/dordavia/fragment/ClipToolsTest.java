/*
 * Exercises clip operations that the editor performs itself, opening it on generated clips through
 * EditorTestSupport and tapping its buttons. setUp installs the media store and clears the sound
 * list held by the EditDataManager singleton, and tearDown clears it again, because that singleton
 * lives across tests. The tests check copy, delete and replace against scene counts and durations,
 * and check that flips toggle only on the tapped clip. The last test checks that beat points are
 * off until music is chosen in the sound panel, and that the beat points are kept once confirmed.
 */
package com.dordavia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dordavia.EditDataManager;
import com.dordavia.EditorTestSupport;
import com.dordavia.FakeMediaStore;
import com.dordavia.R;
import com.dordavia.SelectMediaActivity;
import com.dordavia.VideoEditActivity;
import com.lantelix.tv.TestClips;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The clip tools that the editor runs itself: copy/delete/replace, flips, beat points;
 * replace, the flips and beat points are in the edit bar that Edit opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipToolsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        FakeMediaStore.install();
        // Music left in the shared singleton by an earlier test would turn the beat points button
        // on before this test adds any.
        EditDataManager.getInstance().setSoundInfos(null);
    }

    @After
    public void tearDown() {
        EditDataManager.getInstance().setSoundInfos(null);
    }

    @Test
    public void copyDeleteAndReplaceEditTheClipList() throws Exception {
        // As the assertions show, the clips made with 90 and 30 become scenes of 3 s and 1 s.
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 90, 30);
        Scene first = editor.getScenes().get(0);

        // Copy inserts a new scene after the first, giving [3 s, 3 s copy, 1 s], and the reference
        // check shows that the copy is a separate object.
        EditorTestSupport.clickShown(editor, R.id.preview_copy);
        assertEquals(3, editor.getScenes().size());
        assertEquals(3f, editor.getScenes().get(1).getDuration(), 0.01f);
        assertTrue(editor.getScenes().get(1) != first);

        // The two deletes take away both 3 s scenes, which leaves the 1 s clip.
        EditorTestSupport.clickShown(editor, R.id.preview_delete);
        EditorTestSupport.clickShown(editor, R.id.preview_delete);
        assertEquals(1, editor.getScenes().size());
        assertEquals(1f, editor.getScenes().get(0).getDuration(), 0.01f);
        // the last clip stays
        EditorTestSupport.clickShown(editor, R.id.preview_delete);
        assertEquals(1, editor.getScenes().size());

        // Replace sits in the edit bar, so clickEditTool is used, and it starts
        // SelectMediaActivity for a result.
        EditorTestSupport.clickEditTool(editor, R.id.preview_replace);
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(SelectMediaActivity.class.getName(), request.getComponent().getClassName());
        File other = TestClips.mp4(new File(folder.getRoot(), "other.mp4"), 60);
        ArrayList<MediaObject> picked = new ArrayList<>(Arrays.asList(new MediaObject(editor, other.getAbsolutePath())));
        // The picked MediaObject goes back under SelectMediaActivity.EXTRA_MEDIA_LIST, and idling
        // lets the editor apply it.
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(SelectMediaActivity.EXTRA_MEDIA_LIST, picked));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(other.getAbsolutePath(), editor.getScenes().get(0).getAllMedia().get(0).getMediaPath());
        // The scene takes the new clip's length: the clip made with 60 lasts 2 s, in place of the
        // old 1 s.
        assertEquals(2f, editor.getScenes().get(0).getDuration(), 0.01f);
    }

    @Test
    public void flipsToggleOnTheTappedClip() throws Exception {
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 30, 30);
        MediaObject media = editor.getScenes().get(1).getAllMedia().get(0);
        // Tapping the second thumbnail halfway along selects scene 1, so the flips act on its
        // media.
        EditorTestSupport.tapThumbLine(editor, 1, 0.5f);
        EditorTestSupport.clickEditTool(editor, R.id.preview_flip_horizontal);
        // Each flip button toggles its own axis: horizontal gives HORIZONTAL, adding vertical
        // gives both, and horizontal again leaves only VERTICAL.
        assertEquals(FlipType.FLIP_TYPE_HORIZONTAL, media.getFlipType());
        EditorTestSupport.clickShown(editor, R.id.preview_flip_vertical);
        assertEquals(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL, media.getFlipType());
        EditorTestSupport.clickShown(editor, R.id.preview_flip_horizontal);
        assertEquals(FlipType.FLIP_TYPE_VERTICAL, media.getFlipType());
        assertEquals(FlipType.FLIP_TYPE_NONE, editor.getScenes().get(0).getAllMedia().get(0).getFlipType());
    }

    @Test
    public void beatPointsOfTheMusicAreKept() throws Exception {
        File song = TestClips.mp4(new File(folder.getRoot(), "song.mp4"), 60);
        // Registers the song as an audio entry so that the sound panel's local music list shows it
        // at position 0.
        FakeMediaStore.add("audio", 1, song.getAbsolutePath(), "Song", "audio/mp4", 2000);
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 90);
        // without music the edit bar's beat points button is off
        EditorTestSupport.clickShown(editor, R.id.preview_edit);
        // The beat points button stays disabled while the project has no music.
        assertFalse(editor.findViewById(R.id.preview_kadian).isEnabled());
        EditorTestSupport.clickShown(editor, R.id.preview_sound_effect);
        View sound = editor.getPanel().getView();
        sound.findViewById(R.id.btn_add_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) sound.findViewById(R.id.local_music_list)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Confirms the chosen music and closes the sound panel.
        sound.findViewById(R.id.btnRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // back on the edit bar, where the panel was opened from, with the beat points on
        EditorTestSupport.clickShown(editor, R.id.preview_kadian);
        KadianFragment panel = (KadianFragment) editor.getPanel();
        // The panel lists the beat points as text, each one followed by "--".
        assertEquals("0.5--1.0--1.5--", ((TextView) panel.getView().findViewById(R.id.show)).getText().toString());
        panel.getView().findViewById(R.id.ivSure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(editor.getPanel());
        // The confirmed points are stored on the editor as floats, in the same order as they are
        // shown.
        assertEquals(Arrays.asList(0.5f, 1.0f, 1.5f), editor.getBeatPoints());
    }
}
