/*
 * Adds a picture-in-picture overlay through the editor's collage panel. pickOverlay opens the
 * panel, goes from the gallery to the full album, and returns the chosen clip path as the album's
 * result. The tests then confirm twice and read the overlay from the EditDataManager singleton,
 * which tearDown clears for the next test. Because the preview seeks into the overlay without the
 * engine, pickOverlay expects that IllegalStateException while the looper drains.
 */
package com.dordavia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dordavia.EditDataManager;
import com.dordavia.EditorTestSupport;
import com.dordavia.FakeMediaStore;
import com.dordavia.R;
import com.dordavia.SelectMediaActivity;
import com.dordavia.VideoEditActivity;
import com.dordavia.model.CollageInfo;
import com.lantelix.tv.TestClips;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor's picture-in-picture button adds a clip from the album over the video, from the
 * playhead for the clip's length; confirmed, it is the project's overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class CollagePanelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void idle() {
        // Runs every task queued on the main looper, and is called after each click that posts
        // work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedClipBecomesTheProjectsOverlay() throws Exception {
        FakeMediaStore.install();
        File overlay = TestClips.mp4(new File(folder.getRoot(), "overlay.mp4"), 30);
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 90);
        View root = pickOverlay(editor, overlay);
        // One is taken off the container's child count, so the check expects exactly two children
        // there after the pick.
        assertEquals(1, ((android.view.ViewGroup) editor.findViewById(R.id.edit_words_container)).getChildCount() - 1);
        // sure places it from the playhead for the clip's length, a second sure keeps the list
        root.findViewById(R.id.btnSure).performClick();
        idle();
        root.findViewById(R.id.btnSure).performClick();
        idle();

        assertNull(editor.getPanel());
        List<CollageInfo> collages = EditDataManager.getInstance().getCollageList();
        assertEquals(1, collages.size());
        CollageInfo info = collages.get(0);
        assertEquals(overlay.getAbsolutePath(), info.getMediaObject().getMediaPath());
        // The clip made with 30 lasts 1 s, so starting from a playhead at 0 it spans 0 to 1 s, and
        // the sub info holds the same end as 1 × 1000 = 1000.
        assertEquals(0f, info.getMediaObject().getTimelineFrom(), 0.01f);
        assertEquals(1f, info.getMediaObject().getTimelineTo(), 0.01f);
        assertEquals(1000, info.getSubInfo().getTimelineTo());
    }

    @Test
    public void rotatingTwiceTurnsTheOverlayUpsideDown() throws Exception {
        FakeMediaStore.install();
        File overlay = TestClips.mp4(new File(folder.getRoot(), "overlay.mp4"), 30);
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 90);
        View root = pickOverlay(editor, overlay);

        // two quarter turns stand the overlay on its head
        root.findViewById(R.id.preview_rotate).performClick();
        idle();
        root.findViewById(R.id.preview_rotate).performClick();
        idle();
        root.findViewById(R.id.btnSure).performClick();
        idle();
        root.findViewById(R.id.btnSure).performClick();
        idle();

        // Each rotate click adds 90, so two clicks give 90 + 90 = 180 in showAngle.
        assertEquals(180, EditDataManager.getInstance().getCollageList().get(0).getMediaObject().getShowAngle());
    }

    /** Opens the overlay panel and picks the clip through the full album; returns the panel's view. */
    private static View pickOverlay(VideoEditActivity editor, File overlay) {
        EditorTestSupport.clickShown(editor, R.id.rb_collage);
        View root = editor.getPanel().getView();

        root.findViewById(R.id.preview_add).performClick();
        idle();
        // the gallery's last video cell asks for the full album
        ViewPager pager = root.findViewById(R.id.mediaViewPager);
        // The pager's first page holds the video grid, and its holder is created and bound by hand
        // because the RecyclerView is never laid out here.
        RecyclerView videos = pager.getChildAt(0).findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = videos.getAdapter();
        RecyclerView.ViewHolder cell = adapter.createViewHolder(videos, 0);
        adapter.bindViewHolder(cell, adapter.getItemCount() - 1);
        cell.itemView.performClick();

        ShadowActivity shadow = shadowOf(editor);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(SelectMediaActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(overlay.getAbsolutePath());
        // The album returns plain path strings under "album_result", whereas replace takes
        // MediaObjects.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("album_result", picked));
        // the overlay goes over the preview; the preview's seek into it stops at the unlicensed engine
        try {
            // The exception comes out of idle(). fail() throws an AssertionError, which the
            // IllegalStateException catch does not take, so a seek that does not throw fails the
            // test.
            idle();
            fail("the preview seeks without the engine");
        } catch (IllegalStateException refused) {
            assertEquals("AlvaZa not initialized!", refused.getMessage());
        }
        return root;
    }

    @After
    public void tearDown() {
        // Clears the singleton's collage list so that the next test starts with no overlays.
        EditDataManager.getInstance().clear();
    }
}
