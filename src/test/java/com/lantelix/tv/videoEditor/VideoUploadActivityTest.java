package com.lantelix.tv.videoEditor;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static com.lantelix.tv.audioGallery.SoundPickerTest.openPicker;
import static com.lantelix.tv.audioGallery.SoundPickerTest.serve;
import static com.lantelix.tv.audioGallery.SoundPickerTest.soundRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.lantelix.tv.R;
import com.lantelix.tv.StartedApp;
import com.lantelix.tv.TestClips;
import com.lantelix.tv.VideoMultieditingPreviewActivity;
import com.lantelix.tv.VideoMultieditingPreviewActivityTest;
import com.lantelix.tv.audioGallery.AudioListingActivity;
import com.lantelix.tv.drafts.DraftsActivity;
import com.lantelix.tv.homePages.HomeActivity;
import com.lantelix.tv.services.VideoUploadService;
import com.lantelix.tv.utilities.AppConstants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import server.Catalog;

/**
 * From the app's start a clip is recorded, one segment slow and one at
 * normal speed, with a sound from the picker; previewed; given a caption with two hashtags and
 * the privacy "friends"; and posted. The upload service sends it and the server lists it with
 * that caption, privacy and sound, serving the recorded clip with the picked sound. The camera
 * stand-in writes no frames, so the test puts a clip where each segment is recorded. A
 * draft saved from a recording is posted later with its own sound.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoUploadActivityTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void catalog() throws Exception {
        backend.reset();
        backend.catalog.addUser("u1", "singer", "Ann", "Lee");
        File rain = TestClips.aac(new File(app.getCacheDir(), "rain.aac"), 200, 32);
        backend.catalog.addSound("s1", "Rain Drops", "u1").put("url", serve("rain.aac", Files.readAllBytes(rain.toPath())));
    }

    /** The file that the server keeps for a listed video, copied to file. */
    public static File served(JSONObject listed, File file) throws Exception {
        try (InputStream in = new URL(listed.getString("videoUrl")).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    private static void record(VideoEditorActivity recorder, int frames) throws Exception {
        recorder.findViewById(R.id.recordButton).performClick();
        TestClips.smallMp4(new File(recorder.currentSegmentPath), frames);
        recorder.findViewById(R.id.recordButton).performClick();
        waitUntil(() -> !recorder.recording);
    }

    /** The screen of this class that the app opened (others opened meanwhile, such as home by the splash, passed over). */
    public static Intent opened(Activity from, Class<?> screen) {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(screen.getName())) found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens the recorder from home and picks the sound at this place of the picker's list. */
    private static VideoEditorActivity recorderWithSound(HomeActivity home, int sound) throws Exception {
        home.binding.recordButton.performClick();
        home.binding.openCameraText.performClick();
        VideoEditorActivity recorder = Robolectric.buildActivity(VideoEditorActivity.class, opened(home, VideoEditorActivity.class)).setup().get();
        recorder.findViewById(R.id.soundButton).performClick();
        Intent picking = opened(recorder, AudioListingActivity.class);
        AudioListingActivity picker = openPicker(picking);
        soundRow(picker, sound).performClick();
        waitUntil(() -> picker.findViewById(R.id.img_pause).getVisibility() == View.VISIBLE);
        picker.findViewById(R.id.imgDone).performClick();
        waitUntil(picker::isFinishing);
        shadowOf(recorder).receiveResult(picking, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return recorder;
    }

    /** Next on the recorder, then Next on the preview once it plays the clip with the sound: the post screen. */
    private static VideoUploadActivity previewAndGoOn(VideoEditorActivity recorder) {
        recorder.findViewById(R.id.doneButton).performClick();
        Intent previewing = opened(recorder, VideoMultieditingPreviewActivity.class);
        String edit = AppConstants.appDirPath + "/output-filteredfinaledited_1.mp4";
        // The host's media reader is told what a device reads from the clips, 2.5 s each.
        for (String path : List.of(previewing.getStringExtra("video_path"), edit)) {
            TestClips.describeToMediaReader(path, 2500);
        }
        VideoMultieditingPreviewActivity preview = Robolectric.buildActivity(VideoMultieditingPreviewActivity.class, previewing).setup().get();
        waitUntil(() -> edit.equals(VideoMultieditingPreviewActivityTest.playing(preview)));
        preview.findViewById(R.id.finish).performClick();
        return Robolectric.buildActivity(VideoUploadActivity.class, opened(preview, VideoUploadActivity.class)).setup().get();
    }

    /** Post on the post screen: home, which it opens, starts the upload service and binds to it, and shows its result; answers what opened home. */
    public static Intent post(VideoUploadActivity post) {
        post.findViewById(R.id.ll_post).performClick();
        Intent posted = opened(post, HomeActivity.class);
        VideoUploadService service = Robolectric.buildService(VideoUploadService.class).create().get();
        shadowOf(post.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(post, VideoUploadService.class), service.onBind(null));
        HomeActivity uploading = Robolectric.buildActivity(HomeActivity.class, posted).setup().get();
        Intent upload = shadowOf(uploading).getNextStartedService();
        shadowOf(uploading).clearStartedServices(); // and the binding to it
        service.onStartCommand(upload, 0, 1);
        waitUntil(() -> uploading.binding.uploadTitleText.length() > 0);
        return posted;
    }

    @Test
    public void aClipRecordedWithAPickedSoundIsPostedAndListedByTheServer() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, StartedApp.launch()).setup().get();
        VideoEditorActivity recorder = recorderWithSound(home, 0);
        recorder.findViewById(R.id.speedSlow).performClick();
        record(recorder, 30);
        recorder.findViewById(R.id.speedNormal).performClick();
        record(recorder, 15);
        VideoUploadActivity post = previewAndGoOn(recorder);
        ((EditText) post.findViewById(R.id.description_edit)).setText("Rain on the pier #rain #pier");
        post.findViewById(R.id.ll_toggle_public).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_friends).performClick();
        assertEquals("Rain Drops", post(post).getStringExtra("sound_name"));

        waitUntil(() -> backend.videos.size() == 1);
        JSONObject listed = backend.videos.get(0);
        assertEquals("Rain on the pier #rain #pier", listed.getString("description"));
        assertEquals(List.of("rain", "pier"), Catalog.tags(listed));
        assertEquals(1, listed.getInt("privacyMode"));
        assertEquals("s1", listed.getString("soundId"));
        Movie clip = MovieCreator.build(served(listed, new File(app.getCacheDir(), "served.mp4")).getPath());
        for (Track track : clip.getTracks()) {
            double seconds = track.getDuration() / (double) track.getTrackMetaData().getTimescale();
            if (track.getHandler().equals("vide")) assertEquals("the slow second lasts two", 2.5, seconds, 0.01);
            if (track.getHandler().equals("soun")) assertEquals(32, track.getSamples().get(0).getSize());
        }
        assertEquals(2, clip.getTracks().size());
    }

    /** A draft recorded with Drum Loop, posted after a post made with Bell Tower, goes out with Drum Loop; each posted video leaves the drafts. */
    @Test
    public void aDraftSavedFromARecordingIsPostedWithItsOwnSound() throws Exception {
        for (String[] sound : new String[][]{{"s2", "Drum Loop", "drum.aac"}, {"s3", "Bell Tower", "bell.aac"}}) {
            File clip = TestClips.aac(new File(app.getCacheDir(), sound[2]), 200, 32);
            backend.catalog.addSound(sound[0], sound[1], "u1").put("url", serve(sound[2], Files.readAllBytes(clip.toPath())));
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, StartedApp.launch()).setup().get();
        VideoEditorActivity recorder = recorderWithSound(home, 1); // the picker lists the sounds by name: Bell Tower, Drum Loop, Rain Drops
        record(recorder, 45);
        VideoUploadActivity draft = previewAndGoOn(recorder);
        draft.findViewById(R.id.ll_drafts).performClick();
        waitUntil(draft::isFinishing);
        recorder = recorderWithSound(home, 0);
        record(recorder, 45);
        post(previewAndGoOn(recorder));
        waitUntil(() -> backend.videos.size() == 1);

        DraftsActivity drafts = Robolectric.buildActivity(DraftsActivity.class).setup().get();
        RecyclerView list = drafts.findViewById(R.id.rv_drafts);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount()); // the draft; the post's own copy (Bell Tower) is gone
        View draftRow = list.getChildAt(0);
        assertEquals("Drum Loop", ((TextView) draftRow.findViewById(R.id.tv_sound_name)).getText().toString());
        draftRow.performClick();
        post(Robolectric.buildActivity(VideoUploadActivity.class, opened(drafts, VideoUploadActivity.class)).setup().get());

        waitUntil(() -> backend.videos.size() == 2);
        assertEquals("s3", backend.videos.get(0).getString("soundId"));
        assertEquals("s2", backend.videos.get(1).getString("soundId"));
        assertEquals(View.VISIBLE, Robolectric.buildActivity(DraftsActivity.class).setup().get().findViewById(R.id.no_data_layout).getVisibility());
    }
}
