/*
 * Checks TimeUtils.findCollageAt: given a list of overlays, a time in ms and the index of the
 * selected overlay, it returns the overlay under that time. The helper overlay builds each collage
 * with its SubInfo strip and its media line set to the same span. The test then moves one strip to
 * show that the strip decides the result, not the media line.
 */
package com.dordavia.utils;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.alvaza.models.MediaObject;
import com.dordavia.model.CollageInfo;
import com.dordavia.ui.SubInfo;
import com.lantelix.tv.TestClips;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The overlay under the playhead: the one whose timeline strip (ms) holds it. */
@RunWith(RobolectricTestRunner.class)
public class CollageAtTimeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Sets the strip in ms and the media line in seconds from the same numbers: 1000..3000 ms
     * becomes 1.0..3.0 s.
     */
    private CollageInfo overlay(String name, int fromMs, int toMs) throws Exception {
        MediaObject media = new MediaObject(TestClips.mp4(new File(folder.getRoot(), name), 30).getAbsolutePath());
        CollageInfo info = new CollageInfo(media, null, null);
        info.setSubInfo(new SubInfo(fromMs, toMs, info.getId()));
        info.fixMediaLine(fromMs / 1000f, toMs / 1000f);
        return info;
    }

    @Test
    public void theOverlayUnderThePlayheadIsTheOneWhoseStripHoldsIt() throws Exception {
        CollageInfo a = overlay("a.mp4", 1000, 3000);
        CollageInfo b = overlay("b.mp4", 2500, 4000);
        List<CollageInfo> collages = new ArrayList<>(Arrays.asList(a, b));

        // 999 ms is just before a's strip, and with no selection (-1) nothing matches.
        assertNull(TimeUtils.findCollageAt(collages, 999, -1));
        // A strip's start is inclusive.
        assertSame(a, TimeUtils.findCollageAt(collages, 1000, -1));
        // where they overlap, the selected one stays
        assertSame(b, TimeUtils.findCollageAt(collages, 2700, 1));
        // Both ends are inclusive: at 4000 ms the selected a does not hold the time, so b, which
        // ends there, is returned.
        assertSame(b, TimeUtils.findCollageAt(collages, 4000, 0));
        assertNull(TimeUtils.findCollageAt(collages, 4001, 1));

        // the strip is what counts: moved to 5000..6000 ms, while the media still says 2.5..4 s
        b.getSubInfo().setTimeLine(5000, 6000);
        // 3500 ms is still inside b's media line but not its strip, so nothing is found.
        assertNull(TimeUtils.findCollageAt(collages, 3500, 1));
        assertSame(b, TimeUtils.findCollageAt(collages, 5500, -1));
    }
}
