/*
 * Plain JUnit tests for TimeUtils, without Robolectric. They check the conversions between float
 * seconds and int or long ms, including rounding, and that ids from three different generators
 * never repeat across them. They also check findEffectAt, which picks the effect under a time and
 * prefers the selected index when effects overlap, and isSameList's equality rules, including
 * nulls.
 */
package com.dordavia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alvaza.models.EffectInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The editor's time rules: seconds and milliseconds, item ids, the item under a time. */
public class TimeUtilsTest {

    @Test
    public void secondsAndMillisecondsConvertBothWays() {
        // 2.3f * 1000 is 2299.9998: rounded, not cut
        assertEquals(2300, TimeUtils.toMillis(2.3f));
        assertEquals(2300, TimeUtils.secondsToMs(2.3f));
        assertEquals(1.5f, TimeUtils.toSeconds(1500), 0f);
        // msToSeconds gives the same value as toSeconds.
        assertEquals(TimeUtils.toSeconds(1234), TimeUtils.msToSeconds(1234), 0f);
        // Converting ms to timeline and back returns the same 1234.
        assertEquals(1234, TimeUtils.toMs(TimeUtils.toTimeline(1234)));
        // 3,000,000,000 ms is beyond int range; the long overload gives about 3,000,000 s, within
        // 1 s because of float precision.
        assertEquals(3_000_000f, TimeUtils.msLongToS(3_000_000_000L), 1f);
    }

    @Test
    public void idsAreNeverHandedOutTwice() {
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < 100; i++) {
            // All 300 ids from the three generators differ, so the generators never overlap with
            // each other either.
            assertTrue(ids.add(TimeUtils.nextId()));
            assertTrue(ids.add(TimeUtils.newSoundId()));
            assertTrue(ids.add(TimeUtils.createId()));
        }
    }

    private static EffectInfo effect(float start, float end) {
        EffectInfo info = new EffectInfo();
        info.setTimelineRange(start, end);
        return info;
    }

    @Test
    public void theItemUnderATimeKeepsTheSelectedOneWhereItemsOverlap() {
        EffectInfo a = effect(0f, 4f);
        EffectInfo b = effect(3f, 6f);
        List<EffectInfo> effects = new ArrayList<>(Arrays.asList(a, b));
        // At 3500 ms both a and b hold the time; with no selection the first one in the list, a,
        // wins.
        assertSame(a, TimeUtils.findEffectAt(effects, 3500, -1));
        // The same time with index 1 selected keeps b.
        assertSame(b, TimeUtils.findEffectAt(effects, 3500, 1));
        // the selected one does not hold the time: the first that does
        assertSame(b, TimeUtils.findEffectAt(effects, 5000, 0));
        // both ends belong to the item
        assertSame(b, TimeUtils.findEffectAt(effects, 6000, -1));
        // 1 ms past the last end matches nothing.
        assertNull(TimeUtils.findEffectAt(effects, 6001, -1));
        // A null list gives null rather than throwing.
        assertNull(TimeUtils.findEffectAt(null, 0, -1));
        // an index past the list is no selection
        assertSame(a, TimeUtils.findEffectAt(effects, 100, 5));
    }

    @Test
    public void listsAreTheSameWithEqualItemsInOrder() {
        assertTrue(TimeUtils.isSameList(Arrays.asList(1, 2), Arrays.asList(1, 2)));
        // Order matters: the same items in another order are not the same list.
        assertFalse(TimeUtils.isSameList(Arrays.asList(1, 2), Arrays.asList(2, 1)));
        assertFalse(TimeUtils.isSameList(Arrays.asList(1), null));
        // Two nulls count as the same list, while a null and a list do not.
        assertTrue(TimeUtils.isSameList(null, null));
    }
}
