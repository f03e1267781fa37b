/*
 * Tests the recorder's sound picker against a backend catalog of two sounds whose files are first
 * uploaded to the backend's file store. The test takes the intent that the recorder's sound button
 * started and opens the picker with it. It plays the first sound, presses done, and then checks
 * the result, the downloaded file's bytes and the recorder's state once the result is delivered
 * back. serve, openPicker and soundRow are public statics, and the other picker tests import them.
 */
package com.lantelix.tv.audioGallery;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.R;
import com.lantelix.tv.StartedApp;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.videoEditor.VideoEditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/** The recorder's sound picker lists the server's sounds, downloads the one picked and hands it back. */
@RunWith(RobolectricTestRunner.class)
public class SoundPickerTest {
    /**
     * These are the bytes uploaded for s1; the file the picker leaves in appDirPath is compared
     * with them byte for byte.
     */
    private final byte[] rain = "ID3 rain drops".getBytes();

    @Before
    public void catalog() throws Exception {
        backend.reset();
        backend.catalog.addUser("u1", "singer", "Ann", "Lee");
        backend.catalog.addSound("s1", "Rain Drops", "u1").put("url", serve("rain.aac", rain));
        backend.catalog.addSound("s2", "Sea Waves", "u1").put("url", serve("sea.aac", "sea".getBytes()));
        // The app is started after the catalog is filled, so a stored token is in place before any
        // picker request.
        StartedApp.launch();
    }

    /** Puts a file on the server's file store and answers its URL. */
    public static String serve(String name, byte[] bytes) throws Exception {
        String url = backend.baseUrl() + "/files/" + name;
        // The file is stored with an HTTP PUT; any status other than 200 fails the setup through
        // the assertion below.
        HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(bytes);
        }
        assertEquals(200, put.getResponseCode());
        // Registers a 30000 ms duration with no preparation delay for this URL in Robolectric's
        // media player shadow, so the picker's playback of the sound can prepare that data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(30000, 0));
        return url;
    }

    /** The picker as the recorder opens it, its Discover list loaded from the server. */
    public static AudioListingActivity openPicker(Intent intent) {
        AudioListingActivity picker = Robolectric.buildActivity(AudioListingActivity.class, intent).setup().get();
        // The picker loads its list from the server, so it is returned only once the first sound
        // row has been laid out.
        waitUntil(() -> soundRow(picker, 0) != null);
        return picker;
    }

    /** The sound at this place of the first Discover section, once shown. */
    public static View soundRow(AudioListingActivity picker, int index) {
        RecyclerView sections = picker.findViewById(R.id.discoverRecycleView);
        // Each step tolerates null, so the method can be polled by waitUntil before the lists
        // exist; it returns null until the first section's inner list has a child at index.
        View section = sections == null ? null : sections.getChildAt(0);
        RecyclerView sounds = section == null ? null : section.findViewById(R.id.itemhorizontal_recylerview);
        return sounds == null ? null : sounds.getChildAt(index);
    }

    @Test
    public void aPickedSoundIsDownloadedAndHandedBackToTheRecorder() throws Exception {
        VideoEditorActivity recorder = Robolectric.buildActivity(VideoEditorActivity.class, new Intent()).setup().get();
        recorder.findViewById(R.id.soundButton).performClick();
        // The started intent is kept so that the picker's result can be delivered against it
        // later.
        ShadowActivity.IntentForResult opened = shadowOf(recorder).getNextStartedActivityForResult();
        AudioListingActivity picker = openPicker(opened.intent);
        assertEquals("Rain Drops", ((TextView) soundRow(picker, 0).findViewById(R.id.sound_name)).getText().toString());

        soundRow(picker, 0).performClick();
        // The pause icon showing means the clicked sound is playing, and done is pressed only
        // after that.
        waitUntil(() -> picker.findViewById(R.id.img_pause).getVisibility() == View.VISIBLE);
        picker.findViewById(R.id.imgDone).performClick();
        // The picker finishes on its own after done, once the download completes.
        waitUntil(picker::isFinishing);

        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("s1", result.getStringExtra("sound_id"));
        assertArrayEquals(rain, Files.readAllBytes(new File(AppConstants.appDirPath, AppConstants.selectedAudioFileName).toPath()));
        // Delivering the result is what makes the recorder show the sound's name and set the
        // static selectedSoundId.
        shadowOf(recorder).receiveResult(opened.intent, Activity.RESULT_OK, result);
        assertEquals("Rain Drops", ((TextView) recorder.findViewById(R.id.soundName)).getText().toString());
        assertEquals("s1", AppConstants.selectedSoundId);
    }
}
