/*
 * Segment paths and speeds grow together in toggleRecording, so index i of each describes the same
 * file; the recorded length is read from the static segmentDurations list, and videosToMerge is
 * rebuilt on each Next. The chosen sound lives in static AppConstants fields, set from the launch
 * intent or the sound picker and passed on to the gallery and the preview. Control runs from
 * toggleRecording for each segment, then generateOutput, generateNextSegment for each index,
 * mergeSegments, and the preview. The recording flag is cleared only by the camera's onVideoTaken
 * callback.
 */
package com.lantelix.tv.videoEditor;

import com.lantelix.tv.audioGallery.AudioListingActivity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.googlecode.mp4parser.DataSource;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.lantelix.tv.R;
import com.lantelix.tv.VideoMultieditingPreviewActivity;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.videoEditor.UserGallery.UserGalleryActivity;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.VideoResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import Jni.FFmpegCmd;

/**
 * The recorder. Clips recorded with the camera one segment at a time, each at its chosen speed;
 * Next re-times the segments with FFmpeg (ConcatListener / ConcatCounterListener), joins them and
 * opens the preview (VideoMultieditingPreviewActivity). Sound comes from the caller ("use this
 * sound") or the sound picker; the gallery button imports a clip instead. A reaction
 * (celebrity=y) records against the original at vid_url.
 */
