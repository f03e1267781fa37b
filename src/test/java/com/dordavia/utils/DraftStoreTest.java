/*
 * Tests EditorDraftStore together with the SdkEntry calls that delete drafts and start the editor.
 * setUp empties the draft directory, so ids start again at 1 in each test. Drafts are built by the
 * draft helper from media paths. The tests check id assignment, loading back by id, overwriting on
 * a second save, and that deleting frees both the id and the draft's folder. They also check that
 * starting the editor throws InvalidArgumentException for a missing file or an unsaved draft.
 */
package com.dordavia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.dordavia.api.SdkEntry;
import com.dordavia.model.ShortVideoInfoImp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

/** The editor's draft store (save, load by id, delete) and the SDK entry that opens drafts. */
@RunWith(RobolectricTestRunner.class)
public class DraftStoreTest {

    @Before
    public void setUp() {
        // Without this, drafts left by an earlier test would shift the ids the tests expect.
        FileUtils.deleteAll(PathUtils.getDraftDir());
    }

    private static ShortVideoInfoImp draft(String... paths) {
        ArrayList<String> list = new ArrayList<>();
        for (String p : paths) {
            list.add(p);
        }
        return new ShortVideoInfoImp(list);
    }

    @Test
    public void savedDraftsGetTheirOwnIdsAndLoadBack() {
        EditorDraftStore store = EditorDraftStore.getInstance();
        ShortVideoInfoImp first = draft("/a.mp4", "/b.mp4");
        first.setDuration(4200);
        int id1 = store.save(first);
        int id2 = store.save(draft("/c.mp4"));
        // Ids are handed out from 1 in the order of saving.
        assertEquals(1, id1);
        assertEquals(2, id2);

        ShortVideoInfoImp loaded = store.getDraft(id1);
        assertNotNull(loaded);
        assertEquals(id1, loaded.getId());
        assertEquals(4200, loaded.getDuration());
        assertEquals(first.getMediaPaths(), loaded.getMediaPaths());
        // Each draft's base path is a folder named after its id inside the draft directory.
        assertEquals(new File(PathUtils.getDraftDir(), "1").getAbsolutePath(), loaded.getBasePath());

        // saving again keeps the id and overwrites the settings
        loaded.setDuration(1000);
        // A draft that already has an id is saved in place: the id stays 1 and the duration is
        // overwritten.
        assertEquals(id1, store.save(loaded));
        assertEquals(1000, store.getDraft(id1).getDuration());
    }

    @Test
    public void unknownOrDeletedDraftsAreNull() {
        EditorDraftStore store = EditorDraftStore.getInstance();
        // Id 0 is never handed out, so it loads as null, as does an id that was never saved.
        assertNull(store.getDraft(0));
        assertNull(store.getDraft(7));
        int id = store.save(draft("/a.mp4"));
        // Deleting is done through the SDK entry with a null first argument.
        SdkEntry.deleteDraft(null, store.getDraft(id));
        assertNull(store.getDraft(id));
        assertFalse(new File(PathUtils.getDraftDir(), Integer.toString(id)).exists());
        // the freed id is handed out again
        assertEquals(id, store.save(draft("/b.mp4")));
    }

    @Test
    public void editorOpensOnExistingMediaOrSavedDraftsOnly() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(new File(PathUtils.getTempDir(), "missing.mp4").getAbsolutePath());
        // A path to a file that does not exist is refused with InvalidArgumentException.
        assertThrows(() -> SdkEntry.editMedia(activity, paths, 102));
        // A draft that was never saved has no id, and opening it is refused as well.
        assertThrows(() -> SdkEntry.onEditDraft(activity, draft("/a.mp4"), 102));

        File clip = new File(PathUtils.getTempDir(), "clip.mp4");
        // Accepts a clip file left by an earlier run as well as a newly created one.
        assertTrue(clip.createNewFile() || clip.exists());
        paths.set(0, clip.getAbsolutePath());
        SdkEntry.editMedia(activity, paths, 102);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SdkEntry.EDIT_ACTIVITY, started.getComponent().getClassName());
        assertEquals(paths, started.getStringArrayListExtra(SdkEntry.EXTRA_MEDIA_PATHS));

        int id = EditorDraftStore.getInstance().save(draft(clip.getAbsolutePath()));
        SdkEntry.onEditDraft(activity, EditorDraftStore.getInstance().getDraft(id), 102);
        started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The started intent carries the draft id; the fallback 0 is an id that is never handed
        // out.
        assertEquals(id, started.getIntExtra(SdkEntry.EXTRA_DRAFT_ID, 0));
    }

    /**
     * Lets a lambda throw the checked InvalidArgumentException, which Runnable cannot.
     */
    private interface Call {
        void run() throws InvalidArgumentException;
    }

    /**
     * Passes only if the call throws InvalidArgumentException; any other exception propagates, and
     * a normal return fails with an AssertionError.
     */
    private static void assertThrows(Call call) {
        try {
            call.run();
        } catch (InvalidArgumentException expected) {
            return;
        }
        throw new AssertionError("expected InvalidArgumentException");
    }
}
