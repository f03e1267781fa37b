/*
 * Lists sounds from one server section, or from a search, and lets the user preview, bookmark,
 * trim and pick one for the calling screen. onCreate reads the launch extras, builds the views and
 * adapter, then requests the first page. parseSoundsResponse appends each page to the shared songs
 * list and stores the lastKey cursor, which the scroll listener sends back to get the next page.
 * In add-sound mode a row tap slides up the player card and previews the track with a MediaPlayer,
 * whose prepare callback starts playback and a 100 ms progress loop on the seek ring; in the other
 * mode the tap opens the sound's related-videos screen. Picking downloads the sound into the app
 * directory and returns it through setResult, either whole or after FFmpeg cuts the range chosen
 * in a trim dialog, and the heart button posts a bookmark and updates the favourites fragment.
 */
package com.lantelix.tv.search;

import Jni.FFmpegCmd;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import VideoHandle.OnEditorListener;

import com.downloader.PRDownloader;
import com.downloader.request.DownloadRequest;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.exoplayer2.Player;
import com.lantelix.tv.AppUtils;
import com.lantelix.tv.CircularSeekBar;
import com.lantelix.tv.R;
import com.lantelix.tv.audioGallery.AudioCallback;
import com.lantelix.tv.audioGallery.AudioSearchFragment;
import com.lantelix.tv.audioGallery.AudioTrack;
import com.lantelix.tv.audioGallery.SoundItem;
import com.lantelix.tv.audioGallery.FavouriteSounds.FavSoundFragment;
import com.lantelix.tv.audioGallery.RoundCornersImageView;
import com.lantelix.tv.soundRelatedVideos.SoundRelatedVideosActivity;
import com.lantelix.tv.util.CrystalRangeSeekbar;
import com.lantelix.tv.util.RangeChangeListener;
import com.lantelix.tv.utilities.ApiCallback;
import com.lantelix.tv.utilities.ApiRequester;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.StrippedUrl;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own ExoPlayer listener, as the AudioCallback for the two audio fragments, and as
 * the MediaPlayer prepare and error listener; the preview itself runs on the MediaPlayer.
 */
