/*
 * Checks the sound page against catalog data in the shared backend. Setup adds one user, two
 * sounds and three videos, two of them on s1, and then signs in as a different user. The open
 * helper starts the page for one sound id. useLongSound serves a real audio file through the
 * backend, tells the media player shadow that it lasts 90 s, and taps through to the trim dialog's
 * Done. The two long-sound tests differ only in format: AAC ends in the recorder with a 60 s file,
 * while MP3 ends in a failure dialog.
 */
package com.lantelix.tv.soundRelatedVideos;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static com.lantelix.tv.audioGallery.SoundPickerTest.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.lantelix.tv.R;
import com.lantelix.tv.SocialTestSupport;
import com.lantelix.tv.TestClips;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.videoEditor.VideoEditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The sound page shows the server's sound and lists the videos made with it; "use this sound"
 * on a sound longer than 60 s trims it and opens the recorder with it.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundRelatedVideosActivityTest {

    @Before
    public void catalog() throws Exception {
        backend.reset();
        backend.catalog.addUser("u1", "singer", "Ann", "Lee");
        backend.catalog.addSound("s1", "Summer Song", "u1");
        backend.catalog.addSound("s2", "Winter Song", "u1");
        // v1 and v3 use s1 and v2 uses s2, so s1's page should list exactly v1 and v3, in that
        // order.
        backend.catalog.addVideo("v1", "u1", "s1", "beach", 1);
        backend.catalog.addVideo("v2", "u1", "s2", "snow", 1);
        backend.catalog.addVideo("v3", "u1", "s1", "sun", 1);
        SocialTestSupport.launchSignedIn("maya", "Maya", "Lind");
    }

    private SoundRelatedVideosActivity open(String soundId) {
        Intent start = new Intent().putExtra("sound_id", soundId).putExtra("sources", "player");
        return Robolectric.buildActivity(SoundRelatedVideosActivity.class, start).setup().get();
    }

    @Test
    public void showsTheSoundAndTheVideosUsingIt() {
        SoundRelatedVideosActivity page = open("s1");

        // The list fills asynchronously, and ids skips null entries, so the wait ends once both
        // real videos have loaded.
        waitUntil(() -> ids(page).size() == 2);
        assertEquals(List.of("v1", "v3"), ids(page));
        assertEquals("Summer Song", ((TextView) page.findViewById(R.id.tv_sound_name)).getText().toString());
    }

    /** Uses a 90 s sound of the given file on its page: the trim dialog's Done cuts its first 60 s. */
    private SoundRelatedVideosActivity useLongSound(File sound) throws Exception {
        // serve is borrowed from SoundPickerTest and returns the URL at which the backend serves
        // these bytes.
        String url = serve(sound.getName(), Files.readAllBytes(sound.toPath()));
        // Robolectric's MediaPlayer knows a duration only when one is registered for the data
        // source. 90 000 ms puts the sound past the 60 s limit, and the 0 is the preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(90_000, 0));
        // addSound returns the sound's JSON, so its url is replaced with the served one before the
        // page asks for it.
        backend.catalog.addSound("s9", "Long Song", "u1").put("url", url);
        SoundRelatedVideosActivity page = open("s9");
        // Waiting for the name means the sound's details, url included, have loaded before the
        // tap.
        waitUntil(() -> "Long Song".equals(((TextView) page.findViewById(R.id.tv_sound_name)).getText().toString()));
        // Granted up front so the tap goes on to the trim dialog instead of stopping at a
        // permission request.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.findViewById(R.id.tv_use_sound).performClick();
        // Both checks are needed: a dialog must exist, and it must be the trim dialog that holds a
        // done button.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.done) != null);
        Dialog trim = ShadowDialog.getLatestDialog();
        trim.findViewById(R.id.done).performClick();
        return page;
    }

    @Test
    public void aLongAacSoundIsTrimmedToAMinuteAndOpensTheRecorderWithIt() throws Exception {
        // AAC frames hold 1024 samples, so 90 s at 44100 Hz is 90 * 44100 / 1024 = 3875 frames
        // after integer division.
        File sound = TestClips.aac(new File(ApplicationProvider.getApplicationContext().getCacheDir(), "long.aac"), 90 * 44100 / 1024, 32);

        SoundRelatedVideosActivity page = useLongSound(sound);

        waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent recorder = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoEditorActivity.class.getName(), recorder.getComponent().getClassName());
        assertEquals("s9", recorder.getStringExtra("sound_id"));
        // The trimmed sound is written to appDirPath/selectedAudioFileName; parsing it as an AAC
        // track gives its duration in timescale units.
        try (FileDataSourceImpl trimmed = new FileDataSourceImpl(new File(AppConstants.appDirPath, AppConstants.selectedAudioFileName))) {
            AACTrackImpl track = new AACTrackImpl(trimmed);
            double seconds = track.getDuration() / (double) track.getTrackMetaData().getTimescale();
            // Duration over timescale gives seconds. The 0.1 s slack covers frame edges, since 60
            // s is 2583.98 frames of 1024 samples, not a whole number.
            assertTrue(seconds + " s", Math.abs(seconds - 60) < 0.1);
        }
    }

    @Test
    public void aLongMp3SoundThatWouldNeedAnEncoderShowsTheTrimFailure() throws Exception {
        // MP3 frames hold 1152 samples, so 90 s at 44100 Hz is 3445 frames.
        File sound = TestClips.mp3(new File(ApplicationProvider.getApplicationContext().getCacheDir(), "long.mp3"), 90 * 44100 / 1152);

        SoundRelatedVideosActivity page = useLongSound(sound);

        // The failed trim shows as a ProgressDialog whose message is Failed.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals("Failed", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // Nothing was started, so the recorder never opened with an untrimmed sound.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    /** The ids of the videos that the sound page lists. */
    public static List<String> ids(SoundRelatedVideosActivity page) {
        // A null videoList gives an empty result and null entries are skipped, so only loaded ids
        // come back, in list order.
        List<String> ids = new ArrayList<>();
        for (HomePOJO video : page.videoList == null ? List.<HomePOJO>of() : page.videoList) {
            if (video != null) {
                ids.add(video.video_id);
            }
        }
        return ids;
    }
}
