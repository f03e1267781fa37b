/*
 * Lets a user browse sound sections fetched from the server, search them, preview one in a bottom
 * play bar, bookmark it and pick it for use. onCreateView wires the views and loads the home
 * sections; typing in the search box schedules a debounced search whose reply fills the search
 * list, and clearing the box reloads the home list. Clicking a sound fills the play bar and calls
 * playSectionSound or playSearchSound, which share one ExoPlayer, the currentUrl and playPosition
 * fields and the static currentSoundId. The player's state callbacks then swap the play, spinner
 * and pause buttons inside playingView. The done button downloads the sound and hands its id, name
 * and language in a Bundle to the static callback, so newInstance must set that callback before
 * the fragment is used.
 */
package com.lantelix.tv.audioGallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gmail.samehadar.iosdialog.CamomileSpinner;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.lantelix.tv.R;
import com.lantelix.tv.homePages.FragmentOnBack.RootFragment;
import com.lantelix.tv.kotlin.utils.KotlinUtils;
import com.lantelix.tv.search.SearchSoundCollectionListActivity;
import com.lantelix.tv.search.SoundCollectionListActivity;
import com.lantelix.tv.search.SoundPlayListActivity;
import com.lantelix.tv.search.SoundSearchPlayListActivity;
import com.lantelix.tv.utilities.ApiCallback;
import com.lantelix.tv.utilities.ApiRequester;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.StrippedUrl;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioSearchFragment extends RootFragment implements Player.Listener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    /**
     * Static, so every instance shares it and it holds whatever the latest newInstance call
     * passed. Bookmark success routes the track to it, and a finished download hands it the chosen
     * sound's Bundle.
     */
    static AudioCallback callback;
    private  Context context;
    private View rootView;
    private RecyclerView listView;
    private AudioAdapter audioAdapter;
    private ArrayList<AudioSection> homeSections = new ArrayList<>();
    private boolean pendingFlag = false;
    /**
     * Set from the clicked section's layoutType or count when a "more" button opens a list screen.
     */
    private int moreItemPosition;
    /**
     * Request code for every list screen opened from a "more" button; onActivityResult reacts to
     * this code alone.
     */
    private int moreRequestCode = 656;
    private int sectionRequestCode = 556;
    private  EditText searchInput;
    /**
     * Debounce timer for the search box. Each text change cancels the previous timer and schedules
     * a new task, and the editor action and onDestroyView cancel it too.
     */
    private  Timer searchTimer;
    /**
     * Delay in milliseconds between the last keystroke and the search it triggers.
     */
    private  final long searchDelayMs = 500;
    /**
     * searchText holds the box's text as last read by the watcher, the editor action or a refresh;
     * it is sent with the search and passed to the adapter and the list screens. lastKey is put
     * into each search request body.
     */
    private String searchText, lastKey;
    private RelativeLayout noDataLayout;
    /**
     * Holds the last "lastKey" value met while parsing the home sections; the same value is stored
     * in that section's thumbUrl.
     */
    private String homeLastKey;
    private RecyclerView searchListView;
    private ImageView bookmarkButton, doneButton, playButton;
    private RoundCornersImageView thumbImage;
    private TextView titleView, subtitleView;
    private com.gmail.samehadar.iosdialog.IOSDialog loadingDialog;
    private LinearLayout playControls, infoLayout;
    private ConstraintLayout playLayout;
    /**
     * The single preview player. Each play method releases any existing one before building a
     * replacement, and stopPlayback and onStop release it without clearing the reference.
     */
    SimpleExoPlayer player;
    /**
     * Gates the click handlers: they start or toggle playback only when this is null or no longer
     * alive.
     */
    Thread playerThread;
    /**
     * True between onStart or onResume and the next onPause or onStop.
     */
    private static boolean screenActive;
    /**
     * Url of the sound the player was last built for, or "none". The play methods compare the
     * clicked url against it to choose between toggling the current player and building a new one.
     */
    String currentUrl = "none";
    ArrayList<AudioCollection> searchSections = new ArrayList<>();
    private RelativeLayout loadingOverlay;
    private CamomileSpinner loadingSpinner;
    /**
     * Set true on the UI thread once a debounced search of three or more trimmed characters
     * starts, and false when the box is emptied; while true, the editor action does not search
     * again.
     */
    private boolean searchActive = false;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Set by markReloadNeeded and consumed by setUserVisibleHint, which then reloads the home
     * sections once.
     */
    private boolean reloadPending = false;
    private com.downloader.request.DownloadRequest downloadRequest;
    /**
     * Playback offset in milliseconds. Any value above zero makes the play methods toggle the
     * existing player instead of rebuilding it; stopPlayback, onStop and an item click that starts
     * playback reset it to zero.
     */
    private long playPosition = 0;
    /**
     * Id of the sound being previewed, logged by showPlaying and the bookmark clicks. It is set to
     * "none" by resetPlayButtons and by the toggle branch of the play methods, and to "null" by
     * onPause and onStop.
     */
    public static String currentSoundId;
    AudioSearchAdapter searchAdapter;
    /**
     * View whose play, spinner, pause and done children mirror the player state; the click
     * handlers pass playLayout as this view.
     */
    View playingView;
    AudioListingActivity listingActivity;

    /**
     * Returns the play bar to its empty state: hidden, with placeholder title and subtitle, the
     * disk image and an unfilled bookmark icon. Called on refresh, on resume and before each newly
     * clicked sound fills the bar.
     */
    private void resetPlayerViews(){
        playControls.setVisibility(View.GONE);
        playLayout.setVisibility(View.GONE);
        titleView.setMaxWidth(600);
        titleView.setText("-----");
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setMaxWidth(600);
        subtitleView.setText("-----");
        subtitleView.setSingleLine(true);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        thumbImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_black_disk));
        bookmarkButton.setImageResource(R.drawable.ic_collection_bookmark);
    }

    /**
     * flag is the bookmark state before the click: the click handler toggles track.bookmarked and
     * passes its negation. Example: an unbookmarked track is clicked, track.bookmarked becomes
     * true, flag is false, and the request sends bookmark=true.
     */
    private void updateSoundBookmark(final String id, final boolean flag, final AudioTrack track){
        loadingDialog.show();
        // state is the new bookmark state; success uses it to choose which callback method
        // receives the track.
        final boolean state = !flag;
        JSONObject object = new JSONObject();
        try {
            object.put("type","sound");
            object.put("bookmark",!flag);
            object.put("id",id);
        } catch (JSONException e){
            e.printStackTrace();
        }
        // On failure a toast is shown and the flag and icon toggled by the click handler are
        // restored.
        ApiRequester.postWithAuth(context, AppConstants.bookmarkUrl, object, new ApiCallback() {
            @Override
            public void failure(String response) {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.cancel();
                track.bookmarked = flag;
                bookmarkButton.setImageResource(flag
                        ? R.drawable.ic_collection_bookmark_filled : R.drawable.ic_collection_bookmark);
                Toast.makeText(context,response,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String response) {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.cancel();
                // A newly bookmarked track goes to onTrackPlayed, an unbookmarked one to
                // onTrackSelected.
                if(state){
                    if(callback != null){
                        callback.onTrackPlayed(track);
                    }
                } else {
                    if(callback != null){
                        callback.onTrackSelected(track);
                    }
                }
            }
        });
    }

    /**
     * Same flow as updateSoundBookmark for a search result, with item.selected as the bookmark
     * state; flag is the state before the click and the request sends its negation.
     */
    private void updateSearchBookmark(final String id, final boolean flag, SoundItem item){
        loadingDialog.show();
        final boolean state = !flag;
        JSONObject object = new JSONObject();
        try {
            object.put("type","sound");
            object.put("bookmark", !flag);
            object.put("id",id);
        } catch (JSONException e){
            e.printStackTrace();
        }
        ApiRequester.postWithAuth(context, AppConstants.bookmarkUrl, object, new ApiCallback() {
            @Override
            public void failure(String response) {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.cancel();
                // Undoes the click handler's toggle so the item and icon show the state the server
                // still holds.
                item.selected = flag;
                bookmarkButton.setImageResource(flag
                        ? R.drawable.ic_collection_bookmark_filled : R.drawable.ic_collection_bookmark);
                Toast.makeText(context,response,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String response) {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.cancel();
                // Bookmarking routes the item to onTrackPlayed, unbookmarking to onTrackSelected.
                if(state) {
                    if (callback != null) {
                        callback.onTrackPlayed(item);
                    }
                } else {
                    if (callback != null) {
                        callback.onTrackSelected(item);
                    }
                }
            }
        });
    }

    /**
     * Fetches the home sections and rebuilds the home list from them. The login flag in the shared
     * preferences picks both the url and whether the request carries auth; object is only logged,
     * and an empty JSONObject is sent.
     */
    private void loadHomeSections(){
        loadingDialog.show();
        JSONObject object = new JSONObject();
        try {
            // Preferences are loaded on demand; the request below reads sharedPrefs, so they must
            // exist by then.
            if (AppConstants.sharedPrefs == null)
                AppConstants.sharedPrefs = AppHelper.getPreferences(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("resp",object.toString());
        ApiRequester.getRequest(context,
                AppConstants.sharedPrefs.getBoolean(AppConstants.isLoggedInKey, false) ?
                        AppConstants.homeSectionsLoggedInUrl : AppConstants.homeSectionsUrl, new JSONObject(), AppConstants.sharedPrefs.getBoolean(AppConstants.isLoggedInKey, false), new ApiCallback() {
                    @Override
                    public void failure(String response) {
                        swipeRefresh.setRefreshing(false);
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.cancel();
                        Toast.makeText(context,response,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void success(String response) {
                        try {
                            noDataLayout.setVisibility(View.GONE);
                            swipeRefresh.setVisibility(View.VISIBLE);
                            swipeRefresh.setRefreshing(false);
                            if (loadingDialog != null && loadingDialog.isShowing())
                                loadingDialog.cancel();
                            // isLoadMore is false, so the home sections are rebuilt from this
                            // response alone.
                            populateHomeSections(response,false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Runs a search for searchText with the current lastKey and rebuilds the search list from the
     * reply. It is also called from the debounce Timer's background thread, so the overlay is
     * shown through runOnUiThread while the request is issued from the calling thread.
     */
    private void searchSounds(String searchText){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadingOverlay.setVisibility(View.VISIBLE);
                } catch (Exception e){
                    Log.e("resp===>","erro=>"+e.getMessage());
                    e.printStackTrace();
                }
            }
        });
        JSONObject object = new JSONObject();
        try {
            if (AppConstants.sharedPrefs == null)
                AppConstants.sharedPrefs = AppHelper.getPreferences(getActivity());
            object.put("searchText",searchText);
            object.put("lastKey", lastKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("resp",object.toString());
        ApiRequester.postWithAuth(context, AppConstants.searchUrl, object, new ApiCallback() {
            @Override
            public void failure(String response) {
                swipeRefresh.setRefreshing(false);
                try {
                    loadingOverlay.setVisibility(View.GONE);
                } catch (Exception e){
                    e.printStackTrace();
                }
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.cancel();
                Toast.makeText(context,response,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String response) {
                try {
                    noDataLayout.setVisibility(View.GONE);
                    swipeRefresh.setVisibility(View.VISIBLE);
                    swipeRefresh.setRefreshing(false);
                    try {
                        loadingOverlay.setVisibility(View.GONE);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.cancel();
                    // isLoadMore is false, so the search list is rebuilt from this reply alone.
                    populateSearchSections(response,false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Hides the soft keyboard for the window of whichever view currently has focus.
     */
    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The fragment has only a no-argument constructor, so the callback reaches it through this
     * static field, set before the instance is created.
     */
    public static AudioSearchFragment newInstance(AudioCallback musicURLCallBack){
       callback = musicURLCallBack;
        return new AudioSearchFragment();
    }

    public AudioSearchFragment() {}

    /**
     * Starts, pauses or resumes the preview of a search result, with collectionId as the media url
     * and playlistId as the sound id.
     */
    public void playSearchSound(View view, SoundItem item, long position){
        try {
            playingView = view;
            // A saved offset forces the toggle branch below, so the existing player is paused or
            // resumed rather than rebuilt.
            if(playPosition > 0){
                currentUrl = item.collectionId;
            }
            // Toggle branch. Example: with playPosition 4200 it flips playWhenReady on the current
            // player; with playPosition 0 and the same url it sets playWhenReady to true. Either
            // way currentUrl becomes "none", so the next call with playPosition 0 builds a fresh
            // player.
            if(currentUrl.equals(item.collectionId)){
                currentUrl = "none";
                currentSoundId = "none";
                if(playPosition > 0){
                    player.setPlayWhenReady(!player.getPlayWhenReady());
                } else {
                    player.setPlayWhenReady(true);
                }
            } else {
                // A new player is built for this url. The previous player is released before this
                // reference is overwritten.
                currentUrl = item.collectionId;
                currentSoundId = item.playlistId;
                if(player != null){
                    player.setPlayWhenReady(false);
                    player.removeListener(this);
                    player.release();
                }
                player = KotlinUtils.Companion.createPlayer(context);
                ProgressiveMediaSource hlsMediaSource = KotlinUtils.createMediaSource(context, item.collectionId);
                player.setMediaSource(hlsMediaSource);
                player.prepare();
                player.addListener(this);
                // The player starts as soon as it is ready; onPlaybackStateChanged then moves the
                // buttons in playingView through loading, playing and stopped.
                player.setPlayWhenReady(true);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Logs a SoundPlay event with the current sound id and shows the pause and done buttons in
     * playingView in place of the spinner and play button.
     */
    public void showPlaying(){
        try {
            if(playingView != null){
                AppHelper.logAnalyticsEvent("SoundPlay","","","",
                        AppConstants.currentScreen,"","AudioSearchFragment",
                        "",currentSoundId,"","","AudioSearch","","",false);
                playingView.findViewById(R.id.activityloading_progress).setVisibility(View.GONE);
                playingView.findViewById(R.id.activity_play_btn).setVisibility(View.GONE);
                playingView.findViewById(R.id.activitypause_btn).setVisibility(View.VISIBLE);
                playingView.findViewById(R.id.activitydone).setVisibility(View.VISIBLE);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same toggle and rebuild logic as playSearchSound, for a home track: filePath is the media
     * url and category the sound id.
     */
    public void playSectionSound(View view, AudioTrack track, long position){
        try {
            playingView = view;
            if(playPosition > 0){
                currentUrl = track.filePath;
            }
            if(currentUrl.equals(track.filePath)){
                currentUrl = "none";
                currentSoundId = "none";
                if(playPosition > 0){
                    player.setPlayWhenReady(!player.getPlayWhenReady());
                } else {
                    player.setPlayWhenReady(true);
                }
            } else {
                currentUrl = track.filePath;
                currentSoundId = track.category;
                if(player != null){
                    player.setPlayWhenReady(false);
                    player.removeListener(this);
                    player.release();
                }
                player = KotlinUtils.Companion.createPlayer(context);
                ProgressiveMediaSource hlsMediaSource = KotlinUtils.createMediaSource(context, track.filePath);
                player.setMediaSource(hlsMediaSource);
                player.prepare();
                player.addListener(this);
                player.setPlayWhenReady(true);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the spinner in place of the play button while the player buffers; the play methods set
     * playingView before adding the listener, so it is set by the time this runs.
     */
    public void showLoading(){
        playingView.findViewById(R.id.activity_play_btn).setVisibility(View.GONE);
        playingView.findViewById(R.id.activityloading_progress).setVisibility(View.VISIBLE);
    }

    /**
     * Zeroes the offset and clears currentUrl so the next play call builds a new player, then
     * releases the current player and restores the play button.
     */
    public void stopPlayback(){
        try {
            playPosition = 0;
            currentUrl = "none";
            if(player != null){
                player.setPlayWhenReady(false);
                player.removeListener(this);
                player.release();
            }
            resetPlayButtons();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Restores the play button in playingView and sets currentSoundId to "none"; it can run before
     * any sound was clicked because a null playingView is skipped.
     */
    public void resetPlayButtons(){
        if(playingView != null){
            playingView.findViewById(R.id.activity_play_btn).setVisibility(View.VISIBLE);
            playingView.findViewById(R.id.activityloading_progress).setVisibility(View.GONE);
            playingView.findViewById(R.id.activitypause_btn).setVisibility(View.GONE);
        }
        currentSoundId = "none";
    }

    /**
     * Lets another screen request a home reload that runs the next time this fragment becomes
     * visible to the user.
     */
    public void markReloadNeeded(){
        reloadPending = true;
    }

    @Override
    public boolean onBackPressed2() {
        getActivity().onBackPressed();
        return super.onBackPressed2();
    }

    /**
     * After every processed seek the player is moved to the saved playPosition.
     */
    @Override
    public void onSeekProcessed() {
        player.seekTo(playPosition);
    }

    /**
     * Any state while player.getPlayWhenReady() is false restores the play button, and so does state 4 while it
     * is true. State 3 shows pause and done, state 2 the spinner. showPlaying logs a SoundPlay
     * event, so each return to state 3 logs again.
     */
    @Override
    public void onPlaybackStateChanged(int state) {
        // player states: 2 = buffering, 3 = ready, 4 = ended
        if(player.getPlayWhenReady() && state == 3){
            showPlaying();
        } else if(player.getPlayWhenReady()){
            if(state == 2){
                showLoading();
            } else if(state == 4){
                resetPlayButtons();
            }
        } else {
            resetPlayButtons();
        }
    }

    /**
     * Shows a progress dialog and downloads filePath to the fixed folder and file name in
     * AppConstants; the start, progress, pause and cancel listeners do nothing. PRDownloader must
     * have been initialized, which onCreateView does.
     */
    public void downloadSound(final String soundId, final String soundName, String filePath, final int languageCode) {
        try {
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
            downloadRequest = com.downloader.PRDownloader.download(filePath,AppConstants.downloadFolder,AppConstants.downloadFileName)
                    .build()
                    .setOnStartOrResumeListener(new com.downloader.OnStartOrResumeListener() {
                        @Override
                        public void onStartOrResume() {}
                    })
                    .setOnPauseListener(new com.downloader.OnPauseListener() {
                        @Override
                        public void onPause() {}
                    })
                    .setOnCancelListener(new com.downloader.OnCancelListener() {})
                    .setOnProgressListener(new com.downloader.OnProgressListener() {
                        @Override
                        public void onProgress(com.downloader.Progress progress) {}
                    });
            // On success the dialog closes and the chosen sound goes to the callback as a Bundle
            // with isSelected "yes", its name, id and language, and the screen "discover".
            downloadRequest.start(new com.downloader.OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            progressDialog.dismiss();
                            Bundle bundle = new Bundle();
                            bundle.putString("isSelected", "yes");
                            bundle.putString("sound_name", soundName);
                            bundle.putString("sound_id", soundId);
                            bundle.putInt("language", languageCode);
                            bundle.putString("screen", "discover");
                            callback.onBundleReceived(bundle);
                        }

                        @Override
                        public void onError(com.downloader.Error error) {
                            // On error the dialog is dismissed only while the activity is not
                            // finishing; the toast shows either way.
                            if (progressDialog != null && progressDialog.isShowing() && (!getActivity().isFinishing())) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Handles the list screens opened with moreRequestCode. A cancelled screen that returns
     * update=true triggers a home reload; an OK result is passed on as the hosting activity's own
     * result and closes it. Exceptions are printed and otherwise ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == moreRequestCode && resultCode == Activity.RESULT_CANCELED) {
                if (data.getExtras() != null) {
                    if (data.getBooleanExtra("update", false)) {
                        loadHomeSections();
                    }
                }
            } else if (requestCode == moreRequestCode && resultCode == Activity.RESULT_OK) {
                // The selection extras are copied onto the activity's own intent, which is
                // returned with RESULT_OK; when data carries no extras the intent goes back
                // unchanged. Example: a pick returning sound_id and language 2 finishes the
                // activity with those extras and "discover" as screen.
                Intent returnIntent = getActivity().getIntent();
                if (data != null && data.getExtras() != null) {
                    returnIntent.putExtra("isSelected", data.getExtras().getString("isSelected", "no"));
                    returnIntent.putExtra("sound_name", data.getExtras().getString("sound_name"));
                    returnIntent.putExtra("sound_id", data.getExtras().getString("sound_id"));
                    returnIntent.putExtra("language", data.getIntExtra("language", 0));
                    returnIntent.putExtra("screen", "discover");
                }
                getActivity().setResult(Activity.RESULT_OK, returnIntent);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.in_from_top, R.anim.out_from_bottom);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the views, wires the refresh, search box and editor action, and starts the first home
     * load. The whole body sits in one try, so a failure leaves the later views unset while
     * rootView is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.activity_audio_listing, container, false);
            context = getContext();
            // Reset on each new view so an id left in the static field by an earlier instance is
            // not logged.
            currentSoundId = "none";
            if(getActivity() instanceof AudioListingActivity){
                listingActivity = (AudioListingActivity)getActivity();
            }
            // The loading dialog must exist before loadHomeSections, which shows it at once.
            loadingDialog = new com.gmail.samehadar.iosdialog.IOSDialog.Builder(context).setCancelable(false).setSpinnerClockwise(false).setMessageContentGravity(Gravity.END).build();
            // Initialized here because downloadSound relies on PRDownloader.
            com.downloader.PRDownloader.initialize(context);
            thumbImage = rootView.findViewById(R.id.activitysound_image);
            thumbImage.setClickable(false);
            playButton = rootView.findViewById(R.id.activity_play_btn);
            playButton.setClickable(false);
            bookmarkButton = rootView.findViewById(R.id.activitybookmark);
            doneButton = rootView.findViewById(R.id.activitydone);
            playLayout = rootView.findViewById(R.id.activity_play);
            playLayout.setClickable(true);
            playLayout.setVisibility(View.GONE);
            playControls = rootView.findViewById(R.id.activity_play_ll);
            playControls.setVisibility(View.GONE);
            noDataLayout = rootView.findViewById(R.id.no_data_layout);
            searchInput = rootView.findViewById(R.id.edt_search_sound);
            titleView = rootView.findViewById(R.id.activitytitle);
            titleView.setClickable(false);
            titleView.setMaxWidth(600);
            titleView.setText("-----");
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            subtitleView = rootView.findViewById(R.id.activitysubtitle);
            subtitleView.setClickable(false);
            subtitleView.setText("----");
            subtitleView.setSingleLine(true);
            subtitleView.setEllipsize(TextUtils.TruncateAt.END);
            homeSections = new ArrayList<>();
            listView = rootView.findViewById(R.id.listview);
            listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            listView.setNestedScrollingEnabled(false);
            listView.setHasFixedSize(true);
            listView.getLayoutManager().setMeasurementCacheEnabled(false);
            searchListView = rootView.findViewById(R.id.listview_search);
            searchListView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL, false));
            searchListView.setNestedScrollingEnabled(false);
            searchListView.setHasFixedSize(true);
            searchListView.getLayoutManager().setMeasurementCacheEnabled(false);
            swipeRefresh = rootView.findViewById(R.id.swiperefresh);
            swipeRefresh.setColorSchemeResources(R.color.black);
            // Pull to refresh stops and clears the preview, then reruns the search when the box
            // holds non-blank text and otherwise reloads the home sections.
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    AppHelper.logAnalyticsEvent("PullToRefresh","","","",
                            AppConstants.currentScreen,"","AudioSearchFragment",
                            "","","","","","","",false);
                    currentUrl = "none";
                    stopPlayback();
                    resetPlayerViews();
                    // Unlike the watcher, which needs more than two trimmed characters, refresh
                    // searches for any non-blank text. Example: "ab" is searched on refresh but
                    // ignored while typing.
                    if (searchInput.getText().toString().trim().length() > 0) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    searchSections = new ArrayList<>();
                                    searchSections.clear();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        searchText = searchInput.getText().toString();
                        searchSounds(searchText);
                    } else {
                        loadHomeSections();
                    }
                }
            });
            // First home load; loadingDialog is already built above, and the refresh listener is
            // in place for later reloads.
            loadHomeSections();
            try {
                loadingSpinner = rootView.findViewById(R.id.iosdialog_custom);
                loadingOverlay = rootView.findViewById(R.id.rel_iosdialog);
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.anti_clockwise_rotation);
                loadingSpinner.startAnimation(animation);
            } catch (Exception e){
                e.printStackTrace();
            }
            // Debounces typing: each change cancels the pending task and schedules a new one
            // searchDelayMs later, so only the last change within that window runs. Example:
            // typing "rain" quickly schedules four tasks, and only the one scheduled after "n"
            // runs, searching "rain".
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (searchTimer != null) {
                        searchTimer.cancel();
                    }
                    searchTimer = new Timer();
                    searchTimer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    // Runs on the Timer's background thread, so list resets and
                                    // flag changes are posted to the UI thread while searchSounds
                                    // is called directly.
                                    try {
                                        searchText = searchInput.getText().toString();
                                        if (!searchText.equalsIgnoreCase("")) {
                                            // Fewer than three trimmed characters do nothing and
                                            // leave the current list in place. Example: "ra" is
                                            // ignored, "rai" searches.
                                            if (searchText.trim().length() > 2) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            searchSections = new ArrayList<>();
                                                            searchSections.clear();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        try {
                                                            searchActive = true;
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                                searchSounds(searchText);
                                            }
                                        } else {
                                            // An emptied box clears searchActive and brings back
                                            // the home sections.
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        searchActive = false;
                                                        loadHomeSections();
                                                    } catch (Exception e){
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            searchDelayMs
                    );
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });
            // The keyboard search action cancels any pending debounced search and hides the
            // keyboard. Non-empty text is searched only when no debounced search has set
            // searchActive, and empty text reloads the home sections. Returning true consumes the
            // action.
            searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int keyID, KeyEvent event) {
                    try {
                        if (searchTimer != null) {
                            searchTimer.cancel();
                        }
                        searchText = searchInput.getText().toString();
                        hideKeyboard();
                        if (!searchText.equalsIgnoreCase("")) {
                            if (!searchActive) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            searchSections = new ArrayList<>();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            searchSections.clear();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                searchSounds(searchText);
                            }
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        loadHomeSections();
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    return true;
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * The offset is saved only when player.getPlayWhenReady() is true, so pausing an idle preview leaves
     * playPosition unchanged.
     */
    @Override
    public void onPause() {
        try {
            super.onPause();
            screenActive = false;
            currentSoundId = "null";
            if(player != null){
                if(player.getPlayWhenReady()){
                    // The saved offset makes the next play bar click resume this player rather
                    // than rebuild it.
                    playPosition = player.getCurrentPosition();
                    player.setPlayWhenReady(false);
                }
            }
            // Also replaces the currentSoundId set above with "none".
            resetPlayButtons();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            screenActive = true;
            // The play bar is hidden on every resume; a player paused by onPause keeps its saved
            // offset.
            resetPlayerViews();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        screenActive = true;
    }

    /**
     * Releases the player and zeroes the offset so the next click builds a new player; currentUrl
     * is left as it is, and item clicks call stopPlayback before playing.
     */
    @Override
    public void onStop() {
        try {
            super.onStop();
            screenActive = false;
            currentSoundId = "null";
            playPosition = 0;
            if(player != null){
                player.setPlayWhenReady(false);
                player.removeListener(this);
                player.release();
            }
            resetPlayButtons();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // Stops a pending search from firing once the views are gone.
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        super.onDestroyView();
    }

    /**
     * Parses the home response into AudioSection items and rebinds the home list. Fields are
     * filled from JSON keys as the code maps them: a track's category holds "id", filePath "url",
     * duration "thumbUrl" and artist "duration", and a section's id holds "section_name" and count
     * "section_id". Only JSONException is caught, and then the adapter is not rebuilt.
     */
    public void populateHomeSections(String response, boolean isLoadMore){
        if (!isLoadMore) {
            homeSections = new ArrayList<>();
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray array = jsonObject.optJSONArray("expandedList");
            JSONArray playlists = jsonObject.optJSONArray("playlists");
            // Iterates from the end, so the last section in expandedList comes first. Example:
            // sections A, B, C are shown as C, B, A.
            for(int i = array.length() - 1; i>=0; i--){
                JSONObject object = array.getJSONObject(i);
                JSONArray list = object.optJSONArray("section_sounds");
                AudioSection section = new AudioSection();
                // The section's lastKey is kept in thumbUrl, which onMoreClick passes on as
                // last_key.
                if (object.has("lastKey")) {
                    homeLastKey = object.optString("lastKey");
                    section.thumbUrl = homeLastKey;
                }
                ArrayList<AudioTrack> sounds = new ArrayList<>();
                for(int j = 0; j<list.length() ; j++) {
                    AudioTrack item = new AudioTrack();
                    JSONObject soundObject = list.optJSONObject(j);
                    item.category = soundObject.optString("id");
                    item.filePath = soundObject.optString("url");
                    item.displayName = soundObject.optString("name");
                    item.album = soundObject.optString("description");
                    item.dateAdded = soundObject.optString("section");
                    item.bookmarked = soundObject.optBoolean("bookmarked");
                    item.thumbnail = soundObject.optString("userId");
                    item.duration = soundObject.optString("thumbUrl");
                    item.dateModified = soundObject.optString("createdAt");
                    item.artist = soundObject.optString("duration");
                    item.position = soundObject.optInt("language");
                    sounds.add(item);
                }
                section.title = object.optString("thumb");
                section.id = object.optString("section_name");
                // getInt throws when section_id is missing or not a number, which aborts the whole
                // parse.
                section.count = object.getInt("section_id");
                section.sounds = sounds;
                homeSections.add(section);
            }
            // The no-data layout shows only when both the sections and the playlists are empty.
            if (array.length() == 0 && playlists.length() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
            } else {
                noDataLayout.setVisibility(View.GONE);
                swipeRefresh.setVisibility(View.VISIBLE);
            }
            // All playlists go into one extra section of id and name pairs whose subtitle holds
            // playlistLastKey; it is added even when there are no playlists.
            AudioSection topPlaylist = new AudioSection();
            ArrayList<KeyValue> playlist = new ArrayList<>();
            for(int i = 0; i<playlists.length(); i++) {
                JSONObject playlistObject = playlists.getJSONObject(i);
                KeyValue item = new KeyValue();
                item.setKey(playlistObject.optString("id"));
                item.setValue(playlistObject.optString("name"));
                topPlaylist.subtitle = jsonObject.optString("playlistLastKey");
                playlist.add(item);
            }
            topPlaylist.playlists = playlist;
            // Inserted at index 1, or at 0 when no other section exists. Example: with three
            // sections it becomes the second row; with none it is the only row.
            homeSections.add(Math.min(1, homeSections.size()),topPlaylist);
            updateHomeAdapter();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When the fragment becomes visible with its view built, a pending reload runs once and the
     * play bar is hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            if(rootView != null && isVisibleToUser) {
                if (reloadPending) {
                    reloadPending = false;
                    loadHomeSections();
                }
            }
            if(rootView != null && isVisibleToUser){
                playLayout.setVisibility(View.GONE);
                infoLayout.setVisibility(View.GONE);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Parses the search response into AudioCollection items and rebinds the search list. A
     * section's type is stored in thumbnailUrl, and its lastKey in sectionId for playlists or in
     * description for sounds. The getString calls for type and playlist id throw when a key is
     * missing, aborting the parse before the adapter is rebuilt.
     */
    public void populateSearchSections(String response, boolean isLoadMore){
        if (!isLoadMore) {
            // homeSections is emptied here as well.
            homeSections = new ArrayList<>();
        }
        try {
            try {
                searchSections.clear();
                searchSections = new ArrayList<>();
            } catch (Exception e){
                e.printStackTrace();
            }
            JSONObject homeObject = new JSONObject(response);
            JSONArray sectionArray = homeObject.getJSONArray("sections");
            if(sectionArray.length() == 0){
                noDataLayout.setVisibility(View.VISIBLE);
                swipeRefresh.setVisibility(View.GONE);
            } else {
                swipeRefresh.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
            }
            for(int i = 0; i<sectionArray.length(); i++) {
                AudioCollection collection = new AudioCollection();
                JSONObject sectionObject = sectionArray.getJSONObject(i);
                collection.title = sectionObject.optString("title");
                collection.thumbnailUrl = sectionObject.optString("type");
                // Playlist sections fill items; any other type fills sounds.
                if(sectionObject.getString("type").equalsIgnoreCase("playlist")){
                    JSONArray array = sectionObject.optJSONArray("playlists");
                    collection.sectionId = sectionObject.optString("lastKey");
                    if(array != null) {
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject playlistObject = array.getJSONObject(j);
                            CollectionItem playlist = new CollectionItem();
                            // Playlist fields follow the code's mapping: itemTitle holds "id",
                            // itemUrl "playlistId", itemType "name", itemThumbnailUrl
                            // "description", itemDescription "createdAt" and itemStatus
                            // "language".
                            playlist.itemTitle = playlistObject.getString("id");
                            playlist.itemUrl = playlistObject.optString("playlistId");
                            playlist.itemType = playlistObject.optString("name");
                            playlist.itemThumbnailUrl = playlistObject.optString("description");
                            playlist.itemDescription = playlistObject.optString("createdAt");
                            playlist.itemStatus = playlistObject.optString("language");
                            collection.items.add(playlist);
                        }
                    }
                } else {
                    JSONArray array = sectionObject.optJSONArray("sounds");
                    if(array != null){
                        collection.description = sectionObject.optString("lastKey");
                        for(int k = 0; k < array.length(); k++){
                            JSONObject soundObject = array.getJSONObject(k);
                            SoundItem item = new SoundItem();
                            item.playlistId = soundObject.optString("id");
                            // collectionId holds the sound url and playlistId its id; the play,
                            // bookmark and download code reads them in those roles.
                            item.collectionId = soundObject.optString("url");
                            item.name = soundObject.optString("name");
                            item.description = soundObject.optString("description");
                            item.thumbUrl = soundObject.optString("thumbUrl");
                            item.thumbnailUrl = soundObject.optString("videoCount");
                            item.sectionId = soundObject.optString("userId");
                            item.selected = soundObject.optBoolean("bookmarked");
                            item.sectionType = soundObject.optString("createdAt");
                            item.position2 = soundObject.optInt("language");
                            collection.sounds.add(item);
                        }
                    }
                }
                searchSections.add(collection);
            }
            // Only the first section is checked. Example: a first section with no sounds or items
            // shows the no-data layout even when a later section has results.
            if(sectionArray.length() > 0){
                if(searchSections.get(0).sounds.size() <= 0 && searchSections.get(0).items.size() <= 0){
                    noDataLayout.setVisibility(View.VISIBLE);
                    swipeRefresh.setVisibility(View.GONE);
                } else {
                    noDataLayout.setVisibility(View.GONE);
                    swipeRefresh.setVisibility(View.VISIBLE);
                }
            }
            updateSearchAdapter();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new adapter is built on each search, bound to the current searchSections and searchText;
     * its listeners drive the play bar.
     */
    public void updateSearchAdapter(){
        searchAdapter = new AudioSearchAdapter(context, searchSections, searchText, new AudioSearchAdapter.SearchItemListener() {
            @Override
            public void onItemClick(View view, int position, final SoundItem item) {
                resetPlayerViews();
                if(playLayout.getVisibility() == View.GONE || playControls.getVisibility() == View.GONE) {
                    playLayout.setVisibility(View.VISIBLE);
                    playControls.setVisibility(View.VISIBLE);
                }
                try {
                    // An empty thumbUrl is replaced with the text "null", and the disk image
                    // serves as placeholder.
                    com.dordavia.utils.glide.GlideApp.with(thumbImage).load(new StrippedUrl(TextUtils.isEmpty(item.thumbUrl) ? "null" : item.thumbUrl)).apply(com.bumptech.glide.request.RequestOptions.skipMemoryCacheOf(false)).apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)).placeholder(context.getResources().getDrawable(R.drawable.ic_black_disk)).into(thumbImage);
                } catch (Exception e){
                    e.printStackTrace();
                }
                AudioListingActivity.viewedSounds.add(item.playlistId);
                titleView.setText(item.name);
                titleView.setWidth(500);
                titleView.setMaxLines(1);
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                subtitleView.setText(item.description);
                subtitleView.setWidth(500);
                subtitleView.setMaxLines(1);
                subtitleView.setEllipsize(TextUtils.TruncateAt.END);
                // Both branches stop any preview and start this item from offset zero; while
                // playerThread is alive neither runs and the bar shows without playing.
                if(playerThread != null && !playerThread.isAlive()){
                    playPosition = 0;
                    stopPlayback();
                    playSearchSound(playLayout, item, playPosition);
                } else if(playerThread == null){
                    playPosition = 0;
                    stopPlayback();
                    playSearchSound(playLayout, item, playPosition);
                }
                bookmarkButton.setImageResource(item.selected
                        ? R.drawable.ic_collection_bookmark_filled : R.drawable.ic_collection_bookmark);
                bookmarkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the bookmark state before the request; updateSearchBookmark
                        // receives the pre-click state and restores it if the request fails.
                        if (!item.selected) {
                            item.selected = true;
                        } else {
                            item.selected = false;
                        }
                        AppHelper.logAnalyticsEvent("SoundPlay","","","",
                                AppConstants.currentScreen,"","AudioSearchFragment",
                                "",currentSoundId,"","","AudioSearch","","",false);
                        bookmarkButton.setImageResource(item.selected
                                ? R.drawable.ic_collection_bookmark_filled : R.drawable.ic_collection_bookmark);
                        updateSearchBookmark(item.playlistId, !item.selected, item);
                    }
                });
                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            stopPlayback();
                            // The preview is stopped first so it does not keep playing during the
                            // download.
                            downloadSound(item.playlistId, item.name, item.collectionId, item.position2);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                // Tapping the bar toggles playback. Example, with playerThread null: while playing
                // at 4200 ms the offset is saved and playSearchSound pauses; the next tap finds
                // the player paused with offset 4200 and resumes. With offset zero and currentUrl
                // "none", the tap builds a new player from the start.
                playLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if(playerThread != null && !playerThread.isAlive()){
                                stopPlayback();
                                playSearchSound(playLayout, item, playPosition);
                            } else if(playerThread == null){
                                if(player.isPlaying()){
                                    playPosition = player.getCurrentPosition();
                                    playSearchSound(playLayout, item, playPosition);
                                }else {
                                    playSearchSound(playLayout, item, playPosition);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // Opens the full list for a search section. The type stored in thumbnailUrl chooses
            // the screen: anything other than "playlist" opens the sound list with the section's
            // sounds and lastKey, while "playlist" or a null type opens the playlist screen with
            // its items.
            @Override
            public void onMoreClick(View view, AudioCollection section) {
                try {
                    if (view.getId() == R.id.btnmore) {
                        if (section.thumbnailUrl != null && !section.thumbnailUrl.equalsIgnoreCase("playlist")) {
                            moreItemPosition = section.layoutType;
                            AppHelper.logAnalyticsEvent("soundMoreItemClicked","Song","","",
                                    AppConstants.currentScreen,"","AudioSearchFragment",
                                    "VideoEditorFragment","","","",String.valueOf(section.layoutType),"","",false);
                            Intent intent = new Intent(getActivity(), SearchSoundCollectionListActivity.class);
                            intent.putExtra("search_text",searchText);
                            intent.putExtra("fromAddSound","y");
                            intent.putExtra("list", section.sounds);
                            if (section.description != null) {
                                intent.putExtra("last_key", section.description);
                            } else {
                                intent.putExtra("last_key", "");
                            }
                            startActivityForResult(intent, moreRequestCode);
                        } else {
                            try {
                                AppHelper.logAnalyticsEvent("soundMoreItemClicked","PlayList","","",
                                        AppConstants.currentScreen,"","AudioSearchFragment",
                                        "VideoEditorFragment","","","",String.valueOf(section.layoutType),"","",false);
                                moreItemPosition = section.layoutType;
                                Intent intent = new Intent(getActivity(), SoundSearchPlayListActivity.class);
                                intent.putExtra("search_text", searchText);
                                intent.putExtra("fromAddSound", "y");
                                intent.putExtra("section_title", "Top Playlist");
                                intent.putExtra("list", section.items);
                                if (section.sectionId != null) {
                                    intent.putExtra("playList_LastKey", section.sectionId);
                                } else {
                                    intent.putExtra("playList_LastKey", "");
                                }
                                // Started from the activity, so the result reaches the activity's
                                // onActivityResult rather than this fragment's.
                                getActivity().startActivityForResult(intent, moreRequestCode);
                                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onInnerScroll(RecyclerView recyclerView, AudioCollection section) {

            }
        });
        searchListView.setAdapter(searchAdapter);
    }

    /**
     * Rebuilds the home list from homeSections with a new adapter; its click handlers mirror those
     * of updateSearchAdapter for AudioTrack items.
     */
    public void updateHomeAdapter(){
        audioAdapter = new AudioAdapter(context, homeSections, "y", new AudioAdapter.SoundActionListener() {
            @Override
            public void onSoundClick(View view, int soundPosition, final AudioTrack track) {
                Log.d("resp",track.filePath);
                resetPlayerViews();
                if(playLayout.getVisibility() == View.GONE || playControls.getVisibility() == View.GONE) {
                    playLayout.setVisibility(View.VISIBLE);
                    playControls.setVisibility(View.VISIBLE);
                }
                try {
                    // track.duration holds the "thumbUrl" value set by populateHomeSections, so it
                    // is the thumbnail source here.
                    com.dordavia.utils.glide.GlideApp.with(thumbImage).load(new StrippedUrl(TextUtils.isEmpty(track.duration) ? "null" : track.duration)).apply(com.bumptech.glide.request.RequestOptions.skipMemoryCacheOf(false)).apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)).placeholder(context.getResources().getDrawable(R.drawable.ic_black_disk)).into(thumbImage);
                } catch (Exception ignored){
                }
                // Exceptions from here through the play call are swallowed without logging.
                try {
                    AudioListingActivity.viewedSounds.add(track.category);
                    titleView.setText(track.displayName);
                    titleView.setWidth(500);
                    titleView.setMaxLines(1);
                    titleView.setEllipsize(TextUtils.TruncateAt.END);
                    subtitleView.setText(track.album);
                    subtitleView.setWidth(500);
                    subtitleView.setMaxLines(1);
                    subtitleView.setEllipsize(TextUtils.TruncateAt.END);
                    // Same playerThread gate as for search results: playback starts from zero only
                    // when the thread is null or finished.
                    if (playerThread != null && !playerThread.isAlive()) {
                        playPosition = 0;
                        stopPlayback();
                        playSectionSound(playLayout, track, playPosition);
                    } else if (playerThread == null) {
                        playPosition = 0;
                        stopPlayback();
                        playSectionSound(playLayout, track, playPosition);
                    }
                } catch (Exception e){
                }
                bookmarkButton.setImageResource(track.bookmarked
                        ? R.drawable.ic_collection_bookmark_filled : R.drawable.ic_collection_bookmark);
                bookmarkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!track.bookmarked) {
                            track.bookmarked = true;
                        } else {
                            track.bookmarked = false;
                        }
                        AppHelper.logAnalyticsEvent("SoundPlay","","","",
                                AppConstants.currentScreen,"","AudioSearchFragment",
                                "",currentSoundId,"","","AudioSearch","","",false);
                        bookmarkButton.setImageResource(track.bookmarked
                                ? R.drawable.ic_collection_bookmark_filled : R.drawable.ic_collection_bookmark);
                        // Passes the pre-click state; updateSoundBookmark restores it if the
                        // request fails.
                        updateSoundBookmark(track.category, !track.bookmarked, track);
                    }
                });
                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Logs the selection with the sound id and track.dateAdded, which
                            // holds the "section" value.
                            AppHelper.logAnalyticsEvent("SoundSelectedClicked","","","",
                                    AppConstants.currentScreen,"","AudioSearchFragment",
                                    "VideoEditorFragment",track.category,"","",track.dateAdded,"","",false);
                            stopPlayback();
                            downloadSound(track.category, track.displayName, track.filePath, track.position);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                // Same toggle as the search play bar, through playSectionSound.
                playLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if(playerThread != null && !playerThread.isAlive()){
                                stopPlayback();
                                playSectionSound(playLayout, track, playPosition);
                            } else if(playerThread == null){
                                if(player.isPlaying()){
                                    playPosition = player.getCurrentPosition();
                                    playSectionSound(playLayout, track, playPosition);
                                } else {
                                    playSectionSound(playLayout, track, playPosition);
                                }
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }

            // Sections with a non-null id open the sound list with section_id from count and
            // section_title from id; parsed sections get their id from optString, which returns a
            // string. The playlist section built in populateHomeSections has no id set there and
            // takes the playlist branch when that field is null.
            @Override
            public void onMoreClick(View v, AudioSection section) {
                try {
                    if (v.getId() == R.id.btnmore) {
                        if (section.id != null) {
                            moreItemPosition = section.count;
                            AppHelper.logAnalyticsEvent("soundMoreItemClicked","Song","","",
                                    AppConstants.currentScreen,"","AudioSearchFragment",
                                    "VideoEditorFragment","","","",section.id,"","",false);
                            Intent intent = new Intent(getActivity(), SoundCollectionListActivity.class);
                            intent.putExtra("section_id", section.count);
                            intent.putExtra("section_title", section.id);
                            intent.putExtra("list", section.sounds);
                            if (section.thumbUrl != null) {
                                intent.putExtra("last_key", section.thumbUrl);
                            } else {
                                intent.putExtra("last_key", "");
                            }
                            startActivityForResult(intent, moreRequestCode);
                        } else {
                            AppHelper.logAnalyticsEvent("soundMoreItemClicked","PlayList","","",
                                    AppConstants.currentScreen,"","AudioSearchFragment",
                                    "VideoEditorFragment","","","",section.id,"","",false);
                            moreItemPosition = section.count;
                            Intent intent = new Intent(getActivity(), SoundPlayListActivity.class);
                            intent.putExtra("section_title", "Top Playlist");
                            intent.putExtra("search_text",searchText);
                            intent.putExtra("list", section.playlists);
                            if (section.subtitle != null) {
                                intent.putExtra("playList_LastKey", section.subtitle);
                            } else {
                                intent.putExtra("playList_LastKey", "");
                            }
                            // Like the search playlist screen, started from the activity, so the
                            // result reaches the activity's onActivityResult.
                            getActivity().startActivityForResult(intent, moreRequestCode);
                            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onSectionScroll(RecyclerView recyclerView, AudioSection section) {

            }

        });
        listView.setAdapter(audioAdapter);
    }

    /**
     * The remaining ExoPlayer listener overrides do nothing; only playback state changes and
     * processed seeks affect this screen.
     */
    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * The MediaPlayer listener overrides are empty; playback in this class goes through the
     * ExoPlayer.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }
}
