/*
 * Shows one sound, plays a preview of it, lists the videos that use it, and starts recording with
 * it. onCreate calls loadSoundInfo, and its response goes to parseSoundInfo, which fills the
 * header, starts initMediaPlayer and seeds videoList. Scrolling to the end of the grid calls
 * loadMoreVideos with the lastKey cursor, and parseVideoList appends new items, skipping any it
 * already has. Tapping the use button checks permissions and login, then downloads the audio. It
 * then opens the editor, or for sounds over 60000 ms a trim dialog that cuts a 60000 ms slice with
 * FFmpeg first. Fields such as soundUrl, soundName, lastKey and mediaPlayer are filled by the
 * parse methods and read by the download and playback paths.
 */
package com.lantelix.tv.soundRelatedVideos;

import Jni.FFmpegCmd;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import VideoHandle.OnEditorListener;

import com.bumptech.glide.Glide;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.gmail.samehadar.iosdialog.IOSDialog;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.exoplayer2.Player;
import com.lantelix.tv.R;
import com.lantelix.tv.ChatDatabase;
import com.lantelix.tv.AppUtils;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.homePages.HomeActivity;
import com.lantelix.tv.hashtag.HashTagItem;
import com.lantelix.tv.profile.UserProfileFragment;
import com.lantelix.tv.user.LoginActivity;
import com.lantelix.tv.util.CrystalRangeSeekbar;
import com.lantelix.tv.util.RangeChangeListener;
import com.lantelix.tv.utilities.ApiCallback;
import com.lantelix.tv.utilities.ApiRequester;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.LoadCallback;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.videoEditor.VideoEditorActivity;
import com.lantelix.tv.videoPlayer.VideoPlayerActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The preview audio is driven by mediaPlayer through the MediaPlayer prepared and error callbacks.
 * The Player.Listener methods near the end only log, do nothing, or forward to the interface
 * defaults.
 */
