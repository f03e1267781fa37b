package com.dordavia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.SeekBar;

import com.dordavia.EditorTestSupport;
import com.dordavia.R;
import com.dordavia.VideoEditActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J56: the editor's toning button opens the adjust panel; a slider's value lands on the clip. */
@RunWith(RobolectricTestRunner.class)
public class TonePanelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        l.onProgressChanged(bar, progress, true);
        l.onStopTrackingTouch(bar);
    }

    @Test
    public void brightnessAndContrastAreKeptOnSureAndDroppedOnCancel() throws Exception {
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 30, 30);
        EditorTestSupport.clickMenu(editor, R.id.preview_toning);
        FilterConfigFragment panel = (FilterConfigFragment) editor.getPanel();
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar bar = panel.getView().findViewById(R.id.sbar_range);

        panel.getView().findViewById(R.id.btn_brightness).performClick();
        // brightness runs -1..1 over the bar: 75 of 100 is 0.5
        drag(bar, 75);
        panel.getView().findViewById(R.id.btn_contrast).performClick();
        // contrast runs 0..4: 50 of 100 is 2
        drag(bar, 50);
        panel.getView().findViewById(R.id.ivSure).performClick();
        assertNull(editor.getPanel());
        assertEquals(0.5f, editor.getCurrentMediaParam().getBrightness(), 0.001f);
        assertEquals(2f, editor.getCurrentMediaParam().getContrast(), 0.001f);

        // changes made and then cancelled leave the clip as it was
        EditorTestSupport.clickMenu(editor, R.id.preview_toning);
        panel = (FilterConfigFragment) editor.getPanel();
        shadowOf(Looper.getMainLooper()).idle();
        bar = panel.getView().findViewById(R.id.sbar_range);
        panel.getView().findViewById(R.id.btn_brightness).performClick();
        drag(bar, 0);
        assertEquals(-1f, editor.getCurrentMediaParam().getBrightness(), 0.001f);
        panel.getView().findViewById(R.id.ivCancel).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        RotatePanelTest.findButton(dialog.getWindow().getDecorView(), editor.getString(R.string.sure)).performClick();
        assertEquals(0.5f, editor.getCurrentMediaParam().getBrightness(), 0.001f);
        assertTrue(Float.isNaN(editor.getCurrentMediaParam().getSharpen()));
    }
}
