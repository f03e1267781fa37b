/*
 * Shows playlists that match a search text in a two-column grid, starting with those passed in the
 * "list" intent extra and adding later pages from the server through the lastKey cursor. onCreate
 * reads the extras and builds the views and scroll listener. It then requests a page if a cursor
 * remains, or otherwise just shows the items it was given. Reaching the last fully visible item
 * requests another page, which parsePlaylists appends to the shared playlists list. Tapping a
 * playlist opens PlayListSongsActivity for a result, and an OK result is copied into this
 * activity's own result before it finishes.
 */
package com.lantelix.tv.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.samehadar.iosdialog.IOSDialog;
import com.lantelix.tv.R;
import com.lantelix.tv.audioGallery.AudioSection;
import com.lantelix.tv.audioGallery.CollectionItem;
import com.lantelix.tv.utilities.ApiCallback;
import com.lantelix.tv.utilities.ApiRequester;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundSearchPlayListActivity extends AppCompatActivity {
    SoundPlayListAdapter adapter;

    ImageView backButton;
    Context context;

    /**
     * "y" unless the launching intent supplies another value; it is forwarded to
     * PlayListSongsActivity, and "n" switches the header text.
     */
    String fromAddSound = "y";

    IOSDialog loadingDialog;
    /**
     * The list the adapter holds; pages are appended to it in place, so notifyDataSetChanged is
     * enough after a later page.
     */
    ArrayList<CollectionItem> playlists = new ArrayList<>();
    RecyclerView playlistRecycler;
    private String sectionTitle;
    TextView titleView;

    ArrayList<CollectionItem> initialItems = new ArrayList<>();
    /**
     * Paging cursor sent to the server; an empty value or the text "null" means there is nothing
     * more to fetch.
     */
    private String lastKey;
    private String searchText;


    AudioSection playlistSelection = new AudioSection();

    /**
     * Blocks a second page request while one is in flight.
     */
    private boolean isLoading = false;

    private class SoundPlayListAdapter extends RecyclerView.Adapter<SoundPlayListAdapter.CustomViewHolder> {
        ArrayList<CollectionItem> items;
        public Context context;
        public SoundPlayListAdapter(Context context, ArrayList<CollectionItem> items) {
            this.context = context;
            this.items = items;
        }

        public void onBindViewHolder(@NonNull final CustomViewHolder holder, final int position) {
            // Holders are not recycled, so each bind starts from a fresh view and its own click
            // listener.
            holder.setIsRecyclable(false);
            final CollectionItem item = this.items.get(position);
            // itemType holds the playlist name and itemTitle the playlist id, following the
            // mapping in parsePlaylists.
            holder.titleText.setText(item.itemType);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String sectionItemId = item.itemTitle;
                    Intent myIntent = new Intent(SoundSearchPlayListActivity.this, PlayListSongsActivity.class);
                    // The id text must parse as an int; a non-numeric id makes parseInt throw
                    // NumberFormatException.
                    myIntent.putExtra("section_id", Integer.parseInt(sectionItemId));
                    myIntent.putExtra("fromAddSound", fromAddSound);
                    myIntent.putExtra("section_title", item.itemType);
                    myIntent.putExtra("last_key", "");
                    // onActivityResult does not check this request code. Any OK result finishes
                    // this activity.
                    startActivityForResult(myIntent, 987);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            });
        }

        public int getItemCount() {
            return this.items.size();
        }

        @NonNull
        public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CustomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sound_playlist_grid_layout, parent, false));
        }

        public class CustomViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;

            public CustomViewHolder(@NonNull View itemView) {
                super(itemView);
                this.titleText = (TextView) itemView.findViewById(R.id.playlist_item_text);
            }
        }
    }

    private void setupPlaylistAdapter() {
        adapter = new SoundPlayListAdapter(context, playlists);
        playlistRecycler.setAdapter(adapter);
    }

    private void setupViews() {
        if (fromAddSound.equalsIgnoreCase("n")) {
            ((TextView) findViewById(R.id.playlist_title)).setText("Search > Playlist");
        }
        titleView = (TextView) findViewById(R.id.sound_playlist_title);
        titleView.setText(sectionTitle);
        backButton = (ImageView) findViewById(R.id.playlist_Goback);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        playlistRecycler = (RecyclerView) findViewById(R.id.playlist_recylerview);
        // GridLayoutManager extends LinearLayoutManager, which is what lets the scroll listener
        // cast it and ask for the last fully visible position.
        playlistRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        playlistRecycler.setHasFixedSize(false);
    }

    private void setupScrollListener() {

        playlistRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: with 20 playlists loaded, a page request fires when position 19 becomes
                // fully visible. lastKey must be non-null here, since isEmpty is called on it.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // Load the next page once the last item is fully visible and more pages remain
                if (!isLoading && null != layoutManager && layoutManager.findLastCompletelyVisibleItemPosition() == playlists.size() - 1 && !lastKey.isEmpty() && !lastKey.equalsIgnoreCase("null")) {

                    // isLoading is cleared once the request completes, whether it succeeds or fails.
                    isLoading = true;
                    loadPlaylists(true);
                }
            }
        });
    }

    /**
     * bool is true for a scroll-triggered next page, which skips the dialog and later notifies the
     * existing adapter. It is false for the first load, which shows the dialog and later installs
     * a new adapter.
     */
    public void loadPlaylists(final boolean bool) {
        if(!bool) {
            loadingDialog.show();
        }
        JSONObject req = new JSONObject();
        try {
            if (AppConstants.sharedPrefs == null) {
                AppConstants.sharedPrefs = AppHelper.getPreferences(context);
            }
            req.put("searchText", searchText);
            req.put("lastKey", lastKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("resp", req.toString());
        // The URL variant follows the stored login flag and defaults to the logged-out one; the
        // body carries searchText and the current cursor.
        ApiRequester.postWithAuth(context, AppConstants.sharedPrefs.getBoolean(AppConstants.IS_LOGGED_IN, false) ? AppConstants.SEARCH_PLAYLISTS_URL_LOGGED_IN : AppConstants.SEARCH_PLAYLISTS_URL, req, new ApiCallback() {
            public void failure(String error) {
                // After a failed first load the adapter is still installed, so the items passed in
                // appear. A failed next page leaves the grid and lastKey unchanged, so scrolling
                // to the end again retries.
                isLoading = false;
                if(!bool) {
                    setupPlaylistAdapter();
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                    }
                }
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }

            // isLoading is not reset here; parsePlaylists resets it on both its success path and
            // its JSON-error path.
            public void success(String response) {
                if(!bool) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                    }
                }
                parsePlaylists(response, bool);
            }
        });
    }

    public void parsePlaylists(String response, boolean bool) {
        try {
            JSONObject res = new JSONObject(response);
            JSONArray sectionsJson = res.optJSONArray("playlists");

                // The cursor is reset first, so a response without either key ends paging.
                // "playlistLastKey" wins over "lastKey" when both are present.
                lastKey = "";
                if (res.has("lastKey")) {
                    lastKey = res.optString("lastKey");
                }
                if (res.has("playlistLastKey")) {
                    lastKey = res.optString("playlistLastKey");
                }

                // Entries collect in temp and join playlists only after the whole array parses, so
                // a getString failure on "id" or "name" drops the whole page rather than adding
                // part of it.
                ArrayList<CollectionItem> temp = new ArrayList<>();
                // A missing "playlists" array makes sectionsJson null, which is read as an empty
                // page.
                for (int i = 0; sectionsJson != null && i < sectionsJson.length(); i++) {
                    JSONObject layout = sectionsJson.getJSONObject(i);

                    CollectionItem pl = new CollectionItem();
                    // Each JSON key is stored in a differently named CollectionItem field: id in
                    // itemTitle, name in itemType, playlistId in itemUrl, description in
                    // itemThumbnailUrl, createdAt in itemDescription and language in itemStatus.
                    pl.itemTitle = layout.getString("id");
                    pl.itemType = layout.getString("name");
                    pl.itemUrl = layout.optString("playlistId");
                    pl.itemThumbnailUrl = layout.optString("description");
                    pl.itemDescription = layout.optString("createdAt");
                    pl.itemStatus = layout.optString("language");

                    temp.add(pl);

                }

            playlists.addAll(temp);
            isLoading = false;
            if(bool) {
                // A next page only needs a notify, since the adapter already holds this same
                // playlists list.
                adapter.notifyDataSetChanged();
            }else{
                setupPlaylistAdapter();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse error the cursor may already have been updated above, while playlists
            // stays unchanged.
            isLoading = false;
            if (!bool) {
                setupPlaylistAdapter();
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Leaving the songs screen without a pick keeps the user on the grid.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The launching intent is reused as the result, so it goes back with its original extras
        // plus the copied ones.
        Intent returnIntent = getIntent();
        if (data != null && data.getExtras() != null) {
            // "isSelected" defaults to "no" and language defaults to 0 when the songs screen did
            // not set them.
            returnIntent.putExtra("isSelected", data.getExtras().getString("isSelected", "no"));
            returnIntent.putExtra("sound_name", data.getExtras().getString("sound_name"));
            returnIntent.putExtra("sound_id", data.getExtras().getString("sound_id"));
            returnIntent.putExtra("language", data.getIntExtra("language", 0));
        }
        // RESULT_OK is returned even when data has no extras.
        setResult(RESULT_OK, returnIntent);
        finish();
        overridePendingTransition(R.anim.in_from_top, R.anim.out_from_bottom);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The launching intent must carry extras and a non-null "playList_LastKey", since both are
     * dereferenced below without checks.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_sound_playlist);
        context = this;
        loadingDialog = new IOSDialog.Builder(this).setCancelable(false).setSpinnerClockwise(false).setMessageContentGravity(GravityCompat.END).build();
        if (this.getIntent().getExtras().containsKey("fromAddSound")) {
            fromAddSound = this.getIntent().getExtras().getString("fromAddSound");
        }
        searchText = this.getIntent().getExtras().getString("search_text");
        sectionTitle = this.getIntent().getExtras().getString("section_title");
        lastKey = this.getIntent().getExtras().getString("playList_LastKey");
        // The "list" extra may be absent; the null check below then leaves playlists empty.
        initialItems = (ArrayList) this.getIntent().getExtras().get("list");

        if (initialItems != null && initialItems.size() > 0) {
            playlists.addAll(initialItems);
        }

        setupViews();

        // Must come after setupViews, because the listener attaches to playlistRecycler, which
        // setupViews looks up.
        setupScrollListener();

        // The literal "null" counts as no more pages here and in the scroll listener.
        if (!lastKey.isEmpty() && !lastKey.equalsIgnoreCase("null")) {
            loadPlaylists(false);
        } else {
            setupPlaylistAdapter();
        }
    }

}
