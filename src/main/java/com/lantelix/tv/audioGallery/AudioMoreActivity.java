/*
 * Shows a grid for one audio section, starting from the list, title, section id, type and paging
 * key passed in its launch Intent, and loads further pages as the user scrolls.
 * setupScrollListener watches for the last item becoming visible. While a non-empty lastKey
 * remains and no request is pending, it calls fetchAudio, which posts the key to one of two
 * endpoints. handleResponse then stores the next key and appends the returned playlists to the
 * list the adapter shows. A child screen's result with extras is copied onto this activity's own
 * Intent and returned to its caller.
 */
package com.lantelix.tv.audioGallery;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.gmail.samehadar.iosdialog.IOSDialog;
import com.lantelix.tv.R;
import com.lantelix.tv.utilities.ApiCallback;
import com.lantelix.tv.utilities.ApiRequester;
import com.lantelix.tv.utilities.AppConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioMoreActivity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private AddAudioSubAdapter adapter;
    private SectionModel response;
    /**
     * Paging cursor sent with each request and replaced from every parsed response; a null or
     * empty value stops further fetches.
     */
    private String lastKey="";
    private TextView title;
    private String collectionName;
    private ImageButton back;
    private IOSDialog setIosDialog;
    private ConstraintLayout no_data_layout;
    /**
     * An empty value selects the playlists endpoint, the 2-column grid and the playlist key in
     * responses.
     */
    private String section_id="";
    private String playlistCollectionId="";
    private List<AddAudioSubModel> sectionList= new ArrayList<>();
    /**
     * Stops the scroll listener from starting a second request while one is pending; cleared by
     * handleResponse and by the failure callback.
     */
    private boolean isLoading=false;
    private boolean isFetchDone=false;
    private String section_type="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_more);
        recyclerView = findViewById(R.id.moreRcView);
        title =findViewById(R.id.name_title);
        back=findViewById(R.id.back);
        no_data_layout=findViewById(R.id.no_data_layout);
        //------ get intent data

        section_id=getIntent().getStringExtra("section_id");
        collectionName=getIntent().getStringExtra("collection_name");
        // Replaces the initial empty list with the one from the Intent; the adapter receives this
        // same list, so appends in handleResponse appear after notifyDataSetChanged.
        sectionList= (List<AddAudioSubModel>) getIntent().getSerializableExtra("collection_list");
        lastKey=getIntent().getStringExtra("last_key");
        section_type=getIntent().getStringExtra("section_type");
        title.setText(collectionName);
        back.setOnClickListener(this);

        setIosDialog = new IOSDialog.Builder(this)
                .setCancelable(false)
                .setSpinnerClockwise(false)
                .setMessageContentGravity(8388613)
                .build();


        // Column count: 2 when section_id is empty, 3 when section_type is "circle", otherwise 2.
        if (section_id.isEmpty()){
            recyclerView.setLayoutManager(
                    new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
            );

        }else if (section_type.equals("circle")){
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        }else{
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
        }

        adapter=new AddAudioSubAdapter(sectionList,section_type,this,true);
        recyclerView.setAdapter(adapter);
        setupScrollListener();
    }

    /**
     * Shows the blocking dialog if it is not already up, then posts a body holding lastKey and,
     * for a non-empty section_id, playlistCollectionId.
     */
    private void fetchAudio(String section_id) {
        try {
            if (setIosDialog!=null && !setIosDialog.isShowing()){
                setIosDialog.show();
            }
            JSONObject obj=new JSONObject();
            try {
                if (!section_id.isEmpty()){
                    obj.put("playlistCollectionId",section_id);
                }
                obj.put("lastKey",lastKey);
                Log.d("=====KEY", "KEYBEFORE " + lastKey);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("resp",obj.toString());

            // The empty-id case goes to PLAYLISTS_API and the rest to PLAYLIST_COLLECTION_API.
            // Both callbacks hide the dialog, and only failure shows the response text in a toast.
            ApiRequester.postWithAuth(this, section_id.isEmpty()?AppConstants.PLAYLISTS_API:AppConstants.PLAYLIST_COLLECTION_API, obj, new ApiCallback() {

                @Override
                public void failure(String response) {
                    Log.d("RESP",response);
                    Toast.makeText(AudioMoreActivity.this,""+response,Toast.LENGTH_SHORT).show();
                    isLoading=false;
                    if (setIosDialog!=null && setIosDialog.isShowing()){
                        setIosDialog.cancel();
                    }

                }

                @Override
                public void success(String response) {

                    Log.d("=====RESP",response);
                    if (setIosDialog!=null && setIosDialog.isShowing()){
                        setIosDialog.cancel();
                    }
                    handleResponse(response);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (setIosDialog!=null && setIosDialog.isShowing()){
                setIosDialog.cancel();
            }
            // An exception while building or sending the request hides the dialog and shows the
            // no-data view.
            no_data_layout.setVisibility(View.VISIBLE);

        }
    }

    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The cast holds for all three layouts chosen in onCreate, since GridLayoutManager
                // extends LinearLayoutManager.
                LinearLayoutManager layoutManager= (LinearLayoutManager) recyclerView.getLayoutManager();

                Log.i("scrollCalled","called");

                if (!isLoading) {
                    // Fires when the last visible position is the list's last index, e.g. position
                    // 19 of a 20-item list.
                    if (layoutManager != null && layoutManager.findLastVisibleItemPosition() == sectionList.size() - 1) {
                        //bottom of list!
                        if (lastKey!=null){
                            if (!lastKey.isEmpty()){
                                fetchAudio(section_id);
                                // Set so that later scroll events start no other request until a
                                // response or failure clears it.
                                isLoading=true;

                            }
                        }

                    }
                }


            }
        });

    }



    private void handleResponse(String response) {
        isLoading=false;
        // Gson yields null for an empty body, which shows the no-data view and leaves lastKey
        // unchanged.
        this.response= new Gson().fromJson(response,SectionModel.class);
        if (this.response==null){
            no_data_layout.setVisibility(View.VISIBLE);
            return;
        }

        // The key field read depends on the endpoint used: the playlist last key for an empty
        // section_id, the plain last key otherwise.
        if (section_id.isEmpty()){
            lastKey=this.response.getPlaylistLastKey();

        }else {
            lastKey=this.response.getLastKey();
            Log.d("=====KEY", "KEYAFTER " + lastKey);


        }

        // New playlists are appended after the existing items, so earlier pages stay in place.
        if (this.response.getPlaylists()!=null){
            sectionList.addAll(this.response.getPlaylists());
        }

        adapter.notifyDataSetChanged();
        if (this.response==null){
            no_data_layout.setVisibility(View.VISIBLE);
        }else {
            no_data_layout.setVisibility(View.GONE);
        }


    }

    /**
     * For any request or result code, a returned Intent with extras is relayed. The selection flag
     * (default "no"), sound name, sound id and language (default 0) go onto this activity's own
     * Intent, which is returned as RESULT_OK before finishing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent output = getIntent();
        if (data!=null){
            if (data.getExtras()!=null){
                output.putExtra("isSelected",data.getExtras().getString("isSelected","no"));
                output.putExtra("sound_name",data.getExtras().getString("sound_name"));
                output.putExtra("sound_id",data.getExtras().getString("sound_id"));
                output.putExtra("language",data.getIntExtra("language",0));
                setResult(RESULT_OK,output);
                finish();
                overridePendingTransition(R.anim.in_from_top,R.anim.out_from_bottom);
            }
        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the activity starts finishing, giving the left-to-right exit animation.
        overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:finish(); break;
        }

    }
}
