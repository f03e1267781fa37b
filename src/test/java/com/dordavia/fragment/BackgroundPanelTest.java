/*
 * Opens the editor on two clips, opens the canvas panel, picks the 9:16 ratio and the fourth
 * palette colour, then confirms, and checks that the panel is gone, the first scene holds that
 * colour and the preview uses that ratio.
 */
package com.dordavia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dordavia.EditorTestSupport;
import com.dordavia.R;
import com.dordavia.VideoEditActivity;
import com.dordavia.adapter.ColorPalatteAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The editor's canvas button opens the canvas panel; ratio and background colour are kept. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundPanelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void ratioAndBackgroundColourAreKeptOnSure() throws Exception {
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 30, 30);
        EditorTestSupport.clickShown(editor, R.id.rb_background);
        View root = editor.getPanel().getView();
        // Lets the panel's posted work run before its buttons are pressed.
        shadowOf(Looper.getMainLooper()).idle();

        root.findViewById(R.id.rbProportion916).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 9:16 gives 9 / 16 = 0.5625, which is compared exactly with a delta of 0.
        assertEquals(0.5625f, editor.getEditorConfig().getProportionAsp(), 0f);

        root.findViewById(R.id.rdCanvasBackground).performClick();
        // The colour cells are the children of the palette view's first child, and cell 3 is
        // checked below against ColorPalatteAdapter.colors.get(3), so the cells must follow that
        // list's order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) root.findViewById(R.id.cds_color)).getChildAt(0);
        strip.getChildAt(3).performClick();
        root.findViewById(R.id.btnRightMain).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(editor.getPanel());
        // The cast makes both sides primitive so that the numeric assertEquals compares them.
        assertEquals((int) ColorPalatteAdapter.colors.get(3), editor.getScenes().get(0).getBackgroundColor());
        assertEquals(0.5625f, editor.getPreviewView().getPreviewAspectRatio(), 0f);
    }
}
