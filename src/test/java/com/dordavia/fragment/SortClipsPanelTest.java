/*
 * Opens the clip order panel in a Robolectric editor on two clips that show as 1.0 s and 2.5 s. It
 * drives the panel's SortMediaAdapter: a moved row, the add slot after the clips, and the delete
 * button. Confirming with btnRightMain writes the order, added clips and deletions back to the
 * editor's scenes, its duration and its timeline labels. The clip limit lives in the SDK's shared
 * UI config, so tearDown sets it back to 0 after each test.
 */
package com.dordavia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dordavia.EditorTestSupport;
import com.dordavia.R;
import com.dordavia.SelectMediaActivity;
import com.dordavia.VideoEditActivity;
import com.dordavia.adapter.SortMediaAdapter;
import com.dordavia.api.SdkEntry;
import com.lantelix.tv.TestClips;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** The editor's sort button opens the clip order panel; the new order lands on the timeline. */
@RunWith(RobolectricTestRunner.class)
public class SortClipsPanelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        SdkEntry.getSdkService().getUIConfig().mediaCountLimit = 0;
    }

    private static SortMediaAdapter adapterOf(SortMediaFragment panel) {
        RecyclerView list = panel.getView().findViewById(R.id.rvDrag);
        return (SortMediaAdapter) list.getAdapter();
    }

    /** Binds the adapter's row at position and clicks one of its buttons, as a tap does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void clickRow(SortMediaFragment panel, int position, int buttonId) {
        RecyclerView list = panel.getView().findViewById(R.id.rvDrag);
        RecyclerView.Adapter adapter = adapterOf(panel);
        // The view type is asked for per position, so whichever row sits there, clip or add slot,
        // gets a holder that holds buttonId.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        row.itemView.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void draggedOrderLandsOnTheTimeline() throws Exception {
        // 30 and 75 give clips of 1.0 s and 2.5 s, 3500 ms in all.
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 30, 75);
        Scene second = editor.getScenes().get(1);
        EditorTestSupport.clickShown(editor, R.id.preview_sort);
        SortMediaFragment panel = (SortMediaFragment) editor.getPanel();

        // what the touch helper calls when the first clip is dragged past the second
        adapterOf(panel).onItemMove(0, 1);
        panel.getView().findViewById(R.id.btnRightMain).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(editor.getPanel());
        assertSame(second, editor.getScenes().get(0));
        LinearLayout timeline = editor.findViewById(R.id.edit_timeline);
        // The timeline labels follow the new order: the 2.5 s clip first, then the 1.0 s clip.
        assertEquals("2.5s", ((TextView) timeline.getChildAt(0)).getText().toString());
        assertEquals("1.0s", ((TextView) timeline.getChildAt(1)).getText().toString());
    }

    @Test
    public void addingRespectsTheClipLimitAndAppendsThePicks() throws Exception {
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 30, 75);
        EditorTestSupport.clickShown(editor, R.id.preview_sort);
        SortMediaFragment panel = (SortMediaFragment) editor.getPanel();

        // the limit counts the clips, not the add slot: two clips and a limit of 2 leave no room
        SdkEntry.getSdkService().getUIConfig().mediaCountLimit = 2;
        // Position 2 is the add slot after the two clips; with the limit reached, the tap shows
        // the media_un_exceed_num toast with 2 and starts no activity.
        clickRow(panel, 2, R.id.btn_add);
        assertEquals(editor.getString(R.string.media_un_exceed_num, 2), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());

        // a limit of 3: one more may be picked
        SdkEntry.getSdkService().getUIConfig().mediaCountLimit = 3;
        clickRow(panel, 2, R.id.btn_add);
        Intent album = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(SelectMediaActivity.class.getName(), album.getComponent().getClassName());
        // The room left is the limit minus the clips: 3 - 2 = 1, passed as extra_max_count.
        assertEquals(1, album.getIntExtra("extra_max_count", 0));

        File picked = TestClips.mp4(new File(folder.getRoot(), "picked.mp4"), 15);
        ArrayList<MediaObject> medias = new ArrayList<>();
        medias.add(new MediaObject(editor, picked.getAbsolutePath()));
        // Returns the picked clip to the panel as the album's OK result under extra_media_list.
        shadowOf(editor).receiveResult(album, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("extra_media_list", medias));
        panel.getView().findViewById(R.id.btnRightMain).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, editor.getScenes().size());
        assertEquals(picked.getAbsolutePath(),
                editor.getScenes().get(2).getAllMedia().get(0).getMediaPath());
        // 1.0 s + 2.5 s + 0.5 s for the 15 given to TestClips.mp4 = 4000 ms.
        assertEquals(4000, editor.getDuration());
    }

    @Test
    public void theLastClipCannotBeDeleted() throws Exception {
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 30, 75);
        EditorTestSupport.clickShown(editor, R.id.preview_sort);
        SortMediaFragment panel = (SortMediaFragment) editor.getPanel();

        // The adapter starts with three rows, two clips and the add slot; the first delete leaves
        // two.
        clickRow(panel, 0, R.id.part_delete);
        assertEquals(2, adapterOf(panel).getItemCount());
        // With one clip left, delete is refused: the row count stays 2 and the just_only_one_scene
        // toast shows.
        clickRow(panel, 0, R.id.part_delete);
        assertEquals(2, adapterOf(panel).getItemCount());
        assertEquals(editor.getString(R.string.just_only_one_scene), ShadowToast.getTextOfLatestToast());

        panel.getView().findViewById(R.id.btnRightMain).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After confirming, only the 2.5 s clip is left, so the duration is 2500 ms.
        assertEquals(1, editor.getScenes().size());
        assertEquals(2500, editor.getDuration());
    }
}
