/*
 * Shows a three-column grid of videos for the hashtag passed in the "tag" extra, fetched page by
 * page from the hashtag videos endpoint and parsed into HomePOJO entries. onCreate sends the first
 * request with an empty cursor. Each response stores the next cursor in lastKey, and a scroll
 * listener asks for the following page once the user nears the end, adding a null footer entry to
 * the shared videos list while it waits. Tapping a cell hands the whole list to the player screen.
 * The use-hashtag button goes through runtime permissions and login, then clears old editor files
 * and opens the video editor with the hashtag as the session key.
 */
package com.lantelix.tv.hashtag;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.samehadar.iosdialog.IOSDialog;
import com.lantelix.tv.R;
import com.lantelix.tv.ChatDatabase;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.user.LoginActivity;
import com.lantelix.tv.utilities.ApiCallback;
import com.lantelix.tv.utilities.ApiRequester;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.AnalyticsHelper;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.videoEditor.VideoEditorActivity;
import com.lantelix.tv.videoPlayer.VideoPlayerActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener only for the use-hashtag button; the back arrow has a separate
 * anonymous listener set in onCreate.
 */
public class HashTagVideosActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView goBackButton;
    TextView titleText;
    ConstraintLayout noDataLayout;
    public RecyclerView recyclerView;
    String hashTag;
    /**
     * Backing list shared with the adapter and handed to the player. While a page is loading, it
     * ends with one null entry that serves as the loading footer, so code that counts real videos
     * must remove that entry first.
     */
    ArrayList<HomePOJO> videos;
    HashTagVideos_Adapter adapter;
    ChatDatabase helper;
    /**
     * Empty before the first page and whenever a response has no "lastKey"; scroll paging only
     * fires while this is non-empty and not "null", the text a JSON null cursor reads as.
     */
    private String lastKey = "";
    /**
     * Blocks further scroll-triggered requests; set once a page request has been sent and cleared
     * at the end of parseVideoList.
     */
    private boolean isLoading = false;
    TextView useHashtagButton,hashtagName;

    ImageView hashtagThumb;
    TextView videoTitleText,totalVideoText,totalVideoNameText;
    IOSDialog loadingDialog;
    private AlertDialog permissionDialog;
    /**
     * Set when the user leaves for the app settings screen from the denial dialog and cleared
     * again in onResume.
     */
    private boolean openedSettings = false;
    /**
     * Ids of list entries already added, so a video that appears on two pages is shown once.
     */
    ArrayList<String> seenVideoIds = new ArrayList<>();
    /**
     * Suffix for the numbered editor files; both cleanup methods advance it and it is never reset,
     * so numbering continues across calls.
     */
    int fileCounter=0;
    /**
     * One code serves two flows: the runtime permission request (answered in
     * onRequestPermissionsResult) and the login screen started for a result (answered in
     * onActivityResult).
     */
    private int permissionRequestCode=2141;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hashtag_related_videos);
        helper=new ChatDatabase(this);
        // The local videos table is recreated on entry and again each time the player is opened.
        helper.recreateVideosTable();
        goBackButton = findViewById(R.id.Goback);
        goBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleText = findViewById(R.id.tv_title);
        recyclerView = findViewById(R.id.recylerview);
        useHashtagButton = findViewById(R.id.tv_use_hashtag);
        hashtagThumb = findViewById(R.id.iv_hashtag_thumb);
        hashtagName = findViewById(R.id.tv_hashtag_name);
        videoTitleText = findViewById(R.id.tv_video_title);
        totalVideoText = findViewById(R.id.tv_total_video);
        totalVideoNameText = findViewById(R.id.tv_total_video_name);
        // Three cells per row; the span lookup below lets one item type take the full row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // the loading footer (view type 1) spans the whole row
                return (adapter.getItemViewType(position) == 1) ? 3 : 1;
            }
        });
        // GridLayoutManager extends LinearLayoutManager, which the scroll listener relies on when
        // it casts.
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        // The tag drives the header text, the request body and the editor session key.
        hashTag = getIntent().getStringExtra("tag");
        hashtagName.setText(hashTag);
        seenVideoIds = new ArrayList<>();
        videos = new ArrayList<>();

        loadingDialog = new IOSDialog.Builder(this)
                .setCancelable(false)
                .setSpinnerClockwise(false)
                .setMessageContentGravity(Gravity.END).build();
        noDataLayout = findViewById(R.id.no_data_layout);
        // The listener is attached before the adapter exists; showLoadingFooter checks the adapter
        // for null, so an early scroll does not touch it.
        setupPagination();

        adapter = new HashTagVideos_Adapter(this, videos, new HashTagVideos_Adapter.OnVideoClickListener() {
            @Override
            public void onVideoClick(int position, HomePOJO video, View v) {
                openVideoPlayer(position);
            }
        });
        recyclerView.setAdapter(adapter);
        seenVideoIds = new ArrayList<>();
        videos.clear();
        // lastKey is still empty here, so this call fetches the first page and shows the blocking
        // dialog.
        loadVideos(lastKey);
        useHashtagButton.setOnClickListener(this);
    }

    private void loadVideos(String cursor) {
       
        // Only the first page (empty cursor, or the "null" text) shows the blocking dialog; later
        // pages show the grid footer instead.
        if (cursor.isEmpty() || cursor.equalsIgnoreCase("null")) {
            loadingDialog.show();
        }
        // The body carries the hashtag and the cursor; an empty cursor asks for the first page.
        JSONObject objSend = new JSONObject();
        try {
            objSend.put("hashtag", hashTag);
            objSend.put("lastKey", cursor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // Loads the shared preferences if no earlier screen has; startRecording and
        // onRequestPermissionsResult also read AppConstants.sharedPrefs directly.
        if (AppConstants.sharedPrefs == null) {
            AppConstants.sharedPrefs = AppHelper.getPreferences(this);
        }
        ApiRequester.postWithAuth(this, AppConstants.hashtagVideosUrl, objSend, new ApiCallback() {
            @Override
            public void failure(String message) {
                // Removes the footer row a scroll-triggered request added, so a failed page does
                // not leave a spinner cell behind.
                hideLoadingFooter();
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.cancel();
                
                Toast.makeText(HashTagVideosActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String response) {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.cancel();
                
                // Parsing, cursor update and adapter notification all happen in parseVideoList.
                parseVideoList(response);
            }
        });
    }

    /**
     * Opens the player at the tapped grid position after a short delay during which the blocking
     * dialog is shown.
     */
    private void openVideoPlayer(int position) {
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        loadingDialog.show();
        // The 100 ms post lets the dialog be drawn before the database reset and the list hand-off
        // run on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    helper.recreateVideosTable();
                    helper.clearVideos();
                    // The player gets the list through AppHelper rather than through the intent;
                    // the extras only carry the source labels and the start position.
                    AppHelper.setHomeVideos(videos);
                    intent.putExtra("sources", "HashTagVideos");
                    intent.putExtra("isFrom", "hashtag");
                    intent.putExtra("position", position);
                    intent.putExtra("allow_profile", "y");
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    
                    // onActivityResult only checks permissionRequestCode, so a result returned
                    // under 12345 is not acted on here.
                    startActivityForResult(intent, 12345);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }


    

    //show loading progressbar when page scroll down
    private void showLoadingFooter() {
        try {
            // The contains(null) check keeps at most one footer entry, however many scroll events
            // arrive before the response.
            if (!videos.contains(null) && adapter != null) {
                videos.add(null);
                adapter.notifyItemInserted(videos.size() - 1);
            }
        } catch (Exception e) {
            
        }
    }

    

    /**
     * Entry point of the use-hashtag button: asks for any missing permissions, sends a logged-out
     * user to login, and otherwise opens the video editor for this hashtag.
     */
    private void startRecording() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // Only the permissions still missing are requested; for example, if only the
                    // camera is granted, the array holds the other three.
                    ArrayList<String> permission=new ArrayList<>();
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                        permission.add(Manifest.permission.CAMERA);
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        permission.add(Manifest.permission.READ_EXTERNAL_STORAGE);

                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                        permission.add(Manifest.permission.RECORD_AUDIO);

                    String[] str=new String[permission.size()];
                    int i=0;
                    for(String s:permission) {
                        str[i]=s;
                        i++;
                    }

                    // The answer arrives in onRequestPermissionsResult under the same code, which
                    // then repeats the login check below.
                    requestPermissions(str, permissionRequestCode);
                } else {
                    try {
                        // Logged in: clear old editor files, set the hashtag as session key, then
                        // open the editor.
                        if (AppConstants.sharedPrefs.getBoolean(AppConstants.loggedInKey, false)) {
                            ensureDirectory();
                            AppConstants.setSessionKey(hashTag);
                            Intent intent = new Intent(this, VideoEditorActivity.class);
                            intent.putExtra("sources", "HashTagVideosActivity");
                            startActivity(intent);
                        } else {
                            Intent loginIntent=new Intent(this,LoginActivity.class);
                            loginIntent.putExtra("sources", "HashTagVideosActivity");
                            // Login is started for a result with the permission code, so a
                            // successful login continues into the editor through onActivityResult.
                            startActivityForResult(loginIntent,permissionRequestCode);
                        }
                        overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Before Android M permissions are granted at install time, so only the login
                // check remains; the directory step and session key run in the other order here,
                // with no shared state between them.
                if (AppConstants.sharedPrefs.getBoolean(AppConstants.loggedInKey, false)) {
                    AppConstants.setSessionKey(hashTag);
                    ensureDirectory();
                    Intent intent = new Intent(this, VideoEditorActivity.class);
                    intent.putExtra("sources", "HashTagVideosActivity");
                    startActivity(intent);
                } else {
                    Intent loginIntent=new Intent(this,LoginActivity.class);
                    loginIntent.putExtra("sources", "HashTagVideosActivity");
                    startActivityForResult(loginIntent,permissionRequestCode);
                }
                overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the app directory exists or was just created. On an existing directory it
     * first removes leftover editor files; a newly created one is empty, so no cleanup is needed.
     */
    private boolean ensureDirectory() {
        try {
            boolean isDirReady;
            File file = new File(AppConstants.appDirPath);
            if (!file.exists()) {
                isDirReady = file.mkdirs();
            } else {
                isDirReady = true;
                deleteTempFiles();
                deleteFilteredVideos();
            }
            return isDirReady;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void setupPagination() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                    // Paging fires when the last visible position is within four of the list end,
                    // nothing is in flight, and a usable cursor exists. Example: with 21 videos,
                    // position 17 or later triggers it, provided lastKey is neither empty nor
                    // "null".
                    if (!isLoading && null != layoutManager && layoutManager.findLastVisibleItemPosition() >= videos.size() - 4 && !lastKey.isEmpty() && !lastKey.equalsIgnoreCase("null")) {
                        // The footer is added before the request so the spinner row appears at
                        // once; parseVideoList or the failure callback removes it.
                        showLoadingFooter();
                        loadVideos(lastKey);
                        // Set after the request is sent; parseVideoList sets it back to false.
                        isLoading = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Assumes the null footer is the last entry, which holds because showLoadingFooter appends it
     * and pages are only appended after it is removed. Example: 22 entries with the footer at 21:
     * removing it leaves size 21, and position 21 is reported removed.
     */
    private void hideLoadingFooter() {
        if (videos.contains(null) && adapter != null) {
            videos.remove(videos.size() - 1);
            int pos = videos.size();
            adapter.notifyItemRemoved(pos);
        }
    }


    // calls itself again while any of the editor's fixed temp files still existed
    public void deleteTempFiles() {
        try {
            // Advanced on every call, including the nested ones, so each pass looks at the next
            // set of numbered files.
            fileCounter++;
            File disVid = new File(AppConstants.outputVideoPath);
            File disVid2 = new File(AppConstants.outputVideoPath2);
            File disAss = new File(AppConstants.audioPath);
            File disFil = new File(AppConstants.filteredPath);
            if (disVid.exists())
                disVid.delete();
            if (disVid2.exists())
                disVid2.delete();
            if (disAss.exists())
                disAss.delete();
            if (disFil.exists())
                disFil.delete();
            
            // Numbered names use the counter as it stands now; on the first call it is 1, giving
            // myvideo1.mp4, speed_video1.mp4 and speed_audio1.mp3.
            File outputVideo = new File(AppConstants.appDirPath + "/myvideo"+fileCounter+".mp4");
            File speedvideo = new File(AppConstants.appDirPath + "/speed_video"+fileCounter+".mp4");
            File speedAudio = new File(AppConstants.appDirPath + "/speed_audio"+fileCounter+".mp3");
            // Built but not deleted in this method.
            File selectedAudio = new File(AppConstants.appDirPath + "/SelectedAudio.aac");
            
            File trimOutput = new File(AppConstants.trimmedVideoPath);
            File trimAudioOutput = new File(AppConstants.trimAudioVideoPath);
            File editorPrevious = new File(AppConstants.editorPreviousPath);
            File editorLast = new File(AppConstants.editorLastPath);
            File filteredFinal = new File(AppConstants.filteredFinalPath);
            
            if (outputVideo.exists())
                outputVideo.delete();
            if (speedvideo.exists()) {
                speedvideo.delete();
            }
            if (speedAudio.exists())
                speedAudio.delete();

            // Each of these five paths is deleted before the nested call, so the nested pass
            // normally finds it gone. The nested call raises the counter; for example, finding the
            // trimmed video on pass 1 makes the next pass check myvideo2.mp4.
            if (trimOutput.exists()) {
                trimOutput.delete();
                deleteTempFiles();
            }
            if (trimAudioOutput.exists()) {
                trimAudioOutput.delete();
                deleteTempFiles();
            }
            if (editorPrevious.exists()) {
                editorPrevious.delete();
                deleteTempFiles();
            }
            if (editorLast.exists()) {
                editorLast.delete();
                deleteTempFiles();
            }
            if (filteredFinal.exists()) {
                filteredFinal.delete();
                deleteTempFiles();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //delete filtered videos
    public void deleteFilteredVideos() {
        try {
            // Shares fileCounter with deleteTempFiles, so the first index checked is one past
            // wherever that method left it. Example: after a single pass of deleteTempFiles the
            // counter is 1, so this checks _2 first.
            fileCounter++;
            File filteredFinal = new File(AppConstants.appDirPath+"/output-filteredfinaledited_"+fileCounter+".mp4");
            if (filteredFinal.exists()) {
                filteredFinal.delete();
                // Keeps going through consecutive indexes and stops at the first missing one; with
                // _2 and _3 present and _4 absent, two files are removed and the counter ends at
                // 4.
                deleteFilteredVideos();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Turns one page response into HomePOJO entries: stores the next cursor, drops the footer,
     * puts the hashtag's original video first on the first page, appends list entries not seen
     * before, then notifies the adapter of only what was added.
     */
    public void parseVideoList(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optString gives an empty string when the key is missing, which stops further scroll
            // paging.
            String lastKey = jsonObject.optString("lastKey");
            this.lastKey = lastKey;
            AnalyticsHelper.trackScreen("KEY", lastKey);
            // The footer must be removed before oldSize is taken; otherwise the new range would
            // start one past the real end.
            hideLoadingFooter();
            HomePOJO file;
            int oldSize = videos.size();
            
            JSONObject usersObject = jsonObject.optJSONObject("users");
            JSONObject jsonSoundObject = jsonObject.optJSONObject("sounds");
            // The original video is added only when the list is empty, so it leads the first page
            // and is skipped on later pages.
            if (jsonObject.has("oriVideo") && videos.size() == 0) {
                JSONObject orivid = jsonObject.getJSONObject("oriVideo");
                if (orivid != null) {
                    file = new HomePOJO();
                    file.video_id = orivid.optString("id");
                    file.video_url = orivid.optString("videoUrl");
                    file.watermarkUrl = orivid.optString("watermarkUrl");
                    file.ctaObject = orivid.optJSONObject("cta");
                    file.hls=orivid.optBoolean("hls");
                    file.thum = orivid.optString("thumbUrl");
                    file.previewUrl = orivid.optString("previewUrl");
                    file.video_description = orivid.optString("description");
                    file.categoryId = orivid.optInt("categoryId");
                    file.fb_id = orivid.optString("userId");
                    file.sound_id = orivid.optString("soundId");
                    file.views = orivid.optString("viewCount");
                    file.like_count = orivid.optString("likeCount");
                    file.share_count = orivid.optString("shareCount");
                    file.video_comment_count = orivid.optString("commentCount");
                    file.video_comment_count = "null";
                    file.privacyMode = orivid.optInt("privacyMode");
                    file.created_date = orivid.optString("createdAt");
                    file.liked = orivid.optBoolean("liked");
                    file.original = "y";
                    
                    // User details are copied only when the video names a user and the users map
                    // holds an object under that id; otherwise the entry keeps just the fields
                    // read above.
                    if (orivid.optString("userId") != null && !orivid.optString("userId").isEmpty() && usersObject != null
                            && usersObject.optJSONObject(orivid.getString("userId")) != null) {
                        JSONObject userObject = usersObject.getJSONObject(orivid.getString("userId"));
                        // add users
                        if (userObject != null) {
                            file.username = userObject.optString("username");
                            file.profile_pic = userObject.optString("profilePic");
                            file.first_name = userObject.optString("firstName");
                            file.last_name = userObject.optString("lastName");
                            file.bio = userObject.optString("bio");
                            // The id from the user object replaces the userId read from the video.
                            file.fb_id = userObject.optString("userId");
                            file.totalVideoCount = userObject.optInt("totalVideoCount");
                            file.followerCount = userObject.optInt("followerCount");
                            file.followingCount = userObject.optInt("followingCount");
                            file.videoLikeCount = userObject.optInt("videoLikeCount");
                            file.famous = userObject.optBoolean("famous");
                            file.badge = userObject.optString("badge");
                            file.followed = userObject.optBoolean("followed");
                            // A present but empty socialUrls object leaves jsocialUrl unset, while
                            // a missing key sets it to an empty string.
                            if(userObject.has("socialUrls")){
                                JSONObject jsonSocialObject = userObject.optJSONObject("socialUrls");
                                if(jsonSocialObject!=null && !jsonSocialObject.toString().equals("{}")) {
                                    file.jsocialUrl = jsonSocialObject.toString();
                                }
                            } else {
                                file.jsocialUrl = "";
                            }
                            file.original = "y";
                        }
                    }
                    // Sound details come from the sounds map keyed by soundId, and the sound
                    // object's own id replaces the one read from the video.
                    if (orivid.optString("soundId") != null && !orivid.optString("soundId").isEmpty() && jsonSoundObject != null
                            && jsonSoundObject.optJSONObject(orivid.getString("soundId")) != null) {
                        JSONObject soundObject = jsonSoundObject.getJSONObject(orivid.getString("soundId"));
                        if (soundObject != null) {
                            file.sound_name = soundObject.optString("name");
                            file.sound_id = soundObject.optString("id");
                            file.sound_pic = soundObject.optString("thumbUrl");
                        }
                    }
                    videos.add(file);
                }
            }
            // getJSONArray throws when "list" is missing; the catch at the end only logs, so
            // nothing after this point runs for that response.
            JSONArray listArray = jsonObject.getJSONArray("list");
            if (listArray.length() > 0) {
                // Any non-empty page hides the empty-state view; it is shown again only if the
                // list is still empty after parsing.
                noDataLayout.setVisibility(View.GONE);
                for (int n = 0; n < listArray.length(); n++) {
                    JSONObject obj = listArray.optJSONObject(n);
                    file = new HomePOJO();
                    file.video_id = obj.optString("id");
                    file.video_url = obj.optString("videoUrl");
                    file.watermarkUrl = obj.optString("watermarkUrl");
                    file.ctaObject = obj.optJSONObject("cta");
                    file.thum = obj.optString("thumbUrl");
                    file.previewUrl = obj.optString("previewUrl");
                    file.video_description = obj.optString("description");
                    file.categoryId = obj.optInt("categoryId");
                    // Overwritten by the user object's id when the user lookup below succeeds.
                    file.fb_id = obj.optString("userId");
                    file.hls=obj.optBoolean("hls");
                    file.categoryId=obj.optInt("categoryId");
                    file.sound_id = obj.optString("soundId");
                    file.views = obj.optString("viewCount");
                    file.like_count = obj.optString("likeCount");
                    file.share_count = obj.optString("shareCount");
                    file.taggedUsers = obj.optJSONObject("taggedUsers");
                    file.video_comment_count = obj.optString("commentCount");
                    file.video_comment_count = "null";
                    file.privacyMode = obj.optInt("privacyMode");
                    file.reaction = obj.optInt("reaction");
                    file.reactionUrl = obj.optString("reactionUrl");
                    file.reactionCount = obj.optInt("reactionCount");
                    file.created_date = obj.optString("createdAt");
                    file.originalVideoId = obj.optString("originalVideoId");
                    file.liked = obj.optBoolean("liked");

                    if (obj.optString("userId") != null && !obj.optString("userId").isEmpty() && usersObject != null
                            && usersObject.optJSONObject(obj.getString("userId")) != null) {
                        JSONObject userObject = usersObject.getJSONObject(obj.getString("userId"));
                        // add users
                        if (userObject != null) {
                            file.username = userObject.optString("username");
                            file.profile_pic = userObject.optString("profilePic");
                            file.first_name = userObject.optString("firstName");
                            file.last_name = userObject.optString("lastName");
                            file.bio = userObject.optString("bio");
                            file.fb_id = userObject.optString("userId");
                            file.totalVideoCount = userObject.optInt("totalVideoCount");
                            file.followerCount = userObject.optInt("followerCount");
                            file.followingCount = userObject.optInt("followingCount");
                            file.videoLikeCount = userObject.optInt("videoLikeCount");
                            file.famous = userObject.optBoolean("famous");
                            file.badge = userObject.optString("badge");
                            file.followed = userObject.optBoolean("followed");
                            if(userObject.has("socialUrls")){
                                JSONObject jsonSocialObject = userObject.optJSONObject("socialUrls");
                                if(jsonSocialObject!=null && !jsonSocialObject.toString().equals("{}")) {
                                    file.jsocialUrl = jsonSocialObject.toString();
                                }
                            } else {
                                file.jsocialUrl = "";
                            }
                            // An entry keeps "n" only when its user was found; otherwise original
                            // keeps whatever value HomePOJO starts with.
                            file.original = "n";
                        }
                    }
                    if (obj.optString("soundId") != null && !obj.optString("soundId").isEmpty() && jsonSoundObject != null
                            && jsonSoundObject.optJSONObject(obj.getString("soundId")) != null) {
                        JSONObject soundObject = jsonSoundObject.getJSONObject(obj.getString("soundId"));
                        if (soundObject != null) {
                            file.sound_name = soundObject.optString("name");
                            file.sound_id = soundObject.optString("id");
                            file.sound_pic = soundObject.optString("thumbUrl");
                        }
                    }
                    // Only list entries are recorded in seenVideoIds; the original video's id is
                    // never added, so a list entry with that id is still appended.
                    if(seenVideoIds==null){
                        seenVideoIds = new ArrayList<>();
                    }
                    // Duplicates are skipped silently; for example, a page of 18 items with 3
                    // already seen adds 15.
                    if(!seenVideoIds.contains(file.video_id)) {
                        seenVideoIds.add(file.video_id);
                        videos.add(file);
                    }
                }
            }

            if (adapter!=null) {
                // The first page refreshes the whole grid; later pages report only the appended
                // range. Example: oldSize 21 and 15 new entries gives an insert of 15 at position
                // 21, and a page of only duplicates inserts 0.
                if (oldSize == 0) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyItemRangeInserted(oldSize, videos.size() - oldSize);
                }
            }
            // Reached only when parsing succeeds, which re-enables scroll paging.
            isLoading = false;


            // Checked after appending, so an empty first page with no original video shows the
            // empty-state view.
            if (videos.size() == 0)
                noDataLayout.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Shown when any requested permission is denied; the positive button opens this app's system
     * details page, where permissions can be changed.
     */
    public void showPermissionDeniedDialog() {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
            alertDialog.setMessage("You need to allow permissions to record video");
            alertDialog.setPositiveButton("Open Settings", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();
                        // Marks that the user left for settings; onResume clears the flag on
                        // return.
                        openedSettings = true;
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            permissionDialog = alertDialog.create();
            permissionDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == permissionRequestCode) {
            // A successful login goes straight to the editor without checking permissions again;
            // on Android M and later, startRecording only reaches login once every permission is
            // granted.
            if (resultCode == RESULT_OK) {
                ensureDirectory();
                AppConstants.setSessionKey(hashTag);
                // Records the recording start together with the stored deeplink source.
                AppHelper.logAnalyticsEvent("StartedRecording","Deeplink","","",AppConstants.deeplinkSource,"","HashTagVideosActivity","HashTagVideosActivity","","","","","","",false);
                Intent intent = new Intent(this, VideoEditorActivity.class);
                intent.putExtra("sources", "HashTagVideosActivity");
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
            }
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if (view == useHashtagButton) {
                startRecording();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (requestCode == permissionRequestCode) {
                boolean denied = false;
                // An empty grantResults array, as when the request is interrupted, leaves denied
                // false, so the flow goes on as if all were granted.
                if (grantResults.length > 0) {
                    for (int i=0;i<grantResults.length;i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            // Only the first denied permission is logged, because the loop breaks
                            // on it.
                            AppHelper.logAnalyticsEvent("PermissionDenied","",""+permissions[i],"",AppConstants.deeplinkSource,"","HashTagVideosActivity","","","","","","","",false);
                            denied = true;
                            break;
                        }
                    }
                }
                if (denied) {
                    showPermissionDeniedDialog();
                } else {
                    // Same login branch as in startRecording, so a logged-out user comes back
                    // through onActivityResult.
                    if (AppConstants.sharedPrefs.getBoolean(AppConstants.loggedInKey, false)) {
                        ensureDirectory();
                        AppConstants.setSessionKey(hashTag);
                        Intent intent = new Intent(this, VideoEditorActivity.class);
                        intent.putExtra("sources", "HashTagVideosActivity");
                        startActivity(intent);
                    } else {
                        Intent loginIntent=new Intent(this,LoginActivity.class);
                        loginIntent.putExtra("sources", "HashTagVideosActivity");
                        startActivityForResult(loginIntent,permissionRequestCode);
                    }
                    overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (openedSettings) {
            openedSettings = false;
        }
    }

}
