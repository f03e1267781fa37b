package com.lantelix.tv.audioGallery;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static com.lantelix.tv.audioGallery.SoundPickerTest.openPicker;
import static com.lantelix.tv.audioGallery.SoundPickerTest.serve;
import static com.lantelix.tv.audioGallery.SoundPickerTest.soundRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.R;
import com.lantelix.tv.StartedApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

/** J26: sounds are searched by name and a bookmarked sound is kept by the server as the caller's favourite. */
@RunWith(RobolectricTestRunner.class)
public class SoundSearchBookmarkTest {

    @Before
    public void catalog() throws Exception {
        backend.reset();
        backend.catalog.addUser("u1", "singer", "Ann", "Lee");
        backend.catalog.addSound("s1", "Rain Drops", "u1").put("url", serve("rain.aac", "rain".getBytes()));
        backend.catalog.addSound("s2", "Sea Waves", "u1").put("url", serve("sea.aac", "sea".getBytes()));
        StartedApp.launch();
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.sound_name)).getText().toString();
    }

    private static void search(AudioListingActivity picker, String text) {
        EditText box = picker.findViewById(R.id.search_edit);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void aSearchedSoundThatIsBookmarkedIsKeptByTheServerAndListedAsFavourite() {
        AudioListingActivity picker = openPicker(new Intent().putExtra("sources", "VideoEditorActivity"));
        assertEquals("Rain Drops", name(soundRow(picker, 0)));

        search(picker, "sea");
        waitUntil(() -> "Sea Waves".equals(name(soundRow(picker, 0))));
        assertNull(soundRow(picker, 1));
        soundRow(picker, 0).performClick();
        picker.findViewById(R.id.imgFav).performClick();
        waitUntil(() -> !backend.catalog.bookmarks.isEmpty());
        assertEquals(Set.of("s2"), backend.catalog.bookmarks.values().iterator().next());

        AudioListingActivity again = openPicker(new Intent().putExtra("sources", "VideoEditorActivity"));
        RecyclerView favourites = again.favSoundFragment.getView().findViewById(R.id.listview);
        waitUntil(() -> favourites.getChildCount() == 1);
        assertEquals("Sea Waves", name(favourites.getChildAt(0)));
    }
}
