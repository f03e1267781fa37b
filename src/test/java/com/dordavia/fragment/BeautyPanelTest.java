/*
 * Drives the beauty panel from the editor. A SeekBar value is pushed into the panel's listener and
 * confirmed, and beautyOf then reads the resulting SkinBeauty filter off the clip's filter list.
 * The first test checks that only the first scene gets the filter and that back returns to the
 * toolbar fragment. The second reopens the panel on the smoothed clip and checks that back closes
 * it and leaves the value as it was.
 */
package com.dordavia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;

import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;
import com.dordavia.EditorTestSupport;
import com.dordavia.R;
import com.dordavia.VideoEditActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The editor's beauty button opens the panel; the chosen smoothing lands on the clip. */
@RunWith(RobolectricTestRunner.class)
public class BeautyPanelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Returns the first SkinBeauty in the media's filter list, or null when there is none; the
     * null result is how the tests show that a clip was left untouched.
     */
    private static VisualFilterConfig.SkinBeauty beautyOf(MediaObject media) {
        for (VisualFilterConfig f : media.getFilterList()) {
            if (f instanceof VisualFilterConfig.SkinBeauty) {
                return (VisualFilterConfig.SkinBeauty) f;
            }
        }
        return null;
    }

    @Test
    public void smoothingChosenInThePanelIsKeptOnTheClip() throws Exception {
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 25, 50);
        EditorTestSupport.clickShown(editor, R.id.preview_beauty);
        BeautyFragment panel = (BeautyFragment) editor.getPanel();

        SeekBar bar = panel.getView().findViewById(R.id.sb_degree);
        bar.setProgress(60);
        // The listener is called by hand with fromUser true, as a finger drag reports it;
        // setProgress by itself reports fromUser false.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 60, true);
        panel.getView().findViewById(R.id.btnRightMain).performClick();

        MediaObject media = editor.getScenes().get(0).getAllMedia().get(0);
        // A progress of 60 is kept as 0.6, that is progress / 100, within the 0.001 delta.
        assertEquals(0.6f, beautyOf(media).getBeauty(), 0.001f);
        // The second scene has no SkinBeauty, so the smoothing reached only the selected clip.
        assertNull(beautyOf(editor.getScenes().get(1).getAllMedia().get(0)));
        // the panel's back button returns to the toolbar
        panel.getView().findViewById(R.id.btnLeftMain).performClick();
        assertNull(editor.getPanel());
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.edit_menu_container)
                instanceof VideoEditFragmentNew);
    }

    @Test
    public void backWithNothingChangedLeavesAClipThatHasSmoothing() throws Exception {
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 25, 50);
        EditorTestSupport.clickShown(editor, R.id.preview_beauty);
        BeautyFragment panel = (BeautyFragment) editor.getPanel();
        SeekBar bar = panel.getView().findViewById(R.id.sb_degree);
        bar.setProgress(60);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 60, true);
        panel.getView().findViewById(R.id.btnRightMain).performClick();
        panel.getView().findViewById(R.id.btnLeftMain).performClick();

        // opened again on the smoothed clip, back with no edit leaves without asking
        EditorTestSupport.clickShown(editor, R.id.preview_beauty);
        // With nothing changed since the panel opened, back closes it at once, and the earlier 0.6
        // stays on the clip.
        editor.onBackPressed();
        assertNull(editor.getPanel());
        assertEquals(0.6f, beautyOf(editor.getScenes().get(0).getAllMedia().get(0)).getBeauty(), 0.001f);
    }
}
