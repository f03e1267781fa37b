/*
 * Records a duet: the camera films new clips while the original video plays beside it, and FFmpeg
 * and mp4parser then turn those clips into one side-by-side video. That video goes to SdkEntry's
 * editor and then to VideoUploadActivity. toggleRecording, the speed RadioGroup and gallery
 * results in onActivityResult build per-clip lists that must stay index-aligned: segmentPaths,
 * segmentMaps, speedLists and segmentSpeedLists. The progress bar's tick drives currentPositionMs.
 * Pressing done runs generateClip over those lists, generateOutput or mergeRecordedClips joins the
 * results into leftVideoPath, and mergeFinalVideo stacks it beside rightVideoPath. onBackPressed
 * undoes the newest clip by popping the same lists in step, and much of the media work runs on new
 * threads that write shared fields.
 */
package com.lantelix.tv.videoEditor;

import Jni.FFmpegCmd;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import VideoHandle.OnEditorListener;

import com.bumptech.glide.Glide;
import com.coremedia.iso.boxes.Container;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.googlecode.mp4parser.DataSource;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.lantelix.tv.ChatDatabase;
import com.lantelix.tv.R;
import com.lantelix.tv.drafts.DraftItem;
import com.lantelix.tv.filter.DuetVideoFilterAdapter;
import com.lantelix.tv.home.VideoStats;
import com.lantelix.tv.kotlin.utils.KotlinUtils;
import com.lantelix.tv.segmentProgress.SegmentedProgressBar;
import com.lantelix.tv.segmentProgress.TickListener;
import com.lantelix.tv.soundRelatedVideos.MediaTrimmer;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.videoEditor.config.VideoSettings;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Preview;
import com.otaliastudios.cameraview.filter.Filters;
import com.alvaza.exception.InvalidArgumentException;
import com.dordavia.api.SdkEntry;
import com.dordavia.manager.TrimConfiguration;
import com.dordavia.manager.UIConfiguration;
import com.dordavia.model.ShortVideoInfoImp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.m4m.android.VideoFormatAndroid;

/**
 * The activity is its own click listener, the ExoPlayer listener for the original video and the
 * MediaPlayer completion listener for the audio. Its state lives in fields shared by UI callbacks,
 * FFmpeg callbacks and worker threads.
 */
public class DuetVideoEditor extends AppCompatActivity implements View.OnClickListener, Player.Listener, MediaPlayer.OnCompletionListener {
    /**
     * Static, so the filter choice outlives one activity instance. The filter adapter's click
     * handler writes it.
     */
    public static int selectedFilterIndex=0;
    /**
     * Static setpts factor for the speed chosen now: 2 and 1.25 on the slow buttons, 1 at normal,
     * 0.75 and 0.5 on the fast ones. A factor above 1 stretches timestamps, so that part of the
     * clip plays longer.
     */
    public static Float currentSpeed = 1.0f;
    /**
     * Time left on the bar after each clip, one entry per clip. Undo reads the previous entry back
     * into the bar timer. Because it is static, onCreate empties it.
     */
    public static ArrayList<Long> segmentDurations = new ArrayList<>();
    /**
     * Start time copied into startTimes for every new clip.
     */
    public static long pendingStartTime = 0l;
    /**
     * Output path of the latest FFmpeg speed run, set just before each command starts.
     */
    String tempVideoPath;
    /**
     * Keeps the screen awake. It is acquired in onCreate and onResume and released in onStop and
     * onDestroy.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * Plays the audio used while recording. It is paused whenever recording stops, so its position
     * follows the recorded time.
     */
    MediaPlayer audioPlayer;
    private ImageButton timerButton;
    private ImageView countdownView;
    private ImageButton rotateButton;
    private RecyclerView filterList;
    /**
     * Timeline position in ms where the current clip began. Speed-change keys are stored as
     * offsets from it.
     */
    private long segmentStartMs;
    private ImageButton flashButton;
    ImageButton recordButton;
    /**
     * Plays the original video, muted, on the right side. Recording starts and stops it through
     * setPlayWhenReady.
     */
    private SimpleExoPlayer player;
    private SegmentedProgressBar progressBar;
    /**
     * Length in ms of the last gallery clip, read from its metadata.
     */
    long clipDuration;
    private DuetVideoFilterAdapter filterAdapter;
    private ImageView filterButton;
    private ProgressDialog progressDialog;
    private long recordedLengthMs;
    private ImageButton doneButton;

    private CameraView cameraView;
    private LinearLayout cameraOptions;
    private Dialog exitDialog;
    /**
     * rightVideoPath is the original video and leftVideoPath is the joined recording.
     * mergeFinalVideo puts left beside right.
     */
    String rightVideoPath = "", leftVideoPath = "";
    private LinearLayout uploadLayout;
    Float audioSpeed = 1.0f;
    private File audioFile;
    private boolean isPaused = false,uploadRequested;
    String originalVideoId = "";
    /**
     * Size of the original from onCreate, replaced by a gallery clip's size when one is added.
     * mergeFinalVideo and preparePlayer choose layouts from the ratio width/height.
     */
    int videoWidth = 0, videoHeight = 0;
    /**
     * This class never sets it, so the speed guard depends only on audioPlayer being non-null.
     */
    private boolean skipAudioSpeed = false;
    /**
     * Clip files ready for joining, filled in clip order while generateClip walks the clips.
     */
    ArrayList<String> videoPaths = new ArrayList<>();
    /**
     * Speed modes ("normal", "slow", "fast") of the clip being built. The first entry is the mode
     * at its start, and each speed change adds one more.
     */
    ArrayList<String> segmentModes = new ArrayList<>();
    /**
     * Path of the last gallery clip returned by the trim screens.
     */
    private String trimmedPath = "";
    private boolean isRecording = false;
    /**
     * Passed to preparePlayer, and fetched only when rightVideoPath is empty or its file is
     * missing.
     */
    private String defaultVideoUrl = "http://cdn.example/1594223713_1394608067.mp4";
    private boolean isPlaying = false;
    private boolean isFirstRecord = true;
    private boolean isFinished = false;
    /**
     * Every speed applied across all clips, in order of use.
     */
    ArrayList<Float> segmentSpeeds = new ArrayList<>();
    /**
     * Speeds of the clip being built. Entry i is the speed of the piece that starts at the i-th
     * sorted key of segmentMap.
     */
    ArrayList<Float> speedList = new ArrayList<>();

    /**
     * Speed handed to both players and to the atempo filter. Each speed button sets it equal to
     * currentSpeed.
     */
    float playbackSpeed = 1.0f;
    private DraftItem draftModel;
    private ConstraintLayout leftLayout;
    /**
     * Target width:height used when scaling and padding the original video.
     */
    private String outputSize = "720:1280";

    /**
     * Breakpoints of the clip being built, mapping an offset in ms to the clip file. Key 0 marks
     * the start, each speed change adds its offset and stopping adds the clip length. A clip with
     * one speed change therefore has three keys.
     */
    public Map<Long, String> segmentMap = new HashMap<>();
    /**
     * One finished map per clip, index-aligned with segmentPaths, speedLists and
     * segmentSpeedLists. generateClip and undo both read these lists by the same index.
     */
    public ArrayList<Map<Long, String>> segmentMaps = new ArrayList<>();
    public ArrayList<ArrayList<Float>> speedLists = new ArrayList<>();
    public ArrayList<ArrayList<String>> segmentSpeedLists = new ArrayList<>();
    /**
     * audioPlayer position at the start of each recording, so undo can rewind the audio.
     */
    public ArrayList<Integer> playerPositions = new ArrayList<>();
    String speedMode = "normal";
    /**
     * Results that carry this request code are ignored in onActivityResult.
     */
    public int editRequestCode=231;
    private ChatDatabase sdkHelper;
    /**
     * Time already covered on the timeline, in ms. The bar tick updates it, and gallery clips
     * advance it by their length.
     */
    long currentPositionMs = 0L;
    /**
     * progressPx of the bar when each clip began. Undo restores the last entry.
     */
    ArrayList<Float> progressList = new ArrayList<>();
    /**
     * Start time per clip. Undo pops it and puts it back into the bar's positionMs.
     */
    ArrayList<Long> startTimes = new ArrayList<>();
    /**
     * Counts end-of-timeline ticks. The second such tick marks the bar finished.
     */
    private int segmentCounter = 1;
    /**
     * Number of clips so far, including a restored draft and gallery clips. Recorded files are
     * named myvideo plus this number.
     */
    private int segmentCount = 0;
    private int recordCount = 0;
    ArrayList<String> segmentPaths = new ArrayList<>();
    /**
     * Original-video position at the start of each clip, so undo can seek the player back to it.
     */
    ArrayList<Long> endTimes = new ArrayList<>();
    /**
     * Timeline positions of every speed change and every stop.
     */
    ArrayList<Long> segmentEndTimes = new ArrayList<>();
    private boolean flashOn = false;
    /**
     * Number of the next temp file set that clearTempFiles looks for.
     */
    private int tempCounter = 0;
    /**
     * Length of the original video in ms, which caps the total recorded time.
     */
    private long totalDurationMs = 0;
    private boolean isFromDraft = false;
    private int draftId = -1;
    private int audioCounter = 0;
    private int generateIndex = 0;
    private int speedCounter = 0;
    /**
     * True once outputVideoPath2 holds a finished stacked video. Done then goes straight to the
     * editor, and each new recording sets it back to false.
     */
    private boolean isFinalReady = false;
    /**
     * Request code for the album picker opened from the upload button.
     */
    private final int cameraRequestCode = 104;
    private AlertDialog permissionDialog;
    /**
     * Draft ID returned by SdkEntry's editor. deleteDraft resets it to 0.
     */
    private int draftVideoId=0;
    boolean openedSettings = false;

