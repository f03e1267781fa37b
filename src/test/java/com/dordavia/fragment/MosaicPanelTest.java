/*
 * Opens the mosaic panel in a Robolectric editor, adds a box and confirms twice. It then reads the
 * boxes from the EditDataManager singleton: one box from 0 to 3000 ms whose style id is the mosaic
 * type's ordinal. The second test taps the blur style with no box selected before adding, and
 * checks that the new box still gets the mosaic style.
 */
package com.dordavia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.alvaza.models.DewatermarkObject;
import com.dordavia.EditDataManager;
import com.dordavia.EditorTestSupport;
import com.dordavia.R;
import com.dordavia.VideoEditActivity;
import com.dordavia.model.MOInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The editor's mosaic button opens the box panel; an added box is kept over 3 s of video. */
@RunWith(RobolectricTestRunner.class)
public class MosaicPanelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void addedMosaicBoxIsKeptForThreeSeconds() throws Exception {
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 150);
        EditorTestSupport.clickShown(editor, R.id.rb_mosaic);
        OSDFragment panel = (OSDFragment) editor.getPanel();
        View root = panel.getView();
        // Idles so the panel's posted setup runs before its buttons are tapped.
        shadowOf(Looper.getMainLooper()).idle();

        root.findViewById(R.id.btn_add_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the first sure closes the box, the second keeps the edit
        root.findViewById(R.id.btnSure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        root.findViewById(R.id.btnSure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(editor.getPanel());
        List<MOInfo> boxes = EditDataManager.getInstance().getMOInfos();
        assertEquals(1, boxes.size());
        // With the playhead at the start, the box spans 0 to 3000 ms of the 5 s video.
        assertEquals(0, boxes.get(0).getStart());
        assertEquals(3000, boxes.get(0).getEnd());
        assertEquals(DewatermarkObject.Type.mosaic.ordinal(), boxes.get(0).getStyleId());
    }

    @Test
    public void styleTabTappedWithNoBoxSelectedLeavesTheNextBoxAsIs() throws Exception {
        // EditDataManager is a singleton, so boxes kept by the other test are cleared before this
        // one counts to one.
        EditDataManager.getInstance().setMOInfos(null);
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 150);
        EditorTestSupport.clickShown(editor, R.id.rb_mosaic);
        View root = editor.getPanel().getView();
        shadowOf(Looper.getMainLooper()).idle();

        // rl_blur is tapped while no box exists, so there is nothing selected for it to restyle.
        root.findViewById(R.id.rl_blur).performClick();
        root.findViewById(R.id.btn_add_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        root.findViewById(R.id.btnSure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        root.findViewById(R.id.btnSure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<MOInfo> boxes = EditDataManager.getInstance().getMOInfos();
        assertEquals(1, boxes.size());
        assertEquals(DewatermarkObject.Type.mosaic.ordinal(), boxes.get(0).getStyleId());
    }
}
