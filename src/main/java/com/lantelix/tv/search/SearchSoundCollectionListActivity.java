/*
 * Lists sound search results in a paged RecyclerView. In add-sound mode it previews a tapped sound
 * with ExoPlayer in a play bar, lets the user bookmark it, and downloads it to hand back to the
 * caller. onCreate seeds the shared tracks list from intent extras and requests further pages;
 * parseSoundList appends each page, and lastKey serves as the cursor echoed back to the server.
 * Row taps flow from CollectionListAdapter through the ItemClickListener in setupAdapter to
 * playSound, which uses currentUrl to decide between starting a new player and toggling pause.
 * Player state changes call back into onPlaybackStateChanged, which redraws the controls in
 * playingItemView; outside add-sound mode a tap opens related videos instead.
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
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.request.DownloadRequest;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.exoplayer2.Player;
import com.lantelix.tv.R;
import com.lantelix.tv.audioGallery.FavouriteSounds.FavSoundFragment;
import com.lantelix.tv.audioGallery.RoundCornersImageView;
import com.lantelix.tv.audioGallery.SoundItem;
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

/**
 * Implements Player.Listener itself. playSound attaches this instance to each new player, and
 * every release path detaches it first, so the callbacks below only hear the current player.
 */
public class SearchSoundCollectionListActivity extends AppCompatActivity implements Player.Listener {

    Context context;
    /**
     * Backs the adapter directly. CollectionListAdapter keeps this same list, so rows appended by
     * parseSoundList appear after notifyDataSetChanged.
     */
    private ArrayList<SoundItem> tracks = new ArrayList<>();
    private RecyclerView listView;
    private String searchQuery;
    /**
     * Paging cursor sent as lastKey in each search request and replaced from the "lastkey" field
     * of each response. An empty value or the text "null" stops further paging.
     */
    private String lastKey;
    private ImageView playDoneIcon;
    private CardView playCard;
    private TextView playTitle;
    private RoundCornersImageView playImage;
    private ImageView favButton;
    private ImageView goBackButton;
    private TextView itemText;
    private TextView playSubtitle;
    private LinearLayoutManager layoutManager;
    private CollectionListAdapter adapter;

    private ConstraintLayout playLayout;
    /**
     * Playback offset in milliseconds, saved when the play bar pauses a sound. A positive value
     * makes playSound toggle the existing player instead of building a new one, and
     * onSeekProcessed seeks back to it.
     */
    private long seekPosition = 0;
    private boolean isLoadingMore = false;
    /**
     * Set after any successful bookmark change and handed back to the caller as the "update" extra
     * in onBackPressed.
     */
    private boolean hasUpdate = false;
    private int itemPosition = 0;
    private com.gmail.samehadar.iosdialog.IOSDialog loadingDialog;
    private DownloadRequest downloadTask;
    FavSoundFragment favFragment;
    private ArrayList<SoundItem> initialTracks = new ArrayList<>();
    private String searchText;
    /**
     * With "y" (the default, matched ignoring case), a row tap previews the sound. Any other value
     * from the fromAddSound extra makes a tap open the related videos screen instead.
     */
    String addSoundMode = "y";

    /**
     * URL of the sound last started by playSound, or "none". A call for the sound whose URL
     * matches it stops or toggles instead of restarting.
     */
    String currentUrl = "none";
    /**
     * Static, so it outlives this instance. playSound sets it to the playing sound's id, and it
     * goes back to "none" whenever the playback UI is reset.
     */
    public static String playingSoundId;
    /**
     * The view whose play, pause, progress and done children the player callbacks toggle.
     * playSound sets it before the listener is attached.
     */
    View playingItemView;
    Thread playbackThread;

