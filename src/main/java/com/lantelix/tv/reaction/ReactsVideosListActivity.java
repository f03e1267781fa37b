/*
 * Shows the reactions recorded for one original video: a header with that video, its poster and a
 * summary line, then the first three reactions in fixed slots and the rest in a three-column grid.
 * onCreate reads the intent extras, wires the views and calls loadVideos, whose response goes to
 * showVideoDetails. Scrolling the outer scroll view to its bottom calls fetchReactionData, and
 * parseVideoList appends each further page while lastKey is usable. videoIds, videoList and
 * visibleVideos are shared by both parsers and by openVideoPlayer, which maps a grid position back
 * into videoList. The make-reaction button goes through permission checks and login before
 * VideoEditorActivity opens.
 */
package com.lantelix.tv.reaction;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.gmail.samehadar.iosdialog.IOSDialog;
import com.lantelix.tv.R;
import com.lantelix.tv.ChatDatabase;
import com.lantelix.tv.hashtag.HashTagItem;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.home.VideoStats;
import com.lantelix.tv.homePages.HomeActivity;
import com.lantelix.tv.profile.UserProfileFragment;
import com.lantelix.tv.user.LoginActivity;
import com.lantelix.tv.utilities.ApiCallback;
import com.lantelix.tv.utilities.ApiRequester;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.LoadCallback;
import com.lantelix.tv.videoEditor.VideoEditorActivity;
import com.lantelix.tv.videoPlayer.VideoPlayerActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that also acts as the click listener for the make-reaction button and the poster row;
 * the other views get their own anonymous listeners in onCreate.
 */
