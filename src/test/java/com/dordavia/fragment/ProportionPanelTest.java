package com.dordavia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;

import com.dordavia.EditorTestSupport;
import com.dordavia.R;
import com.dordavia.VideoEditActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J72: the editor's background button opens the ratio panel; the ratio is the output's, undone on cancel. */
@RunWith(RobolectricTestRunner.class)
public class ProportionPanelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void chosenRatioIsKeptOnSureAndPutBackOnCancel() throws Exception {
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 30);
        EditorTestSupport.clickMenu(editor, R.id.rb_background);
        View root = editor.getPanel().getView();
        assertTrue(((RadioButton) root.findViewById(R.id.rbProportionOri)).isChecked());

        root.findViewById(R.id.rbProportion916).performClick();
        assertEquals(0.5625f, editor.getEditorConfig().getProportionAsp(), 0f);
        assertEquals(0.5625f, editor.getPreviewView().getPreviewAspectRatio(), 0f);
        root.findViewById(R.id.ivSure).performClick();
        assertNull(editor.getPanel());

        // a second visit starts on 9:16; a ratio tried and cancelled leaves 9:16
        EditorTestSupport.clickMenu(editor, R.id.rb_background);
        root = editor.getPanel().getView();
        assertTrue(((RadioButton) root.findViewById(R.id.rbProportion916)).isChecked());
        root.findViewById(R.id.rbProportion1x1).performClick();
        assertEquals(1f, editor.getEditorConfig().getProportionAsp(), 0f);
        root.findViewById(R.id.ivCancel).performClick();
        assertNull(editor.getPanel());
        assertEquals(0.5625f, editor.getEditorConfig().getProportionAsp(), 0f);
    }
}
