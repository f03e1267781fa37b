package com.lantelix.tv.homePages;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.lantelix.tv.ChatDatabase;
import com.lantelix.tv.R;
import com.lantelix.tv.bottomsheet.ResumeLiveSessionSheet;
import com.lantelix.tv.creatorlive.CreatorLiveActivity;
import com.lantelix.tv.databinding.ActivityHomeBinding;
import com.lantelix.tv.home.AllVideoFragment;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.listeners.ResumeStreamListener;
import com.lantelix.tv.models.StreamModel;
import com.lantelix.tv.notifications.NotifFragment;
import com.lantelix.tv.profile.MyProfileFragment;
import com.lantelix.tv.search.SearchFragment;
import com.lantelix.tv.viewmodel.ActiveLiveSessions;
import com.lantelix.tv.services.VideoUploadService;
import com.lantelix.tv.utilities.ApiCallback;
import com.lantelix.tv.utilities.ApiRequester;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.videoEditor.UserGallery.UserGalleryActivity;
import com.lantelix.tv.videoEditor.VideoEditorActivity;
import com.lantelix.tv.videoPlayer.VideoPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen that the splash, onboarding and logout open: the feeds, search, inbox and
 * profile behind the bottom navigation, the record button and the upload banner.
 */
public class HomeActivity extends AppCompatActivity {
    /** True between onPause and onResume; the feeds don't start playback behind another screen. */
    public static boolean isPaused;
    /** The bottom navigation's home item: the feed pages play only while the selected item is 1. */
    public static final int HOME_ITEM_ID = 1;
    /** True while a live stream's sheet is shown over the feed. */
    public static boolean liveSheetShowing;
    /** The upload banner's parts, which the upload service shows and hides. */
    public static View downloadProgressLayout;
    public static View uploadedLayout;
    public static View retryButton;
    /** Screens over Home open the own profile through these (the profile tab). */
    public static UploadCallback uploadCallback;
    public static NavigationController navigationController;

