/*
 * Shows a scrolling list of the sounds in one section. The list starts with the tracks passed in
 * the launching intent and grows page by page from the server, using a lastKey cursor. When
 * fromAddSound is "y", tapping a row previews it with ExoPlayer in a bottom strip that has a
 * bookmark toggle and a confirm button; confirming downloads the file and returns its id and name
 * to the caller. Any other value opens the related-videos screen instead. The activity is the
 * player listener and swaps play, pause and loading icons on currentItemView. Bookmark changes go
 * to the server, are mirrored into a favourites fragment on success, and hasUpdate reports them
 * when the user leaves.
 */
package com.lantelix.tv.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.lantelix.tv.R;
import com.lantelix.tv.audioGallery.AudioCallback;
import com.lantelix.tv.audioGallery.AudioSearchFragment;
import com.lantelix.tv.audioGallery.AudioTrack;
import com.lantelix.tv.audioGallery.FavouriteSounds.FavSoundFragment;
import com.lantelix.tv.audioGallery.RoundCornersImageView;
import com.lantelix.tv.kotlin.utils.KotlinUtils;
import com.lantelix.tv.soundRelatedVideos.SoundRelatedVideosActivity;
import com.lantelix.tv.utilities.ApiCallback;
import com.lantelix.tv.utilities.ApiRequester;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.StrippedUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundCollectionListActivity extends AppCompatActivity implements AudioCallback, Player.Listener {

    /**
     * Set to true in onStart and false in onStop; it is static, so every instance of this activity
     * shares it.
     */
    private static boolean isVisible = false;
    private ImageView playDoneButton;
    private CardView playCard;
    private TextView playTitle;
    private TextView playSubtitle;
    private RoundCornersImageView playImage;
    private ConstraintLayout playLayout;
    private ImageView bookmarkButton;
    private TextView titleText;
    private RecyclerView recyclerView;
    private CollectionListAdapter adapter;
    /**
     * Rows shown by the adapter, which holds this same list reference, so items appended here
     * appear after a notify call. It begins with the intent's tracks and grows by one server page
     * at a time.
     */
    private ArrayList<AudioTrack> soundList=new ArrayList<>();
    /**
     * Replaced in onCreate by the intent's "list" extra; its items are copied into soundList,
     * which is the list actually shown.
     */
    private ArrayList<AudioTrack> initialSounds=new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private ImageView goBackButton;
    /**
     * Read from the "section_id" extra and sent with every page request.
     */
    private int sectionId;
    private com.downloader.request.DownloadRequest downloadTask;
    /**
     * Created at field initialisation with this activity as its callback; onRefresh only marks it
     * for reload.
     */
    private AudioSearchFragment audioSearchFragment = AudioSearchFragment.newInstance(this);
    /**
     * Keeps the scroll listener to one outstanding page request; parseSounds and the failure
     * callback clear it.
     */
    private boolean isLoadingMore=false;
    /**
     * Paging cursor, first read from the "last_key" extra and then replaced by each parsed page.
     * An empty value or the text "null" means there are no more pages.
     */
    private String lastKey;
    private String sectionTitle;
    private com.gmail.samehadar.iosdialog.IOSDialog loadingDialog;
    /**
     * Becomes true once a bookmark change reaches favSoundFragment; onBackPressed returns it as
     * the "update" extra.
     */
    private boolean hasUpdate=false;
    Context context;
    private int unusedCounter=0;
    FavSoundFragment favSoundFragment;
    /**
     * Defaults to "y" (preview and select). Only "n" changes the header text, but any value other
     * than "y" makes row taps open related videos.
     */
    String fromAddSound = "y";

    /**
     * Sends one bookmark toggle while the modal spinner blocks input. The click handler has
     * already flipped the flag and icon, so this call only confirms or rolls back that change.
     * Example: for an unbookmarked track, isBookmarked is false, true is sent, and success
     * prepends the track to the favourites.
     */
    private void updateBookmark(String soundId, boolean isBookmarked, AudioTrack audioTrack){
        try{
            loadingDialog.show();
            final boolean flagBookmarked = !isBookmarked;
            // isBookmarked is the state before the toggle; the request sends the new state
            JSONObject data=new JSONObject();
            try {
                data.put("type","sound");
                data.put("bookmark",flagBookmarked);
                data.put("id",soundId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Failure closes the dialog, restores the flag and icon, and shows the server
            // message. Success moves the favourites list to match the new state.
            ApiRequester.postWithAuth(context, AppConstants.bookmarkUrl, data, new ApiCallback() {
                @Override
                public void failure(String msg) {
                    try {
                        loadingDialog.cancel();
                        // Rolls back to the state before the click. notifyDataSetChanged redraws
                        // the list row, which also showed the flipped flag.
                        audioTrack.bookmarked = isBookmarked;
                        bookmarkButton.setImageResource(isBookmarked ? R.drawable.ic_collection_bookmark_filled : R.drawable.ic_collection_bookmark);
                        adapter.notifyDataSetChanged();
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void success(String response) {
                    try {
                        loadingDialog.cancel();
                        // A new state of true puts the track at the top of the favourites. False
                        // removes that track from them.
                        if(flagBookmarked)onTrackPlayed(audioTrack);
                        else onTrackSelected(audioTrack);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Finds the views and hides the player strip until a row is tapped. At this point in onCreate
     * the adapter field is still null; setupAdapter attaches the real adapter afterwards.
     */
    private void initViews(){
        try{
            if (fromAddSound.equalsIgnoreCase("n")) {
                TextView titleText=(TextView)findViewById(R.id.collection_title);
                titleText.setText("Search > Collection");
            }

            // Not cancelable, so the spinner stays until a bookmark callback cancels it.
            loadingDialog=new com.gmail.samehadar.iosdialog.IOSDialog.Builder(context).setCancelable(false).setSpinnerClockwise(false).setMessageContentGravity(Gravity.END).build();
            playDoneButton=(ImageView)findViewById(R.id.item_collection_play_done);

            playCard = (CardView) findViewById(R.id.collection_play);
            playTitle = (TextView) findViewById(R.id.collection_play_title);
            playSubtitle = (TextView) findViewById(R.id.collection_play_subtitle);
            playImage = (RoundCornersImageView) findViewById(R.id.collection_play_img);

            bookmarkButton=(ImageView)findViewById(R.id.item_collection_fav);

            goBackButton=(ImageView)findViewById(R.id.collection_Goback);
            goBackButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            titleText=(TextView)findViewById(R.id.collection_item_text);
            titleText.setText(sectionTitle);

            playLayout=(ConstraintLayout)findViewById(R.id.item_collection_play);
            // Both the strip and its card stay hidden until onItemClick shows them.
            playLayout.setVisibility(View.GONE);
            playCard.setVisibility(View.GONE);
            recyclerView=(RecyclerView)findViewById(R.id.collection_list_rcv);
            layoutManager=new LinearLayoutManager(this,RecyclerView.VERTICAL,false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);


        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Needs recyclerView, so it must run after initViews. Example: with 20 rows and a real cursor,
     * scrolling until position 19 is fully visible requests the next page.
     */
    private void setupScrollListener(){
        try{
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    try{
                        // Reads the manager from the RecyclerView passed to the callback rather
                        // than from the field.
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        // load the next page once the last item is fully visible
                        if (!isLoadingMore && layoutManager!=null &&
                                layoutManager.findLastCompletelyVisibleItemPosition() == soundList.size() - 1 && !lastKey.isEmpty() && !lastKey.equalsIgnoreCase("null")) {
                            loadMoreSounds();
                            // A parsed page with a nonzero section_id or a failed request clears
                            // this flag. An ignored response therefore stops further paging from
                            // scroll.
                            isLoadingMore = true;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Restores the placeholder text, disk image and empty bookmark icon, and hides the strip.
     * onItemClick calls this first, then shows the strip again because it is now GONE, and fills
     * it with the new track.
     */
    private void resetPlayerViews() {
        try {
            playLayout.setVisibility(View.GONE);
            playCard.setVisibility(View.GONE);
            playTitle.setMaxWidth(600);
            playTitle.setText("-----");
            playTitle.setSingleLine(true);
            playTitle.setEllipsize(TextUtils.TruncateAt.END);
            playSubtitle.setMaxWidth(600);
            playSubtitle.setText("-----");
            playSubtitle.setSingleLine(true);
            playSubtitle.setEllipsize(TextUtils.TruncateAt.END);
            playImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_black_disk));
            bookmarkButton.setImageResource(R.drawable.ic_collection_bookmark);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts sectionId and lastKey to the logged-in or anonymous sections URL. The choice depends
     * on the isLoggedInKey preference, which defaults to false. A successful response goes to
     * parseSounds, which appends the page.
     */
    public void loadMoreSounds(){
        try{
            JSONObject data=new JSONObject();
            try {
                // The static preferences can still be null here; they are loaded now because the
                // URL choice below reads them.
                if (AppConstants.sharedPrefs == null) AppConstants.sharedPrefs = AppHelper.getPreferences(this);

                data.put("sectionId",sectionId);
                data.put("lastKey",lastKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d("resp",data.toString());

            ApiRequester.postWithAuth(context, AppConstants.sharedPrefs.getBoolean(AppConstants.isLoggedInKey,false)?AppConstants.sectionSoundsLoggedInUrl:AppConstants.sectionSoundsUrl, data, new ApiCallback() {
                @Override
                public void failure(String msg) {
                    // Clearing the flag lets the next scroll to the end retry the same cursor.
                    isLoadingMore = false;
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void success(String response) {
                    parseSounds(response,true);
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * AudioCallback method. updateBookmark calls it after a successful un-bookmark to drop the
     * track from the favourites and mark that the caller should refresh.
     */
    @Override
    public void onTrackSelected(AudioTrack audioTrack) {
        try{
            hasUpdate=true;
            favSoundFragment.removeSound(audioTrack);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * URL of the sound most recently started by startPlayback, or "none" after a toggle.
     * startPlayback compares against it to choose between a new player and a pause or resume.
     */
    String currentSoundUrl = "none";
    /**
     * Downloads the sound to AppConstants.appDirPath under selectedAudioFileName with a blocking
     * progress dialog. On completion it returns the selection with RESULT_OK and closes the
     * activity. On error it shows a toast and stays. The dialog is dismissed in both cases, and
     * the start, pause and progress listeners do nothing.
     */
    public void downloadAndSelectSound(final String soundId, final String soundName, String url,final int language){
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
        downloadTask = PRDownloader.download(url, AppConstants.appDirPath, AppConstants.selectedAudioFileName)
                .build()
                .setOnStartOrResumeListener(new com.downloader.OnStartOrResumeListener() {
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
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(com.downloader.Progress progress) {

                    }
                });
        downloadTask.start(new com.downloader.OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        if(progressDialog.isShowing())progressDialog.dismiss();
                        // Reuses the launching intent as the result, so its original extras go
                        // back together with the selection extras.
                        Intent data = getIntent();
                        data.putExtra("isSelected", "yes");
                        data.putExtra("sound_name",soundName);
                        data.putExtra("sound_id", soundId);
                        // The value comes from the track's position field, as passed by the
                        // confirm button.
                        data.putExtra("language", language);
                        setResult(RESULT_OK, data);
                        finish();
                        overridePendingTransition(R.anim.in_from_top, R.anim.out_from_bottom);
                    }

                    @Override
                    public void onError(com.downloader.Error downloadError) {
                        if(progressDialog.isShowing())progressDialog.dismiss();
                        Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Appends one page of section_sounds to soundList. The server fields go into AudioTrack fields
     * as written: category holds the sound id, duration holds the thumbnail URL and thumbnail
     * holds userId. The rest of this class reads category as the id and duration as the image URL.
     */
    public void parseSounds(String response, boolean isAddedAtEnd){
        try{
            JSONObject obj=new JSONObject(response);

            // optInt gives 0 when section_id is missing, so such a response changes nothing,
            // including lastKey and isLoadingMore.
            if(obj.optInt("section_id")!=0) {
                // optString gives an empty string when the key is missing; the scroll check treats
                // that as the end of the list.
                lastKey = obj.optString("lastKey");
                JSONArray sectionSounds = obj.optJSONArray("section_sounds");
                for (int i = 0; i < sectionSounds.length(); i++) {
                    AudioTrack audio = new AudioTrack();
                    JSONObject json = sectionSounds.optJSONObject(i);
                    audio.category = json.optString("id");
                    audio.filePath = json.optString("url");
                    audio.displayName = json.optString("name");
                    audio.album = json.optString("description");
                    audio.dateAdded = json.optString("section");
                    audio.bookmarked = json.optBoolean("bookmarked");
                    audio.thumbnail = json.optString("userId");
                    audio.duration = json.optString("thumbUrl");
                    audio.dateModified = json.optString("createdAt");
                    soundList.add(audio);
                }
                isLoadingMore=false;
                // A full refresh is used here, although the new rows were only appended.
                adapter.notifyDataSetChanged();
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the adapter over soundList with a click handler that depends on fromAddSound, then
     * attaches it.
     */
    public void setupAdapter(){
        try{
            adapter=new CollectionListAdapter(context, soundList, new CollectionListAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position,AudioTrack track) {
                    if (fromAddSound.equalsIgnoreCase("y")) {
                        resetPlayerViews();
                        if (playLayout.getVisibility() == View.GONE) {
                            playCard.setVisibility(View.VISIBLE);
                            playLayout.setVisibility(View.VISIBLE);
                        }
                        playTitle.setText(track.displayName);
                        playTitle.setWidth(500);
                        playTitle.setMaxLines(1);
                        playTitle.setEllipsize(TextUtils.TruncateAt.END);
                        playSubtitle.setText(track.displayName);
                        playSubtitle.setWidth(500);
                        playSubtitle.setMaxLines(1);
                        playSubtitle.setEllipsize(TextUtils.TruncateAt.END);
                        try{
                            com.dordavia.utils.glide.GlideApp
                                    .with(playImage.getContext())
                                    .load(new StrippedUrl(!TextUtils.isEmpty(track.duration)?track.duration:"null"))
                                    .apply(com.bumptech.glide.request.RequestOptions.skipMemoryCacheOf(false))
                                    .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC))
                                    .placeholder(context.getResources().getDrawable(R.drawable.image_placeholder))
                                    .into(playImage);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Both branches restart from position 0. releasePlayer stops the old
                        // player and restores its row icons, and then startPlayback compares URLs.
                        // Example: the first tap on a row plays it and stores its URL. A second
                        // tap on that row matches the URL with a start of 0, so it only clears
                        // currentSoundUrl and playback stays stopped. A third tap plays it again.
                        if(playbackThread!=null && !playbackThread.isAlive()) {
                            playbackPosition = 0;
                            releasePlayer();
                            startPlayback(playLayout, track, playbackPosition);
                        }
                        else if(playbackThread==null){
                            playbackPosition = 0;
                            releasePlayer();
                            startPlayback(playLayout, track, playbackPosition);
                        }

                        // Shows the tapped track's current bookmark flag.
                        bookmarkButton.setImageResource(track.bookmarked ? R.drawable.ic_collection_bookmark_filled : R.drawable.ic_collection_bookmark);
                        // The listener is replaced on every row tap, so it always acts on the most
                        // recently tapped track and its position.
                        bookmarkButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The flag flips first, then the list row is updated through
                                    // the adapter, and then !track.bookmarked passes the value
                                    // from before the click. Example: false becomes true, the icon
                                    // fills, updateBookmark gets false and sends true.
                                    track.bookmarked = !track.bookmarked;
                                    bookmarkButton.setImageResource(track.bookmarked ? R.drawable.ic_collection_bookmark_filled : R.drawable.ic_collection_bookmark);
                                    adapter.updateBookmark(track.category, position, track.bookmarked,track);
                                    updateBookmark(track.category,!track.bookmarked,track);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        // Downloads the tapped track and returns it to the caller; track.position
                        // is passed as the language argument.
                        playDoneButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    downloadAndSelectSound(track.category, track.displayName, track.filePath, track.position);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Toggles the current track without rebuilding the player. Example: while
                        // playing at 5000 ms, a tap stores 5000, and startPlayback, seeing a
                        // positive start and a matching URL, sets playWhenReady to false. The next
                        // tap finds it not playing, passes 5000 again so the flag flips back to
                        // true, then resets the position to 0.
                        playLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (playbackThread != null && !playbackThread.isAlive()) {
                                        releasePlayer();
                                        startPlayback(playLayout, track, playbackPosition);
                                    } else if (playbackThread == null) {
                                        if (player.isPlaying()) {
                                            playbackPosition = player.getCurrentPosition();
                                            startPlayback(playLayout, track, playbackPosition);
                                        } else {
                                            // Passing playCard makes the card the view whose icons
                                            // later state callbacks change.
                                            startPlayback(playCard, track, playbackPosition);
                                            playbackPosition = 0;
                                        }


                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                    else {
                        try {
                            // Reached for any fromAddSound other than "y"; it opens the
                            // related-videos screen for this sound id.
                            Intent intent = new Intent(context, SoundRelatedVideosActivity.class);
                            intent.putExtra("sound_id", track.category);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * View whose child icons the player callbacks change; startPlayback sets it to whichever view
     * was passed in, playLayout or playCard.
     */
    View currentItemView;
    /**
     * Called when the player is ready and set to play: hides the spinner and play icon, and shows
     * the pause and done buttons.
     */
    public void showPlayingState(){
        try{
            if(currentItemView!=null){
                currentItemView.findViewById(R.id.collection_loading_progress).setVisibility(View.GONE);
                currentItemView.findViewById(R.id.item_collection_play_btn).setVisibility(View.GONE);
                currentItemView.findViewById(R.id.collection_pause_btn).setVisibility(View.VISIBLE);
                currentItemView.findViewById(R.id.item_collection_play_done).setVisibility(View.VISIBLE);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Called while buffering with play requested: hides the play icon and shows the done button,
     * leaving the other icons as they were.
     */
    public void showPlayedState(){
        try{
            currentItemView.findViewById(R.id.item_collection_play_btn).setVisibility(View.GONE);
            currentItemView.findViewById(R.id.item_collection_play_done).setVisibility(View.VISIBLE);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The one active player; startPlayback replaces it, and releasePlayer and onStop release it.
     */
    SimpleExoPlayer player;
    /**
     * The listener is removed before release so the release sends no more state callbacks into
     * this activity. resetPlayingViews then restores the play icon and clears playingSoundId.
     */
    public void releasePlayer(){
        try{
            if (player != null) {
                player.setPlayWhenReady(false);
                player.removeListener(this);
                player.release();
            }
            resetPlayingViews();

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * AudioCallback method: marks the search fragment for reload and asks the favourites fragment
     * to refresh.
     */
    @Override
    public void onRefresh() {
        try{
            audioSearchFragment.markReloadNeeded();
            favSoundFragment.refreshFavourites();
        }catch(Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Position in milliseconds, saved when the strip is tapped during playback and reset to 0 on
     * each row tap.
     */
    long playbackPosition=0;
    @Override
    public void onSeekProcessed() {
        player.seekTo(playbackPosition);

    }
    /**
     * Public and static, so other classes can read it. It holds the id of the sound last started,
     * or "none" after a toggle or view reset.
     */
    public static String playingSoundId;
    Thread playbackThread;
    /**
     * A new URL releases the old player and starts a fresh one for the track. A matching URL is
     * treated as a toggle: it clears the stored URL and id, and flips play or pause only when
     * startPos is positive. Example: a URL that was toggled to "none" counts as new on the next
     * call, so playback restarts from the beginning.
     */
    public void startPlayback(View pressedView, AudioTrack track, long startPos){
        try {
            currentItemView = pressedView;

            String fileUrl = track.filePath;

            // A positive start means a resume request for the current sound, so the URL is forced
            // to match and the toggle branch runs.
            if(startPos>0)currentSoundUrl = fileUrl;
            if(currentSoundUrl.equals(fileUrl)){
                // same sound: toggle play/pause when resuming from a position
                currentSoundUrl="none";
                playingSoundId="none";
                if(startPos>0){
                    player.setPlayWhenReady(!player.getPlayWhenReady());
                }
            }
            else{
                currentSoundUrl=fileUrl;
                playingSoundId=track.category;
                // new sound: create a player and start playback
                    if (player != null) {
                        player.removeListener(this);
                        player.release();
                    }
                    player = KotlinUtils.Companion.createPlayer(context);
                    // The new player replaces the field once the previous one is released.
                    ProgressiveMediaSource mediaSource=KotlinUtils.createMediaSource(context, fileUrl);
                    player.setMediaSource(mediaSource);
                    player.prepare();
                    // Attached after prepare; from then on, onPlaybackStateChanged drives the
                    // icons of currentItemView.
                    player.addListener(this);
                    player.setPlayWhenReady(true);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    /**
     * Maps the player state and playWhenReady to the row icons.
     */
    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // Reads the flag from the current player, which is the one that added this listener.
        boolean playWhenReady=player.getPlayWhenReady();
        // 3: ready
        if(playWhenReady && playbackState==3){
            showPlayingState();
        }
        else{
            if(playWhenReady){
                // 2: buffering
                if (playbackState==2){
                    showPlayedState();
                }
                // 4: ended
                else if(playbackState==4){
                    resetPlayingViews();
                }
            }
            else {
                // paused
                resetPlayingViews();
            }
        }

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    /**
     * Left empty, so after an error the icons stay as the last state change set them.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    /**
     * Ignored in this activity.
     */
    @Override
    public void onBundleReceived(Bundle bundle) {

    }

    /**
     * Left empty; onPlaybackStateChanged handles state changes instead.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    /**
     * Shows the play icon again and hides the spinner and pause icon, leaving the done button as
     * it is. It also clears playingSoundId to "none".
     */
    public void resetPlayingViews(){
        try{
            if(currentItemView!=null){
                currentItemView.findViewById(R.id.item_collection_play_btn).setVisibility(View.VISIBLE);
                currentItemView.findViewById(R.id.collection_loading_progress).setVisibility(View.GONE);
                currentItemView.findViewById(R.id.collection_pause_btn).setVisibility(View.GONE);
            }
            playingSoundId="none";
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * AudioCallback method. updateBookmark calls it after a successful bookmark to put the track
     * at the top of the favourites and set hasUpdate.
     */
    @Override
    public void onTrackPlayed(AudioTrack audioTrack) {
        try{
            hasUpdate=true;
            favSoundFragment.prependSound(audioTrack);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * With no fragment on the back stack, it closes with RESULT_CANCELED and the "update" flag so
     * the caller knows whether favourites changed. Otherwise it pops a fragment. The slide
     * transition is applied in both cases.
     */
    @Override
    public void onBackPressed() {
        try{
            if (getSupportFragmentManager().getBackStackEntryCount() == 0)
            {
                Intent data=new Intent();
                data.putExtra("update",hasUpdate);
                setResult(RESULT_CANCELED,data);
                finish();
            }
            else
            {
                super.onBackPressed();
            }
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Reads the section_id, section_title, list and last_key extras, plus the optional
     * fromAddSound. soundList is filled before setupAdapter so the first bind shows the passed
     * tracks. The first server page is fetched at once when last_key holds a real cursor.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            setContentView(R.layout.fragment_sound_collection);
            context=this;
            // Receives favourites changes after bookmark requests succeed.
            favSoundFragment=FavSoundFragment.newInstance(this);
            if (getIntent().getExtras().containsKey("fromAddSound"))
                fromAddSound = getIntent().getExtras().getString("fromAddSound");
            sectionId=getIntent().getExtras().getInt("section_id");
            sectionTitle=getIntent().getExtras().getString("section_title");
            initialSounds=(ArrayList<AudioTrack>)getIntent().getExtras().get("list");
            lastKey=getIntent().getExtras().getString("last_key");
            // The downloader is initialised here, before any confirm tap can call
            // downloadAndSelectSound.
            PRDownloader.initialize(context);
            soundList.addAll(initialSounds);
            initViews();
            setupScrollListener();
            setupAdapter();
            // Uses the same end-of-list test as the scroll listener.
            if(!lastKey.isEmpty() && !lastKey.equalsIgnoreCase("null"))loadMoreSounds();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isVisible = true;
    }


    /**
     * Stops and releases the player whenever the screen leaves view and restores the play icon.
     * resetPlayingViews then sets playingSoundId to "none", after it was set to "null".
     */
    @Override
    public void onStop() {

        super.onStop();
        try {
            isVisible = false;
            playingSoundId="null";
            if (player != null) {
                player.setPlayWhenReady(false);
                player.removeListener(this);
                player.release();
            }
            resetPlayingViews();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Static nested adapter over the activity's soundList reference. It binds the title,
     * description and thumbnail, and forwards taps with the row position and the track.
     */
    private static class CollectionListAdapter extends RecyclerView.Adapter<CollectionListAdapter.CustomViewHolder> {
        List<AudioTrack> items;
        Context context;
        ItemClickListener itemClickListener;
        public CollectionListAdapter(Context context,ArrayList<AudioTrack> list, ItemClickListener itemClickListener) {
            this.context = context;
            this.items = list;
            this.itemClickListener=itemClickListener;
        }


        @Override
        public int getItemCount() {

         return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
            AudioTrack item = items.get(position);
            holder.titleView.setText(item.displayName);
            holder.subtitleView.setText(item.album);

            try{
                com.dordavia.utils.glide.GlideApp
                        .with(holder.imageView.getContext())
                        .load(new StrippedUrl(!TextUtils.isEmpty(item.duration)?item.duration:"null"))
                        .apply(com.bumptech.glide.request.RequestOptions.skipMemoryCacheOf(false))
                        .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC))
                        .placeholder(context.getResources().getDrawable(R.drawable.image_placeholder))
                        .into(holder.imageView);
            }catch (Exception e){
                e.printStackTrace();
            }

            // The listener keeps the position from bind time; updateBookmark later passes that
            // position to notifyItemChanged.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v,position,item);
                }
            });
        }

        @NonNull
        @Override
        public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // attachToRoot is false because the RecyclerView adds the row itself.
            View view = LayoutInflater.from(context).inflate(R.layout.item_collection_list, parent, false);
            return new CustomViewHolder(view);
        }

        /**
         * Finds the row views once and limits the title and subtitle to one line each.
         */
        public class CustomViewHolder extends RecyclerView.ViewHolder {

            TextView titleView;
            TextView subtitleView;
            RoundCornersImageView imageView;
            public CustomViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView=(TextView)itemView.findViewById(R.id.item_collection_title);
                titleView.setMaxLines(1);
                subtitleView=(TextView)itemView.findViewById(R.id.item_collection_subtitle);
                subtitleView.setMaxLines(1);
                imageView=(RoundCornersImageView)itemView.findViewById(R.id.item_collection_sound_image);
            }
        }
        public interface ItemClickListener {
            void onItemClick(View view, int position, AudioTrack item);
        }
        /**
         * Sets the flag on the track object and rebinds only that row; the track is the same
         * object held in the list.
         */
        public void updateBookmark(String trackId, int trackPos, boolean isBookmarked,AudioTrack audioTrack){
            audioTrack.bookmarked=isBookmarked;
            notifyItemChanged(trackPos);
        }

    }
}
