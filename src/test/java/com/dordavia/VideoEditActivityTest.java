/*
 * Opens VideoEditActivity under Robolectric and checks what it shows and how it reacts. Two tests
 * build the start intent through an SdkEntry entry point and set up the editor from the intent the
 * caller started. The others open it through EditorTestSupport.openEditor with clip lengths. Clip
 * lengths passed to TestClips.mp4 read as thirtieths of a second in the asserted durations: 30 is
 * 1.0 s and 75 is 2.5 s. The last test runs the editor setup twice, once without and once with the
 * key property, and reads ShadowLog before trying to export.
 */
package com.dordavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvaza.AlvaZa;
import com.dordavia.api.SdkEntry;
import com.dordavia.fragment.VideoEditFragmentNew;
import com.dordavia.manager.UIConfiguration;
import com.dordavia.model.ShortVideoInfoImp;
import com.dordavia.utils.EditorDraftStore;
import com.lantelix.tv.TestClips;
import com.lantelix.tv.utilities.AppConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/**
 * SdkEntry.editMedia opens the editor on the clips: their timeline, the bottom toolbar with
 * no Sticker button after the app's editor setup; the main menu's audio tab shows the toolbar's
 * audio bar, its cancel the preview bar again; a draft opens on its clips; back goes through the
 * panel first, then the toolbar's bar; the engine refuses to start, so the export stops at its not-initialized check.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void editMediaOpensTheEditorOnTheClipsTimeline() throws Exception {
        // as on a device, an mp4 is no picture (the shadow otherwise gives any file picture bounds)
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(TestClips.mp4(new File(folder.getRoot(), "a.mp4"), 30).getAbsolutePath());
        paths.add(TestClips.mp4(new File(folder.getRoot(), "b.mp4"), 75).getAbsolutePath());
        // The setup runs before the caller starts the editor, so its configuration is in place
        // when the editor builds its toolbar.
        AppConstants.setupEditor();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEntry.editMedia(caller, paths, 102);

        // editMedia starts the editor without asking for a result, so the plain started-activity
        // slot holds its intent.
        Intent started = shadowOf(caller).getNextStartedActivity();
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, started).setup().get();

        LinearLayout timeline = editor.findViewById(R.id.edit_timeline);
        // There is one timeline label per clip, in seconds with one decimal. 30 gives "1.0s" and
        // 75 gives "2.5s", and their sum gives "3.5s", which is 3500 ms from getDuration.
        assertEquals(2, timeline.getChildCount());
        assertEquals("1.0s", ((TextView) timeline.getChildAt(0)).getText().toString());
        assertEquals("2.5s", ((TextView) timeline.getChildAt(1)).getText().toString());
        assertEquals("3.5s", ((TextView) editor.findViewById(R.id.edit_duration)).getText().toString());
        assertEquals(3500, editor.getDuration());
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.edit_menu_container)
                instanceof VideoEditFragmentNew);
        // isShown needs the view and every ancestor to be visible, so this checks that the button
        // really appears on screen.
        assertTrue(editor.findViewById(R.id.rb_filter).isShown());
        assertFalse(editor.findViewById(R.id.rb_sticker).isShown());
    }

    @Test
    public void aSavedDraftOpensOnItsClips() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(TestClips.mp4(new File(folder.getRoot(), "a.mp4"), 30).getAbsolutePath());
        paths.add(TestClips.mp4(new File(folder.getRoot(), "b.mp4"), 60).getAbsolutePath());
        ShortVideoInfoImp draft = new ShortVideoInfoImp(paths);
        // The draft is saved to the store before onEditDraft hands it to the editor.
        EditorDraftStore.getInstance().save(draft);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEntry.onEditDraft(caller, draft, 102);

        Intent started = shadowOf(caller).getNextStartedActivity();
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, started).setup().get();

        assertEquals(2, editor.getScenes().size());
        // The scenes follow the draft's path order. The durations 30 and 60 add up to 3000 ms.
        assertEquals(paths.get(1), editor.getScenes().get(1).getAllMedia().get(0).getMediaPath());
        assertEquals(3000, editor.getDuration());
    }

    @Test
    public void backClosesThePanelBeforeTheEditor() throws Exception {
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 30);
        // Opening the rotate panel gives back something to close first. The first back clears the
        // panel and keeps the editor open; only the second back finishes it.
        EditorTestSupport.clickShown(editor, R.id.preview_rotate);
        editor.onBackPressed();
        assertNull(editor.getPanel());
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backOnTheAudioOrEditBarReturnsToThePreviewBar() throws Exception {
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 30, 75);
        // Each tab shows a bar with rb_cancel. Back hides that bar and brings back preview_edit.
        // Both passes end on the preview bar, so the final back finishes the editor.
        for (int tab : new int[] {R.id.edit_tab_audio, R.id.edit_tab_edit}) {
            EditorTestSupport.clickShown(editor, tab);
            assertTrue(editor.findViewById(R.id.rb_cancel).isShown());
            editor.onBackPressed();
            assertFalse(editor.findViewById(R.id.rb_cancel).isShown());
            assertTrue(editor.findViewById(R.id.preview_edit).isShown());
            assertFalse(editor.isFinishing());
        }
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void theAudioTabShowsTheAudioBarUntilCancel() throws Exception {
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 30, 75);
        // The optional audio buttons are compared with the SDK's UI configuration rather than
        // fixed values, so the test holds whichever of them the configuration hides.
        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        assertFalse(editor.findViewById(R.id.rb_music).isShown());

        EditorTestSupport.openAudioBar(editor);
        assertTrue(editor.findViewById(R.id.rb_music).isShown());
        assertEquals(!config.isHideMusicMany(), editor.findViewById(R.id.rb_music_many).isShown());
        assertEquals(!config.isHideDubbing(), editor.findViewById(R.id.rb_audio).isShown());
        assertEquals(!config.isHideSound(), editor.findViewById(R.id.rb_sound).isShown());
        assertFalse(editor.findViewById(R.id.preview_edit).isShown());

        EditorTestSupport.clickShown(editor, R.id.rb_cancel);
        assertTrue(editor.findViewById(R.id.preview_edit).isShown());
        assertFalse(editor.findViewById(R.id.rb_music).isShown());
    }

    @Test
    public void theEngineRefusesToStartAndTheExportStopsAtItsCheck() throws Exception {
        // the app's editor setup starts the engine: with no key it refuses; a vendor key in the
        // setting meets the licence check, which refuses too
        AppConstants.setupEditor();
        // The key property is set only around the second setup call, and the finally block clears
        // it even if that call throws, so no other test sees it.
        System.setProperty("lantelix.editor.key", "vendor-key");
        try {
            AppConstants.setupEditor();
        } finally {
            System.clearProperty("lantelix.editor.key");
        }
        // Neither setup call leaves the engine initialized.
        assertFalse(AlvaZa.isInitialized());
        String log = "";
        // All log messages are joined so each expected line can be searched for, and the whole log
        // is printed when an assertion fails.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            log += item.msg + "\n";
        }
        assertTrue(log, log.contains("AppKey invalid"));
        assertTrue(log, log.contains("This feature is not yet available!"));

        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 30);
        editor.findViewById(R.id.edit_export).performClick();
        // The export click may post work to the main thread. Idling runs it before the toast is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("AlvaZa not be initialized", ShadowToast.getTextOfLatestToast());
        // A refused export leaves the editor open.
        assertFalse(editor.isFinishing());
    }
}