    /**
     * Fits the downloaded original into outputSize, keeping its ratio and padding the rest. For
     * example, a 1280x720 source shrinks to 720x405 and gets equal bands above and below to fill
     * 720x1280. On success the scaled file becomes rightVideoPath and preparePlayer runs again.
     * This time preparePlayer finds a local file and builds the player instead of downloading.
     */
    private void scaleToTargetRatio(String targetVideoPath) {

        File downloadVideoFolder = new File(Environment.getExternalStorageDirectory(), "/VideoApp");
        if (!downloadVideoFolder.exists()) {
            downloadVideoFolder.mkdirs();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String videoScale = "scale=" + outputSize + ":force_original_aspect_ratio=decrease," +
                "pad=" + outputSize + ":(ow-iw)/2:(oh-ih)/2";
        String scaledOriginal = downloadVideoFolder.getPath() + File.separator + "TARGET_VID_" + timeStamp + ".mp4";

        File file = new File(targetVideoPath);
        File file1 = new File(scaledOriginal);

        // Output is fixed at 25 fps within the given bitrate limits, and -y overwrites a file of
        // the same name.
        FFmpegCmd.exec(new String[]{"ffmpeg", "-y", "-i", file.getAbsolutePath(), "-vf", videoScale,
                "-preset", "ultrafast", "-r", "25", "-b:v", "1.18M", "-minrate", "652k", "-maxrate", "3M", "-bufsize", "1.18M", file1.getAbsolutePath()}, 0L, new OnEditorListener() {
            @Override
            public void onFailure() {
                Log.d("CameraFragment", "onFailure: failed");
            }

            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onSuccess() {
                // Setting rightVideoPath to an existing file is what keeps preparePlayer from
                // downloading again.
                rightVideoPath = scaledOriginal;

                preparePlayer(defaultVideoUrl);
                Log.i("ffmpeg", "Command execution completed successfully.");
            }
        });
        Log.e("CameraFragment", "change target ratio");
    }


    /**
     * Index into filters, used and advanced by switchFilter.
     */
    private int filterIndex = 0;
    /**
     * Every filter of the camera library, in enum order.
     */
    private final Filters[] filters=Filters.values();
    /**
     * progressPx of the bar at the latest tick.
     */
    float lastProgress = 0.0f;
    /**
     * Set on the second end-of-timeline tick. While it is true, ticks no longer stop recording.
     */
    private boolean isLastSegment = false;

    /**
     * Continues to trimFromRecordings once read and write storage are granted. Below Android M
     * there are no runtime grants, so it continues at once. When either grant is missing, it shows
     * the settings dialog and requests only the missing ones with code 1100, and
     * onRequestPermissionsResult picks up from there.
     */
    private void requestStoragePermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                    // The settings dialog opens together with the system request, and
                    // onRequestPermissionsResult dismisses it.
                    showPermissionDialog();
                    List<String> listPermissionsNeeded = new ArrayList<>();
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    // Copies the list into the array form that requestPermissions takes.
                    String[] requiredPermissions = new String[listPermissionsNeeded.size()];
                    int i = 0;
                    for (String p : listPermissionsNeeded) {
                        requiredPermissions[i] = p;
                        i++;
                    }
                    requestPermissions(requiredPermissions, 1100);
                } else {
                    try {
                        trimFromRecordings();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                trimFromRecordings();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the app folder already exists, otherwise the result of creating it with
     * its parents.
     */
    private boolean ensureOutputDir() {

        File outputFolder = new File(AppConstants.appDirPath);
        if (!outputFolder.exists()) {

            return outputFolder.mkdirs();
        }
        return true;
    }

    /**
     * Removes the SdkEntry draft with this ID; an ID of zero or less means there is no draft. If
     * the lookup returns null, nothing is deleted, but draftVideoId is still reset to 0.
     */
    private void deleteDraft(int videoId) {
        if(videoId>0){
            try {
                ShortVideoInfoImp shortVideoInfoImp = com.dordavia.utils.EditorDraftStore.getInstance().getDraft(videoId);
                if (shortVideoInfoImp != null)
                    SdkEntry.deleteDraft(this, shortVideoInfoImp);
                draftVideoId = 0;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-times a clip that ran at one non-normal speed for its whole length. The setpts factor is
     * the clip's first speed: 2 gives 2*PTS and a clip twice as long. -an drops the audio, because
     * the final video takes its sound from the original. The result goes to a new speed_videoN
     * file, and FfmpegCounterListener receives the clip index in a one-element array. An index
     * past the end of segmentPaths does nothing.
     */
    private void changeClipSpeed(String source, int index) {
        try {
            // Incrementing the counter first gives each run its own file name.
            speedCounter++;
            File outputFile = new File(AppConstants.appDirPath, "speed_video" + speedCounter + ".mp4");
            tempVideoPath = outputFile.getAbsolutePath();
            final int[] counter = new int[]{index};

            if (segmentPaths.size() > counter[0]) {

                String[] complexCommand = {"ffmpeg", "-y", "-i", source, "-vf", "setpts=" + String.valueOf(speedLists.get(index).get((0))) + "*PTS", "-vcodec", "h264", "-preset",
                        "ultrafast", "-an", outputFile.getAbsolutePath()};

                try {
                    FFmpegCmd.exec(complexCommand, 0L, new FfmpegCounterListener(this, counter));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one filter_complex built by generateSegments over a whole clip, mapping its [v] output
     * to a new speed_videoN file with no audio. clipDuration is the clip length in ms as text,
     * parsed for FFmpeg progress; a non-numeric value is caught and printed. FfmpegSegmentListener
     * receives the clip index.
     */
    private void runComplexFilter(int index, String filterString, String source, String outputString,
                                  String clipDuration) {
        try {
            speedCounter++;
            File outputFile = new File(AppConstants.appDirPath, "speed_video" + speedCounter + ".mp4");
            tempVideoPath = outputFile.getAbsolutePath();

            String[] complexCommand = {"ffmpeg", "-y", "-i", source, "-filter_complex", filterString, "-map", "[v]", "-vcodec", "h264", "-preset",
                    "ultrafast", "-an", outputFile.getAbsolutePath()};
            final int[] counter = new int[]{index};

            try {
                FFmpegCmd.exec(complexCommand, Long.parseLong(clipDuration), new FfmpegSegmentListener(this, counter));

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cuts a clip at its speed breakpoints, re-times each piece and joins them in order; the
     * entries must be sorted by key. For example, keys 0, 2000 and 5000 with speeds [1.0, 2.0]
     * give
     * [0:v]trim=0.0:2.0,setpts=1.0*N/FRAME_RATE/TB[v1];[0:v]trim=2.0:5.0,setpts=2.0*N/FRAME_RATE/TB[v2];[v1][v2]concat=n=2[v].
     * It runs on the thread started by generateClip.
     */
    private void generateSegments(final Map.Entry<Long, String>[] segmentEntries, final int counter) {
        Log.d("CameraFragment", "generate: " + generateIndex);
        // Filtering runs when the entries hold at least one piece. Otherwise processing moves on
        // to the next clip, and this branch adds nothing to videoPaths.
        if (segmentEntries.length > 1) {


            // After the loop this holds the value of the second-to-last entry, which becomes the
            // FFmpeg input file.
            String path = "";
            StringBuilder complexCommand1 = new StringBuilder();
            for (int i = 0; i < segmentEntries.length - 1; i++) {

                path = segmentEntries[i].getValue();

                double start = segmentEntries[i].getKey() / ((double) 1000);
                double end = segmentEntries[i + 1].getKey() / ((double) 1000);
                // speedLists is read at generateIndex, which generateClip sets to this clip's
                // index just before the call.
                complexCommand1.append("[0:v]trim=" + start + ":" + end + ",setpts=" + String.valueOf(speedLists.get(generateIndex).get(i)) + "*N/FRAME_RATE/TB[v" + (i + 1) + "];");
            }

            for (int i = 0; i < segmentEntries.length - 1; i++) {
                complexCommand1.append("[v" + (i + 1) + "]");
            }
            // n counts the pieces, which is one fewer than the number of entries.
            complexCommand1.append("concat=n=" + (segmentEntries.length - 1) + "[v]");
            String duration = "";

            Log.d("CameraFragment", "generate: " + duration + " " + duration);
            // The last key is the clip length in ms, passed as the expected duration.
            runComplexFilter(counter, complexCommand1.toString(), path, "", "" + String.valueOf(segmentEntries[segmentEntries.length - 1].getKey()));

        } else {
            generateClip(counter + 1);
        }
    }

    /**
     * Downloads the original into a VideoApp folder under a timestamped name, with 30 s connect
     * and read timeouts, then passes the file to scaleToTargetRatio. A download error shows an
     * alert on the UI thread.
     */
    private void downloadTargetVideo(String videoURL) {
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setReadTimeout(30000)
                .setConnectTimeout(30000).build();
        PRDownloader.initialize(this, config);
        File downloadVideoFolder = new File(Environment.getExternalStorageDirectory(), "/VideoApp");
        if (!downloadVideoFolder.exists()) {
            downloadVideoFolder.mkdirs();

        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        Log.e("CameraFragment", "downloaded target video 2");
        String videoName = "TARGET_VID_" + timeStamp + ".mp4";
        String videoString = downloadVideoFolder.getPath() + File.separator + "TARGET_VID_" + timeStamp + ".mp4";


        // start returns the download ID, which getStatus receives.
        PRDownloader.getStatus(PRDownloader.download(videoURL, downloadVideoFolder.getPath(), videoName)
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                    }
                })
                .setOnPauseListener(new com.downloader.OnPauseListener() {
                    @Override
                    public void onPause() {

                    }
                })
                .setOnCancelListener(new com.downloader.OnCancelListener() {
                })
                .setOnProgressListener(new com.downloader.OnProgressListener() {
                    @Override
                    public void onProgress(com.downloader.Progress progress) {
                        long currentBytes = progress.currentBytes;
                    }
                })
                .start(new com.downloader.OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        scaleToTargetRatio(videoString);


                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppHelper.showAlert(DuetVideoEditor.this, "Alert", "Error downloading video");
                            }
                        });
                    }
                }));
    }

    /**
     * Opens SdkEntry's album picker. The result returns to onActivityResult with this request
     * code.
     */
    private void openAlbum(int reqecode) {

        SdkEntry.openAlbum(this, 1, reqecode);

    }

    /**
     * Sends a video_shoot event. time_taken is whole seconds since AppConstants.shootStartTime:
     * for example, 95400 ms gives 95 by long division. A JSON error is only printed.
     */
    private void reportVideoShoot() {
        try {
            VideoStats videoStats = new VideoStats();
            videoStats.setId("video_shoot");
            JSONObject object = new JSONObject();
            object.put("length", recordedLengthMs);
            object.put("type", "duet");
            object.put("speed_controls", AppConstants.speedControls);
            object.put("filter", "");
            object.put("live_filter", AppConstants.liveFilter);
            object.put("live_filter_position", AppConstants.liveFilterPosition);
            object.put("time_taken", (Calendar.getInstance().getTimeInMillis() - AppConstants.shootStartTime) / 1000);
            object.put("language", AppConstants.language);
            object.put("sound_id", AppConstants.soundId);
            object.put("hashtags", "");
            object.put("original_video_id", originalVideoId);
            videoStats.setName(object.toString());
            videoStats.setDescription("duetvideoeditor");
            AppHelper.startEventUpload(DuetVideoEditor.this, videoStats);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an exit_alert event for the record_upload section before leaving the screen.
     */
    private void reportExitAlert() {
        try {
            VideoStats videoStats = new VideoStats();
            videoStats.setId("exit_alert");

            JSONObject object = new JSONObject();
            object.put("section", "record_upload");
            videoStats.setName(object.toString());
            videoStats.setDescription("duetvideoeditor");
            AppHelper.startEventUpload(DuetVideoEditor.this, videoStats);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the album trim flow, limited to the time left on the bar, after removing any pending
     * draft. For example, 30000 ms total with progressPx 540 on a 1080 px bar gives 15000 ms
     * passed and a 15-second limit.
     */
    private void trimFromRecordings() {
        try {
            deleteDraft(draftVideoId);
            // progressPx is a float, so the product is computed in float before the cast to long.
            long passedMs = (long) (totalDurationMs * progressBar.progressPx / progressBar.getWidth());

            // toSeconds drops the remainder, so 15999 ms left gives a 15-second limit.
            int duetLimit = (int) TimeUnit.MILLISECONDS.toSeconds(totalDurationMs - passedMs);
            launchTrimEditor(duetLimit, cameraRequestCode);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends a video_gallery_upload event with an empty JSON body.
     */
    private void reportGalleryUpload() {
        try {
            VideoStats videoStats = new VideoStats();
            videoStats.setId("video_gallery_upload");
            JSONObject object = new JSONObject();
            videoStats.setName(object.toString());
            videoStats.setDescription("duetvideoeditor");
            AppHelper.startEventUpload(DuetVideoEditor.this, videoStats);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the clips in index order, turning each into a file for videoPaths, and calls
     * generateOutput once counter passes the last clip. A clip with more than two breakpoints has
     * speed changes and is cut by generateSegments on a new thread. A clip whose first mode is
     * slow or fast is re-timed whole by changeClipSpeed. Any other clip is added as recorded, and
     * the walk moves on at once. Branches that start FFmpeg do not call generateClip themselves.
     */
    final void generateClip(final int counter) {
        if (counter < segmentPaths.size()) {
            Log.d("CameraFragment", "multiGenerate: " + segmentMaps.size() + " " + segmentMaps.get(counter).size());
            // Two keys mean only start and stop, and a gallery clip has a single key.
            if (segmentMaps.get(counter).size() > 2) {


                final Map.Entry<Long, String>[] mapEntries;
                // A TreeMap sorts the keys in ascending order, which the trim ranges in
                // generateSegments rely on.
                TreeMap<Long, String> tmMap = new TreeMap<>(segmentMaps.get(counter));
                mapEntries = new Map.Entry[tmMap.size()];
                int i = 0;

                for (Map.Entry<Long, String> entry : tmMap.entrySet()) {
                    Log.d("CameraFragment", "onClick: " + entry.getKey());
                    mapEntries[i] = entry;
                    i++;
                }


                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        generateIndex = counter;
                        generateSegments(mapEntries, counter);
                    }
                });
                thread.start();

            } else {
                // Reset to 0 here, while the segment branch sets it to the clip index.
                generateIndex = 0;
                Log.d("CameraFragment", "multiGenerate: executeFastMotionVideoCommand " + speedLists.size() + " " + speedLists.get(counter).size());
                // Only the first mode is checked, because a clip with a single piece keeps its
                // starting speed throughout.
                if (segmentSpeedLists.get(counter).get(0).contains("slow") || segmentSpeedLists.get(counter).get(0).contains("fast")) {
                    changeClipSpeed(segmentPaths.get(counter), counter);

                } else {
                    videoPaths.add(segmentPaths.get(counter));
                    generateClip(counter + 1);
                }
            }
        } else {
            generateOutput();
        }


    }

    /**
     * Sets SdkEntry's trim rules (max side 960, bitrate 4.0, trim length in whole seconds) and its
     * picker (one item, in-album camera off), then opens the album. Both configurations are
     * applied before openAlbum runs.
     */
    private void launchTrimEditor(int duration, int requestCode) {
        TrimConfiguration.Builder builder = new TrimConfiguration.Builder();
        TrimConfiguration trim =
                builder.setVideoMaxWH(960)
                        .setVideoBitRate(4.0D)
                        .setDefault1x1CropMode(true)
                        .setTrimReturnMode(1)
                        .setTrimType(1)
                        .enable1x1(false)
                        .setTrimDuration(duration)
                        .get();

        SdkEntry.getSdkService().initTrimConfiguration(trim);

        UIConfiguration.Builder builder1 = new UIConfiguration.Builder();

        builder1.setMediaCountLimit(1);
        builder1.enableAlbumCamera(false);
        UIConfiguration uc = builder1.get();
        SdkEntry.getSdkService().initConfiguration(null, uc);
        openAlbum(requestCode);
    }

    /**
     * On a new thread, joins the clips in videoPaths end to end with mp4parser, writes the result
     * to outputVideoPath, stores it as leftVideoPath and calls mergeFinalVideo. A missing file is
     * skipped, and a file without a video stream or of 3000 bytes or less is left out. Returns
     * true at once, before the work finishes.
     */
    private boolean mergeRecordedClips() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                boolean hasAllVideos = true;

                ArrayList<String> availableVideos = new ArrayList<>();

                // Pull out the videos we have and are valid.
                for (int i = 0; i < videoPaths.size(); i++) {
                    File file = new File(videoPaths.get(i));
                    if (file.exists()) {
                        MediaMetadataRetriever retriever = null;
                        FileInputStream fileInputStream = null;
                        try {
                            retriever = new MediaMetadataRetriever();
                            fileInputStream = null;

                            fileInputStream = new FileInputStream(file.getAbsolutePath());
                            retriever.setDataSource(fileInputStream.getFD());
                            String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
                            long filesize = file.length();
                            if ("yes".equals(hasVideo) &&
                                    filesize > 3000)  // Must have a valid video stream and the file MUST be greater than 3000 bytes.
                                availableVideos.add(videoPaths.get(i));
                        } catch (IOException ex) {
                            Log.e("Video_Recorder", ex.getMessage(), ex);
                            // A clip that cannot be read makes the merge fail.
                            hasAllVideos = false;
                        } catch (RuntimeException ex) {
                            hasAllVideos = false;
                        } finally {
                            // Released in finally, so a failed read does not leave the retriever
                            // or the stream open.
                            if (null != retriever)
                                try {
                                    retriever.release();
                                } catch (IOException ex) {
                                }
                            if (null != fileInputStream)
                                try {
                                    fileInputStream.close();
                                } catch (IOException ex) {
                                }
                        }

                    }
                }


                if (hasAllVideos) {


                    // Every opened source is kept in this list so the finally block can close it.
                    List<DataSource> sources = new ArrayList<>();
                    try {
                        int size = availableVideos.size();
                        String filename = AppConstants.outputVideoPath;
                        Movie[] inMovies = new Movie[size];
                        for (int i = 0; i < availableVideos.size(); i++) {
                            DataSource source = new FileDataSourceImpl(availableVideos.get(i));
                            sources.add(source);
                            inMovies[i] = MovieCreator.build(source);
                        }
                        List<Track> videoTracks = new LinkedList<Track>();
                        List<Track> audioTracks = new LinkedList<Track>();

                        int counter = 0;

                        // Tracks are grouped by handler type, soun for audio and vide for video;
                        // other types are dropped.
                        for (int m = 0; m < size; m++) {
                            for (Track t : inMovies[m].getTracks()) {
                                if (isFromDraft && counter == 0) {
                                    if (t.getHandler().equals("soun")) {
                                        audioTracks.add(t);
                                    }
                                    if (t.getHandler().equals("vide")) {
                                        videoTracks.add(t);
                                    }
                                } else {
                                    if (t.getHandler().equals("soun")) {
                                        audioTracks.add(t);
                                    }
                                    if (t.getHandler().equals("vide")) {
                                        videoTracks.add(t);
                                    }
                                }
                            }
                            counter++;
                        }


                        Movie outputMovie = new Movie();

                        // Clip audio is kept only when no sound was chosen (soundId is the text
                        // null). Otherwise the output holds video only.
                        if (AppConstants.soundId.equalsIgnoreCase("null")) {
                            if (audioTracks.size() > 0) {
                                outputMovie.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
                            }
                        }

                        if (videoTracks.size() > 0) {
                            // AppendTrack plays the tracks one after another in list order, which
                            // is clip order.
                            outputMovie.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
                        }


                        // Builds the MP4 structure in memory, then writes it through the stream's
                        // channel.
                        Container out = new DefaultMp4Builder().build(outputMovie);

                        if (filename.equals(AppConstants.outputVideoPath2) || filename.equals(AppConstants.outputVideoPath)) {
                            FileOutputStream fos = new FileOutputStream(new File(filename));
                            try {
                                out.writeContainer(fos.getChannel());
                            } finally {
                                fos.close();
                            }
                        }

                        leftVideoPath = filename;

                        // Runs on this worker thread; mergeFinalVideo starts its own thread.
                        mergeFinalVideo();

                    } catch (Exception oe) {
                        oe.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // UI calls go through runOnUiThread because this code runs on the
                                // worker thread.
                                progressDialog.dismiss();
                                AppHelper.showAlert(DuetVideoEditor.this, "Alert", "Error capturing video");
                            }
                        });
                    } finally {
                        for (DataSource source : sources) {
                            try {
                                source.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            AppHelper.showAlert(DuetVideoEditor.this, "Alert", "Error capturing video");
                        }
                    });

                }


            }
        }).start();
        return true;
    }

    /**
     * Handles results from the album, trim, edit and upload screens. Gallery clips (666 with 667,
     * and 103) are appended as one finished clip. An edit result (102, OK) opens
     * VideoUploadActivity, and an album pick (104) goes on to trimming. A cancelled upload (900)
     * reopens its draft, and a cancelled edit (102) deletes its draft.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);


        // A cancelled 907 and both outcomes for editRequestCode need no action.
        if ((resultCode == 0 && requestCode == 907)
                || (resultCode == RESULT_OK && requestCode == editRequestCode)
                || (resultCode == 0 && requestCode == editRequestCode)) {
            // Nothing to handle for these results.
        } else if (requestCode == 666 && resultCode == 667) {
            isFromDraft = false;
            Objects.requireNonNull(intent);

            trimmedPath = intent.getStringExtra("vid_url");
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            // The clip's metadata gives its length and size; a missing value makes parseLong or
            // parseInt throw.
            mediaMetadataRetriever.setDataSource(trimmedPath);
            startTimes.add(pendingStartTime);
            clipDuration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            videoWidth = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            try {
                mediaMetadataRetriever.release();
            } catch (IOException ex) {
            }
            segmentModes.add("normal");

            speedList.add(1.0f);
            doneButton.setEnabled(true);
            segmentCount++;
            // A single key, so generateClip uses this clip as it is.
            segmentMap.put(currentPositionMs, trimmedPath);

            // The clip is added to all four per-clip lists in step, then fresh builders are made
            // for the next clip.
            segmentMaps.add(segmentMap);
            speedLists.add(speedList);

            segmentSpeedLists.add(segmentModes);
            endTimes.add(currentPositionMs);
            // Offsets for the next recording count from the end of this clip.
            segmentStartMs = currentPositionMs + clipDuration;
            segmentMap = new HashMap<>();
            speedList = new ArrayList<>();
            segmentModes = new ArrayList<>();
            progressBar.barWidth = progressBar.getWidth();
            progressList.add(progressBar.progressPx);
            currentPositionMs = currentPositionMs + clipDuration;
            Log.d("CameraFragment", "onCreate: " + currentPositionMs + " " + totalDurationMs + " " + progressBar.barWidth);

            // The bar moves by the clip's share of the total. For example, a 6000 ms clip out of
            // 30000 ms on a 1000 px bar adds 200 px.
            progressBar.progressPx = progressBar.progressPx + progressBar.barWidth * ((float) (clipDuration / ((float) totalDurationMs)));
            progressBar.refresh();
            progressBar.positionMs = currentPositionMs;
            // The bar timer resumes with the time still left, and that value is also kept per clip
            // for undo.
            progressBar.timer.mPauseTimeRemaining = totalDurationMs - currentPositionMs;
            segmentDurations.add(progressBar.timer.mPauseTimeRemaining);
            segmentPaths.add(trimmedPath);
        } else if (resultCode == RESULT_OK && requestCode == 102 && intent != null) {
            // The edit screen returned a finished file, which is passed to the upload screen with
            // both source paths, the length and the draft data.
            String stringExtra = intent.getStringExtra("edit_result");
            if (intent.hasExtra("draft_video_id")) {
                draftVideoId = intent.getIntExtra("draft_video_id", 0);
            }

            AppConstants.filteredPath = stringExtra;
            Intent intent2 = new Intent(this, VideoUploadActivity.class);
            intent2.putExtra(AppConstants.fromEditorKey, true);
            intent2.putExtra("sources", "DuetEditorActivity");
            intent2.putExtra("video_duration", currentPositionMs);
            intent2.putExtra("draft_id", draftId);
            intent2.putExtra("left", leftVideoPath);
            intent2.putExtra("right", rightVideoPath);
            intent2.putExtra("fromDuets", true);
            intent2.putExtra("originalVideoId", originalVideoId);
            intent2.putExtra("video_path", AppConstants.filteredPath);
            if(draftVideoId>0){
                intent2.putExtra("draft_video_id", draftVideoId);
            }
            // For a draft, the model stores the edited file in its music path (or outputVideoPath2
            // when a sound was chosen). The left and right paths go into its effect and
            // filter-name fields.
            if (isFromDraft) {
                if (AppConstants.soundId.equalsIgnoreCase("null")) {
                    draftModel.setMusicPath(AppConstants.filteredPath);
                } else {
                    draftModel.setMusicPath(AppConstants.outputVideoPath2);
                }
                draftModel.setEffect(leftVideoPath);
                draftModel.setFilterName(rightVideoPath);
                intent2.putExtra("draft_model", draftModel);
            }

            intent2.putExtra("fromDraft", isFromDraft);

            // Results from the upload screen return with 900.
            startActivityForResult(intent2, 900);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } else if (requestCode == cameraRequestCode && intent != null) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> stringArrayListExtra = intent.getStringArrayListExtra("album_result");
                if (stringArrayListExtra != null && stringArrayListExtra.get(0) != null) {
                    String str = stringArrayListExtra.get(0);

                    try {
                        SdkEntry.trimVideo(DuetVideoEditor.this, str, 103);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == 103 && intent != null) {
            // Same bookkeeping as the 666/667 branch, for a clip that came through the album
            // picker and trimmer.
            isFromDraft = false;
            trimmedPath = intent.getStringExtra("trim_media_path");
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(trimmedPath);
            startTimes.add(pendingStartTime);
            clipDuration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            videoWidth = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            try {
                mediaMetadataRetriever.release();
            } catch (IOException ex) {
            }
            segmentModes.add("normal");

            speedList.add(1.0f);
            doneButton.setEnabled(true);
            segmentCount++;
            segmentMap.put(currentPositionMs, trimmedPath);
            segmentMaps.add(segmentMap);
            speedLists.add(speedList);

            segmentSpeedLists.add(segmentModes);
            endTimes.add(currentPositionMs);
            segmentStartMs = currentPositionMs + clipDuration;
            segmentMap = new HashMap<>();
            speedList = new ArrayList<>();
            segmentModes = new ArrayList<>();
            progressBar.barWidth = progressBar.getWidth();
            progressList.add(progressBar.progressPx);
            currentPositionMs = currentPositionMs + clipDuration;
            Log.d("CameraFragment", "onCreate: " + currentPositionMs + " " + totalDurationMs + " " + progressBar.barWidth);

            progressBar.progressPx = progressBar.progressPx + progressBar.barWidth * ((float) (clipDuration / ((float) totalDurationMs)));
            progressBar.refresh();
            progressBar.positionMs = currentPositionMs;
            progressBar.timer.mPauseTimeRemaining = totalDurationMs - currentPositionMs;
            segmentDurations.add(progressBar.timer.mPauseTimeRemaining);
            segmentPaths.add(trimmedPath);


        } else if (resultCode == 0 && requestCode == 900) {
            // A cancelled upload that carries a draft ID reopens that draft in the editor, after
            // reloading the saved editor settings. The result returns with 102.
            int intExtra = intent.getIntExtra("draft_video_id", 0);
            if (intExtra > 0) {
                try {
                    if (AppConstants.sharedPrefs == null) {
                        AppConstants.sharedPrefs = AppHelper.getPreferences(this);
                    }
                    String string = AppConstants.sharedPrefs.getString(AppConstants.editorSettingsKey, null);
                    if (string != null) {
                        AppConstants.editorSettings = new Gson().fromJson(string, VideoSettings.class);
                    }
                    ShortVideoInfoImp shortVideoInfoImp = com.dordavia.utils.EditorDraftStore.getInstance().getDraft(intExtra);
                    if (shortVideoInfoImp != null) {
                        AppConstants.prepareEditor();
                        SdkEntry.onEditDraft(this, shortVideoInfoImp, 102);
                    }
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();

                }
            }
        } else if (resultCode == 0 && requestCode == 102 && intent != null) {
            // A cancelled edit deletes the draft it created.
            if (intent.hasExtra("draft_video_id")) {
                int intExtra2 = intent.getIntExtra("draft_video_id", -1);
                deleteDraft(intExtra2);
            }

        }

    }


    /**
     * Joins the files in videoPaths into outputVideoPath. More than one file goes to ComposeTask
     * on a new thread with zeroed counters; one or none go to mergeRecordedClips.
     */
    public void generateOutput() {

        String outputPath = AppConstants.outputVideoPath;
        if (videoPaths.size() > 1) {
            final int[] counter = new int[]{0};

            int[] deleteCounter = new int[]{0};

            Thread thread = new Thread(new ComposeTask(this,counter, deleteCounter, outputPath));
            thread.start();
        } else {
            mergeRecordedClips();
        }

    }

    /**
     * Places the recorded clip and the original video side by side into the final output.
     */
    public void mergeFinalVideo() {
        // Works on a new thread and writes outputVideoPath2. -itsoffset 1 delays the original by
        // one second, -map 1:a keeps only the original's audio, and -shortest with hstack
        // shortest=1 ends the output with the shorter input. currentPositionMs is passed as the
        // expected length for progress. On success the file is marked ready, the dialog closes and
        // finishEditing opens the editor; a failure is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An original narrower than 3:4 is scaled straight to 720x1280, while wider or
                // square ones are fitted and padded. For example, 720x1280 gives 0.5625 and takes
                // this branch, and 1280x720 gives about 1.78 and takes the padded one. Each input
                // ends up 720 px wide, so the stacked frame is 1440x1280.
                if (!((float) videoWidth / videoHeight > 0.75) && videoWidth != videoHeight) {
                    FFmpegCmd.exec(new String[]{"ffmpeg", "-y", "-i", leftVideoPath, "-itsoffset", "1", "-i", rightVideoPath,
                            "-filter_complex",
                            "[0:v]setpts=PTS-STARTPTS,scale=720x1280[upperleft];[1:v]setpts=PTS-STARTPTS,scale=720x1280[upperright];[upperleft][upperright]hstack=inputs=2:shortest=1[outv]",
                            "-preset", "ultrafast", "-r", "25", "-b:v", "8M", "-minrate", "6M", "-maxrate", "8M",
                            "-bufsize", "4M", "-map", "1:a", "-shortest", "-map", "[outv]", AppConstants.outputVideoPath2}, currentPositionMs,
                            new OnEditorListener() {
                                @Override
                                public void onFailure() {
                                    Log.d("CameraFragment", "onFailure: final failed");
                                }

                                @Override
                                public void onProgress(float progress) {
                                    Log.d("CameraFragment", "onProgress: " + progress);
                                }

                                @Override
                                public void onSuccess() {
                                    isFinalReady = true;
                                    progressDialog.dismiss();
                                    finishEditing();
                                }
                            });
                } else {
                    // force_original_aspect_ratio=decrease fits the original inside outputSize,
                    // and pad centres it.
                    FFmpegCmd.exec(new String[]{"ffmpeg", "-y", "-i", leftVideoPath, "-itsoffset", "1", "-i", rightVideoPath,
                            "-filter_complex",
                            "[0:v]setpts=PTS-STARTPTS,scale=720x1280[upperleft];[1:v]setpts=PTS-STARTPTS,scale="
                                    + outputSize + ":force_original_aspect_ratio=decrease,pad="
                                    + outputSize
                                    + ":(ow-iw)/2:(oh-ih)/2[upperright];[upperleft][upperright]hstack=inputs=2:shortest=1[outv]",
                            "-preset", "ultrafast", "-r", "25", "-b:v", "8M", "-minrate", "6M", "-maxrate", "8M",
                            "-bufsize", "4M", "-map", "1:a", "-shortest", "-map", "[outv]", AppConstants.outputVideoPath2},
                            currentPositionMs, new OnEditorListener() {
                                @Override
                                public void onFailure() {
                                    Log.d("CameraFragment", "onFailure: final failed");
                                }

                                @Override
                                public void onProgress(float progress) {
                                    Log.d("CameraFragment", "onProgress: " + progress);
                                }

                                @Override
                                public void onSuccess() {
                                    isFinalReady = true;
                                    progressDialog.dismiss();
                                    finishEditing();
                                }
                            });
                }
            }
        }).start();
    }

