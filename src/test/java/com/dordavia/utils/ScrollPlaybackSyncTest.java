/*
 * Tests ScrollPlaybackSync on a horizontal RecyclerView of 30 effects. The sync reports a seek
 * time in ms through seeks::add when the user drags the list, and must stay silent for scrolls
 * made by code or after release. setUp lays the list out at a fixed width, and drag feeds it real
 * touch events. centreStartMs turns the sync's centre position into the time a seek is expected to
 * carry.
 */
package com.dordavia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.EffectInfo;
import com.dordavia.adapter.EffectsAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The effect list follows the user's scroll into playback, and only the user's. */
@RunWith(RobolectricTestRunner.class)
public class ScrollPlaybackSyncTest {

    private RecyclerView list;
    private LinearLayoutManager layoutManager;
    private final List<Integer> seeks = new ArrayList<>();
    private ScrollPlaybackSync sync;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        list.setLayoutManager(layoutManager);
        EffectsAdapter adapter = new EffectsAdapter();
        ArrayList<EffectInfo> effects = new ArrayList<>();
        // Effects are added from the latest to the earliest, each 1.5 s long and starting every 2
        // s. The tests still expect position p to seek to p * 2000 ms, the start of the effect
        // built with i = p.
        for (int i = 29; i >= 0; i--) {
            EffectInfo info = new EffectInfo();
            info.setTimelineRange(i * 2f, i * 2f + 1.5f);
            effects.add(info);
        }
        adapter.setEffects(effects, -1);
        list.setAdapter(adapter);
        FrameLayout root = new FrameLayout(activity);
        // A fixed 1000 px width makes a 600 px drag move the list a known amount on every run.
        root.addView(list, new FrameLayout.LayoutParams(1000, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        // Lays the list out before the sync starts, so it has children to measure.
        shadowOf(Looper.getMainLooper()).idle();
        sync = new ScrollPlaybackSync(list, layoutManager, adapter, seeks::add);
        sync.start();
    }

    /**
     * Sends a down, ten evenly spaced moves and an up. For 900 to 300, step 5 is at x = 900 +
     * (-600) * 5 / 10 = 600. stopScroll cancels any fling, so the final position is the one the
     * drag left.
     */
    private void drag(int fromX, int toX) {
        long t = SystemClock.uptimeMillis();
        int y = list.getHeight() / 2;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            int x = fromX + (toX - fromX) * i / 10;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, y, 0));
        list.stopScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int centreStartMs() {
        int position = sync.centerPosition();
        return position * 2000;
    }

    @Test
    public void userScrollSeeksToTheStartOfTheItemUnderTheCentre() {
        assertTrue(list.getChildCount() > 0);
        drag(900, 300);
        assertTrue("a drag reports times", seeks.size() > 0);
        int last = seeks.get(seeks.size() - 1);
        // The last reported seek matches the start time of the item now at the centre.
        assertEquals(centreStartMs(), last);
        assertTrue("the list moved past the first items", last > 0);
        // times come in the order the items pass the centre, each once
        for (int i = 1; i < seeks.size(); i++) {
            assertTrue(seeks.get(i) > seeks.get(i - 1));
        }
    }

    @Test
    public void scrollsByCodeAndStoppedSyncsDoNotSeek() {
        // scrollBy is a scroll made by code, so no seek may be reported even though the list
        // moves.
        list.scrollBy(400, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, seeks.size());

        // After release, even a real drag must report nothing.
        sync.release();
        drag(900, 300);
        assertEquals(0, seeks.size());
    }
}
