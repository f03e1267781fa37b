/*
 * Checks SpeedSegment.encode and two MiscUtils helpers. encode turns speed points (a fraction of
 * the source, a speed) over a source length in ms into a curve and writes the played length into
 * played[0]. The MiscUtils checks cover seconds-to-milliseconds conversion and alignment to a
 * multiple.
 */
package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.alvaza.internal.speedcurve.SpeedSegment;
import com.alvaza.models.SpeedCurvePoint;
import com.alvaza.utils.MiscUtils;

import org.junit.Test;

import java.util.Arrays;

public class SpeedCurveTest {

    @Test
    public void constantDoubleSpeedHalvesThePlayedLength() {
        long[] played = new long[1];
        byte[] curve = SpeedSegment.encode(Arrays.asList(new SpeedCurvePoint(0, 2f), new SpeedCurvePoint(1, 2f)),
                10000, played, false);
        assertNotNull(curve);
        // 10000 ms at 2x plays in 5000 ms.
        assertEquals(5000, played[0]);
    }

    @Test
    public void dryRunGivesTheLengthWithoutCurve() {
        long[] played = new long[1];
        // The last argument true makes a dry run: no curve comes back, but 4000 ms at 0.5x still
        // reports 8000.
        assertNull(SpeedSegment.encode(Arrays.asList(new SpeedCurvePoint(0, 0.5f), new SpeedCurvePoint(1, 0.5f)),
                4000, played, true));
        assertEquals(8000, played[0]);
    }

    @Test
    public void aSpeedChangeSoonAfterTheStartKeepsTheStartSpeed() {
        // 1x for the first 150 ms, then 2x to the end
        long[] played = new long[1];
        SpeedSegment.encode(Arrays.asList(new SpeedCurvePoint(0, 1f), new SpeedCurvePoint(0.015f, 2f)),
                10000, played, true);
        // 0.015 of 10000 ms is 150 ms at 1x; the other 9850 ms at 2x take 4925, so 5075 in all.
        assertEquals(150 + 9850 / 2, played[0]);
    }

    @Test
    public void secondsToMsRoundsInsteadOfTruncating() {
        // 2.3f is not exact in binary, so its product by 1000 can fall just short of 2300;
        // rounding still gives 2300.
        assertEquals(2300, MiscUtils.s2ms(2.3f));
        assertEquals(50, MiscUtils.s2ms(0.05f));
        assertEquals(2.3f, MiscUtils.ms2s(2300), 0f);
    }

    @Test
    public void alignValueGoesToTheNearestMultiple() {
        assertEquals(720, MiscUtils.alignValue(719, 2));
        // 727 / 16 ≈ 45.4 goes down to 720, while 729 / 16 ≈ 45.6 goes up to 736.
        assertEquals(720, MiscUtils.alignValue(727, 16));
        assertEquals(736, MiscUtils.alignValue(729, 16));
    }
}
