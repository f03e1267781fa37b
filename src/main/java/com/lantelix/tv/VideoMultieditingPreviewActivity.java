/*
 * Plays a video in a fullscreen ExoPlayer preview, lets the user mark a trim range of at least
 * five seconds, and replaces the sound of that range or of the whole clip, keeping each result as
 * a numbered file so undo and redo can step between them. A sound edit first cuts the video with
 * FFmpeg into a leading piece, the selected piece and a trailing piece. It then opens the audio
 * picker, lays the chosen audio onto the selected piece or onto the whole video with mp4parser,
 * and joins the pieces back with the VideoHandle merge. editIndex, totalClipCount, the trim fields
 * and videoPath are shared by all these steps: every finished edit changes videoPath and calls
 * initPlayer, which rebuilds the player and the timeline from that file. Finishing hands the
 * current file and the counts to the upload screen, while confirming back deletes the run of
 * numbered outputs and the temporary pieces.
 */
package com.lantelix.tv;

import Jni.FFmpegCmd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Container;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.lantelix.tv.audioGallery.AudioListingActivity;
import com.lantelix.tv.drafts.DraftItem;
import com.lantelix.tv.home.VideoStats;
import com.lantelix.tv.kotlin.utils.KotlinUtils;
import com.lantelix.tv.util.CrystalSeekbar;
import com.lantelix.tv.util.SeekbarValueListener;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.RangeSeekBar;
import com.lantelix.tv.video.TrimmerLog;
import com.lantelix.tv.video.VideoUtils;
import com.lantelix.tv.videoEditor.VideoEditorActivity;
import com.lantelix.tv.videoEditor.VideoUploadActivity;
import com.lantelix.tv.videoEditor.config.FeatureConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class VideoMultieditingPreviewActivity extends AppCompatActivity implements View.OnClickListener, Player.Listener {

    /**
     * Compared in onActivityResult: a RESULT_CANCELED reply carrying this code deletes the cut
     * pieces and refreshes the undo and redo buttons.
     */
    public int requestCode = 231;
    /**
     * Read from the launch extras only in the celeb flow. When recorded parts are present it
     * limits editing to the start of the video, from 0 up to the right part's length, instead of
     * the stretch after the left part.
     */
    public boolean lastAppend = false;
    /**
     * The unedited video. Undo returns to it when editIndex reaches 0, and the back path passes it
     * to the editor when resuming a draft.
     */
    String originalVideoPath;
    /**
     * Replaced by every showProgress call; the FFmpeg and merge callbacks dismiss whichever dialog
     * this field holds at the moment they fire.
     */
    ProgressDialog progressDialog;
    /**
     * The file now being previewed and edited. Each successful edit points it at the new output,
     * and undo and redo point it at an older or newer file before initPlayer reloads.
     */
    String videoPath;
    ImageButton soundButton;
    ImageButton filterButton;
    ImageButton undoButton, redoButton;
    PowerManager.WakeLock wakeLock;
    PlayerView playerView;
    SimpleExoPlayer player;
    /**
     * Paths of the two recorded parts passed in for duet or celeb launches. setupTimeline reads
     * their lengths when recorded parts are present, and finish forwards both to the upload
     * screen.
     */
    String leftVideoPath = "";
    String rightVideoPath = "";
    boolean isMultiSpeed = false;
    /**
     * Taken from the launch extras and passed on unchanged to the upload screen.
     */
    int clipCount = 0;
    long savedPosition = 0;
    ArrayList<String> pathList = new ArrayList<>();
    /**
     * Number of the edit now shown. 0 is originalVideoPath; N is output-filteredfinaledited_N.mp4
     * or, for a draft and N up to the draft's status, the Nth saved draft clip. totalClipCount is
     * the newest number redo can reach.
     */
    int editIndex = 0;
    int totalClipCount = 0;
    private String launchSource;
    /**
     * The video_duration extra lands in videoDuration normally and in duetVideoDuration for duet
     * launches.
     */
    private int videoDuration;
    private int duetVideoDuration;
    private DraftItem draft;

    /**
     * Static, so a later instance keeps the size read by an earlier one if its own metadata read
     * fails, and 0 before any read succeeds; exportClips uses them as the merged output size.
     */
    private static int videoWidth;
    private static int videoHeight;
    private boolean fromDraft;
    /**
     * Trim range in whole seconds. trimStart 0 with trimEnd equal to totalDuration means the whole
     * video is selected, which the sound, filter and upload steps test to skip cutting.
     */
    private long trimStart = 0;
    private long trimEnd = 0;
    private boolean autoPlay = true;
    /**
     * Lengths of the left and right recorded parts in milliseconds, as the metadata retriever
     * returns them; every comparison divides them by 1000 first.
     */
    private long leftDuration, rightDuration;
    private CrystalSeekbar seekbar;
    private RangeSeekBar rangeSeekBar;
    private TextView startDurationText, endDurationText;
    private ImageView[] thumbnailViews;
    private Handler handler;
    private long currentSecond;
    private long duration;
    /**
     * Length in whole seconds taken from the file by initPlayer, not from the player; the seekbar
     * maximum, the range bar and every whole-video test use it.
     */
    private long totalDuration;
    private ChatDatabase activityHelper;
    private int draftId = -1;
    /**
     * Both are set back to "n" when the sound button is pressed and when the audio picker returns
     * no data.
     */
    private String soundFlag = "n";
    private String filterFlag = "n";
    private boolean fromDuet = false;
    private boolean hasRecordedParts = false;
    private boolean fromCeleb = false;
    private String originalVideoId;
    /**
     * Set from the picker's screen extra. While it stays "none", trackUploadDone sends an empty
     * JSON object with no sound fields.
     */
    private String soundSection = "none";
    private String soundId = "";
    private boolean videoEnded;
    /**
     * Polls the position once a second. Position 12500 ms gives currentSecond 12; with trimEnd 10
     * playback is paused there, otherwise the seekbar thumb moves to 12. The finally block reposts
     * even when paused, after the early return, or after an exception, so polling goes on until
     * stopSeekUpdater removes it.
     */
    Runnable seekUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                currentSecond = player.getCurrentPosition() / 1000;
                if (player.getPlayWhenReady()) {
                    // The test is on whole seconds and strictly greater, so with trimEnd 12 a tick
                    // pauses only once the position reaches 13000 ms.
                    if (currentSecond > trimEnd) {
                        Log.d("pause", "run: updateseekbar");
                        player.setPlayWhenReady(false);
                    } else {
                        seekbar.setValue((int) currentSecond).apply();
                    }
                } else {
                    return;
                }
            } finally {
                handler.postDelayed(seekUpdater, 1000);
            }
        }
    };

    /**
     * Hides the title and the status bar and, from KitKat, hides navigation in sticky immersive
     * mode. The listener puts the same flags back whenever the system clears the fullscreen bit,
     * so the preview returns to fullscreen after the bars have been swiped in.
     */
    public void setFullscreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            final View decorView = getWindow().getDecorView();
            decorView
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView
                                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                            }
                        }
                    });
        }
    }

    /**
     * Cuts the video at the trim points with one FFmpeg call that writes several outputs; each
     * output has its own -ss, -t or -to placed after the input, so each covers its own stretch.
     * When the whole video is selected nothing is cut and proceedToUpload runs at once. Playback
     * is paused first so the preview does not run on while the cut is made.
     */
    private void trimForFilter() {
        try {
            // Stays "y" for the three cutting cases and becomes "n" for the whole-video case, so
            // the exec block below is skipped.
            String command = "y";
            Log.d("pause", "videoTrimForFilterMethod: ");
            player.setPlayWhenReady(false);
            String[] complexCommand = new String[]{};
            if (trimStart == 0 && trimEnd != totalDuration) {
                // Start at 0 and an earlier end: with totalDuration 30 and range 0..20, the
                // selected piece 0..20 goes to trimmedVideoPath and the tail from 20 goes to
                // editorLastPath.
                complexCommand = new String[]{"ffmpeg", "-ss", VideoUtils.formatTime(trimStart), "-i", String.valueOf(Uri.parse(videoPath)), "-t", VideoUtils.formatTime(trimEnd), "-c:v", "libx264", "-c:a", "aac", "-strict", "experimental", "-b:a", "128k", AppConstants.trimmedVideoPath,
                        "-ss", VideoUtils.formatTime(trimEnd), "-c:v", "libx264", "-c:a", "aac", "-strict", "experimental", "-b:a", "128k", AppConstants.editorLastPath};
            } else if (trimStart != 0 && trimEnd == totalDuration) {
                // Later start and end at the last second: range 10..30 writes the head 0..10 to
                // editorPreviousPath and the selected piece 10..30 to trimmedVideoPath.
                complexCommand = new String[]{"ffmpeg", "-ss", "0", "-i", String.valueOf(Uri.parse(videoPath)), "-t", VideoUtils.formatTime(trimStart), "-c:v", "libx264", "-c:a", "aac", "-strict", "experimental", "-b:a", "128k", AppConstants.editorPreviousPath,
                        "-ss", VideoUtils.formatTime(trimStart), "-to", VideoUtils.formatTime(trimEnd), "-c:v", "libx264", "-c:a", "aac", "-strict", "experimental", "-b:a", "128k", AppConstants.trimmedVideoPath};
            } else if (trimStart != 0) {

                // Both ends inside the video: range 10..20 writes the head 0..10, the selected
                // piece 10..20 and the tail from 20, so three files are produced.
                complexCommand = new String[]{"ffmpeg", "-ss", "0", "-i", String.valueOf(Uri.parse(videoPath)), "-t", VideoUtils.formatTime(trimStart), "-c:v", "libx264", "-strict", "experimental", "-b:a", "128k", AppConstants.editorPreviousPath,
                        "-ss", VideoUtils.formatTime(trimStart), "-to", VideoUtils.formatTime(trimEnd), "-c:v", "libx264", "-strict", "experimental", "-b:a", "128k", AppConstants.trimmedVideoPath, "-ss", VideoUtils.formatTime(trimEnd), "-c:v",
                        "libx264", "-strict", "experimental", "-b:a", "128k", AppConstants.editorLastPath};
            } else {
                command = "n";
                proceedToUpload();
            }
            try {
                if (command.equalsIgnoreCase("y")) {
                    showProgress();
                    // On failure only the dialog closes: no file is handed on and the user stays
                    // here with playback paused. On success the dialog closes before
                    // FFmpegCmd.exit, and only then does the flow move on.
                    FFmpegCmd.exec(complexCommand, 0L, new VideoHandle.OnEditorListener() {
                        @Override
                        public void onFailure() {
                            TrimmerLog.log("onFailure");
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                        }

                        @Override
                        public void onProgress(float progress) {
                            TrimmerLog.log("onProgress");
                            progressDialog.setProgress((int) progress);
                        }

                        @Override
                        public void onSuccess() {
                            try {
                                TrimmerLog.log("onSuccess");
                                if (progressDialog.isShowing())
                                    progressDialog.dismiss();
                                FFmpegCmd.exit();
                                proceedToUpload();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Makes the same three-way cut into the same piece files as trimForFilter, but continues to
     * the audio picker instead of the upload step. The pieces it writes are the ones
     * finishSoundEdit later joins around the new middle. For a whole-video selection nothing is
     * cut and the picker opens at once.
     */
    private void trimForSound() {
        try {
            String command = "y";
            Log.d("pause", "videoTrimForSoundMethod: ");
            player.setPlayWhenReady(false);
            String[] complexCommand = new String[]{};
            if (trimStart == 0 && trimEnd != totalDuration) {
                complexCommand = new String[]{"ffmpeg", "-ss", VideoUtils.formatTime(trimStart), "-i", String.valueOf(Uri.parse(videoPath)), "-t", VideoUtils.formatTime(trimEnd), "-c:v", "libx264", "-c:a", "aac", "-strict", "experimental", "-b:a", "128k", AppConstants.trimmedVideoPath,
                        "-ss", VideoUtils.formatTime(trimEnd), "-c:v", "libx264", "-c:a", "aac", "-strict", "experimental", "-b:a", "128k", AppConstants.editorLastPath};
            } else if (trimStart != 0 && trimEnd == totalDuration) {
                complexCommand = new String[]{"ffmpeg", "-ss", "0", "-i", String.valueOf(Uri.parse(videoPath)), "-t", VideoUtils.formatTime(trimStart), "-c:v", "libx264", "-c:a", "aac", "-strict", "experimental", "-b:a", "128k", AppConstants.editorPreviousPath,
                        "-ss", VideoUtils.formatTime(trimStart), "-to", VideoUtils.formatTime(trimEnd), "-c:v", "libx264", "-c:a", "aac", "-strict", "experimental", "-b:a", "128k", AppConstants.trimmedVideoPath};
            } else if (trimStart != 0) {

                complexCommand = new String[]{"ffmpeg", "-ss", "0", "-i", String.valueOf(Uri.parse(videoPath)), "-t", VideoUtils.formatTime(trimStart), "-c:v", "libx264", "-strict", "experimental", "-b:a", "128k", AppConstants.editorPreviousPath,
                        "-ss", VideoUtils.formatTime(trimStart), "-to", VideoUtils.formatTime(trimEnd), "-c:v", "libx264", "-strict", "experimental", "-b:a", "128k", AppConstants.trimmedVideoPath, "-ss", VideoUtils.formatTime(trimEnd), "-c:v",
                        "libx264", "-strict", "experimental", "-b:a", "128k", AppConstants.editorLastPath};
            } else {
                command = "n";
                openAudioListing();
            }
            try {
                if (command.equalsIgnoreCase("y")) {
                    showProgress();
                    FFmpegCmd.exec(complexCommand, 0L, new VideoHandle.OnEditorListener() {
                        @Override
                        public void onFailure() {
                            TrimmerLog.log("onFailure");
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                        }

                        @Override
                        public void onProgress(float progress) {
                            TrimmerLog.log("onProgress");

                        }

                        @Override
                        public void onSuccess() {
                            try {
                                TrimmerLog.log("onSuccess");
                                if (progressDialog.isShowing())
                                    progressDialog.dismiss();
                                FFmpegCmd.exit();
                                openAudioListing();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once the new sound has been laid onto the middle piece. It picks the pieces to join
     * with the same tests as trimForSound, so the files it expects are the ones that were written:
     * of 30 s, range 0..20 joins middle and tail, 10..30 joins head and middle, 10..20 joins all
     * three. There is no whole-video branch because that path goes through mergeVideoClips. The
     * player is released first, and exportClips starts a new one from either its success or its
     * failure callback.
     */
    private void finishSoundEdit() {
        showProgress();
        releasePlayer();
        if (trimStart == 0 && trimEnd != totalDuration) {
            exportClips("", AppConstants.trimAudioVideoPath, AppConstants.editorLastPath, "sound");
        } else if (trimStart != 0 && trimEnd == totalDuration) {
            exportClips(AppConstants.editorPreviousPath, AppConstants.trimAudioVideoPath, "", "sound");
        } else if (trimStart != 0) {
            exportClips(AppConstants.editorPreviousPath, AppConstants.trimAudioVideoPath, AppConstants.editorLastPath, "sound");
        }
    }

    /**
     * The reply comes back to onActivityResult under VideoEditorActivity.audioRequestCode, where
     * the chosen sound is applied to the cut piece or to the whole video.
     */
    private void openAudioListing() {
        try {
            Intent intent = new Intent(this, AudioListingActivity.class);
            intent.putExtra("sources", "VideoPreview");
            intent.putExtra("from", "gallery");
            startActivityForResult(intent, VideoEditorActivity.audioRequestCode);
            overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an exit_alert event whose name is a JSON object naming the section; any failure is
     * only logged, so leaving the screen continues.
     */
    private void trackExitAlert() {
        try {
            VideoStats v = new VideoStats();
            v.setId("exit_alert");
            JSONObject json = new JSONObject();
            json.put("section", "gallery_upload");

            v.setName(json.toString());
            v.setDescription("videopreview");
            AppHelper.startEventUpload(this, v);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The sound fields are added only after a sound was picked on this screen, because
     * soundSection keeps "none" until onActivityResult sets it.
     */
    private void trackUploadDone() {
        try {
            VideoStats v = new VideoStats();
            v.setId("video_upload_done");
            JSONObject json = new JSONObject();
            if (!soundSection.equals("none")) {
                json.put("sound_id", soundId);
                json.put("section", soundSection);

            }
            v.setName(json.toString());
            v.setDescription("videopreview");
            AppHelper.startEventUpload(this, v);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the next numbered edit by joining the pieces written by trimForSound back around the
     * new middle piece. editIndex is advanced, and totalClipCount set to it, before the join starts, so the
     * output name already carries the new index. From editIndex 2 the result is
     * output-filteredfinaledited_3.mp4. Undo and redo later reopen that file by the same number.
     */
    private void exportClips(String firstVideoPath, String secondVideoPath, String lastVideoPath, String from) {
        try {
            editIndex++;
            totalClipCount = editIndex;
            File file = new File(AppConstants.appDirPath + "/output-filteredfinaledited_" + editIndex + ".mp4");
            ArrayList<VideoHandle.EpVideo> clipList = new ArrayList<>();
            VideoHandle.EpVideo firstClip, secondClip, lastClip;
            // An empty first path means the selection began at 0 and an empty last path means it
            // ran to the end; finishSoundEdit never passes both empty, so the join always has two
            // or three pieces.
            if (firstVideoPath.equalsIgnoreCase("")) {
                secondClip = new VideoHandle.EpVideo(secondVideoPath);
                lastClip = new VideoHandle.EpVideo(lastVideoPath);
                clipList.add(secondClip);
                clipList.add(lastClip);
            } else if (lastVideoPath.equalsIgnoreCase("")) {
                firstClip = new VideoHandle.EpVideo(firstVideoPath);
                secondClip = new VideoHandle.EpVideo(secondVideoPath);
                clipList.add(firstClip);
                clipList.add(secondClip);
            } else {
                firstClip = new VideoHandle.EpVideo(firstVideoPath);
                secondClip = new VideoHandle.EpVideo(secondVideoPath);
                lastClip = new VideoHandle.EpVideo(lastVideoPath);

                clipList.add(firstClip);
                clipList.add(secondClip);
                clipList.add(lastClip);
            }
            // Width and height come from the static fields read in onCreate, so every numbered
            // output takes the size of the video opened at launch; the bit rate is a fixed
            // 1180000.
            final VideoHandle.EpEditor.OutputOption builder = new VideoHandle.EpEditor.OutputOption(file.getPath());
            builder.setWidth(videoWidth);
            builder.setHeight(videoHeight);
            builder.outFormat = AppConstants.filteredPath2;
            builder.bitRate = 1180000;

            VideoHandle.EpEditor.merge(clipList, builder, new VideoHandle.OnEditorListener() {

                @Override
                public void onProgress(float progress) {
                    Log.d("Progress", "" + progress);

                }

                // The dialog is closed from whatever thread the merge reports on, while videoPath
                // is set before the player and view work is posted to the UI thread.
                @Override
                public void onSuccess() {
                    Log.d("Status", "Success");
                    try {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        videoPath = file.getPath();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // initPlayer runs setupTimeline, which resets the bar range
                                    // and trimEnd to the new file. The cut pieces are deleted only
                                    // after the joined file has been loaded, so a failed join
                                    // leaves them on disk.
                                    initPlayer();
                                    deleteTempFiles();
                                    // Without the celeb flag the whole file is selected. With it,
                                    // lastAppend plus recorded parts selects 0 to the right part's
                                    // length in seconds, and otherwise from the left part's length
                                    // to the end. Only the bar moves here, not trimStart or
                                    // trimEnd.
                                    if (!fromCeleb) {
                                        rangeSeekBar.setSelectedMinValue(0);
                                        rangeSeekBar.setSelectedMaxValue(totalDuration);
                                    } else if (lastAppend && hasRecordedParts) {
                                        rangeSeekBar.setSelectedMinValue(0);
                                        rangeSeekBar.setSelectedMaxValue(rightDuration / 1000);
                                    } else {
                                        rangeSeekBar.setSelectedMinValue(leftDuration / 1000);
                                        rangeSeekBar.setSelectedMaxValue(totalDuration);
                                    }
                                    updateUndoRedoButtons();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Gives back the number claimed before the join, so the next edit reuses it, and
                // totalClipCount follows it down. The player is rebuilt from the unchanged
                // videoPath, because finishSoundEdit released it.
                @Override
                public void onFailure() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (progressDialog.isShowing())
                                    progressDialog.dismiss();
                                editIndex--;
                                totalClipCount = editIndex;
                                updateUndoRedoButtons();
                                initPlayer();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes whole seconds and converts them to the player's milliseconds: 7 seeks to 7000 ms. Does
     * nothing before the first initPlayer has set the player.
     */
    private void seekPlayer(long seconds) {
        if (player != null) {
            player.seekTo(seconds * 1000);
        }
    }

    /**
     * Runs on every initPlayer call, so each load resets trimEnd, the range bar and the labels to
     * the new file and replaces the listeners on both bars. Thumbnails are filled half a second
     * later on the calling thread's looper, one frame at each eighth of the length: totalDuration
     * 40 asks for frames at 5, 10 and so on up to 40. When recorded parts are present it reads
     * both part lengths and limits the editable range to one of them.
     */
    private void setupTimeline() {
        try {
            // Integer division: a 7-second video gives 0, so all eight thumbnails ask for the
            // frame at 0.
            final long second = (totalDuration / 8);

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    int i = 1;
                    for (ImageView image : thumbnailViews) {
                        image.setImageBitmap(VideoUtils.getVideoFrame(VideoMultieditingPreviewActivity.this, Uri.parse(videoPath), second * i));
                        i++;
                    }
                    rangeSeekBar.setVisibility(View.VISIBLE);
                    startDurationText.setVisibility(View.VISIBLE);
                    endDurationText.setVisibility(View.VISIBLE);
                }
            }, 500);

            seekbar.setMax(totalDuration).apply();
            trimEnd = totalDuration;
            rangeSeekBar.setRange(0, totalDuration);
            endDurationText.setText(VideoUtils.formatTimeOmitZeroHours(totalDuration));
            startDurationText.setText(VideoUtils.formatTimeOmitZeroHours(0));
            if (hasRecordedParts) {
                // Metadata durations are millisecond strings. A missing value makes parseLong
                // throw; the outer catch only logs it, and the bar listeners below are then not
                // set for this load.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(leftVideoPath);
                String leftMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                retriever.release();
                leftDuration = Long.parseLong(leftMs);
                MediaMetadataRetriever rightRetriever = new MediaMetadataRetriever();
                rightRetriever.setDataSource(rightVideoPath);
                String rightMs = rightRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                rightRetriever.release();
                rightDuration = Long.parseLong(rightMs);
                Log.d("RecodedVideoPart", "setImageBitmaps: " + leftDuration / 1000 + "  " + rightDuration / 1000 + "  " + totalDuration);
                // Only the right part, at the start, can be edited: rightDuration 12600 gives a
                // selection of 0..12 and trimEnd 12.
                if (lastAppend) {
                    rangeSeekBar.setSelectedMinValue(0);
                    rangeSeekBar.setSelectedMaxValue(rightDuration / 1000);
                    trimStart = 0;
                    trimEnd = rightDuration / 1000;
                    endDurationText.setText(VideoUtils.formatTimeOmitZeroHours(rightDuration / 1000));
                    startDurationText.setText(VideoUtils.formatTimeOmitZeroHours(0));
                } else {
                    // Otherwise only the stretch after the left part can be edited. leftDuration
                    // 7400 puts the bar start at 7 but trimStart at 8, one second past the shown
                    // start.
                    rangeSeekBar.setSelectedMinValue(leftDuration / 1000);
                    rangeSeekBar.setSelectedMaxValue(totalDuration);
                    trimStart = (leftDuration / 1000) + 1;
                    trimEnd = totalDuration;
                    endDurationText.setText(VideoUtils.formatTimeOmitZeroHours(trimEnd));
                    startDurationText.setText(VideoUtils.formatTimeOmitZeroHours(leftDuration / 1000));
                }
            }
            rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeChangeListener() {

                // The values arrive as Object and are cast to int, so the bar must report Integer
                // values. The player jumps to the new start before trimStart is updated, so the
                // test catches a move of the left thumb, while a move of the right thumb alone
                // normally leaves playback where it is.
                @Override
                public void onRangeChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                    try {
                        int min = (int) minValue;
                        int max = (int) maxValue;
                        if (trimStart != min) {
                            seekPlayer(min);
                        }
                        // With lastAppend the end may not pass the right part's length. A span
                        // under five seconds is widened by moving the start back, or, if that
                        // would reach 0 or below, by moving the end out. With rightDuration 20000,
                        // 10..12 becomes 7..12 and 0..3 becomes 0..5.
                        if (hasRecordedParts && lastAppend) {
                            if (max <= (rightDuration / 1000)) {
                                if ((max - min < 5)) {
                                    int newMin = max - 5;
                                    if (newMin > 0) {
                                        rangeSeekBar.setSelectedMinValue(newMin);
                                        trimEnd = max;
                                        trimStart = newMin;
                                        min = newMin;
                                    } else {
                                        max = min + 5;
                                        rangeSeekBar.setSelectedMaxValue(max);
                                        trimEnd = max;
                                        trimStart = min;
                                    }
                                } else {
                                    trimEnd = max;
                                    trimStart = min;
                                }
                            } else {
                                // An end past the right part is snapped back with a toast, and
                                // trimStart and trimEnd keep their earlier values.
                                rangeSeekBar.setSelectedMaxValue(rightDuration / 1000);
                                Toast.makeText(VideoMultieditingPreviewActivity.this, "Edit only recorded video", Toast.LENGTH_SHORT).show();
                            }
                        } else if (hasRecordedParts) {
                            // With recorded parts but no lastAppend, the start may not go before
                            // the end of the left part. Short spans grow forward unless that would
                            // reach totalDuration, in which case the start moves back. With
                            // totalDuration 30, 12..14 becomes 12..17 and 27..29 becomes 24..29.
                            if (min >= leftDuration / 1000) {
                                if ((max - min < 5)) {
                                    int newMax = min + 5;
                                    if (newMax < totalDuration) {
                                        rangeSeekBar.setSelectedMaxValue(newMax);
                                        trimEnd = newMax;
                                        trimStart = min;
                                        max = newMax;
                                    } else {
                                        min = max - 5;
                                        rangeSeekBar.setSelectedMinValue(min);
                                        trimEnd = max;
                                        trimStart = min;
                                    }
                                } else {
                                    trimEnd = max;
                                    trimStart = min;
                                }

                            } else {
                                // A start inside the left part is snapped to its end with a toast,
                                // and the trim fields keep their earlier values.
                                rangeSeekBar.setSelectedMinValue(leftDuration / 1000);
                                Toast.makeText(VideoMultieditingPreviewActivity.this, "Edit only recorded video", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // With no recorded parts a short span is always widened by pushing the
                            // end: 12..14 becomes 12..17.
                            if (max - min < 5) {
                                max = min + 5;
                                rangeSeekBar.setSelectedMaxValue(max);
                                trimEnd = max;
                                trimStart = min;
                            } else {
                                trimEnd = max;
                                trimStart = min;
                            }
                        }
                        // The labels show min and max after any widening done above.
                        startDurationText.setText(VideoUtils.formatTimeOmitZeroHours(min));
                        endDurationText.setText(VideoUtils.formatTimeOmitZeroHours(max));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Runs when the user lets go of the position seekbar, and only outside the celeb flow.
            // Inside the open interval between trimStart and trimEnd the player seeks there. Past
            // trimEnd only the thumb snaps back, with no seek; before trimStart the thumb snaps to
            // trimStart and the player follows only while playing. A release exactly on trimStart
            // or trimEnd matches no branch and changes nothing.
            seekbar.setOnSeekbarFinalValueListener(new SeekbarValueListener() {
                @Override
                public void onFinalValue(Number value) {
                    try {
                        if (!fromCeleb) {
                            // Casting the Number to long unboxes it as a Long, so the seekbar must
                            // deliver Long values; any other type throws here, and the catch below
                            // only logs it.
                            long progress = (long) value;
                            if (progress < trimEnd && progress > trimStart) {
                                seekPlayer(progress);
                            } else {
                                if (progress > trimEnd) {
                                    seekbar.setValue((int) trimEnd).apply();
                                } else if (progress < trimStart) {
                                    seekbar.setValue((int) trimStart).apply();
                                    if (player.getPlayWhenReady()) {
                                        seekPlayer(trimStart);
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every call builds a new non-cancelable dialog and stores it in progressDialog, so the field
     * refers only to the newest one.
     */
    private void showProgress() {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one tick on the calling thread, and that tick posts the next to handler, so this starts
     * a once-a-second loop. It is called each time the player becomes ready, and each call starts
     * its own chain of posts; stopSeekUpdater removes every pending post of the runnable at once.
     */
    void runSeekUpdater() {
        try {
            seekUpdater.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void stopSeekUpdater() {
        try {
            handler.removeCallbacks(seekUpdater);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteTempFiles() {
        // Resetting outputCounter here means a later deleteOutputFile starts its scan from the
        // first numbered output.
        outputCounter = 0;
        // These are the fixed-name pieces written by the FFmpeg cut and the sound step. Each one
        // is checked for existence first, so a missing piece is simply skipped.
        File file = new File(AppConstants.outputVideoPath);
        File file_1 = new File(AppConstants.trimmedVideoPath);
        File file_2 = new File(AppConstants.trimAudioVideoPath);
        File file_3 = new File(AppConstants.editorPreviousPath);
        File file_4 = new File(AppConstants.editorLastPath);
        if (file.exists()) {
            file.delete();
        }
        if (file_3.exists()) {
            file_3.delete();
        }
        if (file_4.exists()) {
            file_4.delete();
        }
        if (file_1.exists()) {
            file_1.delete();
        }
        if (file_2.exists()) {
            file_2.delete();
        }
    }

    /**
     * Reads the editor FeatureConfig, stored as JSON in shared preferences, and fills
     * AppConstants.sharedPrefs first if it is still null. A missing key gives a null string, which
     * Gson turns into a null config and so leads to the upload branch. On that branch filteredPath
     * is the current file when the whole video is selected and the cut middle piece otherwise, and
     * then VideoUploadActivity opens.
     */
    public void proceedToUpload() {
        if (AppConstants.sharedPrefs == null) {
            AppConstants.sharedPrefs = AppHelper.getPreferences(this);
        }
        String configStr = AppConstants.sharedPrefs.getString(AppConstants.editorConfigKey, null);
        Gson gson = new Gson();
        FeatureConfig features = gson.fromJson(configStr, FeatureConfig.class);
        if (features != null && features.isLoadVideoSdk()) {
            applySavedSounds(features.getFeatures());
        } else {
            if (trimStart == 0 && trimEnd == totalDuration) {
                AppConstants.filteredPath = videoPath;
            } else {
                AppConstants.filteredPath = AppConstants.trimmedVideoPath;
            }
            Intent intent = new Intent(this, VideoUploadActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    private void applySavedSounds(List<?> allSavedSound) {
    }

    /**
     * Replaces the sound of the whole current file. Like exportClips it claims the next edit
     * number first, so the output is the numbered file carrying the new N. doInBackground is
     * called directly, so its dialog shows on this thread and the mp4 work runs on the Thread it
     * starts.
     */
    public void mergeVideoClips() {
        String audioPath = AppConstants.appDirPath + "/" + AppConstants.selectedAudioFileName;
        editIndex++;
        totalClipCount = editIndex;
        File file = new File(AppConstants.appDirPath + "/output-filteredfinaledited_" + editIndex + ".mp4");
        new VideoMergeTask(this).doInBackground(audioPath, videoPath, file.getPath());
    }

    /**
     * Lays the chosen sound onto the cut middle piece and writes the result to a fixed file in
     * appDirPath; the task then hands over to finishSoundEdit, whose exportClips call claims the
     * edit number. Because doInBackground is invoked directly rather than through execute,
     * onPreExecute never runs on this path.
     */
    public void mergeAudioWithVideo() {
        String audioPath = AppConstants.appDirPath + "/" + AppConstants.selectedAudioFileName;
        String videoPath = AppConstants.trimmedVideoPath;
        String outputPath = AppConstants.appDirPath + "/Vidlark_outputtrimaudiowithvideo.mp4";
        new AudioMergeTask(this).doInBackground(audioPath, videoPath, outputPath);
    }

    /**
     * Swaps the sound track of one mp4 for another audio file using mp4parser. The fields carry
     * the arguments from doInBackground to mergeRunnable, which does the work on its own Thread
     * and then reloads the outer activity's preview with the output.
     */
    public class VideoMergeTask extends AsyncTask<String, String, String> {

        String inputPath;
        String videoPath;
        String outputPath;
        public int requestCode = 231;
        ProgressDialog progressDialog;
        Activity activity;


        public VideoMergeTask(Activity activity) {
            this.activity = activity;
            // Created here rather than in onPreExecute, so the dialog exists even when
            // doInBackground is called directly.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please Wait...");
        }

        /**
         * Cuts the new audio to the video's length, which is the movie header duration over its
         * timescale, for example 30030 over 1000 gives 30.03 s. Walking the audio samples while
         * summing their durations, startSample stays 0 because startTime is fixed at 0, and
         * endSample ends at the last sample starting at or before the video length. At timescale
         * 44100 with 1024-tick samples and a 10 s video, sample 430 starts at 9.984 s and sample
         * 431 at 10.008 s, so endSample is 430. An IOException while reading the video returns the
         * audio uncut.
         */
        public Track cropTrack(String videoFile, Track audioTrack) {
            try {
                IsoFile isoFile = new IsoFile(videoFile);
                double lengthInSeconds = (double) isoFile.getMovieBox().getMovieHeaderBox().getDuration() / isoFile.getMovieBox().getMovieHeaderBox().getTimescale();
                isoFile.close();
                long[] sampleDurations = audioTrack.getSampleDurations();
                long timescale = audioTrack.getTrackMetaData().getTimescale();
                long startTime = 0;
                long currentSample = 0;
                double currentTime = 0;
                double lastTime = -1;
                long startSample = -1;
                long endSample = -1;

                for (int i = 0; i < sampleDurations.length; i++) {
                    long delta = sampleDurations[i];
                    // The currentTime greater than lastTime test skips samples of zero duration,
                    // which start at the same time as the sample before.
                    if (currentTime > lastTime && currentTime <= startTime) {
                        // current sample is still before the new starttime
                        startSample = currentSample;
                    }
                    // When the audio is shorter than the video every sample passes, and endSample
                    // becomes the last index.
                    if (currentTime > lastTime && currentTime <= lengthInSeconds) {
                        // current sample is after the new start time and still before the new endtime
                        endSample = currentSample;
                    }
                    lastTime = currentTime;
                    currentTime += (double) delta / (double) timescale;
                    currentSample++;
                }

                return new CroppedTrack(audioTrack, startSample, endSample);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return audioTrack;
        }

        /**
         * Takes the audio path, the video path and the output path, in that order, and moves the
         * work to a new Thread, always returning null. A failure to show the dialog is ignored, so
         * the merge still starts.
         */
        @Override
        public String doInBackground(String... strings) {
            try {
                progressDialog.show();
            } catch (Exception e) {
                // ignored
            }
            inputPath = strings[0];
            videoPath = strings[1];
            outputPath = strings[2];
            new Thread(mergeRunnable).start();
            return null;
        }

        /**
         * Runs on its own Thread. Only tracks whose handler is "soun" or "vide" reach the result,
         * so any other track of the video is left out; each group is wrapped in an AppendTrack,
         * and the sound group is added first. On any exception the dialog is dismissed and
         * videoPath is not changed, so the preview keeps the previous file.
         */
        public Runnable mergeRunnable = new Runnable() {
            @Override
            public void run() {
                Movie video = null;
                try {
                    video = MovieCreator.build(videoPath);
                    List<Track> tracks = new ArrayList<>();
                    // keep every track of the video except its sound
                    for (Track track : video.getTracks()) {
                        if (!"soun".equals(track.getHandler())) {
                            tracks.add(track);
                        }
                    }

                    // the new sound is read as raw AAC, or else as the first track of an mp4
                    Track audioTrack = null;
                    FileDataSourceImpl aacSource = null;
                    try {
                        aacSource = new FileDataSourceImpl(inputPath);
                        audioTrack = new AACTrackImpl(aacSource);
                    } catch (Exception e) {
                        if (aacSource != null) {
                            aacSource.close();
                        }
                        // The fallback opens the file as an mp4 and uses its first track, whatever
                        // its handler is; that track then lands in the sound or video group by its
                        // own handler.
                        audioTrack = MovieCreator.build(inputPath).getTracks().get(0);
                    }
                    tracks.add(cropTrack(videoPath, audioTrack));


                    //video tracks
                    List<Track> vide = new LinkedList<>();

                    //audio tracks
                    List<Track> soun = new LinkedList<>();
                    for (Track t : tracks) {
                        if (t.getHandler().equals("soun")) {
                            soun.add(t);
                        }
                        if (t.getHandler().equals("vide")) {
                            vide.add(t);
                        }
                    }

                    Movie result = new Movie();

                    if (soun.size() > 0) {
                        result.addTrack(new AppendTrack(soun.toArray(new Track[0])));
                    }
                    if (vide.size() > 0) {
                        result.addTrack(new AppendTrack(vide.toArray(new Track[0])));
                    }

                    Container out = new DefaultMp4Builder().build(result);
                    FileOutputStream fos = new FileOutputStream(new File(outputPath));
                    FileChannel fc = fos.getChannel();
                    try {
                        out.writeContainer(fc);
                    } finally {
                        fc.close();
                    }
                    // Dismissing may throw once the dialog is no longer attached; the finally
                    // block still hands the new path to the activity.
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        // ignored
                    } finally {
                        try {
                            // The outer videoPath is set from this worker thread before the
                            // UI-thread post that reloads the player from it; deleteTempFiles then
                            // clears any cut pieces still on disk.
                            VideoMultieditingPreviewActivity.this.videoPath = outputPath;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        releasePlayer();
                                        initPlayer();
                                        deleteTempFiles();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        };

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }

    /**
     * Makes the same sound swap as VideoMergeTask, but on the cut middle piece; instead of
     * reloading the preview it passes control to finishSoundEdit, which joins the pieces. Its
     * dialog is created only in onPreExecute.
     */
    public class AudioMergeTask extends AsyncTask<String, String, String> {

        String inputPath;
        String videoPath;
        String outputPath;
        public int requestCode = 231;
        ProgressDialog progressDialog;
        Activity activity;


        public AudioMergeTask(Activity activity) {
            this.activity = activity;
        }

        /**
         * Makes the same cut of the audio as VideoMergeTask.cropTrack, but measured on the middle
         * piece, so the new sound ends with it: a 10 s piece keeps audio up to the sample starting
         * at or before 10 s.
         */
        public Track cropTrack(String videoFile, Track audioTrack) {
            try {
                IsoFile isoFile = new IsoFile(videoFile);

                double lengthInSeconds = (double) isoFile.getMovieBox().getMovieHeaderBox().getDuration() / isoFile.getMovieBox().getMovieHeaderBox().getTimescale();
                isoFile.close();
                long[] sampleDurations = audioTrack.getSampleDurations();
                long timescale = audioTrack.getTrackMetaData().getTimescale();
                long startTime = 0;
                long currentSample = 0;
                double currentTime = 0;
                double lastTime = -1;
                long startSample = -1;
                long endSample = -1;

                for (int i = 0; i < sampleDurations.length; i++) {
                    long delta = sampleDurations[i];
                    if (currentTime > lastTime && currentTime <= startTime) {
                        // current sample is still before the new starttime
                        startSample = currentSample;
                    }
                    if (currentTime > lastTime && currentTime <= lengthInSeconds) {
                        // current sample is after the new start time and still before the new endtime
                        endSample = currentSample;
                    }
                    lastTime = currentTime;
                    currentTime += (double) delta / (double) timescale;
                    currentSample++;
                }

                return new CroppedTrack(audioTrack, startSample, endSample);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return audioTrack;
        }

        /**
         * mergeAudioWithVideo calls this directly, so only this body runs: it stores the three
         * paths and starts the work on a new Thread.
         */
        @Override
        public String doInBackground(String... strings) {

            inputPath = strings[0];
            videoPath = strings[1];
            outputPath = strings[2];
            new Thread(mergeRunnable).start();
            return null;
        }

        /**
         * On failure only the stack trace is logged, so finishSoundEdit is not reached, the
         * preview keeps the current file and the cut pieces stay on disk.
         */
        public Runnable mergeRunnable = new Runnable() {
            @Override
            public void run() {
                Movie video = null;
                try {
                    video = MovieCreator.build(videoPath);
                    List<Track> tracks = new ArrayList<Track>();
                    // keep every track of the video except its sound
                    for (Track track : video.getTracks()) {
                        if (!"soun".equals(track.getHandler())) {
                            tracks.add(track);
                        }
                    }

                    // the new sound is read as raw AAC, or else as the first track of an mp4
                    Track audioTrack = null;
                    FileDataSourceImpl aacSource = null;
                    try {
                        aacSource = new FileDataSourceImpl(inputPath);
                        audioTrack = new AACTrackImpl(aacSource);
                    } catch (Exception e) {
                        if (aacSource != null) {
                            aacSource.close();
                        }
                        audioTrack = MovieCreator.build(inputPath).getTracks().get(0);
                    }
                    tracks.add(cropTrack(videoPath, audioTrack));


                    //video tracks
                    List<Track> vide = new LinkedList<>();

                    //audio tracks
                    List<Track> soun = new LinkedList<>();
                    for (Track t : tracks) {
                        if (t.getHandler().equals("soun")) {
                            soun.add(t);
                        }
                        if (t.getHandler().equals("vide")) {
                            vide.add(t);
                        }
                    }

                    Movie result = new Movie();

                    if (soun.size() > 0) {
                        result.addTrack(new AppendTrack(soun.toArray(new Track[0])));
                    }
                    if (vide.size() > 0) {
                        result.addTrack(new AppendTrack(vide.toArray(new Track[0])));
                    }

                    Container out = new DefaultMp4Builder().build(result);
                    FileOutputStream fos = new FileOutputStream(new File(outputPath));
                    FileChannel fc = fos.getChannel();
                    try {
                        out.writeContainer(fc);
                    } finally {
                        fc.close();
                    }
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        // the dialog may not have been created
                    } finally {
                        // finishSoundEdit shows a dialog, releases the player and starts the join,
                        // so it is posted to the UI thread instead of running on this worker
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finishSoundEdit();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }

        /**
         * Runs only when the task is started through execute.
         */
        @Override
        protected void onPreExecute() {
            try {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("Please Wait...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }
    }

    /**
     * Number of the last output file checked by deleteOutputFile. It carries over between calls,
     * so a later scan starts after it.
     */
    int outputCounter = 0;

    /**
     * Deletes output-filteredfinaledited_1.mp4, _2 and so on, recursing while each next file
     * exists, and stops at the first gap. With files 1, 2, 3 and 5 present it removes 1 to 3,
     * leaves 5, and outputCounter ends at 4; a later call without a reset starts checking at 5.
     */
    public void deleteOutputFile() {
        outputCounter++;
        File file = new File(AppConstants.appDirPath + "/output-filteredfinaledited_" + outputCounter + ".mp4");

        if (file.exists()) {
            file.delete();
            deleteOutputFile();
        }
    }


    /**
     * Detaches this activity as a listener before releasing, so the released player sends no more
     * callbacks here. The field keeps the released instance until initPlayer replaces it.
     */
    public void releasePlayer() {
        try {
            if (player != null) {
                player.removeListener(this);
                player.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh player for videoPath on every call, so callers release the previous one
     * first. The timeline is set up from totalDuration read from the file, because the player's
     * duration is not known right after prepare; onPlaybackStateChanged refreshes duration once
     * the player is ready. The field is set only at the end, after the player has been attached to
     * the view and told to play.
     */
    public void initPlayer() {
        SimpleExoPlayer newPlayer = KotlinUtils.createPlayer(VideoMultieditingPreviewActivity.this);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "Vidlark"));
        com.google.android.exoplayer2.extractor.DefaultExtractorsFactory extractorsFactory = new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory().setMp4ExtractorFlags(1);
        MediaItem mediaItem = new MediaItem.Builder().setUri(Uri.parse(videoPath)).build();
        // Prepare the player with the source.
        newPlayer.setMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(mediaItem));
        newPlayer.prepare();
        newPlayer.addListener(this);
        duration = newPlayer.getDuration() / 1000;
        totalDuration = VideoUtils.getVideoDurationSeconds(VideoMultieditingPreviewActivity.this, Uri.parse(videoPath));
        setupTimeline();

        playerView = findViewById(R.id.playerview);
        playerView.setPlayer(newPlayer);

        newPlayer.setPlayWhenReady(true);
        player = newPlayer;
    }

    /**
     * Errors are only shown as a toast; the player and videoPath are left as they are.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Toast.makeText(this, "error" + error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each time the player becomes ready, which also happens again after a seek or after
     * buffering, the duration is refreshed and runSeekUpdater is called.
     */
    @Override
    public void onPlaybackStateChanged(int playbackState) {
        try {
            switch (playbackState) {
                case 3: // ready
                    videoEnded = false;
                    duration = player.getDuration() / 1000;
                    runSeekUpdater();
                    TrimmerLog.log("onPlayerStateChanged: Ready to play.");
                    break;

                case 2: // buffering
                    TrimmerLog.log("onPlayerStateChanged: Buffering video.");
                    break;

                case 4: // ended
                    TrimmerLog.log("onPlayerStateChanged: Video ended.");
                    videoEnded = true;
                    break;

                case 1: // idle
                    TrimmerLog.log("onPlayerStateChanged: Player.STATE_IDLE");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Toast.makeText(this, "Repeat mode change", Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles the audio picker reply. With data and isSelected "yes" it records the sound for
     * tracking, then applies it to the whole file through mergeVideoClips when the whole range is
     * selected, or to the cut middle piece through mergeAudioWithVideo otherwise, storing the
     * sound id as "null" in that case. A reply with no data clears both flags and deletes the cut
     * pieces.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VideoEditorActivity.audioRequestCode) {
            if (data != null) {
                String sound = data.getStringExtra("isSelected");
                if (sound.equals("yes")) {
                    try {
                        soundSection = data.getStringExtra("screen");
                        soundId = data.getStringExtra("sound_id");
                        AppConstants.soundName = AppConstants.selectedSoundName = data.getStringExtra("sound_name");
                        if (trimStart == 0 && trimEnd == totalDuration) {

                            AppConstants.soundId = AppConstants.selectedSoundId = data.getStringExtra("sound_id");
                            mergeVideoClips();
                        } else {
                            AppConstants.soundId = AppConstants.selectedSoundId = "null";
                            mergeAudioWithVideo();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs at once: after mergeVideoClips editIndex is already advanced, while the
                // range path advances it later inside exportClips, which refreshes the buttons
                // again.
                updateUndoRedoButtons();
            } else {
                soundFlag = "n";
                filterFlag = "n";
                deleteTempFiles();
            }
        } else if (resultCode == RESULT_OK && requestCode == this.requestCode) {


        } else if (resultCode == RESULT_CANCELED && requestCode == this.requestCode) {
            deleteTempFiles();
            updateUndoRedoButtons();
        }

    }

    /**
     * Asks for confirmation because leaving deletes the edits. On yes it stops playback and the
     * wake lock through onStop, logs the exit event, deletes the numbered outputs and the cut
     * pieces, and for a draft reopens the editor with the draft's original path, sound and model.
     * In every case it then returns RESULT_OK with the selected sound name and finishes.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog)
                .setTitle("Alert")
                .setMessage("Are you Sure? if you Go back you can't undo this action")
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onStop();
                        dialog.dismiss();
                        trackExitAlert();
                        // The scan starts at outputCounter plus one, which is 1 after any
                        // successful edit, since both edit paths call deleteTempFiles and that
                        // resets the counter.
                        deleteOutputFile();
                        deleteTempFiles();
                        if (fromDraft) {
                            Intent intent = new Intent(VideoMultieditingPreviewActivity.this, VideoEditorActivity.class);
                            intent.putExtra("video_duration", videoDuration);
                            intent.putExtra("sources", "VideoUploadActivity");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("fromDraft", true);
                            // A sound id of "null" is the marker stored when no sound applies, and
                            // it is sent on as an empty isSelected.
                            intent.putExtra("isSelected", AppConstants.selectedSoundId.equalsIgnoreCase("null") ? "" : "yes");
                            intent.putExtra("sound_name", AppConstants.selectedSoundName);
                            intent.putExtra("sound_id", AppConstants.selectedSoundId);
                            intent.putExtra("video_path", originalVideoPath);
                            intent.putExtra("sound_path", getIntent().getExtras().getString("sound_path"));
                            intent.putExtra("draft_id", draftId);
                            intent.putExtra("draft_model", (Serializable) getIntent().getExtras().get("draft_model"));
                            startActivity(intent);
                            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

                        }
                        // This part also runs for drafts, after the editor has been started, so
                        // the caller still gets a result.
                        Intent intent = getIntent();
                        intent.putExtra("sound_name", AppConstants.selectedSoundName);
                        intent.putExtra("isSelected", "yes");
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Goback:
                onBackPressed();
                overridePendingTransition(R.anim.in_from_top, R.anim.out_from_bottom);
                break;
            // Resets both flags and starts the flow that cuts the video and then opens the picker.
            case R.id.btnsound:
                soundFlag = "n";
                filterFlag = "n";
                trimForSound();

                break;
            // Shown only when the stored FeatureConfig enables the video SDK; the cut then
            // continues to proceedToUpload instead of the picker.
            case R.id.btnfilter:
                if (player != null) {
                    Log.d("pause", "onClick: btnfilter");
                    player.setPlayWhenReady(false);
                }
                trimForFilter();
                break;
            // Hands the current state to the upload screen: the file now shown, totalClipCount as
            // the edit count, which may be above editIndex after an undo, the duet and celeb paths
            // and, for drafts, the draft model. This screen is not finished, so it stays
            // underneath.
            case R.id.finish: {
                trackUploadDone();
                Intent intent = new Intent(this, VideoUploadActivity.class);
                intent.putExtra("sources", "VideoMultieditingPreviewActivity");
                intent.putExtra(AppConstants.editorConfigKey, true);
                intent.putExtra("video_duration", videoDuration);
                intent.putExtra("draft_id", draftId);
                intent.putExtra(AppConstants.clipCountKey, clipCount);
                intent.putExtra("total_video_clips", totalClipCount);
                intent.putExtra("originalVideoId", originalVideoId);
                intent.putExtra("fromCeleb", fromCeleb);
                intent.putExtra("left", leftVideoPath);
                intent.putExtra("right", rightVideoPath);
                intent.putExtra("video_path", videoPath);
                try {
                    if (fromDraft)
                        intent.putExtra("draft_model", (Serializable) getIntent().getExtras().get("draft_model"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent.putExtra("fromDraft", fromDraft);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

            }
            break;
            // Steps back one edit and reloads. Index 0 is the original. Draft indexes up to the
            // draft's status map to saved draft clips named from the music path with _N inserted
            // before ".MP4", so a.MP4 at index 2 becomes a_2.MP4 in the private VideoClips
            // directory. Higher indexes use the numbered output files. totalClipCount is kept, so
            // redo becomes available.
            case R.id.iv_undo: {
                // The undo button is invisible, and so cannot be clicked, while editIndex is 0, so
                // this cannot go below 0 from the button.
                editIndex--;
                updateUndoRedoButtons();
                releasePlayer();
                if (editIndex == 0) {
                    videoPath = originalVideoPath;
                } else {
                    if (fromDraft && editIndex <= draft.getStatus()) {
                        String uploadLocalPath = draft.getMusicPath();
                        ContextWrapper cw = new ContextWrapper(this);
                        File directory = cw.getDir("VideoClips", Context.MODE_PRIVATE);
                        uploadLocalPath = uploadLocalPath.replace(".MP4", "_" + editIndex + ".MP4");
                        File localPath = new File(directory, "/" + uploadLocalPath);
                        videoPath = localPath.getAbsolutePath();
                    } else {
                        videoPath = new File(AppConstants.appDirPath + "/output-filteredfinaledited_" + editIndex + ".mp4").getAbsolutePath();
                    }
                }
                // onClick already runs on the UI thread, so runOnUiThread runs initPlayer straight
                // away.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            initPlayer();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            break;
            // Mirror of undo with the same draft and numbered-file mapping. The redo button is
            // visible only while totalClipCount is above editIndex, so the new index stays within
            // the edits made since launch or saved in the draft.
            case R.id.iv_redo: {
                editIndex++;
                updateUndoRedoButtons();
                releasePlayer();
                if (fromDraft && editIndex <= draft.getStatus()) {
                    String uploadLocalPath = draft.getMusicPath();
                    ContextWrapper cw = new ContextWrapper(this);
                    File directory = cw.getDir("VideoClips", Context.MODE_PRIVATE);
                    uploadLocalPath = uploadLocalPath.replace(".MP4", "_" + editIndex + ".MP4");
                    File localPath = new File(directory, "/" + uploadLocalPath);
                    videoPath = localPath.getAbsolutePath();
                } else {
                    videoPath = new File(AppConstants.appDirPath + "/output-filteredfinaledited_" + editIndex + ".mp4").getAbsolutePath();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            initPlayer();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            break;
        }

    }

    /**
     * Reads the launch extras into the fields, works out which file to show first, finds the views
     * and then starts the player. Any sound passed in the extras is applied last, once initPlayer
     * has set trimEnd and totalDuration.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setFullscreen calls requestWindowFeature, which has to happen before setContentView.
        setFullscreen();
        setContentView(R.layout.activity_videorecord_preview);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
            // The timeout lets the lock lapse after 10 minutes even if onDestroy never releases
            // it. onStop releases it and onResume acquires it again.
            wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
        }
        activityHelper = new ChatDatabase(this);
        if (AppConstants.sharedPrefs == null) {
            AppConstants.sharedPrefs = AppHelper.getPreferences(this);
        }
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            // Without a video_path extra, or with no extras at all, the shared outputVideoPath2 is
            // used.
            if (intent.getExtras().containsKey("video_path")) {
                videoPath = intent.getStringExtra("video_path");
            } else {
                videoPath = AppConstants.outputVideoPath2;
            }
            if (intent.getExtras().containsKey("isMultiSpeed")) {
                isMultiSpeed = intent.getBooleanExtra("isMultiSpeed", false);
            }
            if (getIntent().getExtras() != null)
                if (getIntent().hasExtra("sources"))
                    launchSource = getIntent().getStringExtra("sources");
            if (getIntent().hasExtra(AppConstants.clipCountKey))
                clipCount = getIntent().getExtras().getInt(AppConstants.clipCountKey);
            // Only the presence of fromDuet matters, not its value.
            if (getIntent().hasExtra("fromDuet")) {
                fromDuet = true;
                leftVideoPath = getIntent().getStringExtra("left");
                rightVideoPath = getIntent().getStringExtra("right");
            }
            if (getIntent().hasExtra("fromCeleb")) {
                fromCeleb = getIntent().getBooleanExtra("fromCeleb", false);
                lastAppend = getIntent().getBooleanExtra("lastAppend", false);
                leftVideoPath = getIntent().getStringExtra("left");
                rightVideoPath = getIntent().getStringExtra("right");
                originalVideoId = getIntent().getStringExtra("originalVideoId");
            }
            // For duets the length goes to duetVideoDuration, so videoDuration stays 0, and 0 is
            // what finish and back pass on.
            if (getIntent().hasExtra("video_duration") && !fromDuet)
                videoDuration = getIntent().getIntExtra("video_duration", 0);
            else if (fromDuet)
                duetVideoDuration = getIntent().getIntExtra("video_duration", 0);

            if (getIntent().hasExtra("draft_id")) draftId = getIntent().getIntExtra("draft_id", -1);

            if (getIntent().hasExtra("fromDraft")) {
                fromDraft = getIntent().getBooleanExtra("fromDraft", false);
            }
        } else {
            videoPath = AppConstants.outputVideoPath2;
        }
        try {
            // The size feeds the static fields used by exportClips; on failure they keep whatever
            // an earlier read stored.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(String.valueOf(videoPath));
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            retriever.release();
            videoWidth = Integer.parseInt(width);
            videoHeight = Integer.parseInt(height);
        } catch (Exception e) {

            e.printStackTrace();
        }
        findViewById(R.id.Goback).setOnClickListener(this);
        soundButton = findViewById(R.id.btnsound);
        filterButton = findViewById(R.id.btnfilter);
        undoButton = findViewById(R.id.iv_undo);
        redoButton = findViewById(R.id.iv_redo);
        soundButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        undoButton.setVisibility(View.INVISIBLE);
        redoButton.setVisibility(View.INVISIBLE);
        // A draft resumes at its saved edit: editIndex and totalClipCount start at the draft's
        // status. If that is above 0 the preview opens the newest saved draft clip with undo
        // shown; otherwise it opens the original path passed in.
        if (fromDraft) {
            draft = (DraftItem) getIntent().getExtras().get("draft_model");
            editIndex = draft.getStatus();
            totalClipCount = draft.getStatus();
            originalVideoPath = getIntent().getExtras().getString("original_video_path");
            if (totalClipCount > 0) {
                undoButton.setVisibility(View.VISIBLE);
                String uploadLocalPath = draft.getMusicPath();
                ContextWrapper cw = new ContextWrapper(this);
                File directory = cw.getDir("VideoClips", Context.MODE_PRIVATE);
                uploadLocalPath = uploadLocalPath.replace(".MP4", "_" + totalClipCount + ".MP4");
                File localPath = new File(directory, "/" + uploadLocalPath);
                videoPath = localPath.getAbsolutePath();
            } else {
                videoPath = originalVideoPath;
            }

        } else {
            originalVideoPath = videoPath;
        }
        // The same stored config that proceedToUpload reads decides whether the filter button
        // appears at all.
        String configStr = AppConstants.sharedPrefs.getString(AppConstants.editorConfigKey, null);
        Gson gson = new Gson();
        FeatureConfig features = gson.fromJson(configStr, FeatureConfig.class);
        if (features != null && features.isLoadVideoSdk()) {
            filterButton.setVisibility(View.VISIBLE);
        } else {
            filterButton.setVisibility(View.GONE);
        }
        findViewById(R.id.finish).setOnClickListener(this);
        rangeSeekBar = findViewById(R.id.range_seek_bar);
        seekbar = findViewById(R.id.seekbar_controller);
        startDurationText = findViewById(R.id.txt_start_duration);
        endDurationText = findViewById(R.id.txt_end_duration);
        // Eight views, matching the division by 8 in setupTimeline.
        thumbnailViews = new ImageView[]{findViewById(R.id.image_one), findViewById(R.id.image_two),
                findViewById(R.id.image_three), findViewById(R.id.image_four),
                findViewById(R.id.image_five), findViewById(R.id.image_six),
                findViewById(R.id.image_seven), findViewById(R.id.image_eight)};
        // Created before initPlayer, so the seek loop, started once the player is ready, has a
        // handler on the main looper to post to.
        handler = new Handler();
        // Clears numbered outputs left from an earlier session before any new edit can write its
        // number.
        deleteOutputFile();
        initPlayer();
        try {
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("sound_id")) {
                    AppConstants.soundId = AppConstants.selectedSoundId = getIntent().getExtras().getString("sound_id");
                } else {
                    AppConstants.soundId = AppConstants.selectedSoundId = "null";
                }
                if (getIntent().getExtras().containsKey("isSelected")) {
                    if (getIntent().getStringExtra("isSelected").equalsIgnoreCase("yes")) {
                        try {
                            AppConstants.selectedSoundName = getIntent().getStringExtra("sound_name");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AppConstants.selectedSoundId = getIntent().getStringExtra("sound_id");
                        // initPlayer has just set trimEnd to totalDuration, and trimStart is still
                        // 0, so unless recorded parts narrowed the range this takes the
                        // whole-video branch.
                        if (trimStart == 0 && trimEnd == totalDuration) {
                            mergeVideoClips();
                        } else {
                            mergeAudioWithVideo();
                        }
                    }
                }

            } else {
                AppConstants.soundId = AppConstants.selectedSoundId = "null";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the player, clears keep-screen-on and the wake lock, then removes any pending seek
     * tick so none is posted after the activity is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (player != null) {
                player.release();
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (wakeLock.isHeld())
                wakeLock.release();
            stopSeekUpdater();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (player != null) {
                Log.d("pause", "onPause: ");
                player.setPlayWhenReady(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the wake lock again with the same 10-minute timeout and resumes playback from where it
     * was paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (wakeLock != null && !wakeLock.isHeld()) {
                wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
            }
            if (player != null) {
                player.setPlayWhenReady(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also called directly from the back dialog before finishing, which releases the wake lock and
     * pauses at once.
     */
    @Override
    public void onStop() {
        super.onStop();

        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            if (player != null) {
                Log.d("pause", "onStop: ");
                player.setPlayWhenReady(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reapplies the immersive flags each time the window regains focus, for example after a dialog
     * closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus)
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
    /**
     * Redo shows only when a newer edit exists and hides at the newest; if editIndex were above
     * totalClipCount, its visibility would be left as it is. Undo shows for any index above 0.
     * After three edits and one undo, editIndex 2 and totalClipCount 3 show both buttons.
     */
    public void updateUndoRedoButtons() {
        if (editIndex == totalClipCount) {
            redoButton.setVisibility(View.INVISIBLE);
        } else if (totalClipCount > editIndex) {
            redoButton.setVisibility(View.VISIBLE);
        }
        if (editIndex > 0) {
            undoButton.setVisibility(View.VISIBLE);
        } else {
            undoButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        try {
            if (playerView != null) {
                float videoAspectRatio = (float) videoSize.width / videoSize.height;

                // width=720 and height=1280 give 0.5625, which uses ZOOM. Equal nonzero values give 1.0 and
                // are already taken by the first test. When both are 0 the division gives NaN, the
                // first test fails, and the equality branch applies.
                if (videoAspectRatio > 0.75d) {
                    // 1920 by 1080 gives about 1.78, so a landscape video fits the width.
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                } else if (videoSize.width == videoSize.height) {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                } else {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * From here on each listener override either passes the event to the interface default or
     * ignores it; the player events this screen reacts to are handled above.
     */
    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onDeviceInfoChanged(com.google.android.exoplayer2.device.DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);

    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
        Player.Listener.super.onDeviceVolumeChanged(volume, muted);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.Listener.super.onIsPlayingChanged(isPlaying);
    }

    @Override
    public void onStaticMetadataChanged(List metadataList) {
        Player.Listener.super.onStaticMetadataChanged(metadataList);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Player.Listener.super.onIsLoadingChanged(isLoading);
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onCues(List cues) {
        Player.Listener.super.onCues(cues);
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands availableCommands) {
        Player.Listener.super.onAvailableCommandsChanged(availableCommands);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Player.Listener.super.onVideoSizeChanged(width,height,unappliedRotationDegrees,pixelWidthHeightRatio);
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.Listener.super.onTimelineChanged(timeline,reason);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onVolumeChanged(float volume) {
        Player.Listener.super.onVolumeChanged(volume);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady,reason);
    }

    /**
     * The combined state callback is left empty; state changes are read in onPlaybackStateChanged.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player,events);
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition,newPosition,reason);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width,height);
    }
}
