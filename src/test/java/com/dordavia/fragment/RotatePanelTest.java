/*
 * Opens the rotate panel in a Robolectric editor and checks turns and flips on the first clip's
 * media. A confirmed visit keeps them. A cancelled second visit, confirmed in its dialog, puts
 * back what the first visit left. findButton is shared with FilterPanelTest for finding a dialog's
 * sure button.
 */
package com.dordavia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.dordavia.EditorTestSupport;
import com.dordavia.R;
import com.dordavia.VideoEditActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The editor's rotate button opens the panel; turns and mirrors land on the clip. */
@RunWith(RobolectricTestRunner.class)
public class RotatePanelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void click(RotateFragment panel, int id) {
        panel.getView().findViewById(id).performClick();
    }

    /**
     * Depth-first search of the view tree for the first Button whose text equals text;
     * contentEquals compares against any CharSequence, and null comes back when no button matches.
     */
    static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) view).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void turnsAndMirrorsAreKeptOnSureAndUndoneOnCancel() throws Exception {
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 25);
        MediaObject media = editor.getScenes().get(0).getAllMedia().get(0);
        EditorTestSupport.clickShown(editor, R.id.preview_rotate);
        RotateFragment panel = (RotateFragment) editor.getPanel();

        // Each clockwise turn adds 90.
        click(panel, R.id.clockwise);
        assertEquals(90, media.getAngle());
        // Two anticlockwise turns from 90 go to 0 and then wrap to 270, not -90.
        click(panel, R.id.anticlockwise);
        click(panel, R.id.anticlockwise);
        assertEquals(270, media.getAngle());
        // Flips toggle: horizontal then vertical gives both, and a second horizontal takes
        // horizontal off, leaving vertical.
        click(panel, R.id.txt_horizontal);
        click(panel, R.id.txt_vertical);
        assertEquals(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL, media.getFlipType());
        click(panel, R.id.txt_horizontal);
        assertEquals(FlipType.FLIP_TYPE_VERTICAL, media.getFlipType());
        panel.confirmEdit();
        assertNull(editor.getPanel());
        assertEquals(270, media.getAngle());

        // a second visit that is cancelled puts back what the first one left
        EditorTestSupport.clickShown(editor, R.id.preview_rotate);
        panel = (RotateFragment) editor.getPanel();
        click(panel, R.id.clockwise);
        click(panel, R.id.txt_vertical);
        // requestCancel shows a confirmation dialog; only its sure button undoes this visit's turn
        // and flip.
        panel.requestCancel();
        Dialog dialog = ShadowDialog.getLatestDialog();
        findButton(dialog.getWindow().getDecorView(), editor.getString(R.string.sure)).performClick();
        assertNull(editor.getPanel());
        assertEquals(270, media.getAngle());
        assertEquals(FlipType.FLIP_TYPE_VERTICAL, media.getFlipType());
    }
}
