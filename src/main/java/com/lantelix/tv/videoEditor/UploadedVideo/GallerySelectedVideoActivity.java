/*
 * Previews a video picked from the gallery and lets the user add a sound before moving on.
 * ExoPlayer plays the video and is muted once a sound is chosen, while a looping MediaPlayer plays
 * that sound and follows the video's play and pause state. Pressing next re-muxes the video with
 * mp4parser on a worker thread, then either merges it with the chosen sound or opens the upload
 * screen. The field player, the field mediaPlayer and the AppConstants sound statics are shared
 * between the lifecycle methods, the sound pickers and the export. The non-null state of
 * mediaPlayer decides which output file is written and which step comes next.
 */
package com.lantelix.tv.videoEditor.UploadedVideo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.coremedia.iso.boxes.Container;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.lantelix.tv.R;
import com.lantelix.tv.audioGallery.AudioListingActivity;
import com.lantelix.tv.kotlin.utils.KotlinUtils;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.videoEditor.VideoEditorActivity;
import com.lantelix.tv.videoEditor.VideoUploadActivity;
import com.lantelix.tv.videoEditor.VideoMergeTask;
import com.lantelix.tv.videoEditor.config.FeatureConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class GallerySelectedVideoActivity extends AppCompatActivity implements View.OnClickListener, Player.Listener {
    /**
     * Created only in initPlayer, and only when videoPath is non-empty, so the lifecycle methods
     * null-check it.
     */
    SimpleExoPlayer player;
    String videoPath;
    /**
     * Non-null only after a sound file was found and opened; mergeAndExport uses this to pick its
     * output path and its next step.
     */
    MediaPlayer mediaPlayer;
    /**
     * Set from the video's rotation metadata during export and keeps its old value (initially 0)
     * when that key is missing.
     */
    int rotation = 0;
    TextView soundNameView;
    PowerManager.WakeLock wakeLock;
    public int pendingRequestCode = 231;
    RelativeLayout mainLayout;

    /**
     * Runs on a new thread so muxing and file writing stay off the main thread. The progress
     * dialog is shown and dismissed only through runOnUiThread, because views may only be touched
     * on the main thread.
     */
    private void mergeAndExport() {

        final ProgressDialog progressDialog = new ProgressDialog(this);

        new Thread(new Runnable() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setMessage("Please wait..");
                        progressDialog.show();
                    }
                });


                // Holds at most one path: the selected video, and only if it has a video stream
                // and is larger than 3000 bytes. Otherwise the list stays empty, so the steps
                // below build a movie with no tracks.
                ArrayList<String> inputFilePaths = new ArrayList<>();
                File originalSelectedVideo= new File(videoPath);
                MediaMetadataRetriever retriever = null;
                FileInputStream inputStream = null;
                try {

                    retriever = new MediaMetadataRetriever();
                    // The retriever reads through this stream's file descriptor, so the stream is
                    // closed only in the finally block, after the retriever is done.
                    inputStream = new FileInputStream(originalSelectedVideo.getAbsolutePath());
                    retriever.setDataSource(inputStream.getFD());
                    String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
                    // The constant is compared first, so a null metadata value gives false instead
                    // of throwing.
                    boolean isVideo = "yes".equals(hasVideo);
                    String rotationValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    if (rotationValue != null) {
                        rotation=Integer.parseInt(rotationValue);
                    }
                    Log.d("rotation---------->","run: "+rotation);
                    if(isVideo) {
                        // For example, a 2,500-byte file is skipped here, so no input movie is
                        // built for it.
                        if (originalSelectedVideo.length()>3000) {//more than 3k bytes
                                inputFilePaths.add(videoPath);
                        }
                    }
                }
                catch (IOException e) {
                } finally {
                    // Both cleanups sit in finally so they still run when reading metadata fails;
                    // each has its own catch so one failure cannot skip the other.
                    if(retriever != null) try {
                        retriever.release();
                    } catch (IOException e1){}
                    if(inputStream != null) try {
                        inputStream.close();
                    } catch (IOException e1){}
                }
                try {
                    //merging code
                    Movie[] inputMovies = new Movie[inputFilePaths.size()];

                    for (int j = 0; j < inputFilePaths.size(); j++) {
                        inputMovies[j] = MovieCreator.build(inputFilePaths.get(j));
                    }
                    List<Track> videoTracks = new LinkedList<Track>();
                    List<Track> audioTracks = new LinkedList<Track>();

                    // Tracks are sorted by MP4 handler type: "soun" goes to the audio list and
                    // "vide" to the video list, and any other handler is left out of the result.
                    for (Movie m : inputMovies) {
                        for (Track t : m.getTracks()) {
                            if (t.getHandler().equals("soun")) {
                                audioTracks.add(t);
                            }
                            if (t.getHandler().equals("vide")) {
                                videoTracks.add(t);
                            }
                        }
                    }

                    Movie result = new Movie();
                    // AppendTrack joins the listed tracks end to end in list order; with one input
                    // file it wraps that file's single audio or video track. The audio track is
                    // added before the video track.
                    if (audioTracks.size() > 0) {
                        result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
                    }
                    if (videoTracks.size() > 0) {
                        result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
                    }


                    // DefaultMp4Builder lays out the boxes for the new movie, and writeContainer
                    // then streams them into the file's channel.
                    Container out = new DefaultMp4Builder().build(result);

                    // With a sound loaded, the file goes to outputVideoPath for the merge step;
                    // otherwise it goes to outputVideoPath2, which proceedToUpload points
                    // filteredPath at.
                    String filepath=AppConstants.outputVideoPath2;
                    if(mediaPlayer!=null){
                        filepath= AppConstants.outputVideoPath;

                    }
                    FileOutputStream fieos = new FileOutputStream(new File(filepath));

                    // The finally block closes the file even when writing fails; that failure then
                    // reaches the outer catch.
                    try {
                        out.writeContainer(fieos.getChannel());
                    } finally {
                        fieos.close();
                    }
                    // The next screen or step starts only after the file is fully written and the
                    // dialog is dismissed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                            if(mediaPlayer!=null){
                                startMergeTask();
                            }
                            else{
                                proceedToUpload();
                            }

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                        }
                    });
                }


            }
        }).start();
    }




    /**
     * The preferences are loaded lazily when the shared static is still null. Gson returns null
     * for a null JSON string, so a missing config key takes the else branch.
     */
    public void proceedToUpload() {
        if (AppConstants.sharedPrefs == null) {
            AppConstants.sharedPrefs = AppHelper.getPreferences(this);
        }
        String featureConfigJson = AppConstants.sharedPrefs.getString(AppConstants.featureConfigKey, null);
        FeatureConfig featureConfig = new Gson().fromJson(featureConfigJson, FeatureConfig.class);


        // With the SDK flag set, the feature list is handed to handleSoundList and this method
        // opens no screen itself.
        if(featureConfig!=null&&featureConfig.isLoadVideoSdk()) {
            handleSoundList(featureConfig.getFeatures());

        }

        else {

            // Points filteredPath at the file that mergeAndExport writes when no sound was chosen.
            AppConstants.filteredPath = AppConstants.outputVideoPath2;
            Intent myNewIntent = new Intent(this, VideoUploadActivity.class);
            myNewIntent.putExtra("sources", "GallerySelectedVideoActivity");
            startActivity(myNewIntent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    private void handleSoundList(List<?> any) {



    }

    /**
     * Must run before setContentView: requestWindowFeature throws once content has been added,
     * which is why onCreate calls it first.
     */
    public void setFullscreenImmersive() {

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );


        final View decorView = this.getWindow().getDecorView();

        // The flags are reapplied whenever the fullscreen bit clears, for example after the user
        // swipes the system bars into view.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    );
                }

            }
        });
    }


    /**
     * Merges the sound file at selectedSoundPath with the exported video into a second output
     * file.
     */
    public void startMergeTask() {
        // Sound comes from selectedSoundPath, the same file the chosen sound was played from.
        String audioPath = AppConstants.selectedSoundPath;
        // This local variable shadows the field videoPath, so the merge reads the exported file
        // and not the original gallery video.
        String videoPath = AppConstants.appDirPath + "/Vidora_output.mp4";
        String outputfinalPath = AppConstants.appDirPath + "/Vidora_output2.mp4";
        VideoMergeTask mergeTask = new VideoMergeTask(this);
        mergeTask.doInBackground(audioPath, videoPath, outputfinalPath);

    }

    /**
     * Mutes the video and plays appDirPath/selectedAudioFileName on a loop. If that file is
     * missing, nothing else happens and the video stays muted.
     */
    public void playSelectedSound() {
        player.setVolume(0f);
        File out = new File(AppConstants.appDirPath + "/"+AppConstants.selectedAudioFileName);
        if (out.exists()) {
            if (mediaPlayer != null) {
                // The previous MediaPlayer is released first, so only one sound ever plays and its
                // native resources are not leaked.
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();

            try {
                mediaPlayer.setDataSource(AppConstants.appDirPath + "/"+AppConstants.selectedAudioFileName);
                mediaPlayer.prepare();
                mediaPlayer.setLooping(true);
                // Both players restart from the beginning together, so the sound lines up with the
                // start of the video.
                player.seekTo(0);
                player.setPlayWhenReady(true);
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }





    /**
     * Same steps as playSelectedSound, but the sound file comes from
     * AppConstants.selectedSoundPath, which the picker sets from its "sound_path" extra.
     */
    public void playSoundFromPath() {
        player.setVolume(0f);
        File out = new File(AppConstants.selectedSoundPath);
        if (out.exists()) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();

            try {
                mediaPlayer.setDataSource(AppConstants.selectedSoundPath);
                mediaPlayer.prepare();
                mediaPlayer.setLooping(true);
                player.seekTo(0);
                player.setPlayWhenReady(true);
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the player only for a non-empty videoPath. Any exception is swallowed, which leaves
     * player null or half set up.
     */
    public void initPlayer() {
        try {
            if (!TextUtils.isEmpty(videoPath)) {
                player = KotlinUtils.Companion.createPlayer(this);
                DefaultDataSourceFactory dataSourceFactory =
                        new DefaultDataSourceFactory(this, Util.getUserAgent(this, "Vidora"));
                ProgressiveMediaSource videoSource =
                        KotlinUtils.createMediaSource(this, videoPath);
                player.setMediaSource(videoSource);
                player.prepare();
                // repeat off
                player.setRepeatMode(0);
                player.addListener(this);
                PlayerView playerView = findViewById(R.id.playerview);
                playerView.setPlayer(player);
                // Returning true consumes every touch, so the PlayerView never handles taps itself
                // and the user cannot pause or seek the preview.
                playerView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
               // Keeps the MediaPlayer following the video: the sound resumes once the video is
               // ready and set to play, and pauses whenever play-when-ready is false. The
               // activity's own listener handles the ended state.
               player.addListener(new Player.Listener() {
                   @Override
                   public void onPlaybackStateChanged(int playbackState) {
                       boolean isPlaying=player.getPlayWhenReady();
                       // 3: ready
                       if(isPlaying&& playbackState == 3){
                           if (mediaPlayer != null) {
                               mediaPlayer.start();
                           }
                       }
                       else if(!isPlaying){
                           if (mediaPlayer != null) {
                               mediaPlayer.pause();
                           }

                       }
                   }
               });
                player.setPlayWhenReady(true);


            }
        } catch (Exception ex) {

        }

    }





    /**
     * Only writes a debug log line.
     */
    @Override
    public void onSeekProcessed() {
        Log.d("resp","smmdsmd");
    }

    /**
     * Both this and the anonymous listener receive each state change. State 4 rewinds the video
     * and the sound to zero and starts both again.
     */
    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // 4: ended, restart video and sound together
        if (playbackState == 4) {
            player.seekTo(0);
            player.setPlayWhenReady(true);
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(0);
                mediaPlayer.start();

            }



        }
    }

    /**
     * Handles the sound picker. "yes" means a sound stored at the fixed file
     * appDirPath/selectedAudioFileName; "false" means a sound at the path given in the extras. Any
     * other value changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VideoEditorActivity.audioRequestCode) {
            if (data != null) {
                try {
                    // Objects.equals copes with a missing extra. "yes" is a sound chosen by name.
                    // selectedSoundPath goes back to the file the chosen sound is kept in, so a
                    // stale local path is not used with it.
                    if (Objects.equals(data.getStringExtra("isSelected"), "yes")) {
                        soundNameView.setText(data.getStringExtra("sound_name"));
                        AppConstants.selectedSoundName = data.getStringExtra("sound_name");
                        AppConstants.selectedSoundId = data.getStringExtra("sound_id");
                        AppConstants.selectedSoundPath = AppConstants.appDirPath + "/" + AppConstants.selectedAudioFileName;
                        playSelectedSound();
                    } else if ("false".equalsIgnoreCase(data.getStringExtra("isSelected"))) {
                        soundNameView.setText(data.getStringExtra("sound_name"));
                        AppConstants.selectedSoundName = data.getStringExtra("sound_name");
                        AppConstants.selectedSoundId = data.getStringExtra("sound_id");
                        AppConstants.selectedSoundPath = data.getStringExtra("sound_path");
                        playSoundFromPath();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

       else if (resultCode == Activity.RESULT_OK) {
            switch (pendingRequestCode) {
                case 1:

                    break;
            }

        }
    }

    /**
     * Each branch logs an analytics event along with its action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Goback:
                finish();
                AppHelper.logAnalyticsEvent("CancelButtonClickedOnGalleryPreview","","","",AppConstants.analyticsSource,"","GallerySelectedVideoActivity","UploadGalleryActivity","","","","","","",false);
                overridePendingTransition(R.anim.in_from_top,R.anim.out_from_bottom);
                break;
            case R.id.add_sound_txt:
                AppHelper.logAnalyticsEvent("AddSoundClickedOnGalleryPreview","","","",AppConstants.analyticsSource,"","GallerySelectedVideoActivity","UploadGalleryActivity","","","","","","",false);
                Intent myNewIntent = new Intent(this, AudioListingActivity.class);
                myNewIntent.putExtra("sources", "GallerySelectedVideoActivity");
                myNewIntent.putExtra("from", "gallery");
                startActivityForResult(myNewIntent, VideoEditorActivity.audioRequestCode);
                overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                break;
            case R.id.next_btn:
                AppHelper.logAnalyticsEvent("NextButtonClickedOnGalleryPreview","","","",AppConstants.analyticsSource,"","GallerySelectedVideoActivity","UploadGalleryActivity","","","","","","",false);
                // Both players are paused before export, so the sound stops together with the
                // video while the progress dialog shows.
                if (player != null) {
                    player.setPlayWhenReady(false);
                }
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
                mergeAndExport();


                break;
        }

    }

    /**
     * The order matters here: fullscreen setup before setContentView, videoPath read before
     * initPlayer checks it, and initPlayer before playSelectedSound, which uses player.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreenImmersive();
        setContentView(R.layout.activity_uploaded_video);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // Acquired with no timeout; onStop releases it and onResume acquires it again.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Vidora");
        // The wake lock keeps the screen on at dim level while previewing.
        wakeLock.acquire();
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        Intent intent = getIntent();
        if (intent != null) {
            videoPath = intent.getStringExtra("video_path");

        }
        findViewById(R.id.Goback).setOnClickListener(this);
        soundNameView = findViewById(R.id.add_sound_txt);
        soundNameView.setOnClickListener(this);
        findViewById(R.id.next_btn).setOnClickListener(this);
        initPlayer();
        // Without a "sound_id" extra, the global sound id, name and start offset are reset, so a
        // choice from an earlier screen does not carry into this preview.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("sound_id")) {
                AppConstants.selectedSoundId = getIntent().getExtras().getString("sound_id");
            } else {
                AppConstants.selectedSoundId = "null";
                AppConstants.selectedSoundName = "";
                AppConstants.soundStartMs = 0;
            }

            if (getIntent().getExtras().containsKey("isSelected")) {
                // A "yes" value here behaves like the picker's "yes" result: it sets the name and
                // id, points the path at the fixed audio file and starts playback.
                if (Objects.requireNonNull(getIntent().getStringExtra("isSelected")).equalsIgnoreCase("yes")) {
                    soundNameView.setText(getIntent().getStringExtra("sound_name"));
                    try {
                        AppConstants.selectedSoundName = getIntent().getStringExtra("sound_name");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AppConstants.selectedSoundId = getIntent().getStringExtra("sound_id");
                    AppConstants.selectedSoundPath = AppConstants.appDirPath + "/" + AppConstants.selectedAudioFileName;
                    playSelectedSound();
                }
            }
        } else {
            // With no extras at all, the same reset applies.
            AppConstants.selectedSoundId = "null";
            AppConstants.selectedSoundName = "";
            AppConstants.soundStartMs = 0;
        }

    }




    /**
     * Releases both players and the wake lock. isHeld is checked because onStop may already have
     * released the lock, and releasing a counted lock that is not held throws.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (player != null) {
            player.release();
        }

        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.release();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }

    }

    /**
     * Pauses both players together so the sound does not keep playing over a paused video.
     */
    @Override
    public void onPause() {
        super.onPause();

        try {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Shows a toast on each repeat mode change; initPlayer sets repeat mode before this listener
     * is added.
     */
    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Toast.makeText(this, "Repeat mode change", Toast.LENGTH_SHORT).show();
    }

    /**
     * Reacquires the wake lock that onStop released, then resumes both players.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        try {
            if (player != null) {
                player.setPlayWhenReady(true);
            }
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The wake lock is released here, not only in onDestroy, so the screen can dim while the
     * activity is hidden.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        try {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Reapplies immersive mode each time the window regains focus, for example after a dialog
     * closes. The KitKat check is there because IMMERSIVE_STICKY first appeared in that release.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (hasFocus) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                );
            }
        }
    }





    /**
     * This and the following player callbacks are required by the listener but do nothing here.
     */
    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {


    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }



    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

    }
}
