/*
 * Shows one user's profile and handles the actions on it: following, opening a one-to-one chat,
 * sharing, opening the social links, and browsing the user's videos and liked videos in a two-page
 * pager. onCreateView calls initViews, which reads the launch arguments, wires the views and
 * builds the pager, whose adapter creates the two child page fragments. The host then fills the
 * header through bindArguments or updateProfileFromJson, and both need those views to exist.
 * Follow taps run toggleFollow, or go through the login screen and onActivityResult. Chat taps run
 * startChatGroup, which finds or creates the group records in the Firebase Realtime Database and
 * the local ChatDatabase row before openChat starts ChatActivity.
 */
package com.lantelix.tv.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.gmail.samehadar.iosdialog.IOSDialog;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.lantelix.tv.BlockStatus;
import com.lantelix.tv.ChatActivity;
import com.lantelix.tv.ChatDatabase;
import com.lantelix.tv.ChatGroupModel;
import com.lantelix.tv.ExpandImageActivity;
import com.lantelix.tv.R;
import com.lantelix.tv.following.FollowingFollowersFragment;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.home.VideoStats;
import com.lantelix.tv.homePages.FragmentOnBack.RootFragment;
import com.lantelix.tv.kotlin.utils.KotlinUtils;
import com.lantelix.tv.profile.likedVideos.UserLikedVideosFragment;
import com.lantelix.tv.profile.userVideos.UserVideoFragment;
import com.lantelix.tv.user.LoginActivity;
import com.lantelix.tv.utilities.ApiCallback;
import com.lantelix.tv.utilities.ApiRequester;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.ChooserCallback;
import com.lantelix.tv.utilities.FollowCallback;
import com.lantelix.tv.utilities.LoadCallback;
import com.lantelix.tv.utilities.ResultCallback;
import com.lantelix.tv.utilities.StrippedUrl;
import com.lantelix.tv.videoInteraction.VideoInteractionsFragment;
import com.dordavia.utils.glide.GlideApp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile screen for one user: header counts, badge, bio and social links, follow, message and
 * share buttons, and a two-page pager. The follow state is also mirrored into AppConstants.setReady.
 */
public class UserProfileFragment extends RootFragment implements View.OnClickListener {
    /**
     * Inflated in onCreateView and returned by initViews; every findViewById in this class
     * searches inside it, so no view field is set before onCreateView has run.
     */
    View rootView;
    UserVideoFragment videoFragment;
    UserLikedVideosFragment likedVideosFragment;
    Context context;
    /**
     * Header counters. bindArguments writes plain integers into them, while updateProfileFromJson
     * writes the output of AppHelper.formatCompactCountWithSpace, so the format depends on which
     * path filled the header last.
     */
    public TextView videoCountText, followingCountText, fanCountText, heartCountText;
    /**
     * Shows "Follow" or "Following" and is kept in step with isFollowed. toggleFollow disables it
     * until the follow request answers.
     */
    TextView followButton;
    TextView videoTitleText, followersTitleText, followingTitleText;
    ImageView settingButton, backButton,shareButton;
    private ImageView verifiedBadge;
    CoordinatorLayout mainLayout;
    AppBarLayout appBarLayout;
    RelativeLayout buttonsLayout;
    public TextView fullNameText;
    public TextView usernameText,bioText;
    TextView messageButton;
    public ImageView userImage;
    ImageView backgroundImage;
    /**
     * Each social row is made visible only when bindSocialLinks finds the matching key in the
     * social JSON, and is hidden otherwise.
     */
    RelativeLayout layoutInstagram;
    RelativeLayout layoutYoutube;
    RelativeLayout layoutTwitter;
    RelativeLayout layoutFacebook;
    ResultCallback resultCallback;
    /**
     * Filled by bindSocialLinks only when the key is present. A URL from an earlier profile stays
     * in the field when the key is absent, but its row is hidden then, so onClick cannot reach it.
     */
    String instagramUrl = "";
    String youtubeUrl = "";
    String twitterUrl = "";
    String facebookUrl = "";
    /**
     * Request codes handed to startActivityForResult for the login screen and matched in
     * onActivityResult. Only the follow and chat codes are compared there, and they only need to
     * differ from each other.
     */
    private int followRequestCode = 429;
    private int pendingRequestCode = 876;
    private int chatRequestCode = 802;
    private String pendingText = "";
    private boolean pendingFlag = false;
    /**
     * Built in initViews and shown only while shareProfile waits for the server.
     */
    IOSDialog loadingDialog;
    /**
     * Set to true only at the end of initViews, so it stays false if any step of view setup threw.
     */
    public boolean viewsInitialized = false;
    boolean isFirstLoad = true;
    /**
     * Chat group id handed to ChatActivity. startChatGroup sets it either to the key of a matching
     * existing group or to a freshly generated UUID.
     */
    private String groupId="";
    /**
     * Set to the signed-in user's id before each chat lookup. The lookup reads user-groups under
     * this id and compares each entry's receiver with the profile's userId.
     */
    private String chatPartnerId="";
    private boolean groupMatched;
    /**
     * Reset to false by every caller before startChatGroup. Once groupResolved is true, any
     * further onDataChange call for that lookup is ignored, and groupFound picks between reusing a
     * group and creating one.
     */
    private Boolean groupFound = false;
    Boolean groupResolved = false;
    /**
     * Milliseconds since the epoch, as text. It is taken once per startChatGroup call and written
     * as each member's value and as readTill for both user-groups entries.
     */
    private String timestamp;
    /**
     * Becomes true only after a successful unfollow. It is reported as the "updated" extra by
     * onBackPressed2 and onDetach.
     */
    private boolean profileUpdated = false;
    private StorageReference storage;
    private ChatDatabase chatDatabase;
    private DatabaseReference database;
    private String eventSource = "";
    boolean isFromMessageWindow = false;
    /**
     * Numeric copy of the follower count. onFollowStatusChanged can increment it without parsing
     * the formatted text in fanCountText.
     */
    long followerCount = 0;
    /**
     * Follow state of the signed-in user toward this profile. onClick, toggleFollow and
     * onActivityResult read it to pick follow versus unfollow.
     */
    public boolean isFollowed = false;
    protected TabLayout tabLayout;
    protected ViewPager viewPager;
    RelativeLayout tabsMainLayout;

    /**
     * Static, so one value is shared by every instance of this class. resetTabs and clearProfile
     * empty both.
     */
    public static String lastGroupId = "";
    public static ArrayList<HomePOJO> homeVideos = new ArrayList<>();

    /**
     * The framework uses this no-argument constructor when it recreates the fragment, so neither
     * resultCallback nor loadCallback is set on such an instance.
     */
    public UserProfileFragment() {
    }

