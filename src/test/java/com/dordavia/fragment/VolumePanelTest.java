/*
 * Robolectric tests for the volume panel that the editor's preview_volume button opens. Each test
 * drags the sb_factor slider and checks the mix factor stored on the first clip of the first
 * scene. Sure keeps the level at once. Cancel goes through a confirmation dialog whose buttons are
 * answered by their text. Answering with the cancel label goes back to editing; answering with the
 * sure label closes the panel and restores the earlier level.
 */
package com.dordavia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.widget.SeekBar;
import android.widget.TextView;

import com.alvaza.models.MediaObject;
import com.dordavia.EditorATestSupport;
import com.dordavia.EditorTestSupport;
import com.dordavia.R;
import com.dordavia.VideoEditActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The editor's volume button opens the panel; the level dragged is the clip's own mix level. */
@RunWith(RobolectricTestRunner.class)
public class VolumePanelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void draggedLevelIsKeptOnTheClipOnSure() throws Exception {
        // Opened with two values, so the editor has a second scene; that scene is used below to
        // show the change stays on the first clip.
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 30, 30);
        MediaObject clip = editor.getScenes().get(0).getAllMedia().get(0);
        EditorTestSupport.clickShown(editor, R.id.preview_volume);
        VolumeFragment panel = (VolumeFragment) editor.getPanel();
        SeekBar bar = panel.getView().findViewById(R.id.sb_factor);
        // The slider starts at 100, the same value as an untouched clip's mix factor asserted
        // later.
        assertEquals(100, bar.getProgress());

        EditorATestSupport.drag(bar, 80);
        // The label shows the progress followed by a percent sign: 80 is shown as "80%".
        assertEquals("80%", ((TextView) panel.getView().findViewById(R.id.txt_volume_process)).getText().toString());
        panel.getView().findViewById(R.id.ivSure).performClick();

        assertNull(editor.getPanel());
        // Only the clip that was being edited gets 80; the other scene's clip keeps 100.
        assertEquals(80, clip.getMixFactor());
        assertEquals(100, editor.getScenes().get(1).getAllMedia().get(0).getMixFactor());
    }

    @Test
    public void cancelAsksAndPutsTheLevelBack() throws Exception {
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 30);
        MediaObject clip = editor.getScenes().get(0).getAllMedia().get(0);
        EditorTestSupport.clickShown(editor, R.id.preview_volume);
        VolumeFragment panel = (VolumeFragment) editor.getPanel();
        EditorATestSupport.drag((SeekBar) panel.getView().findViewById(R.id.sb_factor), 20);

        panel.getView().findViewById(R.id.ivCancel).performClick();
        // the first answer keeps the edit going
        EditorATestSupport.answerDialog(editor.getString(R.string.cancel));
        assertSame(panel, editor.getPanel());
        // The dragged 20 is already on the clip while the panel stays open, so cancel has
        // something to undo.
        assertEquals(20, clip.getMixFactor());

        panel.getView().findViewById(R.id.ivCancel).performClick();
        EditorATestSupport.answerDialog(editor.getString(R.string.sure));
        assertNull(editor.getPanel());
        // Confirming the cancel closes the panel and puts back the level the clip had before, 100.
        assertEquals(100, clip.getMixFactor());
    }
}