public class PlayListSongsActivity extends AppCompatActivity
        implements Player.Listener, AudioCallback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    /**
     * Shared by all instances. onStop writes "null" and then calls resetPlayingItem, which writes
     * "none", so after onStop it holds "none".
     */
    public static String playerState;
    /**
     * True between onStart and onStop; it is static, so all instances share it.
     */
    private static boolean activityStarted = false;
    /**
     * The adapter holds this same list, not a copy, so pages appended in parseSoundsResponse
     * appear after notifyDataSetChanged.
     */
    private final ArrayList<SoundItem> songs = new ArrayList<>();
    String bannerUrl;
    /**
     * Row whose play, pause, loader and done icons the ExoPlayer state methods toggle.
     */
    View playingItemView;
    /**
     * Released in onStop when set; onPlaybackStateChanged and the ring's stop-touch handler read
     * it.
     */
    SimpleExoPlayer exoPlayer;
    Context context;
    private ConstraintLayout playLayout;
    private CollectionListAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CardView playCard, playerCard;
    private TextView playTitle, playSubtitle, collectionItemText,soundTitle,soundTime;
    private RoundCornersImageView playImage;
    private ImageView favIcon, favButton, backButton, doneButton, doneIcon,playButton,pauseButton, bannerView,trimButton;
    private CircularSeekBar seekBar;
    private CircleImageView bannerImage;
    /**
     * fromAddSound defaults to "y" (pick a sound for the caller) unless the launch extras give
     * another value; "n" turns row taps into navigation to related videos. lastKey is the paging
     * cursor sent with each request.
     */
    private String sectionTitle, lastKey, fromAddSound = "y", searchQuery;

    private View backgroundView;
    /**
     * A sectionId of 0 means the list comes from searchQuery instead of a section. currentPosition
     * and duration are MediaPlayer values in milliseconds.
     */
    private int sectionId,currentPosition,duration;
    /**
     * Latest download request; downloadSoundAndReturn and downloadForTrim both overwrite it.
     */
    private DownloadRequest downloadTask;
    /**
     * Position in milliseconds that onSeekProcessed seeks ExoPlayer to.
     */
    private long seekPosition = 0;

    /**
     * Keeps the scroll listener from sending a second page request while one is in flight.
     */
    private boolean loadingMore = false;
    /**
     * Both fragments are created with this activity as their AudioCallback. Bookmark results
     * update favSoundFragment, and onRefresh touches both fragments.
     */
    FavSoundFragment favSoundFragment = FavSoundFragment.newInstance(this);
    private AudioSearchFragment audioSearchFragment = AudioSearchFragment.newInstance(this);
    private ConstraintLayout noDataLayout;
    private ProgressBar progressBar;
    /**
     * 0 means the seek ring's maximum still has to be taken from the next prepared track's
     * duration. startPlayback sets it to 1, and stopPlayback and track completion set it back to
     * 0.
     */
    private int seekState = 0;
    /**
     * Created while the activity is constructed, so posted runnables run on that thread.
     * progressUpdater is the only task posted to it, and removeCallbacksAndMessages(null) clears
     * everything queued.
     */
    private Handler handler = new Handler();
    /**
     * Set once the first extra page is requested; from then on parseSoundsResponse no longer
     * replays the list's layout animation.
     */
    private boolean reachedEnd = false;
    /**
     * Blocking spinner shown while a bookmark request runs. It is built in initViews, so
     * bookmarkSound depends on initViews having run.
     */
    private com.gmail.samehadar.iosdialog.IOSDialog progressDialog;
    String playState = "none";
    private MediaPlayer mediaPlayer;

    /**
     * Copies the MediaPlayer's position into the seek ring every 100 ms by reposting itself. The
     * loop ends once mediaPlayer is null or the handler's queue is cleared.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (mediaPlayer != null) {
                    currentPosition = mediaPlayer.getCurrentPosition();
                    seekBar.setProgress(currentPosition);
                    handler.postDelayed(this,100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Resets the preview controls and frees the MediaPlayer; does nothing when no player exists.
     * Callbacks are removed before release so progressUpdater cannot query a released player, and
     * the field is nulled so later calls and the updater see no player.
     */
    private void stopPlayback() {
        if (mediaPlayer != null) {
            // Makes the next startPlayback take the new track's duration as the ring maximum.
            seekState = 0;
            seekBar.setProgress(0);
            pauseButton.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
            handler.removeCallbacksAndMessages(null);
            bannerImage.clearAnimation();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    /**
     * Posts a new bookmark state for a sound. The bookmark argument is the state before the tap,
     * so the request sends its inverse. From the heart button, a track that was not bookmarked
     * arrives with bookmark=false and sends true; on success it shows the filled heart and
     * prepends the track to favourites, and on failure the track's flag goes back to false.
     */
    private void bookmarkSound(String soundId, boolean bookmark, SoundItem track) {
        progressDialog.show();
        // Captured for the callback; true means the sound has just been added.
        boolean finalFlag = !bookmark;

        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("type", "sound");
            dataJson.put("bookmark", !bookmark);
            dataJson.put("id", soundId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequester.postWithAuth(context, AppConstants.soundBookmarkUrl, dataJson, new ApiCallback() {
            @Override
            public void failure(String err) {
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                track.setBookmarked(bookmark);
                Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String resp) {
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                if (finalFlag) {
                    favButton.setImageDrawable(getDrawable(R.drawable.ic_added_fav));
                    // onTrackPlayed prepends the track to the favourites list; onTrackSelected
                    // below removes it from that list.
                    onTrackPlayed(track);
                } else {
                    favButton.setImageDrawable(getDrawable(R.drawable.ic_fav_audio));
                    onTrackSelected(track);
                }
            }
        });
    }
    /**
     * Returns true if the app directory already exists or was created now; it returns false only
     * when mkdirs fails.
     */
    private boolean ensureDownloadDir() {
        File f = new File(AppConstants.appDirPath);
        return f.exists() || f.mkdirs();
    }
    /**
     * Binds the header and list views and builds the bookmark spinner. It reads fromAddSound and
     * sectionTitle, so onCreate has to parse the extras first. The adapter is still null when it
     * is set here; setupAdapter installs the real one.
     */
    private void initViews() {

        TextView titleText = findViewById(R.id.collection_title);
        // Mode "n" comes from search. Any other value shows the caller's title from the mainTitle
        // extra.
        if (fromAddSound.equalsIgnoreCase("n")){
            titleText.setText("Search > Playlist");
        }else{
            titleText.setText("Add Sound > " + getIntent().getStringExtra("mainTitle"));
        }

        progressDialog = new com.gmail.samehadar.iosdialog.IOSDialog.Builder(context)
                .setCancelable(false)
                .setSpinnerClockwise(false)
                .setMessageContentGravity(Gravity.END).build();

        doneIcon = findViewById(R.id.item_collection_play_done);
        playCard = findViewById(R.id.collection_play);
        playTitle = findViewById(R.id.collection_play_title);
        playSubtitle = findViewById(R.id.collection_play_subtitle);
        playImage = findViewById(R.id.collection_play_img);
        favIcon = findViewById(R.id.item_collection_fav);

        backButton = findViewById(R.id.collection_Goback);
        backButton.setOnClickListener(v -> {
            onBackPressed();
        });

        collectionItemText = findViewById(R.id.collection_item_text);
        collectionItemText.setText(sectionTitle);

        playLayout = findViewById(R.id.item_collection_play);

        // The inline play row and its card start hidden.
        playLayout.setVisibility(View.GONE);
        playCard.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.collection_list_rcv);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
    }

    /**
     * Requests the next page when the last item becomes fully visible, through the same endpoint
     * as the first page: section sounds when sectionId is set, otherwise the search.
     */
    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // With an empty list both sides are -1, because the manager reports no position,
                // so this test can still match.
                if (!loadingMore && manager != null && manager.findLastCompletelyVisibleItemPosition()
                        == songs.size() - 1) {
                    // An empty or "null" lastKey marks the last page. parseSoundsResponse sets it
                    // to "" when the response carries none.
                    if (!lastKey.isEmpty() && !lastKey.equalsIgnoreCase("null")) {
                        // Marks that paging has started, which stops parseSoundsResponse from
                        // replaying the layout animation for appended pages.
                        reachedEnd = true;
                        if (sectionId != 0) {
                            loadSectionSounds();
                        } else {
                            loadSearchResults(searchQuery);
                        }
                        // Cleared in parseSoundsResponse or when the request fails. Until then, no
                        // further page is requested.
                        loadingMore = true;
                    }
                }
            }
        });
    }

    /**
     * Starts or resumes the prepared player and the ring display. It is called from onPrepared and
     * from the play button; with no player, only the buttons switch. The ring's maximum is set
     * only while seekState is 0, so a resume keeps the scale of the current track.
     */
    private void startPlayback() {
        progressBar.setVisibility(View.INVISIBLE);
        pauseButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        try {
            if (mediaPlayer!=null) {
                mediaPlayer.start();
                // The banner spins while the sound plays. Pause, completion and stopPlayback clear
                // the animation.
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotation_anime);
                bannerImage.setAnimation(anim);

                try {
                    duration = mediaPlayer.getDuration();
                    currentPosition = mediaPlayer.getCurrentPosition();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String totalTime = "";
                // Example: a duration of 125000 ms gives 2 minutes and 125 - 120 = 5 seconds,
                // shown as "02:05 " with a trailing space.
                totalTime = String.format("%02d:%02d ", TimeUnit.MILLISECONDS.toMinutes(duration),
                        TimeUnit.MILLISECONDS.toSeconds(duration) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));

                soundTime.setText(totalTime);

                if (seekState == 0) {
                    seekBar.setMax(duration);
                    seekState = 1;
                }
                seekBar.setProgress(currentPosition);

                // Starts the 100 ms progress loop.
                handler.postDelayed(progressUpdater,100);
            }
        } catch ( Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Shows the trim dialog for the file already saved as tempAudioFileName. It reads
     * mediaPlayer's duration, so the preview player has to exist; if it is null the outer catch
     * swallows the error and no dialog opens. The range bar spans the whole track in milliseconds,
     * with its gap set to 60000 and an initial range of 0 to 60000. Each move writes
     * AppConstants.startTime and durationText, which the done button passes to FFmpeg as -ss and
     * -t.
     */
    private void showTrimDialog(final String soundId, final String soundName, final String soundUrl) {
        try {
            final Dialog dialog = new Dialog(PlayListSongsActivity.this);
            dialog.setContentView(R.layout.dialog_select_audio_duration);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout llTrim = dialog.findViewById(R.id.llTrim);
            LinearLayout llRange = dialog.findViewById(R.id.llRange);
            final TextView txtStart = dialog.findViewById(R.id.txtStart);
            final TextView txtLeft = dialog.findViewById(R.id.txtLeft);
            final TextView txtRight = dialog.findViewById(R.id.txtRangeEnd);
            final TextView txtRange = dialog.findViewById(R.id.txtRangeStart);
            final CrystalRangeSeekbar selectRangeSeek = new CrystalRangeSeekbar(PlayListSongsActivity.this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            selectRangeSeek.setLayoutParams(layoutParams);
            selectRangeSeek.setMinValue(0F);
            selectRangeSeek.setMaxValue(mediaPlayer.getDuration());
            int remainingtime = (mediaPlayer.getDuration() - 60 * 1000) / 2 - 1;
            selectRangeSeek.setMinStartValue(0);
            selectRangeSeek.setMaxStartValue(60 * 1000);
            selectRangeSeek.setBarColor(Color.parseColor("#5d5d5d"));
            selectRangeSeek.setBarHighlightColor(getResources().getColor(R.color.follow_button_orange));
            selectRangeSeek.setLeftThumbColor(getResources().getColor(R.color.follow_button_orange));
            selectRangeSeek.setRightThumbColor(getResources().getColor(R.color.follow_button_orange));
            selectRangeSeek.setLeftThumbHighlightColor(Color.parseColor("#fb1047"));
            selectRangeSeek.setRightThumbHighlightColor(Color.parseColor("#fb1047"));
            selectRangeSeek.setDataType(2);
            selectRangeSeek.setFixGap((60 * 1000));
            selectRangeSeek.apply();
            txtRange.setText("0:0");
            txtRight.setText(AppUtils.formatTime(mediaPlayer.getDuration()));
            selectRangeSeek.setOnRangeSeekbarChangeListener(new RangeChangeListener() {
                @Override
                public void onRangeChanged(Number minValue, Number maxValue) {
                    try {
                        // Example: thumbs at 30000 and 90000 ms store the formatted 30000 as the
                        // start and the formatted difference of 60000 as the length. The preview
                        // also seeks to the new start, so the user hears where the cut begins.
                        AppConstants.startTime = AppUtils.formatTime(minValue.intValue());
                        txtStart.setText(AppUtils.formatLabel(minValue.intValue()));
                        txtLeft.setText(AppUtils.formatLabel(maxValue.intValue()));
                        AppConstants.durationText = AppUtils.formatTime((long) maxValue.intValue() - minValue.intValue());
                        mediaPlayer.seekTo(minValue.intValue());
                        // The labels follow the thumbs, offset 10 px and 50 px past each thumb's
                        // right edge.
                        txtStart.setX(selectRangeSeek.getLeftThumbRect().right + 10);
                        txtLeft.setX(selectRangeSeek.getRightThumbRect().right + 50);
                    } catch (Exception e) {
                    }
                }
            });


            llRange.removeAllViews();
            llRange.addView(selectRangeSeek);
            // Posted so that the labels are placed after the bar has been added to llRange; before
            // then the thumb rectangles may not be measured yet.
            llRange.post(new Runnable() {
                @Override
                public void run() {

                    txtStart.setX(selectRangeSeek.getLeftThumbRect().right + 10);
                    txtLeft.setX(selectRangeSeek.getRightThumbRect().right + 50);

                }
            });
            // Cuts the chosen range from the temp file into selectedAudioFileName with FFmpeg and
            // returns that path to the caller.
            TextView done = dialog.findViewById(R.id.done);
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AppHelper.logAnalyticsEvent("SoundSelectedClicked", "", "", "",
                                AppConstants.eventLabel,
                                "", "AudioSearchFragment", "VideoEditorFragment", soundId, "",
                                "", "", "", "", false);

                        // Stops and frees the preview; the range values are already stored in
                        // AppConstants.
                        stopPlayback();

                        final String outPath = AppConstants.appDirPath + "/" + AppConstants.selectedAudioFileName;
                        final String inPath = AppConstants.appDirPath + "/" + AppConstants.tempAudioFileName;

                        final ProgressDialog mProgressDialog = new ProgressDialog(PlayListSongsActivity.this);
                        mProgressDialog.setCanceledOnTouchOutside(false);
                        mProgressDialog.setMessage(getResources().getString(R.string.pleasewait));
                        mProgressDialog.show();
                        // -y lets FFmpeg overwrite an earlier selection file, and the audio is
                        // re-encoded to AAC at 128 kbit/s.
                        FFmpegCmd.exec(new String[]{
                                        "ffmpeg", "-y",
                                        "-ss", AppConstants.startTime, "-t", AppConstants.durationText,
                                        "-i", inPath, "-preset", "ultrafast", "-strict", "experimental",
                                        "-c:a", "aac", "-b:a", "128k", outPath},
                                0,
                                new OnEditorListener() {
                                    @Override
                                    public void onFailure() {
                                        // The progress dialog stays open, now reading "Failed",
                                        // and the activity is not finished.
                                        Log.d("ffmpeg", "onFailure: ");
                                        mProgressDialog.setMessage("Failed");
                                    }

                                    @Override
                                    public void onProgress(float progress) {
                                        Log.d("ffmpeg", "onProgress: " + progress);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        Log.d("ffmpeg", "onSuccess: ");
                                        mProgressDialog.dismiss();
                                        // A new result Intent. Unlike downloadSoundAndReturn, it
                                        // carries sound_path and screen "local", and language is
                                        // always 0 here.
                                        Intent intent = new Intent();
                                        intent.putExtra("isSelected", "yes");
                                        intent.putExtra("screen", "local");
                                        intent.putExtra("sound_name", soundName);
                                        intent.putExtra("sound_id", soundId);
                                        intent.putExtra("sound_path", outPath);
                                        intent.putExtra("language", 0);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                        overridePendingTransition(R.anim.in_from_top, R.anim.out_from_bottom);
                                    }
                                });

                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Requests one page of search results for text, sending lastKey so the server returns the page
     * that follows it. Guest and signed-in users both use searchUrl. Results go to
     * parseSoundsResponse. A failure clears loadingMore so a later scroll can retry, and it shows
     * the empty-state layout.
     */
    public void loadSearchResults(String text) {

        JSONObject postData = new JSONObject();
        try {
            // Loads the shared preferences on first use, because the guest check below reads them.
            if (AppConstants.sharedPrefs == null) {
                AppConstants.sharedPrefs = AppHelper.getPreferences(this);
            }
            postData.put("searchText", text);
            postData.put("lastKey", lastKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "";
        Log.d("resp",postData.toString());

        if (AppConstants.sharedPrefs.getBoolean(AppConstants.guestModeKey, false)) {
            url = AppConstants.searchUrl;
        } else {
            url = AppConstants.searchUrl;
        }

        ApiRequester.postWithAuth(context, url, postData, new ApiCallback() {
            @Override
            public void failure(String err) {
                loadingMore = false;
                noDataLayout.setVisibility(View.VISIBLE);
                Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String resp) {
                Log.d("RESP",resp);
                parseSoundsResponse(resp, true);
            }
        });
    }
    @Override
    public void onTrackSelected(AudioTrack track) {
        try {
            favSoundFragment.removeSound(track);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTrackPlayed(AudioTrack track) {
        try {
            favSoundFragment.prependSound(track);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one page of a section's sounds. Guest users go to guestSectionSoundsUrl and others
     * to sectionSoundsUrl; otherwise it works like loadSearchResults.
     */
    public void loadSectionSounds() {

        JSONObject postData = new JSONObject();
        try {
            if (AppConstants.sharedPrefs == null) {
                AppConstants.sharedPrefs = AppHelper.getPreferences(this);
            }
            postData.put("sectionId", sectionId);
            postData.put("lastKey", lastKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("resp",postData.toString());


        String url = "";
        if (AppConstants.sharedPrefs.getBoolean(AppConstants.guestModeKey, false)) {
            url = AppConstants.guestSectionSoundsUrl;
        } else {
            url = AppConstants.sectionSoundsUrl;
        }

        ApiRequester.postWithAuth(context, url, postData, new ApiCallback() {
            @Override
            public void failure(String err) {
                loadingMore = false;
                noDataLayout.setVisibility(View.VISIBLE);
                Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String resp) {
                parseSoundsResponse(resp, true);
            }
        });
    }

    /**
     * Downloads the chosen sound as selectedAudioFileName in the app directory. When the download
     * is done, it adds the selection extras to the launching Intent, sets it as the result and
     * finishes. No path extra is sent, so the caller finds the file by that fixed name. The
     * language value comes from the track's position, which parseSoundsResponse fills from the
     * response's language field.
     */
    public void downloadSoundAndReturn(String soundId, String soundName, String soundUrl, int language) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();

        downloadTask = PRDownloader.download(soundUrl, AppConstants.appDirPath, AppConstants.selectedAudioFileName)
                .build().setOnStartOrResumeListener(new com.downloader.OnStartOrResumeListener() {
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
                });

        // The no-argument callback returns the sound. The one receiving an error closes the
        // dialog and says so, leaving the activity open for another try.
        downloadTask.start(new com.downloader.OnDownloadListener() {
            @Override
            public void onDownloadComplete() {
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    Intent intent = getIntent();
                    intent.putExtra("isSelected", "yes");
                    intent.putExtra("sound_name", soundName);
                    intent.putExtra("sound_id", soundId);
                    intent.putExtra("language", language);
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.in_from_top, R.anim.out_from_bottom);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(com.downloader.Error error) {
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Downloads the sound as tempAudioFileName and opens the trim dialog on success; on error it
     * closes the spinner and shows a toast.
     */
    public void downloadForTrim(final String soundId, final String soundName, final String soundUrl) {
        final ProgressDialog progressDialog = new ProgressDialog(PlayListSongsActivity.this);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();

        downloadTask = PRDownloader.download(soundUrl, AppConstants.appDirPath, AppConstants.tempAudioFileName)
                .build().setOnStartOrResumeListener(new com.downloader.OnStartOrResumeListener() {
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
                });

        downloadTask.start(new com.downloader.OnDownloadListener() {
            @Override
            public void onDownloadComplete() {
                progressDialog.dismiss();
                // showTrimDialog reads the preview player's duration, so the track being previewed
                // sets the trim range.
                showTrimDialog(soundId, soundName, soundUrl);
            }

            @Override
            public void onError(com.downloader.Error error) {
                progressDialog.dismiss();
                Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Appends one page of sounds to songs and updates the paging cursor. Section responses carry
     * section_sounds and lastKey at the top level. Search responses nest them in the first element
     * of sections, as sounds and lastKey. A missing lastKey becomes "", which the scroll listener
     * treats as the last page.
     */
    public void parseSoundsResponse(String response, boolean append) {
        try {
            JSONArray tracks = null;
            JSONObject root = new JSONObject(response);
            if (sectionId != 0) {
                tracks = root.optJSONArray("section_sounds");

                if (root.has("lastKey")) {
                    // A present but null key yields "null" via optString, which also ends paging.
                    lastKey = root.optString("lastKey");
                } else {
                    lastKey = "";
                }
            } else {
                JSONArray sectionsArray = root.optJSONArray("sections");
                // Only the first section of a search response is read.
                JSONObject sectionObject = sectionsArray.optJSONObject(0);

                if (sectionObject.has("lastKey")) {
                    lastKey = sectionObject.optString("lastKey");
                } else {
                    lastKey = "";
                }
                // getJSONArray throws if sounds is missing, and the catch below then skips the
                // rest of this method.
                tracks = sectionObject.getJSONArray("sounds");
            }

            if (tracks != null) {
                for (int i = 0; i < tracks.length(); i++) {
                    SoundItem secTrack = new SoundItem();
                    JSONObject sectionObject = tracks.optJSONObject(i);
                    secTrack.id = sectionObject.optString("id");
                    secTrack.url = sectionObject.optString("url");
                    secTrack.name = sectionObject.optString("name");
                    secTrack.description = sectionObject.optString("description");
                    secTrack.section = sectionObject.optString("section");
                    secTrack.bookmarked = sectionObject.optBoolean("bookmarked");
                    secTrack.userId = sectionObject.optString("userId");
                    secTrack.thumbUrl = sectionObject.optString("thumbUrl");
                    secTrack.createdAt = sectionObject.optString("createdAt");
                    // The preview, bookmark and download read the AudioTrack names.
                    secTrack.category = secTrack.id;
                    secTrack.filePath = secTrack.url;
                    secTrack.displayName = secTrack.name;
                    // thumbUrl is stored as duration because playSound loads getDuration() as the
                    // banner image; the language code goes into position and reaches the result as
                    // the language extra.
                    secTrack.duration = secTrack.thumbUrl;
                    secTrack.position = sectionObject.optInt("language");
                    songs.add(secTrack);
                }
            }

            // Cleared here so that the scroll listener may ask for the next page.
            loadingMore = false;
            adapter.notifyDataSetChanged();
            if (fromAddSound.equalsIgnoreCase("y")) {
                // Only the first page animates. Once the scroll listener has set reachedEnd,
                // appended pages appear without the animation.
                if (!reachedEnd) {
                    recyclerView.scheduleLayoutAnimation();
                }
            }


            // An empty page after earlier pages does not show the empty state, because songs still
            // holds those pages.
            if (songs == null || songs.size() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the adapter over songs. In add-sound mode a tap slides up the player card if it is
     * hidden, stops any current preview and previews the tapped track. In mode "n" the tap opens
     * SoundRelatedVideosActivity for the sound id. recyclerView has to exist, so initViews runs
     * first.
     */
    public void setupAdapter() {
        adapter = new CollectionListAdapter(context, songs, new CollectionListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, SoundItem track) {
                if (fromAddSound.equalsIgnoreCase("y")) {
                    if (playerCard.getVisibility() != View.VISIBLE) {
                        slideUp(playerCard);
                    }
                    // Stopping first frees the previous MediaPlayer, because playSound assigns a
                    // new one to the same field.
                    stopPlayback();
                    Log.d("===URL","h"+track.getAlbumId());
                    playSound(track);

                } else {
                    try {
                        Intent intent = new Intent(context, SoundRelatedVideosActivity.class);
                        intent.putExtra("sound_id", track.id);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
    }


    /**
     * Static adapter that binds the name, description and thumbnail for each row and forwards taps
     * to ItemClickListener, with the position the row was bound at.
     */
    private static class CollectionListAdapter
            extends RecyclerView.Adapter<CollectionListAdapter.CustomViewHolder> {

        Context context;
        List<SoundItem> items;
        ItemClickListener listener;

        /**
         * Keeps the given list itself, so changes the activity makes to it are seen on the next
         * notify.
         */
        public CollectionListAdapter(Context context, ArrayList<SoundItem> items,
                                     ItemClickListener listener) {
            this.context = context;
            this.items = items;
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
            try {
                final SoundItem track = items.get(position);
                holder.titleView.setText(track.name);
                holder.subtitleView.setText(track.description);

                try {
                    // Memory caching is on and disk caching is automatic; the placeholder shows
                    // until the thumbnail loads.
                    com.dordavia.utils.glide.GlideApp.with(holder.imageView.getContext())
                            .load(new StrippedUrl((TextUtils.isEmpty(track.thumbUrl)) ? "null" : track.thumbUrl))
                            .apply(com.bumptech.glide.request.RequestOptions.skipMemoryCacheOf(false))
                            .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC))
                            .placeholder(context.getResources().getDrawable(R.drawable.image_placeholder))
                            .into(holder.imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The listener captures the position at bind time and is replaced whenever the row
                // is bound again.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(view, position, track);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @NonNull
        @Override
        public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_song_collection_list, viewGroup, false);
            return new CustomViewHolder(view);
        }

        public class CustomViewHolder extends RecyclerView.ViewHolder {

            TextView titleView, subtitleView;
            RoundCornersImageView imageView;

            public CustomViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.item_collection_title);
                // Title and subtitle are cut to one line each.
                titleView.setMaxLines(1);
                subtitleView = itemView.findViewById(R.id.item_collection_subtitle);
                subtitleView.setMaxLines(1);
                imageView = itemView.findViewById(R.id.item_collection_sound_image);
            }
        }

        /**
         * Row tap callback, supplied by setupAdapter.
         */
        public interface ItemClickListener {
            void onItemClick(View view, int position, SoundItem track);
        }
    }

    /**
     * Shows the row's pause and done icons and hides its play button and loader; does nothing when
     * no row is tracked.
     */
    public void showPlayingState() {
        if (playingItemView != null) {
            playingItemView.findViewById(R.id.collection_loading_progress).setVisibility(View.GONE);
            playingItemView.findViewById(R.id.item_collection_play_btn).setVisibility(View.GONE);
            playingItemView.findViewById(R.id.collection_pause_btn).setVisibility(View.VISIBLE);
            playingItemView.findViewById(R.id.item_collection_play_done).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used while ExoPlayer buffers: it hides the row's play button and shows its done icon.
     */
    public void showPausedState() {
        (playingItemView.findViewById(R.id.item_collection_play_btn)).setVisibility(View.GONE);
        (playingItemView.findViewById(R.id.item_collection_play_done)).setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        try {
            audioSearchFragment.markReloadNeeded();
            favSoundFragment.refreshFavourites();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSeekProcessed() {
        exoPlayer.seekTo(seekPosition);
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // Maps the ExoPlayer state to the tracked row. Ready while playing shows the playing
        // state, buffering shows the paused state, and ended, or any state without playWhenReady,
        // resets the row. Idle (1) with playWhenReady leaves the row as it is.
        boolean playWhenReady = exoPlayer.getPlayWhenReady();
        // 3 = ready, 2 = buffering, 4 = ended
        if (playWhenReady && playbackState == 3) {
            showPlayingState();
        } else if (playWhenReady) {
            if (playbackState == 2) {
                showPausedState();
            } else if (playbackState == 4) {
                resetPlayingItem();
            }
        } else {
            resetPlayingItem();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the superclass, so fragments still receive their results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // The first back press slides the player card away and stops the preview. Only when the
        // card is not visible does back leave the screen, with a left-to-right transition.
        if (playerCard.getVisibility() == View.VISIBLE) {
            hidePlayerPanel();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters here. Extras are read before initViews, which uses fromAddSound and
        // sectionTitle. PRDownloader is initialised before any download. The adapter exists before
        // the first request, whose response calls notifyDataSetChanged.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_sound_collection);

        bannerView = findViewById(R.id.imgBanner);
        backgroundView = findViewById(R.id.view);
        noDataLayout = findViewById(R.id.no_data_layout);
        pauseButton = findViewById(R.id.img_pause);
        doneButton = findViewById(R.id.imgDone);
        favButton=findViewById(R.id.imgFav);
        playButton=findViewById(R.id.img_play);
        soundTitle=findViewById(R.id.sound_title);
        playerCard=findViewById(R.id.cardPlayer);
        soundTime=findViewById(R.id.sound_time);
        seekBar=findViewById(R.id.cSeekBar);
        bannerImage=findViewById(R.id.imgAudioBanner);
        progressBar=findViewById(R.id.progressBar_cyclic);
        trimButton=findViewById(R.id.imgTrimAudio);
        context = this;

        // getExtras() has to be non-null, so the activity expects to be started with extras.
        // Without the fromAddSound key, the default "y" stays.
        if (getIntent().getExtras().containsKey("fromAddSound")) {
            fromAddSound = getIntent().getExtras().getString("fromAddSound");
        }

        // A missing section_id reads as 0, which selects search mode below.
        sectionId = getIntent().getExtras().getInt("section_id");
        sectionTitle = getIntent().getExtras().getString("section_title");
        lastKey = getIntent().getExtras().getString("last_key");

        // The banner and the search text are read only in add-sound mode.
        if (fromAddSound.equalsIgnoreCase("y")) {
            bannerUrl = getIntent().getExtras().getString("banner");
            searchQuery = getIntent().getStringExtra("search");

            try {
                com.dordavia.utils.glide.GlideApp.with(context)
                        .load((TextUtils.isEmpty(bannerUrl)) ?
                                bannerUrl :
                                new StrippedUrl(bannerUrl))
                        .apply(com.bumptech.glide.request.RequestOptions.skipMemoryCacheOf(false))
                        .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC))
                        .into(bannerView);
                backgroundView.setBackground(context.getDrawable(R.drawable.black_transparent_gradient));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        PRDownloader.initialize(context);
        initViews();
        setupAdapter();
        setupScrollListener();

        if (sectionId != 0) {
            loadSectionSounds();
        } else {
            loadSearchResults(searchQuery);
        }
        seekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnSeekChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                // A user drag on the ring seeks the preview player to the dragged position.
                if (fromUser) {

                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo(progress);
                    }
                }
            }

            // On release of the ring, exoPlayer is also seeked if one exists; the MediaPlayer seek
            // happens during the drag.
            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                if (exoPlayer != null) {
                    exoPlayer.seekTo(seekBar.getProgress());
                }
            }


            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }
        });

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayer = mp;
        if (mediaPlayer!=null){
            startPlayback();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        activityStarted = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        activityStarted = false;
        playerState = "null";
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.removeListener(this);
            exoPlayer.release();
        }
        resetPlayingItem();
        try {
            if (playerCard.getVisibility()==View.VISIBLE){
                playerCard.setVisibility(View.INVISIBLE);
            }
            handler.removeCallbacksAndMessages(null);
            stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Moves the view down by its height plus 100 px over 500 ms. fillAfter keeps it at the end
     * position, and the view is marked invisible at once.
     */
    public void slideDown(View view){
        TranslateAnimation animate = new TranslateAnimation(
                0,
                0,
                0,
                view.getHeight()+100);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.INVISIBLE);
    }

    // slide the view up from below into its position
    public void slideUp(View view){
        // Made visible before animating so that the slide is drawn. If the view has not been
        // measured yet, getHeight is 0 and it appears in place without travel.
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animate = new TranslateAnimation(
                0,
                0,
                view.getHeight(),
                0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

    /**
     * Slides the card away and stops the preview. The explicit removeCallbacksAndMessages also
     * clears the progress loop when no player exists, a case in which stopPlayback does nothing.
     */
    public void hidePlayerPanel() {
        slideDown(playerCard);
        handler.removeCallbacksAndMessages(null);
        stopPlayback();
    }

    /**
     * Starts a preview of track and rebinds the card's buttons to it. The player is prepared
     * asynchronously, and onPrepared then starts playback; until then the loader is shown. The
     * trim, done and heart buttons each capture this track, so they act on the latest preview.
     */
    public void playSound(final SoundItem track) {
        try {

            playButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(track.getFilePath());
            mediaPlayer.prepareAsync();
            soundTitle.setText(track.getDisplayName());
            try {
                // The track's duration field holds its thumbnail URL, set in parseSoundsResponse,
                // and it is shown as the spinning banner.
                com.dordavia.utils.glide.GlideApp.with(this)
                        .load((TextUtils.isEmpty(track.getDuration())) ?
                                track.getDuration() :
                                new StrippedUrl(track.getDuration()))
                        .apply(com.bumptech.glide.request.RequestOptions.skipMemoryCacheOf(false))
                        .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC))
                        .into(bannerImage);
            }catch (Exception e){
                e.printStackTrace();
            }
            // At the end the banner stops and the play button returns. seekState is reset so the
            // next start re-reads the duration. The player is kept, so pressing play starts it
            // again from the beginning.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    bannerImage.clearAnimation();
                    pauseButton.setVisibility(View.INVISIBLE);
                    seekState = 0;
                    playButton.setVisibility(View.VISIBLE);
                }
            });


            pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The progress loop keeps running while paused, since the player still exists.
                    mediaPlayer.pause();
                    bannerImage.clearAnimation();
                    pauseButton.setVisibility(View.INVISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                }
            });
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPlayback();
                }
            });

            trimButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Creates the app directory before the download writes the temp file.
                    ensureDownloadDir();
                    downloadForTrim(track.getCategory(), track.getDisplayName(), track.getFilePath());
                }
            });

            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AppHelper.logAnalyticsEvent("SoundSelectedClicked", "", "", "",
                                AppConstants.eventLabel,
                                "", "AudioSearchFragment", "VideoEditorFragment", track.getCategory(), "",
                                "", "", "", "", false);

                        // The card is hidden without the slide animation before the download
                        // starts.
                        if (playerCard.getVisibility() == View.VISIBLE) {
                            playerCard.setVisibility(View.INVISIBLE);
                        }
                        stopPlayback();
                        downloadSoundAndReturn(track.getCategory(), track.getDisplayName(),
                                track.getFilePath(), track.getPosition());
                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }
                }
            });


            favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Flips the flag at once. bookmarkSound receives the old state, the inverse of
                    // the new flag, and restores it if the request fails.
                    if (!track.bookmarked) {
                        track.setBookmarked(true);
                    } else {
                        track.setBookmarked(false);
                    }

                    AppHelper.logAnalyticsEvent("SoundPlay", "", "", "",
                            AppConstants.eventLabel, "", "AudioSearchFragment", "",
                            track.getCategory(), "", "", "AudioSearch", "", "", false);

                    bookmarkSound(track.getCategory(), !track.bookmarked, track);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes the MediaPlayer call the completion listener, which resets the
        // play controls.
        return false;

    }

    /**
     * Shows the tracked row's play button and hides its loader and pause icon. playerState becomes
     * "none" even when no row is tracked.
     */
    public void resetPlayingItem() {
        if (playingItemView != null) {
            (playingItemView.findViewById(R.id.item_collection_play_btn)).setVisibility(View.VISIBLE);
            playingItemView.findViewById(R.id.collection_loading_progress).setVisibility(View.GONE);
            playingItemView.findViewById(R.id.collection_pause_btn).setVisibility(View.GONE);
        }
        playerState = "none";
    }

    /**
     * This and the following Player.Listener overrides either delegate to the interface defaults
     * or are empty; only onPlaybackStateChanged and onSeekProcessed act on ExoPlayer events.
     */
    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
        Player.Listener.super.onDeviceVolumeChanged(volume, muted);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onCues(List cues) {
        Player.Listener.super.onCues(cues);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.Listener.super.onIsPlayingChanged(isPlaying);
    }

    /**
     * ExoPlayer errors are not handled here; the MediaPlayer preview reports its errors through
     * onError.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onDeviceInfoChanged(com.google.android.exoplayer2.device.DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Player.Listener.super.onIsLoadingChanged(isLoading);
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Player.Listener.super.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    @Override
    public void onStaticMetadataChanged(List metadataList) {
        Player.Listener.super.onStaticMetadataChanged(metadataList);
    }

    /**
     * The combined play-state callback is left empty; state changes are handled in
     * onPlaybackStateChanged.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands availableCommands) {
        Player.Listener.super.onAvailableCommandsChanged(availableCommands);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {

    }

    /**
     * Two-argument form of the timeline callback, which delegates to the default, beside the empty
     * three-argument form above.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.Listener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onBundleReceived(Bundle bundle) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onVolumeChanged(float volume) {
        Player.Listener.super.onVolumeChanged(volume);
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }
}