    /**
     * Asks the server for share text and a link for this profile, logs a share event, and opens
     * the system share chooser. If the request fails, a VideoInteractionsFragment sheet is shown
     * together with a toast of the failure message.
     */
    private void shareProfile() {
        try {
            if (loadingDialog != null)
                loadingDialog.show();
            // The request body carries only the profile id and the fixed type "profile". A failure
            // while building it is printed and the request is still sent.
            JSONObject postData = new JSONObject();
            try {
                postData.put("id", userId);
                postData.put("type", "profile");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Signed-in users go to AppConstants.profileAuthUrl and everyone else to
            // AppConstants.profileUrl. A missing login flag counts as signed out.
            String url = AppConstants.sharedPrefs.getBoolean(AppConstants.isLoggedInKey, false) ? AppConstants.profileAuthUrl : AppConstants.profileUrl;
            ApiRequester.postWithAuth(context, url, postData, new ApiCallback() {
                @Override
                public void success(String result) {
                    try {
                        // The dialog is dismissed before the response is parsed, so a parse
                        // failure still closes it.
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        JSONObject response = new JSONObject(result);
                        // optString returns an empty string for a missing key. Without "msg" and
                        // "url" the shared text is just a line break.
                        String title = response.optString("msg");
                        String url = response.optString("url");
                        try {
                            // The analytics upload has its own try block, so a failure here does
                            // not stop the chooser from opening.
                            VideoStats videoStats = new VideoStats();
                            videoStats.setId("share_profile");
                            JSONObject videoStatJson = new JSONObject();
                            videoStatJson.put("creator_id", userId);

                            videoStats.setName(videoStatJson.toString());
                            videoStats.setDescription("user_profile");
                            AppHelper.startEventUpload(context, videoStats);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        Intent i = new Intent();
                        // The share text is the message, a newline and then the link, for example
                        // "Check this out" and "u" become "Check this out\nu".
                        i.putExtra(Intent.EXTRA_TEXT, title + "\n" + url);
                        i.setAction(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(i, "Share profile using"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(String msg) {
                    try {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        // On failure a VideoInteractionsFragment sheet is shown with the profile
                        // id passed as both ids and empty chooser callbacks, so picking a target
                        // does nothing here. The server message is also shown as a toast.
                        VideoInteractionsFragment interactionsFragment = new VideoInteractionsFragment(userId,userId, "Example App", "https://app.example/", new ChooserCallback() {
                            @Override
                            public void onTargetChosen(Bundle bundle, ResolveInfo resolveInfo) {

                            }

                            @Override
                            public void onDismiss() {

                            }

                        });
                        interactionsFragment.show(getChildFragmentManager(),"");
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The follow label is restored from this instance's isFollowed, which bindArguments,
     * updateProfileFromJson and the follow callbacks keep current. The buttons are
     * hidden when userId matches the signed-in id ignoring case. A null userId shows them.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(isFollowed){
            followButton.setText("Following");
            isFollowed = true;
        }else{
            followButton.setText("Follow");
            isFollowed = false;
        }
        Log.d("==RESUME", "YES");

        // The comparison ignores case and uses an empty default when no id is stored. Any
        // exception in this block is swallowed, so a resume before the views exist does nothing
        // further.
        try{
            if(userId!=null && userId.equalsIgnoreCase(AppConstants.sharedPrefs.getString(AppConstants.userIdKey,""))) {
                buttonsLayout.setVisibility(View.GONE);
            }else{
                buttonsLayout.setVisibility(View.VISIBLE);
            }
            // The app bar is expanded again on each resume, so the header is fully visible when
            // the user comes back.
            if(appBarLayout!=null)
                appBarLayout.setExpanded(true);
            // onLoadStart fires on each resume and also 500 ms after initViews, so a listener can
            // receive it twice when the screen first appears.
            if(loadCallback!=null)
                loadCallback.onLoadStart();
        }catch (Exception e){

        }

    }

    /**
     * Created once in initViews. Its getItem assigns videoFragment and likedVideosFragment, so
     * those fields stay null until the pager has asked for the pages.
     */
    private ProfilePagerAdapter pagerAdapter;

    /**
     * Supplies the two pages: the user's videos at position 0 and liked videos at position 1. Each
     * page fragment it creates is also stored in the outer class fields, so bindArguments,
     * resetTabs, clearProfile and toggleFollow can call into the pages directly.
     */
    class ProfilePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps a position to the fragment that is attached there now. instantiateItem adds entries
         * and destroyItem removes them, so it holds only live pages.
         */
        private SparseArray<Fragment> fragmentCache = new SparseArray<>();
        private final Resources resources;
        private UserProfileFragment profileFragment;

        public ProfilePagerAdapter(Resources resources, FragmentManager fm, UserProfileFragment profileFragment) {
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches the resumed
            // state, and the other page stays started.
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.resources = resources;
            this.profileFragment = profileFragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The entry is removed before the base class tears the page down, so the cache never
            // points at a destroyed fragment.
            fragmentCache.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the manager has no saved fragment for the position. Each call
            // builds a new page and replaces the outer field, so the field always refers to the
            // newest instance. Any position other than 0 or 1 yields null, and getCount keeps the
            // pager from asking for one.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    // The video page receives the current userId and the stored "my profile" flag
                    // at creation time. bindArguments later passes a new id through setUserId.
                    videoFragment = new UserVideoFragment(userId, Boolean.valueOf(AppConstants.sharedPrefs.getBoolean(AppConstants.isMyProfileKey, false)));
                    fragment = videoFragment;
                    break;
                case 1:
                    likedVideosFragment = new UserLikedVideosFragment(userId);
                    fragment = likedVideosFragment;
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class may return a restored fragment instead of calling getItem, so caching
            // here records the page in both cases.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentCache.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // The count is fixed at two; setupTabs and the tab listener depend on tabs 0 and 1
            // existing.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No titles are supplied because setupTabs replaces each tab created by
            // setupWithViewPager with an icon-based custom view.
            return null;
        }
    }

    /**
     * Used when the caller wants the "updated" result through ResultCallback.onResult when the
     * screen closes.
     */
    public UserProfileFragment(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    /**
     * Used when the caller wants load start and finish notifications. Only one of the two
     * callbacks is set by either constructor.
     */
    public UserProfileFragment(LoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    /**
     * Launch bundle from getArguments, replaced by bindArguments. startChatGroup and openChat read
     * "user_pic" from it, so it must be non-null before a chat is opened.
     */
    Bundle arguments;
    /**
     * Loads profilePicUrl into both the round avatar and the background image, then shows or hides
     * the four social rows from the JSON string passed in. profilePicUrl must already be set,
     * which is why bindArguments and updateProfileFromJson assign it before calling here.
     */
    private void bindSocialLinks(String jsocailUrl) {

        // Load profile image
        try {
            // An empty or null picture URL falls back to the literal text "null" rather than a
            // null reference, so a StrippedUrl is always built. The placeholder drawable is shown
            // while the load runs.
            String profilePic="null";
            if (!TextUtils.isEmpty(profilePicUrl)) {
                profilePic=profilePicUrl;
            }
            StrippedUrl strippedUrl = new StrippedUrl(profilePic);
            // The avatar load allows the memory cache, uses automatic disk caching and is resized
            // to 200 by 200 pixels.
            GlideApp.with(userImage.getContext())
                    .load(strippedUrl)
                    .apply(RequestOptions.skipMemoryCacheOf(false))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                    .apply(new RequestOptions().override(200, 200))
                    .placeholder(context.getResources().getDrawable(R.drawable.profile_image_placeholder))
                    .into(userImage);
        } catch (Exception ef) {
            ef.printStackTrace();
        }

        // Load background image
        try {
            String profilePic="null";
            if (!TextUtils.isEmpty(profilePicUrl)) {
                profilePic=profilePicUrl;
            }
            StrippedUrl strippedUrl = new StrippedUrl(profilePic);

            // The background uses the same picture URL as the avatar, with the same cache settings
            // and no size override.
            GlideApp.with(backgroundImage.getContext())
                    .load(strippedUrl)
                    .apply(RequestOptions.skipMemoryCacheOf(false))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                    .placeholder(context.getResources().getDrawable(R.drawable.profile_image_placeholder))
                    .into(backgroundImage);
        } catch (Exception ef) {
            ef.printStackTrace();
        }

        try {
            // An empty string hides all four rows. A null argument throws here instead; the outer
            // catch swallows it and the rows keep their earlier visibility.
            if(jsocailUrl.equals("")){
                layoutYoutube.setVisibility(View.GONE);
                layoutTwitter.setVisibility(View.GONE);
                layoutFacebook.setVisibility(View.GONE);
                layoutInstagram.setVisibility(View.GONE);
            }else {
                try {
                    // Each key is checked on its own. For example {"instagram":"a","facebook":"b"}
                    // shows those two rows and hides the other two. Malformed JSON is caught and
                    // leaves every row unchanged.
                    JSONObject jsonObject = new JSONObject(jsocailUrl);
                    if (jsonObject.has("instagram")) {
                        instagramUrl = jsonObject.getString("instagram");
                        layoutInstagram.setVisibility(View.VISIBLE);
                    } else {
                        layoutInstagram.setVisibility(View.GONE);
                    }

                    if (jsonObject.has("youtube")) {
                        youtubeUrl = jsonObject.getString("youtube");
                        layoutYoutube.setVisibility(View.VISIBLE);
                    } else {
                        layoutYoutube.setVisibility(View.GONE);
                    }

                    if (jsonObject.has("twitter")) {
                        twitterUrl = jsonObject.getString("twitter");
                        layoutTwitter.setVisibility(View.VISIBLE);
                    } else {
                        layoutTwitter.setVisibility(View.GONE);
                    }

                    if (jsonObject.has("facebook")) {
                        facebookUrl = jsonObject.getString("facebook");
                        layoutFacebook.setVisibility(View.VISIBLE);
                    } else {
                        layoutFacebook.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * userId comes from the launch arguments or the "link" extra in initViews and is replaced by
     * bindArguments. username and userPic are only set in initViews.
     */
    String userId;String username;String userPic;

    /**
     * The Handler is created on the calling thread's Looper, so the view is re-enabled 600 ms
     * later on that thread.
     */
    private void enableViewDelayed(final TextView view) {
        new Handler().postDelayed(() -> view.setEnabled(true), 600);
    }

    /**
     * Reads the signed-in user's group entries once and opens the group whose receiver is this
     * profile. If none matches, or the read is cancelled, it writes a new group under "groups",
     * adds an entry under "user-groups" for each side naming the other, adds a local ChatDatabase
     * row and opens it. The caller must set chatPartnerId and clear groupFound and groupResolved
     * first.
     */
    private void startChatGroup(){
        // One timestamp per call, shared by every record this call writes.
        timestamp = String.valueOf(Calendar.getInstance().getTimeInMillis());
        Query query = database.child("user-groups").child(chatPartnerId);
        // Generated before the read so that any of the three creation paths uses the same id for
        // the groups and user-groups records.
        final String newGroupId=String.valueOf(UUID.randomUUID());
        // A single-value listener fires once, so the callback runs at most once per call;
        // groupResolved still guards against a repeated lookup.
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Once a group has been opened, further onDataChange calls are ignored. The
                // callers clear groupResolved and groupFound before a new lookup.
                if(!groupResolved) {
                    if (snapshot.exists()) {
                        for (DataSnapshot childSnapshot : snapshot.getChildren()) {
                            // This local variable hides the field of the same name, so the match
                            // branch assigns the field through UserProfileFragment.this.
                            String groupId = String.valueOf(childSnapshot.getKey());
                            HashMap<String, Object> result = (HashMap<String, Object>) childSnapshot.getValue();
                            // Missing fields get defaults, so the toString calls that build
                            // BlockStatus never meet a null. A missing readTill defaults to the
                            // current time.
                            if (!(result.containsKey("blockUser"))) {
                                result.put("blockUser", false);
                            }
                            if (!(result.containsKey("isBlocked"))) {
                                result.put("isBlocked", false);
                            }
                            if (!(result.containsKey("readTill"))) {
                                result.put("readTill", Calendar.getInstance().getTimeInMillis());
                            }
                            if (!(result.containsKey("recieverId"))) {
                                result.put("recieverId", "");
                            }
                            BlockStatus blockStatus = new BlockStatus(result.get("blockUser").toString(), Objects.requireNonNull(result.get("isBlocked")).toString(), result.get("readTill").toString(), Objects.requireNonNull(result.get("recieverId")).toString());
                            // The entry matches when its receiver equals the profile's userId
                            // ignoring case. The loop stops at the first match, and openChat runs
                            // with that group.
                            if (blockStatus.getReceiverId().equalsIgnoreCase(userId)) {
                                groupMatched = true;
                                UserProfileFragment.this.groupId = groupId;
                                groupFound = true;
                                groupResolved = true;
                                openChat();
                                break;
                            }
                        }
                        if (!groupFound) {
                            //no group exists. Creating new group in both tables
                            DatabaseReference groupDB = database.child("groups").child(newGroupId).child("members");
                            HashMap<String, Object> groupMap = new HashMap<>();
                            groupMap.put(chatPartnerId, timestamp);
                            groupMap.put(userId, timestamp);
                            groupDB.updateChildren(groupMap);
                            groupId = newGroupId;
                            // The signed-in user's entry names the profile owner as receiver, and
                            // the profile owner's entry names the signed-in user, so either side's
                            // lookup finds the group.
                            DatabaseReference partnerGroupDb = database.child("user-groups").child(chatPartnerId).child(String.valueOf(newGroupId));
                            HashMap<String, Object> partnerGroupMap = new HashMap<>();
                            partnerGroupMap.put("blockUser", false);
                            partnerGroupMap.put("isBlocked", false);
                            partnerGroupMap.put("readTill", timestamp);
                            partnerGroupMap.put("recieverId", userId);
                            partnerGroupDb.updateChildren(partnerGroupMap);
                            DatabaseReference userGroupDb = database.child("user-groups").child(userId).child(String.valueOf(newGroupId));
                            HashMap<String, Object> userGroupMap = new HashMap<>();
                            userGroupMap.put("blockUser", false);
                            userGroupMap.put("isBlocked", false);
                            userGroupMap.put("readTill", timestamp);
                            userGroupMap.put("recieverId", chatPartnerId);
                            // Only this write has a failure listener. The other writes are fired
                            // without waiting, and openChat runs before any of them is confirmed.
                            userGroupDb.updateChildren(userGroupMap).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    e.printStackTrace();
                                }
                            });
                            // The local row is added only when groupExists reports "n", so
                            // repeated opens do not duplicate it. openChat repeats the same check.
                            if(chatDatabase.groupExists(groupId).equalsIgnoreCase("n")) {
                                chatDatabase.insertChatGroup(new ChatGroupModel(groupId,
                                        AppConstants.sharedPrefs.getString(AppConstants.userIdKey, ""),
                                        AppConstants.sharedPrefs.getString(AppConstants.userNameKey, ""),
                                        AppConstants.sharedPrefs.getString(AppConstants.userImageKey, ""),
                                        userId,
                                        fullNameText.getText().toString(),
                                        arguments.getString("user_pic"),
                                        0L,
                                        "",
                                        "",
                                        Calendar.getInstance().getTimeInMillis(), "", 0L));
                            }
                            // Marked resolved before openChat, so a later onDataChange for this
                            // lookup falls through without creating a second group.
                            groupResolved = true;

                            openChat();
                        }
                    } else {
                        //no chats available. Creating new group in both tables
                        DatabaseReference groupDB = database.child("groups").child(newGroupId).child("members");
                        HashMap<String, Object> groupMap = new HashMap<>();
                        groupMap.put(chatPartnerId, timestamp);
                        groupMap.put(userId, timestamp);
                        groupDB.updateChildren(groupMap);
                        groupId = newGroupId;
                        DatabaseReference partnerGroupDb = database.child("user-groups").child(chatPartnerId).child(String.valueOf(newGroupId));
                        HashMap<String, Object> partnerGroupMap = new HashMap<>();
                        partnerGroupMap.put("blockUser", false);
                        partnerGroupMap.put("isBlocked", false);
                        partnerGroupMap.put("readTill", timestamp);
                        partnerGroupMap.put("recieverId", userId);
                        partnerGroupDb.updateChildren(partnerGroupMap);
                        DatabaseReference userGroupDb = database.child("user-groups").child(userId).child(String.valueOf(newGroupId));
                        HashMap<String, Object> userGroupMap = new HashMap<>();
                        userGroupMap.put("blockUser", false);
                        userGroupMap.put("isBlocked", false);
                        userGroupMap.put("readTill", timestamp);
                        userGroupMap.put("recieverId", chatPartnerId);
                        userGroupDb.updateChildren(userGroupMap).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                e.printStackTrace();
                            }
                        });
                        if(chatDatabase.groupExists(groupId).equalsIgnoreCase("n")) {
                            chatDatabase.insertChatGroup(new ChatGroupModel(groupId,
                                    AppConstants.sharedPrefs.getString(AppConstants.userIdKey, ""),
                                    AppConstants.sharedPrefs.getString(AppConstants.userNameKey, ""),
                                    AppConstants.sharedPrefs.getString(AppConstants.userImageKey, ""),
                                    userId,
                                    fullNameText.getText().toString(),
                                    arguments.getString("user_pic"),
                                    0L,
                                    "",
                                    "",
                                    Calendar.getInstance().getTimeInMillis(), "", 0L));
                        }
                        groupResolved = true;
                        openChat();
                    }

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A cancelled read is shown as a toast, and then a new group is still created and
                // opened, so a failed read ends in a new group instead of an error.
                Log.d("TAG", error.getDetails());
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
                //Fallback: create the group
                DatabaseReference groupDB = database.child("groups").child(newGroupId).child("members");
                HashMap<String, Object> groupMap = new HashMap<>();
                groupMap.put(chatPartnerId, timestamp);
                groupMap.put(userId, timestamp);
                groupDB.updateChildren(groupMap);
                groupId = newGroupId;

                DatabaseReference partnerGroupDb = database.child("user-groups").child(chatPartnerId).child(String.valueOf(newGroupId));

                HashMap<String, Object> partnerGroupMap = new HashMap<>();
                partnerGroupMap.put("blockUser", false);
                partnerGroupMap.put("isBlocked", false);
                partnerGroupMap.put("readTill", timestamp);
                partnerGroupMap.put("recieverId", userId);
                partnerGroupDb.updateChildren(partnerGroupMap);

                DatabaseReference userGroupDb = database.child("user-groups").child(userId).child(String.valueOf(newGroupId));

                HashMap<String, Object> userGroupMap = new HashMap<>();
                userGroupMap.put("blockUser", false);
                userGroupMap.put("isBlocked", false);
                userGroupMap.put("readTill", timestamp);
                userGroupMap.put("recieverId", chatPartnerId);
                userGroupDb.updateChildren(userGroupMap);

                if(chatDatabase.groupExists(groupId).equalsIgnoreCase("n")) {
                    chatDatabase.insertChatGroup(new ChatGroupModel(groupId,
                            AppConstants.sharedPrefs.getString(AppConstants.userIdKey, ""),
                            AppConstants.sharedPrefs.getString(AppConstants.userNameKey, ""),
                            AppConstants.sharedPrefs.getString(AppConstants.userImageKey, ""),
                            userId,
                            fullNameText.getText().toString(),
                            arguments.getString("user_pic"),
                            0L,
                            "",
                            "",
                            Calendar.getInstance().getTimeInMillis(), "", 0L));
                }
                groupResolved = true;
                openChat();
            }
        });
    }

    /**
     * Shows the underline of the selected tab and hides it on the others, and logs a tap event for
     * the tab. It relies on each tab already having the custom view from setupTabs, which is why
     * setupTabs adds it last.
     */
    TabLayout.OnTabSelectedListener tabSelectedListener=new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            View view = tab.getCustomView();

            // Both lookups search the tab's custom view; a tab without one would make
            // getCustomView return null and fail here.
            LinearLayout llLine = view.findViewById(R.id.ll_line);
            TextView tvTab = view.findViewById(R.id.text);
            tvTab.setVisibility(View.GONE);

            int taadId = tab.getPosition();
            switch (taadId) {
                case 0:
                    // Tab 0 is logged as "Published" and tab 1 as "Private", with the rest of the
                    // analytics fields left empty.
                    AppHelper.logAnalyticsEvent("profileSubTabsEvent","Tap","Published","",AppConstants.screenName,"","UserProfileFragment","","","","","","","",false);
                    llLine.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    AppHelper.logAnalyticsEvent("profileSubTabsEvent","Tap","Private","",AppConstants.screenName,"","UserProfileFragment","","","","","","","",false);
                    llLine.setVisibility(View.VISIBLE);
                    break;

                case 2:
                    AppHelper.logAnalyticsEvent("profileSubTabsEvent","Tap","Liked","",AppConstants.screenName,"","UserProfileFragment","","","","","","","",false);
                    llLine.setVisibility(View.VISIBLE);
                    break;
            }

            // The same view object is set back on the tab after its children were changed.
            tab.setCustomView(view);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // Mirrors onTabSelected: the label stays hidden and the underline is removed. The icon
            // lookup is not used further.
            View view = tab.getCustomView();

            ImageView mImageView = view.findViewById(R.id.image);
            LinearLayout llLine = view.findViewById(R.id.ll_line);
            TextView tvTab = view.findViewById(R.id.text);
            tvTab.setVisibility(View.GONE);

            int taadId = tab.getPosition();
            switch (taadId){
                case 0:
                    llLine.setVisibility(View.GONE);
                    break;
                case 1:
                    llLine.setVisibility(View.GONE);
                    break;
                case 2:
                    llLine.setVisibility(View.GONE);
                    break;

            }
            tab.setCustomView(view);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Replaces the two tabs that setupWithViewPager created with icon views: video icon on tab 0
     * and filled heart on tab 1. It must run after setupWithViewPager, because getTabAt returns
     * null until the tabs exist.
     */
    private void setupTabs() {
        //Inflate the custom view using LayoutInflator.
        View tabItem1 = LayoutInflater.from(context).inflate(R.layout.item_tabs_profile_menu, null);
        ImageView mTabIcon1 = tabItem1.findViewById(R.id.image);
        mTabIcon1.setImageDrawable(getResources().getDrawable(R.drawable.ic_my_video_my_profile));
        LinearLayout llLine =  tabItem1.findViewById(R.id.ll_line);
        // Tab 0 is the initial selection, so its underline starts visible while tab 1's starts
        // hidden.
        llLine.setVisibility(View.VISIBLE);

        TextView tvTab = tabItem1.findViewById(R.id.text);
        tvTab.setVisibility(View.GONE);

        tabLayout.getTabAt(0).setCustomView(tabItem1);


        //Inflate the custom view using LayoutInflator.
        View tabItem2 = LayoutInflater.from(context).inflate(R.layout.item_tabs_profile_menu, null);
        ImageView mTabIcon5 = tabItem2.findViewById(R.id.image);
        mTabIcon5.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart_filled_gray));
        LinearLayout llLine1 =  tabItem2.findViewById(R.id.ll_line);
        llLine1.setVisibility(View.GONE);

        TextView tvTab1 = tabItem2.findViewById(R.id.text);
        tvTab1.setVisibility(View.GONE);

        tabLayout.getTabAt(1).setCustomView(tabItem2);

        // Added only after both custom views are in place, because the listener reads views inside
        // them.
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
    }


    /**
     * Returns both pages to their starting state, selects the first tab and clears the shared
     * static video list and group id. If a page fragment has not been created yet, the exception
     * is printed and the remaining steps are skipped.
     */
    public void resetTabs() {
        try {
            videoFragment.resetVideoList();
            likedVideosFragment.setupAdapter();
            this.tabLayout.getTabAt(0).select();
            homeVideos.clear();
            lastGroupId = "";
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the whole screen from the inflated rootView. It reads identity from the bundle, logs
     * a profile view, binds views and click handlers, sets fixed labels, builds the pager and
     * tabs, and attaches the swipe listener. Everything is in one try block, so a failure part way
     * leaves later views unbound and viewsInitialized false. The same rootView is returned either
     * way.
     */
    public View initViews(Bundle al){

        try {
            // The loading dialog cannot be cancelled by the user and is closed only by
            // shareProfile's callbacks.
            loadingDialog = new IOSDialog.Builder(context)
                    .setCancelable(false)
                    .setSpinnerClockwise(false)
                      .setMessageContentGravity(Gravity.END)
                    .build();
        mainLayout = rootView.findViewById(R.id.main_layout);
        appBarLayout=rootView.findViewById(R.id.app_bar_layout);
        appBarLayout.setExpanded(true);
        buttonsLayout=rootView.findViewById(R.id.rl_buttons);


        // A null bundle skips both the id read and the view_profile event, leaving userId null
        // until bindArguments runs.
        if (al != null) {
            isFromMessageWindow = al.getBoolean("isFromMessageWindow", false);
            // When a "link" extra is present it becomes userId directly and the other identity
            // extras are not read.
            String deeplink = al.getString("link");
            if (deeplink == null) {
                userId = al.getString("user_id");
                username = al.getString("username");
                userPic = al.getString("user_pic");
            } else {
                try {
                    userId = deeplink;
                } catch (Exception e) {
                    Log.d("Error in Parsing:{}", e.getMessage());
                }
            }

            // Logs a view_profile event with the profile id and the source "swipe". The event's
            // description is the eventSource field.
            try{
                VideoStats videoStats=new VideoStats();
                videoStats.setId("view_profile");
                JSONObject webData=new JSONObject();
                webData.put("profile_user_id",userId);
                webData.put("eventSource","swipe");
                videoStats.setName(webData.toString());
                videoStats.setDescription(eventSource);
                AppHelper.startEventUpload(context,videoStats);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        usernameText = (TextView) rootView.findViewById(R.id.username);
        fullNameText = (TextView) rootView.findViewById(R.id.tv_full_name);
        bioText = (TextView) rootView.findViewById(R.id.tv_bio);
        userImage = (ImageView) rootView.findViewById(R.id.user_image);
        userImage.setOnClickListener(this);
        backgroundImage = (ImageView) rootView.findViewById(R.id.iv_bg);
        verifiedBadge = (ImageView) rootView.findViewById(R.id.iv_verified);
        layoutInstagram = (RelativeLayout) rootView.findViewById(R.id.rlInstaGram);
        layoutInstagram.setOnClickListener(this);
        layoutYoutube = (RelativeLayout) rootView.findViewById(R.id.rlYouTube);
        layoutYoutube.setOnClickListener(this);
        layoutTwitter = (RelativeLayout) rootView.findViewById(R.id.rlTwitter);
        layoutTwitter.setOnClickListener(this);
        layoutFacebook = (RelativeLayout) rootView.findViewById(R.id.rlFaceBook);
        layoutFacebook.setOnClickListener(this);
        tabsMainLayout=rootView.findViewById(R.id.tabs_main_layout);
        videoCountText = (TextView) rootView.findViewById(R.id.video_count_txt);
        followingCountText = (TextView) rootView.findViewById(R.id.follow_count_txt);
        fanCountText = (TextView) rootView.findViewById(R.id.fan_count_txt);
        heartCountText = (TextView) rootView.findViewById(R.id.heart_count_txt);
        settingButton = (ImageView) rootView.findViewById(R.id.setting_btn);
        settingButton.setOnClickListener(this);
        backButton = (ImageView) rootView.findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);

        buttonsLayout = rootView.findViewById(R.id.rl_buttons);
        messageButton = rootView.findViewById(R.id.tv_message);
        shareButton = rootView.findViewById(R.id.iv_share);
        messageButton.setOnClickListener(this);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareProfile();
            }
        });

        videoTitleText=(TextView) rootView.findViewById(R.id.tv_title_video);
        followersTitleText=(TextView) rootView.findViewById(R.id.tv_title_followers);
        followingTitleText=(TextView) rootView.findViewById(R.id.tv_title_following);
        followButton =  rootView.findViewById(R.id.follow_unfollow_btn);
        followButton.setOnClickListener(this);

        // The follow label always starts as "Follow"; bindArguments or updateProfileFromJson set
        // the real state later.
        videoTitleText.setText("Videos");
        followersTitleText.setText("Followers");
        followingTitleText.setText("Following");
        followButton.setText("Follow");
        messageButton.setText("Message");


        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        // Set up ViewPager with pages provided by ViewPagerAdapter.
        try {
            // The child fragment manager makes the page fragments belong to this fragment, so they
            // are saved and destroyed along with it.
            pagerAdapter = new ProfilePagerAdapter(getResources(), getChildFragmentManager(), this);
            viewPager.setAdapter(pagerAdapter);
            // Link ViewPager with TabLayout.
            tabLayout.setupWithViewPager(viewPager);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Runs after setupWithViewPager so that getTabAt finds tabs 0 and 1.
        setupTabs();
        tabsMainLayout=rootView.findViewById(R.id.tabs_main_layout);
        // Watches the first scroll step of each drag. A drag back from the first page closes the
        // profile, and page changes are logged as swipe events.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // lastPosition holds the fractional position at the start of the drag. dragging and
            // directionPending make sure the direction is checked once per drag.
            float lastPosition = 0.0f;
            private boolean dragging;
            private boolean directionPending;

            @Override
            public void onPageScrollStateChanged(int state) {

                try {
                    // Only the first DRAGGING state of a gesture arms the check and resets
                    // lastPosition to zero. Any other state, such as settling, clears dragging.
                    if (!dragging && state == ViewPager.SCROLL_STATE_DRAGGING) {
                        dragging = true;
                        directionPending = true;
                        lastPosition = 0.0f;
                    } else {
                        dragging = false;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                try{
                    if (directionPending) {
                    // position plus offset gives a fractional page, for example 0 and 0.05 give
                    // 0.05. On page 0 a leftward-page drag gives 0.05, which is greater than 0, so
                    // nothing closes. A drag toward the previous page gives exactly 0, which is
                    // not greater, so onBackPressed closes the profile.
                    float position1 = position + offset;
                    if (position1 > lastPosition) {
                        Log.i("Profile", "right");
                    } else {
                        // Swiping back past the first page closes the profile
                        if(viewPager.getCurrentItem()==0){
                            ((FragmentActivity) getHostActivity()).onBackPressed();
                        }

                        Log.i("Profile", "left");
                    }
                    lastPosition = position1;
                    // This branch only logs: an offset below 0.3 is logged as "going left" and any
                    // other as "going right".
                    if (0.3f > offset) {
                        Log.i("Profile", "going left");
                    } else {
                        Log.i("Profile", "going right");
                    }
                    // Cleared after the first scroll step, so the back check cannot fire again
                    // during the same drag.
                    directionPending = false;
                }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Resetting lastPosition after each page change keeps the next drag's comparison
                // starting from zero.
                lastPosition =0;
                if(position==0){
                    AppHelper.logAnalyticsEvent("profileSubTabsEvent","Swipe","Published","",AppConstants.screenName,"","UserProfileFragment","","","","","","","",false);
                }else if(position==1) {
                    AppHelper.logAnalyticsEvent("profileSubTabsEvent","Swipe","Private","",AppConstants.screenName,"","UserProfileFragment","","","","","","","",false);
                } else if(position==2) {
                    AppHelper.logAnalyticsEvent("profileSubTabsEvent","Swipe","Liked","",AppConstants.screenName,"","UserProfileFragment","","","","","","","",false);
                }
            }
        });

        // The following and followers counters open list screens through onClick, which ignores
        // taps less than 600 ms apart.
        rootView.findViewById(R.id.following_layout).setOnClickListener(this);
        rootView.findViewById(R.id.fans_layout).setOnClickListener(this);

        viewsInitialized = true;
            // onLoadStart is posted 500 ms after the views are ready and runs only if a
            // LoadCallback was given.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(loadCallback!=null)
                        loadCallback.onLoadStart();
                }
            },500);



        }catch (Exception e){
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Blanks the header back to placeholders and zeroes every counter and followerCount, then
     * resets the pages like resetTabs. An exception at any step, for example a page fragment not
     * yet created, skips the steps after it.
     */
    public void clearProfile() {
        try {
            usernameText.setText("username");
            fullNameText.setText("");
            fullNameText.requestLayout();
            bioText.setText("");
            bioText.setVisibility(View.GONE);
            userImage.setImageResource(R.drawable.profile_image_placeholder);
            followingCountText.setText("0");
            fanCountText.setText("0");
            followerCount = 0;
            heartCountText.setText("0");
            videoCountText.setText("0");
            videoFragment.resetVideoList();
            likedVideosFragment.setupAdapter();
            this.tabLayout.getTabAt(0).select();
            homeVideos.clear();
            lastGroupId = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the header from a bundle and points both pages at the new user. It has no overall try
     * block, so the views and both page fragments must exist, and "username" must be present, or a
     * NullPointerException reaches the caller.
     */
    public void bindArguments(Bundle arguments) {
        this.arguments = arguments;
        userId = arguments.getString("user_id");
        likedVideosFragment.setUserId(userId);
        videoFragment.setUserId(userId);
        // An empty username or the text "null" clears the label; any other value is shown with a
        // leading "@", for example "sam" becomes "@sam".
        if (arguments.getString("username").equalsIgnoreCase("") || arguments.getString("username").equalsIgnoreCase("null")) {
            usernameText.setText("");
        } else {
            usernameText.setText("@" + arguments.getString("username"));
        }
        fullNameText.setText(arguments.getString("first_name") + " " + arguments.getString("last_name"));
        fullNameText.requestLayout();
        // Counts are read as ints with a default of 0 and shown unformatted; followerCount takes
        // the same follower value so later increments start from it.
        videoCountText.setText(arguments.getInt("totalVideoCount", 0) + "");
        followingCountText.setText(arguments.getInt("followingCount", 0) + "");
        fanCountText.setText(arguments.getInt("followerCount", 0) + "");
        followerCount = arguments.getInt("followerCount", 0);

        // The badge is hidden first, so a null or empty badge leaves it hidden. "orange", "green",
        // "blue" and "gold" pick their drawable, and any other value hides it.
        String _badge = arguments.getString("badge");

        verifiedBadge.setVisibility(View.GONE);
        if (_badge != null && !_badge.isEmpty()) {
            switch (_badge) {
                case "orange":
                    verifiedBadge.setVisibility(View.VISIBLE);
                    verifiedBadge.setImageDrawable(context.getDrawable(R.drawable.verified_orange));
                    break;
                case "green":
                    verifiedBadge.setVisibility(View.VISIBLE);
                    verifiedBadge.setImageDrawable(context.getDrawable(R.drawable.verified_green));
                    break;
                case "blue":
                    verifiedBadge.setVisibility(View.VISIBLE);
                    verifiedBadge.setImageDrawable(context.getDrawable(R.drawable.verified_blue));
                    break;
                case "gold":
                    verifiedBadge.setVisibility(View.VISIBLE);
                    verifiedBadge.setImageDrawable(context.getDrawable(R.drawable.verified_gold));
                    break;
                default:
                    verifiedBadge.setVisibility(View.GONE);
                    verifiedBadge.setImageDrawable(null);
                    break;
            }
        }

            // The "followed" flag defaults to false, and the label follows it.
            isFollowed = arguments.getBoolean("followed", false);
            followButton.setText(isFollowed ? "Following" : "Follow");

        // Mirrored into the shared flag.
        AppConstants.setReady(isFollowed);

        try {
            // A missing bio makes equals throw; the catch hides the bio view, the same as an empty
            // bio.
            if(arguments.getString("bio").equals("")){
                bioText.setVisibility(View.GONE);
            }else {
                bioText.setVisibility(View.VISIBLE);
                bioText.setText(arguments.getString("bio"));
            }
        }catch (Exception e){
            bioText.setVisibility(View.GONE);
        }
        // Must be set before bindSocialLinks, which loads the avatar and background from this
        // field.
        profilePicUrl = arguments.getString("user_pic");

        bindSocialLinks(arguments.getString("jsocialUrl"));

    }

    /**
     * Last known picture URL. The avatar tap opens it in ExpandImageActivity, and bindSocialLinks
     * loads it into both images.
     */
    public String profilePicUrl;

    /**
     * Reports whether an unfollow happened as the "updated" extra to whichever callback was given,
     * then defers to the base behaviour. onDetach sends the same report, so a listener can receive
     * it twice.
     */
    @Override
    public boolean onBackPressed2() {
        if (resultCallback != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("updated", profileUpdated);
            resultCallback.onResult(bundle);
        }

        if (loadCallback != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("updated", profileUpdated);
            loadCallback.onLoadFinish(bundle);
        }
        return super.onBackPressed2();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (resultCallback != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("updated", profileUpdated);
            resultCallback.onResult(bundle);
        }

        if (loadCallback != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("updated", profileUpdated);
            loadCallback.onLoadFinish(bundle);
        }

        AppHelper.clearCache(context);
    }

    /**
     * Entry point for opening the chat with this profile; callers set chatPartnerId and clear
     * groupFound and groupResolved first.
     */
    public void onChatRequested() {
        startChatGroup();
    }

    /**
     * Passes the picture URL to ExpandImageActivity as "image_url"; the value may be null or empty
     * when no picture was bound.
     */
    public void openExpandedImage(String pic) {
        Intent intent = new Intent(getContext(), ExpandImageActivity.class);
        intent.putExtra("image_url", pic);
        startActivity(intent);
    }

    /**
     * Fills the header from a server profile object and sets the follow state. Missing keys read
     * as empty text through optString. Only JSONException is caught; when it fires, the rest of
     * the method is skipped, including the follow state at the end.
     */
    public void updateProfileFromJson(JSONObject result, boolean isFollowed) {
        try {
            // An empty or missing username clears the label; any other value gets a leading "@".
            // Unlike bindArguments, the text "null" is shown as "@null" here.
            if (result.optString("username", "").equalsIgnoreCase("")) {
                usernameText.setText("");
            } else {
                usernameText.setText("@" + result.optString("username", ""));
            }
            fullNameText.setText(result.optString("firstName", "") + " " + result.optString("lastName", ""));
            if (result.optString("bio", "").equalsIgnoreCase("")) {

                bioText.setText("");
                bioText.setVisibility(View.GONE);
            } else {
                bioText.setVisibility(View.VISIBLE);
                bioText.setText(result.optString("bio"));
            }

            // optString gives an empty string for a missing badge, which takes the default branch
            // and hides the badge.
            switch(result.optString("badge")) {
                case "orange":
                    verifiedBadge.setVisibility(View.VISIBLE);
                    verifiedBadge.setImageDrawable(context.getDrawable(R.drawable.verified_orange));
                    break;
                case "green":
                    verifiedBadge.setVisibility(View.VISIBLE);
                    verifiedBadge.setImageDrawable(context.getDrawable(R.drawable.verified_green));
                    break;
                case "blue":
                    verifiedBadge.setVisibility(View.VISIBLE);
                    verifiedBadge.setImageDrawable(context.getDrawable(R.drawable.verified_blue));
                    break;
                case "gold":
                    verifiedBadge.setVisibility(View.VISIBLE);
                    verifiedBadge.setImageDrawable(context.getDrawable(R.drawable.verified_gold));
                    break;
                default:
                    verifiedBadge.setVisibility(View.GONE);
                    verifiedBadge.setImageDrawable(null);
                    break;
            }

            // Set before bindSocialLinks runs below, because that method loads images from this
            // field.
            profilePicUrl = result.optString("profilePic");

            // An empty string (missing key) or the text "null" (a JSON null) shows "0". Any other
            // value goes through Long.parseLong, and text that is not a number throws a
            // NumberFormatException, which the JSONException handler does not catch.
            if (result.optString("followingCount").equalsIgnoreCase("null") || result.optString("followingCount").equalsIgnoreCase("")) {
                followingCountText.setText("0");
            } else {
                followingCountText.setText(AppHelper.formatCompactCountWithSpace(Long.parseLong(result.optString("followingCount"))));
            }

            if (result.optString("followerCount").equalsIgnoreCase("null") || result.optString("followerCount").equalsIgnoreCase("")) {
                fanCountText.setText("0");
                followerCount = 0;
            } else {
                fanCountText.setText(AppHelper.formatCompactCountWithSpace(Long.parseLong(result.optString("followerCount"))));
                // Keeps the raw number, for example "1500" becomes 1500, so onFollowStatusChanged
                // can add to it.
                followerCount = Long.parseLong(result.optString("followerCount"));
            }

            if (result.optString("videoLikeCount").equalsIgnoreCase("null") || result.optString("videoLikeCount").equalsIgnoreCase("")) {
                heartCountText.setText("0");
            } else {
                heartCountText.setText(AppHelper.formatCompactCountWithSpace(Long.parseLong(result.optString("videoLikeCount"))));
            }

            if (result.optString("totalVideoCount").equalsIgnoreCase("null") || result.optString("totalVideoCount").equalsIgnoreCase("")) {
                videoCountText.setText("0");
            } else {
                videoCountText.setText(AppHelper.formatCompactCountWithSpace(Long.parseLong(result.optString("totalVideoCount"))));
            }

            // An object that prints as "{}" is treated like a missing key and hides every social
            // row. A non-object value makes getJSONObject throw a JSONException, which skips the
            // remaining steps.
            if (result.has("socialUrls")) {
                JSONObject jsonObject = result.getJSONObject("socialUrls");
                if (jsonObject == null) {
                    bindSocialLinks( "");
                } else {
                    if(jsonObject.toString().equals("{}")||jsonObject.toString().equals("")){

                        bindSocialLinks( "");
                    }else {
                        bindSocialLinks( jsonObject.toString());
                    }
                }
            } else {
                bindSocialLinks( "");
            }

            // The follow state is applied last, so a failure in any earlier step leaves isFollowed
            // and the button as they were.
            this.isFollowed = isFollowed;
            followButton.setVisibility(View.VISIBLE);
            followButton.setText(isFollowed ? "Following" : "Follow");

            AppConstants.setReady(isFollowed ? true : false);

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Set only by the LoadCallback constructor; every use checks it for null.
     */
    LoadCallback loadCallback;
    /**
     * One timestamp shared by the following and followers counters, so a tap on either within 600
     * ms of a tap on the other is also ignored. For example, following at 1000 ms and followers at
     * 1400 ms: 400 is under 600, so the second tap does nothing.
     */
    private long lastClickTime = 0;

    /**
     * Inflates the layout, caches the Context and the root database reference, opens the local
     * ChatDatabase, and then builds the screen from getArguments through initViews.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_profile_newlatest, container, false);
        context = getContext();

        database = FirebaseDatabase.getInstance().getReference();
        storage = FirebaseStorage.getInstance().getReference();

        chatDatabase=new ChatDatabase(getContext());
        // The launch bundle is also stored, because openChat and startChatGroup read "user_pic"
        // from it.
        arguments = getArguments();
        initViews(arguments);

        return rootView;

    }

    /**
     * Marks the profile as followed and shows the given follower count, storing it in
     * followerCount for later increments. Any exception is logged and the rest is skipped.
     */
    public void updateFollowerCount(int count) {
        try {
            followButton.setVisibility(View.VISIBLE);
            isFollowed = true;
            followButton.setText(1 == 0 ? "Follow" : "Following");
            fanCountText.setText(AppHelper.formatCompactCountWithSpace(count)+"");

            followerCount=count;
        } catch (Exception e) {
            Log.e("Error", "Error updating follow status");
        }
    }

    /**
     * Reacts only when the id matches this profile ignoring case and isFollow is true: it sets the
     * followed state and adds one to the count, for example 41 becomes 42. An unfollow notice
     * changes nothing, and a null id is caught and logged.
     */
    public void onFollowStatusChanged(String userId, boolean isFollow) {
        try {
            if (userId.equalsIgnoreCase(this.userId)) {
                if (isFollow) {
                    followButton.setText("Following");
                    AppConstants.setReady(true);
                    this.isFollowed = true;
                    followerCount++;

                    fanCountText.setText(""+AppHelper.formatCompactCountWithSpace(followerCount));
                }
            }
        } catch (Exception e) {
            Log.e("Error", "Error updating follow status");
        }
    }

    /**
     * Sends the opposite of the current follow state for the signed-in user toward this profile,
     * after logging a follow_user event. The button stays disabled until the reply, then is
     * re-enabled 600 ms later by either callback.
     */
    public void toggleFollow() {
        followButton.setEnabled(false);
        // Captured once, so both callbacks act on the state that was requested even if isFollowed
        // changes meanwhile.
        final boolean isFollow = !isFollowed;

        try {
            VideoStats videoStats = new VideoStats();
            videoStats.setId("follow_user");
            JSONObject videoStatJson = new JSONObject();
            videoStatJson.put("profile_user_id", userId);
            videoStatJson.put("eventSource", "button_tapped");
            videoStatJson.put("video_id", "");
            videoStatJson.put("is_follow", isFollow);
            videoStats.setName(videoStatJson.toString());
            videoStats.setDescription("userprofile");
            AppHelper.startEventUpload(context, videoStats);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The follower id is the stored signed-in id, with an empty default when none is stored.
        AppHelper.followUser(getHostActivity(), AppConstants.sharedPrefs.getString(AppConstants.userIdKey, ""), userId, isFollow, new FollowCallback() {
            @Override
            public void onFailure(String msg) {
                try {
                    enableViewDelayed(followButton);
                    if (isFollow) {
                        // A failed follow whose message is exactly "Already exists." (ignoring
                        // case) is treated as success for display. Any other failure leaves the
                        // label and isFollowed unchanged.
                        if (msg.equalsIgnoreCase("Already exists.")) {
                            followButton.setText("Following");
                            AppConstants.setReady(true);
                            isFollowed = true;
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String msg) {
                enableViewDelayed(followButton);
                if(isFollow){
                    AppConstants.setReady(true);
                    followButton.setText("Following");
                    isFollowed = true;
                }else if(!isFollow){
                    AppConstants.setReady(false);
                    followButton.setText("Follow");
                    isFollowed = false;
                    // Only an unfollow marks the profile as updated for the result sent on back or
                    // detach.
                    profileUpdated = true;
                }
                // Runs after both follow and unfollow, so the video page fetches the user's
                // details again; a missing video page throws here.
                videoFragment.fetchUserDetails(userId);
            }
        });
    }

    /**
     * Re-enables the message button, makes sure the local ChatDatabase has a row for groupId, and
     * starts ChatActivity with the profile's id, shown username, picture, group id and the stored
     * group timestamp.
     */
    public void openChat(){
        try {
            messageButton.setClickable(true);
            messageButton.setEnabled(true);
            if(chatDatabase.groupExists(groupId).equalsIgnoreCase("n")){
                chatDatabase.insertChatGroup(new ChatGroupModel(groupId,
                        AppConstants.sharedPrefs.getString(AppConstants.userIdKey,""),
                        AppConstants.sharedPrefs.getString(AppConstants.userNameKey,""),
                        AppConstants.sharedPrefs.getString(AppConstants.userImageKey,""),
                        userId,
                        fullNameText.getText().toString(),
                        arguments.getString("user_pic"),
                        0L,
                        "",
                        "",
                        Calendar.getInstance().getTimeInMillis(),"",0L));
            }
            // The stored timestamp is parsed with Long.parseLong for the extra; text that is not a
            // number throws, the catch prints it, and no chat opens.
            String ts = chatDatabase.getGroupTimestamp(groupId);
            Intent intent=new Intent(getContext(), ChatActivity.class);
            intent.putExtra("user_id",userId);
            intent.putExtra("user_name",usernameText.getText().toString());
            intent.putExtra("user_pic",arguments.getString("user_pic"));
            intent.putExtra("group_id",groupId);
            intent.putExtra("sources","UserProfileFragment");
            intent.putExtra("timestamp", Long.parseLong(ts));
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the followers list
     */
    public void openFanList(){
        // Opens the followers list for this profile above the current screen, adding it to the
        // back stack with vertical slide animations. The bundle's "from_where" is "fan", and the
        // constructor flag is true for followers.
        Fragment followingfollowers_fragment = new FollowingFollowersFragment(userId,usernameText.getText().toString(),true);
        FragmentTransaction fragmentTransaction = getHostActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_top,
                R.anim.in_from_top,R.anim.out_from_bottom);
        Bundle bundle = new Bundle();
        bundle.putString("id", userId);
        bundle.putString("from_where", "fan");
        followingfollowers_fragment.setArguments(bundle);
        fragmentTransaction.addToBackStack(null);
        getHostActivity().getSupportFragmentManager().getFragments();
        // The list is added to the first container found in the host: MainMenuFragment, then
        // frameLayout, then Profile_F.
        if(getHostActivity().findViewById(R.id.MainMenuFragment)!=null){
            fragmentTransaction.add(R.id.MainMenuFragment, followingfollowers_fragment).commit();
        }else if(getHostActivity().findViewById(R.id.frameLayout)!=null){
            fragmentTransaction.add(R.id.frameLayout, followingfollowers_fragment).commit();
        }else {
            fragmentTransaction.add(R.id.Profile_F, followingfollowers_fragment).commit();
        }
    }

   /**
     * Opens the following list
     */
    public void openFollowingList(){
        // Same flow as openFanList, but with "from_where" set to "following" and the constructor
        // flag false.
        Fragment followingfollowers_fragment = new FollowingFollowersFragment(userId,usernameText.getText().toString(),false);
        FragmentTransaction fragmentTransaction = getHostActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_top,
                R.anim.in_from_top,R.anim.out_from_bottom);
        Bundle bundle = new Bundle();
        bundle.putString("id", userId);
        bundle.putString("from_where", "following");
        followingfollowers_fragment.setArguments(bundle);
        fragmentTransaction.addToBackStack(null);
        getHostActivity().getSupportFragmentManager().getFragments();
        if(getHostActivity().findViewById(R.id.MainMenuFragment)!=null){
            fragmentTransaction.add(R.id.MainMenuFragment, followingfollowers_fragment).commit();
        }else if(getHostActivity().findViewById(R.id.frameLayout)!=null){
            fragmentTransaction.add(R.id.frameLayout, followingfollowers_fragment).commit();
        }else {
            fragmentTransaction.add(R.id.Profile_F, followingfollowers_fragment).commit();
        }
    }


    /**
     * Continues an action after the login screen returns. With the follow code it logs and runs
     * toggleFollow. With the chat code it sets chatPartnerId, clears the lookup flags and starts
     * startChatGroup. Any other code or result, including a login that did not return RESULT_OK,
     * calls the base onBackPressed2 directly, which skips this class's result reporting.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == followRequestCode && resultCode == Activity.RESULT_OK){
            // The event name is chosen from the state before the toggle: a followed profile logs
            // "UnFollowUser", otherwise "FollowUser".
            if (this.isFollowed) {
                AppHelper.logAnalyticsEvent("UnFollowUser", "ButtonTapped", "", "", AppConstants.screenName, userId, "UserProfileFragment", "", "", "", "", "", "", "", false);
            } else {
                AppHelper.logAnalyticsEvent("FollowUser", "ButtonTapped", "", "", AppConstants.screenName, userId, "UserProfileFragment", "", "", "", "", "", "", "", false);
            }
            toggleFollow();

        }else if(requestCode == chatRequestCode && resultCode == Activity.RESULT_OK){
            // The signed-in id is read again because it is only available after login completed.
            chatPartnerId = AppConstants.sharedPrefs.getString(AppConstants.userIdKey,"");
            groupFound = groupResolved = false;
            AppHelper.logAnalyticsEvent("UserChatScreenOpen", "Button", "", "", AppConstants.screenName, chatPartnerId, "UserProfileFragment", "UserProfileFragment", "", "", "", "", "", "", false);
            startChatGroup();
        }
        else {
            super.onBackPressed2();
        }
    }

    /**
     * Dispatches taps by view id. Actions that need a signed-in user go to LoginActivity with a
     * request code and resume in onActivityResult.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                ((FragmentActivity) getHostActivity()).onBackPressed();
                break;

            case R.id.user_image:
                AppHelper.logAnalyticsEvent("viewProfileImage", "", "", "", AppConstants.screenName, userId, "UserProfileFragment", "", "", "", "", "", "", "", false);
                openExpandedImage(profilePicUrl);
                break;

            case R.id.follow_unfollow_btn:
                // The analytics event is logged before the guest check, so it is recorded even
                // when the tap only opens the login screen.
                if (isFollowed) {
                    AppHelper.logAnalyticsEvent("UnFollowUser", "ButtonTapped", "", "", AppConstants.screenName, userId, "UserProfileFragment", "", "", "", "", "", "", "", false);
                } else {
                    AppHelper.logAnalyticsEvent("FollowUser", "ButtonTapped", "", "", AppConstants.screenName, userId, "UserProfileFragment", "", "", "", "", "", "", "", false);
                }
                    // When AppConstants.isGuestLogin() returns true the follow request is sent
                    // directly; otherwise the login screen opens with followRequestCode, and a
                    // source string that records whether this was a follow or an unfollow.
                    if(AppConstants.isGuestLogin()) {
                        toggleFollow();
                    }
                    else{
                        Intent loginIntent = new Intent(getHostActivity(), LoginActivity.class);
                        loginIntent.putExtra("sources",isFollowed?"UnFollowUser_ButtonTapped_UserProfileFragment":"FollowUser_ButtonTapped_UserProfileFragment");
                        startActivityForResult(loginIntent, followRequestCode);
                        (getHostActivity()).overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                    }
                break;

            case R.id.tv_message:
                // When the profile was opened from a message window, the message button just goes
                // back instead of opening a new chat.
                if (isFromMessageWindow) {
                    try {
                        ((FragmentActivity) getHostActivity()).onBackPressed();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    // Both a signed-in flag and the hasChatKey flag are needed to start the chat
                    // here; if either is missing, the login screen opens with chatRequestCode.
                    if (AppConstants.sharedPrefs.getBoolean(AppConstants.isLoggedInKey, false)) {
                        if (AppConstants.sharedPrefs.getBoolean(AppConstants.hasChatKey, false)) {
                            chatPartnerId = AppConstants.sharedPrefs.getString(AppConstants.userIdKey, "");
                            groupFound = groupResolved = false;
                            startChatGroup();
                            AppHelper.logAnalyticsEvent("UserChatScreenOpen", "Button", "", "", AppConstants.screenName, chatPartnerId, "UserProfileFragment", "UserProfileFragment", "", "", "", "", "", "", false);

                        } else {
                            Intent loginIntent = new Intent(getHostActivity(), LoginActivity.class);
                            loginIntent.putExtra("sources", "UserChatScreenOpen_Button_UserProfileFragment");
                            startActivityForResult(loginIntent, chatRequestCode);
                            getHostActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                            return;
                        }
                    }else{
                        Intent loginIntent = new Intent(getHostActivity(), LoginActivity.class);
                        loginIntent.putExtra("sources", "UserChatScreenOpen_Button_UserProfileFragment");
                        startActivityForResult(loginIntent, chatRequestCode);
                        getHostActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                        return;
                    }
                }
                break;
            case R.id.setting_btn:
                    // OPEN CHAT
                    if (AppConstants.sharedPrefs.getBoolean(AppConstants.isLoggedInKey, false)) {
                    // The settings button starts the same chat lookup as the message button, but
                    // it only checks the signed-in flag.
                    chatPartnerId = AppConstants.sharedPrefs.getString(AppConstants.userIdKey, "");
                    groupFound = groupResolved = false;
                    onChatRequested();
                    }else{
                        Intent loginIntent = new Intent(getHostActivity(), LoginActivity.class);
                        loginIntent.putExtra("sources", "setting_button_UserProfileFragment");
                        startActivityForResult(loginIntent, chatRequestCode);
                        (getHostActivity()).overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                        return;
                    }


                break;
            case R.id.following_layout:
                // Ignore taps within 600 ms of the previous one
                if (SystemClock.elapsedRealtime() - lastClickTime < 600) {
                    return;
                }
                // The time is recorded only for taps that got through, so ignored taps do not push
                // the window forward.
                lastClickTime = SystemClock.elapsedRealtime();
                    openFollowingList();
                break;

            case R.id.fans_layout:
                // Ignore taps within 600 ms of the previous one
                if (SystemClock.elapsedRealtime() - lastClickTime < 600) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                openFanList();
                break;

            case R.id.rlInstaGram:

                try {
                    // An empty URL does nothing. Any exception while opening the link is logged
                    // and otherwise ignored; the other three social rows work the same way.
                    if (!instagramUrl.isEmpty()) {
                        KotlinUtils.openSocialProfile(getHostActivity(), instagramUrl);
                    }
                } catch (Exception e) {
                    Log.e("Error", "Error opening social profile");
                }

                break;

            case R.id.rlYouTube:

                try {
                    if (!youtubeUrl.isEmpty()) {
                        KotlinUtils.openSocialProfile(getHostActivity(), youtubeUrl);
                    }
                } catch (Exception e) {
                    Log.e("Error", "Error opening social profile");
                }

                break;

            case R.id.rlTwitter:

                try {
                    if (!twitterUrl.isEmpty()) {
                        KotlinUtils.openSocialProfile(getHostActivity(), twitterUrl);
                    }
                } catch (Exception e) {
                    Log.e("Error", "Error opening social profile");
                }

                break;

            case R.id.rlFaceBook:

                try {
                    if (!facebookUrl.isEmpty()) {
                        KotlinUtils.openSocialProfile(getHostActivity(), facebookUrl);
                    }
                } catch (Exception e) {
                    Log.e("Error", "Error opening social profile");
                }

                break;

            default:
                break;
        }
    }
}
