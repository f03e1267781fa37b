/*
 * Runs a sound picker screen that fetches sound sections from the server, previews a chosen sound
 * in a bottom player card, and hands the chosen audio back to its host through the static
 * AudioCallback. A search or refresh posts the query, parses the reply with Gson and feeds an
 * AddAudioAdapter whose click listeners either start a preview or open a list activity. A preview
 * creates a MediaPlayer, prepares it asynchronously, and onPrepared starts it and a 100 ms Handler
 * loop that moves the circular seek bar. The done button downloads the whole file; the trim button
 * downloads to a temp file, lets the user pick a range and cuts it with FFmpeg. Every exit path
 * (refresh, pause, stop, reset, new preview) goes through stopPlayback, which releases the player
 * and clears the handler queue.
 */
package com.lantelix.tv.audioGallery;

import Jni.FFmpegCmd;

import VideoHandle.OnEditorListener;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.request.DownloadRequest;
import com.lantelix.tv.AppUtils;
import com.lantelix.tv.CircularSeekBar;
import com.lantelix.tv.R;
import com.lantelix.tv.search.PlayListSongsActivity;
import com.lantelix.tv.util.CrystalRangeSeekbar;
import com.lantelix.tv.util.RangeChangeListener;
import com.lantelix.tv.utilities.ApiCallback;
import com.lantelix.tv.utilities.ApiRequester;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.StrippedUrl;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own MediaPlayer for the prepared and error events, so playSound registers this
 * fragment on each new player.
 */
public class AddAudioFragment extends Fragment implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener
{
    /**
     * Parsed reply of the last search; onResume checks it for null to decide whether the first
     * search still has to run.
     */
    AddAudioModel searchResult;
    private com.gmail.samehadar.iosdialog.IOSDialog loadingDialog;

    private RecyclerView recyclerView;

    private AddAudioAdapter adapter;

    private CardView playerCard;

    private ImageView playButton;
    private ImageView pauseButton;
    private TextView soundTitle;
    private TextView soundTime;
    private CircleImageView bannerImage;

    private ImageView trimButton;
    private CircularSeekBar seekBar;

    /**
     * Static, so every instance shares one callback and the last call to newInstance replaces it
     * for all of them; the selection, trim and bookmark paths report through it.
     */
    static AudioCallback fragmentCallback;
    private ConstraintLayout noDataLayout;
    private SwipeRefreshLayout swipeRefresh;
    private MediaPlayer mediaPlayer;



    /**
     * Position and length of the current preview in milliseconds, as MediaPlayer reports them; the
     * seek bar uses the same unit.
     */
    private int currentPosition;
    private int duration;
    private ProgressBar progressBar;
    /**
     * Flag kept at 0 or 1: 0 means the seek bar max still has to be set from the player's duration
     * on the next startPlayback. stopPlayback and completion reset it to 0 so a new or replayed
     * sound sets its own max.
     */
    private int progressMaxSet=0;
    /**
     * Runs progressUpdater on the looper of the thread that built the fragment;
     * removeCallbacksAndMessages(null) on it stops the progress loop.
     */
    private Handler handler=new Handler();
    /**
     * Last query given to startSearch; refresh and a result from the more-sounds screen run this
     * query again instead of an empty one.
     */
    private String searchText="";

    /**
     * Creates the app audio folder with any missing parents; returns true if it already existed or
     * mkdirs succeeded. The trim path calls it before downloading into that folder, but ignores
     * the result.
     */
    private boolean createDownloadDirectory(){
        File folder = new File(AppConstants.appDirPath);
        boolean success = true;
        if (!folder.exists()) { success = folder.mkdirs(); }
        return success;
    }