    public ActivityHomeBinding binding;
    /** The feed the home tab opens on: the server's default tab (tabMeta.onLaunch), or Following for its link. */
    private String homeFeed;
    private boolean uploadBound;
    /** The bound upload service reports its result here, to the banner (a host without the service binds none). */
    private final ServiceConnection uploadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof VideoUploadService.UploadServiceBinder) {
                ((VideoUploadService.UploadServiceBinder) service).getService()
                        .setListener((resultCode, result, msg, draftItem, draftStore, pos) -> {
                            // A posted video leaves the drafts (the opened draft, or the post's pending
                            // copy), as the drafts list deletes one; a failed one stays to be posted again.
                            if (resultCode == 1) {
                                new ChatDatabase(HomeActivity.this).deleteDraft(draftItem != null ? draftItem.getDuration() : AppConstants.pendingDraftIndex);
                            }
                            showUploadResult(resultCode, result);
                        });
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_home);
        downloadProgressLayout = binding.downloadProgressLayout;
        uploadedLayout = binding.uploadedLayout;
        retryButton = binding.retryText;
        uploadCallback = new UploadCallback() {
            @Override
            public void openOwnProfile() {
                binding.bottomNavigation.setSelectedItemId(R.id.navigation_profile);
            }

            @Override
            public void onOwnProfileSelected() {
                binding.bottomNavigation.setSelectedItemId(R.id.navigation_profile);
            }
        };
        navigationController = () -> {
            if (binding.bottomNavigation.getSelectedItemId() == R.id.navigation_profile) {
                openFragment(new MyProfileFragment());
            } else {
                binding.bottomNavigation.setSelectedItemId(R.id.navigation_profile);
            }
        };

        binding.bottomNavigation.inflateMenu(R.menu.home_bottom_navigation);
        binding.bottomNavigation.getMenu().add(Menu.NONE, HOME_ITEM_ID, Menu.NONE, R.string.tab_home);
        binding.bottomNavigation.setOnNavigationItemSelectedListener(item -> {
            selectTab(item.getItemId());
            return true;
        });
        binding.recordButton.setOnClickListener(v -> showCreatorOptions(true));
        binding.closeButton.setOnClickListener(v -> showCreatorOptions(false));
        binding.liveStreamText.setOnClickListener(v -> {
            showCreatorOptions(false);
            if (AppConstants.canGoLive || AppConstants.sharedPrefs.getBoolean(AppConstants.canGoLiveKey, false)) {
                startActivity(new Intent(this, CreatorLiveActivity.class));
            }
        });
        binding.openCameraText.setOnClickListener(v -> {
            showCreatorOptions(false);
            startActivity(new Intent(this, VideoEditorActivity.class).putExtra("sources", "HomeActivity"));
        });
        binding.uploadVideoText.setOnClickListener(v -> {
            showCreatorOptions(false);
            startActivity(new Intent(this, UserGalleryActivity.class));
        });
        binding.retryText.setOnClickListener(v -> startUpload());
        // The live sessions that search's tabs observe, shared through the activity.
        new ViewModelProvider(this).get(ActiveLiveSessions.class).getCurrentLive();

        String link = getIntent().getStringExtra("deepLinkData");
        homeFeed = link != null && "followingfeed".equalsIgnoreCase(Uri.parse(link).getAuthority())
                ? "following" : AppHelper.getPreferences(this).getString("defaultTab", "forYou");
        if (savedInstanceState == null) {
            binding.bottomNavigation.setSelectedItemId(HOME_ITEM_ID);
            if (link != null) {
                openLink(link);
            }
        }
        // The post screen comes back here with its post: the upload runs in the background service,
        // its progress on the banner.
        if ("y".equals(getIntent().getStringExtra("isVideoUpload"))) {
            if (savedInstanceState == null) {
                startUpload();
            }
            uploadBound = bindService(new Intent(this, VideoUploadService.class), uploadConnection, BIND_AUTO_CREATE);
        }
        // The splash found a live stream of this user that never ended: offer to resume or end it.
        if (savedInstanceState == null && AppConstants.streamDetails != null) {
            ResumeLiveSessionSheet.Companion.newInstance(true, new ResumeStreamListener() {
                @Override
                public void onEndStream() {
                    StreamModel stream = AppConstants.streamDetails;
                    AppConstants.streamDetails = null;
                    try {
                        JSONObject json = new JSONObject().put("channelId", stream.getStreamChannelId())
                                .put("sessionId", stream.getStreamSessionId()).put("videoId", stream.getStreamVideoId());
                        ApiRequester.postWithAuth(HomeActivity.this, AppConstants.END_STREAM_URL, json, new ApiCallback() {
                            @Override
                            public void success(String resp) {
                            }

                            @Override
                            public void failure(String resp) {
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResumeStream() {
                    StreamModel stream = AppConstants.streamDetails;
                    AppConstants.streamDetails = null;
                    startActivity(new Intent(HomeActivity.this, CreatorLiveActivity.class).putExtra("liveModel", stream));
                }
            }).show(getSupportFragmentManager(), "ResumeLiveSessionSheet");
        }
    }

    /** Shows the tab's screen in the fragment container. */
    private void selectTab(int itemId) {
        showCreatorOptions(false);
        if (itemId == HOME_ITEM_ID) {
            openFragment(AllVideoFragment.newInstance(homeFeed));
        } else if (itemId == R.id.navigation_search) {
            openFragment(SearchFragment.newInstance());
        } else if (itemId == R.id.navigation_inbox) {
            openFragment(new NotifFragment());
        } else if (itemId == R.id.navigation_profile) {
            openFragment(new MyProfileFragment());
        }
    }

    /**
     * A link that the splash hands on (the app's shortcuts and exampleapp:// links): search and chat
     * open their tab, record the camera, followingfeed is the feed's tab; the others are routed as
     * the player routes them.
     */
    private void openLink(String link) {
        String target = Uri.parse(link).getAuthority();
        if ("search".equalsIgnoreCase(target)) {
            binding.bottomNavigation.setSelectedItemId(R.id.navigation_search);
        } else if ("chat".equalsIgnoreCase(target)) {
            binding.bottomNavigation.setSelectedItemId(R.id.navigation_inbox);
        } else if ("record".equalsIgnoreCase(target)) {
            binding.openCameraText.performClick();
        } else if (!"followingfeed".equalsIgnoreCase(target)) {
            VideoPlayerActivity.handleDeepLink(this, "deeplink", link);
        }
    }

    /** Sends the post to the upload service (again, from the retry button); its progress shows on the banner. */
    private void startUpload() {
        AppConstants.uploadInProgress = true;
        uploadedLayout.setVisibility(View.GONE);
        downloadProgressLayout.setVisibility(View.VISIBLE);
        startService(new Intent(this, VideoUploadService.class).setAction("startservice").putExtras(getIntent()));
    }

    /** The upload's result on the banner: the service's message, and the retry button after a failure. */
    private void showUploadResult(int resultCode, String result) {
        downloadProgressLayout.setVisibility(View.GONE);
        uploadedLayout.setVisibility(View.VISIBLE);
        binding.uploadTitleText.setText(result);
        retryButton.setVisibility(resultCode == 1 ? View.GONE : View.VISIBLE);
    }

    /** Replaces the screen of the current tab. */
    void openFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    /** A live session picked in search: the home tab opens with that video as its "videomodel" extra. */
    public void openHomeWithVideo(HomePOJO video) {
        getIntent().putExtra("videomodel", video);
        binding.bottomNavigation.setSelectedItemId(HOME_ITEM_ID);
    }

    /** The record button opens the creator's choices (live stream, camera, upload); close hides them. */
    private void showCreatorOptions(boolean show) {
        binding.creatorOptionsLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        binding.closeButton.setVisibility(show ? View.VISIBLE : View.GONE);
        binding.recordButton.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        AppConstants.homeState = 1;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        AppConstants.homeState = 0;
    }

    @Override
    protected void onDestroy() {
        if (uploadBound) {
            unbindService(uploadConnection);
        }
        super.onDestroy();
    }
}
