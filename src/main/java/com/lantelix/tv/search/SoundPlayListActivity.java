/*
 * Shows a two-column grid of playlists, either passed in by the caller or fetched page by page
 * from the server, and returns a chosen sound to whoever started it. onCreate reads the extras,
 * seeds the playlists list, builds the views and scroll listener, then either binds at once or
 * requests the first page. loadPlaylists posts the search text and paging key, and
 * parsePlaylistResponse appends the results and stores the next key. Tapping a playlist opens its
 * songs, and a result coming back from there is forwarded to this screen's caller before it
 * closes.
 */
package com.lantelix.tv.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.samehadar.iosdialog.IOSDialog;
import com.lantelix.tv.R;
import com.lantelix.tv.audioGallery.AudioSection;
import com.lantelix.tv.audioGallery.KeyValue;
import com.lantelix.tv.utilities.ApiCallback;
import com.lantelix.tv.utilities.ApiRequester;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundPlayListActivity extends AppCompatActivity {
    ImageView goBackButton;
    TextView titleView;
    private String sectionTitle;
    RecyclerView playlistRecycler;
    Context context;
    SoundPlayListAdapter playlistAdapter;
    /**
     * Paging cursor sent with every request and replaced by each parsed response; empty or the
     * string "null" means there are no more pages.
     */
    private String lastKey;
    IOSDialog loadingDialog;
    /**
     * Replaced by the "list" extra in onCreate and null when none is given, which decides whether
     * the first page is fetched.
     */
    ArrayList<KeyValue> initialItems = new ArrayList<>();
    /**
     * Backing list shared with the adapter; pages are appended in place, so notifyDataSetChanged
     * is enough after a load-more.
     */
    ArrayList<KeyValue> playlists = new ArrayList<>();
    AudioSection playlistHelper = new AudioSection();
    private boolean isLoadingMore = false;
    private String searchText = "";

    /**
     * Caller flag, "y" unless the fromAddSound extra says otherwise; "n" retitles the header, and
     * the value is passed on to the songs screen.
     */
    String fromAddSound = "y";

    private void bindAdapter(){
        playlistAdapter = new SoundPlayListAdapter(context, playlists);

        playlistRecycler.setAdapter(playlistAdapter);
    }

    private void initViews(){
        if(fromAddSound.equalsIgnoreCase("n")){
            TextView playlistTitle = findViewById(R.id.playlist_title);
            playlistTitle.setText("Search > Playlist");
        }
        titleView = findViewById(R.id.sound_playlist_title);
        titleView.setText(sectionTitle);
        goBackButton = findViewById(R.id.playlist_Goback);

        goBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        playlistRecycler = findViewById(R.id.playlist_recylerview);

        // GridLayoutManager extends LinearLayoutManager, which is why the scroll listener can cast
        // it to read the last visible position.
        playlistRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        playlistRecycler.setHasFixedSize(false);
    }


    private void initScrollListener() {
        playlistRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // A page is requested only when the last row is fully visible and no request is
                // pending. isLoadingMore is cleared when a response parses or the request
                // fails.
                if (!isLoadingMore) {
                    // With 10 playlists this fires when position 9 is fully visible; on an empty
                    // list the target is -1, which the manager also returns when no item is fully
                    // visible.
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == playlists.size() - 1) {
                        //bottom of list!
                        if(!lastKey.isEmpty() && !lastKey.equalsIgnoreCase("null")){
                            isLoadingMore = true;
                            loadPlaylists(true);
                        }
                    }
                }
            }
        });
    }

    public void loadPlaylists(boolean loadMore){

        // Only the first page blocks the screen with the non-cancelable dialog; later pages load
        // silently behind the grid.
        if(!loadMore) {
            loadingDialog.show();
        }

        JSONObject json = new JSONObject();

        try {
            if (AppConstants.sharedPrefs == null)
                AppConstants.sharedPrefs = AppHelper.getPreferences(context);

            // In org.json, putting a null value removes the key, so a screen started without
            // search_text sends only lastKey.
            json.put("searchText", searchText);
            json.put("lastKey", lastKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("resp", json.toString());

        // Normalised after the body is built, so a null text still picks the plain playlists URL
        // below; any non-empty text switches to the search endpoint.
        if(searchText == null)
            searchText = "";

        ApiRequester.postWithAuth(context, searchText.isEmpty() ? AppConstants.playlistsUrl : AppConstants.searchPlaylistsUrl, json,
                new ApiCallback() {
                    @Override
                    public void success(String responseData) {
                        if (!loadMore) {
                            if(loadingDialog != null)
                                if(loadingDialog.isShowing()){
                                    loadingDialog.cancel();}
                        }
                        parsePlaylistResponse(responseData, loadMore);
                    }

                    @Override
                    public void failure(String errMsg) {
                        if (!loadMore) {
                            if(loadingDialog != null)
                                if(loadingDialog.isShowing()){
                                    loadingDialog.cancel();}
                        }

                        // Cleared so scrolling can retry; on the first page the grid is still
                        // bound, showing any seeded items or an empty grid, before the error
                        // toast.
                        isLoadingMore = false;
                        if (!loadMore)
                            bindAdapter();

                        Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void parsePlaylistResponse(String responseData, boolean loadMore){
        try {
            JSONObject responseObj = new JSONObject(responseData);

            JSONArray playlistJSON = responseObj.optJSONArray("playlists");
            // Reset first so a response without either key ends paging; when both keys are
            // present, playlistLastKey wins because it is read last, e.g.
            // {"lastKey":"a","playlistLastKey":"b"} leaves "b".
            lastKey = "";

            if(responseObj.has("lastKey"))
                lastKey = responseObj.optString("lastKey");

            if(responseObj.has("playlistLastKey"))
                lastKey = responseObj.optString("playlistLastKey");

            ArrayList<KeyValue> fetchedList = new ArrayList<>();

            // A missing or non-array playlists field yields no items, while an entry lacking id or
            // name throws and sends the whole page to the catch block.
            for(int i=0; playlistJSON != null && i<playlistJSON.length(); i++){
                JSONObject itemObj = playlistJSON.getJSONObject(i);
                KeyValue kv = new KeyValue();
                kv.setKey(itemObj.getString("id"));
                kv.setValue(itemObj.getString("name"));

                fetchedList.add(kv);
            }

            // Appended rather than replaced, so seeded items and earlier pages stay ahead of the
            // new ones.
            playlists.addAll(fetchedList);

            isLoadingMore = false;

            if(loadMore)
                playlistAdapter.notifyDataSetChanged();
            else
                bindAdapter();

        } catch (JSONException e) {
            // A malformed body still clears the loading flag and, for the first page, binds the
            // grid so whatever is already in playlists is shown.
            e.printStackTrace();
            isLoadingMore = false;
            if(!loadMore)
                bindAdapter();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reuses the intent that started this screen as the result, so the caller gets back its
        // own extras plus the selection fields copied below.
        Intent returnIntent = getIntent();
        // Any result carrying extras is forwarded whatever its request code; a missing isSelected
        // becomes "no" and a missing language becomes 0.
        if(data != null)
            if(data.getExtras() != null){
                returnIntent.putExtra("isSelected", data.getExtras().getString("isSelected", "no"));
                returnIntent.putExtra("sound_name", data.getExtras().getString("sound_name"));
                returnIntent.putExtra("sound_id", data.getExtras().getString("sound_id"));
                returnIntent.putExtra("language", data.getIntExtra("language", 0));
                setResult(RESULT_OK, returnIntent);
                finish();

                // Sets the exit animation for the closing screen; it follows finish so it applies
                // to this transition.
                overridePendingTransition(R.anim.in_from_top, R.anim.out_from_bottom);
            }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_sound_playlist);

        context = this;
        loadingDialog = new IOSDialog.Builder(this)
                .setCancelable(false)
                .setSpinnerClockwise(false)
                .setMessageContentGravity(Gravity.END)
                .build();

        // The search tab's playlist button starts this screen without extras; a missing
        // "playList_LastKey" reads as empty.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        if(extras.containsKey("fromAddSound")) {
            fromAddSound = extras.getString("fromAddSound");
        }

        // May be null when the caller passes no search_text; loadPlaylists turns null into empty
        // before choosing a URL.
        searchText = extras.getString("search_text");

        sectionTitle = extras.getString("section_title");
        // The default also covers an extra that is present but null, so lastKey is never null
        // here.
        lastKey = extras.getString("playList_LastKey", "");

        // A list under "list", even an empty one, makes initialItems non-null, which together with
        // an empty lastKey means no request is sent.
        ArrayList<KeyValue> plkey = (ArrayList<KeyValue>) extras.get("list");
        initialItems = plkey;

        if(initialItems != null)
            if(initialItems.size() > 0)
                playlists.addAll(initialItems);

        // Views must exist before the scroll listener is attached and before bindAdapter or a load
        // sets the adapter.
        initViews();
        initScrollListener();

        // With a seeded list, an empty lastKey or the literal "null" means the list is already
        // complete, so no request is made. Without one, the first page is loaded.
        if(initialItems != null && (lastKey.isEmpty() || lastKey.equalsIgnoreCase("null")))
            bindAdapter();
        else
            loadPlaylists(false);
    }


    /**
     * Draws each playlist as a titled grid cell over the same list the activity appends to, and
     * opens the playlist's songs on tap.
     */
    private class SoundPlayListAdapter extends RecyclerView.Adapter<SoundPlayListAdapter.CustomViewHolder> {

        public Context context;
        ArrayList<KeyValue> items = new ArrayList<>();

        public SoundPlayListAdapter(Context context, ArrayList<KeyValue> items) {

            this.context = context;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull SoundPlayListAdapter.CustomViewHolder holder, final int position) {
            // Marks holders non-recyclable, so each bound cell keeps its own view and listener
            // instead of being rebound.
            holder.setIsRecyclable(false);
            final KeyValue item = items.get(position);
            holder.titleText.setText(item.getValue());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String sectionID = item.getKey();
                    Intent intent = new Intent(SoundPlayListActivity.this, PlayListSongsActivity.class);
                    // Playlist ids must be decimal integers: the songs screen takes section_id as
                    // an int, and a non-numeric key throws NumberFormatException on tap.
                    intent.putExtra("section_id", Integer.parseInt(sectionID));
                    intent.putExtra("fromAddSound", fromAddSound);
                    intent.putExtra("section_title", item.getValue());
                    intent.putExtra("last_key", "");
                    // Request code 987 routes the songs screen's result to onActivityResult, which
                    // forwards any selection and closes this screen.
                    startActivityForResult(intent, 987);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

                }
            });

        }

        @NonNull
        @Override
        public SoundPlayListAdapter.CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemLayout;

            itemLayout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_sound_playlist_grid_layout, parent, false);

            return new SoundPlayListAdapter.CustomViewHolder(itemLayout);
        }


        public class CustomViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;

            public CustomViewHolder(@NonNull View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.playlist_item_text);
            }
        }

    }


}
