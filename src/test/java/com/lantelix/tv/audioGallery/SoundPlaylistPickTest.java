/*
 * Tests picking a sound through a playlist. The catalog has three sounds and a section "Calm" (id
 * 7) holding s2 and s3, and s3's URL points at a file that is never uploaded. openPlaylist waits
 * for the picker's two sections, clicks the Calm tile in the second one and builds the playlist
 * screen from the intent the picker started. It returns that screen once both rows are shown, and
 * the array argument carries the intent back to the caller. pick clicks a row, waits for the pause
 * icon and presses done. One test follows a good pick back through the picker; the other checks
 * that the missing file leaves the playlist screen open with no result.
 */
package com.lantelix.tv.audioGallery;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static com.lantelix.tv.audioGallery.SoundPickerTest.openPicker;
import static com.lantelix.tv.audioGallery.SoundPickerTest.serve;
import static com.lantelix.tv.audioGallery.SoundPickerTest.soundRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Through a playlist, the picker's playlist tile opens the playlist's sounds, the sound picked
 * there is downloaded and goes back through the picker; a sound that cannot be downloaded is not
 * handed back.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundPlaylistPickTest {

    @Before
    public void catalog() throws Exception {
        backend.reset();
        backend.catalog.addUser("u1", "singer", "Ann", "Lee");
        backend.catalog.addSound("s1", "Rain Drops", "u1").put("url", serve("rain.aac", "rain".getBytes()));
        backend.catalog.addSound("s2", "Sea Waves", "u1").put("url", serve("sea.aac", "sea".getBytes()));
        // missing.aac is never uploaded, but its URL still gets media info, so the row can play
        // and the test gets as far as the download.
        String missing = backend.baseUrl() + "/files/missing.aac";
        backend.catalog.addSound("s3", "Lost Song", "u1").put("url", missing);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(missing), new ShadowMediaPlayer.MediaInfo(30000, 0));
        // The section lists s2 before s3, so row 0 is "Sea Waves" and row 1 is "Lost Song".
        backend.catalog.addSoundSection(7, "Calm", true, "s2", "s3");
        StartedApp.launch();
    }

    /** The playlist's sound screen, opened from the picker's playlist tile. */
    private static PlayListSongsActivity openPlaylist(AudioListingActivity picker, ShadowActivity.IntentForResult[] opened) {
        RecyclerView sections = picker.findViewById(R.id.discoverRecycleView);
        // The Playlists section is the second of the two, at position 1, and is laid out only
        // after scrolling to it.
        waitUntil(() -> sections.getAdapter() != null && sections.getAdapter().getItemCount() == 2);
        sections.scrollToPosition(1);
        waitUntil(() -> sections.getLayoutManager().findViewByPosition(1) != null);
        View section = sections.getLayoutManager().findViewByPosition(1);
        assertEquals("Playlists", ((TextView) section.findViewById(R.id.audio_category_title)).getText().toString());
        RecyclerView tiles = section.findViewById(R.id.itemhorizontal_recylerview);
        assertEquals("Calm", ((TextView) tiles.getChildAt(0).findViewById(R.id.txtMiscTitle)).getText().toString());
        tiles.getChildAt(0).performClick();
        // The started intent is written into the caller's one-element array, because the method's
        // return value is taken by the playlist screen.
        opened[0] = shadowOf(picker).getNextStartedActivityForResult();
        // The tile passes its section's id (7) to the playlist screen, which loads that section's
        // sounds.
        assertEquals(7, opened[0].intent.getIntExtra("section_id", 0));
        PlayListSongsActivity songs = Robolectric.buildActivity(PlayListSongsActivity.class, opened[0].intent).setup().get();
        RecyclerView rows = songs.findViewById(R.id.collection_list_rcv);
        // Both sounds of section 7 must be bound before a row can be picked by index.
        waitUntil(() -> rows.getChildCount() == 2);
        return songs;
    }

    private static void pick(PlayListSongsActivity songs, int index) {
        RecyclerView rows = songs.findViewById(R.id.collection_list_rcv);
        rows.getChildAt(index).performClick();
        // Done is pressed only once the pause icon shows that the clicked sound is playing.
        waitUntil(() -> songs.findViewById(R.id.img_pause).getVisibility() == View.VISIBLE);
        songs.findViewById(R.id.imgDone).performClick();
    }

    @Test
    public void aSoundPickedInAPlaylistGoesBackThroughThePicker() {
        AudioListingActivity picker = openPicker(new Intent().putExtra("sources", "VideoEditorActivity"));
        ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
        PlayListSongsActivity songs = openPlaylist(picker, opened);
        assertEquals("Sea Waves", ((TextView) ((RecyclerView) songs.findViewById(R.id.collection_list_rcv)).getChildAt(0)
                .findViewById(R.id.item_collection_title)).getText().toString());

        pick(songs, 0);
        waitUntil(songs::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(songs).getResultCode());
        // The playlist screen's own result is handed to the picker as the answer to the intent the
        // picker started.
        shadowOf(picker).receiveResult(opened[0].intent, Activity.RESULT_OK, shadowOf(songs).getResultIntent());

        // On that answer the picker finishes itself and passes on s2 with isSelected "yes".
        assertTrue(picker.isFinishing());
        assertEquals("s2", shadowOf(picker).getResultIntent().getStringExtra("sound_id"));
        assertEquals("yes", shadowOf(picker).getResultIntent().getStringExtra("isSelected"));
    }

    @Test
    public void aSoundWhoseFileCannotBeDownloadedIsNotHandedBack() {
        AudioListingActivity picker = openPicker(new Intent().putExtra("sources", "VideoEditorActivity"));
        ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
        PlayListSongsActivity songs = openPlaylist(picker, opened);

        pick(songs, 1);
        // Waits until the backend has logged the request for the missing file and the latest
        // dialog has stopped showing, and only then checks the screen.
        waitUntil(() -> backend.calls.contains("GET /files/missing.aac") && !ShadowDialog.getLatestDialog().isShowing());

        // After the failed download the playlist screen stays open and sets no result intent.
        assertFalse(songs.isFinishing());
        assertNull(shadowOf(songs).getResultIntent());
    }
}
