/*
 * Drives the filter panel (FilterFragmentLookup) inside a Robolectric editor. Each test opens an
 * editor on a generated clip and opens the panel through the editor's tool buttons. It then taps
 * rows of the lookup list and either confirms with btnRightMain or cancels through ivCancel and
 * the dialog's sure button. The tests check what lands in the editor: the current lookup index,
 * the edit video's filter list, the kept filter index and config, and the first clip's alpha. pick
 * repeats the first test's layout-and-tap steps for the later tests.
 */
package com.dordavia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.VisualFilterConfig;
import com.dordavia.EditorATestSupport;
import com.dordavia.EditorTestSupport;
import com.dordavia.R;
import com.dordavia.VideoEditActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The editor's filter button opens the lookup list; the picked lookup is the video's filter. */
@RunWith(RobolectricTestRunner.class)
public class FilterPanelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pickedLookupFiltersTheVideoAndIsKeptOnSure() throws Exception {
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 30);
        EditorTestSupport.clickEditTool(editor, R.id.preview_filter);
        FilterFragmentLookup panel = (FilterFragmentLookup) editor.getPanel();
        RecyclerView list = panel.getView().findViewById(R.id.recyclerViewFilter);
        // the no-filter entry, then lookups 1 to 10
        assertEquals(11, list.getAdapter().getItemCount());

        // A RecyclerView only creates view holders during a layout pass, so without measure and
        // layout findViewHolderForAdapterPosition returns null; the 4000 px width leaves room for
        // the row at position 3.
        list.measure(0, 0);
        list.layout(0, 0, 4000, 200);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Runs the work the click posted to the main looper before the editor's state is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Entry 0 is the no-filter entry, so list position 3 is lookup 3 and the editor's index
        // equals the position.
        assertEquals(3, editor.getCurrentLookupIndex());
        VisualFilterConfig picked = panel.getPreviewConfig();
        // assertSame: the panel's preview config object itself is the video's first filter.
        assertSame(picked, editor.getEditVideo().getFilterList().get(0));
        assertTrue(panel.lookupAdapter.getFilterAt(3).getLookup().endsWith("lookup3.png"));

        // btnRightMain is the sure button: it closes the panel and keeps the pick as the filter
        // index and the lookup config.
        panel.getView().findViewById(R.id.btnRightMain).performClick();
        assertNull(editor.getPanel());
        assertEquals(3, editor.getFilterIndex());
        assertSame(picked, editor.getLookupConfig());
    }

    /**
     * Lays out the list, taps the row at position and idles the main looper; position n picks
     * lookup n, as the first test shows.
     */
    private static void pick(FilterFragmentLookup panel, int position) {
        RecyclerView list = panel.getView().findViewById(R.id.recyclerViewFilter);
        list.measure(0, 0);
        list.layout(0, 0, 4000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keptFilterStaysOnThePreviewWhenATurnRebuildsIt() throws Exception {
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 30);
        EditorTestSupport.clickEditTool(editor, R.id.preview_filter);
        FilterFragmentLookup panel = (FilterFragmentLookup) editor.getPanel();
        pick(panel, 3);
        VisualFilterConfig picked = panel.getPreviewConfig();
        panel.getView().findViewById(R.id.btnRightMain).performClick();

        // The rotate panel's clockwise turn rebuilds the preview; the kept filter must still be
        // the same object on the rebuilt video.
        EditorTestSupport.clickShown(editor, R.id.preview_rotate);
        editor.getPanel().getView().findViewById(R.id.clockwise).performClick();
        assertSame(picked, editor.getEditVideo().getFilterList().get(0));
    }

    @Test
    public void cancelPutsBackTheFilterKeptBefore() throws Exception {
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 30);
        EditorTestSupport.clickEditTool(editor, R.id.preview_filter);
        FilterFragmentLookup panel = (FilterFragmentLookup) editor.getPanel();
        // Lookup 2 is picked and kept first, so cancelling the later pick of 5 has a kept filter
        // to return to.
        pick(panel, 2);
        VisualFilterConfig kept = panel.getPreviewConfig();
        panel.getView().findViewById(R.id.btnRightMain).performClick();

        EditorTestSupport.clickEditTool(editor, R.id.preview_filter);
        panel = (FilterFragmentLookup) editor.getPanel();
        pick(panel, 5);
        assertEquals(5, editor.getCurrentLookupIndex());
        // Cancel asks for confirmation in a dialog; its sure button, found by its text with
        // RotatePanelTest.findButton, carries out the cancel.
        panel.getView().findViewById(R.id.ivCancel).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        RotatePanelTest.findButton(dialog.getWindow().getDecorView(), editor.getString(R.string.sure)).performClick();

        // The index, the video's first filter and the kept filter index all go back to the pick
        // kept before: lookup 2 and its config object.
        assertEquals(2, editor.getCurrentLookupIndex());
        assertSame(kept, editor.getEditVideo().getFilterList().get(0));
        assertEquals(2, editor.getFilterIndex());
    }

    @Test
    public void opacityButtonOpensTheAlphaTabOnTheClip() throws Exception {
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 30);
        // The opacity button opens the same panel class on its alpha tab, with the bar at 100 for
        // full opacity.
        EditorTestSupport.clickEditTool(editor, R.id.preview_alpha);
        FilterFragmentLookup panel = (FilterFragmentLookup) editor.getPanel();
        assertTrue(panel.isAlphaTab);
        SeekBar bar = panel.getView().findViewById(R.id.sb_alpha);
        assertEquals(100, bar.getProgress());

        // Progress 40 from the 100 start is kept on sure as alpha 0.4 on the first clip's first
        // media, within 0.01.
        EditorATestSupport.drag(bar, 40);
        panel.getView().findViewById(R.id.btnRightMain).performClick();
        assertNull(editor.getPanel());
        assertEquals(0.4f, editor.getScenes().get(0).getAllMedia().get(0).getAlpha(), 0.01f);
    }
}
