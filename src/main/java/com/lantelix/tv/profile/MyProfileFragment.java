/*
 * Builds and runs the signed-in user's own profile screen. It covers the header (names, bio,
 * badge, pictures and counts), a three-page pager of video lists, and four social-link rows.
 * onCreateView inflates the layout and calls setupView, which, only when logged in, waits 500 ms,
 * binds every view field, wires the pager and tabs, then fills the header from SharedPreferences
 * through refreshFromPrefs. bindProfile fills the same views from a server JSON body and writes
 * the values back to preferences. Social URLs live in static AppConstants fields: the link and
 * input dialogs change them, and updateSocialUrls posts the full set and applies the server's
 * reply. Every method that touches views needs the delayed setup to have run first.
 */
package com.lantelix.tv.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.gmail.samehadar.iosdialog.IOSDialog;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.lantelix.tv.AccountSettingActivity;
import com.lantelix.tv.ChatDatabase;
import com.lantelix.tv.ExpandImageActivity;
import com.lantelix.tv.R;
import com.lantelix.tv.UserModel;
import com.lantelix.tv.following.FollowingFollowersFragment;
import com.lantelix.tv.home.VideoStats;
import com.lantelix.tv.homePages.FragmentOnBack.RootFragment;
import com.lantelix.tv.kotlin.utils.KotlinUtils;
import com.lantelix.tv.profile.likedVideos.UserLikedVideosFragment;
import com.lantelix.tv.profile.userVideos.UserVideoFragment;
import com.lantelix.tv.utilities.ApiCallback;
import com.lantelix.tv.utilities.ApiRequester;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.ChooserCallback;
import com.lantelix.tv.utilities.ResultCallback;
import com.lantelix.tv.utilities.StrippedUrl;
import com.lantelix.tv.videoInteraction.VideoInteractionsFragment;
import com.dordavia.utils.glide.GlideApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most view fields stay null until the delayed runnable in setupView assigns them, and a
 * logged-out user never gets them assigned. Code that reads them must therefore either run after
 * that runnable or be wrapped in a try, as onResume does.
 */
public class MyProfileFragment extends RootFragment implements View.OnClickListener {
    protected TabLayout tabLayout;
    protected ViewPager viewPager;
    LinearLayout topLayout;
    private ProfilePagerAdapter pagerAdapter;
    IOSDialog loadingDialog;
    AppBarLayout appBarLayout;
    Context context;
    View rootView;
    public TextView usernameText;
    public TextView fullNameText;
    public TextView bioText;
    public ImageView userImage;
    ImageView coverImage;
    public ImageView shareIcon;
    RelativeLayout instagramLayout;
    RelativeLayout youtubeLayout;
    RelativeLayout twitterLayout;
    RelativeLayout facebookLayout;
    ImageButton editButton;
    TextView videoTitleText;
    TextView followersTitleText;
    TextView followingTitleText;
    public TextView videoCountText;
    public TextView followingCountText;
    public TextView followerCountText;
    public TextView likeCountText;
    //Dialog
    private Dialog editUsernameDialog;
    ImageView instagramCheck;
    ImageView youtubeCheck;
    ImageView twitterCheck;
    ImageView facebookCheck;
    /**
     * Static, so every instance of this fragment shares the last value set by bindProfile or
     * refreshFromPrefs. openExpandedImage reads it when the avatar is tapped.
     */
    public static String profilePicUrl;
    public static String coverPicUrl;
    private DatabaseReference databaseReference;
    private ChatDatabase profileHelper;
    /**
     * Set only by bindProfile, together with mobileVerified, and passed to the settings screen as
     * intent extras. Both stay false if bindProfile has never run on this instance.
     */
    private boolean emailVerified;
    private boolean mobileVerified;
    //Tabs
    private UserVideoFragment userVideoFragment;
    private PrivateVideosFragment privateVideosFragment;
    private UserLikedVideosFragment likedVideosFragment;
    //User Data
    public boolean userVideosLoaded=false;
    public boolean privateVideosLoaded=false;
    //Setting
    ImageView settingIcon;
    private TextView settingText;
    TextView bookmarkText;
    TextView addFriendsText;
    TextView editProfileText;
    ImageView nudgeIcon;
    private ImageView verifiedIcon;
    /**
     * Becomes true as the last step of the delayed setup, just before the first refreshFromPrefs
     * call, so a true value means every view field has been bound.
     */
    public boolean fragmentsReady=false;
    private String pendingUsername="";
    /**
     * Raw following count, kept as a number because the on-screen text is compact-formatted and
     * cannot be parsed back. bindProfile sets it and updateFollowingCount steps it by one.
     */
    private long followingCount=0;

    /**
     * Supplies the three pages: published videos at 0, private videos at 1 and liked videos at 2.
     * Each page is built for the user id stored in preferences.
     */
    class ProfilePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps a page position to its live fragment instance. instantiateItem adds the entry and
         * destroyItem removes it, so the map holds only the pages the pager currently keeps.
         */
        SparseArray<Fragment> fragmentCache = new SparseArray<>();

