/*
 * Robolectric tests of the speed panel opened from the editor. The first test gives the
 * RulerSeekbar a known width and taps it at a computed x. It then checks the speed label, the
 * clip's speed, the editor's total duration and its duration text. The second test presses
 * reverse, which the engine refuses here, and checks that the scene object is unchanged and that
 * the failure toast is shown.
 */
package com.dordavia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.alvaza.models.MediaObject;
import com.dordavia.EditorTestSupport;
import com.dordavia.R;
import com.dordavia.VideoEditActivity;
import com.dordavia.ui.RulerSeekbar;
import com.alvaza.models.Scene;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The editor's speed button opens the panel; the speed chosen on the ruler lands on the clip. */
@RunWith(RobolectricTestRunner.class)
public class SpeedPanelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void rulerPositionSetsTheClipSpeedAndTheTimeline() throws Exception {
        // 60 frames gives the 2000 ms clip that the duration check below divides.
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 60);
        MediaObject media = editor.getScenes().get(0).getAllMedia().get(0);
        EditorTestSupport.clickShown(editor, R.id.preview_speed);
        SpeedFragment panel = (SpeedFragment) editor.getPanel();
        // Advances the looper clock by 300 ms so delayed panel setup runs before the label is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        TextView shown = panel.getView().findViewById(R.id.tv_speed);
        assertEquals("x1.00", shown.getText().toString());

        RulerSeekbar ruler = panel.getView().findViewById(R.id.rs_speed);
        // the ruler's last quarter runs from 2x to 4x: 87.5 of 100 is 3x
        float inset = 12 * ruler.getResources().getDisplayMetrics().density;
        // The track is 200 px wide between two insets of 12 dp, each converted to pixels by the
        // screen density.
        ruler.layout(0, 0, (int) (200 + 2 * inset), 40);
        // 175 of the 200 px track is 87.5 % of it.
        float x = inset + 175;
        // A down and an up at the same point act as a tap.
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 20, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 20, 0));
        assertEquals("x3.00", shown.getText().toString());
        // btnRightMain confirms the panel and applies the speed to the clip.
        panel.getView().findViewById(R.id.btnRightMain).performClick();

        assertEquals(3f, media.getSpeed(), 0.001f);
        // 2000 ms at 3x, in integer division: 2000 / 3 = 666 ms.
        assertEquals(2000 / 3, editor.getDuration());
        // 666 ms shown to one decimal is 0.7s.
        assertEquals("0.7s", ((TextView) editor.findViewById(R.id.edit_duration)).getText().toString());
    }

    @Test
    public void reverseRefusedByTheEngineLeavesTheClipAndSaysSo() throws Exception {
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 60);
        Scene clip = editor.getScenes().get(0);
        EditorTestSupport.clickEditTool(editor, R.id.preview_reverse);
        SpeedFragment panel = (SpeedFragment) editor.getPanel();

        // the engine's export is licensed; without a licence it refuses the reversed copy
        panel.getView().findViewById(R.id.btnReverse).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // assertSame checks that the scene is the very object held before the click, not a
        // replacement.
        assertSame(clip, editor.getScenes().get(0));
        assertEquals(editor.getString(R.string.reverse_failed), ShadowToast.getTextOfLatestToast());
    }
}
