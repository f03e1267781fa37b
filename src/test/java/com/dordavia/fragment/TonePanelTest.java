/*
 * Robolectric tests of colour toning. The first test opens the filter panel's adjust tab on the
 * first of two clips and sets brightness and contrast with one shared seek bar. It confirms,
 * exports, and reads the Adjust entry from each clip's filter list. The second test opens the
 * stand-alone MediaFilterConfigActivity with no values. It draws the adjustment wheel, swipes the
 * scale, presses sure and reads the saturation extra from the result intent.
 */
package com.dordavia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;
import com.dordavia.EditorATestSupport;
import com.dordavia.EditorTestSupport;
import com.dordavia.MediaFilterConfigActivity;
import com.dordavia.R;
import com.dordavia.VideoEditActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Toning in the filter panel's adjust tab (the toolbar's own toning button never shows);
 * the values become a colour adjustment on the clip that the export is handed.
 */
@RunWith(RobolectricTestRunner.class)
public class TonePanelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Returns the first Adjust config in the clip's filter list, or null when the clip has none.
     */
    private static VisualFilterConfig.Adjust adjustOf(MediaObject media) {
        for (VisualFilterConfig filter : media.getFilterList()) {
            if (filter instanceof VisualFilterConfig.Adjust) {
                return (VisualFilterConfig.Adjust) filter;
            }
        }
        return null;
    }

    @Test
    public void brightnessAndContrastLandOnTheExportedClip() throws Exception {
        // Two 30-frame clips: the second shows that the adjustment lands only on the clip being
        // edited.
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 30, 30);
        EditorTestSupport.clickEditTool(editor, R.id.preview_filter);
        View panel = editor.getPanel().getView();
        panel.findViewById(R.id.btnSwitchAdjust).performClick();
        // Runs the tab switch so that the adjust views are live before the bar is used.
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar bar = panel.findViewById(R.id.sbarAdjustrange);

        // The tool button chooses which value the shared bar sets next.
        panel.findViewById(R.id.btn_brightness).performClick();
        // brightness runs -1..1 over the bar: 75 of 100 is 0.5
        EditorATestSupport.drag(bar, 75);
        panel.findViewById(R.id.btn_contrast).performClick();
        // contrast runs 0..4: 50 of 100 is 2
        EditorATestSupport.drag(bar, 50);
        panel.findViewById(R.id.btnRightMain).performClick();
        assertNull(editor.getPanel());

        // The values are read after the export, so they are the ones the export is handed.
        editor.findViewById(R.id.edit_export).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        float[] values = adjustOf(editor.getScenes().get(0).getAllMedia().get(0)).getValues();
        // Index 0 holds brightness and index 1 contrast.
        assertEquals(0.5f, values[0], 0.001f);
        assertEquals(2f, values[1], 0.001f);
        // Index 3 stays NaN because the test never set that value.
        assertTrue(Float.isNaN(values[3]));
        // The second clip gets no Adjust entry at all.
        assertNull(adjustOf(editor.getScenes().get(1).getAllMedia().get(0)));
    }

    /** The stand-alone toning screen, opened with no values, returns them on sure. */
    @Test
    public void theScaleBelowItsCentreLowersSaturationFromAsIs() throws Exception {
        MediaFilterConfigActivity toning = Robolectric.buildActivity(MediaFilterConfigActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MediaFilterConfigActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the screen's next frame draws the adjustment wheel, which starts on saturation
        View wheel = toning.findViewById(R.id.colorViewGroup);
        // Both sizes are at least 1 because Bitmap.createBitmap rejects a zero width or height,
        // and the wheel may not have been laid out.
        wheel.draw(new Canvas(Bitmap.createBitmap(Math.max(1, wheel.getWidth()), Math.max(1, wheel.getHeight()), Bitmap.Config.ARGB_8888)));
        // the scale moved 50 ticks down from its centre
        View scale = toning.findViewById(R.id.hsView);
        // One tick of the scale is 8 dp, converted to pixels.
        float tick = 8 * toning.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        scale.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The finger goes down at x 0 and comes up 50 ticks plus one pixel away, 50 ms later, with
        // no move events in between.
        scale.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50 * tick + 1, 0, 0));
        toning.findViewById(R.id.ivSure).performClick();

        Intent result = shadowOf(toning).getResultIntent();
        // NaN as the default makes a missing extra fail the check.
        assertEquals(0.5f, result.getFloatExtra("saturation", Float.NaN), 0.001f);
    }
}