    /**
     * Binds the layout's views and sets up the downloader and loading dialog; it must run before
     * any other method, because they all use these fields without null checks.
     */
    private void initViews(View view)
    {
        // PRDownloader must be initialized before downloadSound or downloadAndTrim builds a
        // request.
        PRDownloader.initialize(getContext());
        loadingDialog = new com.gmail.samehadar.iosdialog.IOSDialog.Builder(getContext())
                .setCancelable(false)
                .setSpinnerClockwise(false)
                .setMessageContentGravity(Gravity.END).build();

        recyclerView=view.findViewById(R.id.discoverRecycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);

        noDataLayout=view.findViewById(R.id.no_data_layout);

        pauseButton=view.findViewById(R.id.img_pause);
        doneButton=view.findViewById(R.id.imgDone);
        favButton=view.findViewById(R.id.imgFav);

        playButton=view.findViewById(R.id.img_play);
        soundTitle=view.findViewById(R.id.sound_title);
        playerCard=view.findViewById(R.id.cardPlayer);
        soundTime=view.findViewById(R.id.sound_time);
        seekBar=view.findViewById(R.id.cSeekBar);

        bannerImage=view.findViewById(R.id.imgAudioBanner);

        trimButton=view.findViewById(R.id.imgTrim);

        progressBar=view.findViewById(R.id.progressBar_cyclic);

        swipeRefresh=view.findViewById(R.id.swiperefresh);
        swipeRefresh.setColorSchemeResources(R.color.black);
        // Pull-to-refresh hides the player, ends any preview and runs the last query again; any
        // exception is only printed, so the spinner may keep spinning if one occurs.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                try{
                swipeRefresh.setRefreshing(true);
                    Log.d("==VIS", String.valueOf(playerCard.getVisibility()));
                    if(playerCard.getVisibility()==View.VISIBLE)
                    {

                            slideOutPlayer();

                    }
                    // stopPlayback has its own null check on the player, so calling it here is
                    // harmless when nothing is playing.
                    if(handler!=null || mediaPlayer!=null) {
                        handler.removeCallbacksAndMessages(null);
                        stopPlayback();
                    }
                    searchSounds(searchText);}