public class ReactsVideosListActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Grid of reactions backed by visibleVideos; it holds only reactions after the first three of
     * the initial response.
     */
    public RecyclerView recyclerView;

    /**
     * noDataLayout is shown when the initial response has no reactions; layoutOne to layoutThree
     * are the three fixed slots above the grid.
     */
    RelativeLayout noDataLayout,layoutOne,layoutTwo,layoutThree;
    /**
     * Backing list for the grid adapter. showVideoDetails skips the first three reactions here,
     * and parseVideoList appends every new page item, so grid index N is videoList index N + 3
     * when the first page held three or more items.
     */
    ArrayList<HomePOJO> visibleVideos=new ArrayList<>();
    TextView titleText,userNameText,totalVideoName,nameOne,viewCountOne,descriptionOne,nameThree,
            nameTwo,descriptionTwo,viewCountTwo,descriptionThree,viewCountThree,summaryText,
            reactionDescription,totalVideo,makeReactionButton,reactVideoName;
    ImageView backButton,reactVideoThumb,thumbOne,thumbTwo,thumbThree;
    LinearLayout threeVideosLayout;
    RelativeLayout userInfoLayout,videoFrame;
    CircleImageView profileImage;
    /**
     * Non-cancelable spinner built in onCreate before loadVideos runs, because loadVideos and
     * openVideoPlayer call show on it without a null check.
     */
    IOSDialog progressDialog;

    /**
     * Every reaction in the order received, including the three slot videos; openVideoPlayer hands
     * this list to the player, so player positions index into it.
     */
    ArrayList<HomePOJO> videoList;
    ReactionVideos_Adapter adapter;
    private NestedScrollView scrollView;
    private String categoryName, viewsText, reactionLabel;
    /**
     * Its videos table is recreated and cleared before each list-based player launch.
     */
    private ChatDatabase playerController;
    /**
     * Id of the video whose reactions are listed; sent as originalVideoId by both list requests
     * and to the editor, and replaced by fetchVideoInfo when that runs.
     */
    String videoId;
    /**
     * Paging cursor from the last response; starts empty, and the scroll listener pages only while
     * it is neither empty nor the text "null", which optString gives for a JSON null.
     */
    private String  originalVideoId,lastKey="";
    /**
     * Blocks a second page request while one is in flight; set after fetchReactionData and cleared
     * by its failure callback and by both parsers.
     */
    private boolean isLoading = false;
    /**
     * profileUser is the original video's poster, filled by showVideoDetails and opened when the
     * poster row is tapped; sourceVideo comes from the "data" extra and decides what the
     * make-reaction button does.
     */
    private HomePOJO profileUser=new HomePOJO(), sourceVideo;
    private boolean openedSettings=false;
    /**
     * Defaults copied into each parsed model, then replaced when the response's sounds map has an
     * entry for that model's soundId.
     */
    private String soundName,soundPic;
    private String videoUrl;
    /**
     * A RESULT_OK for this request code makes onActivityResult create the app's video directory.
     */
    private int videoRequestCode = 374;
    int position;
    /**
     * Ids already placed in videoList; both parsers skip a video whose id is here, so an item
     * returned twice is shown once.
     */
    ArrayList<String> videoIds=new ArrayList<>();
    /**
     * Settings dialog shown while permissions are requested; onRequestPermissionsResult dismisses
     * it on success or checks whether it is still showing.
     */
    private AlertDialog permissionDialog;
    private boolean pendingRefresh=false;
    /**
     * Topic fields default to empty and are overwritten only by matching intent extras; they are
     * forwarded to the player, the editor and the upload event.
     */
    private String topicId="",topicName="",startDate="",endDate="";
    /**
     * From the "reactioncount" extra, 0 when absent; only used to build reactionLabel.
     */
    private int reactionCount;

    /**
     * Requests the next page of reactions after lastKey and passes the body to parseVideoList,
     * which appends to the lists and refreshes the adapter.
     */
    private void fetchReactionData(){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("originalVideoId",videoId);
            jsonObject.put("lastKey",lastKey);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        // Logged-in users get the authenticated variant of the endpoint; the flag is read from
        // shared preferences, which onCreate has set up by this point.
        String API_URL=AppConstants.reactionsListUrl;
        if (AppConstants.sharedPrefs.getBoolean(AppConstants.loggedInKey, false)) {
            API_URL = AppConstants.reactionsListAuthUrl;
        }
        ApiRequester.postWithAuth(this, API_URL, jsonObject, new ApiCallback() {
            @Override
            public void failure(String message) {
                // Clearing isLoading on failure lets the next scroll to the bottom try the same
                // page again.
                if(progressDialog!=null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                isLoading = false;
                Toast.makeText(ReactsVideosListActivity.this,message,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String  response) {
                parseVideoList(response);
            }
        });
    }

    /**
     * Loads the header data and the first page of reactions in one request; the response goes to
     * showVideoDetails, which rebuilds the adapter.
     */
    private void loadVideos() {
        progressDialog.show();
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("originalVideoId",videoId);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        // Makes sure preferences exist before the login flag is read below.
        if (AppConstants.sharedPrefs==null){
            AppConstants.sharedPrefs= AppHelper.getPreferences(this);
        }
        String API_URL=AppConstants.reactionsDetailUrl;
        if (AppConstants.sharedPrefs.getBoolean(AppConstants.loggedInKey, false)) {
            API_URL = AppConstants.reactionsDetailAuthUrl;
        }
        ApiRequester.postWithAuth(this, API_URL, jsonObject, new ApiCallback() {
            @Override
            public void failure(String message) {
                if(progressDialog!=null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                // On failure the three fixed slots would stay empty, so the block is hidden.
                threeVideosLayout.setVisibility(View.GONE);
                Toast.makeText(ReactsVideosListActivity.this,message,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String  response) {
                if(progressDialog!=null && progressDialog.isShowing())
                {
                    progressDialog.cancel();
                }
                showVideoDetails(response);
            }
        });
    }

    /**
     * Opens the profile of the given user inside this activity, or refreshes the home navigation
     * when that user is the one logged in.
     */
    private void openUserProfile(HomePOJO user, boolean backAnimation)
    {
        // The stored user id defaults to "0" when absent, so a user whose fb_id matches the saved
        // id takes the refresh branch and no fragment is added.
        if (AppConstants.sharedPrefs.getString(AppConstants.userIdKey, "0").equals(user.fb_id)) {
            HomeActivity.navigationController.refresh();
        }
        else {
            // The fragment's load callbacks call this activity's own onPause and onResume directly
            // while the profile loads.
            Fragment oyeProfileFragment = new UserProfileFragment(new LoadCallback() {
                @Override
                public void onLoadStart() {
                    onPause();
                }

                @Override
                public void onLoadFinish(Bundle bundle) {
                    onResume();
                }
            });
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // backAnimation selects a sideways slide; otherwise the fragment slides up from the
            // bottom, with matching reverse animations for the back press.
            if (!backAnimation) {
                fragmentTransaction.setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_top, R.anim.in_from_top, R.anim.out_from_bottom);
            }
            else {
                fragmentTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
            }

            Bundle bundle = new Bundle();
            bundle.putString("user_id", user.fb_id);
            // Full name is first and last name joined by one space, for example "Ann" and "Lee"
            // give "Ann Lee".
            bundle.putString("user_name", user.first_name + " " + user.last_name);
            bundle.putString("user_pic", user.profile_pic);
            bundle.putString("nopadding", "");
            oyeProfileFragment.setArguments(bundle);
            // Adding the transaction to the back stack lets back remove the profile and return to
            // the list.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.replace(R.id.MainMenuFragment, oyeProfileFragment).commit();
        }
    }

    /**
     * Opens the player over the whole videoList, starting at the tapped reaction; pos is a slot
     * index 0 to 2 when isFromThreeLayout is true, else a grid position.
     */
    private void openVideoPlayer(int pos, boolean isFromThreeLayout) {
        Intent intent = new Intent(this, VideoPlayerActivity.class);

        progressDialog.show();

        // The work runs 100 ms later on a Handler created on the UI thread, after the spinner has
        // been shown.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                position = pos;
                try {
                    // The player's videos table is rebuilt and emptied so it starts without rows
                    // from a previous launch.
                    playerController.recreateVideosTable();
                    playerController.clearVideos();

                    // the first three videos are shown separately above the grid
                    if (!isFromThreeLayout){
                        position= pos + 3;
                    }

                    // The list goes to the player through AppHelper rather than as an intent
                    // extra; only the start position travels in the intent.
                    AppHelper.setHomeVideos(videoList);

                    intent.putExtra("sources", "SoundRelatedVideosActivity");
                    intent.putExtra("position", position);
                    intent.putExtra("isFrom","soundVideos");
                    intent.putExtra("topic_id", topicId);
                    intent.putExtra("topic_name", topicName);
                    intent.putExtra("is_parent_video", "false");
                    intent.putExtra("start_date", startDate);
                    intent.putExtra("end_date", endDate);
                    intent.putExtra("allow_profile", "y");
                    // The spinner is dismissed here only on the success path; if a step above
                    // throws, the exception is printed.
                    progressDialog.dismiss();
                    startActivityForResult(intent, 12345);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    /**
     * Starts recording a reaction: with camera, both storage permissions and microphone granted,
     * opens the editor for a logged-in user or LoginActivity otherwise; missing permissions are
     * requested with code 1100 and handled in onRequestPermissionsResult.
     */
    private void requestPermissionsAndRecord() {
        try {
            // Below Android 6 permissions come with the install, so the else branch goes straight
            // to the login or editor step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                        ) {
                    try {
                        if (AppConstants.sharedPrefs.getBoolean(AppConstants.loggedInKey, false)) {
                            openVideoEditor();
                        }
                        else {
                            // Login uses request code 300; onActivityResult opens the editor when
                            // it returns RESULT_OK.
                            Intent it = new Intent(ReactsVideosListActivity.this, LoginActivity.class);
                            it.putExtra("sources", "HomeActivity");
                            startActivityForResult(it, 300);
                            overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                        }

                        overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
                else {
                    // The settings dialog is shown together with the system request and stays up
                    // until onRequestPermissionsResult dismisses it or the user closes it.
                    showPermissionDialog();
                    // Only the missing permissions are requested; for example, with just
                    // RECORD_AUDIO denied the array below has one entry.
                    List<String> permissionList=new ArrayList<>();
                    if (checkSelfPermission(Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(Manifest.permission.CAMERA);
                    }
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(Manifest.permission.RECORD_AUDIO);
                    }
                    // Copies the list into an array of exactly its size, as requestPermissions
                    // takes an array.
                    String[] permissionArray=new String[permissionList.size()];
                    int index=0;
                    for (String s:permissionList){
                        permissionArray[index]=s;
                        index++;
                    }
                    requestPermissions(permissionArray, 1100);
                }
            }
            else {
                if (AppConstants.sharedPrefs.getBoolean(AppConstants.loggedInKey, false)) {
                    openVideoEditor();
                }
                else {
                    Intent it = new Intent(ReactsVideosListActivity.this, LoginActivity.class);
                    it.putExtra("sources", "HomeActivity");
                    startActivityForResult(it, 300);
                    overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                }

                overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the app's video directory with any missing parents; returns true when it already
     * exists, otherwise whatever mkdirs reports, which is false if creation fails.
     */
    private boolean createVideoDirectory() {
        File videoDir = new File(AppConstants.appDirPath);
        // have the object build the directory structure, if needed.
        if (!videoDir.exists()) {
            return videoDir.mkdirs();
        }
        return true;
    }

    /**
     * Hooks paging to the outer scroll view; the RecyclerView listener added here only forwards to
     * the base class.
     */
    private void setupScrollListeners() {
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // on scroll change we are checking when users scroll as bottom.
                if (scrollY > oldScrollY) {
                    Log.i("sdsd", "Scroll DOWN");
                }
                if (scrollY < oldScrollY) {
                    //User scrolls up
                    Log.i("sdsd", "Scroll UP");
                }
                if (scrollY == 0) {
                    //User at top
                    Log.i("sdsd", "TOP SCROLL");
                }

               // Distance between the bottom of the scroll view's last child and the bottom of the
               // visible area; for example a child bottom of 2400 with height 800 and scrollY 1600
               // gives 0, meaning the end is reached.
               int diff = (v.getChildAt(v.getChildCount() - 1).getBottom() - (v.getHeight() + v.getScrollY()));

                if (diff == 0) {
                    // isLoading is set in the same call, so further scroll events at the bottom do
                    // not start a second request before this one answers.
                    if (!isLoading && !lastKey.isEmpty() && !lastKey.equalsIgnoreCase("null")) {
                        fetchReactionData();
                        isLoading = true;
                    }
                }
            }
        });

        // Adds no behaviour of its own; loading more pages is driven by the scroll view listener
        // above.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }
    /**
     * Queues an event through AppHelper whose id is the given label, whose name is the topic
     * fields as JSON text, with description "opinion" and an empty url; callers here pass
     * "video_upload".
     */
    private void submitVideoUpload(String video_upload,String topicId,String topicName,String startDate,String endDate) {
        VideoStats eventLog = new VideoStats();
        eventLog.setId(video_upload);
        JSONObject extraAttributes= new JSONObject();

        // Keys written: topic_id, hashtags (from topicName), start_date and end_date, for example
        // {"topic_id":"","hashtags":"",...} when no topic extras were given.
        try {
            extraAttributes.put("topic_id",topicId);
            extraAttributes.put("hashtags",topicName);
            extraAttributes.put("start_date",startDate);
            extraAttributes.put("end_date",endDate);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        eventLog.setName(extraAttributes.toString());
        eventLog.setDescription("opinion");
        eventLog.setUrl("");
        AppHelper.startEventUpload(this,eventLog);
    }
    /**
     * Fetches one video's details (video only, no user or sound block) into videoModel and, when
     * openRecorder is true, continues into the permission and recording flow.
     */
    public void fetchVideoInfo(Activity activity, HomePOJO videoModel, String video_id, boolean openRecorder) {
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("videoId",video_id);
            jsonObject.put("user",false);
            jsonObject.put("sound",false);
            jsonObject.put("video",true);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        String API_URL=AppConstants.videoDetailUrl;
        if (AppConstants.sharedPrefs.getBoolean(AppConstants.loggedInKey, false)) {
            API_URL = AppConstants.videoDetailAuthUrl;
        }
        // The request uses the passed activity, but the failure toast is shown on this activity.
        ApiRequester.postWithAuth(activity, API_URL, jsonObject, new ApiCallback() {
            @Override
            public void failure(String message) {
                Log.d("tag",message);
                Toast.makeText(ReactsVideosListActivity.this,message,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject video = jsonObject.optJSONObject("video");
                    // When the response has no "video" object the model keeps whatever it already
                    // held, and videoId below is set from that.
                    if (video != null) {
                        // Stores the fetched video's own originalVideoId in the activity field as
                        // well as in the model.
                        originalVideoId=video.optString("originalVideoId");
                        videoModel.privacyMode = video.optInt("privacyMode");
                        videoModel.reaction =video.optInt("reaction");
                        videoModel.reactionUrl=video.optString("reactionUrl");
                        videoModel.reactionCount=video.optInt("reactionCount");
                        videoModel.like_count=video.optString("likeCount");
                        videoModel.share_count=video.optString("shareCount");
                        videoModel.video_comment_count=video.optString("commentCount");
                        videoModel.originalVideoId =video.optString("originalVideoId");
                        videoModel.taggedUsers=video.optJSONObject("taggedUsers");
                        videoModel.video_id = video.optString("id");
                        videoModel.liked = video.optBoolean("liked");
                        videoModel.video_url = video.optString("videoUrl");
                        videoModel.video_description = video.optString("description");
                        videoModel.thum = video.optString("thumbUrl");
                        videoModel.created_date = video.optString("createdAt");
                        videoModel.sound_id = video.optString("soundId");
                        videoModel.fb_id = video.optString("userId");
                        videoModel.video_comment_count="null";
                    }
                    // From here on the editor and any list request use the fetched video's id, so
                    // the reaction is recorded against it.
                    videoId=videoModel.video_id;
                    if (openRecorder) {
                        requestPermissionsAndRecord();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Parses one further page: the "list" array, plus "users" and "sounds" maps keyed by id and
     * the next "lastKey"; new items go to both videoList and visibleVideos, then the adapter is
     * refreshed.
     */
    public void parseVideoList(String response) {
        try {
            if(progressDialog!=null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }

            JSONObject jsonObject=new JSONObject(response);
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            JSONObject users = jsonObject.optJSONObject("users");
            JSONObject sounds = jsonObject.optJSONObject("sounds");

            // A response with no lastKey gives an empty string, which stops further paging in the
            // scroll listener.
            lastKey=jsonObject.optString("lastKey");
            // With no list the loop is skipped, but the adapter refresh and the isLoading reset
            // still run.
            if (jsonArray!=null)
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject video = jsonArray.optJSONObject(i);
                HomePOJO videoModel = new HomePOJO();
                videoModel.original = video.optString("original");
                videoModel.fb_id = video.optString("userId");
                videoModel.liked = video.optBoolean("liked");
                videoModel.like_count = video.optString("likeCount");
                videoModel.share_count = video.optString("shareCount");
                videoModel.video_comment_count = video.optString("commentCount");
                videoModel.privacyMode = video.optInt("privacyMode");
                videoModel.reaction = video.optInt("reaction");
                videoModel.views=video.optString("viewCount");
                videoModel.reactionCount = video.optInt("reactionCount");
                videoModel.reactionUrl = video.optString("reactionUrl");
                videoModel.taggedUsers = video.optJSONObject("taggedUsers");
                videoModel.sound_id = video.optString("soundId");
                videoModel.sound_name = soundName;
                videoModel.sound_pic=soundPic;
                videoModel.hls = video.optBoolean("hls");
                videoModel.video_id = video.optString("id");
                videoModel.video_url = video.optString("videoUrl");
                videoModel.thum = video.optString("thumbUrl");
                videoModel.created_date = video.optString("createdAt");
                videoModel.video_description = video.optString("description");
                videoModel.originalVideoId=video.optString("originalVideoId");
                // Each key of tagsTopicId is a tag name and its value the topic id, so
                // {"dance":"t1"} becomes one HashTagItem named dance with id t1.
                if (video.has("tagsTopicId")){
                    JSONObject tagsJSonObject=video.getJSONObject("tagsTopicId");
                    Iterator<String> keys=tagsJSonObject.keys();
                    List<HashTagItem> tags=new ArrayList<>();
                    while (keys.hasNext()) {
                        HashTagItem model=new HashTagItem();
                        String key =keys.next();
                        String value=tagsJSonObject.optString(key);
                        model.setName(key);
                        model.setId(value);
                        tags.add(model);
                    }
                    videoModel.setTopicIdModelList(tags);
                }
                // User fields are filled only when the video has a non-empty userId and the users
                // map holds that id; fb_id is then taken from the user object.
                if (video.optString("userId") != null && !video.optString("userId").isEmpty() && users != null && users.optJSONObject(video.getString("userId")) != null) {
                    JSONObject user = users.getJSONObject(video.getString("userId"));
                    if (user != null) {
                        videoModel.username = user.optString("username");
                        videoModel.profile_pic = user.optString("profilePic");
                        videoModel.first_name = user.optString("firstName");
                        videoModel.last_name = user.optString("lastName");
                        videoModel.bio = user.optString("bio");
                        videoModel.fb_id = user.optString("userId");
                        videoModel.totalVideoCount = user.optInt("totalVideoCount");
                        videoModel.followerCount = user.optInt("followerCount");
                        videoModel.followingCount = user.optInt("followingCount");
                        videoModel.videoLikeCount = user.optInt("videoLikeCount");
                        videoModel.famous = user.optBoolean("famous");
                        videoModel.followed = user.optBoolean("followed");
                        // socialUrls is kept as JSON text only when it is a non-empty object;
                        // without the key it becomes empty, and an empty object leaves the model's
                        // current value.
                        if (user.has("socialUrls")) {
                            JSONObject socialUrls = user.optJSONObject("socialUrls");
                            if (socialUrls != null && !socialUrls.toString().equals("{}")) {
                                videoModel.jsocialUrl = socialUrls.toString();
                            }
                        }
                        else{
                            videoModel.jsocialUrl="";
                        }
                    }
                }
                // A matching sound entry overrides the soundName and soundPic defaults set above.
                if (video.optString("soundId") != null && !video.optString("soundId").isEmpty() && sounds != null && sounds.optJSONObject(video.getString("soundId")) != null) {
                    JSONObject sound = sounds.getJSONObject(video.getString("soundId"));
                    if (sound != null) {
                        videoModel.sound_name = sound.optString("name");
                        videoModel.sound_id = sound.optString("id");
                        videoModel.sound_pic = sound.optString("thumbUrl");
                    }
                }
                if(videoIds==null){
                    videoIds=new ArrayList<>();
                }
                // Paged items are appended to both lists together, which keeps the
                // grid-to-videoList offset used by openVideoPlayer.
                if (!videoIds.contains(videoModel.video_id)) {
                    videoIds.add(videoModel.video_id);
                    videoList.add(videoModel);
                    visibleVideos.add(videoModel);
                }
            }

            // The adapter is updated with the same visibleVideos list it already holds.
            if(adapter!=null){
                adapter.updateVideos(visibleVideos);
            }
            isLoading = false;
        } catch (final JSONException e) {

            e.printStackTrace();
        }

    }

    /**
     * Fills the screen from the initial response: "origVideo" for the header, "userDetails" for
     * the poster row, and "data" holding "list", "users", "sounds", "lastKey" and "categories".
     */
    public void showVideoDetails(String response) {
        try {
            if(progressDialog!=null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            JSONObject jsonObject = new JSONObject(response);

            HomePOJO videoModel;
            JSONObject userDetails = jsonObject.optJSONObject("userDetails");
            JSONObject origVideo = jsonObject.optJSONObject("origVideo");
            JSONObject videosdata = jsonObject.optJSONObject("data");
            JSONArray videoArray = new JSONArray();
            if (origVideo != null) {
                Glide.with(this).load(origVideo.optString("thumbUrl")).into(reactVideoThumb);
                reactionDescription.setText(origVideo.optString("description"));
                // viewCount is parsed as a long and formatted by AppHelper with " views" appended;
                // the result is the middle part of the summary line.
                viewsText=AppHelper.formatCompactCountWithSpace(Long.parseLong(origVideo.optString("viewCount")))+" views";

                // Any failure in the category lookup, such as a missing data or categories entry,
                // is printed and leaves categoryName as it was.
                try {
                    JSONArray categoriesArray = videosdata.optJSONArray("categories");
                    for (int i=0;i<categoriesArray.length();i++){
                        JSONObject categoryObject=categoriesArray.optJSONObject(i);
                        // Compared as text, so a categoryId of 7 matches a category whose id is
                        // "7"; when several match, the last one wins.
                        if (categoryObject.optString("id").equalsIgnoreCase(String.valueOf(origVideo.optInt("categoryId")))){
                            categoryName=categoryObject.optString("name");
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // A missing category becomes empty text, so the summary reads "Posted in  • ..." with
            // nothing coloured in the first span.
            if (TextUtils.isEmpty(categoryName))
            {
                categoryName="";
            }

            // The summary reads "Posted in <category> • <views> • <reactionLabel>"; the spans
            // below colour the category and the reaction label.
            String fullString="Posted in "+categoryName+" • "+viewsText+" • "+reactionLabel;
            SpannableString descColorString = new SpannableString(fullString);
            // "Posted in " is 10 characters, so with category "Music" the first span covers
            // characters 10 to 15.
            descColorString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_color)), "Posted in ".length(),
                    ("Posted in "+categoryName).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The second span starts right after the second " • " and runs for reactionLabel's
            // length to the end of the string.
            descColorString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_color)),
                    ("Posted in "+categoryName+" • "+viewsText+" • ").length(),
                    ("Posted in "+categoryName+" • "+viewsText+" • ").length()+reactionLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            summaryText.setText(descColorString);

            JSONObject users = null;
            JSONObject sounds=null;
            // The page list is copied into videoArray so the slot code and the loop below read one
            // array, which stays empty when "data" is missing.
            if (videosdata!=null)
            {
                lastKey=videosdata.optString("lastKey");
                JSONArray jsonArray = videosdata.optJSONArray("list");
                users = videosdata.optJSONObject("users");
                sounds = videosdata.optJSONObject("sounds");

                if (jsonArray!=null){
                    for (int i=0;i<jsonArray.length();i++)
                    {
                        videoArray.put(jsonArray.getJSONObject(i));
                    }
                }
            }

            if (userDetails!=null)
            {
                profileUser.fb_id = userDetails.optString("userId") ;
                profileUser.first_name = userDetails.optString("firstName");
                profileUser.last_name = userDetails.optString("lastName") ;
                profileUser.profile_pic = userDetails.optString("profilePic") ;
                // The picture is loaded only when the value is neither empty nor the text "null";
                // otherwise the view keeps its current image.
                if (!userDetails.optString("profilePic").isEmpty() && !userDetails.optString("profilePic").equalsIgnoreCase("null")) {
                    Glide.with(this).load(userDetails.optString("profilePic")).skipMemoryCache(true).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE).placeholder(getResources().getDrawable(R.drawable.profile_image_placeholder)).centerCrop()).into(profileImage);
                }
                // Missing names default to "null", and "null" or empty becomes "", so a first name
                // "Ann" with no last name shows "Ann ".
                String firstName=userDetails.optString("firstName","null");
                if (firstName.equalsIgnoreCase("null") || firstName.equalsIgnoreCase("")){
                    firstName="";
                }
                String lastName=userDetails.optString("lastName","null");
                if (lastName.equalsIgnoreCase("null") || lastName.equalsIgnoreCase("")){
                    lastName="";
                }
                userNameText.setText(firstName+" "+lastName);
                reactVideoName.setText(firstName+" "+lastName);
            }
            else {
                userInfoLayout.setVisibility(View.GONE);
            }

            // optJSONObject returns null past the end of the array, so with two reactions slots
            // one and two are filled and layoutThree is hidden.
            if (videoArray.length() > 0) {
                noDataLayout.setVisibility(View.GONE);
                if (videoArray.optJSONObject(0)!=null) {
                    Glide.with(this).load(videoArray.optJSONObject(0).optString("thumbUrl")).into(thumbOne);
                    viewCountOne.setText(AppHelper.formatCompactCountWithSpace(Long.parseLong(videoArray.optJSONObject(0).optString("viewCount"))) + " views");
                    descriptionOne.setText(videoArray.optJSONObject(0).optString("description"));
                    // The uploader's name is set only when the users map has an entry for that
                    // userId.
                    if (users != null && users.optJSONObject(videoArray.optJSONObject(0).optString("userId")) != null) {
                        nameOne.setText(videosdata.optJSONObject("users").optJSONObject(videoArray.optJSONObject(0).optString("userId")).optString("firstName") +
                                " " + videosdata.optJSONObject("users").optJSONObject(videoArray.optJSONObject(0).optString("userId")).optString("lastName"));
                    }
                }
                else {
                    layoutOne.setVisibility(View.GONE);
                }
                if (videoArray.optJSONObject(1)!=null) {
                    Glide.with(this).load(videoArray.optJSONObject(1).optString("thumbUrl")).into(thumbTwo);
                    viewCountTwo.setText(AppHelper.formatCompactCountWithSpace(Long.parseLong(videoArray.optJSONObject(1).optString("viewCount"))) + " views");
                    descriptionTwo.setText(videoArray.optJSONObject(1).optString("description"));
                    if (users != null && users.optJSONObject(videoArray.optJSONObject(1).optString("userId")) != null) {
                        nameTwo.setText(videosdata.optJSONObject("users").optJSONObject(videoArray.optJSONObject(1).optString("userId")).optString("firstName") +
                                " " + videosdata.optJSONObject("users").optJSONObject(videoArray.optJSONObject(1).optString("userId")).optString("lastName"));
                    }
                }
                else {
                    layoutTwo.setVisibility(View.GONE);
                }
                if (videoArray.optJSONObject(2)!=null) {
                    Glide.with(this).load(videoArray.optJSONObject(2).optString("thumbUrl")).into(thumbThree);
                    viewCountThree.setText(AppHelper.formatCompactCountWithSpace(Long.parseLong(videoArray.optJSONObject(2).optString("viewCount"))) + " views");
                    descriptionThree.setText(videoArray.optJSONObject(2).optString("description"));
                    if (users != null && users.optJSONObject(videoArray.optJSONObject(2).optString("userId")) != null) {
                        nameThree.setText(videosdata.optJSONObject("users").optJSONObject(videoArray.optJSONObject(2).optString("userId")).optString("firstName") +
                                " " + videosdata.optJSONObject("users").optJSONObject(videoArray.optJSONObject(2).optString("userId")).optString("lastName"));
                    }
                }
                else {
                    layoutThree.setVisibility(View.GONE);
                }


                // Every reaction, including the three slot videos, goes into videoList; only
                // indexes 3 and up reach the grid. With 5 reactions, videoList has 5 and the grid
                // 2, and grid item 0 is videoList entry 3.
                for (int i=0;i<videoArray.length();i++)
                {
                    videoModel = new HomePOJO();
                    JSONObject video=videoArray.optJSONObject(i);
                    videoModel.original = video.optString("original");
                    videoModel.fb_id = video.optString("userId");
                    videoModel.liked = video.optBoolean("liked");
                    videoModel.like_count = video.optString("likeCount");
                    videoModel.share_count = video.optString("shareCount");
                    videoModel.video_comment_count = video.optString("commentCount");
                    videoModel.video_comment_count="null";
                    videoModel.taggedUsers = video.optJSONObject("taggedUsers");
                    videoModel.privacyMode = video.optInt("privacyMode");
                    videoModel.reaction = video.optInt("reaction");
                    videoModel.reactionCount = video.optInt("reactionCount");
                    videoModel.reactionUrl = video.optString("reactionUrl");
                    videoModel.hls = video.optBoolean("hls");
                    videoModel.views=video.optString("viewCount");
                    videoModel.sound_id = video.optString("soundId");
                    videoModel.sound_name = soundName;
                    videoModel.sound_pic=soundPic;
                    videoModel.video_id = video.optString("id");
                    videoModel.video_url = video.optString("videoUrl");
                    videoModel.thum = video.optString("thumbUrl");
                    videoModel.created_date = video.optString("createdAt");
                    videoModel.video_description = video.optString("description");
                    videoModel.originalVideoId=video.optString("originalVideoId");
                    videoModel.categoryId=video.optInt("categoryId");
                    if (users != null && users.optJSONObject(videoModel.fb_id) != null) {
                        videoModel.username=videosdata.optJSONObject("users").optJSONObject(videoModel.fb_id).optString("username");
                        videoModel.first_name=videosdata.optJSONObject("users").optJSONObject(videoModel.fb_id).optString("firstName");
                        videoModel.last_name=videosdata.optJSONObject("users").optJSONObject(videoModel.fb_id).optString("lastName");
                        videoModel.profile_pic=videosdata.optJSONObject("users").optJSONObject(videoModel.fb_id).optString("profilePic");
                        videoModel.followerCount=videosdata.optJSONObject("users").optJSONObject(videoModel.fb_id).optInt("followerCount");
                    }
                    // Tags are built as in parseVideoList, tag name as key and topic id as value.
                    if (video.has("tagsTopicId")){
                        JSONObject tagsJSonObject=video.getJSONObject("tagsTopicId");
                        Iterator<String> keys=tagsJSonObject.keys();
                        List<HashTagItem> tags=new ArrayList<>();
                        while (keys.hasNext()) {
                            HashTagItem model=new HashTagItem();
                            String key =keys.next();
                            String value=tagsJSonObject.optString(key);
                            model.setName(key);
                            model.setId(value);
                            tags.add(model);
                        }
                        videoModel.setTopicIdModelList(tags);
                    }
                    // Same user lookup as in parseVideoList; it sets the profile fields again and
                    // adds bio, counts and flags.
                    if (video.optString("userId") != null && !video.optString("userId").isEmpty() && users != null && users.optJSONObject(video.getString("userId")) != null) {
                        JSONObject user = users.getJSONObject(video.getString("userId"));
                        if (user != null) {
                            videoModel.username = user.optString("username");
                            videoModel.profile_pic = user.optString("profilePic");
                            videoModel.first_name = user.optString("firstName");
                            videoModel.last_name = user.optString("lastName");
                            videoModel.bio = user.optString("bio");
                            videoModel.fb_id = user.optString("userId");
                            videoModel.totalVideoCount = user.optInt("totalVideoCount");
                            videoModel.followerCount = user.optInt("followerCount");
                            videoModel.followingCount = user.optInt("followingCount");
                            videoModel.videoLikeCount = user.optInt("videoLikeCount");
                            videoModel.famous = user.optBoolean("famous");
                            videoModel.followed = user.optBoolean("followed");
                            if (user.has("socialUrls")) {
                                JSONObject socialUrls = user.optJSONObject("socialUrls");
                                if (socialUrls != null && !socialUrls.toString().equals("{}")) {
                                    videoModel.jsocialUrl = socialUrls.toString();
                                }
                            }
                            else{
                                videoModel.jsocialUrl="";
                            }
                        }
                    }
                    // A matching sound entry replaces the soundName and soundPic defaults.
                    if (video.optString("soundId") != null && !video.optString("soundId").isEmpty() && sounds != null && sounds.optJSONObject(video.getString("soundId")) != null) {
                        JSONObject sound = sounds.getJSONObject(video.getString("soundId"));
                        if (sound != null) {
                            videoModel.sound_name = sound.optString("name");
                            videoModel.sound_id = sound.optString("id");
                            videoModel.sound_pic = sound.optString("thumbUrl");
                        }
                    }
                    if(videoIds==null){
                        videoIds=new ArrayList<>();
                    }
                    // Duplicates are skipped by id; the i>2 test uses the position in the
                    // response, not in videoList.
                    if (!videoIds.contains(videoModel.video_id)){
                        videoIds.add(videoModel.video_id);
                        videoList.add(videoModel);
                        // the first three videos are shown above the grid
                        if (i>2) {
                            visibleVideos.add(videoModel);
                        }
                    }
                }
            }
            else {
                // No reactions: the empty-state layout is shown and the three-slot block is
                // hidden.
                noDataLayout.setVisibility(View.VISIBLE);
                threeVideosLayout.setVisibility(View.GONE);
            }
            // Replaces the adapter created in onCreate with one over the same visibleVideos list;
            // grid taps go to openVideoPlayer with the +3 offset.
            adapter=new ReactionVideos_Adapter(ReactsVideosListActivity.this, visibleVideos, new ReactionVideos_Adapter.OnVideoItemClickListener() {
                @Override
                public void onItemClick(int position, HomePOJO videoModel, View view) {
                    openVideoPlayer(position,false);
                }
            });
            recyclerView.setAdapter(adapter);
            isLoading = false;

        }
        catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the recorder with an empty source url and the topic extras; originalVideoId carries
     * videoId so the new recording is tied to that video.
     */
    public void openVideoEditor() {
        Intent intent = new Intent(this, VideoEditorActivity.class);
        intent.putExtra("vid_url", "");
        intent.putExtra("celebrity","y");
        intent.putExtra("sources", "ReactionActivity");
        intent.putExtra("topic_id", topicId);
        intent.putExtra("hashtags", topicName);
        intent.putExtra("start_date", startDate);
        intent.putExtra("end_date", endDate);
        intent.putExtra("originalVideoId", videoId);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
    }

    /**
     * Builds and shows a new dialog on each call and stores it in permissionDialog, which
     * onRequestPermissionsResult then dismisses or checks.
     */
    public void showPermissionDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        builder.setMessage("You need to allow permissions to record video");
        builder.setPositiveButton("Open Settings", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                try
                {
                    dialog.dismiss();
                    openedSettings=true;
                    // Opens the system details page for this app, addressed with a package: URI
                    // built from its package name, where permissions can be granted by hand.
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try
                {
                    dialog.dismiss();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        permissionDialog = builder.create();
        permissionDialog.show();
    }
    /**
     * Handles the directory request code and the login code 300; other codes, such as 12345 from
     * the player, do nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == videoRequestCode && resultCode == RESULT_OK) {
            createVideoDirectory();
        }
        else if (requestCode==300 && resultCode==RESULT_OK){
            // A successful login started from the record flow opens the editor straight away.
            openVideoEditor();
        }
    }

    /**
     * Routes taps from the two views registered with this listener in onCreate; any exception,
     * including a missing data extra leaving sourceVideo null, is caught and printed.
     */
    @Override
    public void onClick(View view) {
        try {
            if (view == makeReactionButton){
                // A reaction video (reaction 0 or a non-empty originalVideoId) is recorded against
                // its original, fetched first; reaction 0 with no originalVideoId does nothing. A
                // non-zero reaction with no originalVideoId logs the upload event and records
                // against videoId.
                if (sourceVideo.reaction==0 || (sourceVideo.originalVideoId!=null && !sourceVideo.originalVideoId.isEmpty())){
                    if(sourceVideo.originalVideoId!=null && !sourceVideo.originalVideoId.isEmpty())
                    {
                        fetchVideoInfo(this,new HomePOJO(),sourceVideo.originalVideoId,true);
                    }
                }
                else {
                    submitVideoUpload("video_upload", topicId, topicName, startDate, endDate);
                    requestPermissionsAndRecord();
                }
            }
            else if (view == userInfoLayout) {
                // Logs a profile-view event with the poster's fields before opening the profile.
                AppHelper.logAnalyticsEvent("viewProfile", "ProfilePicture", "", profileUser.video_id, AppConstants.screenName, profileUser.fb_id, "SoundRelatedVideosActivity", "SoundRelatedVideosActivity", profileUser.sound_id, "", "", "", "", "", false);

                openUserProfile(profileUser, false);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setup order matters: preferences before any login check, extras before the labels and
     * requests that use them, and the spinner and lists before loadVideos starts the first
     * request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_react_video);
        if (AppConstants.sharedPrefs==null){
            AppConstants.sharedPrefs= AppHelper.getPreferences(this);
        }
        if (getIntent().hasExtra("topic_id")) {
            topicId = getIntent().getStringExtra("topic_id");
        }
        if (getIntent().hasExtra("topic_name")) {
            topicName = getIntent().getStringExtra("topic_name");
        }
        if (getIntent().hasExtra("start_date")) {
            startDate = getIntent().getStringExtra("start_date");
        }
        if (getIntent().hasExtra("end_date")) {
            endDate = getIntent().getStringExtra("end_date");
        }

        // A missing video_id or video_url gives null, and a missing data extra leaves sourceVideo
        // null.
        if (getIntent().getExtras() != null) {
            videoId=getIntent().getStringExtra("video_id");
            videoUrl=getIntent().getStringExtra("video_url");
            reactionCount=getIntent().getIntExtra("reactioncount",0);
            sourceVideo= (HomePOJO) getIntent().getSerializableExtra("data");
        }

        // Database helper used by openVideoPlayer to reset the player's videos table.
        playerController = new ChatDatabase(this);

        backButton = findViewById(R.id.Goback);
        scrollView = findViewById(R.id.scrollview);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleText = findViewById(R.id.tv_title);
        recyclerView = findViewById(R.id.recylerview);
        makeReactionButton = findViewById(R.id.tv_makereaction);

        makeReactionButton.setOnClickListener(this);
        reactVideoThumb = findViewById(R.id.iv_reactvideo_thumb);
        reactVideoName = findViewById(R.id.tv_reactvideo_name);
        reactionDescription = findViewById(R.id.tv_reaction_description);
        totalVideo = findViewById(R.id.tv_total_video);
        profileImage = findViewById(R.id.profile_image);
        userNameText = findViewById(R.id.tv_user_name);
        totalVideoName = findViewById(R.id.tv_total_video_name);
        userInfoLayout = findViewById(R.id.rl_user_info);
        userInfoLayout.setOnClickListener(this);
        threeVideosLayout= findViewById(R.id.ll_threevideos);
        thumbOne=findViewById(R.id.thumb_imageone);
        thumbTwo=findViewById(R.id.thumb_imagetwo);
        thumbThree=findViewById(R.id.thumb_imagethree);
        descriptionOne=findViewById(R.id.descriptionone);
        nameOne=findViewById(R.id.nameone);
        viewCountOne=findViewById(R.id.view_txtone);
        descriptionTwo=findViewById(R.id.descriptiontwo);
        nameTwo=findViewById(R.id.nametwo);
        viewCountTwo=findViewById(R.id.view_txttwo);
        descriptionThree=findViewById(R.id.descriptionthree);
        nameThree=findViewById(R.id.namethree);
        viewCountThree=findViewById(R.id.view_txtthree);
        videoFrame=findViewById(R.id.frame);
        layoutOne=findViewById(R.id.rl1);
        layoutTwo=findViewById(R.id.rl2);
        layoutThree=findViewById(R.id.rl3);
        summaryText = findViewById(R.id.alltxt);
        String reaction;
        // "Reaction" is used only for a count of exactly one, and "Reactions" for any other count.
        if (reactionCount!=1){
            reaction="Reactions";
        }
        else {
            reaction="Reaction";
        }
        // The int is turned into a long for AppHelper's formatter and followed by the word chosen
        // above, for example a count of 1 gives the formatted count plus " Reaction".
        reactionLabel=AppHelper.formatCompactCountWithSpace(Long.parseLong(String.valueOf(reactionCount)))+" "+reaction;
        // Three columns, vertical, not reversed.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3,
                GridLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        // Fresh lists on each create; visibleVideos was already created with the field.
        videoIds=new ArrayList<>();
        videoList=new ArrayList<>();
        // Initial adapter over the still-empty visibleVideos; showVideoDetails later replaces it.
        adapter=new ReactionVideos_Adapter(ReactsVideosListActivity.this, visibleVideos, new ReactionVideos_Adapter.OnVideoItemClickListener() {
            @Override
            public void onItemClick(int position, HomePOJO videoModel, View view) {
                openVideoPlayer(position,false);
            }
        });
        recyclerView.setAdapter(adapter);
        progressDialog=new IOSDialog.Builder(this).setCancelable(false).setSpinnerClockwise(false).setMessageContentGravity(Gravity.END).build();
        noDataLayout=findViewById(R.id.no_data_layout);
        // The scroll listener is attached before the first load; it cannot page until a response
        // has set lastKey.
        setupScrollListeners();
        loadVideos();

        // The three fixed slots pass 0, 1 and 2 with isFromThreeLayout true, so the player starts
        // at the first three videoList entries without the offset.
        layoutOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openVideoPlayer(0,true);
            }
        });

        layoutTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openVideoPlayer(1,true);
            }
        });

        layoutThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openVideoPlayer(2,true);
            }
        });
        // The header frame plays the original video alone, passing its id as "link" instead of the
        // list used for reactions.
        videoFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ReactsVideosListActivity.this, VideoPlayerActivity.class);
                intent.putExtra("link",videoId);
                intent. putExtra("from","Reactsinglevideo");
                intent.putExtra("sources", "ReactVideoListActivity");
                startActivity(intent);
            }
        });
    }

    /**
     * Only request code 1100 from requestPermissionsAndRecord is handled; the flag below records
     * whether any permission was denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode==1100){
            try {
                boolean permissionFlag=false;
                // An empty grantResults array leaves the flag false, so it takes the granted path.
                if (grantResults.length > 0) {
                    for (int i=0;i<grantResults.length;i++){
                        if (grantResults[i]== PackageManager.PERMISSION_DENIED){
                            permissionFlag=true; //atleast one permission denied
                            break;
                        }
                    }
                }
                if(permissionFlag==false){
                    // permissionDialog is set here because showPermissionDialog runs before every
                    // request with code 1100.
                    permissionDialog.dismiss();
                    if (AppConstants.sharedPrefs.getBoolean(AppConstants.loggedInKey, false)) {
                        openVideoEditor();
                    }
                    else {
                        // This login is started with request code 300, so onActivityResult opens
                        // the editor when it returns RESULT_OK.
                        Intent it = new Intent(ReactsVideosListActivity.this, LoginActivity.class);
                        it.putExtra("sources", "HomeActivity");
                        startActivityForResult(it, 300);
                        overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                    }
                }
                else {
                    // While the settings dialog from the last request is still showing, it stays
                    // as the way forward. Otherwise the upload event is logged again and the full
                    // check reruns, asking again for whatever is still missing.
                    if (permissionDialog == null || !permissionDialog.isShowing()) {
                        submitVideoUpload("video_upload", topicId, topicName, startDate, endDate);
                        requestPermissionsAndRecord();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Also called directly by the profile fragment's load callback; the base call is wrapped so an
     * exception is printed.
     */
    @Override
    protected void onResume() {
        try {
            super.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
