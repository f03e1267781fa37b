/*
 * Checks freeze frames from the editor's side. Before each test the fake backend is reset and
 * given two categories. The freeze panel must show only one of them, download and unzip a tapped
 * pack, and refuse to confirm without a picture. The other two tests call addFreezeFrame and
 * removeFreezeFrame directly with a small PNG written by still(). They trace how the clip list,
 * its durations and the selected clip change.
 */
package com.dordavia.fragment;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.Scene;
import com.dordavia.EditorTestSupport;
import com.dordavia.R;
import com.dordavia.VideoEditActivity;
import com.dordavia.adapter.EffectsDataAdapter;
import com.lantelix.tv.utilities.AppConstants;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Freeze frames of the catalogue's "定格" category, put into the clips at the playhead. */
@RunWith(RobolectricTestRunner.class)
public class FreezeFramePanelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // backend is shared state, so it is emptied before each test and the two categories below
        // are the only ones published; the glow category must not appear in the freeze panel.
        backend.reset();
        EffectsPanelTest.publish("glow", "Glow", "g1", "Sparkle");
        EffectsPanelTest.publish("freeze", "定格", "f1", "Still");
        AppConstants.setupEditor();
    }

    /**
     * The panel lists the "定格" category only and opens on adding; a tapped pack is downloaded and
     * unzipped. The freeze frame is the picture of the frame at the playhead, which only the
     * running engine gives (its player's size, its snapshot): without its licence the pick stops
     * there, and confirming asks for an effect, the clips unchanged.
     */
    @Test
    public void freezePackIsDownloadedAndThePictureWaitsForTheEngine() throws Exception {
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 150);
        Scene clip = editor.getScenes().get(0);
        EditorTestSupport.clickShown(editor, R.id.preview_dg_effect);
        EffectFreezeFragment panel = (EffectFreezeFragment) editor.getPanel();
        EffectsPanelTest.tapItem(panel.getView(), 0, 1);
        assertEquals(View.VISIBLE, panel.getView().findViewById(R.id.ll_add).getVisibility());
        EffectsDataAdapter items = (EffectsDataAdapter) ((RecyclerView) panel.getView().findViewById(R.id.rv_data)).getAdapter();
        assertEquals("Still", items.getEffectAt(0).getName());

        // The download and unzip finish later, so the pack's path is polled until it is set before
        // its files are checked.
        waitUntil(() -> items.getEffectAt(0).getPath() != null);
        assertTrue(new File(items.getEffectAt(0).getPath(), "effect/filter.json").isFile());

        // With no frame picture from the engine, confirming only shows the toast_effects message;
        // the single clip stays the same object and the 150 passed to openEditor still gives 5000
        // ms.
        panel.getView().findViewById(R.id.btnRightMain).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(editor.getString(R.string.toast_effects), ShadowToast.getTextOfLatestToast());
        assertEquals(1, editor.getScenes().size());
        assertSame(clip, editor.getScenes().get(0));
        assertEquals(5000, editor.getDuration());
    }

    /**
     * Writes a 32 by 18 PNG into the temporary folder and returns it, a picture for addFreezeFrame
     * that needs no engine.
     */
    private File still() throws Exception {
        File file = new File(folder.getRoot(), "still.png");
        Bitmap bitmap = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void freezeFrameLengthensTheVideoAndItsRemovalPutsTheClipBack() throws Exception {
        // Two clips: 150 and 60 give 5 s and 2 s, 7000 ms in all.
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 150, 60);
        Scene first = editor.getScenes().get(0);
        // no length given: 3 s, at the playhead (the start)
        assertTrue(editor.addFreezeFrame(still().getAbsolutePath(), 0));
        // The freeze frame splits the first clip at the playhead into freeze (3 s), rest of first
        // clip, second clip, so the rest keeps the first clip's trim end and the total grows to 3
        // + 5 + 2 = 10 s.
        assertEquals(3, editor.getScenes().size());
        assertEquals(3f, editor.getScenes().get(0).getDuration(), 0.001f);
        assertEquals(first.getAllMedia().get(0).getTrimEnd(), editor.getScenes().get(1).getAllMedia().get(0).getTrimEnd(), 0.001f);
        assertEquals(10000, editor.getDuration());

        // 1.5 s lies inside the freeze frame's 0 to 3 s span; removing it brings back the original
        // first clip object and the 7000 ms total.
        editor.removeFreezeFrame(1.5f);
        assertEquals(2, editor.getScenes().size());
        assertSame(first, editor.getScenes().get(0));
        assertEquals(7000, editor.getDuration());
        // no picture, no freeze frame
        assertTrue(!editor.addFreezeFrame(null, 2));
    }

    @Test
    public void removingAFreezeFrameKeepsALaterSelectedClip() throws Exception {
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 150, 60);
        Scene second = editor.getScenes().get(1);
        // After adding, the list is freeze, rest of first clip, second clip, so the second clip
        // sits at index 2 and is selected by tapping the thumb line there.
        assertTrue(editor.addFreezeFrame(still().getAbsolutePath(), 0));
        EditorTestSupport.tapThumbLine(editor, 2, 0.5f);
        assertEquals(2, editor.getCurrentClipIndex());

        // Removing the freeze frame moves the second clip from index 2 to 1; the current clip
        // index must follow it rather than stay at 2.
        editor.removeFreezeFrame(1.5f);
        assertEquals(2, editor.getScenes().size());
        assertSame(second, editor.getScenes().get(editor.getCurrentClipIndex()));
    }
}