                catch (Exception e){e.printStackTrace();}

            }
        });

        // The circular bar works in milliseconds, because startPlayback sets its max to the
        // player's duration; a drag only moves the bar, and the player seeks once the touch ends.
        seekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnSeekChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser) {
                    seekBar.setProgress(progress);
                }
            }

            // Seeking only on release avoids calling seekTo for every small move during a drag; if
            // the player was already released, the drag has no effect on audio.
            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }
        });

    }
    /**
     * Stores the callback in the static field instead of the fragment's arguments, so it does not
     * survive a recreated fragment unless newInstance is called again.
     */
    public static AddAudioFragment newInstance(AudioCallback callback)
    {
        AddAudioFragment fragment=new AddAudioFragment();
        fragmentCallback=callback;
        return fragment;
    }

    /**
     * Turns the JSON reply into AddAudioModel and rebuilds the adapter. A section click previews
     * one sound; a song click opens a list screen chosen by the section type. It shows the
     * empty-state layout when the parsed model has no sections.
     */
    private void showSearchResults(String result)
    {
        searchResult=new Gson().fromJson(result,AddAudioModel.class);

        // The section listener always stops the current preview before playSound, because
        // playSound replaces the mediaPlayer field without releasing the old player.
        adapter=new AddAudioAdapter(searchResult.getSections(), getContext(), new AddAudioAdapter.SectionClickListener() {
            @Override
            public void onSectionClicked(SoundModel addAudioSubModel, int position, int id)
            {
                if(playerCard.getVisibility()!=View.VISIBLE) {
                    slideInPlayer();
                }
                stopPlayback();
                playSound(addAudioSubModel);
            }
        }, new AddAudioAdapter.SongClickListener() {
            @Override
            public void onSongClicked(SectionModel model, List<AddAudioSubModel> audioList)
            {
                // Sections other than "small_square" open AudioMoreActivity through this fragment,
                // so request 656 comes back to onActivityResult below.
                if(!model.getSectionType().equalsIgnoreCase("small_square")) {
                    Intent question_intent = new Intent(getActivity(), AudioMoreActivity.class);
                    question_intent.putExtra("section_id", model.getSectionId());
                    question_intent.putExtra("collection_name", model.getCollectionName());
                    question_intent.putExtra("collection_list", (Serializable) audioList);
                    question_intent.putExtra("last_key", model.getLastKey());
                    question_intent.putExtra("section_type", model.getSectionType());
                    // Request 656 is the code onActivityResult checks, both for refresh (result 0
                    // with "update") and for a finished selection (RESULT_OK).
                    startActivityForResult(question_intent, 656);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }else{
                    Intent musicintent = new Intent(getContext(), PlayListSongsActivity.class);
                    // An empty section id is sent as 0, otherwise it is parsed as an integer; a
                    // non-numeric id throws NumberFormatException from inside the click listener.
                    // The "small_square" branch starts the activity from the host activity with
                    // code 987, so its result goes to the activity, not to this fragment.
                    musicintent.putExtra("section_id", !model.getSectionId().isEmpty() ?Integer.parseInt(model.getSectionId()):0);
                    musicintent.putExtra("fromAddSound", "y");
                    musicintent.putExtra("section_title",model.getCollectionName());
                    musicintent.putExtra("last_key", model.getLastKey());
                    musicintent.putExtra("banner", "");
                    musicintent.putExtra("mainTitle", model.getCollectionName());
                    musicintent.putExtra("search", searchText);
                    musicintent.putExtra("last_key", model.getLastKey());
                    	((Activity) getContext()).startActivityForResult(musicintent,987);
                    	((Activity) getContext()).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.scheduleLayoutAnimation();
        // An empty section list, for example {"sections":[]}, shows the no-data layout; otherwise
        // the list stays visible.
        if(searchResult==null || searchResult.getSections().size()==0)
        {
            noDataLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            noDataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called once the async prepare started by playSound finishes; only then can start and
     * getDuration give valid results.
     */
    @Override
    public void onPrepared(MediaPlayer mp)
    {
        mediaPlayer=mp;
        if(mediaPlayer!=null) {

            startPlayback();
        }
    }

    /**
     * Returning false tells MediaPlayer the error was not handled, so it then calls the completion
     * listener, which resets the play/pause buttons.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view=  inflater.inflate(R.layout.fragment_add_audio, container, false);
        initViews(view);
        return view;
    }

    /**
     * The first visit loads with an empty query; later resumes keep the existing results because
     * searchResult is then non-null.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if(searchResult==null) {
            loadingDialog.show();
            searchSounds("");
        }
    }

    /**
     * Swaps the spinner and play button for the pause button, starts audio and the banner spin,
     * shows the length and starts the progress loop. The play button also calls it to resume a
     * paused preview.
     */
    private void startPlayback()
    {
        if(mediaPlayer!=null) {
            progressBar.setVisibility(View.INVISIBLE);
            pauseButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.INVISIBLE);
            mediaPlayer.start();

            // Rotates the banner image while audio plays; pause, completion and stopPlayback clear
            // this animation.
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotation_anime);
            bannerImage.setAnimation(animation);
            duration = mediaPlayer.getDuration();
            currentPosition = mediaPlayer.getCurrentPosition();
            // Formats the duration as minutes and leftover seconds; for example 95000 ms gives
            // toMinutes 1 and 95 - 60 = 35 seconds, shown as "01:35 " with a trailing space.
            String dur = String.format("%02d:%02d ", TimeUnit.MILLISECONDS.toMinutes(duration),
                    TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds
                            (TimeUnit.MILLISECONDS.toMinutes(duration)));
            soundTime.setText(dur);
            // The max is set only once per sound, so resuming after pause keeps the same scale
            // instead of setting it again.
            if(progressMaxSet==0) {
                seekBar.setMax(duration);
                progressMaxSet=1;
            }
            seekBar.setProgress(currentPosition);
            // Each call posts one more updater; after the first 100 ms it keeps reposting itself
            // while mediaPlayer is non-null.
            handler.postDelayed(progressUpdater, 100);
        }
    }

    /**
     * Copies the player position to the seek bar every 100 ms; it stops once mediaPlayer is null
     * or the handler queue is cleared.
     */
    private Runnable progressUpdater=new Runnable() {
        @Override
        public void run()
        {
            try {
                if(mediaPlayer!=null) {
                    currentPosition = mediaPlayer.getCurrentPosition();
                    seekBar.setProgress(currentPosition);
                    handler.postDelayed(this, 100);
                }
            }
            catch (Exception e)
            {e.printStackTrace();
            }
        }
    };

    private ImageView doneButton;
    private ImageView favButton;
    /**
     * Shows the range dialog for a sound already downloaded to the temp file. It needs mediaPlayer
     * to still hold the previewed sound, since its duration sets the range; if it is null, the
     * exception is caught and no dialog appears.
     */
    private void showTrimDialog(String soundId, String soundName, String soundUrl)
    {
        try {
            Dialog selectDurdialog = new Dialog(getContext());
            selectDurdialog.setContentView(R.layout.dialog_select_audio_duration);
            selectDurdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout ll_trim=selectDurdialog.findViewById(R.id.llTrim);
            LinearLayout ll_rangeContainer=selectDurdialog.findViewById(R.id.llRange);
            TextView startText=selectDurdialog.findViewById(R.id.txtStart);
            TextView leftText=selectDurdialog.findViewById(R.id.txtLeft);
            TextView rangeEndText=selectDurdialog.findViewById(R.id.txtRangeEnd);
            TextView rangeStartText=selectDurdialog.findViewById(R.id.txtRangeStart);



            final CrystalRangeSeekbar rangeSeekbar = new CrystalRangeSeekbar(getContext());
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;


            rangeSeekbar.setLayoutParams(layoutParams);

            rangeSeekbar.setMinValue(0.0f);
            // Range runs from 0 to the sound's length in milliseconds, so the thumb values map
            // straight onto seekTo positions.
            rangeSeekbar.setMaxValue(mediaPlayer.getDuration());

            int selection = (mediaPlayer.getDuration() - 60000) / 2 - 1;
            rangeSeekbar.setMinStartValue(0.0f);
            // The initial selection is the first 60000 ms, and the same 60000 is passed to
            // setFixGap below.
            rangeSeekbar.setMaxStartValue(60000);
            rangeSeekbar.setBarColor(Color.parseColor("#5d5d5d"));
            rangeSeekbar.setBarHighlightColor(getResources().getColor(R.color.follow_button_orange));
            rangeSeekbar.setLeftThumbColor(getResources().getColor(R.color.follow_button_orange));
            rangeSeekbar.setRightThumbColor(getResources().getColor(R.color.follow_button_orange));
            rangeSeekbar.setLeftThumbHighlightColor(Color.parseColor("#fb1047"));
            rangeSeekbar.setRightThumbHighlightColor(Color.parseColor("#fb1047"));
            rangeSeekbar.setDataType(2);
            rangeSeekbar.setFixGap(60000);
            rangeSeekbar.apply();
            rangeStartText.setText("0:0");
            rangeEndText.setText(AppUtils.formatDurationHms(mediaPlayer.getDuration()));

            // Each range move updates the shared trim start and length strings the Done handler
            // reads, moves the two labels next to the thumbs, and seeks the preview to the new
            // start.
            rangeSeekbar.setOnRangeSeekbarChangeListener(new RangeChangeListener() {
                @Override
                public void onRangeChanged(Number minValue, Number maxValue) {
                    try {


                        // The start is stored as an h:m:s string because it is passed to FFmpeg's
                        // -ss option unchanged.
                        AppConstants.trimStartTime = AppUtils.formatDurationHms(minValue.intValue());

                        startText.setText(AppUtils.formatDurationMinutes(minValue.intValue()));

                        leftText.setText(AppUtils.formatDurationMinutes(maxValue.intValue()));
                        // Length is end minus start; for example thumbs at 30000 and 90000 give
                        // 60000 ms, formatted for FFmpeg's -t. The long cast makes the subtraction
                        // 64-bit before formatting.
                        AppConstants.trimDuration = AppUtils.formatDurationHms((long) maxValue.intValue() - minValue.intValue());
                        // Seeking moves the preview to the new start so the user hears where the
                        // cut begins.
                        mediaPlayer.seekTo(minValue.intValue());

                        // The labels follow the right edges of the thumb rectangles, offset by 10
                        // and 50 pixels so they do not sit under the thumbs.
                        startText.setX(rangeSeekbar.getLeftThumbRect().right + 10);
                        leftText.setX(rangeSeekbar.getRightThumbRect().right + 50);
                    }catch (Exception e){}
                }
            });

            ll_rangeContainer.removeAllViews();
            ll_rangeContainer.addView(rangeSeekbar);

            // Thumb rectangles are only known after layout, so the first label placement is posted
            // to run after the seek bar has been measured.
            ll_rangeContainer.post(new Runnable() {
                @Override
                public void run()
                {
                    startText.setX(rangeSeekbar.getLeftThumbRect().right+10);
                    leftText.setX(rangeSeekbar.getRightThumbRect().right+50);
                }
            });





            TextView doneTV = selectDurdialog.findViewById(R.id.done);
            doneTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {

                    try {
                        AppHelper.logAnalyticsEvent("SoundSelectedClicked", "", "", "", AppConstants.analyticsUserId, "", "AudioSearchFragment", "VideoEditorFragment", soundId, "", "", "", "", "", false);

                        // Playback stops before encoding so the player no longer holds the sound
                        // while FFmpeg reads the temp download.
                        stopPlayback();
                        // Output goes to the selected-audio path and input comes from the temp
                        // path that downloadAndTrim wrote, so the cut replaces any earlier
                        // selection.
                        final String audioInputPath = AppConstants.appDirPath + "/" + AppConstants.selectedAudioFileName;
                        final String audioInputPath2 = AppConstants.appDirPath + "/" + AppConstants.tempAudioFileName;

                        final ProgressDialog progressDialog = new ProgressDialog(getContext());
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setMessage(getResources().getString(R.string.pleasewait));
                        progressDialog.show();
                        // Cut the selected range out of the downloaded audio
                        final String[] complexCommand = new String[]{"ffmpeg", "-y", "-ss", AppConstants.trimStartTime, "-t", AppConstants.trimDuration, "-i", audioInputPath2, "-preset", "ultrafast", "-strict", "experimental", "-c:a", "aac", "-b:a", "128k", audioInputPath};
                        // The trim values come from AppConstants, so if the user presses Done
                        // before moving the range they are whatever an earlier trim left there.
                        FFmpegCmd.exec(complexCommand, 0L, new OnEditorListener() {
                            @Override
                            public void onFailure() {
                                Log.d("ffmpeg", "onFailure: ");
                                // On failure the progress dialog stays open with the text
                                // "Failed", and no bundle is sent.
                                progressDialog.setMessage("Failed");
                            }

                            @Override
                            public void onProgress(float v) {
                                Log.d("ffmpeg", "onProgress: " + v);
                            }

                            @Override
                            public void onSuccess() {
                                Log.d("ffmpeg", "onSuccess: ");
                                progressDialog.dismiss();
                                Bundle bundle = new Bundle();
                                bundle.putString("isSelected", "yes");
                                bundle.putString("sound_name", soundName);
                                bundle.putString("sound_id", soundId);
                                bundle.putInt("language", 0);
                                bundle.putString("screen", "discover");
                                bundle.putString("sound_path", audioInputPath);
                                // Unlike downloadSound, this bundle carries "sound_path" pointing
                                // at the trimmed file, and language is fixed at 0.
                                fragmentCallback.onBundleReceived(bundle);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
            selectDurdialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Posts {"searchText": query} to the sound search endpoint; success renders the reply through
     * showSearchResults and failure shows the empty-state layout. Both paths close the loading
     * dialog and stop the refresh spinner.
     */
    private void searchSounds(String query)
    {
        try {
            JSONObject jsonBody = new JSONObject();

            try {
                jsonBody.put("searchText", query);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d("resp", jsonBody.toString());

            // Callbacks reach views directly, so they expect the view to still exist when the
            // reply arrives.
            ApiRequester.postRequest(getContext(), AppConstants.searchSoundsUrl, jsonBody, new ApiCallback() {
                @Override
                public void failure(String message)
                {
                    Log.d("RESP",message);
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                    }
                    swipeRefresh.setRefreshing(false);
                    noDataLayout.setVisibility(View.VISIBLE);

                }

                @Override
                public void success(String response)
                {
                    Log.d("RESP",response);
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                    }
                    swipeRefresh.setRefreshing(false);
                    showSearchResults(response);
                }
            });
        }
        catch (Exception e)
        {
            // Setup errors before the request is sent are treated like a failed request.
            e.printStackTrace();
            swipeRefresh.setRefreshing(false);

            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.cancel();
            }
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the bookmark change to the server. isBookmarked is the state before the click, because
     * the fav button flips the model first and then passes the negated new value.
     */
    private void toggleBookmark(String id,final boolean isBookmarked,final SoundModel model)
    {
        loadingDialog.show();
        // isAdded is the new state: true means the sound was just bookmarked.
        boolean isAdded=!isBookmarked;
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("type","sound");
            jsonObject.put("bookmark",!isBookmarked);
            jsonObject.put("id",id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequester.postRequest(getContext(), AppConstants.bookmarkUrl, jsonObject, new ApiCallback() {
            @Override
            public void failure(String message) {

                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                // On failure the model goes back to the state it had before the click, undoing the
                // fav button's early flip.
                model.setBookmarked(isBookmarked);
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void success(String response)
            {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                // Adding reports the sound through onTrackPlayed and sets the filled icon;
                // removing reports it through onTrackSelected and sets the outline icon. Both
                // branches do nothing when no callback is set.
                if(isAdded) {
                    if(fragmentCallback!=null) {
                        favButton.setImageDrawable(getContext().getDrawable(R.drawable.ic_added_fav));
                        // Fields are filled by a fixed mapping: id into category, thumb URL into
                        // duration, name into displayName, URL into albumId and language into
                        // position. Any reader of this AudioTrack must follow the same mapping.
                        AudioTrack favouriteSound = new AudioTrack();
                        favouriteSound.category = model.getId();
                        favouriteSound.duration = model.getThumbUrl();
                        favouriteSound.displayName = model.getName();
                        favouriteSound.albumId = model.getUrl();
                        favouriteSound.position = model.getLanguage();
                        favouriteSound.bookmarked = model.getBookmarked();
                        fragmentCallback.onTrackPlayed(favouriteSound);
                    }
                }
                else
                {
                    if(fragmentCallback!=null) {
                        favButton.setImageDrawable(getContext().getDrawable(R.drawable.ic_fav_audio));
                    AudioTrack favouriteSound = new AudioTrack();
                    favouriteSound.category = model.getId();
                    favouriteSound.duration = model.getThumbUrl();
                    favouriteSound.displayName = model.getName();
                    favouriteSound.albumId = model.getUrl();
                    favouriteSound.position = model.getLanguage();
                    fragmentCallback.onTrackSelected(favouriteSound);
                    }
                }
            }
        });
    }

    /**
     * Resets the controls and releases the player; the null check makes repeated calls harmless,
     * which matters because pause, stop and refresh can all call it.
     */
    private void stopPlayback()
    {
        if(mediaPlayer!=null) {
            // Clearing the flag makes the next startPlayback set the seek bar max again for
            // whichever sound plays next.
            progressMaxSet=0;
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.INVISIBLE);

            seekBar.setProgress(0);

            handler.removeCallbacksAndMessages(null);

            bannerImage.clearAnimation();

            // After release the player cannot be reused, so the field is cleared and playSound
            // must build a new one.
            mediaPlayer.stop();
            mediaPlayer.release();

            mediaPlayer=null;
        }
    }

    /**
     * Returns a View visibility constant, or -1 when the view has not been created yet.
     */
    public int getPlayerVisibility()
    {
        if(playerCard!=null) {
            return playerCard.getVisibility();
        }
        return -1;
    }

    /**
     * Public way for the host to hide the player and end any preview, in the same order refresh
     * uses.
     */
    public void resetPlayer()
    {
        slideOutPlayer();
        handler.removeCallbacksAndMessages(null);
        stopPlayback();
    }
    /**
     * Builds a new MediaPlayer for the sound URL, prepares it asynchronously and rebinds every
     * player button to this model. The caller must stop any earlier player first, because the
     * field is overwritten without releasing it.
     */
    public void playSound(final SoundModel model)
    {
        try {

            playButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            // The play button is hidden and the spinner shown until onPrepared calls
            // startPlayback.
            mediaPlayer=new MediaPlayer();
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(this);

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(model.getUrl());
            // Preparation runs in the background; onPrepared starts playback, and an error is
            // routed to onError.
            mediaPlayer.prepareAsync();

            soundTitle.setText(model.getName());
            try {

                com.dordavia.utils.glide.GlideApp.with(getContext()).load(TextUtils.isEmpty(model.getThumbUrl())?model.getThumbUrl():new StrippedUrl(model.getThumbUrl())).apply(com.bumptech.glide.request.RequestOptions.skipMemoryCacheOf(false)).apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)).into(bannerImage);

            }catch (Exception e){e.printStackTrace();}

            // When the sound ends, the controls return to the play state and the max flag is
            // cleared so a replay sets the scale again.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    bannerImage.clearAnimation();
                    pauseButton.setVisibility(View.INVISIBLE);
                    progressMaxSet=0;
                    playButton.setVisibility(View.VISIBLE);
                }
            });
             // Pause only pauses the player; the progress loop keeps running, and the play button
             // resumes through startPlayback.
             pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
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

            // Trim first makes sure the download folder exists, then downloads the full sound to
            // the temp file and opens the range dialog when it finishes.
            trimButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createDownloadDirectory();
                    downloadAndTrim(model.getId() ,model.getName(),model.getUrl());

                }
            });

            // Done hides the player, ends the preview and downloads the untrimmed sound; the
            // bundle is sent from downloadSound once the file is saved.
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    try {

                        AppHelper.logAnalyticsEvent("SoundSelectedClicked", "", "", "", AppConstants.analyticsUserId, "", "AudioSearchFragment", "VideoEditorFragment", model.getId(), "", "", "", "", "", false);
                        if (playerCard.getVisibility() == View.VISIBLE) {
                            playerCard.setVisibility(View.GONE);
                        }
                        stopPlayback();
                        downloadSound(model.getId(), model.getName(), model.getUrl(), model.getLanguage(), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The model's bookmark flag is flipped at once so the change shows before the server
            // answers; toggleBookmark rolls it back on failure.
            favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {

                    if (!model.getBookmarked()) {
                        model.setBookmarked(true);
                    }
                    else {
                        model.setBookmarked(false);
                    }

                    AppHelper.logAnalyticsEvent("SoundPlay", "", "", "", AppConstants.analyticsUserId, "", "AudioSearchFragment", "", model.getId(), "", "", "AudioSearch", "", "", false);
                    // Passing the negated new flag gives toggleBookmark the state from before the
                    // click.
                    toggleBookmark(model.getId(),!model.getBookmarked(),model);
                }
            });

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for the host's search box: remembers the query for later refreshes and shows the
     * spinner while the request runs.
     */
    public void startSearch(String long_description)
    {
        try {

            searchText=long_description;

            swipeRefresh.setRefreshing(true);
            searchSounds(long_description);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Holds the most recent download request from downloadSound or downloadAndTrim; each new
     * download replaces it.
     */
    private DownloadRequest downloadTask;
    /**
     * Slides the player card down and out of view over 500 ms, then marks it invisible.
     */
    public void slideOutPlayer()
    {
        // Moves the card down by its own height plus 300 pixels, so it leaves the screen even with
        // extra space below it; fillAfter keeps it there until the visibility change.
        TranslateAnimation upAnim = new TranslateAnimation(0, 0, 0, playerCard.getHeight() + 300);
        upAnim.setDuration(500);
        upAnim.setFillAfter(true);

        upAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                playerCard.setVisibility(View.INVISIBLE);
            }


            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        playerCard.startAnimation(upAnim);
    }

    /**
     * Downloads the full sound into the selected-audio file. With skip false, the completion sends
     * the selection bundle to the callback; with skip true it only saves the file.
     */
    public void downloadSound(final String soundId, final  String soundName, String url, final int language,final boolean skip)
    {
        try {
            final ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
            // The start, pause, cancel and progress listeners are empty, so only completion and
            // error affect the screen.
            downloadTask=PRDownloader.download(url, AppConstants.appDirPath, AppConstants.selectedAudioFileName).build().setOnStartOrResumeListener(new OnStartOrResumeListener() {
                @Override
                public void onStartOrResume() {
                }
            }).setOnPauseListener(new OnPauseListener() {
                @Override
                public void onPause() {
                }
            }).setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel() {
                }
            }).setOnProgressListener(new OnProgressListener() {
                @Override
                public void onProgress(Progress progress) {
                }
            });
            downloadTask.start(new OnDownloadListener() {
                @Override
                public void onDownloadComplete()
                {

                    progressDialog.dismiss();
                    // This bundle has no "sound_path"; the file is always at the selected-audio
                    // name under the app folder.
                    if(skip==false) {
                        Bundle bundle = new Bundle();
                        bundle.putString("isSelected", "yes");
                        bundle.putString("sound_name", soundName);
                        bundle.putString("sound_id", soundId);
                        bundle.putInt("language", language);
                        bundle.putString("screen", "discover");
                        fragmentCallback.onBundleReceived(bundle);
                    }
                }

                @Override
                public void onError(com.downloader.Error error)
                {
                    // The dialog is dismissed on error only while its activity is alive, since
                    // dismissing a dialog of a finishing activity can throw.
                    if (progressDialog != null && progressDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        }
        catch (Exception e)
        {e.printStackTrace();
        }
    }

    /**
     * Downloads the full sound into the temp file that showTrimDialog's FFmpeg command reads, then
     * opens the range dialog.
     */
    public void downloadAndTrim(final String soundId,final String soundName,final String url)
    {
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
        // Writes to the temp file name, not the selected one, so a failed or cancelled trim leaves
        // an earlier selected sound untouched.
        downloadTask=PRDownloader.download(url, AppConstants.appDirPath, AppConstants.tempAudioFileName).build().setOnStartOrResumeListener(new OnStartOrResumeListener() {
            @Override
            public void onStartOrResume() {
            }
        }).setOnPauseListener(new OnPauseListener() {
            @Override
            public void onPause() {
            }
        }).setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel() {
            }
        }).setOnProgressListener(new OnProgressListener() {
            @Override
            public void onProgress(Progress progress) {
            }
        });
        downloadTask.start(new OnDownloadListener() {
            @Override
            public void onDownloadComplete() {

                progressDialog.dismiss();
                // The dialog opens only after the file is fully written, because the FFmpeg cut
                // reads it directly.
                showTrimDialog(soundId,soundName,url);
            }

            @Override
            public void onError(com.downloader.Error error)
            {
                progressDialog.dismiss();
            }
        });
    }



    /**
     * Slides the player card up from one card-height below into place over 500 ms, then marks it
     * visible.
     */
    public void slideInPlayer()
    {
        // Starting at the card's height means a card that has never been laid out (height 0)
        // appears without visible movement.
        TranslateAnimation upAnim = new TranslateAnimation(0, 0, playerCard.getHeight(), 0);
        upAnim.setDuration(500);
        upAnim.setFillAfter(true);

        upAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                playerCard.setVisibility(View.VISIBLE);
            }


            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        playerCard.startAnimation(upAnim);
    }

    /**
     * Handles results from AudioMoreActivity (request 656). A cancel carrying "update" reruns the
     * last search; RESULT_OK copies the selection into the host activity's intent and closes the
     * host.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        try
        {
            super.onActivityResult(requestCode, resultCode, data);
            // Result code 0 is Activity.RESULT_CANCELED; a null data intent here throws, and the
            // outer catch only prints it.
            if (requestCode == 656 && resultCode == 0)
            {
                if((data.getExtras()!=null && Boolean.valueOf(data.getBooleanExtra("update",false))))
                {
                    searchSounds(searchText);
                }
            }
            else if (requestCode == 656 && resultCode == Activity.RESULT_OK)

            {
                // The host's own intent is reused as the result, so the selection extras are added
                // to it before it is returned.
                Intent intent = getActivity().getIntent();

                if (data != null && data.getExtras() != null) {

                    intent.putExtra("isSelected", data.getExtras().getString("isSelected", "no"));
                    intent.putExtra("sound_name", data.getExtras().getString("sound_name"));
                    intent.putExtra("sound_id", data.getExtras().getString("sound_id"));
                    intent.putExtra("language", data.getIntExtra("language", 0));
                    intent.putExtra("screen", "discover");

                }

                // The host finishes even when data had no extras, returning its intent without
                // selection fields.
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.in_from_top, R.anim.out_from_bottom);

            }
        }
        catch (Exception e)
        {e.printStackTrace();
        }
    }
    /**
     * Leaving the screen hides the player and frees the MediaPlayer; onPause already did this, so
     * the repeated calls are harmless.
     */
    @Override
    public void onStop() {

        try {
            super.onStop();
            if (playerCard.getVisibility() == View.VISIBLE) {
                slideOutPlayer();
            }
            handler.removeCallbacksAndMessages(null);
            stopPlayback();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pausing the screen stops the preview entirely, so returning to it needs a new section click
     * to play again.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        try
        {
            if(playerCard.getVisibility()==View.VISIBLE)
            {
                slideOutPlayer();
            }
            handler.removeCallbacksAndMessages(null);
            stopPlayback();

        }
        catch (Exception e)
        { e.printStackTrace();

        }
    }
}
