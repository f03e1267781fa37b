/*
 * Robolectric tests for the watermark panel. The helper keepLogo writes a real PNG, opens the
 * panel and answers the album picker's result with that file's path. It then waits for the overlay
 * to appear and keeps it. The tests check the watermark the editor's volume controller holds: its
 * media path, timeline and thumbnail file. They also check that a delete which is later discarded
 * does not remove it, and that a picked file that cannot be loaded leaves the add button able to
 * open the album again.
 */
package com.dordavia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.dordavia.EditorATestSupport;
import com.dordavia.EditorTestSupport;
import com.dordavia.R;
import com.dordavia.SelectMediaActivity;
import com.dordavia.VideoEditActivity;
import com.dordavia.model.CollageInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The editor's watermark button picks a picture from the album; it is kept over the whole video. */
@RunWith(RobolectricTestRunner.class)
public class WatermarkPanelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Opens the watermark panel and keeps a picked picture as the watermark. */
    private static File keepLogo(VideoEditActivity editor, File dir) throws Exception {
        // An 80x40 bitmap compressed to PNG gives the picker a file that actually decodes.
        File logo = new File(dir, "logo.png");
        try (FileOutputStream out = new FileOutputStream(logo)) {
            Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EditorTestSupport.clickShown(editor, R.id.rb_watermark);
        View root = editor.getPanel().getView();

        // rb_alpha starts the album picker for a result; the shadow returns the intent that was
        // started.
        root.findViewById(R.id.rb_alpha).performClick();
        ShadowActivity shadow = shadowOf(editor);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(SelectMediaActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(logo.getAbsolutePath());
        // The picked paths go back as a string list under "album_result", the key the editor reads
        // the picker's answer from.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("album_result", picked));
        // the thumbnail is made on a worker, then the overlay shows
        for (int i = 0; i < 50 && ((android.view.ViewGroup) editor.findViewById(R.id.edit_words_container)).getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // btnRight keeps the watermark and closes the panel.
        root.findViewById(R.id.btnRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return logo;
    }

    @Test
    public void pickedPictureIsKeptAsTheWatermark() throws Exception {
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 60);
        File logo = keepLogo(editor, folder.getRoot());

        assertNull(editor.getPanel());
        CollageInfo watermark = editor.getVolumeController().getWatermark();
        assertEquals(logo.getAbsolutePath(), watermark.getMediaObject().getMediaPath());
        // The watermark covers the timeline from 0 to 2 s. The end is checked with a small
        // tolerance because it is a float.
        assertEquals(0f, watermark.getMediaObject().getTimelineFrom(), 0f);
        assertEquals(2f, watermark.getMediaObject().getTimelineTo(), 0.01f);
        // A non-empty thumbnail file shows the worker actually wrote the picture out.
        assertTrue(new File(watermark.getThumbPath()).length() > 0);
    }

    @Test
    public void aDeleteThatIsDiscardedKeepsTheWatermark() throws Exception {
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 60);
        File logo = keepLogo(editor, folder.getRoot());
        EditorTestSupport.clickShown(editor, R.id.rb_watermark);
        View root = editor.getPanel().getView();

        // Delete is pressed first; then leaving with btnLeft and confirming with the sure answer
        // drops that delete, so the watermark kept before is still there.
        root.findViewById(R.id.btn_del_item).performClick();
        root.findViewById(R.id.btnLeft).performClick();
        EditorATestSupport.answerDialog(editor.getString(R.string.sure));

        assertNull(editor.getPanel());
        CollageInfo watermark = editor.getVolumeController().getWatermark();
        assertEquals(logo.getAbsolutePath(), watermark.getMediaObject().getMediaPath());
    }

    @Test
    public void aPictureThatCannotBeLoadedLeavesAddOpeningTheAlbum() throws Exception {
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 60);
        EditorTestSupport.clickShown(editor, R.id.rb_watermark);
        View root = editor.getPanel().getView();
        ShadowActivity shadow = shadowOf(editor);

        root.findViewById(R.id.rb_alpha).performClick();
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<>();
        // removed from the album since it was listed
        picked.add(new File(folder.getRoot(), "gone.png").getAbsolutePath());
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("album_result", picked));
        // The failed load is given the chance to finish on the main thread before the buttons are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Nothing was loaded, so there is nothing to delete, and the add button must still start
        // the picker again.
        assertFalse(root.findViewById(R.id.btn_del_item).isEnabled());
        root.findViewById(R.id.rb_alpha).performClick();
        assertNotNull(shadow.getNextStartedActivityForResult());
    }
}