    /**
     * Moves the camera to the next library filter, and does nothing unless the preview is a GL
     * surface. With N filters, index N-1 wraps back to 0.
     */
    private void switchFilter() {
        if (cameraView.getPreview() != Preview.GL_SURFACE) {

            return;
        }
        Filters[] filters = this.filters;

        if (filterIndex < filters.length - 1) {
            filterIndex++;
        } else {
            filterIndex = 0;
        }
        Filters filter = filters[filterIndex];



        cameraView.setFilter(filter.newInstance());
    }

    /**
     * The ExoPlayer callbacks from here on either call the interface default or do nothing;
     * onSeekProcessed only logs the position.
     */
    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
    }

    @Override
    public void onDeviceInfoChanged(com.google.android.exoplayer2.device.DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onVolumeChanged(float volume) {
        Player.Listener.super.onVolumeChanged(volume);
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }

    /**
     * Completion of audioPlayer needs no action here.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onSeekProcessed() {
        Log.d("CameraFragment", "onSeekProcessed: " + player.getCurrentPosition());
    }

    @Override
    public void onCues(List cues) {
        Player.Listener.super.onCues(cues);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.Listener.super.onIsPlayingChanged(isPlaying);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.Listener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Player.Listener.super.onIsLoadingChanged(isLoading);
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands availableCommands) {
        Player.Listener.super.onAvailableCommandsChanged(availableCommands);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    /**
     * Used below Android M, where MediaPlayer has no setPlaybackParams. FFmpeg writes a new
     * speed_audioN file from the selected audio, starting at the current whole second and sped up
     * or slowed by atempo, and then a fresh MediaPlayer opens that file. For example, at 12345 ms
     * -ss gets 12 and the player then seeks 345 ms in.
     */
    public void extractAudioAtSpeed() {
        try {
            audioCounter++;
            audioFile = new File(AppConstants.appDirPath, "speed_audio" + audioCounter + ".mp3");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Integer division drops the milliseconds from the start offset.
        String[] complexCommand = {"ffmpeg", "-ss", String.valueOf(currentPositionMs / 1000), "-i", AppConstants.appDirPath + "/" + AppConstants.selectedAudioFileName, "-filter:a", "atempo=" + playbackSpeed,
                "-preset", "ultrafast", audioFile.getAbsolutePath()};

        try {
            FFmpegCmd.exec(complexCommand, 0L, new OnEditorListener() {
                @Override
                public void onSuccess() {
                    try {
                        audioPlayer = new MediaPlayer();
                        try {
                            audioPlayer.setDataSource(audioFile.getAbsolutePath());
                            audioPlayer.prepare();
                            audioPlayer.seekTo((int) (currentPositionMs % 1000));
                            FFmpegCmd.exit();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {
                }

                @Override
                public void onProgress(float progress) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the speed buttons. Each button sets the setpts factor, the mode name and the player
     * speed. While recording, it also adds a breakpoint at the current offset into the clip, along
     * with the new speed and mode. For example, a clip started at 1x and switched with the 2x
     * button at 2000 ms has keys {0, 2000} and speeds [1.0, 0.5], and stopping at 5000 adds key
     * 5000.
     */
    private void setupRateBar() {

        RadioGroup horizontal = findViewById(R.id.rate_bar);

        horizontal.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            new File(AppConstants.appDirPath + "/" + AppConstants.selectedAudioFileName);
            switch (checkedId) {
                case R.id.rate_0_25x:
                    try {
                        // The 0.25x button uses factor 2, so timestamps double; the players get
                        // speed 2 and audioSpeed is 0.25.
                        currentSpeed = 2f;
                        speedMode = "slow";
                        playbackSpeed = 2f;
                        audioSpeed = 0.25f;

                        if (isRecording) {
                            Log.d("CameraFragment", "onCheckedChanged: " + segmentMap.size());
                            // The value is the newest recorded file, the same one the clip's start
                            // key points at.
                            segmentMap.put(currentPositionMs - segmentStartMs, segmentPaths.get(segmentPaths.size() - 1));
                            segmentEndTimes.add(currentPositionMs);
                            speedList.add(currentSpeed);
                            segmentSpeeds.add(currentSpeed);
                            segmentModes.add(speedMode);
                            // Player speed changes only run on Android M or later, where
                            // MediaPlayer.setPlaybackParams exists.
                            if (audioPlayer != null && !skipAudioSpeed) {
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        audioPlayer.setPlaybackParams(
                                                audioPlayer.getPlaybackParams().setSpeed(playbackSpeed));
                                        player.setPlaybackParameters(new PlaybackParameters(playbackSpeed));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.rate_0_5x:
                    try {
                        // The 0.5x button uses factor 1.25 and mode slow, with audioSpeed 0.5.
                        currentSpeed = 1.25f;
                        speedMode = "slow";
                        playbackSpeed = 1.25f;
                        audioSpeed = 0.5f;

                        if (isRecording) {
                            Log.d("CameraFragment", "onCheckedChanged: " + segmentMap.size());
                            segmentMap.put(currentPositionMs - segmentStartMs, segmentPaths.get(segmentPaths.size() - 1));
                            segmentEndTimes.add(currentPositionMs);
                            speedList.add(currentSpeed);
                            segmentSpeeds.add(currentSpeed);
                            segmentModes.add(speedMode);
                            if (audioPlayer != null && !skipAudioSpeed) {
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        audioPlayer.setPlaybackParams(
                                                audioPlayer.getPlaybackParams().setSpeed(playbackSpeed));
                                        player.setPlaybackParameters(new PlaybackParameters(playbackSpeed));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case R.id.rate_1x:
                    try {

                        // The 1x button resets every speed to 1. Unlike the other buttons, it
                        // updates the players even when not recording, and then pauses the audio.
                        currentSpeed = 1f;
                        speedMode = "normal";
                        playbackSpeed = 1.0f;
                        audioSpeed = 1.0f;

                        if (isRecording) {
                            Log.d("CameraFragment", "onCheckedChanged: " + segmentMap.size());
                            segmentMap.put(currentPositionMs - segmentStartMs, segmentPaths.get(segmentPaths.size() - 1));
                            segmentEndTimes.add(currentPositionMs);
                            speedList.add(currentSpeed);
                            segmentSpeeds.add(currentSpeed);
                            segmentModes.add(speedMode);
                        }
                        if (audioPlayer != null && !skipAudioSpeed) {
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    audioPlayer.setPlaybackParams(
                                            audioPlayer.getPlaybackParams().setSpeed(playbackSpeed));
                                    player.setPlaybackParameters(new PlaybackParameters(playbackSpeed));
                                }
                                if (!isRecording) {
                                    audioPlayer.pause();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.rate_1_5x:

                    try {

                        // The 1.5x button uses factor 0.75, which shortens timestamps so the piece
                        // plays faster; audioSpeed is 1.5.
                        currentSpeed = 0.75f;
                        speedMode = "fast";
                        playbackSpeed = 0.75f;
                        audioSpeed = 1.5f;

                        if (isRecording) {
                            Log.d("CameraFragment", "onCheckedChanged: " + segmentMap.size());
                            segmentMap.put(currentPositionMs - segmentStartMs, segmentPaths.get(segmentPaths.size() - 1));
                            segmentEndTimes.add(currentPositionMs);
                            speedList.add(currentSpeed);
                            segmentSpeeds.add(currentSpeed);
                            segmentModes.add(speedMode);

                            if (audioPlayer != null && !skipAudioSpeed) {
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        audioPlayer.setPlaybackParams(
                                                audioPlayer.getPlaybackParams().setSpeed(playbackSpeed));
                                        player.setPlaybackParameters(new PlaybackParameters(playbackSpeed));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    break;
                case R.id.rate_2x:
                    try {

                        // The 2x button uses factor 0.5, which halves the piece's length;
                        // audioSpeed is 2.
                        currentSpeed = 0.5f;
                        speedMode = "fast";
                        playbackSpeed = 0.5f;
                        audioSpeed = 2.0f;

                        if (isRecording) {
                            isRecording = true;
                            Log.d("CameraFragment", "onCheckedChanged: " + segmentMap.size());
                            segmentMap.put(currentPositionMs - segmentStartMs, segmentPaths.get(segmentPaths.size() - 1));
                            segmentEndTimes.add(currentPositionMs);
                            speedList.add(currentSpeed);
                            segmentSpeeds.add(currentSpeed);
                            segmentModes.add(speedMode);

                            if (audioPlayer != null && !skipAudioSpeed) {
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        audioPlayer.setPlaybackParams(
                                                audioPlayer.getPlaybackParams().setSpeed(playbackSpeed));
                                        player.setPlaybackParameters(new PlaybackParameters(playbackSpeed));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        });
    }


    /**
     * Passes rightVideoPath and the selected audio file's path to MediaTrimmer.trim, then prepares
     * audioPlayer on that audio file. On Android M and later it starts, seeks to currentPositionMs
     * and pauses, so the audio waits where recording will resume (for example, at a restored
     * draft's length). Android O and later seek with SEEK_CLOSEST. Earlier versions build the
     * player through extractAudioAtSpeed, and only if the file exists.
     */
    public void startPlayback() {
        try {
            File OpAudioFile = new File(AppConstants.appDirPath + "/" + AppConstants.selectedAudioFileName);
            MediaTrimmer mediaTrimmer = new MediaTrimmer();

            mediaTrimmer.trim(rightVideoPath, OpAudioFile.getAbsolutePath(), -1, -1, true, false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                audioPlayer = new MediaPlayer();
                audioPlayer.setOnCompletionListener(this);
                audioPlayer.setDataSource(AppConstants.appDirPath + "/" + AppConstants.selectedAudioFileName);
                audioPlayer.prepare();
                audioPlayer.start();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

                    audioPlayer.seekTo(currentPositionMs,MediaPlayer.SEEK_CLOSEST);
                }
                else{
                    audioPlayer.seekTo((int )currentPositionMs);
                }
                audioPlayer.pause();
            } else {
                if (OpAudioFile.exists()) {
                    extractAudioAtSpeed();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Flips between the front and back cameras.
     */
    public void switchCamera() {

        cameraView.toggleFacing();



    }

    /**
     * Starts recording a new segment, or stops the segment that is being recorded.
     */
    public void toggleRecording() {
        // Starting needs time and bar width left and a built player. It opens myvideoN, records
        // for at most the full original length, adds key 0 to an empty map, saves undo points and
        // starts the original and the audio at the current speed. Stopping closes the map at the
        // clip length, files the clip's map, speeds and modes, and pauses both players. When time
        // is used up and nothing is recording, it alerts with the limit, for example 30 s for
        // 30000 ms.
        try {
            if (!isRecording && currentPositionMs < totalDurationMs && progressBar.progressPx < progressBar.getWidth()) {
                if (player == null) {
                    // player stays null until preparePlayer builds it, for example while the
                    // original is still downloading, so nothing starts.
                    return;
                }


                segmentCount++;
                // Any leftover file with this number is deleted, so the new recording starts from
                // an empty file.
                File appDirectory = new File(AppConstants.appDirPath + "/myvideo" + segmentCount + ".mp4");
                if (appDirectory.exists()) {
                    appDirectory.delete();
                }
                boolean created = false;

                try {
                    created = appDirectory.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (created) {
                    // totalDurationMs is passed as the maximum length in ms, so one clip can fill
                    // at most the whole original.
                    cameraView.takeVideo(appDirectory,  (int) totalDurationMs);
                    segmentPaths.add(AppConstants.appDirPath + "/myvideo" + segmentCount + ".mp4");
                } else {
                    AppHelper.showAlert(this, "Alert", "Cannot create video file");
                }


                isFinalReady=false;
                isRecording=true;
                segmentModes.add(speedMode);
                progressList.add(progressBar.progressPx);
                if (pendingStartTime == 0l) {
                    startTimes.add(0l);

                } else {
                    startTimes.add(pendingStartTime);

                }
                // Key 0 marks the clip's start. Its path is the new file while leftLayout is
                // visible, otherwise the last gallery clip.
                if (segmentMap.size()==0) {
                    speedList.add(currentSpeed);
                    segmentSpeeds.add(currentSpeed);
                    segmentMap.put(0L, leftLayout.getVisibility() == View.VISIBLE?AppConstants.appDirPath + "/myvideo" + segmentCount + ".mp4":trimmedPath);
                }
                // segmentEndTimes gets a leading 0 only once.
                if (segmentEndTimes.size() == 0)
                    segmentEndTimes.add(0L);

                ensureOutputDir();
                // The saved audio position lets undo rewind audioPlayer to where this clip began.
                if (audioPlayer != null)
                    playerPositions.add(audioPlayer.getCurrentPosition());
                recordCount++;

                player.setPlayWhenReady(true);
                // The original's position is read after playback is requested, and undo seeks back
                // to it.
                endTimes.add(player.getCurrentPosition());
                timerButton.setVisibility(View.GONE);
                uploadLayout.setVisibility(View.GONE);
                if (audioPlayer != null && !skipAudioSpeed) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            audioPlayer.setPlaybackParams(
                                    audioPlayer.getPlaybackParams().setSpeed(playbackSpeed));
                            player.setPlaybackParameters(new PlaybackParameters(playbackSpeed));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                progressBar.startSegment();
                doneButton.setBackgroundResource(R.drawable.ic_not_done);
                // Done stays disabled until recording stops.
                doneButton.setEnabled(false);
                recordButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_recoding_yes));
                cameraOptions.setVisibility(View.GONE);
                rotateButton.setVisibility(View.GONE);
                return;
            } else if(isRecording) {
                isRecording=false;
                progressBar.pauseSegment();
                progressBar.refresh();
                // The closing key is the clip length, current time minus the clip's start: for
                // example, 9000 - 4000 = 5000.
                segmentMap.put(currentPositionMs - segmentStartMs, segmentPaths.get(segmentPaths.size() - 1));
                segmentEndTimes.add(currentPositionMs);
                segmentMaps.add(segmentMap);
                speedLists.add(speedList);
                segmentSpeedLists.add(segmentModes);
                timerButton.setVisibility(View.VISIBLE);

                player.setPlayWhenReady(false);
                // The next clip's offsets start from this position.
                segmentStartMs = currentPositionMs;
                segmentMap = new HashMap<>();
                speedList = new ArrayList<>();
                segmentModes = new ArrayList<>();
                if (audioPlayer != null) {
                    audioPlayer.pause();
                }
                uploadLayout.setVisibility(View.VISIBLE);
                cameraView.stopVideo();
                // Done is enabled again only after more than 2000 ms of the timeline is covered.
                if(currentPositionMs>2000){
                    doneButton.setBackgroundResource(R.drawable.ic_done);
                    doneButton.setEnabled(true);
                }
                rotateButton.setVisibility(View.VISIBLE);
                recordButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_recoding_no));
                cameraOptions.setVisibility(View.VISIBLE);
            } else {

                AppHelper.showAlert(this, "Alert", "Video only can be a " + (totalDurationMs / 1000) + "s.");

            }
        } catch (Exception e) {
        }

    }


    /**
     * Sets an H.264 target of the given size on the composer, with bitrate value 5000, 30 fps and
     * a key frame every second.
     */
    protected void configureVideoEncoder(org.m4m.MediaComposer mediaComposer, int width, int height) {
        org.m4m.VideoFormat videoFormat = new VideoFormatAndroid("video/avc", width, height);
        videoFormat.setVideoBitRateInKBytes(5000);
        videoFormat.setVideoFrameRate(30);
        videoFormat.setVideoIFrameInterval(1);
        mediaComposer.setTargetVideoFormat(videoFormat);
    }

    /**
     * Deletes the output, audio and filtered files, empties progressList and then looks for
     * numbered temp files. For the next counter value it checks myvideoN, speed_videoN and
     * speed_audioN. Each file found is deleted and the method runs again with the counter one
     * higher, so the chain stops at a counter where none of the three exists. Every call also
     * removes any pending draft.
     */
    public void clearTempFiles() {
        // tempCounter keeps its value across calls, so a later cleanup starts after the last
        // number checked.
        tempCounter++;
        File outputVideoFile, outputVideoFile2, audioPathFile, filteredPathFile;

        outputVideoFile = new File(AppConstants.outputVideoPath);

        outputVideoFile2 = new File(AppConstants.outputVideoPath2);

        audioPathFile = new File(AppConstants.audioPath);

        filteredPathFile = new File(AppConstants.filteredPath);

        if (outputVideoFile.exists()) {
            outputVideoFile.delete();
        }
        if (outputVideoFile2.exists()) {
            outputVideoFile2.delete();
        }
        if (audioPathFile.exists()) {
            audioPathFile.delete();
        }
        if (filteredPathFile.exists()) {
            filteredPathFile.delete();
        }
        progressList.clear();

        File file = new File(AppConstants.appDirPath + "/myvideo" + tempCounter + ".mp4");

        File file2 = new File(AppConstants.appDirPath + "/speed_video" + tempCounter + ".mp4");

        File file3 = new File(AppConstants.appDirPath + "/speed_audio" + tempCounter + ".mp3");

        File file8 = new File(AppConstants.appDirPath + "/" + AppConstants.selectedAudioFileName);

        File file9 = new File(AppConstants.tempFilePath);

        if (file.exists()) {
            file.delete();
            clearTempFiles();
        }

        if (file2.exists()) {
            file2.delete();
            clearTempFiles();
        }
        if (file3.exists()) {
            file3.delete();
            clearTempFiles();
        }
        deleteDraft(draftVideoId);


    }

    /**
     * Opens SdkEntry's editor on outputVideoPath2 with request code 102. Before that it removes
     * any pending draft and loads the saved editor settings from preferences through Gson.
     * onActivityResult handles the editor's result.
     */
    public void finishEditing() {
        if (AppConstants.sharedPrefs == null)
            AppConstants.sharedPrefs = AppHelper.getPreferences(this);
        deleteDraft(draftVideoId);

        String settings = AppConstants.sharedPrefs.getString(AppConstants.editorSettingsKey, null);
        if (settings != null)
            AppConstants.editorSettings = (new Gson()).fromJson(settings, VideoSettings.class);

        ArrayList<String> list = new ArrayList<>();
        AppConstants.prepareEditor();
        list.add(AppConstants.outputVideoPath2);
        try {
            SdkEntry.editMedia(this, list, 102);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks the user to grant access in system settings. Open Settings opens this app's details
     * page and sets openedSettings.
     */
    public void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                DuetVideoEditor.this, android.R.style.Theme_Material_Dialog_Alert);

        builder.setMessage("You need to allow permissions to record video");


        builder.setPositiveButton("Open Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (dialog != null)
                        dialog.dismiss();
                    openedSettings = true;
                    Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    i.setData(uri);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        permissionDialog = builder.create();
        permissionDialog.show();
    }


    /**
     * Builds the screen and restores state. It sets up the camera without sound, holds the wake
     * lock, wires press-and-hold recording and the bar tick, and reads the sound and draft extras.
     * It then takes the original's length and size from metadata, cues the audio, sizes the bar
     * after layout and starts loading the original. totalDurationMs is read before setDuration
     * receives it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_duet_video_editor);
        SegmentedProgressBar.debugMode = false;


        sdkHelper = new ChatDatabase(this);

        cameraView = findViewById(R.id.cameraView);
        cameraView.setLifecycleOwner(this);


        // segmentDurations is static, so entries from an earlier session are dropped here.
        if (segmentDurations.size() > 0)
            segmentDurations.clear();


        exitDialog = new Dialog(this);

        uploadLayout = findViewById(R.id.upload_layout);
        uploadLayout.setOnClickListener(this);


        cameraView.setPreviewFrameRateExact(true);
        cameraView.setPreviewFrameRate(25f);
        // Camera audio is off; the final video's sound is mapped from the original in
        // mergeFinalVideo.
        cameraView.setAudio(com.otaliastudios.cameraview.controls.Audio.OFF);

        leftLayout = findViewById(R.id.leftLayout);
        leftLayout.setVisibility(View.VISIBLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        // Held without a timeout; onStop releases it and onResume acquires it again.
        wakeLock.acquire();
        currentPositionMs = 0;

        filterButton = findViewById(R.id.changeFilter);
        // The camera callbacks only call their defaults; clip bookkeeping happens in
        // toggleRecording.
        cameraView.addCameraListener(new com.otaliastudios.cameraview.CameraListener() {
            @Override
            public void onCameraError(@NonNull com.otaliastudios.cameraview.CameraException cameraException) {
                super.onCameraError(cameraException);
            }

            @Override
            public void onVideoRecordingEnd() {
                super.onVideoRecordingEnd();
            }

            @Override
            public void onVideoRecordingStart() {
                super.onVideoRecordingStart();
            }

            @Override
            public void onVideoTaken(@NonNull com.otaliastudios.cameraview.VideoResult videoResult) {
                super.onVideoTaken(videoResult);
            }
        });


        timerButton = findViewById(R.id.iv_timer);
        countdownView = findViewById(R.id.iv_animation);
        timerButton.setOnClickListener(view -> {
            try {
                showCountdownDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });


        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        doneButton = findViewById(R.id.done);
        doneButton.setOnClickListener(this);
        doneButton.setEnabled(false);
        recordButton = findViewById(R.id.record_image);
        flashButton = findViewById(R.id.flash_camera);
        rotateButton = findViewById(R.id.rotate_camera);
        filterList = findViewById(R.id.recylerview);

        findViewById(R.id.Goback).setOnClickListener(this);
        recordButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);

        // An array holder lets the touch listener replace the timer from inside the anonymous
        // class.
        final Timer[] timer = new Timer[]{new Timer()};

        // Holding the record button records while it is pressed.
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press held for 200 ms starts recording, and releasing the button stops it. A
                // release within 200 ms cancels the timer before it fires. Returning true consumes
                // the touch, so the button's click handler does not run for these events.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    timer[0] = new Timer();
                    timer[0].schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isRecording)
                                        toggleRecording();
                                }
                            });
                        }
                    }, 200);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    timer[0].cancel();

                    if (isRecording)
                        toggleRecording();
                }

                return true;
            }
        });

        cameraOptions = findViewById(R.id.camera_options);

        progressBar = findViewById(R.id.video_progress);
        progressBar.setTickListener(
                new TickListener() {
                    @Override
                    public void onTick(long timeInMillis) {
                        // Each tick sets currentPositionMs from the bar. When time runs out or the
                        // bar is full, it calls toggleRecording (which stops a recording in
                        // progress), turns the torch off and blocks gallery upload. The first such
                        // tick only advances segmentCounter; the second marks the bar finished and
                        // sets isLastSegment, which ends these checks.
                        try {
                            lastProgress = progressBar.progressPx;
                            currentPositionMs = timeInMillis;

                            if ((timeInMillis >= totalDurationMs || progressBar.progressPx >= progressBar.getWidth()) && !isLastSegment) {


                                Log.d("CameraFragment", "TimeinMill: "+"finished"+ isRecording);
                                toggleRecording();

                                if (flashOn) {
                                    flashOn = false;
                                    cameraView.setFlash(com.otaliastudios.cameraview.controls.Flash.OFF);
                                    flashButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash_on));
                                }

                                uploadLayout.setClickable(false);

                                if (segmentCounter == 2) {
                                    isLastSegment = true;


                                    progressBar.setFinished(totalDurationMs);

                                } else {
                                    segmentCounter++;
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

        if (getIntent().getExtras() != null) {

            // sound_id carries the chosen sound. Without it, soundId becomes the text null, which
            // mergeRecordedClips treats as no sound.
            if (getIntent().getExtras().containsKey("sound_id")) {
                AppConstants.soundId = AppConstants.selectedSoundId = getIntent().getExtras().getString("sound_id");
            } else {
                //user has not selected music
                AppConstants.soundId = AppConstants.selectedSoundId = "null";
                AppConstants.soundName = "";
                AppConstants.language = 0;
            }
            // A draft restore seeds one finished clip: its file comes from left, the original from
            // right and the timeline position from video_duration. All four per-clip lists are
            // filled in step, so generateClip and undo treat the draft like any recorded clip.
            if (getIntent().getExtras().containsKey("fromDraft")) {
                isFromDraft = true;
                // This counts the draft clip, so the next recording becomes myvideo2.
                segmentCount++;

                isFinalReady=false;
                doneButton.setBackgroundResource(R.drawable.ic_done);
                doneButton.setEnabled(true);
                uploadLayout.setVisibility(View.VISIBLE);
                leftLayout.setVisibility(View.VISIBLE);
                originalVideoId = getIntent().getStringExtra("originalVideoId");
                Log.d("==VIDEOID", originalVideoId);
                currentPositionMs = getIntent().getLongExtra("video_duration", 0l);
                Log.d("CameraFragment", "onCreate: " + "secpassed" + currentPositionMs);

                segmentSpeeds.add(currentSpeed);
                segmentModes.add(speedMode);
                draftId = getIntent().getIntExtra("draft_id", -1);
                draftModel = (DraftItem) getIntent().getSerializableExtra("draft_model");

                segmentPaths.add(getIntent().getStringExtra("left"));
                rightVideoPath = getIntent().getStringExtra("right");

                startTimes.add(0l);
                if(segmentMap.size()==0){
                    speedList.add(currentSpeed);
                    segmentMap.put(0L, AppConstants.appDirPath + "/myvideo" + segmentCount + ".mp4");}
                segmentEndTimes.add(0l);
                segmentMaps.add(segmentMap);
                speedLists.add(speedList);
                segmentSpeedLists.add(segmentModes);
                endTimes.add(currentPositionMs);
                segmentStartMs = currentPositionMs;
                segmentMap = new HashMap<>();
                speedList = new ArrayList<>();
                segmentModes = new ArrayList<>();
            }
        }

        try {
            // An intent extra video_url replaces rightVideoPath, even one set by a draft.
            if (getIntent().hasExtra("video_url")) {
                rightVideoPath = getIntent().getStringExtra("video_url");
                originalVideoId = getIntent().getStringExtra("originalVideoId");

            }

            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(rightVideoPath);


            // Length and size come from the original, and a missing width or height becomes 0. Any
            // failure is printed, and totalDurationMs then stays 0.
            totalDurationMs = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            videoWidth = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) == null ? "0" : mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) == null ? "0" : mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

        } catch (Exception e) {
            e.printStackTrace();
        }

        startPlayback();
        progressBar.setDuration(totalDurationMs);
        progressBar.setDividerColor(Color.WHITE);
        progressBar.setDividerEnabled(true);
        progressBar.setDividerWidth(4F);
        progressBar.setShader(new int[]{Color.CYAN, Color.CYAN, Color.CYAN});
        // getWidth returns 0 until layout, so barWidth is set in a posted runnable.
        progressBar.post(new Runnable() {
            @Override
            public void run() {

                progressBar.barWidth = progressBar.getWidth();

            }
        });

        if (isFromDraft) {

            progressBar.post(new Runnable() {
                @Override
                public void run() {


                    progressBar.barWidth = progressBar.getWidth();
                    // Draft progress in pixels: for example, 1080 * (12000 / 30000) = 432.
                    progressBar.progressPx = progressBar.barWidth * (currentPositionMs / ((float) totalDurationMs));
                    progressList.add(progressBar.progressPx);
                    progressBar.refresh();
                    progressBar.positionMs = currentPositionMs;
                    progressBar.timer.mPauseTimeRemaining = totalDurationMs - currentPositionMs;
                    segmentDurations.add(progressBar.timer.mPauseTimeRemaining);
                }
            });
        }
        // Starts loading the original. If rightVideoPath is not a local file, the default URL is
        // downloaded first.
        preparePlayer(defaultVideoUrl);

        setupRateBar();
        // The frame processor only stores each frame's time.
        cameraView.addFrameProcessor(new com.otaliastudios.cameraview.frame.FrameProcessor() {
            private long lastFrameTime = System.currentTimeMillis();

            @Override
            public void process(@NonNull com.otaliastudios.cameraview.frame.Frame frame) {

                lastFrameTime = frame.getTime();

            }


        });


        Filters[] temp_filters = filters;
        Arrays.asList(
                new com.lantelix.tv.filter.DuetCameraFilter1(),

                new com.lantelix.tv.filter.DuetCameraFilter2(),
                new com.lantelix.tv.filter.DuetCameraFilter3(),

                new com.lantelix.tv.filter.DuetCameraFilter4(),
                new com.lantelix.tv.filter.DuetCameraFilter5(),
                new com.lantelix.tv.filter.DuetCameraFilter6(),
                new com.lantelix.tv.filter.DuetCameraFilter7(),
                new com.lantelix.tv.filter.DuetCameraFilter8(),

                new com.lantelix.tv.filter.DuetCameraFilter9(),
                new com.lantelix.tv.filter.DuetCameraFilter10(),
                new com.lantelix.tv.filter.DuetCameraFilter11(),
                new com.lantelix.tv.filter.DuetCameraFilter12(),
                new com.lantelix.tv.filter.DuetCameraFilter13(),
                new com.lantelix.tv.filter.DuetCameraFilter14(),
                new com.lantelix.tv.filter.DuetCameraFilter15(),
                new com.lantelix.tv.filter.DuetCameraFilter16(),
                new com.lantelix.tv.filter.DuetCameraFilter17(),

                new com.lantelix.tv.filter.DuetCameraFilter18(),
                new com.lantelix.tv.filter.DuetCameraFilter19(),

                new com.lantelix.tv.filter.DuetCameraFilter20(),
                new com.lantelix.tv.filter.DuetCameraFilter21(),

                new com.lantelix.tv.filter.DuetCameraFilter22(),
                new com.lantelix.tv.filter.DuetCameraFilter23()

        );
        List<Boolean> filterVisibleList = Arrays.asList(false, true, false, false, true, false,
                false, false, false, false, true, false,
                false, false, true, false, false, false,
                false, true, false, false, true, true,
                false, false, true);
        filterList.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));
        // The adapter lists every library filter. A tap stores the index in the static
        // selectedFilterIndex, applies a new instance of that filter to the camera and redraws the
        // list.
        filterAdapter = new DuetVideoFilterAdapter(this, temp_filters, new DuetVideoFilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int positon, Filters[] filterArray) {
                selectedFilterIndex = positon;

                cameraView.setFilter(filterArray[positon].newInstance());
                filterAdapter.notifyDataSetChanged();
            }
        });
        filterList.setAdapter(filterAdapter);
        filterButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                switchFilter();
                                            }
                                        }
        );


    }


    @Override
    protected void onResume() {
        super.onResume();
        // Takes the wake lock again after onStop released it.
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases both players and stops any camera recording. All steps share one try, so the
        // first failure is printed and the remaining steps are skipped.
        try {

            if (audioPlayer != null) {
                try {
                    audioPlayer.stop();
                    audioPlayer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (player != null) {
                player.release();
            }
            if (cameraView != null) {
                cameraView.stopVideo();
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied permission ends the flow here; otherwise trimFromRecordings continues. An
        // empty result array, as from a cancelled request, counts as nothing denied.
        if (requestCode == 1100) {
            try {
                boolean hasDenied = false;
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            hasDenied = true;
                            break;
                        }
                    }
                }

                permissionDialog.dismiss();

                if (!hasDenied)
                    trimFromRecordings();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onBackPressed() {
        // Ignored while recording. With two or more clips the dialog can remove the newest one,
        // with one clip removal resets everything, and with none a confirmation comes before exit.
        // Exiting deletes the temp files and finishes the activity.
        if (!isRecording) {
            int count = segmentCount;
            if (count > 1) {
                exitDialog.setCanceledOnTouchOutside(true);
                exitDialog.setContentView(R.layout.dialog_exit);
                ((Button) exitDialog.findViewById(R.id.btn_cancel)).setOnClickListener(v -> exitDialog.dismiss());
                ((Button) exitDialog.findViewById(R.id.btn_exit)).setOnClickListener(v -> {
                    reportExitAlert();
                    exitDialog.dismiss();
                    if (audioPlayer != null) {
                        audioPlayer.pause();
                        audioPlayer.reset();
                        audioPlayer.release();
                    }
                    if (cameraView != null) {
                        cameraView.stopVideo();
                    }
                    clearTempFiles();
                    finish();
                    overridePendingTransition(R.anim.in_from_top, R.anim.out_from_bottom);
                });
                // Removes only the last recorded segment.
                ((Button) exitDialog.findViewById(R.id.btn_remove)).setOnClickListener(v -> {
                    exitDialog.dismiss();
                    // Files are found by clip number, the same naming scheme toggleRecording uses
                    // for new files.
                    File videoFile = new File(AppConstants.appDirPath + "/myvideo" + segmentCount + ".mp4");
                    File speedVideoFile = new File(AppConstants.appDirPath + "/speed_video" + segmentCount + ".mp4");
                    isLastSegment = false;
                    segmentCounter = 1;
                    if (videoFile.exists()) {
                        videoFile.delete();
                    }
                    if (speedVideoFile.exists()) {
                        speedVideoFile.delete();
                    }
                    progressBar.removeLastSegment();
                    // The bar, the timer and the original rewind to where this clip began, using
                    // the last entries saved when it started.
                    progressBar.positionMs = startTimes.get(startTimes.size() - 1);
                    Log.d("CameraFragment", "onClick: last_passed" + progressList.get(progressList.size() - 1));
                    progressBar.progressPx = progressList.get(progressList.size() - 1);
                    Log.d("CameraFragment", "onClick: percentCompleted last_passed" + progressBar.progressPx);
                    segmentCount = segmentCount - 1;
                    player.setPlayWhenReady(true);
                    player.seekTo(endTimes.get(endTimes.size() - 1));
                    player.setPlayWhenReady(false);
                    segmentDurations.remove(segmentDurations.size() - 1);
                    // After the pop, the last entry belongs to the previous clip, so its remaining
                    // time is restored.
                    progressBar.timer.mPauseTimeRemaining = segmentDurations.get(segmentDurations.size() - 1);
                    progressList.remove(progressList.size() - 1);
                    endTimes.remove(endTimes.size() - 1);
                    startTimes.remove(startTimes.size() - 1);
                    // All four per-clip lists drop their last entry together, which keeps them
                    // index-aligned.
                    segmentPaths.remove(segmentPaths.size() - 1);
                    segmentMaps.remove(segmentMaps.size() - 1);
                    speedLists.remove(speedLists.size() - 1);
                    segmentSpeedLists.remove(segmentSpeedLists.size() - 1);
                    uploadLayout.setClickable(true);
                    if (playerPositions.size() > 0) {
                        Log.d("CameraFragment", "onBackPressed: " + playerPositions.get(playerPositions.size() - 1));
                    }
                    try {
                        if (audioPlayer != null && playerPositions.size() > 0) {
                            audioPlayer.start();
                            int currentPosition = audioPlayer.getCurrentPosition();
                            int latestPosition = audioPlayer.getCurrentPosition();
                            // Both reads return the same position, so the seek lands on the saved
                            // start. For example, saved 4000 and current 9000 give 9000 - (9000 -
                            // 4000) = 4000.
                            audioPlayer.seekTo(currentPosition - (latestPosition - playerPositions.get(playerPositions.size() - 1)));
                            audioPlayer.pause();
                            playerPositions.remove(playerPositions.size() - 1);
                        }
                    } catch (Exception e) {
                    }
                });
                exitDialog.show();
            } else if (count > 0) {
                exitDialog.setCanceledOnTouchOutside(true);
                exitDialog.setContentView(R.layout.dialog_exit);
                ((Button) exitDialog.findViewById(R.id.btn_cancel)).setOnClickListener(v -> exitDialog.dismiss());
                ((Button) exitDialog.findViewById(R.id.btn_exit)).setOnClickListener(v -> {
                    reportExitAlert();
                    exitDialog.dismiss();
                    if (audioPlayer != null) {
                        audioPlayer.pause();
                        audioPlayer.reset();
                        audioPlayer.release();
                    }
                    if (cameraView != null) {
                        cameraView.stopVideo();
                    }
                    clearTempFiles();
                    finish();
                    overridePendingTransition(R.anim.in_from_top, R.anim.out_from_bottom);
                });
                // Removes the only segment and resets the recording state.
                ((Button) exitDialog.findViewById(R.id.btn_remove)).setOnClickListener(v -> {
                    exitDialog.dismiss();
                    File videoFile = new File(AppConstants.appDirPath + "/myvideo" + segmentCount + ".mp4");
                    File speedVideoFile = new File(AppConstants.appDirPath + "/speed_video" + segmentCount + ".mp4");
                    isLastSegment = false;
                    segmentCounter = 1;
                    if (videoFile.exists()) {
                        videoFile.delete();
                    }
                    if (speedVideoFile.exists()) {
                        speedVideoFile.delete();
                    }
                    doneButton.setBackgroundResource(R.drawable.ic_not_done);
                    doneButton.setEnabled(false);
                    // With the only clip removed, the position, the bar, the lists and the
                    // original all return to zero.
                    currentPositionMs = 0L;
                    uploadLayout.setClickable(true);
                    progressBar.removeLastSegment();
                    segmentCount = segmentCount - 1;
                    segmentDurations.clear();
                    player.setPlayWhenReady(true);
                    player.seekTo(0L);
                    player.setPlayWhenReady(false);
                    progressBar.positionMs = 0L;
                    progressBar.reset();
                    uploadLayout.setVisibility(View.VISIBLE);
                    progressList.clear();
                    segmentPaths.clear();
                    segmentMaps.clear();
                    speedLists.clear();
                    segmentSpeedLists.clear();
                    try {
                        if (audioPlayer != null && playerPositions.size() > 0) {
                            audioPlayer.seekTo(0);
                            playerPositions.clear();
                        }
                    } catch (Exception e) {
                    }
                });
                exitDialog.show();
            } else {
                // With no clips, a confirmation dialog comes before leaving.
                new android.app.AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert).setTitle("Alert")
                        .setMessage("Are you Sure? if you Go back you can't undo this action")
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                reportExitAlert();
                                dialog.dismiss();
                                if (audioPlayer != null) {
                                    audioPlayer.pause();
                                    audioPlayer.reset();
                                    audioPlayer.release();
                                }
                                if (cameraView != null) {
                                    cameraView.stopVideo();
                                }
                                clearTempFiles();
                                finish();
                                overridePendingTransition(R.anim.in_from_top, R.anim.out_from_bottom);
                            }
                        }).show();
            }
        }
    }

    @Override
    public void onClick(View view) {

        // Dispatches the screen's buttons by view ID.
        switch (view.getId()) {
            case R.id.Goback:
                onBackPressed();
                break;

            case R.id.done:
                reportVideoShoot();
                uploadRequested=true;
                // If the stacked video is already ready, done skips processing and reopens the
                // editor.
                if (!isFinalReady) {
                    progressDialog.setMessage("Please wait...");
                    progressDialog.show();
                    // Processing is needed when there is more than one clip, when the first clip
                    // has more than two mode entries, or when it used a slow or fast speed. For
                    // example, one clip kept at 1x has modes [normal] and goes straight to
                    // mergeFinalVideo as the left video.
                    if (segmentSpeedLists.size() > 1 || segmentSpeedLists.get(0).size() > 2 || segmentSpeedLists.get(0).contains("fast") || segmentSpeedLists.get(0).contains("slow")) {
                        if (videoPaths.size() > 0)
                            videoPaths.clear();
                        Log.d("CameraFragment", "onClick: " + segmentMap.size());
                        generateClip(0);
                    } else {
                        videoPaths.add(segmentPaths.get(0));
                        leftVideoPath = segmentPaths.get(0);
                        mergeFinalVideo();
                    }
                } else {
                    finishEditing();
                }
                break;
            case R.id.flash_camera:
                if (flashOn) {
                    flashOn = false;
                    cameraView.setFlash(com.otaliastudios.cameraview.controls.Flash.OFF);
                    flashButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash_on));
                } else {
                    flashOn = true;
                    // TORCH keeps the light on continuously instead of flashing.
                    cameraView.setFlash(com.otaliastudios.cameraview.controls.Flash.TORCH);
                    flashButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash_off));
                }

                break;
            case R.id.record_image:
                toggleRecording();
                break;
            case R.id.rotate_camera:
                switchCamera();
                break;
            case R.id.upload_layout:
                reportGalleryUpload();
                // Gallery upload asks for storage permission before the trim flow opens.
                requestStoragePermission();

                break;


        }
    }


    @Override
    public void onPlaybackStateChanged(int state) {

    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    /**
     * Loads the original into the muted right-side player. A new thread checks for the local file;
     * if it is absent, the download-and-scale chain calls this method again once the file exists.
     * Player setup runs on the UI thread. For a draft, the player is moved to currentPositionMs.
     */
    private void preparePlayer(String videoPath) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                File tempFile = new File(rightVideoPath);

                // Without a local copy of the original video, download it first.
                if (rightVideoPath.equals("") || !tempFile.exists()) {
                    downloadTargetVideo(videoPath);
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {


                            PlayerView videologo = (PlayerView) findViewById(R.id.playerViewRight);


                            player = KotlinUtils.createPlayer(DuetVideoEditor.this);
                            Uri uri = Uri.parse(rightVideoPath);
                            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(DuetVideoEditor.this, Util.getUserAgent(DuetVideoEditor.this, "VideoApp"));

                            com.google.android.exoplayer2.extractor.DefaultExtractorsFactory extractorsFactory = new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory().setMp4ExtractorFlags(1);
                            MediaItem mediaSource = new MediaItem.Builder().setUri(uri).build();

                            ProgressiveMediaSource.Factory videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory);

                            player.setMediaSource(videoSource.createMediaSource(mediaSource));
                            player.prepare();
                            player.setRepeatMode(0);
                            player.addListener(DuetVideoEditor.this);
                            // Volume is 0 because the sound heard while recording comes from
                            // audioPlayer.
                            player.setVolume(0f);

                            player.prepare();


                            // Resize mode 1 is used for originals wider than 3:4 or square, and
                            // mode 3 for narrower ones, the same ratio test as in mergeFinalVideo.
                            if ((float) videoWidth / videoHeight > 0.75)
                                videologo.setResizeMode(1);
                            else if (videoWidth == videoHeight)
                                videologo.setResizeMode(1);
                            else
                                videologo.setResizeMode(3);


                            videologo.setPlayer(player);
                            if (isFromDraft) {

                                // For a draft, the seek puts the original at the restored timeline
                                // position.
                                player.setPlayWhenReady(true);
                                player.seekTo(currentPositionMs);
                                player.setPlayWhenReady(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });


            }

        }).start();


    }

    /**
     * Offers a 3-second or 10-second countdown; the 10-second choice passes 11000 ms.
     */
    private void showCountdownDialog() {
        try {
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_countdown);

            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            LinearLayout llThree = dialog.findViewById(R.id.ll_three);
            LinearLayout llTen = dialog.findViewById(R.id.ll_ten);

            llThree.setOnClickListener(v -> {
                dialog.dismiss();
                startCountdown(3000);
            });

            llTen.setOnClickListener(v -> {
                dialog.dismiss();
                startCountdown(11000);
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the countdown GIF (the 3-second one only for exactly 3000 ms) and calls
     * toggleRecording when the delay ends. If recording is already running by then, that call
     * stops it.
     */
    private void startCountdown(int durationMs) {
        try {
            countdownView.setVisibility(View.VISIBLE);

            if (durationMs == 3000) {
                Glide.with(this)
                        .asGif()
                        .load(R.raw.three_gif)
                        .skipMemoryCache(true)
                        .into(countdownView);
            } else {
                Glide.with(this)
                        .asGif()
                        .load(R.raw.ten_gif)
                        .skipMemoryCache(true)
                        .into(countdownView);
            }

            // Handler() binds to the looper of the calling thread, which is the UI thread here.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    countdownView.setVisibility(View.GONE);
                    toggleRecording(); // Start recording after countdown
                }
            }, durationMs);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
        Player.Listener.super.onDeviceVolumeChanged(volume, muted);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Player.Listener.super.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
    }

    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    @Override
    public void onStaticMetadataChanged(List metadataList) {
        Player.Listener.super.onStaticMetadataChanged(metadataList);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies a fixed system UI visibility value each time the window regains focus, on
        // KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }
}
