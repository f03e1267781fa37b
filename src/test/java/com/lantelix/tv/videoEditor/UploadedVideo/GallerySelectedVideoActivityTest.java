/*
 * Drives the gallery preview screen end to end against the test backend. Setup resets the backend,
 * seeds user u1 with the served sound s2, signs in, and writes a 3 s clip with its own sound under
 * DCIM. It then points every descriptor read and the clip's metadata at that file before building
 * the preview with its path, so the screen finds its metadata as soon as it opens. nextAndPost
 * presses Next and then Post and returns the bytes the server stored. pickFirstSound walks the
 * sound list and hands its result back to the current preview.
 */
package com.lantelix.tv.videoEditor.UploadedVideo;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static com.lantelix.tv.VideoMultieditingPreviewActivityTest.sound;
import static com.lantelix.tv.audioGallery.SoundPickerTest.openPicker;
import static com.lantelix.tv.audioGallery.SoundPickerTest.serve;
import static com.lantelix.tv.audioGallery.SoundPickerTest.soundRow;
import static com.lantelix.tv.videoEditor.VideoUploadActivityTest.opened;
import static com.lantelix.tv.videoEditor.VideoUploadActivityTest.post;
import static com.lantelix.tv.videoEditor.VideoUploadActivityTest.served;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.lantelix.tv.R;
import com.lantelix.tv.SocialTestSupport;
import com.lantelix.tv.TestClips;
import com.lantelix.tv.audioGallery.AudioListingActivity;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.videoEditor.VideoUploadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

/**
 * A clip from the device opens in the gallery's preview screen; Next exports it, with
 * the sound picked from the sound list once one is added, and Post sends that file to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class GallerySelectedVideoActivityTest {
    /**
     * The application context supplies the cache directory, which holds the drum sound and the
     * served copies.
     */
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Reassigned in the first test to a second screen; both helpers act on whichever preview is
     * stored here last.
     */
    private GallerySelectedVideoActivity preview;
    private File clip;

    @Before
    public void openClip() throws Exception {
        // The reset comes before seeding so the posted videos start at index 0; the first test
        // reads videos.get(0) and then videos.get(1).
        backend.reset();
        backend.catalog.addUser("u1", "drummer", "Ann", "Lee");
        File drum = TestClips.aac(new File(app.getCacheDir(), "drum.aac"), 200, 48);
        // The drum AAC has frames of 48 bytes, and the first test looks for exactly that size in
        // the served file. Its url is whatever serve answers for those bytes.
        backend.catalog.addSound("s2", "Drum Loop", "u1").put("url", serve("drum.aac", Files.readAllBytes(drum.toPath())));
        SocialTestSupport.launchSignedIn("gia_p", "Gia", "Park"); // her post's own sound, "gia_p", is listed after Drum Loop
        // A clip of 3 s whose own sound has frames of 16 bytes; the screen reads it by descriptor.
        clip = TestClips.mp4WithSound(new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4"), 90);
        // The lambda ignores the descriptor and offset, so any file the screen opens by descriptor
        // resolves to the clip's path. That lets the path-keyed metadata below apply.
        DataSource.setFileDescriptorTransform((fd, offset) -> clip.getAbsolutePath());
        // The screen sees a video track with rotation 0 for the clip.
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        // outputVideoPath2 is where the export is written; reads of it report 3000 ms. The second
        // test compares the served file with this file byte for byte.
        TestClips.describeToMediaReader(AppConstants.outputVideoPath2, 3000);
        preview = Robolectric.buildActivity(GallerySelectedVideoActivity.class, new Intent().putExtra("video_path", clip.getAbsolutePath())).setup().get();
    }

    /** Next, then Post on the post screen that opens: the file the server keeps for this post. */
    private File nextAndPost() throws Exception {
        // The count taken before posting is the index of the new video, for example 0 on the first
        // call and 1 on the second.
        int posted = backend.videos.size();
        preview.findViewById(R.id.next_btn).performClick();
        post(Robolectric.buildActivity(VideoUploadActivity.class, opened(preview, VideoUploadActivity.class)).setup().get());
        // Polls because the video reaches the server only after the post screen has finished.
        waitUntil(() -> backend.videos.size() > posted);
        // Each index gets its own cache file, so the second call does not overwrite the first
        // download.
        return served(backend.videos.get(posted), new File(app.getCacheDir(), "served" + posted + ".mp4"));
    }

    @Test
    public void withASoundFromTheSoundListNextPostsTheClipWithThatSoundAndAClipAfterItWithItsOwn() throws Exception {
        // The sound is picked before Next so the export carries s2 rather than the clip's own
        // audio.
        pickFirstSound();
        File served = nextAndPost();
        // Every audio frame is 48 bytes, so all of it comes from the drum sound and none from the
        // clip's 16-byte frames.
        assertTrue(sound(served.getPath()).stream().allMatch(frame -> frame.getSize() == 48));
        assertEquals("s2", backend.videos.get(0).getString("soundId"));

        // A second clip from the gallery, posted without a sound: the export, with its own audio uploaded as its sound.
        preview = Robolectric.buildActivity(GallerySelectedVideoActivity.class, new Intent().putExtra("video_path", clip.getAbsolutePath())).setup().get();
        served = nextAndPost();
        // With no sound picked, the served file is the export unchanged.
        assertArrayEquals(Files.readAllBytes(new File(AppConstants.outputVideoPath2).toPath()), Files.readAllBytes(served.toPath()));
        // The video's soundId leads to a catalog sound whose url path must appear as an upload, so
        // the clip's own audio was sent as a new sound.
        String audio = new URL(backend.catalog.sounds.get(backend.videos.get(1).getString("soundId")).getString("url")).getPath();
        assertTrue(audio, backend.calls.contains("PUT " + audio));
    }

    @Test
    public void aSoundPickedAgainFromTheSoundListStopsTheSoundPlayingBefore() throws Exception {
        // The picked sound is saved at this path. Registering it with ShadowMediaPlayer as 30000
        // ms with no preparation delay lets a player on it prepare and start.
        String picked = AppConstants.appDirPath + "/" + AppConstants.selectedAudioFileName;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(picked), new ShadowMediaPlayer.MediaInfo(30000, 0));
        MediaPlayer first = null;
        // The sound is picked twice; first keeps only the player created by the first pick.
        for (int pick = 0; pick < 2; pick++) {
            pickFirstSound();
            if (first == null) first = preview.mediaPlayer;
        }
        // After the second pick the first player has left STARTED and the new one is playing.
        assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(preview.mediaPlayer).getState());
    }

    /** Opens the sound list from the preview, picks its first sound and hands the result back. */
    private void pickFirstSound() throws Exception {
        // This works like the recorder's sound button: the sound list opens from the preview, and
        // opened returns the intent it started.
        preview.findViewById(R.id.add_sound_txt).performClick();
        Intent picking = opened(preview, AudioListingActivity.class);
        AudioListingActivity picker = openPicker(picking);
        soundRow(picker, 0).performClick();
        // The pause icon becomes visible once the tapped row is playing, and only then is Done
        // pressed.
        waitUntil(() -> picker.findViewById(R.id.img_pause).getVisibility() == View.VISIBLE);
        picker.findViewById(R.id.imgDone).performClick();
        // The result code and intent are read only after the picker is finishing, so they are the
        // ones Done set.
        waitUntil(picker::isFinishing);
        // The result is delivered against the same intent that opened the picker, so the preview
        // matches it to its request.
        shadowOf(preview).receiveResult(picking, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
