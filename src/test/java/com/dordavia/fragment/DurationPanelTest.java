package com.dordavia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import com.dordavia.EditorTestSupport;
import com.dordavia.R;
import com.dordavia.VideoEditActivity;
import com.dordavia.ui.RulerSeekbar;
import com.lantelix.tv.TestClips;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** A photo lasts 3 s; the Duration button's panel sets the current photo's length, or every photo's. */
@RunWith(RobolectricTestRunner.class)
public class DurationPanelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Drags the ruler to the progress (of its 100) and lifts, as a finger does. */
    private static void drag(RulerSeekbar ruler, int progress) {
        float inset = 12 * ruler.getResources().getDisplayMetrics().density;
        ruler.layout(0, 0, (int) (2 * inset) + 100, 48);
        float x = inset + progress;
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 20, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 20, 0));
    }

    private static DurationFragment open(VideoEditActivity editor) {
        EditorTestSupport.clickShown(editor, R.id.preview_duration);
        DurationFragment panel = (DurationFragment) editor.getPanel();
        shadowOf(Looper.getMainLooper()).idle();
        return panel;
    }

    @Test
    public void chosenLengthLandsOnThePhotoOrOnEveryPhoto() throws Exception {
        File dir = folder.getRoot();
        VideoEditActivity editor = EditorTestSupport.openEditor(new ArrayList<>(Arrays.asList(
                EditorTestSupport.photo(dir, "a.png"),
                TestClips.mp4(new File(dir, "clip.mp4"), 30).getAbsolutePath(),
                EditorTestSupport.photo(dir, "b.png"))));
        // a photo lasts 3 s until it is given a length
        assertEquals(3f, editor.getScenes().get(0).getDuration(), 0.001f);
        assertEquals(3f, editor.getScenes().get(2).getDuration(), 0.001f);

        // the ruler runs from 0.1 s to 8 s: half way is 4.05 s
        DurationFragment panel = open(editor);
        drag((RulerSeekbar) panel.getView().findViewById(R.id.dragViewDuration), 50);
        panel.getView().findViewById(R.id.ivSure).performClick();
        assertNull(editor.getPanel());
        assertEquals(4.05f, editor.getScenes().get(0).getDuration(), 0.01f);
        assertEquals(3f, editor.getScenes().get(2).getDuration(), 0.001f);

        // cancel leaves the photos as they are
        panel = open(editor);
        drag((RulerSeekbar) panel.getView().findViewById(R.id.dragViewDuration), 10);
        panel.getView().findViewById(R.id.ivCancel).performClick();
        assertNull(editor.getPanel());
        assertEquals(4.05f, editor.getScenes().get(0).getDuration(), 0.01f);

        panel = open(editor);
        drag((RulerSeekbar) panel.getView().findViewById(R.id.dragViewDuration), 100);
        panel.getView().findViewById(R.id.cbDurationApplyToAll).performClick();
        panel.getView().findViewById(R.id.ivSure).performClick();
        assertEquals(8f, editor.getScenes().get(0).getDuration(), 0.01f);
        assertEquals(1f, editor.getScenes().get(1).getDuration(), 0.01f);
        assertEquals(8f, editor.getScenes().get(2).getDuration(), 0.01f);
        assertEquals(17000, editor.getDuration());

        // a video tapped on the thumbnail line has no photo length to set
        EditorTestSupport.tapThumbLine(editor, 1, 0.5f);
        assertFalse(editor.findViewById(R.id.preview_duration).isEnabled());
    }
}