        public ProfilePagerAdapter(FragmentManager fm) {
            // With this behaviour only the page on screen reaches the resumed state; pages kept
            // off screen stay started but not resumed.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cache entry is removed before the base class tears the page down, so the map
            // never points at a destroyed fragment.
            fragmentCache.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            // Called whenever the pager needs a fresh page. Because of that, the matching field
            // (userVideoFragment and the others) is replaced each time a page is rebuilt. A field
            // stays null until its page is first built; with the pager's default of one page kept
            // on each side, page 2 is built only after page 1 becomes current.
            Fragment fragment = null;

            switch (position) {
                case 0:
                    // A missing USER_ID gives an empty id, and a missing EMAIL_VERIFIED flag gives
                    // false.
                    userVideoFragment=new UserVideoFragment(AppConstants.sharedPrefs.getString(AppConstants.USER_ID, ""), AppConstants.sharedPrefs.getBoolean(
                            AppConstants.EMAIL_VERIFIED, false));
                    fragment = userVideoFragment;
                    break;
                case 1:
                    privateVideosFragment =new PrivateVideosFragment(AppConstants.sharedPrefs.getString(AppConstants.USER_ID, ""));
                    fragment = privateVideosFragment;
                    break;
                case 2:
                    likedVideosFragment = new UserLikedVideosFragment(AppConstants.sharedPrefs.getString(AppConstants.USER_ID, ""));
                    fragment = likedVideosFragment;
                    break;
            }
            // Only positions 0 to 2 create a fragment; any other position returns null, which
            // getCount's fixed value of 3 keeps the pager from asking for.
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class either creates the fragment through getItem or hands back one it
            // already holds, and the result is recorded in fragmentCache either way.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentCache.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at three, so tabLayout.setupWithViewPager creates exactly the three tabs that
            // setupTabs later indexes 0, 1 and 2.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returning null gives the tabs no text of their own; setupTabs supplies a custom view
            // for each tab instead.
            return null;
        }
    }

    /**
     * Asks the server for share text and a link for the current user, then opens the system share
     * sheet. A failed request opens the in-app VideoInteractionsFragment chooser with empty
     * callbacks and shows the error as a toast. Both callbacks dismiss the loading dialog first.
     */
    private void shareProfile() {
        try {
            if (loadingDialog != null) {
                loadingDialog.show();
            }
            String userId = AppConstants.sharedPrefs.getString(AppConstants.USER_ID, "");

            // The request body is {"id": <stored user id>, "type": "profile"}; the user id is
            // empty if USER_ID was never stored.
            JSONObject params = new JSONObject();
            try {
                params.put("id", userId);
                params.put("type", "profile");
            } catch (Exception e) {
                e.printStackTrace();
            }
        // Logged-in and guest sessions post to different share endpoints, chosen from the
        // IS_LOGGED_IN flag.
        String shareEndpoint = AppConstants.sharedPrefs.getBoolean(AppConstants.IS_LOGGED_IN, false) ? AppConstants.SHARE_LINK_URL_USER : AppConstants.SHARE_LINK_URL_GUEST;
        ApiRequester.postWithAuth(context, shareEndpoint, params, new ApiCallback() {
                @Override
                public void failure(String msg) {
                    try {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        // The chooser receives the user id as both of its first two arguments, and
                        // its ChooserCallback methods do nothing, so choosing a target or
                        // dismissing it causes no further work here.
                        VideoInteractionsFragment chooserFragment = new VideoInteractionsFragment(
                                userId, userId, "Vidora", "https://vidora.example/", new ChooserCallback() {
                            @Override
                            public void onTargetChosen(Bundle bundle, ResolveInfo resolveInfo) {

                            }

                            @Override
                            public void onDismiss() {

                            }
                        }
                        );
                        chooserFragment.show(getChildFragmentManager(), "");

                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void success(String result) {
                    try {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // optString returns an empty string for a missing key, so a reply without
                        // "msg" or "url" still shares, with fewer parts; for example, a reply
                        // carrying only a url shares a line break followed by that url.
                        JSONObject jsonObject = new JSONObject(result);
                        String shareText = jsonObject.optString("msg");
                        String shareUrl = jsonObject.optString("url");

                        // The stats event sits in its own try, so a failure while building or
                        // uploading it does not stop the share intent below. Its name holds a JSON
                        // text such as {"creator_id":"<id>"}.
                        try {
                            //Stats Passing
                            VideoStats videoStats = new VideoStats();
                            videoStats.setId("share_profile");
                            JSONObject object = new JSONObject();
                            object.put("creator_id", userId);
                            videoStats.setName(object.toString());
                            videoStats.setDescription("my_profile");

                            AppHelper.startEventUpload(context, videoStats);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // A plain-text ACTION_SEND intent with message and link joined by a
                        // newline, wrapped in a system chooser with its own title.
                        Intent intent = new Intent();
                        intent.putExtra(Intent.EXTRA_TEXT, shareText+"\n"+ shareUrl);
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(intent, "Share profile using"));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns a fragment with an empty argument bundle; the fragment reads everything it needs
     * from preferences.
     */
    public static MyProfileFragment newInstance() {
        MyProfileFragment fragment = new MyProfileFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    //Setup tabs and their click listeners
    private void setupTabs() {
        //Video
        View tabVideo = LayoutInflater.from(context).inflate(R.layout.item_tabs_profile_menu, null);
        // All three tabs inflate the same item layout. The icon is hidden on each one, so only the
        // text and the underline row (ll_line) show which tab is selected.
        ImageView videoImage = (ImageView) tabVideo.findViewById(R.id.image);
        videoImage.setVisibility(View.GONE);
        videoImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_my_video_my_profile));
        TextView videoText = (TextView) tabVideo.findViewById(R.id.text);
        videoText.setText("Published");
        // Tab 0 starts orange with its underline showing because the pager opens on page 0. Tabs 1
        // and 2 start black with no underline, and the listener below keeps this styling in step
        // afterwards.
        videoText.setTextColor(getHostActivity().getResources().getColor(R.color.orange_color));
        LinearLayout videoLayout = (LinearLayout) tabVideo.findViewById(R.id.ll_line);
        videoLayout.setVisibility(View.VISIBLE);
        // getTabAt works here only because setupWithViewPager has already created one tab per
        // adapter page; called earlier, it returns null and this line throws.
        tabLayout.getTabAt(0).setCustomView(tabVideo);

        //Private Layout
        View tabPrivate = LayoutInflater.from(context).inflate(R.layout.item_tabs_profile_menu, null);
        ImageView privateImage = (ImageView) tabPrivate.findViewById(R.id.image);
        privateImage.setVisibility(View.GONE);
        privateImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart_filled_gray));
        TextView privateText = (TextView) tabPrivate.findViewById(R.id.text);
        privateText.setText("Private");
        privateText.setTextColor(getHostActivity().getResources().getColor(R.color.black));
        LinearLayout privateLayout = (LinearLayout) tabPrivate.findViewById(R.id.ll_line);
        privateLayout.setVisibility(View.GONE);
        tabLayout.getTabAt(1).setCustomView(tabPrivate);

        //Liked
        View tabLiked = LayoutInflater.from(context).inflate(R.layout.item_tabs_profile_menu, null);
        ImageView likeImage = (ImageView) tabLiked.findViewById(R.id.image);
        likeImage.setVisibility(View.GONE);
        likeImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart_filled_gray));
        TextView likedText = (TextView) tabLiked.findViewById(R.id.text);
        likedText.setText("Liked");
        likedText.setTextColor(getHostActivity().getResources().getColor(R.color.black));
        LinearLayout likedLayout = (LinearLayout) tabLiked.findViewById(R.id.ll_line);
        likedLayout.setVisibility(View.GONE);
        tabLayout.getTabAt(2).setCustomView(tabLiked);
        // TabLayout sends selection changes here whether they come from a tap or from the pager it
        // is linked to. In both cases the analytics event below is labelled "Tap".
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Every position gets the same styling (orange text, underline shown); the cases
                // differ only in the analytics label they send.
                View tabView = tab.getCustomView();
                ImageView imageView = (ImageView) tabView.findViewById(R.id.image);
                imageView.setVisibility(View.GONE);
                LinearLayout tabLinearLayout = (LinearLayout) tabView.findViewById(R.id.ll_line);
                TextView tabText = (TextView) tabView.findViewById(R.id.text);
                switch (tab.getPosition()) {
                    case 0:
                        //Analytics of subtabs
                        AppHelper.logAnalyticsEvent("profileSubTabsEvent", "Tap", "Published", "", AppConstants.ANALYTICS_TAG, "", "MyProfileFragment", "", "", "", "", "", "", "", false);
                        tabLinearLayout.setVisibility(View.VISIBLE);
                        tabText.setTextColor(getHostActivity().getResources().getColor(R.color.orange_color));
                        break;
                    case 1:
                        //Analytics of subtabs
                        AppHelper.logAnalyticsEvent("profileSubTabsEvent", "Tap", "Private", "", AppConstants.ANALYTICS_TAG, "", "MyProfileFragment", "", "", "", "", "", "", "", false);
                        tabLinearLayout.setVisibility(View.VISIBLE);
                        tabText.setTextColor(getHostActivity().getResources().getColor(R.color.orange_color));
                        break;
                    case 2:
                        //Analytics of subtabs
                        AppHelper.logAnalyticsEvent("profileSubTabsEvent", "Tap", "Liked", "", AppConstants.ANALYTICS_TAG, "", "MyProfileFragment", "", "", "", "", "", "", "", false);
                        tabLinearLayout.setVisibility(View.VISIBLE);
                        tabText.setTextColor(getHostActivity().getResources().getColor(R.color.orange_color));
                        break;
                }
                // The custom view was changed in place, so setting it again keeps the tab pointing
                // at the same view.
                tab.setCustomView(tabView);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Mirrors onTabSelected: every position goes back to black text with the underline
                // hidden, and no analytics event is sent.
                View tabView = tab.getCustomView();
                ImageView imageView = (ImageView) tabView.findViewById(R.id.image);
                imageView.setVisibility(View.GONE);
                LinearLayout tabLinearLayout = (LinearLayout) tabView.findViewById(R.id.ll_line);
                TextView tabText = (TextView) tabView.findViewById(R.id.text);
                switch (tab.getPosition()) {
                    case 0:
                        tabLinearLayout.setVisibility(View.GONE);
                        tabText.setTextColor(getHostActivity().getResources().getColor(R.color.black));
                        break;
                    case 1:
                        tabLinearLayout.setVisibility(View.GONE);
                        tabText.setTextColor(getHostActivity().getResources().getColor(R.color.black));
                        break;
                    case 2:
                        tabLinearLayout.setVisibility(View.GONE);
                        tabText.setTextColor(getHostActivity().getResources().getColor(R.color.black));
                        break;
                }
                tab.setCustomView(tabView);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }


    //Edit Username Dialog
    private void showEditUsernameDialog() {
        try {
            // Each call builds a new dialog and stores it in editUsernameDialog, so that
            // updateUsername's success callback can dismiss it. The window is full width and wraps
            // its content height.
            editUsernameDialog = new Dialog(getContext());
            editUsernameDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            editUsernameDialog.setContentView(R.layout.dialogeditusername);
            editUsernameDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView submitButton = (TextView) editUsernameDialog.findViewById(R.id.submit);
            ImageView cancelButton = (ImageView) editUsernameDialog.findViewById(R.id.iv_cancel);
            EditText usernameEditText = (EditText) editUsernameDialog.findViewById(R.id.et_username);
            // The field is pre-filled with the shown username minus every "@"; for example "@sam"
            // becomes "sam". An empty username shows a hint instead.
            if (usernameText.getText().toString().equalsIgnoreCase("")) {
                usernameEditText.setHint("user name");
            } else {
                usernameEditText.setText(usernameText.getText().toString().replace("@", ""));
            }
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        editUsernameDialog.dismiss();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The emptiness check uses the trimmed text, but the text as typed, spaces
                        // included, is what goes to updateUsername. The dialog stays open until
                        // the request succeeds.
                        if (!usernameEditText.getText().toString().trim().equalsIgnoreCase("")) {
                            updateUsername(usernameEditText.getText().toString());
                        } else {
                            usernameEditText.setError("Please enter username");
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            editUsernameDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the header from a profile JSON body, saves the main fields to preferences and updates
     * the social-link statics and icons. Only JSONException is caught. A count that is not a whole
     * number, such as "12.5", makes Long.parseLong throw NumberFormatException out of this method,
     * and the steps after it do not run.
     */
    public void bindProfile(JSONObject body) {
        try {
            JSONObject socialLinks = null;
            if (body.has("socialUrls")) {
                socialLinks = body.getJSONObject("socialUrls");
            }
            // An empty or missing username leaves the label blank; otherwise it is shown with an
            // "@" prefix, such as "@sam".
            if (body.optString("username", "").equalsIgnoreCase("")) {
                usernameText.setText("");
            } else {
                usernameText.setText("@" + body.optString("username", ""));
            }
            // A missing field defaults to "null", and org.json's optString also turns a JSON null
            // into "null", so both cases, plus the empty string, end up as "".
            String firstName = body.optString("firstName", "null");
            if (firstName.equalsIgnoreCase("null") || firstName.equalsIgnoreCase("")) {
                firstName = "";
            }
            String lastName = body.optString("lastName", "null");
            if (lastName.equalsIgnoreCase("null") || lastName.equalsIgnoreCase("")) {
                lastName = "";
            }
            // The two parts are always joined with a space, so a user with neither name shows a
            // single space.
            fullNameText.setText(firstName + " " + lastName);
            if (body.optString("bio", "").equalsIgnoreCase("")) {
                bioText.setText("");
                bioText.setVisibility(View.GONE);
            } else {
                bioText.setVisibility(View.VISIBLE);
                bioText.setText(body.optString("bio"));
            }
            // Only the four listed badge values change the icon; any other value, including an
            // empty one, leaves whatever drawable the icon already had.
            String status = body.optString("badge");
            switch (status) {
                case "orange":
                    verifiedIcon.setImageDrawable(context.getDrawable(R.drawable.verified_orange));
                    break;
                case "green":
                    verifiedIcon.setImageDrawable(context.getDrawable(R.drawable.verified_green));
                    break;
                case "blue":
                    verifiedIcon.setImageDrawable(context.getDrawable(R.drawable.verified_blue));
                    break;
                case "gold":
                    verifiedIcon.setImageDrawable(context.getDrawable(R.drawable.verified_gold));
                    break;
            }
            emailVerified = body.optBoolean("emailVerified");
            mobileVerified = body.optBoolean("mobileVerified");
            // The nudge icon shows unless the "nudgeVISIBITY" preference is true; onResume applies
            // the same rule.
            if (!AppConstants.sharedPrefs.getBoolean("nudgeVISIBITY", false)) {
                nudgeIcon.setVisibility(View.VISIBLE);
            } else {
                nudgeIcon.setVisibility(View.GONE);
            }
            // The statics are overwritten every time, with "" for a missing key. The cover URL is
            // also saved so refreshFromPrefs can show it later without a server call.
            profilePicUrl = body.optString("profilePic");
            coverPicUrl = body.optString("coverPic");
            // Save cover pic in preferences
            AppConstants.sharedPrefs.edit().putString(AppConstants.COVER_PIC, coverPicUrl).apply();
            // An empty URL is passed as the text "null" rather than as an empty string. AT_MOST
            // decodes the image no larger than the target view, and the placeholder shows while
            // loading.
            GlideApp.with(context).load(new StrippedUrl(TextUtils.isEmpty(profilePicUrl) ? "null" : profilePicUrl))
                    .apply(RequestOptions.skipMemoryCacheOf(false))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                    .apply(RequestOptions.downsampleOf(DownsampleStrategy.AT_MOST))
                    .placeholder(context.getResources().getDrawable(R.drawable.profile_image_placeholder))
                    .into(userImage);
            GlideApp.with(context).load(new StrippedUrl(TextUtils.isEmpty(coverPicUrl) ? "null" : coverPicUrl))
                    .apply(RequestOptions.skipMemoryCacheOf(false))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                    .apply(RequestOptions.downsampleOf(DownsampleStrategy.AT_MOST))
                    .placeholder(context.getResources().getDrawable(R.drawable.profile_image_placeholder))
                    .into(coverImage);

            // Each count uses the same rule: a "null" or empty value shows "0", otherwise the
            // parsed number is shown compact-formatted. Only the following count is also kept as a
            // number, for updateFollowingCount.
            if (body.optString("followingCount").equalsIgnoreCase("null") || body.optString("followingCount").equalsIgnoreCase("")) {
                followingCountText.setText("0");
                followingCount=0;
            } else {
                followingCountText.setText(AppHelper.formatCompactCountWithSpace(Long.parseLong(body.optString("followingCount"))));
                followingCount = Long.parseLong(body.optString("followingCount"));
            }
            if (body.optString("followerCount").equalsIgnoreCase("null") || body.optString("followerCount").equalsIgnoreCase("")) {
                followerCountText.setText("0");
            } else {
                followerCountText.setText(AppHelper.formatCompactCountWithSpace(Long.parseLong(body.optString("followerCount"))));
            }
            if (body.optString("videoLikeCount").equalsIgnoreCase("null") || body.optString("videoLikeCount").equalsIgnoreCase("")) {
                likeCountText.setText("0");
            } else {
                likeCountText.setText(AppHelper.formatCompactCountWithSpace(Long.parseLong(body.optString("videoLikeCount"))));
            }
            if (body.optString("totalVideoCount").equalsIgnoreCase("null") || body.optString("totalVideoCount").equalsIgnoreCase("")) {
                videoCountText.setText("0");
            } else {
                videoCountText.setText(AppHelper.formatCompactCountWithSpace(Long.parseLong(body.optString("totalVideoCount"))));
            }

            // Values are stored exactly as optString returns them, before the "null" clean-up
            // applied for display above. The edits are written asynchronously by apply().
            SharedPreferences.Editor editor = AppHelper.getPreferences(getHostActivity()).edit();
            editor.putString(AppConstants.USER_ID, body.optString("userId"));
            editor.putString(AppConstants.FIRST_NAME, body.optString("firstName"));
            editor.putString(AppConstants.LAST_NAME, body.optString("lastName"));
            editor.putString(AppConstants.BIO, body.optString("bio"));
            editor.putString(AppConstants.USERNAME, body.optString("username"));
            editor.putString(AppConstants.GENDER, body.optString("gender"));
            editor.putString(AppConstants.PROFILE_PIC, body.optString("profilePic"));
            editor.putString(AppConstants.BADGE, body.optString("badge", ""));
            Log.d("parsedataa_email", "" + body.optBoolean("emailVerified"));
            Log.d("parsedataa_mobile", "" + body.optBoolean("mobileVerified"));
            editor.putBoolean(AppConstants.EMAIL_VERIFIED, body.optBoolean("emailVerified"));
            editor.putBoolean(AppConstants.MOBILE_VERIFIED, body.optBoolean("mobileVerified"));
            editor.apply();

            // A socialUrls object that is missing or serialises as "{}" shows all four crosses but
            // leaves the static URLs unchanged. A non-object value makes getJSONObject throw,
            // which the catch absorbs.
            if (socialLinks != null && !socialLinks.toString().equals("{}")) {
                if (socialLinks.has("instagram")) {
                    AppConstants.instagramUrl = socialLinks.getString("instagram");
                }

                if (socialLinks.has("youtube")) {
                    AppConstants.youtubeUrl = socialLinks.getString("youtube");
                }
                if (socialLinks.has(("twitter"))) {
                    AppConstants.twitterUrl = socialLinks.getString("twitter");
                }
                if (socialLinks.has("facebook")) {
                    AppConstants.facebookUrl = socialLinks.getString("facebook");
                }


                // Each icon follows its static URL, not the reply, so an account missing from the
                // reply keeps the URL and icon from earlier state.
                if (AppConstants.instagramUrl.isEmpty()) {
                    instagramCheck.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.ic_social_cross));
                } else {

                    instagramCheck.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.ic_social_check));
                }

                if (AppConstants.youtubeUrl.isEmpty()) {
                    youtubeCheck.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.ic_social_cross));
                } else {
                    youtubeCheck.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.ic_social_check));
                }

                if (AppConstants.twitterUrl.isEmpty()) {
                    twitterCheck.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.ic_social_cross));
                } else {
                    twitterCheck.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.ic_social_check));
                }
                if (AppConstants.facebookUrl.isEmpty()) {
                    facebookCheck.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.ic_social_cross));
                } else {
                    facebookCheck.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.ic_social_check));
                }

            } else {
                // The statics are not cleared here, so onClick still opens the link dialog for any
                // account that kept a URL from earlier.
                facebookCheck.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.ic_social_cross));
                instagramCheck.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.ic_social_cross));
                twitterCheck.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.ic_social_cross));
                youtubeCheck.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.ic_social_cross));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dialog for an account that already has a URL. It opens in VISIT mode: the full URL appears
     * underlined as the label and the edit row is hidden. Tapping Change switches it to UPDATE
     * mode with the editable handle after a fixed site prefix. An unknown type leaves the title
     * unset, and VISIT then only dismisses.
     */
    public void showSocialLinkDialog(String type) {
        final String socialAccountName = type;

        final Dialog dialog = new Dialog(getHostActivity(), R.style.AlertDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(getHostActivity().getResources().getColor(android.R.color.transparent)));
        dialog.setContentView(R.layout.dialog_social_url);

        final EditText etRestUrl = (EditText) dialog.findViewById(R.id.etRestUrl);
        final RelativeLayout rlRestUrl = (RelativeLayout) dialog.findViewById(R.id.rlRestUrl);
        final TextView btnOk = dialog.findViewById(R.id.btnOk);

        // The edit row is revealed only by the Change button, which also flips the OK button into
        // UPDATE mode.
        rlRestUrl.setVisibility(View.GONE);

        TextView titleText = dialog.findViewById(R.id.txtTitle);
        final TextView tv_website_label = dialog.findViewById(R.id.txtSite);
        TextView btnClear = dialog.findViewById(R.id.btnClear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etRestUrl.setText("");
            }
        });

        final TextView changeBtn = (TextView) dialog.findViewById((R.id.btnChange));

        changeBtn.setVisibility(View.VISIBLE);
        changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBtn.setVisibility(View.GONE);
                rlRestUrl.setVisibility(View.VISIBLE);
                if (socialAccountName.equals("youtube")) {
                    tv_website_label.setText("www.youtube.com/");
                    etRestUrl.setText(AppConstants.youtubeUrl.replace("www.youtube.com/", ""));
                } else if (socialAccountName.equals("instagram")) {
                    tv_website_label.setText("www.instagram.com/");
                    etRestUrl.setText(AppConstants.instagramUrl.replace("www.instagram.com/", ""));
                } else if (socialAccountName.equals("twitter")) {
                    tv_website_label.setText("twitter.com/");
                    etRestUrl.setText(AppConstants.twitterUrl.replace("twitter.com/", ""));
                } else if (socialAccountName.equals("facebook")) {
                    tv_website_label.setText("www.facebook.com/");
                    etRestUrl.setText(AppConstants.facebookUrl.replace("www.facebook.com/", ""));
                }
                btnOk.setText("UPDATE");
            }
        });

        // Sets the title and label for each account. The URL is concatenated into the HTML without
        // escaping, so characters such as "<" in it are parsed as markup. The edit field is
        // pre-filled even while its row is hidden.
        if (socialAccountName.equals("youtube")) {
            titleText.setText("Link your YouTube to your \nprofile bio");
            String coloredText = "<font color='#263B79'><a>" +
                    "<u>" + AppConstants.youtubeUrl + "</u>" + "</a>" + "</font>";
            tv_website_label.setText(Html.fromHtml(coloredText));
            etRestUrl.setText(AppConstants.youtubeUrl.replace("www.youtube.com/", ""));

        } else if (socialAccountName.equals("instagram")) {
            titleText.setText("Link your Instagram to your \nprofile bio");
            String coloredText = "<font color='#263B79'><a>" +
                    "<u>" + AppConstants.instagramUrl + "</u>" + "</a>" + "</font>";
            tv_website_label.setText(Html.fromHtml(coloredText));
            etRestUrl.setText(AppConstants.instagramUrl.replace("www.instagram.com/", ""));

        } else if (socialAccountName.equals("twitter")) {
            titleText.setText("Link your Twitter to your \nprofile bio");
            String coloredText = "<font color='#263B79'><a>" +
                    "<u>" + AppConstants.twitterUrl + "</u>" + "</a>" + "</font>";
            tv_website_label.setText(Html.fromHtml(coloredText));
            etRestUrl.setText(AppConstants.twitterUrl.replace("twitter.com/", ""));

        } else if (socialAccountName.equals("facebook")) {
            titleText.setText("Link your Facebook to your \nprofile bio");
            String coloredText = "<font color='#263B79'><a>" +
                    "<u>" + AppConstants.facebookUrl + "</u>" + "</a>" + "</font>";
            tv_website_label.setText(Html.fromHtml(coloredText));
            etRestUrl.setText(AppConstants.facebookUrl.replace("www.facebook.com/", ""));

        }

        // The button's text doubles as the mode flag that the click handler reads, so these labels
        // and the check below must stay identical.
        btnOk.setText("VISIT");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String socialActionType = "";
                // In VISIT mode the stored URL is opened through KotlinUtils.openSocialProfile.
                // Any exception is only logged, and the dialog closes either way.
                if (btnOk.getText().toString().equals("VISIT")) {
                    try {
                        if (socialAccountName.equals("instagram")) {
                            KotlinUtils.openSocialProfile(getHostActivity(), AppConstants.instagramUrl);
                        } else if (socialAccountName.equals("youtube")) {
                            KotlinUtils.openSocialProfile(getHostActivity(), AppConstants.youtubeUrl);
                        } else if (socialAccountName.equals("twitter")) {
                            KotlinUtils.openSocialProfile(getHostActivity(), AppConstants.twitterUrl);
                        } else if (socialAccountName.equals("facebook")) {
                            KotlinUtils.openSocialProfile(getHostActivity(), AppConstants.facebookUrl);
                        }
                    } catch (Exception e) {
                        Log.e("Error", "Error opening social profile");
                    }
                    dialog.dismiss();
                } else {
                    // Submitting an empty handle in UPDATE mode, for example after Clear, sets
                    // that account's static URL to "", which unlinks it once updateSocialUrls
                    // sends the new set.
                    if (etRestUrl.getText().toString().isEmpty()) {
                        if (socialAccountName.equals("instagram")) {
                            AppConstants.instagramUrl = "";
                            socialActionType = "instagram";
                        } else if (socialAccountName.equals("youtube")) {
                            AppConstants.youtubeUrl = "";
                            socialActionType = "youtube";
                        } else if (socialAccountName.equals("twitter")) {
                            AppConstants.twitterUrl = "";
                            socialActionType = "twitter";
                        } else if (socialAccountName.equals("facebook")) {
                            AppConstants.facebookUrl = "";
                            socialActionType = "facebook";
                        }
                    } else {
                        // Builds the URL as the shown prefix plus the handle, so "twitter.com/"
                        // and "bob" give "twitter.com/bob". The label holds the plain prefix here
                        // because Change has replaced the HTML link text.
                        if (socialAccountName.equals("instagram")) {
                            AppConstants.instagramUrl = tv_website_label.getText().toString() + etRestUrl.getText().toString();
                            socialActionType = "instagram";
                        } else if (socialAccountName.equals("youtube")) {
                            AppConstants.youtubeUrl = tv_website_label.getText().toString() + etRestUrl.getText().toString();
                            socialActionType = "youtube";
                        } else if (socialAccountName.equals("twitter")) {
                            AppConstants.twitterUrl = tv_website_label.getText().toString() + etRestUrl.getText().toString();
                            socialActionType = "twitter";
                        } else if (socialAccountName.equals("facebook")) {
                            AppConstants.facebookUrl = tv_website_label.getText().toString() + etRestUrl.getText().toString();
                            socialActionType = "facebook";
                        }
                    }

                    // The request is sent with the action "update" and the raw handle; those two
                    // values reach the server only through the stats event.
                    updateSocialUrls("update", socialActionType, etRestUrl.getText().toString());
                    dialog.dismiss();
                }

            }
        });

        TextView btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Does nothing beyond returning the inflated view unless the user is logged in. In that case a
     * non-cancelable loading dialog shows while a delayed runnable binds the views, builds the
     * pager and tabs, and calls refreshFromPrefs. The catch covers only exceptions thrown before
     * the runnable is posted; the runnable itself runs later, outside it.
     */
    public View setupView() {
        try{
        //Check for login
            if (AppConstants.sharedPrefs.getBoolean(AppConstants.IS_LOGGED_IN, false)) {
                // Built with setCancelable(false), so the user cannot dismiss it; the runnable
                // dismisses it once the tabs are set up.
                loadingDialog = new IOSDialog.Builder(context).setCancelable(false).setSpinnerClockwise(false).setMessageContentGravity(Gravity.END)
                        .build();
                loadingDialog.show();

                //Setup View
                final Handler handler = new Handler();
                // The no-argument Handler uses the looper of the calling thread, which for
                // onCreateView is the main thread, so the runnable can touch views 500 ms later.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A fragment already detached, as after a rotation within the delay, has
                        // nothing to set up; its recreated instance posts its own setup.
                        if (!isAdded()) return;

                        //Basic Profile Init
                    //appbar
                        appBarLayout = rootView.findViewById(R.id.app_bar_layout);
                        appBarLayout.setExpanded(true);

                    //Database Init
                        databaseReference = FirebaseDatabase.getInstance().getReference();
                        profileHelper = new ChatDatabase(getContext());


                    //User Details
                        usernameText = (TextView) rootView.findViewById(R.id.username);

                        fullNameText = (TextView) rootView.findViewById(R.id.tv_full_name);
                        bioText = (TextView) rootView.findViewById(R.id.tv_bio);
                        userImage = (ImageView) rootView.findViewById(R.id.user_image);
                        // Avatar, Edit Profile, settings, the four social rows and the two follow
                        // counters all route to this fragment's onClick, which tells them apart by
                        // view id.
                        userImage.setOnClickListener(MyProfileFragment.this::onClick);
                        coverImage = (ImageView) rootView.findViewById(R.id.iv_bg);
                        verifiedIcon=rootView.findViewById(R.id.iv_verified);
                        shareIcon = rootView.findViewById(R.id.iv_share);
                        addFriendsText = rootView.findViewById(R.id.tv_add_friends);
                        editProfileText = rootView.findViewById(R.id.tv_edit_profile);
                        bookmarkText = rootView.findViewById(R.id.tv_bookmark);
                        editProfileText.setOnClickListener(MyProfileFragment.this::onClick);

                    //Social
                        instagramCheck = (ImageView) rootView.findViewById(R.id.ivCheckInstaGram);
                        instagramLayout = (RelativeLayout) rootView.findViewById(R.id.rlInstaGram);
                        instagramLayout.setOnClickListener(MyProfileFragment.this::onClick);
                        youtubeCheck = (ImageView) rootView.findViewById(R.id.ivCheckYouTube);
                        youtubeLayout = (RelativeLayout) rootView.findViewById(R.id.rlYouTube);
                        youtubeLayout.setOnClickListener(MyProfileFragment.this::onClick);
                        twitterCheck = (ImageView) rootView.findViewById(R.id.ivCheckTwitter);
                        twitterLayout = (RelativeLayout) rootView.findViewById(R.id.rlTwitter);
                        twitterLayout.setOnClickListener(MyProfileFragment.this::onClick);
                        facebookCheck = (ImageView) rootView.findViewById(R.id.ivCheckFaceBook);
                        facebookLayout = (RelativeLayout) rootView.findViewById(R.id.rlFaceBook);
                        facebookLayout.setOnClickListener(MyProfileFragment.this::onClick);

                    //Titles
                        videoTitleText = (TextView) rootView.findViewById(R.id.tv_title_video);
                        followersTitleText = (TextView) rootView.findViewById(R.id.tv_title_followers);
                        followingTitleText = (TextView) rootView.findViewById(R.id.tv_title_following);
                        nudgeIcon = (ImageView) rootView.findViewById(R.id.iv_nudge);

                    //Settings
                        settingIcon = (ImageView) rootView.findViewById(R.id.rl_setting);
                        settingText= (TextView) rootView.findViewById(R.id.txt_setting);
                        settingText.setOnClickListener(MyProfileFragment.this::onClick);
                        settingIcon.setOnClickListener(MyProfileFragment.this::onClick);

                    //Set Text
                        videoTitleText.setText("Videos");

                        followersTitleText.setText("Followers");
                        followingTitleText.setText("Following");

                        addFriendsText.setText("Add Friends");

                        editProfileText.setText("Edit Profile");

                    //Counts
                        videoCountText = (TextView) rootView.findViewById(R.id.video_count_txt);
                        followingCountText = (TextView) rootView.findViewById(R.id.follow_count_txt);
                        followerCountText = (TextView) rootView.findViewById(R.id.fan_count_txt);
                        likeCountText = (TextView) rootView.findViewById(R.id.heart_count_txt);

                    //Buttons
                        editButton = (ImageButton) rootView.findViewById(R.id.edit_btn);
                        editButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showEditUsernameDialog();
                            }
                        });
                        shareIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareProfile();
                            }
                        });

                    //Tabs
                        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
                        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
                        // The adapter uses the child fragment manager, so the page fragments
                        // belong to this fragment rather than to the host activity.
                        pagerAdapter = new ProfilePagerAdapter(getChildFragmentManager());

                        viewPager.setAdapter(pagerAdapter);
                        // The order matters: the adapter must be set before setupWithViewPager so
                        // tabs exist, and setupTabs must come after it so getTabAt finds them.
                        tabLayout.setupWithViewPager(viewPager);
                        setupTabs();

                    //Loading Dialog
                        loadingDialog.dismiss();

                    //Set Swipe
                        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                            // swipeStarted makes only the first scroll callback of each drag
                            // count; dragging keeps repeated DRAGGING callbacks from starting a
                            // new drag.
                            private boolean swipeStarted, dragging;

                            float lastPosition;

                            @Override
                            public void onPageScrollStateChanged(int state) {
                                try {
                                    // State 1 is ViewPager.SCROLL_STATE_DRAGGING. Any other state,
                                    // such as settling or idle, clears dragging so the next drag
                                    // is detected again.
                                    if (!dragging && state == 1) {
                                        dragging = true;
                                        swipeStarted = true;
                                        lastPosition = 0.0f;
                                    } else {
                                        dragging = false;
                                    }
                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                try {
                                    if (swipeStarted) {
                                        // Position plus offset gives a continuous page value. For
                                        // example, page 0 with offset 0.2 gives 0.2, and page 1
                                        // with offset 0.5 gives 1.5. lastPosition is reset to 0 when
                                        // a drag starts, so the first reading of each drag is
                                        // compared against 0.
                                        float currentPosition = (float) position + positionOffset;
                                        // lastPosition is always 0 at this first reading, so only
                                        // a value of exactly 0 goes to the else branch. For
                                        // example, page 1 dragged toward page 0 first reports 0 +
                                        // 0.9, which counts as "right".
                                        if (currentPosition > lastPosition) {
                                            Log.i("Profile", "right");
                                        } else {
                                            // Reached when page 0 reports offset 0, as when the
                                            // user drags past the first page's left edge. That
                                            // gesture goes to the host activity's back handling.
                                            if (viewPager.getCurrentItem() == 0) {
                                                getHostActivity().onBackPressed();
                                            }
                                            Log.i("Profile", "left");
                                        }
                                        lastPosition = currentPosition;
                                        // The 0.3 offset threshold only chooses a log message; it
                                        // has no effect on paging.
                                        if (0.3f > positionOffset) {
                                            Log.i("Profile", "going left");
                                        } else {
                                            Log.i("Profile", "going right");
                                        }
                                        swipeStarted = false;
                                    }
                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onPageSelected(int position) {
                                // The selected page's analytics event is labelled "Swipe" here
                                // even when the change came from tapping a tab, since selecting a
                                // tab also changes the pager's page.
                                lastPosition = 0.0f;
                            //Analytics
                                if (position == 0) {
                                    AppHelper.logAnalyticsEvent("profileSubTabsEvent", "Swipe", "Published", "", AppConstants.ANALYTICS_TAG, "", "MyProfileFragment", "", "", "", "", "", "", "", false);
                                } else if (position == 1) {
                                    AppHelper.logAnalyticsEvent("profileSubTabsEvent", "Swipe", "Private", "", AppConstants.ANALYTICS_TAG, "", "MyProfileFragment", "", "", "", "", "", "", "", false);
                                } else if (position == 2) {
                                    AppHelper.logAnalyticsEvent("profileSubTabsEvent", "Swipe", "Liked", "", AppConstants.ANALYTICS_TAG, "", "MyProfileFragment", "", "", "", "", "", "", "", false);
                                }
                            }
                        });

                    //Top layout and follow counter click listeners
                        topLayout = (LinearLayout) rootView.findViewById(R.id.top_layout);
                        rootView.findViewById(R.id.following_layout).setOnClickListener(MyProfileFragment.this::onClick);
                        rootView.findViewById(R.id.fans_layout).setOnClickListener(MyProfileFragment.this::onClick);
                        // The flag is set before refreshFromPrefs fills the header, which needs
                        // every view bound above.
                        fragmentsReady=true;
                        refreshFromPrefs();
                    }
                },500);
            }
        } catch (Exception e) {
            // Dismissing the dialog has its own try so that a second failure here still reaches
            // the log line below.
            try {
                if (loadingDialog!=null) {
                    loadingDialog.dismiss();
                }
            } catch (Exception ex){
                Log.e("Error","Error on setting up");
            }
            Log.e("Error","Error on setting up");
        }
        // Returned whether setup was posted or skipped, so onCreateView always gets a view.
        return rootView;
    }

    /**
     * Dialog for an account with no URL yet. It shows a plain site prefix, pre-fills the handle
     * and hides both Clear and Change. The OK button keeps its text from the layout, since only
     * showSocialLinkDialog uses the text as a mode flag.
     */
    public void showSocialInputDialog(String type, String userName) {
        final String socialAccountName = type;

        final Dialog dialog = new Dialog(getHostActivity(), R.style.AlertDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getHostActivity().getResources().getColor(android.R.color.transparent)));
        dialog.setContentView(R.layout.dialog_social_url);

        final EditText etRestUrl = (EditText) dialog.findViewById(R.id.etRestUrl);
        // onClick always passes an empty string here, so the field opens empty.
        etRestUrl.setText(userName);

        TextView titleText = dialog.findViewById(R.id.txtTitle);
        final TextView tv_website_label = dialog.findViewById(R.id.txtSite);
        TextView btnClear = dialog.findViewById(R.id.btnClear);
        btnClear.setVisibility(View.GONE);

        final TextView changeBtn = (TextView) dialog.findViewById((R.id.btnChange));
        changeBtn.setVisibility(View.GONE);

        if (socialAccountName.equals("youtube")) {
            titleText.setText("Link your YouTube to your \nprofile bio");
            tv_website_label.setText("www.youtube.com/");

        } else if (socialAccountName.equals("instagram")) {
            titleText.setText("Link your Instagram to your \nprofile bio");
            tv_website_label.setText("www.instagram.com/");

        } else if (socialAccountName.equals("twitter")) {
            titleText.setText("Link your Twitter to your \nprofile bio");
            tv_website_label.setText("twitter.com/");

        } else if (socialAccountName.equals("facebook")) {
            titleText.setText("Link your Facebook to your \nprofile bio");
            tv_website_label.setText("www.facebook.com/");

        }

        TextView btnOk = dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String socialActionType = "";
                // Unlike the link dialog, an empty handle here is rejected with an error and the
                // dialog stays open, so this path can never unlink an account.
                if (etRestUrl.getText().toString().isEmpty()) {
                    etRestUrl.setError("Enter your profile url");
                } else {
                    if (socialAccountName.equals("instagram")) {
                        AppConstants.instagramUrl = tv_website_label.getText().toString() + etRestUrl.getText().toString();
                        socialActionType = "instagram";
                    } else if (socialAccountName.equals("youtube")) {
                        AppConstants.youtubeUrl = tv_website_label.getText().toString() + etRestUrl.getText().toString();
                        socialActionType = "youtube";
                    } else if (socialAccountName.equals("twitter")) {
                        AppConstants.twitterUrl = tv_website_label.getText().toString() + etRestUrl.getText().toString();
                        socialActionType = "twitter";
                    } else if (socialAccountName.equals("facebook")) {
                        AppConstants.facebookUrl = tv_website_label.getText().toString() + etRestUrl.getText().toString();
                        socialActionType = "facebook";
                    }

                    // The new static URL is already set when the request is sent with the action
                    // "save"; the dialog closes before any reply arrives.
                    updateSocialUrls("save", socialActionType, etRestUrl.getText().toString());

                    dialog.dismiss();
                }
            }
        });

        TextView btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Steps the stored following count by one and redraws it. It works from the raw field, because
     * the on-screen text is compact-formatted. A null argument throws on unboxing.
     */
    public void updateFollowingCount(Boolean isIncrement) {
        if (isIncrement) {
            followingCount++;
            followingCountText.setText(AppHelper.formatCompactCountWithSpace(followingCount));
        } else {
            followingCount--;
            followingCountText.setText(AppHelper.formatCompactCountWithSpace(followingCount));
        }
    }

    /**
     * Fills the header from preferences and the static social URLs, with no server call.
     * fullNameText and bioText are used outside any try, so calling this before the delayed setup
     * throws; onResume's catch covers that case.
     */
    public void refreshFromPrefs(){
        fullNameText.setText(AppConstants.sharedPrefs.getString(AppConstants.FIRST_NAME, "") + " " + AppConstants.sharedPrefs
                .getString(AppConstants.LAST_NAME, ""));
        if (AppConstants.sharedPrefs.getString(AppConstants.BIO, "")
                .equalsIgnoreCase("")) {
            bioText.setVisibility(View.GONE);
        } else {
            bioText.setVisibility(View.VISIBLE);
        }
        bioText.setText(AppConstants.sharedPrefs.getString(AppConstants.BIO, ""));

        // A missing preference yields the text "null", which the Glide calls below load as given,
        // and which also reaches openExpandedImage.
        profilePicUrl=AppConstants.sharedPrefs.getString(AppConstants.PROFILE_PIC, "null");
        coverPicUrl=AppConstants.sharedPrefs.getString(AppConstants.COVER_PIC, "null");
        try {
            // A missing USERNAME shows "@null" rather than a blank label, unlike bindProfile.
            usernameText.setText("@" + AppConstants.sharedPrefs.getString(AppConstants.USERNAME, "null"));
            if (AppConstants.instagramUrl.isEmpty()) {
                instagramCheck.setImageDrawable(getResources().getDrawable(R.drawable.ic_social_cross));
            } else {

                instagramCheck.setImageDrawable(getResources().getDrawable(R.drawable.ic_social_check));
            }

            if (AppConstants.youtubeUrl.isEmpty()) {
                youtubeCheck.setImageDrawable(getResources().getDrawable(R.drawable.ic_social_cross));
            } else {
                youtubeCheck.setImageDrawable(getResources().getDrawable(R.drawable.ic_social_check));
            }

            if (AppConstants.twitterUrl.isEmpty()) {
                twitterCheck.setImageDrawable(getResources().getDrawable(R.drawable.ic_social_cross));
            } else {
                twitterCheck.setImageDrawable(getResources().getDrawable(R.drawable.ic_social_check));
            }
            if (AppConstants.facebookUrl.isEmpty()) {
                facebookCheck.setImageDrawable(getResources().getDrawable(R.drawable.ic_social_cross));
            } else {
                facebookCheck.setImageDrawable(getResources().getDrawable(R.drawable.ic_social_check));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        try {
            // Each Glide request uses its own view's context. No downsample strategy is set here,
            // unlike bindProfile, so Glide's default applies.
            GlideApp.with(userImage.getContext()).load(new StrippedUrl(TextUtils.isEmpty(profilePicUrl) ? "null" : profilePicUrl))
                    .apply(RequestOptions.skipMemoryCacheOf(false))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                    .placeholder(context.getResources().getDrawable(R.drawable.profile_image_placeholder))
                    .into(userImage);
            GlideApp.with(coverImage.getContext()).load(new StrippedUrl(TextUtils.isEmpty(coverPicUrl) ? "null" : coverPicUrl))
                    .apply(RequestOptions.skipMemoryCacheOf(false))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                    .placeholder(context.getResources().getDrawable(R.drawable.profile_image_placeholder))
                    .into(coverImage);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the new username and, on success, saves it to preferences, mirrors the user into
     * Firebase, closes the edit dialog and updates the label. The reply body is not read. On
     * failure the server's message is shown as a toast and the dialog stays open.
     */
    public void updateUsername(final String username){
        AppHelper.showLoadingDialog(context,false,false);
        JSONObject params=new JSONObject();
        try {
            params.put("username",username);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequester.postWithAuth(context, AppConstants.UPDATE_USERNAME_URL,params,new ApiCallback() {
            @Override
            public void failure(String msg) {
                AppHelper.dismissLoadingDialog();
                Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String result) {
                AppHelper.dismissLoadingDialog();
                try {
                    // USERNAME is saved first, so the UserModel built next reads the new name back
                    // from preferences along with the stored first name, last name and picture.
                    SharedPreferences.Editor editor = AppConstants.sharedPrefs.edit();
                    editor.putString(AppConstants.USERNAME, username);
                    editor.apply();
                    UserModel model=new UserModel(AppConstants.sharedPrefs.getString(AppConstants.FIRST_NAME, ""), AppConstants.sharedPrefs
                            .getString(AppConstants.LAST_NAME, ""),AppConstants.sharedPrefs.getString(AppConstants.PROFILE_PIC, ""), AppConstants.sharedPrefs
                            .getString(AppConstants.USERNAME, ""));
                    // Written under users/<user id>, with "0" as the key if USER_ID is missing;
                    // setValue replaces the whole node. databaseReference is assigned only in the
                    // delayed setup.
                    databaseReference.child("users").child(AppConstants.sharedPrefs.getString(AppConstants.USER_ID, "0")).setValue(model);
                    editUsernameDialog.dismiss();
                    // Nothing in this class shows the edit button again, so it stays hidden until
                    // the view is rebuilt.
                    editButton.setVisibility(View.GONE);
                    usernameText.setText("@"+username);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Resets the private list's paging key to "" and reloads it from the start. It needs page 1 to
     * have been built, or privateVideosFragment is still null.
     */
    public void refreshPrivateVideos(boolean isHard){
        privateVideosLoaded=true;
        privateVideosFragment.setLastKey("");
        privateVideosFragment.loadVideos(privateVideosFragment.userId,isHard);
    }

    /**
     * Resets the published list's paging key to "" and fetches again, with the loading dialog if
     * the flag is true. It needs page 0 to exist, which it does once the pager is set up.
     */
    public void refreshUserVideos(boolean show_loading_dialogue) {
        userVideosLoaded=true;
        userVideoFragment.setLastKey("");
        userVideoFragment.fetchMyVideos(show_loading_dialogue);
    }

    /**
     * Sends the whole current set of social URLs, not just the edited one. The type, name and
     * username arguments go only into the stats event. The reply's socialUrls, when present and
     * non-empty, overwrite the statics and icons.
     */
    public void updateSocialUrls(String type, String name, String username) {
        final String socialActionType = type, socialAccountName = name, socialAccountUsername = username;

        JSONObject jsonAddSocialUrls = new JSONObject();
        JSONObject jsonRequest = new JSONObject();
        try {
            if (!(AppConstants.instagramUrl.isEmpty())) {
                jsonAddSocialUrls.put("instagram", AppConstants.instagramUrl);
            }

            if (!(AppConstants.youtubeUrl.isEmpty())) {
                jsonAddSocialUrls.put("youtube", AppConstants.youtubeUrl);
            }

            if (!(AppConstants.twitterUrl.isEmpty())) {
                jsonAddSocialUrls.put("twitter", AppConstants.twitterUrl);
            }

            if (!(AppConstants.facebookUrl.isEmpty())) {
                jsonAddSocialUrls.put("facebook", AppConstants.facebookUrl);
            }

            jsonRequest.put("socialUrls", jsonAddSocialUrls);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Uses the host activity as the context, while the callbacks use the stored context field
        // for stats and toasts.
        ApiRequester.postWithAuth(getHostActivity(), AppConstants.EDIT_SOCIAL_PROFILE_ACCOUNT, jsonRequest, new ApiCallback() {
            @Override
            public void failure(String msg) {
                // On failure only a stats event and a toast happen; the icons keep whatever state
                // they had before the request.
                try {
                    //for Stats Also
                    VideoStats videoStats = new VideoStats();
                    videoStats.setId("edit_social_accounts");
                    JSONObject object = new JSONObject();
                    object.put("source", "profile");
                    object.put("account",socialAccountName);
                    object.put("action",socialActionType);
                    object.put("input",socialAccountUsername);
                    object.put("response",msg);
                    videoStats.setName(object.toString());
                    videoStats.setDescription("myprofile");

                    AppHelper.startEventUpload(context, videoStats);
                } catch (Exception e){
                    e.printStackTrace();
                }
                Toast.makeText(context, "" + msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String result) {
                Log.d("UpdateSocialProfile", "success: " + result);
                try {
                    JSONObject body = new JSONObject(result);
                    try {
                        VideoStats videoStats = new VideoStats();
                        videoStats.setId("edit_social_accounts");
                        JSONObject object = new JSONObject();
                        object.put("source", "profile");
                        object.put("account",socialAccountName);
                        object.put("action",socialActionType);
                        object.put("input",socialAccountUsername);
                        object.put("response",result);
                        videoStats.setName(object.toString());
                        videoStats.setDescription("myprofile");

                        AppHelper.startEventUpload(context, videoStats);
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                    // Keys missing from a non-empty reply leave their static and icon unchanged. A
                    // missing or empty socialUrls, handled below, turns all four icons to crosses
                    // without touching the statics.
                    if (body.has("socialUrls") && !body.getJSONObject("socialUrls").toString().equals("{}")) {
                        JSONObject social = body.getJSONObject("socialUrls");

                        if (social.has("instagram")) {
                            AppConstants.instagramUrl = social.getString("instagram");
                            if (AppConstants.instagramUrl.isEmpty()) {
                                instagramCheck.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.ic_social_cross));
                            } else {
                                instagramCheck.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.ic_social_check));
                            }
                        }

                        if (social.has("youtube")) {
                            AppConstants.youtubeUrl = social.getString("youtube");
                            if (AppConstants.youtubeUrl.isEmpty()) {
                                youtubeCheck.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.ic_social_cross));
                            } else {
                                youtubeCheck.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.ic_social_check));
                            }
                        }

                        if (social.has("twitter")) {
                            AppConstants.twitterUrl = social.getString("twitter");
                            if (AppConstants.twitterUrl.isEmpty()) {
                                twitterCheck.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.ic_social_cross));
                            } else {
                                twitterCheck.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.ic_social_check));
                            }
                        }

                        if (social.has("facebook")) {
                            AppConstants.facebookUrl = social.getString("facebook");
                            if (AppConstants.facebookUrl.isEmpty()) {
                                facebookCheck.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.ic_social_cross));
                            } else {
                                facebookCheck.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.ic_social_check));
                            }
                        }

                    } else {
                        instagramCheck.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.ic_social_cross));
                        youtubeCheck.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.ic_social_cross));
                        twitterCheck.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.ic_social_cross));
                        facebookCheck.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.ic_social_cross));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only passes through to the base class; no result is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Single click handler for the views set up in setupView, told apart by id.
        switch (v.getId()) {
            case R.id.rlInstaGram:
                // Each social row decides by its static URL: empty opens the input dialog with a
                // blank handle, anything else opens the link dialog in VISIT mode.
                if (AppConstants.instagramUrl.isEmpty()) {
                    showSocialInputDialog("instagram", "");
                } else {
                    showSocialLinkDialog("instagram");
                }
                break;

            case R.id.rlYouTube:
                if (AppConstants.youtubeUrl.isEmpty()) {
                    showSocialInputDialog("youtube", "");
                } else {
                    showSocialLinkDialog("youtube");
                }
                break;

            case R.id.rlTwitter:
                if (AppConstants.twitterUrl.isEmpty()) {
                    showSocialInputDialog("twitter", "");
                } else {
                    showSocialLinkDialog("twitter");
                }
                break;

            case R.id.rlFaceBook:
                if (AppConstants.facebookUrl.isEmpty()) {
                    showSocialInputDialog("facebook", "");
                } else {
                    showSocialLinkDialog("facebook");
                }
                break;

            case R.id.following_layout:
                openFollowing();
                break;

            case R.id.fans_layout:
                openFollowers();
                break;

            case R.id.tv_edit_profile:
                AppHelper.logAnalyticsEvent("EditProfileClicked", "", "", "", AppConstants.ANALYTICS_TAG, "", "MyProfileFragment", "", "", "", "", "", "", "", false);
                try {
                    VideoStats videoStats = new VideoStats();
                    videoStats.setId("edit_profile");
                    JSONObject object = new JSONObject();
                    object.put("source", "profile");
                    videoStats.setName(object.toString());
                    videoStats.setDescription("myprofile");

                    AppHelper.startEventUpload(context, videoStats);
                } catch (Exception e){
                    e.printStackTrace();
                }
                openEditProfile();
                break;

            case R.id.txt_setting:
                try {
                    VideoStats videoStats = new VideoStats();
                    videoStats.setId("profile_setting_click");
                    JSONObject object = new JSONObject();
                    videoStats.setName(object.toString());
                    videoStats.setDescription("myprofile");

                    AppHelper.startEventUpload(context, videoStats);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // SETTINGS_OPENED is recorded before the settings screen starts. The slide-in
                // transition is set right after startActivity, as overridePendingTransition
                // requires.
                SharedPreferences.Editor editor = AppConstants.sharedPrefs.edit();
                editor.putBoolean(AppConstants.SETTINGS_OPENED, true);
                editor.apply();
                Intent intent = new Intent(getHostActivity(), AccountSettingActivity.class);
                // The verification flags come from the last bindProfile call and are false if it
                // never ran.
                intent.putExtra("emailverified",emailVerified);
                intent.putExtra("mobileverified",mobileVerified);
                startActivity(intent);
                getHostActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                // Hidden only until the next onResume, which shows it again unless the
                // "nudgeVISIBITY" preference is true.
                nudgeIcon.setVisibility(View.GONE);
                break;

            case R.id.user_image:
                // Passes the static URL, which may hold the text "null" when no picture is stored.
                openExpandedImage(profilePicUrl);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, because the fragment
        // manager adds the returned view itself. The context is captured here for the dialogs,
        // Glide and callbacks used later.
        rootView = inflater.inflate(R.layout.fragment_my_profile_newlatest, container, false);
        context = getContext();
        return setupView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears caches through AppHelper using the context captured in onCreateView.
        AppHelper.clearCache(context);
    }

    @Override
    public void onResume() {
        // Re-expands the app bar and, when logged in, refreshes the header from preferences, so
        // edits made on other screens appear on return. The try also absorbs the exceptions thrown
        // when this runs before the delayed setup has bound the views.
        super.onResume();
        try {
            // Null until the delayed setup runs; the first resume usually comes before then.
            if (appBarLayout!=null) {
                appBarLayout.setExpanded(true);
            }
            if (AppConstants.sharedPrefs.getBoolean(AppConstants.IS_LOGGED_IN, false)) {
                // This runs on every resume, so values saved by other screens, such as the edit
                // profile screen, replace what bindProfile last showed.
                refreshFromPrefs();
                if (!AppConstants.sharedPrefs.getBoolean("nudgeVISIBITY", false)) {
                    nudgeIcon.setVisibility(View.VISIBLE);
                } else {
                    nudgeIcon.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openEditProfile() {
        try {
            // Starts the edit screen and returns nothing to this fragment; updated values are
            // picked up by the next onResume.
            Intent intent = new Intent(getHostActivity(), EditProfileActivity.class);
            startActivity(intent);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void openFollowers(){
        // The true argument opens the followers list, where openFollowing passes false. The
        // username is handed over as shown, "@" included.
        Fragment fragment = new FollowingFollowersFragment(AppConstants.sharedPrefs.getString(AppConstants.USER_ID, ""), usernameText.getText().toString(), true, new ResultCallback() {
            @Override
            public void onResult(Bundle bundle) {
                // When the list reports "updated" as true, the published videos reload from the
                // first page with the loading dialog.
                if(bundle.containsKey("updated")){
                    if(bundle.getBoolean("updated")){
                        refreshUserVideos(true);
                    }
                }
            }
        });
        FragmentTransaction fragmentTransaction = getHostActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.in_from_bottom,R.anim.out_to_top,R.anim.in_from_top,R.anim.out_from_bottom);
        Bundle bundle = new Bundle();
        bundle.putString("id", AppConstants.sharedPrefs.getString(AppConstants.USER_ID, ""));
        bundle.putString("from_where", "fan");
        fragment.setArguments(bundle);
        fragmentTransaction.addToBackStack(null);
        // The fragment is added over the current content, not swapped in, so back pops it and
        // reveals this screen. MainMenuFragment is tried first and frameLayout second; if neither
        // exists, the transaction is never committed and nothing opens.
        View view = getHostActivity().findViewById(R.id.MainMenuFragment);
        View view2 = getHostActivity().findViewById(R.id.frameLayout);
        if (view != null) {
            fragmentTransaction.add(R.id.MainMenuFragment, fragment).commit();
        } else if (view2 != null) {
            fragmentTransaction.add(R.id.frameLayout, fragment).commit();
        }
    }

    public void openFollowing() {
        // Same flow as openFollowers, but with false for the following list and "following" as
        // from_where.
        Fragment fragment = new FollowingFollowersFragment(AppConstants.sharedPrefs.getString(AppConstants.USER_ID, ""), usernameText.getText().toString(), false, new ResultCallback() {
            @Override
            public void onResult(Bundle bundle) {
                if(bundle.containsKey("updated")){
                    if(bundle.getBoolean("updated")){
                        refreshUserVideos(true);
                    }
                }
            }
        });
        FragmentTransaction fragmentTransaction = getHostActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.in_from_bottom,R.anim.out_to_top,R.anim.in_from_top,R.anim.out_from_bottom);
        Bundle bundle = new Bundle();
        bundle.putString("id", AppConstants.sharedPrefs.getString(AppConstants.USER_ID, ""));
        bundle.putString("from_where", "following");
        fragment.setArguments(bundle);
        fragmentTransaction.addToBackStack(null);
        View view = getHostActivity().findViewById(R.id.MainMenuFragment);
        View view2 = getHostActivity().findViewById(R.id.frameLayout);
        if (view != null) {
            fragmentTransaction.add(R.id.MainMenuFragment, fragment).commit();
        } else if (view2 != null) {
            fragmentTransaction.add(R.id.frameLayout, fragment).commit();
        }
    }

    /**
     * Passes the URL as the "image_url" extra; the URL is not checked, so an empty or "null" value
     * is passed on unchanged.
     */
    public void openExpandedImage(String imageUrl){
        Intent intent=new Intent(getContext(), ExpandImageActivity.class);
        intent.putExtra("image_url",imageUrl);
        startActivity(intent);
    }
}
