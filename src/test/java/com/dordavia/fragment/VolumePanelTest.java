package com.dordavia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.widget.SeekBar;
import android.widget.TextView;

import com.dordavia.EditorATestSupport;
import com.dordavia.EditorTestSupport;
import com.dordavia.R;
import com.dordavia.VideoEditActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J65: the editor's volume button opens the panel; the level dragged is the clips' mix level. */
@RunWith(RobolectricTestRunner.class)
public class VolumePanelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void draggedLevelIsKeptOnSure() throws Exception {
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 30);
        EditorTestSupport.clickMenu(editor, R.id.preview_volume);
        VolumeFragment panel = (VolumeFragment) editor.getPanel();
        SeekBar bar = panel.getView().findViewById(R.id.sb_factor);
        assertEquals(50, bar.getProgress());

        EditorATestSupport.drag(bar, 80);
        assertEquals("80%", ((TextView) panel.getView().findViewById(R.id.txt_volume_process)).getText().toString());
        assertEquals(80, editor.getVolumeController().getFactor());
        panel.getView().findViewById(R.id.ivSure).performClick();

        assertNull(editor.getPanel());
        assertEquals(80, editor.getVolumeController().getFactor());
    }

    @Test
    public void cancelAsksAndPutsTheLevelBack() throws Exception {
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 30);
        EditorTestSupport.clickMenu(editor, R.id.preview_volume);
        VolumeFragment panel = (VolumeFragment) editor.getPanel();
        EditorATestSupport.drag((SeekBar) panel.getView().findViewById(R.id.sb_factor), 20);

        panel.getView().findViewById(R.id.ivCancel).performClick();
        // the first answer keeps the edit going
        EditorATestSupport.answerDialog(editor.getString(R.string.cancel));
        assertSame(panel, editor.getPanel());
        assertEquals(20, editor.getVolumeController().getFactor());

        panel.getView().findViewById(R.id.ivCancel).performClick();
        EditorATestSupport.answerDialog(editor.getString(R.string.sure));
        assertNull(editor.getPanel());
        assertEquals(50, editor.getVolumeController().getFactor());
    }
}
