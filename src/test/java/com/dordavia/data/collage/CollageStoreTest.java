/*
 * Tests CollageStore over a list of CollageInfo overlays built from one-second clips. overlay
 * gives each a fixed show rect and a SubInfo timed fromMs to toMs, and fixes its media line in
 * seconds. The store holds the same overlay objects as the project list, so changes to a or b show
 * through store.getList(). Adding, replacing or removing entries changes only the store's own
 * list. isSame is checked against deep copies taken before each change.
 */
package com.dordavia.data.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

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
import java.util.List;

/** The collage panel's overlay list: edits by overlay id, on its own copy of the project's list. */
@RunWith(RobolectricTestRunner.class)
public class CollageStoreTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CollageInfo overlay(String name, int fromMs, int toMs) throws Exception {
        MediaObject media = new MediaObject(TestClips.mp4(new File(folder.getRoot(), name), 30).getAbsolutePath());
        media.setShowRectF(new RectF(0.1f, 0.1f, 0.4f, 0.3f));
        CollageInfo info = new CollageInfo(media, null, null);
        // The SubInfo carries the overlay's own id, so both refer to the same overlay.
        info.setSubInfo(new SubInfo(fromMs, toMs, info.getId()));
        // Milliseconds become seconds, so 500 and 1500 give 0.5f and 1.5f.
        info.fixMediaLine(fromMs / 1000f, toMs / 1000f);
        return info;
    }

    @Test
    public void editsGoByOverlayIdAndLeaveTheProjectsListAlone() throws Exception {
        CollageInfo a = overlay("a.mp4", 0, 1000);
        CollageInfo b = overlay("b.mp4", 500, 1500);
        ArrayList<CollageInfo> project = new ArrayList<>();
        project.add(a);
        project.add(b);
        CollageStore store = new CollageStore(project);

        assertSame(b, store.get(b.getId()));
        assertNull(store.get(-12345));
        assertEquals(1, store.indexOf(b.getId()));

        // an edited copy takes the place of the overlay with its id
        CollageInfo movedA = new CollageInfo(a);
        movedA.fixMediaLine(2f, 3f);
        store.update(movedA);
        assertEquals(2, store.getList().size());
        assertSame(movedA, store.getList().get(0));
        // one it does not hold yet is added
        CollageInfo c = overlay("c.mp4", 0, 500);
        store.update(c);
        assertSame(c, store.getList().get(2));
        // a copy of b removes b
        store.remove(new CollageInfo(b));
        assertNull(store.get(b.getId()));
        assertEquals(2, store.getList().size());

        store.recycle();
        // recycle empties the store's list while the project list still holds a and b.
        assertEquals(0, store.getList().size());
        // the project's list changes only when the panel hands its list over
        assertEquals(2, project.size());
        assertSame(a, project.get(0));
        assertSame(b, project.get(1));
    }

    @Test
    public void aListIsTheSameOnlyWhileNoOverlayWasMovedTurnedOrRemoved() throws Exception {
        CollageInfo a = overlay("a.mp4", 0, 1000);
        CollageInfo b = overlay("b.mp4", 500, 1500);
        ArrayList<CollageInfo> project = new ArrayList<>();
        project.add(a);
        project.add(b);
        CollageStore store = new CollageStore(project);
        List<CollageInfo> original = new ArrayList<>();
        for (CollageInfo info : store.getList()) {
            // The copies are taken so that later changes to a and b, which the store shares,
            // cannot alter the baseline.
            original.add(new CollageInfo(info));
        }
        assertTrue(store.isSame(original));

        // updateMixInfo(200, 1000) moves a. To compare equal again, the sub-info timeline, the
        // trim range and the media line must all be restored.
        a.updateMixInfo(200, 1000);
        assertFalse(store.isSame(original));
        a.getSubInfo().setTimeLine(0, 1000);
        a.getMediaObject().setTimeRange(original.get(0).getMediaObject().getTrimStart(),
                original.get(0).getMediaObject().getTrimEnd());
        a.fixMediaLine(0f, 1f);
        assertTrue(store.isSame(original));

        // Angle and show rect are compared separately, so each one alone flips the result.
        b.getMediaObject().setShowAngle(90);
        assertFalse(store.isSame(original));
        b.getMediaObject().setShowAngle(original.get(1).getMediaObject().getShowAngle());
        b.getMediaObject().setShowRectF(new RectF(0.5f, 0.1f, 0.8f, 0.3f));
        assertFalse(store.isSame(original));
        b.getMediaObject().setShowRectF(original.get(1).getMediaObject().getShowRectF());
        assertTrue(store.isSame(original));

        store.remove(b);
        // Removing b leaves fewer overlays than the baseline, so the lists differ.
        assertFalse(store.isSame(original));
    }
}
