/*
 * Robolectric tests of the trim panel. drag lays the range bar out with a 300 px track between its
 * paddings, maps times in ms to x positions and sends a down, a move and an up. openTrim opens the
 * panel and runs its setup. The tests move the handles of a 3000 ms clip and then confirm or
 * cancel. They check the panel's duration label, the clip's trim points, and the editor's duration
 * and text.
 */
package com.dordavia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.alvaza.models.MediaObject;
import com.dordavia.EditorTestSupport;
import com.dordavia.R;
import com.dordavia.VideoEditActivity;
import com.dordavia.ui.extrangseekbar.TrimRangeSeekbarPlus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The trim panel's range, dragged by its handles, becomes the clip's part on the timeline. */
@RunWith(RobolectricTestRunner.class)
public class TrimPanelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Drags the bar from one time to another (ms of its length), as a finger does. */
    private static void drag(TrimRangeSeekbarPlus bar, int length, int fromMs, int toMs) {
        // The padding is the inset on each side of the track.
        int pad = bar.getpadding();
        bar.layout(0, 0, 300 + 2 * pad, 40);
        // For a 3000 ms length, 600 ms maps to pad + 300 * 600 / 3000 = pad + 60 px.
        float from = pad + 300f * fromMs / length;
        float to = pad + 300f * toMs / length;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to, 20, 0));
        // Runs the work the bar posts on release before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MediaTrimFragment openTrim(VideoEditActivity editor) {
        EditorTestSupport.clickShown(editor, R.id.preview_trim);
        MediaTrimFragment panel = (MediaTrimFragment) editor.getPanel();
        shadowOf(Looper.getMainLooper()).idle();
        return panel;
    }

    @Test
    public void keptRangeBecomesTheClip() throws Exception {
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 90);
        MediaObject clip = editor.getScenes().get(0).getAllMedia().get(0);
        MediaTrimFragment panel = openTrim(editor);
        TrimRangeSeekbarPlus bar = panel.getView().findViewById(R.id.m_extRangeSeekBar);

        // Moves the start handle from 0 to 600 ms and the end handle from 3000 to 2400 ms, which
        // keeps 2400 - 600 = 1800 ms.
        drag(bar, 3000, 0, 600);
        drag(bar, 3000, 3000, 2400);
        // The panel shows the kept 1800 ms as 00:01.8.
        assertEquals("00:01.8", ((TextView) panel.getView().findViewById(R.id.tv_duration)).getText().toString());
        panel.getView().findViewById(R.id.ivSure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(editor.getPanel());
        // The trim points are kept in seconds: 600 ms is 0.6 and 2400 ms is 2.4.
        assertEquals(0.6f, clip.getTrimStart(), 0.01f);
        assertEquals(2.4f, clip.getTrimEnd(), 0.01f);
        assertEquals(1800, editor.getDuration());
        assertEquals("1.8s", ((TextView) editor.findViewById(R.id.edit_duration)).getText().toString());
    }

    @Test
    public void cancelKeepsTheClipWhole() throws Exception {
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 90);
        MediaTrimFragment panel = openTrim(editor);
        // Pulls the end handle back to 1500 ms before cancelling.
        drag((TrimRangeSeekbarPlus) panel.getView().findViewById(R.id.m_extRangeSeekBar), 3000, 3000, 1500);
        panel.getView().findViewById(R.id.ivCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(editor.getPanel());
        // The whole 3000 ms stays on the timeline.
        assertEquals(3000, editor.getDuration());
    }
}
