/*
 * Opens the doodle panel in a Robolectric editor and draws one stroke on the paint layer the panel
 * adds to the words container. It confirms twice, then checks the doodle the volume controller
 * keeps. The checks cover its span in milliseconds, its lite object's span in seconds, its saved
 * image file, and that the paint layer is gone.
 */
package com.dordavia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dordavia.EditorTestSupport;
import com.dordavia.R;
import com.dordavia.VideoEditActivity;
import com.dordavia.model.GraffitiInfo;
import com.dordavia.ui.PaintView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** The editor's doodle button opens the panel; a drawing becomes a 3 s doodle on the video. */
@RunWith(RobolectricTestRunner.class)
public class GraffitiPanelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void drawingIsKeptAsATimedDoodleOnTheVideo() throws Exception {
        // 5 s of video
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 150);
        EditorTestSupport.clickShown(editor, R.id.rb_graffiti);
        GraffitiFragment panel = (GraffitiFragment) editor.getPanel();
        View root = panel.getView();
        // rb_draw adds a PaintView as the last child of the words container, which is where the
        // test looks for it after idling.
        root.findViewById(R.id.rb_draw).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup words = editor.findViewById(R.id.edit_words_container);
        PaintView paint = (PaintView) words.getChildAt(words.getChildCount() - 1);
        // A 100 by 100 layout gives the view a size so that touch points from 10 to 90 fall inside
        // it.
        paint.layout(0, 0, 100, 100);
        // Down, move and up make one stroke through three points.
        paint.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        paint.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 50, 0));
        paint.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 90, 20, 0));
        // the first sure keeps the drawing, the second the whole edit
        root.findViewById(R.id.btnSure).performClick();
        root.findViewById(R.id.btnSure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(editor.getPanel());
        List<GraffitiInfo> doodles = editor.getVolumeController().getGraffitiList();
        assertEquals(1, doodles.size());
        // The doodle starts at the playhead, 0, and lasts 3 s of the 5 s video: 3000 ms on the
        // info and 3f seconds on its lite object.
        assertEquals(0, doodles.get(0).getTimelineFrom());
        assertEquals(3000, doodles.get(0).getTimelineTo());
        assertEquals(3f, doodles.get(0).getLiteObject().getTimelineTo(), 0.001f);
        assertTrue(new File(doodles.get(0).getLiteObject().getPath()).length() > 0);
        // the drawing layer leaves with the panel
        assertEquals(0, words.getChildCount());
    }
}
