/*
 * Drives the "more" screen for the sound picker's playlists against a backend with one sound and
 * fourteen playlist sections. The first test opens the picker as the recorder would, presses
 * "more" on the second section and checks that the intent carries twelve playlists. It then builds
 * the "more" screen from that intent and scrolls until the other two arrive through a request
 * keyed "12". Finally it opens the last playlist for picking. The second test builds the screen
 * from a hand-made intent with an empty list and an empty last_key.
 */
package com.lantelix.tv.audioGallery;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static com.lantelix.tv.audioGallery.SoundPickerTest.openPicker;
import static com.lantelix.tv.audioGallery.SoundPickerTest.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.R;
import com.lantelix.tv.StartedApp;
import com.lantelix.tv.search.PlayListSongsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * "more" on the picker's playlists shows the first page it was given, pages the rest with the
 * playlists' key, and a playlist opens its sounds for picking.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioMoreActivityTest {

    @Before
    public void catalog() throws Exception {
        backend.reset();
        backend.catalog.addUser("u1", "singer", "Ann", "Lee");
        // Sound s1 gets a file served by the backend, so each playlist holds a real sound.
        backend.catalog.addSound("s1", "Rain Drops", "u1").put("url", serve("rain.aac", "rain".getBytes()));
        // Sections 101 to 114 are named "Mix 01" to "Mix 14", and each holds s1; the last one
        // (114) is the one opened at the end.
        for (int i = 1; i <= 14; i++) {
            backend.catalog.addSoundSection(100 + i, String.format("Mix %02d", i), true, "s1");
        }
        // Launching after the catalog is set means the picker's requests run with a stored token.
        StartedApp.launch();
    }

    @Test
    public void morePlaylistsArePagedWithThePlaylistsKeyAndOneOpensForPicking() {
        AudioListingActivity picker = openPicker(new Intent().putExtra("sources", "VideoEditorActivity"));
        RecyclerView sections = picker.findViewById(R.id.discoverRecycleView);
        // The playlists section is at position 1 and may not be laid out yet, so it is scrolled to
        // and waited for before its "more" button is looked up.
        sections.scrollToPosition(1);
        waitUntil(() -> sections.getLayoutManager().findViewByPosition(1) != null);
        sections.getLayoutManager().findViewByPosition(1).findViewById(R.id.btnmore).performClick();
        Intent more = shadowOf(picker).getNextStartedActivityForResult().intent;
        // Only the first page of 12 of the 14 playlists travels in the intent.
        assertEquals(12, ((java.util.List<?>) more.getSerializableExtra("collection_list")).size());

        AudioMoreActivity moreScreen = Robolectric.buildActivity(AudioMoreActivity.class, more).setup().get();
        RecyclerView grid = moreScreen.findViewById(R.id.moreRcView);
        // Position 11 is the last of the twelve rows handed over; the test then waits for the
        // count to reach 14 and for the backend to have logged a playlists request with lastKey
        // "12".
        grid.scrollToPosition(11);
        waitUntil(() -> grid.getAdapter().getItemCount() == 14);
        assertTrue(backend.calls.contains("/sounds/playlists {\"lastKey\":\"12\"}"));
        grid.scrollToPosition(13);
        waitUntil(() -> grid.getLayoutManager().findViewByPosition(13) != null);
        View last = grid.getLayoutManager().findViewByPosition(13);
        assertEquals("Mix 14", ((TextView) last.findViewById(R.id.txtMiscTitle)).getText().toString());

        last.performClick();
        Intent playlist = shadowOf(moreScreen).getNextStartedActivityForResult().intent;
        assertEquals(PlayListSongsActivity.class.getName(), playlist.getComponent().getClassName());
        // 114 is 100 + 14, the id given to "Mix 14" in the setup loop.
        assertEquals(114, playlist.getIntExtra("section_id", 0));
        assertEquals("y", playlist.getStringExtra("fromAddSound"));
    }

    /** A first page with no next key starts no request, so no loading dialog is left over it. */
    @Test
    public void aLastPageOpensWithoutALoadingDialog() {
        // Every key the screen reads is present, but the list and last_key are empty, so there is
        // no next page to ask for.
        Intent more = new Intent().putExtra("section_id", "").putExtra("collection_name", "Playlists")
                .putExtra("collection_list", new java.util.ArrayList<AddAudioSubModel>())
                .putExtra("last_key", "").putExtra("section_type", "");
        Robolectric.buildActivity(AudioMoreActivity.class, more).setup();
        // This passes when there is no dialog at all, or when the latest one is not showing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