public class SoundRelatedVideosActivity extends AppCompatActivity implements View.OnClickListener, Player.Listener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    /**
     * Local table helper. onCreate and openVideoPlayer recreate its videos table, and
     * openVideoPlayer also clears it before handing videoList over.
     */
    private ChatDatabase playbackController;
    public RecyclerView videoRecyclerView;
    RelativeLayout noDataLayout;
    SoundRelatedVideos_Adapter videoAdapter;
    TextView useSoundButton;
    ImageView soundThumbView;
    LinearLayout playInfoLayout;
    TextView soundNameText;
    TextView soundDescriptionText;
    TextView totalVideoText;
    CircleImageView profileImage;
    TextView userNameText;
    TextView totalVideoNameText;
    RelativeLayout userInfoLayout;
    /**
     * Paging cursor from the last response. Empty, or the text "null", means there is no further
     * page, and the scroll listener checks this before calling loadMoreVideos.
     */
    private String lastKey = "";
    private AlertDialog permissionDialog;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Main-thread handler that runs UpdateSongTime every 100 ms during the preview. onStop removes
     * all of its callbacks.
     */
    private Handler myHandler = new Handler();
    private SeekBar seekBar;
    private TextView startTimeText;
    private TextView songTimeText;
    /**
     * True while a loadMoreVideos request is outstanding, so repeated scroll events at the grid's
     * end send only one request. It is reset by the failure callback and by both parse methods.
     */
    private boolean isLoadingMore = false;
    private String videoCount;
    ArrayList<HomePOJO> videoList;
    String soundId;
    private String soundName;
    private String soundUrl;
    private String soundThumbUrl;
    private String soundDescription;
    /**
     * Uploader of the sound, filled from userDetails in parseSoundInfo and read when the user row
     * in the header is tapped.
     */
    private HomePOJO currentUser = new HomePOJO();
    /**
     * Set when the user leaves for the app settings screen from the rationale dialog. onResume
     * clears it and retries startRecording once.
     */
    private boolean resumeAfterSettings = false;
    /**
     * Request code for LoginActivity. onActivityResult resumes the download only for this code
     * together with RESULT_OK.
     */
    private int loginRequestCode = 374;
    private com.downloader.request.DownloadRequest downloadRequest;
    ImageView goBackButton;
    /**
     * Blocking spinner created by initMediaPlayer. It stays up until the player is prepared or
     * fails, and openVideoPlayer shows it again while the list is handed off.
     */
    IOSDialog progressDialog;
    /**
     * Ids already added to videoList. Both parse methods use it to skip a video that comes back on
     * a later page or repeats the original video.
     */
    ArrayList<String> videoIds = new ArrayList<>();
    TextView titleText;
    SimpleExoPlayer exoPlayer;
    private MediaPlayer mediaPlayer;
    /**
     * 0 until the first play tap sets the seek bar maximum to the track duration, then 1 so later
     * taps leave that maximum alone.
     */
    private int seekMaxSet = 0;
    /**
     * Both are in milliseconds, as MediaPlayer returns them.
     */
    private int currentPosition = 0, duration = 0;
    private int bufferDurationMs = 5000;
    private int seekIntervalMs = 5000;
    /**
     * One of many Player.Listener callbacks in this class. This one and several others at the end
     * do nothing, and the rest forward to the interface's default method or only log.
     */
    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_related_video);
        // sharedPrefs is a static shared across the app. It is filled here if still null, because
        // the login checks in this class read it without a null check.
        if (AppConstants.sharedPrefs == null) {
            AppConstants.sharedPrefs = AppHelper.getPreferences(this);
        }
        playbackController = new ChatDatabase(this);
        // The local videos table is recreated before any list is handed to the player screen.
        playbackController.recreateVideosTable();
        goBackButton = findViewById(R.id.Goback);
        goBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        playInfoLayout = findViewById(R.id.ll_play);
        titleText = findViewById(R.id.tv_title);
        videoRecyclerView = findViewById(R.id.recylerview);
        useSoundButton = findViewById(R.id.tv_use_sound);
        useSoundButton.setOnClickListener(this);
        soundThumbView = findViewById(R.id.iv_sound_thumb);
        soundNameText = findViewById(R.id.tv_sound_name);
        soundDescriptionText = findViewById(R.id.tv_sound_description);
        totalVideoText = findViewById(R.id.tv_total_video);
        profileImage = findViewById(R.id.profile_image);
        userNameText = findViewById(R.id.tv_user_name);
        totalVideoNameText = findViewById(R.id.tv_total_video_name);
        userInfoLayout = findViewById(R.id.rl_user_info);
        userInfoLayout.setOnClickListener(this);

        // Three-column grid. GridLayoutManager extends LinearLayoutManager, which is why the
        // scroll listener's cast to LinearLayoutManager works.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3);
        videoRecyclerView.setLayoutManager(mLayoutManager);
        videoRecyclerView.setHasFixedSize(true);
        // Id of the sound to show. It is sent as soundId in both requests and later replaced by
        // the id the server returns in parseSoundInfo.
        soundId = getIntent().getStringExtra("sound_id");
        videoIds = new ArrayList<>();
        videoList = new ArrayList<>();
        // Tapping a cell opens the player at that cell's index in videoList. parseSoundInfo later
        // replaces this adapter with one that behaves the same way.
        videoAdapter = new SoundRelatedVideos_Adapter(this, videoList, new SoundRelatedVideos_Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, HomePOJO item, View view) {
                openVideoPlayer(position);
            }
        });
        videoRecyclerView.setAdapter(videoAdapter);
        noDataLayout = findViewById(R.id.no_data_layout);
        // The listener is attached before any data arrives, because loadSoundInfo fetches the
        // header and the first page asynchronously.
        setupScrollListener();
        loadSoundInfo();
    }

    /**
     * Requests the page after lastKey. Logged-in users go to the authenticated endpoint and guests
     * to the guest endpoint, chosen from the same loggedInKey flag that startRecording reads.
     */
    private void loadMoreVideos() {
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("soundId", soundId);
            parameters.put("lastKey", lastKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String apiUrl = AppConstants.sharedPrefs.getBoolean(AppConstants.loggedInKey, false) ? AppConstants.loadMoreAuthUrl : AppConstants.loadMoreGuestUrl;
        ApiRequester.postWithAuth(this, apiUrl, parameters, new ApiCallback() {
            @Override
            public void failure(String errorMessage) {
                // lastKey was not advanced, so clearing the flag lets the next scroll to the end
                // retry the same page.
                isLoadingMore = false;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                Toast.makeText(SoundRelatedVideosActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String responseBody) {
                // parseVideoList advances lastKey, appends the items and clears isLoadingMore.
                parseVideoList(responseBody);
            }
        });
    }

    /**
     * One request brings the sound, its uploader, the original video and the first page of videos.
     * The current lastKey is sent too, and it is still empty on the call from onCreate.
     */
    private void loadSoundInfo() {
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("soundId", soundId);
            parameters.put("lastKey", lastKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (AppConstants.sharedPrefs == null) {
            AppConstants.sharedPrefs = AppHelper.getPreferences(this);
        }
        // The guest or authenticated endpoint is chosen the same way as in loadMoreVideos.
        String apiUrl = AppConstants.sharedPrefs.getBoolean(AppConstants.loggedInKey, false) ? AppConstants.loadSoundAuthUrl : AppConstants.loadSoundGuestUrl;
        ApiRequester.postWithAuth(this, apiUrl, parameters, new ApiCallback() {
            @Override
            public void failure(String errorMessage) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                Toast.makeText(SoundRelatedVideosActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String responseBody) {
                // progressDialog may still be null at this point, because only initMediaPlayer
                // creates it.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                parseSoundInfo(responseBody);
            }
        });
    }


    @Override
    public void onClick(View v) {
        try {
            if (v == useSoundButton) {
                startRecording();
            } else if (v == userInfoLayout) {
                HomePOJO currentUser = this.currentUser;

                // The profile view is logged with the uploader's video, user and sound ids before
                // navigating.
                AppHelper.logAnalyticsEvent(
                        "viewProfile",
                        "ProfilePicture",
                        "",
                        currentUser.video_id,
                        AppConstants.analyticsUserId,
                        currentUser.fb_id,
                        "SoundRelatedVideosActivity",
                        "SoundRelatedVideosActivity",
                        currentUser.sound_id,
                        "",
                        "",
                        "",
                        "",
                        "",
                        false
                );

                // false selects the bottom-to-top animation set in openUserProfile.
                openUserProfile(currentUser, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * When the stored userIdKey (default "0") equals item.fb_id, the own-profile path of
     * HomeActivity.uploadCallback runs. Otherwise a UserProfileFragment replaces the
     * MainMenuFragment container and is added to the back stack, so Back pops it and returns to
     * this screen.
     */
    private void openUserProfile(HomePOJO item, boolean isFromUpload) {
        if (AppConstants.sharedPrefs.getString(AppConstants.userIdKey, "0").equals(item.fb_id)) {
            HomeActivity.uploadCallback.openOwnProfile();
        } else {
            // The fragment's load start callback pauses the preview while a profile loads.
            Fragment fragment = new UserProfileFragment(new LoadCallback() {
                @Override
                public void onLoadStart() {
                    pausePlayback();
                }

                @Override
                public void onLoadFinish(Bundle result) {
                }
            });
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // isFromUpload selects horizontal slides. This class only ever passes false, so the
            // vertical set is used.
            if (isFromUpload) {
                transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
            } else {
                transaction.setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_top, R.anim.in_from_top, R.anim.out_from_bottom);
            }
            // The fragment gets the user id, the display name (first and last name joined by a
            // space), the picture, and an empty nopadding value.
            Bundle b = new Bundle();
            b.putString("user_id", item.fb_id);
            b.putString("user_name", item.first_name + " " + item.last_name);
            b.putString("user_pic", item.profile_pic);
            b.putString("nopadding", "");
            fragment.setArguments(b);
            transaction.addToBackStack(null);
            transaction.replace(R.id.MainMenuFragment, fragment).commit();
        }
    }

    /**
     * The list goes to the player screen through AppHelper.setHomeVideos, not inside the Intent.
     * The Intent carries only the tapped position and source tags. The work runs on the main
     * thread 100 ms after progressDialog is shown.
     */
    private void openVideoPlayer(int position) {
        final Intent intent = new Intent(SoundRelatedVideosActivity.this, VideoPlayerActivity.class);
        // Relies on progressDialog having been created by initMediaPlayer.
        progressDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The table is recreated and emptied before the new list is set.
                    playbackController.recreateVideosTable();
                    playbackController.clearVideos();
                    AppHelper.setHomeVideos(videoList);
                    intent.putExtra("sources", "SoundRelatedVideosActivity");
                    intent.putExtra("position", position);
                    intent.putExtra("isFrom", "soundVideos");
                    intent.putExtra("allow_profile", "y");
                    progressDialog.dismiss();
                    // onActivityResult has no branch for request code 12345, so the player's
                    // result is ignored on return.
                    startActivityForResult(intent, 12345);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    /**
     * On API 23 and up, all four permissions must be granted first. A logged-in user then
     * downloads the sound, and a guest is sent to LoginActivity, whose OK result resumes the
     * download in onActivityResult. If any permission is missing, the rationale dialog opens and
     * only the missing permissions are requested, with request code 1212.
     */
    private void startRecording() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {

                    try {
                        if (AppConstants.sharedPrefs.getBoolean(AppConstants.loggedInKey, false)) {
                            ensureOutputDirectory();
                            downloadSound(soundId, soundName, soundUrl);
                        } else {
                            Intent intent = new Intent(SoundRelatedVideosActivity.this, LoginActivity.class);
                            intent.putExtra("sources", "SoundRelatedVideosActivity");
                            startActivityForResult(intent, loginRequestCode);
                            overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    // The rationale dialog opens together with the system request.
                    // onRequestPermissionsResult closes it if nothing is denied.
                    showPermissionRationale();

                    // Example: with camera and audio already granted, only the two storage
                    // permissions end up in the request.
                    List<String> listPermissionsNeeded = new ArrayList<>();

                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        listPermissionsNeeded.add(Manifest.permission.CAMERA);
                    }
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
                    }

                    // Copies the list into the array that requestPermissions needs, keeping the
                    // check order.
                    String[] permissionsArray = new String[listPermissionsNeeded.size()];
                    int index = 0;
                    for (String permission : listPermissionsNeeded) {
                        permissionsArray[index] = permission;
                        index++;
                    }
                    requestPermissions(permissionsArray, 1212);
                }
            } else {
                // Below API 23, permissions are granted at install time, so only the login check
                // remains. This branch tags the login Intent with a different sources value than
                // the branch above.
                if (AppConstants.sharedPrefs.getBoolean(AppConstants.loggedInKey, false)) {
                    ensureOutputDirectory();
                    downloadSound(soundId, soundName, soundUrl);
                } else {
                    Intent intent = new Intent(SoundRelatedVideosActivity.this, LoginActivity.class);
                    intent.putExtra("sources", "Download_SoundRelatedVideosActivity");
                    startActivityForResult(intent, loginRequestCode);
                }
                // Here the transition runs for both outcomes, whereas the API 23 branch applies it
                // only on the login path.
                overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true if appDirPath already exists or mkdirs creates it. Every caller ignores the
     * result.
     */
    private boolean ensureOutputDirectory() {
        File directory = new File(AppConstants.appDirPath);
        return directory.exists() || directory.mkdirs();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login continues the flow. Permissions were settled before the login
        // screen was opened, so the download starts directly.
        if (requestCode == loginRequestCode && resultCode == RESULT_OK) {
            ensureOutputDirectory();
            downloadSound(soundId, soundName, soundUrl);
        }
    }

    /**
     * Loads the next page when the last item of videoList becomes fully visible. Example: with 18
     * items loaded, index 17 coming fully into view calls loadMoreVideos once, and later scroll
     * events are ignored until isLoadingMore is cleared.
     */
    private void setupScrollListener() {
        videoRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (!isLoadingMore && layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == videoList.size() - 1) {
                    // An empty lastKey, or the text "null" that org.json's optString yields for a
                    // JSON null, means the server has no more pages.
                    if (!lastKey.isEmpty() && !lastKey.equalsIgnoreCase("null")) {
                        loadMoreVideos();
                        // Setting the flag after the call is enough, because the request's
                        // callbacks arrive after this scroll handler has returned.
                        isLoadingMore = true;
                    }
                }
            }
        });
    }

    /**
     * Used by onPause and when a profile fragment starts loading. It does nothing until
     * initMediaPlayer has created a player.
     */
    private void pausePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            pauseButton.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        try {
            super.onStop();
            // Stops UpdateSongTime, which would otherwise keep rescheduling itself every 100 ms
            // after the screen is hidden.
            myHandler.removeCallbacksAndMessages(null);
            // releasePlayer only pauses mediaPlayer and resets its controls. onResume then builds
            // a new player through initMediaPlayer.
            releasePlayer();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The file name depends on the preview's duration. Example: a 90000 ms sound is saved under
     * tempAudioFileName and the trim dialog opens after the download, while a 45000 ms sound is
     * saved under selectedAudioFileName and the editor opens directly. The method reads
     * mediaPlayer, so a player must already exist.
     */
    public void downloadSound(final String soundId, final String soundName, final String url) {
        // This local dialog hides the progressDialog field. It is dismissed on completion and on
        // error.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
        (downloadRequest = PRDownloader.download(url, AppConstants.appDirPath,
                mediaPlayer.getDuration() > 60000 ? AppConstants.tempAudioFileName : AppConstants.selectedAudioFileName).build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {

                    }
                }).setOnPauseListener(new com.downloader.OnPauseListener() {
                    @Override
                    public void onPause() {

                    }
                }).setOnCancelListener(new com.downloader.OnCancelListener() {
                }).setOnProgressListener(new com.downloader.OnProgressListener() {
                    @Override
                    public void onProgress(com.downloader.Progress progress) {

                    }
                })).start(new com.downloader.OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        progressDialog.dismiss();
                        // Same 60000 ms test as the file-name choice, so a long sound's temp file
                        // always goes to the trim dialog.
                        if (mediaPlayer.getDuration() > 60000) {
                            showTrimDialog();
                        } else {
                            // The session key is reset and the output folder ensured before the
                            // recording flow starts.
                            AppConstants.setSessionKey("");
                            ensureOutputDirectory();

                            AppHelper.logAnalyticsEvent(
                                    "StartedRecording",
                                    "UseThisSound",
                                    "",
                                    "",
                                    AppConstants.analyticsUserId,
                                    "",
                                    "SoundRelateVideosActivity",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    false
                            );

                            // The editor receives only the sound's name and id. The audio itself
                            // is the selectedAudioFileName file just written into appDirPath.
                            Intent intent = new Intent(SoundRelatedVideosActivity.this, VideoEditorActivity.class);
                            intent.putExtra("sources", "SoundRelatedVideosActivity");
                            intent.putExtra("isSelected", "yes");
                            intent.putExtra("sound_name", soundName);
                            intent.putExtra("sound_id", soundId);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(com.downloader.Error downloadError) {
                        // A download error dismisses the dialog and shows a short message.
                        progressDialog.dismiss();
                        Toast.makeText(SoundRelatedVideosActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Each entry in list becomes a HomePOJO. Uploader fields come from the users map, keyed by the
     * video's userId, and sound fields from the sounds map, keyed by its soundId. Each is applied
     * only when that key is present in its map. Videos whose id is already in videoIds are
     * skipped.
     */
    public void parseVideoList(String jsonResponse) {
        try {
            JSONObject jSonData = new JSONObject(jsonResponse);
            JSONArray videoArray = jSonData.optJSONArray("list");
            // Advances the paging cursor. A missing key gives an empty string, which stops further
            // paging.
            lastKey = jSonData.optString("lastKey");
            JSONObject usersMap = jSonData.optJSONObject("users");
            JSONObject soundsMap = jSonData.optJSONObject("sounds");
            if (videoArray != null) {
                for (int i = 0; i < videoArray.length(); i++) {
                    JSONObject videoItem = videoArray.optJSONObject(i);
                    HomePOJO pojo = new HomePOJO();
                    pojo.original = videoItem.optString("original");
                    pojo.fb_id = videoItem.optString("userId");
                    pojo.liked = videoItem.optBoolean("liked");
                    pojo.like_count = videoItem.optString("likeCount");
                    pojo.share_count = videoItem.optString("shareCount");
                    pojo.video_comment_count = videoItem.optString("commentCount");
                    pojo.privacyMode = videoItem.optInt("privacyMode");
                    pojo.hls = videoItem.optBoolean("hls");
                    pojo.reaction = videoItem.optInt("reaction");
                    pojo.reactionUrl = videoItem.optString("reactionUrl");
                    pojo.reactionCount = videoItem.optInt("reactionCount");
                    pojo.views = videoItem.optString("viewCount");
                    pojo.sound_id = videoItem.optString("soundId");
                    // Defaults to this screen's sound, and is overwritten below when the sounds
                    // map has an entry for the video's soundId.
                    pojo.sound_name = soundName;
                    pojo.sound_pic = soundThumbUrl;
                    pojo.video_id = videoItem.optString("id");
                    pojo.video_url = videoItem.optString("videoUrl");
                    pojo.watermarkUrl = videoItem.optString("watermarkUrl");
                    pojo.ctaObject = videoItem.optJSONObject("cta");
                    pojo.thum = videoItem.optString("thumbUrl");
                    pojo.created_date = videoItem.optString("createdAt");
                    pojo.video_description = videoItem.optString("description");
                    pojo.originalVideoId = videoItem.optString("originalVideoId");

                    // getString is reached only after optString has shown the key holds a
                    // non-empty value, so it does not throw here.
                    if (videoItem.optString("userId") != null && !videoItem.optString("userId").isEmpty() && usersMap != null && usersMap.optJSONObject(videoItem.getString("userId")) != null) {
                        JSONObject userObject = usersMap.getJSONObject(videoItem.getString("userId"));
                        if (userObject != null) {
                            pojo.username = userObject.optString("username");
                            pojo.profile_pic = userObject.optString("profilePic");
                            pojo.first_name = userObject.optString("firstName");
                            pojo.last_name = userObject.optString("lastName");
                            pojo.bio = userObject.optString("bio");
                            pojo.fb_id = userObject.optString("userId");
                            pojo.totalVideoCount = userObject.optInt("totalVideoCount");
                            pojo.followerCount = userObject.optInt("followerCount");
                            pojo.followingCount = userObject.optInt("followingCount");
                            pojo.videoLikeCount = userObject.optInt("videoLikeCount");
                            pojo.famous = userObject.optBoolean("famous");
                            pojo.badge = userObject.optString("badge");
                            com.google.android.exoplayer2.util.Log.d("BADGE","H "+userObject.optString("badge"));
                            pojo.followed = userObject.optBoolean("followed");
                            // A socialUrls that is present but empty, or not an object, leaves
                            // jsocialUrl unchanged. Only a missing key sets it to an empty string.
                            if (userObject.has("socialUrls")) {
                                JSONObject jobj = userObject.optJSONObject("socialUrls");
                                if (jobj != null && !jobj.toString().equals("{}")) {
                                    pojo.jsocialUrl = jobj.toString();
                                }
                            } else {
                                pojo.jsocialUrl = "";
                            }
                        }
                    }

                    if (videoItem.optString("soundId") != null && !videoItem.optString("soundId").isEmpty() && soundsMap != null && soundsMap.optJSONObject(videoItem.getString("soundId")) != null) {
                        JSONObject soundObj = soundsMap.getJSONObject(videoItem.getString("soundId"));
                        if (soundObj != null) {
                            pojo.sound_name = soundObj.optString("name");
                            pojo.sound_id = soundObj.optString("id");
                            pojo.sound_pic = soundObj.optString("thumbUrl");
                        }
                    }

                    if (videoIds == null)
                        videoIds = new ArrayList<String>();

                    // A video returned twice is kept only once, at the position where it first
                    // appeared.
                    if (!videoIds.contains(pojo.video_id)) {
                        videoIds.add(pojo.video_id);
                        videoList.add(pojo);
                    }
                    videoAdapter.notifyItemInserted(i);
                }
            }

            if (videoAdapter != null) {
                // The full refresh redraws every cell after the per-item inserts above.
                videoAdapter.notifyDataSetChanged();
            }
            // Reached only when the parse succeeds. A JSONException skips this line, so
            // isLoadingMore stays true.
            isLoadingMore = false;
        } catch (JSONException jSONException) {
            jSONException.printStackTrace();
        }
    }

    /**
     * Handles the first response. userDetails fills currentUser and the header, sound fills the
     * sound fields and the preview player, and the grid is built from origVideo followed by
     * data.list. Example: an origVideo plus five listed videos gives six cells with the original
     * at index 0, unless its id repeats in the list, in which case the later copy is dropped.
     */
    public void parseSoundInfo(String jsonResponse) {
        try {
            JSONObject jSonData = new JSONObject(jsonResponse);
            JSONObject jsSound = jSonData.optJSONObject("sound");
            JSONObject jsUserDetails = jSonData.optJSONObject("userDetails");
            JSONObject jsOriginalVideo = jSonData.optJSONObject("origVideo");
            JSONObject jsVideoListData = jSonData.optJSONObject("data");
            JSONArray videoArray = new JSONArray();
            if (jsOriginalVideo != null) {
                // The original video is tagged with original "y" and placed first, ahead of the
                // listed page.
                jsOriginalVideo.put("original", "y");
                videoArray.put(jsOriginalVideo);
            }
            JSONObject usersMap = null;
            JSONObject soundsMap = null;
            if (jsVideoListData != null) {
                // Sets the cursor used by the first loadMoreVideos call.
                lastKey = jsVideoListData.optString("lastKey");
                JSONArray videosArray = jsVideoListData.optJSONArray("list");
                usersMap = jsVideoListData.optJSONObject("users");
                soundsMap = jsVideoListData.optJSONObject("sounds");
                if (videosArray != null) {
                    for (int i = 0; i < videosArray.length(); i++) {
                        videoArray.put(videosArray.getJSONObject(i));
                    }
                }
            }

            if (jsUserDetails != null) {
                currentUser.fb_id = jsUserDetails.optString("userId");
                currentUser.first_name = jsUserDetails.optString("firstName");
                currentUser.last_name = jsUserDetails.optString("lastName");
                currentUser.profile_pic = jsUserDetails.optString("profilePic");
                // Glide is skipped when the picture is empty or the text "null", which leaves the
                // view unchanged.
                if (!jsUserDetails.optString("profilePic").isEmpty() && !jsUserDetails.optString("profilePic").equalsIgnoreCase("null")) {

                    // skipMemoryCache bypasses Glide's memory cache, and RESOURCE keeps only the
                    // transformed image in the disk cache.
                    Glide.with(SoundRelatedVideosActivity.this).load(jsUserDetails.optString("profilePic")).skipMemoryCache(true).apply(
                            com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE).placeholder(this.getResources().getDrawable(R.drawable.profile_image_placeholder)).centerCrop()).
                            into(profileImage);
                }

                // The fallback "null" turns a missing name into "null", which is then blanked just
                // like an empty one. Example: a first name with no last name shows the first name
                // followed by a space.
                String firstname = jsUserDetails.optString("firstName", "null");
                if (firstname.equalsIgnoreCase("null") || firstname.equalsIgnoreCase("")) {
                    firstname = "";
                }
                String lastname = jsUserDetails.optString("lastName", "null");
                if (lastname.equalsIgnoreCase("null") || lastname.equalsIgnoreCase("")) {
                    lastname = "";
                }
                userNameText.setText(firstname + " " + lastname);
            } else {
                // Without userDetails, the tappable user row is hidden, so onClick cannot open a
                // profile from an empty currentUser.
                userInfoLayout.setVisibility(View.GONE);
            }
            if (jsSound != null) {
                videoCount = jsSound.optString("videoCount");
                soundId = jsSound.optString("id");
                soundName = jsSound.optString("name");
                soundDescription = jsSound.optString("description");
                soundThumbUrl = jsSound.optString("thumbUrl");
                // getString throws when url is missing. The catch below then skips the player, the
                // header and the whole grid.
                soundUrl = jsSound.getString("url");
                // Builds the preview player now that soundUrl is known. This also brings up the
                // blocking progressDialog until preparation ends.
                initMediaPlayer();
                titleText.setText(soundName);
                soundNameText.setText(soundName);
                // The description is rendered as HTML.
                soundDescriptionText.setText(Html.fromHtml(soundDescription));
                // An empty or "null" count becomes "0" before Long.parseLong reads it.
                if (videoCount.isEmpty() || videoCount.equalsIgnoreCase("null")) {
                    videoCount = "0";
                }
                totalVideoText.setText(AppHelper.formatCompactCountWithSpace(Long.parseLong(videoCount)));

                totalVideoNameText.setText("\"" + soundName + "\"");

                Glide.with(SoundRelatedVideosActivity.this).load(soundThumbUrl).skipMemoryCache(true).apply(
                        com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE).placeholder(this.getResources().getDrawable(R.drawable.profile_image_placeholder)).centerCrop()).
                        into(soundThumbView);


            }

            // The grid is filled only when the combined array is non-empty. An empty one shows the
            // no-data view instead.
            if (videoArray.length() > 0) {
                noDataLayout.setVisibility(View.GONE);
                for (int i = 0; i < videoArray.length(); i++) {
                    JSONObject videoItem = videoArray.optJSONObject(i);
                    HomePOJO pojo = new HomePOJO();
                    pojo.original = videoItem.optString("original");
                    pojo.fb_id = videoItem.optString("userId");
                    pojo.liked = videoItem.optBoolean("liked");
                    pojo.like_count = videoItem.optString("likeCount");
                    pojo.share_count = videoItem.optString("shareCount");
                    pojo.video_comment_count = videoItem.optString("commentCount");
                    pojo.hls = videoItem.optBoolean("hls");
                    pojo.video_comment_count = "null";
                    pojo.taggedUsers = videoItem.optJSONObject("taggedUsers");
                    pojo.privacyMode = videoItem.optInt("privacyMode");
                    pojo.reaction = videoItem.optInt("reaction");
                    pojo.reactionUrl = videoItem.optString("reactionUrl");
                    pojo.reactionCount = videoItem.optInt("reactionCount");
                    pojo.views = videoItem.optString("viewCount");
                    pojo.sound_id = videoItem.optString("soundId");
                    pojo.sound_name = soundName;
                    pojo.sound_pic = soundThumbUrl;
                    pojo.video_id = videoItem.optString("id");
                    pojo.video_url = videoItem.optString("videoUrl");
                    pojo.watermarkUrl = videoItem.optString("watermarkUrl");

                    pojo.ctaObject = videoItem.optJSONObject("cta");
                    pojo.thum = videoItem.optString("thumbUrl");
                    pojo.created_date = videoItem.optString("createdAt");
                    pojo.video_description = videoItem.optString("description");
                    pojo.originalVideoId = videoItem.optString("originalVideoId");

                    // tagsTopicId maps topic names to ids, and each pair becomes a HashTagItem
                    // with its name from the key and its id from the value. getJSONObject throws
                    // if the value is not an object, which ends the rest of the parse.
                    if (videoItem.has("tagsTopicId")) {
                        JSONObject jbjs = videoItem.getJSONObject("tagsTopicId");
                        Iterator<String> keys = jbjs.keys();
                        List<HashTagItem> hashTagItemList = new ArrayList<>();
                        while (keys.hasNext()) {
                            HashTagItem hashTagItem = new HashTagItem();
                            String key = keys.next();
                            String val = jbjs.optString(key);
                            Log.d("=====TOPIC", key);
                            Log.d("=====TOPIC", val);
                            hashTagItem.setName(key);
                            hashTagItem.setId(val);

                            hashTagItemList.add(hashTagItem);

                        }
                        pojo.setTopicIdModelList(hashTagItemList);
                    }
                    pojo.categoryId = videoItem.optInt("categoryId");

                    // Same map lookups as in parseVideoList. Both maps are null when the response
                    // has no data object, so only the video's own fields are used then.
                    if (videoItem.optString("userId") != null && !videoItem.optString("userId").isEmpty() && usersMap != null && usersMap.optJSONObject(videoItem.getString("userId")) != null) {
                        JSONObject userObject = usersMap.getJSONObject(videoItem.getString("userId"));
                        if (userObject != null) {
                            pojo.username = userObject.optString("username");
                            pojo.profile_pic = userObject.optString("profilePic");
                            pojo.first_name = userObject.optString("firstName");
                            pojo.last_name = userObject.optString("lastName");
                            pojo.bio = userObject.optString("bio");
                            pojo.fb_id = userObject.optString("userId");
                            pojo.totalVideoCount = userObject.optInt("totalVideoCount");
                            pojo.followerCount = userObject.optInt("followerCount");
                            pojo.followingCount = userObject.optInt("followingCount");
                            pojo.videoLikeCount = userObject.optInt("videoLikeCount");
                            pojo.famous = userObject.optBoolean("famous");
                            pojo.badge = userObject.optString("badge");
                            pojo.followed = userObject.optBoolean("followed");
                            if (userObject.has("socialUrls")) {
                                JSONObject jobj = userObject.optJSONObject("socialUrls");
                                if (jobj != null && !jobj.toString().equals("{}")) {
                                    pojo.jsocialUrl = jobj.toString();
                                }
                            } else {
                                pojo.jsocialUrl = "";
                            }
                        }
                    }

                    if (videoItem.optString("soundId") != null && !videoItem.optString("soundId").isEmpty() && soundsMap != null && soundsMap.optJSONObject(videoItem.getString("soundId")) != null) {
                        JSONObject soundObj = soundsMap.getJSONObject(videoItem.getString("soundId"));
                        if (soundObj != null) {
                            pojo.sound_name = soundObj.optString("name");
                            pojo.sound_id = soundObj.optString("id");
                            pojo.sound_pic = soundObj.optString("thumbUrl");
                        }
                    }

                    if (videoIds == null)
                        videoIds = new ArrayList<String>();

                    // The same dedup as in parseVideoList, so an original video that also appears
                    // in the list is added once.
                    if (!videoIds.contains(pojo.video_id)) {
                        videoIds.add(pojo.video_id);
                        videoList.add(pojo);
                    }
                    videoAdapter.notifyItemInserted(i);
                }

            } else {
                // parseVideoList never changes this view, so it stays visible once shown.
                noDataLayout.setVisibility(View.VISIBLE);
            }

            // A new adapter is set over the same videoList with the same click behavior.
            // setAdapter rebinds every cell, which supersedes the per-item notifications above.
            videoAdapter = new SoundRelatedVideos_Adapter(this, videoList, new SoundRelatedVideos_Adapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, HomePOJO item, View view) {
                    openVideoPlayer(position);
                }
            });
            videoRecyclerView.setAdapter(videoAdapter);
            // Clears the loading flag so scrolling can request the next page.
            isLoadingMore = false;
        } catch (JSONException jSONException) {
            jSONException.printStackTrace();
        }
    }

    /**
     * Pauses the preview rather than releasing it, and resets the seek bar, time label and buttons
     * to their idle state. If exoPlayer is set, it is stopped, detached from this listener and
     * released. Called from onStop and after a successful trim.
     */
    public void releasePlayer() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                seekBar.setProgress(0);
                startTimeText.setText("0:0");
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
            }
            if (this.exoPlayer != null) {
                this.exoPlayer.setPlayWhenReady(false);
                this.exoPlayer.removeListener(this);
                this.exoPlayer.release();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        // This callback and the error and discontinuity callbacks below only log under the tag
        // abc.
        com.google.android.exoplayer2.util.Log.d("abc", String.valueOf(playbackParameters) + "");
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        com.google.android.exoplayer2.util.Log.d("abc", error.getMessage());
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // Reads exoPlayer on every state change. Both branches are empty, so the method has no
        // effect beyond that read.
        Boolean haveStartPosition = exoPlayer.getPlayWhenReady();
        if (haveStartPosition && playbackState == 3) {

        } else if (haveStartPosition) {

        }
    }


    @Override
    public void onPositionDiscontinuity(int i) {
        com.google.android.exoplayer2.util.Log.d("abc", String.valueOf(i) + "");
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }


    /**
     * Choosing Open Settings sets resumeAfterSettings, so onResume retries startRecording on
     * return, and Cancel only closes the dialog. The dialog is kept in permissionDialog so
     * onRequestPermissionsResult can close it.
     */
    private void showPermissionRationale() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        alertBuilder.setMessage("You need to allow permissions to record video");
        alertBuilder.setPositiveButton("Open Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                    resumeAfterSettings = true;
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A package URI for this app, so the settings screen opens on this app's own
                    // details page.
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        permissionDialog = alertBuilder.create();
        permissionDialog.show();
    }

    /**
     * Builds a fresh MediaPlayer for soundUrl and wires the preview controls. Preparation is
     * asynchronous, and the spinner shown here is cancelled in onPrepared or onError. Called from
     * parseSoundInfo and from every onResume, so the seek bar and button listeners are reattached
     * each time and act on whatever mediaPlayer holds when they fire.
     */
    public void initMediaPlayer() {

        try {
            // Not cancelable, so the screen stays blocked until onPrepared or onError cancels the
            // spinner.
            progressDialog = new IOSDialog.Builder(this)
                    .setCancelable(false)
                    .setSpinnerClockwise(false)
                    .setMessageContentGravity(Gravity.END)
                    .build();
            progressDialog.show();

            playButton = (ImageButton) findViewById(R.id.btnPlay);
            pauseButton = (ImageButton) findViewById(R.id.btnPause);
            startTimeText = (TextView) findViewById(R.id.txtStartTime);
            songTimeText = (TextView) findViewById(R.id.txtSongTime);

            // The previous instance is released so repeated calls keep a single native player.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(soundUrl);
            // Returns at once. onPrepared fills the duration label once the stream is ready.
            mediaPlayer.prepareAsync();


            seekBar = (SeekBar) findViewById(R.id.sBar);
            seekBar.setClickable(true);

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Progress is in milliseconds, because the first play sets the maximum to the
                    // duration, so the value passes straight to seekTo.
                    if (mediaPlayer != null)
                        mediaPlayer.seekTo(seekBar.getProgress());
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }
            });
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaPlayer.start();
                    pauseButton.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.GONE);

                    // Duration and position are read again on each tap to refresh the labels and
                    // the seek bar.
                    duration = mediaPlayer.getDuration();
                    com.google.android.exoplayer2.util.Log.d("TIME", "END" + String.valueOf(duration));

                    currentPosition = mediaPlayer.getCurrentPosition();
                    com.google.android.exoplayer2.util.Log.d("TIME", "START" + String.valueOf(currentPosition));
                    // Example: a 75000 ms track gets the maximum 75000 on the first tap, and the
                    // 100 ms position updates stay within that range.
                    if (seekMaxSet == 0) {
                        seekBar.setMax(duration);
                        seekMaxSet = 1;
                    }
                    // Shows minutes:seconds without zero padding. Example: 75000 ms gives 1 minute
                    // and 75 - 60 = 15 seconds, "1:15", while 65000 ms gives "1:5".
                    startTimeText.setText(String.format("%d:%d", TimeUnit.MILLISECONDS.toMinutes((long) currentPosition), TimeUnit.MILLISECONDS.toSeconds((long) currentPosition) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) currentPosition))));
                    com.google.android.exoplayer2.util.Log.d("TIME", String.valueOf(startTimeText.getText()));

                    seekBar.setProgress(currentPosition);
                    // Starts the 100 ms refresh loop in UpdateSongTime.
                    myHandler.postDelayed(UpdateSongTime, 100);
                }
            });
            pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pausing leaves UpdateSongTime running, and it keeps repainting the same
                    // position until onStop.
                    mediaPlayer.pause();
                    pauseButton.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // isFinishing is checked first so a closing activity does not touch its dialog.
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        try {
            playInfoLayout.setVisibility(View.VISIBLE);
            // Reveals the play controls and shows the total length in the same m:s form as the
            // running time.
            duration = mediaPlayer.getDuration();
            startTimeText.setText("0:0");
            songTimeText.setText(String.format("%d:%d", TimeUnit.MILLISECONDS.toMinutes((long) duration), TimeUnit.MILLISECONDS.toSeconds((long) duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) duration))));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Cancels the spinner so the screen is usable again. Returning false tells MediaPlayer the
        // error was not handled, so it calls the completion listener, which here does nothing.
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        return false;
    }

    /**
     * Repaints the running time and the seek bar from mediaPlayer, then posts itself again 100 ms
     * later while a player exists. Only removeCallbacksAndMessages in onStop ends the loop.
     */
    private Runnable UpdateSongTime = new Runnable() {
        public void run() {
            try {
                if (mediaPlayer != null) {
                    currentPosition = mediaPlayer.getCurrentPosition();
                    startTimeText.setText(String.format("%d:%d",
                            TimeUnit.MILLISECONDS.toMinutes((long) currentPosition),
                            TimeUnit.MILLISECONDS.toSeconds((long) currentPosition) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(
                                            (long) currentPosition))));
                    seekBar.setProgress(currentPosition);
                    myHandler.postDelayed(this, 100);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * The range bar spans 0 to the preview's duration, starts at 0 to 60000, and is given a 60000
     * ms gap. Each change stores the start and the length as formatted strings in AppConstants,
     * and Done passes them to FFmpeg as -ss and -t. On success the preview is stopped and the
     * editor opens on the trimmed file.
     */
    private void showTrimDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_select_audio_duration);
            Window window = dialog.getWindow();
            window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            final LinearLayout trimLayout = dialog.findViewById(R.id.llTrim);
            final LinearLayout rangeLayout = dialog.findViewById(R.id.llRange);
            final TextView startText = dialog.findViewById(R.id.txtStart);
            final TextView leftText = dialog.findViewById(R.id.txtLeft);
            final TextView rangeEndText = dialog.findViewById(R.id.txtRangeEnd);
            final TextView rangeStartText = dialog.findViewById(R.id.txtRangeStart);

            // Built in code and placed into llRange, replacing whatever that layout held.
            final CrystalRangeSeekbar rangeSeekbar = new CrystalRangeSeekbar(this);

            LinearLayout.LayoutParams rangeSeekParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            rangeSeekParams.gravity = Gravity.CENTER;
            rangeSeekbar.setLayoutParams(rangeSeekParams);
            rangeSeekbar.setMinValue(0);


            // Bar values are milliseconds of the downloaded sound, as reported by the preview
            // player.
            rangeSeekbar.setMaxValue(mediaPlayer.getDuration());

            int trimMaxDurationMs = 60000;
            int trimMaxStart = (mediaPlayer.getDuration() - trimMaxDurationMs) / 2 - 1;

            rangeSeekbar.setMinStartValue(0);
            // The initial window is the first 60000 ms.
            rangeSeekbar.setMaxStartValue(trimMaxDurationMs);

            rangeSeekbar.setBarColor(Color.parseColor("#5d5d5d"));

            rangeSeekbar.setBarHighlightColor(getResources().getColor(R.color.follow_button_orange));


            int orangeColor = getResources().getColor(R.color.follow_button_orange);
            rangeSeekbar.setLeftThumbColor(orangeColor);
            rangeSeekbar.setRightThumbColor(orangeColor);

            rangeSeekbar.setLeftThumbHighlightColor(Color.parseColor("#fb1047"));
            rangeSeekbar.setRightThumbHighlightColor(Color.parseColor("#fb1047"));

            rangeSeekbar.setDataType(2);
            // Passes the 60000 ms slice length as the bar's gap.
            rangeSeekbar.setFixGap(trimMaxDurationMs);

            rangeSeekbar.apply();

            rangeStartText.setText("0:0");
            // The end label shows the full track length in the format of
            // AppUtils.formatDurationHms.
            rangeEndText.setText(AppUtils.formatDurationHms((mediaPlayer.getDuration())));

            rangeSeekbar.setOnRangeSeekbarChangeListener(new RangeChangeListener() {

                @Override
                public void onRangeChanged(Number minValue, Number maxValue) {
                    try {


                        // Example: thumbs at 30000 and 90000 store a start of 30000 ms and a
                        // length of 90000 - 30000 = 60000 ms, both formatted by formatDurationHms
                        // for the FFmpeg arguments.
                        AppConstants.trimStartTime = AppUtils.formatDurationHms(minValue.intValue());

                        startText.setText(AppUtils.formatDurationMinutes(minValue.intValue()));

                        leftText.setText(AppUtils.formatDurationMinutes(maxValue.intValue()));

                        AppConstants.trimDuration = AppUtils.formatDurationHms((long) maxValue.intValue() - minValue.intValue());
                        // Moves the preview to the new start, so pressing play previews the chosen
                        // slice.
                        mediaPlayer.seekTo(minValue.intValue());

                        // The labels follow the thumbs, offset 10 and 50 pixels to the right of
                        // their right edges.
                        startText.setX(rangeSeekbar.getLeftThumbRect().right + 10);
                        leftText.setX(rangeSeekbar.getRightThumbRect().right + 50);


                    } catch (Exception ex) {

                    }


                }
            });


            rangeLayout.removeAllViews();
            // Exceptions from a range change are swallowed, so a failed update leaves the previous
            // trim values in AppConstants.
            rangeLayout.addView(rangeSeekbar);

            final TextView done = dialog.findViewById(R.id.done);
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The output uses the same name as the short-sound path. The input is the
                        // full download that downloadSound saved under the temp name.
                        String processedVideoPath = AppConstants.appDirPath + "/" + AppConstants.selectedAudioFileName;
                        String inputFile = AppConstants.appDirPath + "/" + AppConstants.tempAudioFileName;

                        final ProgressDialog processDialog = new ProgressDialog(SoundRelatedVideosActivity.this);
                        processDialog.setCanceledOnTouchOutside(false);
                        processDialog.setMessage("Please wait ...");
                        processDialog.show();

                        // Cut the selected range out of the downloaded sound and re-encode it as AAC
                        String commmand[] = {"ffmpeg",
                                "-y",
                                "-ss",
                                AppConstants.trimStartTime,
                                "-t",
                                AppConstants.trimDuration,
                                "-i",
                                inputFile,
                                "-preset",
                                "ultrafast",
                                "-strict",
                                "experimental",
                                "-c:a",
                                "aac", "-b:a", "128k", processedVideoPath};

                        // -y overwrites an earlier trimmed file, -ss placed before -i seeks the
                        // input, and -t limits the output length. The values come from the last
                        // onRangeChanged call.
                        FFmpegCmd.exec(commmand, 0, new OnEditorListener() {
                            @Override
                            public void onFailure() {
                                Log.d("ffmpeg", "onFailure: ");
                                // A failure only changes the dialog text. The dialog stays up and
                                // nothing else happens.
                                processDialog.setMessage("Failed");
                            }

                            @Override
                            public void onProgress(float v) {
                                Log.d("ffmpeg", "onProgress: " + v);

                            }

                            @Override
                            public void onSuccess() {
                                // Stops the preview before the editor opens.
                                releasePlayer();
                                Log.d("ffmpeg", "onSuccess: ");
                                processDialog.dismiss();
                                ensureOutputDirectory();
                                AppHelper.logAnalyticsEvent(
                                        "StartedRecording",
                                        "UseThisSound",
                                        "",
                                        "",
                                        AppConstants.analyticsUserId,
                                        "",
                                        "SoundRelateVideosActivity",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        false
                                );

                                // Same hand-off to the editor as the short-sound path in
                                // downloadSound, using the trimmed file.
                                Intent intent = new Intent(SoundRelatedVideosActivity.this, VideoEditorActivity.class);
                                intent.putExtra("sources", "SoundRelatedVideosActivity");
                                intent.putExtra("isSelected", "yes");
                                intent.putExtra("sound_name", soundName);
                                intent.putExtra("sound_id", soundId);
                                startActivity(intent);
                            }
                        });

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            dialog.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The preview is paused whenever the screen leaves the foreground.
        pausePlayback();
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            // Coming back from the settings screen retries the whole use-sound flow once.
            if (resumeAfterSettings) {
                resumeAfterSettings = false;
                startRecording();
            }
            // The preview player is rebuilt on every resume, which brings the blocking spinner
            // back until it is prepared.
            initMediaPlayer();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {

            boolean permisisonDenied = false;

            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        AppHelper.logAnalyticsEvent(
                                "PermissionDenied",
                                "",
                                "" + permissions[i],
                                "",
                                AppConstants.analyticsUserId,
                                "",
                                "SoundRelatedVideosActivity",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                false
                        );
                        permisisonDenied = true;
                        // Stops after the first denial, so only that permission is logged.
                        break;
                    }
                }
            }
            if (!permisisonDenied) {
                // permissionDialog was created by showPermissionRationale just before the request
                // was made.
                permissionDialog.dismiss();
                if (AppConstants.sharedPrefs.getBoolean(AppConstants.loggedInKey, false)) {
                    ensureOutputDirectory();
                    downloadSound(soundId, soundName, soundUrl);
                } else {
                    Intent intent = new Intent(SoundRelatedVideosActivity.this, LoginActivity.class);
                    intent.putExtra("sources", "Download_SoundRelatedVideosActivity");
                    startActivityForResult(intent, loginRequestCode);
                }
                // The transition runs after either the download starts or the login screen opens.
                overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The remaining listener methods forward to the interface defaults or are empty, and none of
     * them changes this screen's state.
     */
    @Override
    public void onVolumeChanged(float volume) {
        Player.Listener.super.onVolumeChanged(volume);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.Listener.super.onIsPlayingChanged(isPlaying);
    }

    @Override
    public void onDeviceInfoChanged(com.google.android.exoplayer2.device.DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Player.Listener.super.onIsLoadingChanged(isLoading);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands availableCommands) {
        Player.Listener.super.onAvailableCommandsChanged(availableCommands);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    @Override
    public void onStaticMetadataChanged(List metadataList) {
        Player.Listener.super.onStaticMetadataChanged(metadataList);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
        Player.Listener.super.onDeviceVolumeChanged(volume, muted);
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.Listener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onCues(List cues) {
        Player.Listener.super.onCues(cues);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Player.Listener.super.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }
}