    /**
     * isOn is the bookmark state before the tap, and the request asks for the opposite. Example: a
     * bookmarked sound (isOn true) sends bookmark false; on success isBook is false, so
     * refreshFavourites runs; on failure the item, icon and list go back to bookmarked and the
     * server message is shown. The dialog is not cancelable, so it blocks input until a callback
     * cancels it.
     */
    private void toggleBookmark(String sound_id, boolean isOn, SoundItem item) {
        loadingDialog.show();
        boolean isBook = !isOn;
        final JSONObject srcObj = new JSONObject();

        try {

            srcObj.put("type", "sound");
            if (isOn) {
                srcObj.put("bookmark", false);
            } else {
                srcObj.put("bookmark", true);
            }
            srcObj.put("id", sound_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequester.postWithAuth(context, AppConstants.BOOKMARK_URL, srcObj, new ApiCallback() {
            @Override
            public void failure(String data) {
                loadingDialog.cancel();
                // Undoes the optimistic flip made in the play bar's bookmark click handler.
                item.selected = isOn;
                favButton.setImageResource(isOn ? R.drawable.ic_collection_bookmark_filled : R.drawable.ic_collection_bookmark);
                adapter.notifyDataSetChanged();
                Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String data) {
                loadingDialog.cancel();


                if (isBook) {
                    markUpdated(item);
                } else {
                    refreshFavourites(item);
                }
            }
        });
    }

    /**
     * Looks up the play bar and list views and hides the bar until a row is tapped. When called
     * from onCreate, the adapter field is still null here, so the list gets its adapter only when
     * setupAdapter runs. Both setupScrollListener and setupAdapter depend on listView being found
     * here.
     */
    private void initViews(){
        if(addSoundMode.equalsIgnoreCase("n")){
            final TextView title = findViewById(R.id.collection_title);
            title.setText("Search > Collection");
        }
        loadingDialog = new com.gmail.samehadar.iosdialog.IOSDialog.Builder(context)
                .setCancelable(false)
                .setSpinnerClockwise(false)
                .setMessageContentGravity(Gravity.END)
                .build();
        playDoneIcon=findViewById(R.id.item_collection_play_done);
        playCard = findViewById(R.id.collection_play);
        playTitle = findViewById(R.id.collection_play_title);
        playSubtitle = findViewById(R.id.collection_play_subtitle);
        playImage = findViewById(R.id.collection_play_img);
        favButton = findViewById(R.id.item_collection_fav);
        goBackButton = findViewById(R.id.collection_Goback);
        goBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        itemText = findViewById(R.id.collection_item_text);
        // The header shows the search text taken from the search_text extra.
        itemText.setText(searchQuery);
        playLayout = findViewById(R.id.item_collection_play);
        playLayout.setVisibility(View.GONE);
        playCard.setVisibility(View.GONE);
        listView = findViewById(R.id.collection_list_rcv);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
        listView.setHasFixedSize(true);
    }
    private void setupScrollListener(){
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // Paging fires only when the last row is fully visible, no page is in flight and
                // lastKey is neither empty nor "null". The flag is set after the call;
                // parseSoundList clears it once a response is parsed, and a failure clears it too.
                if (!isLoadingMore && manager != null && manager.findLastCompletelyVisibleItemPosition() == tracks.size() - 1 && !lastKey.isEmpty() && !lastKey.equalsIgnoreCase("null")) {
                    loadMoreSounds();
                    isLoadingMore = true;
                }
            }
        });
    }
    /**
     * Hides the bar and restores placeholder text, the disk image and the empty bookmark icon. The
     * row tap handler calls it first, then fills the bar for the new sound.
     */
    private void resetPlayBar(){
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
        favButton.setImageResource(R.drawable.ic_collection_bookmark);
    }

    /**
     * Requests the next page for searchText from the lastKey cursor. Success appends rows through
     * parseSoundList; failure clears isLoadingMore, so the next scroll to the end can retry, and
     * shows the server message.
     */
    public void loadMoreSounds() {
        JSONObject sourceObj = new JSONObject();
        try {
            // Preferences are loaded lazily into the shared AppConstants field if nothing has set
            // it yet.
            if (AppConstants.sharedPrefs == null) {
                AppConstants.sharedPrefs = AppHelper.getPreferences(this);
            }
            sourceObj.put("searchText", searchText);
            sourceObj.put("lastKey", lastKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("resp",sourceObj.toString());
        AppConstants.sharedPrefs.getBoolean(AppConstants.PREF_FLAG_KEY, false);
        ApiRequester.postWithAuth(context, AppConstants.SEARCH_SOUNDS_URL, sourceObj, new ApiCallback() {
            @Override
            public void failure(String data) {
                isLoadingMore = false;
                Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String data) {
                parseSoundList(data, true);
            }
        });
    }
    /**
     * Downloads url to the fixed sound directory and file name, so every selection writes to the
     * same target. Only completion and error do work. Completion closes the progress dialog and
     * finishes with RESULT_OK, returning isSelected "yes" with the sound's name, id and language.
     * An error closes the dialog and shows a toast, and the activity stays open.
     */
    public void downloadAndSelect(final String sound_id, final String sound_name, String url, final int language) {
        final ProgressDialog progress = new ProgressDialog(context);
        progress.setMessage("Please Wait...");
        progress.show();
        downloadTask = PRDownloader.download(url, AppConstants.SOUND_DIR_PATH, AppConstants.SOUND_FILE_NAME)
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
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(com.downloader.Progress progressInfo) {
                    }
                });
        downloadTask.start(new com.downloader.OnDownloadListener() {
            @Override
            public void onDownloadComplete() {
                   if(progress.isShowing()){
                       progress.dismiss();
                   }
               // Reusing getIntent() carries the extras this screen was started with back to the
               // caller along with the new ones.
               Intent intent = getIntent();
               intent.putExtra("isSelected","yes");
               intent.putExtra("sound_name",sound_name);
               intent.putExtra("sound_id",sound_id);
               intent.putExtra("language",language);
               setResult(RESULT_OK,intent);
               finish();
               overridePendingTransition(R.anim.in_from_top,R.anim.out_from_bottom);
            }

            @Override
            public void onError(com.downloader.Error downloadError) {
                  if(progress.isShowing()){
                      progress.dismiss();
                  }
                  Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Parses one search response and appends its tracks to the end of the list. SoundItem fields
     * receive these keys as shown below: collectionId holds "url", which playSound and
     * downloadAndSelect use as the media address; selected holds "bookmarked"; position2 holds
     * "language".
     */
    public void parseSoundList(String data, boolean isLoadMore) {

        try {
            JSONObject obj = new JSONObject(data);
            // optString yields an empty string when "lastkey" is absent, which ends paging in the
            // scroll check.
            lastKey = obj.optString("lastkey");

            JSONArray soundArray = obj.optJSONArray("tracks");
            if (soundArray != null) {
                for (int i = 0; i < soundArray.length(); i++) {

                    SoundItem sound = new SoundItem();
                    JSONObject soundObj = soundArray.optJSONObject(i);
                    // getString, getBoolean and getInt throw on a missing key. The catch then
                    // skips the remaining rows as well as the notify and flag reset below, so rows
                    // already added stay in tracks and isLoadingMore stays true.
                    sound.playlistId = soundObj.getString("id");
                    sound.collectionId=soundObj.getString("url");
                    sound.name = soundObj.getString("name");
                    sound.description = soundObj.getString("description");
                    sound.thumbUrl = soundObj.getString("thumbUrl");
                    sound.thumbnailUrl = soundObj.getString("videoCount");
                    sound.sectionId=soundObj.getString("userId");
                    sound.selected=soundObj.getBoolean("bookmarked");
                    sound.sectionType=soundObj.getString("createdAt");
                    sound.position2=soundObj.getInt("language");
                    tracks.add(sound);
                }

            }

            isLoadingMore = false;
            adapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }
    /**
     * Builds the adapter over tracks and attaches it. The click listener holds all row behaviour,
     * so this must run after initViews has found listView and the play bar.
     */
    public void setupAdapter() {
        adapter = new CollectionListAdapter(context, tracks, new CollectionListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, SoundItem sound) {
                // Preview mode fills the play bar, loads the thumbnail and starts playback. It
                // then rebinds the bar's bookmark, done and play controls to this sound, replacing
                // the previous row's handlers.
                if(addSoundMode.equalsIgnoreCase("y")){
                    resetPlayBar();
                    if (playLayout.getVisibility() == View.GONE) {
                        playCard.setVisibility(View.VISIBLE);
                        playLayout.setVisibility(View.VISIBLE);
                    }
                    playTitle.setText(sound.name);
                    playTitle.setWidth(500);
                    playTitle.setMaxLines(1);
                    playTitle.setEllipsize(TextUtils.TruncateAt.END);
                    playSubtitle.setText(sound.name);
                    playSubtitle.setWidth(500);
                    playSubtitle.setMaxLines(1);
                    playSubtitle.setEllipsize(TextUtils.TruncateAt.END);


                    try {
                        // An empty thumbUrl is passed on as the string "null"; any exception
                        // thrown while starting the load is only logged.
                        final String thumb = TextUtils.isEmpty(sound.thumbUrl) ? "null" : sound.thumbUrl;
                        com.dordavia.utils.glide.GlideApp.with(playImage.getContext())
                                .load(new StrippedUrl(thumb))
                                .apply(com.bumptech.glide.request.RequestOptions.skipMemoryCacheOf(false))
                                .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC))
                                .placeholder(context.getResources().getDrawable(R.drawable.image_placeholder))
                                .into(playImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Both branches restart from offset 0 when playbackThread is null or finished;
                    // while it is alive, the tap changes only the bar. releasePlayer leaves
                    // currentUrl set, so a second tap on the sound already playing reaches
                    // playSound's matching-URL branch and stops. Tap one plays, tap two stops, tap
                    // three plays again.
                    if (playbackThread != null && !playbackThread.isAlive()) {
                        seekPosition = 0;
                        releasePlayer();
                        playSound(playLayout, sound, seekPosition);

                    } else {
                        if (playbackThread == null) {
                            seekPosition = 0;
                            releasePlayer();
                            playSound(playLayout, sound, seekPosition);
                        }
                    }
                    // The bar's icon mirrors the row's stored bookmark flag.
                    favButton.setImageResource(sound.selected ? R.drawable.ic_collection_bookmark_filled : R.drawable.ic_collection_bookmark);
                    favButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The local flag and the row are updated before the server call. The
                            // failure callback restores them.
                            sound.selected = !sound.selected;
                            favButton.setImageResource(sound.selected ? R.drawable.ic_collection_bookmark_filled : R.drawable.ic_collection_bookmark);
                            adapter.updateBookmark(sound.playlistId, position, sound.selected, sound);
                            // After the flip, !sound.selected is the old state, which
                            // toggleBookmark expects as isOn.
                            toggleBookmark(sound.playlistId, !sound.selected, sound);
                        }
                    });
                    playDoneIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Passes the media URL stored in collectionId and the language code
                            // stored in position2.
                            downloadAndSelect(sound.playlistId,sound.name,sound.collectionId,sound.position2);
                        }
                    });

                    playLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A play-bar tap acts as pause and resume. Example: at 12000 ms while
                            // playing, the offset is saved, and playSound with a positive offset
                            // toggles playWhenReady off. The next tap finds the player stopped,
                            // passes 12000, toggles it back on and clears the offset. With no
                            // saved offset and a stopped player, playSound compares URLs and
                            // either starts a new player or clears currentUrl.
                            if (playbackThread != null && !playbackThread.isAlive()) {
                                releasePlayer();
                                playSound(playLayout, sound, seekPosition);
                            } else {
                                if (playbackThread == null) {
                                    if (player.isPlaying()) {
                                        seekPosition = player.getCurrentPosition();
                                        playSound(playLayout, sound, seekPosition);

                                    } else {
                                        // This branch points playingItemView at playCard, so later
                                        // state callbacks redraw the card's controls.
                                        playSound(playCard, sound, seekPosition);
                                        seekPosition = 0;
                                    }
                                }
                            }
                        }
                    });

                }else {
                    // go to page
                    try{
                        // The related-videos screen receives the id stored in playlistId; a
                        // failure to start it is only logged.
                        Intent intent = new Intent(context, SoundRelatedVideosActivity.class);
                        intent.putExtra("sound_id",sound.playlistId);
                        context.startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

            }
        });
        listView.setAdapter(adapter);

        listView.setHasFixedSize(true);

    }

    /**
     * Called once the player is ready with play requested. Hides the spinner and play button and
     * shows pause and done; does nothing if no view has been set.
     */
    public void showPlaying() {
        if (playingItemView != null) {
            playingItemView.findViewById(R.id.collection_loading_progress).setVisibility(View.GONE);
            playingItemView.findViewById(R.id.item_collection_play_btn).setVisibility(View.GONE);
            playingItemView.findViewById(R.id.collection_pause_btn).setVisibility(View.VISIBLE);
            playingItemView.findViewById(R.id.item_collection_play_done).setVisibility(View.VISIBLE);

        }
    }

    /**
     * Relies on playSound having set playingItemView before the listener was attached, since there
     * is no null check here.
     */
    public void showBuffering() {
        playingItemView.findViewById(R.id.item_collection_play_btn).setVisibility(View.GONE);
        playingItemView.findViewById(R.id.item_collection_play_done).setVisibility(View.VISIBLE);

    }


    /**
     * Stops and releases the current player, detaches this listener, then resets the controls. The
     * field keeps the released instance, and currentUrl is left unchanged.
     */
    public void releasePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.removeListener(this);
            player.release();
        }
        resetPlaybackUi();
    }

    /**
     * Binds each SoundItem to a row with title, description and thumbnail. It holds the list it
     * was given rather than a copy, so the activity's appends change its count.
     */
    public static class CollectionListAdapter extends RecyclerView.Adapter<CollectionListAdapter.CustomViewHolder> {

        Context context;
        List<SoundItem> items;
        ItemClickListener itemClickListener;

        public CollectionListAdapter(Context context, ArrayList<SoundItem> items, ItemClickListener listener) {
            this.context = context;
            this.items = items;
            this.itemClickListener = listener;
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {

            final SoundItem sound = items.get(position);
            holder.titleText.setText(sound.name);
            holder.subtitleText.setText(sound.description);
            try {
                final String thumb = TextUtils.isEmpty(sound.thumbUrl) ? "null" : sound.thumbUrl;
                com.dordavia.utils.glide.GlideApp.with(holder.thumbImage.getContext())
                        .load(new StrippedUrl(thumb))
                        .apply(com.bumptech.glide.request.RequestOptions.skipMemoryCacheOf(false))
                        .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC))
                        .placeholder(context.getResources().getDrawable(R.drawable.image_placeholder))
                        .into(holder.thumbImage);


            } catch (Exception e) {
                e.printStackTrace();

            }
            try {
                String thumb = !TextUtils.isEmpty(sound.thumbUrl) ? sound.thumbUrl : "null";
                com.dordavia.utils.glide.GlideApp.with(holder.thumbImage.getContext())
                        .load(new StrippedUrl(thumb))
                        .apply(com.bumptech.glide.request.RequestOptions.skipMemoryCacheOf(false))
                        .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC))
                        .placeholder(context.getResources().getDrawable(R.drawable.image_placeholder))
                        .into(holder.thumbImage);


            } catch (Exception e) {
                e.printStackTrace();
            }

            // The click passes the position captured at bind time together with the item.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClick(view, position, sound);
                }
            });
        }

        @NonNull
        @Override
        public CollectionListAdapter.CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(context).inflate(R.layout.item_collection_list, parent, false);
            return new CustomViewHolder(view);
        }


        /**
         * Sets the item's bookmark flag and redraws only the row at position, which must be the
         * item's current index.
         */
        public void updateBookmark(String sound_id, int position, boolean isOn, SoundItem item) {

            item.selected = isOn;
            notifyItemChanged(position);

        }


        public interface ItemClickListener {
            void onItemClick(View view, int position, SoundItem sound);
        }

        public class CustomViewHolder extends RecyclerView.ViewHolder {


            TextView titleText;
            RoundCornersImageView thumbImage;
            TextView subtitleText;

            /**
             * Titles and subtitles are limited to one line each.
             */
            public CustomViewHolder(@NonNull View itemView) {
                super(itemView);

                titleText = itemView.findViewById(R.id.item_collection_title);
                titleText.setMaxLines(1);
                subtitleText = itemView.findViewById(R.id.item_collection_subtitle);
                subtitleText.setMaxLines(1);
                thumbImage = itemView.findViewById(R.id.item_collection_sound_image);


            }


        }
    }

    /**
     * Starts, stops or toggles playback of the sound's URL and records view for the state
     * callbacks. A positive position forces the matching-URL branch, which clears currentUrl and
     * flips playWhenReady on the existing player. With position 0, a matching URL only clears
     * currentUrl and playingSoundId and does not start playback; a different URL builds a fresh
     * player, prepares the media source and starts it.
     */
    public void playSound(View view, SoundItem sound, long position) {
        playingItemView = view;
        if (position > 0) {
            currentUrl = sound.collectionId;
        }
        if (currentUrl.equals(sound.collectionId)) {
            currentUrl = "none";
            playingSoundId = "none";
            if (position > 0) {

                // Because currentUrl was cleared above, the next offset-0 call for this sound
                // builds a new player.
                player.setPlayWhenReady(!player.getPlayWhenReady());
            }
        } else {
            currentUrl = sound.collectionId;
            playingSoundId = sound.playlistId;
            // Each call on this branch builds a new player and releases the previous one.
            if (player != null) {
                player.removeListener(this);
                player.release();
            }
            player = KotlinUtils.Companion.createPlayer(context);
            ProgressiveMediaSource mediaSource = KotlinUtils.createMediaSource(context, sound.collectionId);
            player.setMediaSource(mediaSource);
            player.prepare();
            player.addListener(this);
            player.setPlayWhenReady(true);
        }
    }


    /**
     * The callbacks below that are empty or call the interface default take no action here; only
     * the playback state and seek-processed callbacks drive this screen.
     */
    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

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

    }

    @Override
    public void onStaticMetadataChanged(List metadataList) {
        Player.Listener.super.onStaticMetadataChanged(metadataList);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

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
    public void onCues(List cues) {
        Player.Listener.super.onCues(cues);
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands availableCommands) {
        Player.Listener.super.onAvailableCommandsChanged(availableCommands);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Player.Listener.super.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {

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
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    /**
     * Reads playWhenReady from the player field to pick the controls. Ready shows pause, buffering
     * hides play, and ended or paused restores play.
     */
    @Override
    public void onPlaybackStateChanged(int state) {
        // playback states: 2 = buffering, 3 = ready, 4 = ended
        boolean play = player.getPlayWhenReady();
        if (play && state == 3) {
            showPlaying();
        } else if (play) {
            if (state == 2) showBuffering();
            else if (state == 4)
                resetPlaybackUi();
        } else {
            resetPlaybackUi();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    /**
     * Restores the play button, hides progress and pause, and clears the playing id. Called from
     * releasePlayer, onStop and the state callback.
     */
    public void resetPlaybackUi() {
        if (playingItemView != null) {
            playingItemView.findViewById(R.id.item_collection_play_btn).setVisibility(View.VISIBLE);
            playingItemView.findViewById(R.id.collection_loading_progress).setVisibility(View.GONE);
            playingItemView.findViewById(R.id.collection_pause_btn).setVisibility(View.GONE);
        }
        playingSoundId = "none";

    }
    /**
     * After each processed seek, the player is moved to seekPosition, the offset saved by the
     * play-bar pause.
     */
    @Override
    public void onSeekProcessed() {
        player.seekTo(seekPosition);
    }

    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {

    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        Player.Listener.super.onVideoSizeChanged(videoSize);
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
        Player.Listener.super.onEvents(player, events);
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }


    /**
     * The single preview player. playSound replaces it; releasePlayer and onStop release it but
     * leave the reference in place.
     */
    SimpleExoPlayer player;

    /**
     * Called after a successful bookmark-on; records that the caller should refresh.
     */
    public void markUpdated(SoundItem sound) {
        try {
            hasUpdate = true;

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Called after a successful bookmark-off. Records the change and asks the favourites fragment
     * to drop the sound, logging any exception that raises.
     */
    public void refreshFavourites(SoundItem sound) {
        try {
            hasUpdate = true;
            favFragment.removeSound(sound);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }
    /**
     * With no fragment on the back stack, finishes with RESULT_CANCELED and the update flag;
     * otherwise it pops the fragment. The slide animation is applied in both cases.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            Intent intent = new Intent();
            intent.putExtra("update", hasUpdate);
            setResult(RESULT_CANCELED, intent);
            finish();

        } else {
            super.onBackPressed();
        }
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Reads the launching extras: fromAddSound, search_text (used as both the header label and the
     * request text), the list of initial SoundItems, and last_key. Views, scroll listener and
     * adapter are set up in that order, then the next page is requested when last_key holds a
     * usable cursor.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_sound_collection);
        context=this;
        final TextView title = findViewById(R.id.collection_title);
        title.setText("Search > Collection");
        // getExtras() is used without a null check, so the activity expects to be started with
        // extras.
        if (getIntent().getExtras().containsKey("fromAddSound")) {
            addSoundMode = getIntent().getExtras().getString("fromAddSound");
        }
      searchQuery=  searchText=getIntent().getExtras().getString("search_text");
      initialTracks= (ArrayList<SoundItem>) getIntent().getExtras().get("list");
        lastKey=getIntent().getExtras().getString("last_key");
        // The downloader is initialised here, before any downloadAndSelect call.
        PRDownloader.initialize(context);

        if(initialTracks!=null && initialTracks.size()>0){
            tracks.addAll(initialTracks);
        }
        initViews();
        setupScrollListener();
        setupAdapter();
        // Same cursor test as the scroll listener: a non-empty value other than "null".
        if(!lastKey.isEmpty() && !lastKey.equalsIgnoreCase("null")){
            loadMoreSounds();
        }


    }

    /**
     * Static flag, set true in onStart and false in onStop.
     */
    private static boolean isActivityStarted = false;

    @Override
    public void onStart() {
        super.onStart();
        isActivityStarted =true;

    }
    /**
     * Stops and releases playback whenever the screen leaves view. playingSoundId is set to "null"
     * and then to "none" by resetPlaybackUi, so it ends as "none".
     */
    @Override
    public void onStop() {
        super.onStop();
        isActivityStarted =false;
        playingSoundId = "null";
        if (player != null) {
            player.setPlayWhenReady(false);
            player.removeListener(this);
            player.release();
        }
        resetPlaybackUi();
    }

}