public class VideoEditorActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * audioRequestCode is matched in onActivityResult; previewRequestCode is only passed when the
     * preview starts and has no result handling here.
     */
    public static final int audioRequestCode = 101;
    static final int previewRequestCode = 102;
    /** Length of each recorded segment (PausableTimer adds them), reset for each recording. */
    public static ArrayList<Long> segmentDurations = new ArrayList<>();
    /**
     * Cap in milliseconds on the total of all segments; toggleRecording also passes what is left
     * of it as each segment's limit.
     */
    static final int maxDurationMs = 60000;

    CameraView cameraView;
    TextView recordButton, soundName;
    Dialog waitDialog;
    ProgressDialog progressDialog;
    /** Recorded segment files and the speed (PTS multiplier) of each. */
    final ArrayList<String> segmentPaths = new ArrayList<>();
    final ArrayList<Float> segmentSpeeds = new ArrayList<>();
    /** Re-timed segments, in order, for the join. */
    final ArrayList<String> videosToMerge = new ArrayList<>();
    String speedVideoPath;
    String currentSegmentPath;
    /**
     * PTS multiplier for the next segment: 2 (slow) doubles timestamps and 0.5 (fast) halves them.
     */
    float speed = 1f;
    boolean recording;
    /**
     * soundId uses the string "null", not a null reference, for no sound; onClick and
     * mergeSegments test AppConstants.selectedSoundId against the same string.
     */
    String launchSource = "", soundId = "null", originalVideoId = "", reactionUrl = "";
    boolean celebrity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_recorder);
        cameraView = findViewById(R.id.cameraView);
        recordButton = findViewById(R.id.recordButton);
        soundName = findViewById(R.id.soundName);
        for (int id : new int[]{R.id.recordButton, R.id.doneButton, R.id.galleryButton, R.id.soundButton,
                R.id.switchCameraButton, R.id.closeButton, R.id.speedSlow, R.id.speedNormal, R.id.speedFast}) {
            findViewById(id).setOnClickListener(this);
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        // waitDialog and progressDialog are the same dialog; both merge paths dismiss it only if
        // it is showing.
        waitDialog = progressDialog;
        new File(AppConstants.appDirPath).mkdirs();
        // segmentDurations is static and outlives the activity, so it is emptied here; otherwise
        // an earlier session's lengths would count toward maxDurationMs.
        segmentDurations.clear();

        Intent intent = getIntent();
        if (intent.hasExtra("sources")) launchSource = intent.getStringExtra("sources");
        // Any value other than "yes" resets the shared sound selection, so a sound picked in an
        // earlier session does not carry over.
        if ("yes".equalsIgnoreCase(intent.getStringExtra("isSelected"))) {
            soundId = intent.getStringExtra("sound_id");
            AppConstants.selectedSoundId = soundId;
            AppConstants.soundName = AppConstants.selectedSoundName = intent.getStringExtra("sound_name");
            soundName.setText(AppConstants.selectedSoundName);
        } else {
            AppConstants.selectedSoundId = "null";
            AppConstants.soundName = AppConstants.selectedSoundName = "";
        }
        // Only y, in either case, marks a reaction; otherwise reactionUrl and originalVideoId stay
        // empty.
        celebrity = "y".equalsIgnoreCase(intent.getStringExtra("celebrity"));
        if (celebrity) {
            reactionUrl = intent.getStringExtra("vid_url");
            originalVideoId = intent.getStringExtra("originalVideoId");
        }
        if ("y".equalsIgnoreCase(intent.getStringExtra("isError"))) {
            Toast.makeText(this, R.string.create_upload_file_missing, Toast.LENGTH_LONG).show();
        }
        cameraView.setLifecycleOwner(this);
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onVideoTaken(VideoResult result) {
                // The stop branch of toggleRecording only asks the camera to stop. Until this
                // callback runs, another tap on record stops again and generateOutput refuses.
                recording = false;
                recordButton.setText(R.string.create_record);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.recordButton) {
            toggleRecording();
        } else if (id == R.id.doneButton) {
            generateOutput();
        } else if (id == R.id.galleryButton) {
            Intent intent = new Intent(this, UserGalleryActivity.class);
            // Sends an empty string instead of "yes" while no sound is chosen, the same test
            // onCreate applies.
            intent.putExtra("isSelected", AppConstants.selectedSoundId.equalsIgnoreCase("null") ? "" : "yes");
            intent.putExtra("sound_id", AppConstants.selectedSoundId);
            intent.putExtra("sound_name", AppConstants.selectedSoundName);
            if (celebrity) {
                intent.putExtra("celebrity", true);
                intent.putExtra("originalVideoId", originalVideoId);
            }
            startActivity(intent);
        } else if (id == R.id.soundButton) {
            Intent intent = new Intent(this, AudioListingActivity.class);
            intent.putExtra("sources", "VideoEditorActivity");
            startActivityForResult(intent, audioRequestCode);
        } else if (id == R.id.switchCameraButton) {
            cameraView.toggleFacing();
        } else if (id == R.id.closeButton) {
            finish();
        } else if (id == R.id.speedSlow) {
            // Speed buttons only change the value the next segment captures; segments already
            // recorded keep their own.
            speed = 2f;
        } else if (id == R.id.speedNormal) {
            speed = 1f;
        } else if (id == R.id.speedFast) {
            speed = 0.5f;
        }
    }

    /** Starts a new segment file, or stops the one being recorded. */
    void toggleRecording() {
        if (recording) {
            cameraView.stopVideo();
            return;
        }
        // Sum of the recorded lengths. With 45000 ms recorded the next segment is capped at 15000
        // ms; at 60000 or more no segment starts.
        long recorded = 0;
        for (Long duration : segmentDurations) recorded += duration;
        if (recorded >= maxDurationMs) {
            Toast.makeText(this, R.string.create_max_length, Toast.LENGTH_SHORT).show();
            return;
        }
        // Names follow the list size, so the segments are segment0.mp4, segment1.mp4 and so on.
        currentSegmentPath = new File(AppConstants.appDirPath, "segment" + segmentPaths.size() + ".mp4").getAbsolutePath();
        segmentPaths.add(currentSegmentPath);
        segmentSpeeds.add(speed);
        recording = true;
        recordButton.setText(R.string.create_stop);
        cameraView.takeVideo(new File(currentSegmentPath), (int) (maxDurationMs - recorded));
    }

    /** Re-times the recorded segments one after the other, then joins them. */
    void generateOutput() {
        // Refuses while a segment is still open or before any segment exists.
        if (recording || segmentPaths.isEmpty()) {
            Toast.makeText(this, R.string.create_record_first, Toast.LENGTH_SHORT).show();
            return;
        }
        // Emptied so that pressing Next again rebuilds the join list instead of adding to the last
        // one.
        videosToMerge.clear();
        generateNextSegment(0);
    }

    /** Segment i goes through FFmpeg; its listener adds it to videosToMerge and calls on with i + 1. */
    void generateNextSegment(int index) {
        if (index >= segmentPaths.size()) {
            // Past the last index every segment is done. mergeSegments shows toasts, dismisses the
            // dialog and starts an activity, so it is posted to the main thread whatever thread
            // reached here.
            runOnUiThread(this::mergeSegments);
            return;
        }
        speedVideoPath = new File(AppConstants.appDirPath, "speed_video" + index + ".mp4").getAbsolutePath();
        float segmentSpeed = segmentSpeeds.get(index);
        // Normal speed is a stream copy that keeps the audio and skips re-encoding; the exact
        // float test works because speed is only ever set to 2, 1 or 0.5.
        if (segmentSpeed == 1f) {
            FFmpegCmd.exec(new String[]{"ffmpeg", "-y", "-i", segmentPaths.get(index), "-c", "copy", speedVideoPath},
                    0L, new ConcatCounterListener(this, new int[]{index}));
        } else {
            // Other speeds re-encode: setpts=2.0*PTS turns a 5 s segment into 10 s, and 0.5 halves
            // it; -an writes no audio track into the result.
            FFmpegCmd.exec(new String[]{"ffmpeg", "-y", "-i", segmentPaths.get(index), "-vf", "setpts=" + segmentSpeed + "*PTS",
                    "-vcodec", "h264", "-preset", "ultrafast", "-an", speedVideoPath}, 0L, new ConcatListener(this, new int[]{index}));
        }
    }

    /** Joins the re-timed segments (isoparser) and opens the preview on the joined clip. */
    void mergeSegments() {
        String output = AppConstants.outputVideoPath2;
        long duration = 0;
        // Every opened source is kept here so the finally block can close all of them, whether or
        // not the build succeeds.
        List<DataSource> sources = new ArrayList<>();
        try {
            List<Track> videoTracks = new LinkedList<>();
            List<Track> audioTracks = new LinkedList<>();
            for (String path : videosToMerge) {
                DataSource source = new FileDataSourceImpl(path);
                sources.add(source);
                Movie movie = MovieCreator.build(source);
                for (Track track : movie.getTracks()) {
                    // "soun" and "vide" are the MP4 handler types for audio and video; other track
                    // kinds are ignored.
                    if ("soun".equals(track.getHandler())) audioTracks.add(track);
                    if ("vide".equals(track.getHandler())) videoTracks.add(track);
                }
            }
            Movie result = new Movie();
            if (!videoTracks.isEmpty()) {
                Track joined = new AppendTrack(videoTracks.toArray(new Track[0]));
                result.addTrack(joined);
                // Track duration is in timescale units: 900000 units at timescale 90000 give
                // 900000 * 1000 / 90000 = 10000 ms. With no video track, duration stays 0.
                duration = joined.getDuration() * 1000 / joined.getTrackMetaData().getTimescale();
            }
            // Audio is joined only when the counts match. A single re-timed segment written with
            // -an leaves one audio track fewer, and the output then has no audio at all.
            if (audioTracks.size() == videoTracks.size() && !audioTracks.isEmpty()) {
                result.addTrack(new AppendTrack(audioTracks.toArray(new Track[0])));
            }
            try (FileOutputStream out = new FileOutputStream(output); FileChannel channel = out.getChannel()) {
                new DefaultMp4Builder().build(result).writeContainer(channel);
            }
        } catch (Exception e) {
            Log.e("VideoEditorActivity", "merge", e);
            if (progressDialog.isShowing()) progressDialog.dismiss();
            Toast.makeText(this, R.string.create_merge_failed, Toast.LENGTH_SHORT).show();
            // The segments and lists stay in place, so Next can be pressed again, and the finally
            // block still closes the sources.
            return;
        } finally {
            for (DataSource source : sources) {
                try {
                    source.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (progressDialog.isShowing()) progressDialog.dismiss();
        Intent intent = new Intent(this, VideoMultieditingPreviewActivity.class);
        intent.putExtra("video_path", output);
        intent.putExtra("original_video_path", output);
        intent.putExtra("sources", "VideoEditorActivity");
        intent.putExtra("isSelected", AppConstants.selectedSoundId.equalsIgnoreCase("null") ? "" : "yes");
        intent.putExtra("sound_id", AppConstants.selectedSoundId);
        intent.putExtra("sound_name", AppConstants.selectedSoundName);
        intent.putExtra("sound_path", AppConstants.audioPath);
        intent.putExtra("video_duration", (int) duration);
        // True whenever more than one segment exists, even if all of them used the same speed.
        intent.putExtra("isMultiSpeed", segmentSpeeds.size() > 1);
        if (celebrity) {
            intent.putExtra("fromCeleb", true);
            intent.putExtra("lastAppend", true);
            intent.putExtra("originalVideoId", originalVideoId);
            intent.putExtra("left", reactionUrl);
            // For a reaction, the original clip goes in left and the new recording in right.
            intent.putExtra("right", output);
        }
        startActivityForResult(intent, previewRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result marked "yes" changes the sound; a result without data keeps the current
        // choice.
        if (requestCode == audioRequestCode && data != null && "yes".equalsIgnoreCase(data.getStringExtra("isSelected"))) {
            AppConstants.selectedSoundId = data.getStringExtra("sound_id");
            AppConstants.soundName = AppConstants.selectedSoundName = data.getStringExtra("sound_name");
            soundName.setText(AppConstants.selectedSoundName);
        }
    }
}
