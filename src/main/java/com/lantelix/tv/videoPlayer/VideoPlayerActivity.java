package com.lantelix.tv.videoPlayer;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.downloader.PRDownloader;
import com.gmail.samehadar.iosdialog.IOSDialog;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.exoplayer2.Player;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lantelix.tv.AppUtils;
import com.lantelix.tv.CategoryRelatedVideos.CategoryRelatedVideosActivity;
import com.lantelix.tv.ChatDatabase;
import com.lantelix.tv.DuetVideosListActivity;
import com.lantelix.tv.R;
import com.lantelix.tv.adapter.VideoPlayerAdapter;
import com.lantelix.tv.application.Lantelix;
import com.lantelix.tv.comments.VideoCommentActivity;
import com.lantelix.tv.hashtag.HashTagItem;
import com.lantelix.tv.hashtag.HashTagVideosActivity;
import com.lantelix.tv.home.FollowingResponse;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.home.ReportAdapter;
import com.lantelix.tv.home.TagEntry;
import com.lantelix.tv.home.UserStatus;
import com.lantelix.tv.home.VideoStats;
import com.lantelix.tv.homePages.HomeActivity;
import com.lantelix.tv.menu.MainMenuController;
import com.lantelix.tv.menu.VideoPlayerCallbacks;
import com.lantelix.tv.listeners.VideoActionListener;
import com.lantelix.tv.kotlin.utils.KotlinUtils;
import com.lantelix.tv.models.VideoBackupModel;
import com.lantelix.tv.models.WatchedModel;
import com.lantelix.tv.profile.UserProfileActivity;
import com.lantelix.tv.reaction.ReactsVideosListActivity;
import com.lantelix.tv.soundRelatedVideos.SoundRelatedVideosActivity;
import com.lantelix.tv.user.LoginActivity;
import com.lantelix.tv.user.WebViewActivity;
import com.lantelix.tv.utilities.ApiCallback;
import com.lantelix.tv.utilities.ApiRequester;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.ChooserCallback;
import com.lantelix.tv.utilities.FollowCallback;
import com.lantelix.tv.videoEditor.DuetVideoEditor;
import com.lantelix.tv.videoEditor.VideoEditorActivity;
import com.lantelix.tv.videoInteraction.VideoInteractionsFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayerActivity extends AppCompatActivity implements Player.Listener, VideoPlayerCallbacks, View.OnClickListener {

    /**
     * Static, so it outlives this activity and is shared with any code that reads it; within this
     * class changePrivacy only appends to it, once per successful change to privacy 1 or 2, so the
     * same video can appear more than once.
     */
    public static ArrayList<HomePOJO> cachedVideos = new ArrayList<>();
    /**
     * Works alongside FLAG_KEEP_SCREEN_ON on the window; onDestroy clears that flag and releases
     * the lock only if isHeld still reports it held, since onStop may already have released it.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * Local store of the list. onCreate reads it with getVideos(true) when no list was handed over
     * in memory; a back press, and deleting the last video, clear it and reinsert every entry of
     * videoList.
     */
    ChatDatabase videoDatabase;
    Context appContext;
    boolean shouldPlay = true;
    /**
     * Page the pager starts on, from the "position" extra (0 when absent); setupPager falls back
     * to it whenever it is called with -1, as it is on first load and after each fetch.
     */
    int initialPosition = 0;
    /**
     * Index into videoList of the page last reported by pageChangeListener. Deletes, reports,
     * comments and repeat mode act on the entry at this index, and stashPlayback resets it to 0
     * until restorePlayback puts the saved page back.
     */
    int currentPosition = 0;
    /**
     * Replaced by a new BottomSheetDialog on each showActionSheet; other flows test it for null
     * and isShowing before dismissing, because they can run when no sheet was ever opened.
     */
    private BottomSheetDialog actionSheet;
    /**
     * These action-sheet views are bound anew from the sheet's layout in showActionSheet;
     * resetActionIconColors and the click handlers reach them through these fields, so they always
     * point at the most recently built sheet.
     */
    TextView hideText;
    LinearLayout autoplayLayout;
    LinearLayout reportLayout;
    LinearLayout publicLayout;
    LinearLayout privateLayout;
    LinearLayout friendsLayout;
    LinearLayout shareVideoLayout;
    LinearLayout shareLinkLayout;
    LinearLayout downloadLayout;
    LinearLayout deleteLayout;
    LinearLayout duetLayout;
    LinearLayout reactionsLayout;
    RelativeLayout autoplayRow;
    RelativeLayout reportRow;
    RelativeLayout publicRow;
    RelativeLayout privateRow;
    RelativeLayout friendsRow;
    RelativeLayout shareVideoRow;
    RelativeLayout shareLinkRow;
    RelativeLayout downloadRow;
    RelativeLayout deleteRow;
    RelativeLayout duetRow;
    RelativeLayout reactionsRow;
    ImageView autoplayIcon;
    ImageView reportIcon;
    ImageView publicIcon;
    ImageView privateIcon;
    ImageView friendsIcon;
    ImageView shareVideoIcon;
    ImageView shareLinkIcon;
    ImageView downloadIcon;
    ImageView deleteIcon;
    ImageView duetIcon;
    ImageView reactionsIcon;
    ViewPager2 videoPager;
    ProgressBar progressBar;
    /**
     * Null until setupPager builds one and again after releasePlayer or stashPlayback; each
     * setupPager call replaces it with a fresh adapter over the current videoList.
     */
    VideoPlayerAdapter adapter;                              //adapter for viewpager
    /**
     * Non-cancelable spinner shown while the share link is generated and during the delayed
     * database rewrite on back press.
     */
    IOSDialog loadingDialog;
    /**
     * The video the current save, share, duet or reaction flow acts on. It is set before a
     * permission or login round trip so that onRequestPermissionsResult and onActivityResult (code
     * 300) can continue with the same video afterwards.
     */
    private HomePOJO selectedVideo;
    /**
     * Built in onCreate and set up once the menu view has been posted; onResume hands it this
     * activity as callbacks, onPause clears them, and onDestroy releases it.
     */
    private MainMenuController menuController;
    /**
     * The raw "link" extra; a non-null value marks a screen opened by link, which changes what a
     * back press does. For reco pushes it may hold several ids separated by commas, split in
     * loadLinkedVideos.
     */
    public String linkedVideoId;
    /**
     * Set from the "from" extra only on the link path; onBackPressed compares it with
     * "notification_deeplink" to send the user home, and openUserProfile passes it on as "from".
     */
    public String fromScreen;
    private String creatorId;
    /**
     * Copy of currentPosition taken when comments open. onActivityResult writes the new count at
     * this index, because onStop may reset currentPosition to 0 while the comment screen is up.
     */
    private int commentPosition;
    /**
     * Handed to each new adapter in setupPager; page views report taps and playback events through
     * it. Methods with empty bodies are events this screen does not act on.
     */
    VideoActionListener cardActionListener = new VideoActionListener() {
        @Override
        public void onLike(HomePOJO video, int position) {
            // Kept in fields so that, if login is needed first, the likeRequestCode branch of
            // onActivityResult can replay toggleLike on the same video and index.
            likedVideo = video;
            likedPosition = position;
            if (AppConstants.isUserLoggedIn()) {
                // The event name is chosen from liked before it flips: a video not yet liked logs
                // "LikeVideo", one already liked logs "UnlikeVideo".
                AppHelper.logAnalyticsEvent(!video.liked ? "LikeVideo" : "UnlikeVideo", "Icon", "", video.video_id, AppConstants.sessionId,
                        video.fb_id, "VideoPlayerActivity", sourceScreen, "", "", "", "", "", "", false);
                toggleLike(position, video, "click");
            } else {
                Intent intent = new Intent(VideoPlayerActivity.this, LoginActivity.class);
                intent.putExtra("sources", !video.liked ? "LikeVideo_VideoPlayerActivity" : "UnlikeVideo_VideoPlayerActivity");
                startActivityForResult(intent, likeRequestCode);
                overridePendingTransition(R.anim.in_from_bottom,
                        R.anim.out_to_top);
            }
        }

        @Override
        public void onLabelClick(final HomePOJO video) {
            // Calls this activity's own onPause, which pauses the current page's player and
            // detaches the menu callbacks before another screen opens.
            onPause();
            AppHelper.logAnalyticsEvent("CommentIconClicked", "", "", video.video_id, AppConstants.sessionId,
                    video.fb_id, "VideoPlayerActivity", sourceScreen, "", "", "", "", "", "", false);

            // A video with an originalVideoId always opens plain comments. Otherwise the entry at
            // the adapter's active index decides, not the video argument. With no topic list it
            // opens comments; with one it opens ReactsVideosListActivity.
            if (video.originalVideoId != null &&
                    !video.originalVideoId.isEmpty()) {
                openComments(video);
            } else {
                int cPos = adapter.getActiveItem().getVideoIndex();
                if (videoList.get(cPos).getTopicIdModelList() == null) {
                    openComments(video);
                } else {
                    Intent intent = new Intent(VideoPlayerActivity.this, ReactsVideosListActivity.class);
                    // In this branch originalVideoId is null or empty, so the ternary puts
                    // video_id into the extra.
                    intent.putExtra("video_id", video.originalVideoId != null &&
                            !video.originalVideoId.isEmpty() ?
                            video.originalVideoId : video.video_id);
                    intent.putExtra("reactioncount", video.reactionCount);
                    intent.putExtra("video_url", video.video_url);
                    intent.putExtra("data", video);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_bottom,
                            R.anim.out_to_top);
                }
            }
        }

        @Override
        public void onPlaybackStarted() {

        }

        @Override
        public void onDoubleTapLike(HomePOJO video, int position) {

        }

        @Override
        public void onVideoEnded() {

            // Whether the pager advances, the screen closes or the recommendation prompt appears
            // is decided there from the autoplay preference and the list position.
            playNextOrRepeat();
        }

        @Override
        public void onPlayStateChanged(boolean shouldPlay) {
        }

        @Override
        public void openUserProfile(String ID) {
            try {
                // The stored user id defaults to "0" when none is saved. Tapping one's own name
                // closes the player; any other id opens the profile through a stub HomePOJO
                // carrying only fb_id and blank name and picture fields.
                if (AppConstants.sharedPrefs.getString(AppConstants.userIdKey, "0").equals(ID)) {
                    finish();
                } else {
                    onPause();
                    HomePOJO user = new HomePOJO();
                    user.fb_id = ID;
                    user.first_name = "";
                    user.last_name = "";
                    user.profile_pic = "";
                    VideoPlayerActivity.this.openUserProfile(user, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void openHashtag(String ID) {
            try {
                onPause();
                // Drops the first character, the leading "#" of a tapped tag, so "#dance" becomes
                // "dance"; an empty ID throws here and the catch below swallows it.
                String itemId = ID.substring(1);

                if (adapter != null) {
                    // The tag is matched against the topics of the entry at the adapter's active
                    // index.
                    int cPosition = adapter.getActiveItem().getVideoIndex();

                    List<HashTagItem> itemsList = videoList.get(cPosition
                    ).getTopicIdModelList();
                    // Receives the matching topic's id. Example: tag "#Dance" with topics named
                    // "dance" (id "42") and "fun" matches the first, ignoring case, so topicTitle
                    // becomes "42" and the reactions list opens filtered by that topic.
                    String topicTitle = "";

                    if (itemsList != null) {
                        for (int i = 0; i < videoList.get(cPosition).getTopicIdModelList().size(); i++) {
                            if (itemId.equalsIgnoreCase(videoList.get(cPosition).getTopicIdModelList().get(i).getName())) {
                                topicTitle = videoList.get(cPosition).getTopicIdModelList().get(i).getId();
                                break;
                            }
                        }
                    }

                    // No matching topic, or no topic list at all, opens the plain hashtag screen
                    // with the tag still carrying its "#".
                    if (topicTitle.isEmpty()) {
                        openHashtagVideos(ID);
                    } else {
                        // This local shadows the originalId field; a null value becomes "" so the
                        // extra below falls back to video_id.
                        String originalId = videoList.get(cPosition).originalVideoId;
                        if (originalId == null) {
                            originalId = "";
                        }
                        String videoId = videoList.get(cPosition).video_id;

                        Intent intent = new Intent(VideoPlayerActivity.this, ReactsVideosListActivity.class);
                        intent.putExtra("video_id", originalId.isEmpty() ? videoId : originalId);
                        intent.putExtra("sources", "VideoPlayerActivity");
                        intent.putExtra("topicId", topicTitle);
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDownloadClicked(HomePOJO video, int position) {

        }

        @Override
        public void onSwipeUp() {

        }

        @Override
        public void onSwipeDown() {

        }

        @Override
        public void onChannelClick(HomePOJO video) {

            // reaction 1 opens the duet list, 2 the reactions list, and any other value does
            // nothing. Both prefer originalVideoId for the id, so a duet or reaction made from
            // another video lists the original's entries.
            if (video.reaction == 1) {
                // The duet list gets the original's URL when one is present, otherwise the video's
                // own.
                String videoUrl = !TextUtils.isEmpty(video.originalVideoUrl) ?
                        video.originalVideoUrl : video.video_url;
                Intent intent = new Intent(VideoPlayerActivity.this, DuetVideosListActivity.class);
                intent.putExtra("video_id", video.originalVideoId != null && !video.originalVideoId.isEmpty()
                        ? video.originalVideoId : video.video_id);
                intent.putExtra("duetcount", video.reactionCount);
                intent.putExtra("video_url", videoUrl);
                intent.putExtra("data", video);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_bottom,
                        R.anim.out_to_top);
            } else if (video.reaction == 2) {
                Intent intent = new Intent(VideoPlayerActivity.this, ReactsVideosListActivity.class);
                intent.putExtra("video_id", video.originalVideoId != null && !video.originalVideoId.isEmpty()
                        ? video.originalVideoId : video.video_id);
                intent.putExtra("reactioncount", video.reactionCount);
                intent.putExtra("video_url", video.video_url);
                intent.putExtra("data", video);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_bottom,
                        R.anim.out_to_top);
            }
        }

        @Override
        public void onStatsClick(HomePOJO video) {
            // Sharing is allowed for one's own videos or for privacyMode 2, which the privacy
            // dialog describes as visible to anyone. The default "" for a missing user id matches
            // only a video whose fb_id is also empty.
            String uID = AppConstants.sharedPrefs.getString(AppConstants.userIdKey, "");
            if (video.fb_id.equalsIgnoreCase(uID) || (video.privacyMode == 2)) {
                AppHelper.logAnalyticsEvent("ShareVideoClick", "", "", video.video_id, AppConstants.sessionId,
                        video.fb_id, "VideoPlayerActivity", sourceScreen, "", "", "", "", "", "", false);

                // Both are set again inside the share sheet's onTargetChosen, which first clears
                // every mode flag and then sets the one for the chosen action.
                isShareFlow = true;
                selectedVideo = video;

                showShareSheet(video);

            } else {
                Toast.makeText(appContext, "Share is restricted", Toast.LENGTH_SHORT).show();
                if (actionSheet != null && actionSheet.isShowing()) {
                    actionSheet.dismiss();
                }
            }
        }

        @Override
        public void onLongPress(HomePOJO video, int position) {

        }

        @Override
        public void onDuetClicked(HomePOJO video, int position) {


        }

        @Override
        public void onReportClicked(HomePOJO o, int position) {

        }

        @Override
        public void onDeleteClicked(HomePOJO o, int position) {

        }

        @Override
        public void openProfile(HomePOJO likedVideo, String from) {
            if (likedVideo.fb_id != null) {
                onPause();
                AppHelper.logAnalyticsEvent("viewProfile", from, "", likedVideo.video_id,
                        AppConstants.sessionId, likedVideo.fb_id, "VideoPlayerActivity", sourceScreen, "", "", "", "", "", "", false);
                VideoPlayerActivity.this.openUserProfile(likedVideo, false);
            }
        }

        @Override
        public void onCommentCountChanged(HomePOJO video, String count) {
        }

        @Override
        public void onPrivacyClicked(HomePOJO o, int position) {
        }

        @Override
        public void onSubtitleClick(HomePOJO video) {

            AppHelper.logAnalyticsEvent("ExploreCategory", "NameTapped", "", video.video_id, AppConstants.sessionId,
                    video.fb_id, "VideoPlayerActivity", sourceScreen, video.sound_id, String.valueOf(video.categoryId), "", "", "", "", true);
            openCategory(video.categoryId);

        }

        @Override
        public void onSoundSelected(String soundId, String soundName) {
        }

        @Override
        public void onDescriptionClick(HomePOJO video, int index) {
            // ctaObject may be null; optString below then throws, the catch swallows it, and
            // neither the event nor the navigation happens.
            JSONObject cta = video.ctaObject;
            try {
                VideoStats stats = new VideoStats();
                stats.setId("cta_click");
                JSONObject object = new JSONObject();
                object.put("source", "video");
                object.put("source_id", video.video_id);
                // Stored 1-based, so the first card, index 0, is sent as source_index 1.
                object.put("source_index", index + 1);
                object.put("destination_type", cta.optString("type", ""));
                object.put("destination", cta.optString("url", ""));
                stats.setName(object.toString());
                stats.setDescription(sourceScreen);
                stats.setUrl(AppConstants.deepLinkSource);
                AppHelper.startEventUpload(appContext, stats);
                // Runs after the event is queued, so a CTA of a type openCta does not handle still
                // records the click while opening nothing.
                openCta(VideoPlayerActivity.this, "VideoPlayerActivity", video);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onViewsClick(HomePOJO video) {
            AppHelper.logAnalyticsEvent("SoundNameClicked", "", "", video.video_id, AppConstants.sessionId,
                    video.fb_id, "VideoPlayerActivity", sourceScreen, video.sound_id, "", "", "", "", "", true);
            // Static, so other screens use the same navigation with their own host and source.
            openSoundVideos(VideoPlayerActivity.this, sourceScreen, video.fb_id, video.sound_id);
        }

        @Override
        public void onSaveClicked(HomePOJO o, int position) {
        }

        @Override
        public void trackWatched(WatchedModel watchedModelPrevious) {
            // Only appended here; the whole batch is uploaded once as "video_stream" when the
            // activity is destroyed.
            recordWatchEvent(watchedModelPrevious);
        }

        @Override
        public void onTopActionClick(HomePOJO video, int position) {

            AppHelper.logAnalyticsEvent("MoreButtonClickedFromVideoPage", "", "", video.video_id, AppConstants.sessionId,
                    video.fb_id, "VideoPlayerActivity", sourceScreen, video.sound_id, "", "", "", "", "", false);

            showActionSheet(video, position);

        }

        @Override
        public void onLoginRequired() {
        }

        @Override
        public void onMetaClick(HomePOJO followed) {
            // Kept for the followRequestCode branch of onActivityResult, which replays
            // toggleFollow on this target after login. The login source string is chosen from the
            // current followed flag.
            followTarget = followed;
            AppHelper.logAnalyticsEvent("FollowUser", "ButtonTapped", "", followed.video_id, AppConstants.sessionId,
                    followed.fb_id, "VideoPlayerActivity", sourceScreen, followed.sound_id, "", "", "", "", "", false);

            if (AppConstants.isUserLoggedIn()) {
                toggleFollow(followed);
            } else {
                Intent intent = new Intent(VideoPlayerActivity.this, LoginActivity.class);

                intent.putExtra("sources", followed.followed ? "UnFollowUser_ButtonTapped_VideoPlayerActivity" : "FollowUser_ButtonTapped_VideoPlayerActivity");
                startActivityForResult(intent, followRequestCode);
                overridePendingTransition(R.anim.in_from_bottom,
                        R.anim.out_to_top);
            }

        }

        // The feed pages' actions (live, ads, chat, playlists, comments sheet): the player's pages have none.
        @Override
        public void openProfile(String userId, String source) {
        }

        @Override
        public void onTitleClick(HomePOJO video, int position) {
        }

        @Override
        public void onNotifyClick(HomePOJO video, int position) {
        }

        @Override
        public void onPlaylistClick(HomePOJO video, int position) {
        }

        @Override
        public void onChatClicked(HomePOJO video, int position) {
        }

        @Override
        public void onCommentsOpen() {
        }

        @Override
        public void onCommentUserSelected(String userId, String source) {
        }

        @Override
        public void onLiveEnded(HomePOJO video, int position) {
        }

        @Override
        public void onLiveViewsHidden() {
        }

        @Override
        public void onVideoEvent(HomePOJO video, int position) {
        }

        @Override
        public void onSeekEvent(HomePOJO video, int position) {
        }

        @Override
        public void onAdEvent() {
        }

        @Override
        public void onIdleEvent() {
        }

        @Override
        public void onCountdownFinished(HomePOJO video, int position) {
        }

        @Override
        public void onVideoBuffering(HomePOJO video, int position) {
        }

        @Override
        public void onVideoResumed(HomePOJO video, int position) {
        }

        @Override
        public void onVideoHidden(HomePOJO video, int position) {
        }

        @Override
        public void onHomeControlsChanged() {
        }

        @Override
        public void onLiveLike(HomePOJO video, String source) {
        }

        @Override
        public void restoreHomeControls() {
        }
    };
    /**
     * The list the pager shows. The field is reassigned, not only mutated, in onCreate,
     * stashPlayback and restorePlayback; setupPager passes whatever list it holds at that moment
     * to the new adapter.
     */
    public ArrayList<HomePOJO> videoList = new ArrayList<>();
    /**
     * Collects the videos parsed by loadLinkedVideos; it is appended to videoList after the whole
     * response has been read.
     */
    ArrayList<HomePOJO> fetchedVideos = new ArrayList<>();
    /**
     * "n" by default; onCreate sets it from the "allow_profile" extra on the list path and to "y"
     * on the link path.
     */
    String allowProfile = "n";
    boolean isClosing = true;

    /**
     * Rebuilt from the "reporting" preference each time the report dialog opens, so a change to
     * that stored JSON shows up on the next report.
     */
    ArrayList<FollowingResponse> reportTypes = new ArrayList<>();
    ReportAdapter reportAdapter;
    /**
     * Request codes for startActivityForResult. Each names the action onActivityResult replays
     * when the launched screen, mostly LoginActivity, returns RESULT_OK: record, report, like,
     * double-tap like, follow, comments, reaction editor. The literals 300 (duet after login) and
     * 400 (editors) are used inline.
     */
    private int recordRequestCode = 2141;
    /**
     * Static because the static handleDeepLink starts login with it on its host; the result
     * arrives here only when that host is this activity, and then the logged-in user's own profile
     * opens.
     */
    private static final int profileRequestCode = 901;
    /**
     * Saved when Report is tapped so that after login the reportRequestCode branch can reopen the
     * report dialog for the same video and creator.
     */
    private String reportVideoId;
    private String reportedUserId;
    /**
     * While this dialog shows, onResume leaves playback paused and skips the menu callbacks;
     * report success and failure dismiss it before calling onResume for that reason.
     */
    private Dialog reportDialog;

    /**
     * Last original id resolved by fetchVideoDetails or fetchVideoAndUser. When a duet or reaction
     * source has no originalVideoId (empty or the string "null"), its own id is used, so reaction
     * 2 with id "v9" gives "v9".
     */
    private String originalId;

    private String pendingVideoId;
    private int reportRequestCode = 871;
    private int reportLoginCode = 8790;
    private int linkRequestCode = 831;
    private int likeRequestCode = 765;
    private int doubleTapRequestCode = 912;
    private int shareRequestCode = 876;
    private String pendingUserId;
    /**
     * Set when the user taps Open Settings in the permission dialog; the next onResume clears it
     * and reruns checkStoragePermissionAndSave.
     */
    private boolean openSettingsOnResume = false;
    /**
     * Shown together with each system permission request and replaced on every
     * showPermissionDialog call; a granted result dismisses it.
     */
    private AlertDialog permissionDialog;
    private int followRequestCode = 271;
    private HomePOJO likedVideo;
    private HomePOJO followTarget;
    private int commentRequestCode = 483;
    private int celebRequestCode = 900;
    private int likedPosition;
    /**
     * The "sources" extra. Analytics events carry it as their source, "ReactionActivity" adds the
     * topic fields to share events, and "SplashActivity" suppresses the videoPlayed event in
     * onCreate.
     */
    String sourceScreen = "";
    String originScreen = "";
    /**
     * The "type" the share sheet reports; shareVideoFile targets one of three fixed packages when
     * it names them and otherwise uses the generic share intent.
     */
    private String shareType = "";
    /**
     * Category entries handed to the adapter. Filled from the categoriesKey preference in
     * onCreate, again in setupPager if still empty, or from the server's "categories" in
     * loadLinkedVideos, which also writes them back to that preference.
     */
    private ArrayList<UserStatus> categoryList = new ArrayList<>();
    /**
     * Reset to 1 on each page change.
     */
    private int watchSession = 1;
    /**
     * Set by a like, a delete or a privacy change. When true, leaving the screen rewrites the
     * database from videoList and the caller receives "updated" true in the result intent.
     */
    private boolean hasChanges = false;
    /**
     * Select what downloadVideo fetches and what runs when it completes: duet mode downloads the
     * original and opens DuetVideoEditor, reaction mode starts the reaction flow, and neither flag
     * means a save to the gallery, shared when isShareFlow is set.
     */
    private boolean isDuetMode = false;
    private boolean isCelebMode = false;
    /**
     * Message and URL from the last share-link response; the share sheet receives them on its next
     * opening, so they are empty the first time.
     */
    private String shareMessage = "";
    private String shareUrl = "";
    /**
     * When true, a finished download is handed to shareVideoFile, and an already downloaded file
     * is shared without downloading again.
     */
    private boolean isShareFlow = false;
    /**
     * -1 until the first page change on the link path, so pageChangeListener skips onPageSwitched
     * for the first page there. The list path starts it at initialPosition, and stashPlayback
     * resets it to -1.
     */
    int previousPosition = -1;
    /**
     * Runs when the pager settles on a page. Example on the link path: current 0, previous -1;
     * selecting page 0 changes nothing, while swiping to page 1 sets previous 0 and current 1,
     * logs the swipe and calls onPageSwitched.
     */
    ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            try {
                if (position != currentPosition) {
                    previousPosition = currentPosition;
                    currentPosition = position;
                    watchSession = 1;
                    AppHelper.logAnalyticsEvent("swipeVideoWhilePlaying", "",
                            "", videoList.get(currentPosition).video_id, AppConstants.sessionId,
                            videoList.get(currentPosition).fb_id,
                            "videoplayeractivity", "videoplayeractivity",
                            videoList.get(currentPosition).sound_id, "", "",
                            "", "", "", true);
                    // Grows by one per page change and is zeroed by onUserInteraction, so it
                    // counts page changes made since the user last touched the screen, such as
                    // autoplay advancing.
                    swipeCount = swipeCount + 1;
                }
            } catch (Exception e) {
            }
            try {

                // Only once a previous page exists; the first page shown on the link path is not
                // treated as a switch.
                if (adapter != null && previousPosition != -1) {
                    adapter.onPageSwitched();
                }
            } catch (Exception e) {
                Log.e("Error", "Error scrolling");
            }
        }
    };
    int swipeCount = 0;
    private boolean isLinkShare = false;
    /**
     * One object per watched video from recordWatchEvent; onDestroy sends the whole array as a
     * single "video_stream" event, and only when it is non-empty.
     */
    JSONArray watchEvents = new JSONArray();
    /**
     * Set from the "fromRecoPush" extra. It makes onCreate load the linked ids with
     * loadLinkedVideos and makes the end of the list show the recommendation prompt instead of
     * closing.
     */
    public boolean isFromRecoPush = false;
    String redirectLink = "";
    /**
     * Prompt texts and redirect link from the reco push; the prompt shows only when promptMessage
     * is non-empty, and promptShown keeps it from showing twice.
     */
    String promptMessage = "";
    String promptTitle = "";
    private boolean promptShown = false;
    String openVideoComment = "";
    /**
     * Reaction context copied from the intent when sources is "ReactionActivity"; share events add
     * these fields, and a non-empty topicId makes follow events add them too.
     */
    public String topicId = "";
    public String topicHashtags = "";
    public String isParentVideo = "";
    public String reactionStartDate = "";
    public String reactionEndDate = "";
    String reactionVideoId = "";
    /**
     * Listens for the local "user_follow" broadcast and acts only when both the userId and
     * isFollowingKey extras are present, keeping follow state in step across the visible list and
     * the stashed one. Registered in onCreate, unregistered in onDestroy.
     */
    private BroadcastReceiver followReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equalsIgnoreCase("user_follow") && intent.getExtras() != null
                        && intent.getExtras().containsKey("userId")
                        && intent.getExtras().containsKey(AppConstants.isFollowingKey)) {
                    updateFollowState(intent.getExtras().getString("userId"),
                            intent.getExtras().getBoolean(AppConstants.isFollowingKey));
                }
            } catch (Exception e) {
                Log.e("Error", "Error handling message");
            }
        }
    };
    /**
     * The app chosen in the share sheet; the generic share branch targets its component when
     * sharing a file.
     */
    private ResolveInfo shareTarget;
    /**
     * Non-null from stashPlayback until restorePlayback rebuilds the pager; meanwhile videoList is
     * empty and the saved list lives here.
     */
    VideoBackupModel pendingState = null;

    /**
     * Maps the autoplay preference onto the current page's ExoPlayer: off gives REPEAT_MODE_ALL
     * (2) so the video loops, on gives REPEAT_MODE_OFF (0) so it ends and onVideoEnded can advance
     * the pager. Only the player at currentPosition is changed.
     */
    private void applyRepeatMode() {

        try {
            if (!AppConstants.sharedPrefs.getBoolean(AppConstants.autoplayKey, false)) {
                adapter.getPlayer(currentPosition).setRepeatMode(2);
            } else {
                adapter.getPlayer(currentPosition).setRepeatMode(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the report for vid. Example: type "3" with subtype "" sends videoId and type 3 only;
     * subtype "5" adds subType 5. A non-numeric type escapes the inner JSONException catch, the
     * outer catch takes it, and no request is sent.
     */
    final void submitVideoReport(final String vid, String reportType, String subReportType, final String fbId) {
        try {
            JSONObject object = new JSONObject();
            try {
                object.put("videoId", vid);
                object.put("type", Integer.parseInt(reportType));
                if (!subReportType.equalsIgnoreCase("")) {
                    object.put("subType", Integer.parseInt(subReportType));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ApiRequester.postWithAuth(appContext, AppConstants.reportVideoUrl, object,
                    new ApiCallback() {
                        @Override
                        public void success(String response) {

                            try {

                                AppHelper.logAnalyticsEvent("VideoReportedEvent", "LongPress", "", vid,
                                        AppConstants.sessionId, fbId, "VideoPlayerActivity", sourceScreen, "", "", "", "", "", "", false);

                                // Both "msg" and "remove" must be present; getString or getBoolean
                                // throws otherwise, and no dialog appears.
                                JSONObject item = new JSONObject(response);
                                final String dialogMessage = item.getString("msg");
                                final boolean shouldRemove = item.getBoolean("remove");
                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(appContext, android.R.style.Theme_Material_Dialog_Alert);
                                builder.setTitle("Report Video");
                                builder.setMessage(dialogMessage);
                                builder.setCancelable(false);
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (shouldRemove) {
                                            // Removes the entry at currentPosition, the page on
                                            // screen when OK is tapped, rather than searching for
                                            // vid.
                                            videoList.remove(currentPosition);
                                        }
                                        adapter.notifyDataSetChanged();
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        // The report dialog must be gone before onResume below,
                                        // since onResume keeps playback paused while it is
                                        // showing.
                                        if (reportDialog != null && reportDialog.isShowing()) {
                                            reportDialog.dismiss();
                                        }
                                        // With nothing left to show, the user goes home with the
                                        // logout extra and this screen finishes; otherwise
                                        // onResume restarts the current page.
                                        if (videoList.size() == 0) {
                                            Intent intent = new Intent(VideoPlayerActivity.this, HomeActivity.class);
                                            intent.putExtra("logout", true);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            onResume();
                                        }
                                    }
                                });
                                android.app.AlertDialog dialog = builder.create();
                                dialog.show();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failure(String error) {
                            if (reportDialog != null && reportDialog.isShowing()) {
                                reportDialog.dismiss();
                            }
                            // Dismissed first for the same reason as on success, so onResume can
                            // resume playback before the error toast.
                            onResume();
                            Toast.makeText(appContext, error, Toast.LENGTH_SHORT).show();
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void openHashtagVideos(String ID) {
        try {
            Intent intent = new Intent(VideoPlayerActivity.this, HashTagVideosActivity.class);
            intent.putExtra("tag", ID);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The stored user id defaults to "0"; a match hands control to HomeActivity's uploadCallback
     * and closes the player, otherwise the profile screen opens with the video's creator as
     * "link".
     */
    private void openUserProfile(HomePOJO likedVideo, boolean isHome) {
        try {
            // The view_profile event is queued before navigation; a failure building it is logged
            // and navigation still happens.
            VideoStats stats = new VideoStats();
            stats.setId("view_profile");
            JSONObject object = new JSONObject();
            object.put("profile_user_id", likedVideo.fb_id);
            object.put("eventSource", "click");
            stats.setName(object.toString());
            stats.setDescription(sourceScreen);
            AppHelper.startEventUpload(appContext, stats);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String userId = AppConstants.sharedPrefs.getString(AppConstants.userIdKey, "0");
        if (userId.equals(likedVideo.fb_id)) {
            HomeActivity.uploadCallback.onOwnProfileSelected();
            finish();
        } else {
            Intent intent = new Intent(VideoPlayerActivity.this, UserProfileActivity.class);
            intent.putExtra("link", likedVideo.fb_id);
            intent.putExtra("from", fromScreen);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_bottom,
                    R.anim.out_to_top);
        }
    }

    /**
     * Copies id, creator, length, watched length and start time from the model into one JSON
     * object; a failure only logs and drops that record.
     */
    private void recordWatchEvent(WatchedModel model) {
        try {
            JSONObject object = new JSONObject();
            object.put("id", model.getVideo_id());
            object.put("creator_id", model.getFb_id());
            object.put("length", model.getVideoDuration());
            object.put("watched_length", model.getVideoWatchedLength());
            object.put("at", model.getVideoStartTime());
            watchEvents.put(object);
        } catch (Exception e) {
            Log.e("Error", "Error adding watch video");
        }
    }

    /**
     * Asks the server for a share message and URL for the video, then sends them, with the file
     * attached when file is non-empty. Example: msg "Look" and url "U" become the text "Look\nU".
     */
    private void shareVideoFile(final HomePOJO video, String file) {
        try {
            if (loadingDialog != null) {
                loadingDialog.show();
            }

            JSONObject object = new JSONObject();
            try {
                object.put("id", video.video_id);
                object.put("type", "video");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The authenticated share-link endpoint when logged in, the public one otherwise.
            String generateUrl;
            if (AppConstants.sharedPrefs.getBoolean(AppConstants.isLoggedInKey, false)) {
                generateUrl = AppConstants.shareLinkUrlAuth;
            } else {
                generateUrl = AppConstants.shareLinkUrl;
            }

            ApiRequester.postWithAuth(appContext, generateUrl, object,
                    new ApiCallback() {
                        @Override
                        public void success(String response) {

                            try {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }

                                JSONObject shareJSON = new JSONObject(response);
                                // Kept in fields as well, so the next share sheet shows the same
                                // text.
                                shareMessage = shareJSON.optString("msg");
                                shareUrl = shareJSON.optString("url");

                                // Three fixed packages are matched by name from shareType; any
                                // other value falls to the generic branch below.
                                if (shareType.equalsIgnoreCase("whatsapp")) {
                                    try {
                                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                        shareIntent.setPackage("com.whatsapp");
                                        shareIntent.putExtra(Intent.EXTRA_TEXT, (shareMessage + "\n" + shareUrl));
                                        if (!file.isEmpty()) {
                                            // The authority must be the application id plus
                                            // ".fileprovider"; FileProvider turns the path into a
                                            // content URI the receiving app can open.
                                            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(appContext, appContext.getApplicationContext().getPackageName() + ".fileprovider", new File(file)));
                                        }
                                        // Text-only when no file was given, a video type when one
                                        // is attached.
                                        shareIntent.setType(file.isEmpty() ? "text/plain" : "video/*");
                                        startActivity(shareIntent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (shareType.equalsIgnoreCase("instagram")) {
                                    try {
                                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                        shareIntent.setPackage("com.instagram.android");
                                        shareIntent.putExtra(Intent.EXTRA_TEXT, (shareMessage + "\n" + shareUrl));
                                        if (!file.isEmpty()) {
                                            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(appContext, appContext.getApplicationContext().getPackageName() + ".fileprovider", new File(file)));
                                        }
                                        shareIntent.setType(file.isEmpty() ? "text/plain" : "video/*");
                                        startActivity(shareIntent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (shareType.equalsIgnoreCase("facebook")) {
                                    try {
                                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                        shareIntent.setPackage("com.facebook.katana");
                                        shareIntent.putExtra(Intent.EXTRA_TEXT, (shareMessage + "\n" + shareUrl));
                                        if (!file.isEmpty()) {
                                            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(appContext, appContext.getApplicationContext().getPackageName() + ".fileprovider", new File(file)));
                                        }
                                        shareIntent.setType(file.isEmpty() ? "text/plain" : "video/*");
                                        startActivity(shareIntent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    ComponentName prefName = null;
                                    if (shareTarget != null) {
                                        prefName = new ComponentName(shareTarget.activityInfo.applicationInfo.packageName, shareTarget.activityInfo.name);
                                    }
                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, (shareMessage + "\n" + shareUrl));
                                    // In the share flow the file is attached and the chosen
                                    // component, if any, is targeted; otherwise only text is sent
                                    // and the system picks the receiver.
                                    if (isShareFlow) {
                                        sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(appContext, appContext.getApplicationContext().getPackageName() + ".fileprovider", new File(file)));
                                        sendIntent.setType("video/*");
                                        sendIntent.setComponent(prefName);
                                    } else {
                                        sendIntent.setType("text/plain");
                                    }

                                    // Lets the receiving app read the content URI handed over
                                    // through EXTRA_STREAM.
                                    sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(sendIntent);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void failure(String error) {

                            try {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }

                                Toast.makeText(appContext, error, Toast.LENGTH_SHORT).show();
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
     * Saves or shares selectedVideo. On Android 6 and above without storage write permission it
     * shows the permission dialog and requests code 1212, whose result repeats the steps below;
     * otherwise the file is shared at once when it already exists and this is a share, and
     * downloaded in every other case.
     */
    private void checkStoragePermissionAndSave() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    showPermissionDialog();
                    ArrayList<String> permissions = new ArrayList<>();

                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }


                    String[] perm = new String[permissions.size()];
                    int i = 0;
                    for (String p : permissions) {
                        perm[i] = p;
                        i++;
                    }

                    requestPermissions(perm, 1212);

                } else {
                    try {
                        ensureVideoDirectory();

                        // Named after video_id under the app's folder on external storage, the
                        // same name downloadVideo writes for non-duet downloads.
                        String videoPath = Environment.getExternalStorageDirectory() + "/VidloopVideos/" + selectedVideo.video_id + ".mp4";
                        File imgFile = new File(videoPath);
                        if (imgFile.exists() && isShareFlow) {
                            shareVideoFile(selectedVideo, videoPath);
                        } else {
                            downloadVideo(selectedVideo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            } else {
                ensureVideoDirectory();

                String videoPath = Environment.getExternalStorageDirectory() + "/VidloopVideos/" + selectedVideo.video_id + ".mp4";
                File imgFile = new File(videoPath);
                if (imgFile.exists() && isShareFlow) {
                    shareVideoFile(selectedVideo, videoPath);
                } else {
                    downloadVideo(selectedVideo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Duet needs camera, both storage permissions and audio; the missing ones are requested with
     * 1100. When logged in the original is downloaded, isDuetMode having been set by the caller,
     * and the download listener opens DuetVideoEditor; otherwise login returns through code 300,
     * which starts the same download.
     */
    private void startDuetFlow() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                        checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {


                    showPermissionDialog();

                    ArrayList<String> permissions = new ArrayList<>();

                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.CAMERA);
                    }
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }

                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }

                    if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.RECORD_AUDIO);
                    }

                    String[] perm = new String[permissions.size()];
                    int i = 0;
                    for (String p : permissions) {
                        perm[i] = p;
                        i++;
                    }

                    requestPermissions(perm, 1100);

                } else {
                    try {
                        if (AppConstants.sharedPrefs.getBoolean(AppConstants.isLoggedInKey, false)) {
                            downloadVideo(selectedVideo);
                            overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                        } else {
                            Intent intent = new Intent(VideoPlayerActivity.this, LoginActivity.class);
                            intent.putExtra("sources", "HomeActivity");
                            startActivityForResult(intent, 300);
                            overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (AppConstants.sharedPrefs.getBoolean(AppConstants.isLoggedInKey, false)) {
                    downloadVideo(selectedVideo);
                    overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                } else {
                    Intent intent = new Intent(VideoPlayerActivity.this, LoginActivity.class);
                    intent.putExtra("sources", "HomeActivity");
                    startActivityForResult(intent, 300);
                    overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts recording a new video; reached from the "record" deep link. Missing permissions are
     * requested with 1213; logged-in users go straight to VideoEditorActivity and others through
     * login with recordRequestCode, whose result opens the editor.
     */
    private void startRecordFlow() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                        checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {


                    showPermissionDialog();

                    ArrayList<String> permissions = new ArrayList<>();

                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.CAMERA);
                    }
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }

                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }

                    if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.RECORD_AUDIO);
                    }

                    String[] perm = new String[permissions.size()];
                    int i = 0;
                    for (String p : permissions) {
                        perm[i] = p;
                        i++;
                    }

                    requestPermissions(perm, 1213);

                } else {
                    try {
                        if (AppConstants.sharedPrefs.getBoolean(AppConstants.isLoggedInKey, false)) {
                            ensureVideoDirectory();
                            Intent intent = new Intent(VideoPlayerActivity.this, VideoEditorActivity.class);
                            intent.putExtra("sources", "VideoPlayerActivity");
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(VideoPlayerActivity.this, LoginActivity.class);
                            intent.putExtra("sources", "VideoPlayerActivity");
                            startActivityForResult(intent, recordRequestCode);
                        }
                        overridePendingTransition(R.anim.in_from_bottom,
                                R.anim.out_to_top);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (AppConstants.sharedPrefs.getBoolean(AppConstants.isLoggedInKey, false)) {
                    ensureVideoDirectory();
                    Intent intent = new Intent(VideoPlayerActivity.this, VideoEditorActivity.class);
                    intent.putExtra("sources", "VideoPlayerActivity");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(VideoPlayerActivity.this, LoginActivity.class);
                    intent.putExtra("sources", "VideoPlayerActivity");
                    startActivityForResult(intent, recordRequestCode);
                }
                overridePendingTransition(R.anim.in_from_bottom,
                        R.anim.out_to_top);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a reaction to selectedVideo. Missing permissions are requested with 1200; logged-in
     * users open the reaction editor, others log in first with celebRequestCode and the editor
     * opens on RESULT_OK.
     */
    private void startReactionFlow() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                        checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {


                    showPermissionDialog();

                    ArrayList<String> permissions = new ArrayList<>();

                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.CAMERA);
                    }
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }

                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }

                    if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.RECORD_AUDIO);
                    }

                    String[] perm = new String[permissions.size()];
                    int i = 0;
                    for (String p : permissions) {
                        perm[i] = p;
                        i++;
                    }

                    requestPermissions(perm, 1200);

                } else {
                    try {
                        if (AppConstants.sharedPrefs.getBoolean(AppConstants.isLoggedInKey, false)) {
                            openReactionEditor();
                        } else {
                            Intent intent = new Intent(VideoPlayerActivity.this, LoginActivity.class);
                            intent.putExtra("sources", "VideoPlayerActivity");
                            startActivityForResult(intent, celebRequestCode);
                            overridePendingTransition(R.anim.in_from_bottom,
                                    R.anim.out_to_top);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (AppConstants.sharedPrefs.getBoolean(AppConstants.isLoggedInKey, false)) {
                    openReactionEditor();
                } else {
                    Intent intent = new Intent(VideoPlayerActivity.this, LoginActivity.class);
                    intent.putExtra("sources", "VideoPlayerActivity");
                    startActivityForResult(intent, celebRequestCode);
                    overridePendingTransition(R.anim.in_from_bottom,
                            R.anim.out_to_top);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mkdirs creates missing parent folders as well; its boolean result is not checked here.
     */
    private void ensureVideoDirectory() {
        File folder = new File(AppConstants.videosDirPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    /**
     * Deletes the video on the server, then drops the entry at currentPosition from the database,
     * the adapter and videoList. Example: deleting the only video empties the list, clears the
     * database with nothing reinserted, returns "updated" true and finishes.
     */
    private void deleteVideo(final HomePOJO video) {
        try {
            VideoStats stats = new VideoStats();
            stats.setId("delete_video");
            JSONObject object = new JSONObject();
            object.put("video_id", video.video_id);
            stats.setName(object.toString());
            stats.setDescription(sourceScreen);
            AppHelper.startEventUpload(appContext, stats);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            AppHelper.showLoadingDialog(this, false, false);
            AppHelper.sendVideoId(VideoPlayerActivity.this, video.video_id, new FollowCallback() {
                @Override
                public void onSuccess(String response) {

                    AppHelper.dismissLoadingDialog();

                    try {
                        // Uses the id of the entry at currentPosition, not the video argument; the
                        // two match when the sheet was opened on the current page.
                        if (videoDatabase != null) {
                            videoDatabase.deleteVideo(videoList.get(currentPosition).video_id);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Marked before the empty-list check below so the result intent reports the
                    // change.
                    hasChanges = true;
                    adapter.removeItem(currentPosition);
                    videoList.remove(currentPosition);
                    if (videoList.size() == 0) {
                        Intent intent = getIntent();
                        if (hasChanges) {
                            videoDatabase.open();
                            videoDatabase.clearVideos();
                            for (int i = 0; i < videoList.size(); i++) {
                                videoDatabase.insertVideo(videoList.get(i));
                            }
                        }
                        intent.putExtra("updated", hasChanges);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    if (actionSheet != null && actionSheet.isShowing()) {
                        actionSheet.dismiss();
                    }

                }

                @Override
                public void onFailure(String error) {
                    AppHelper.dismissLoadingDialog();
                    Toast.makeText(appContext, error, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ViewPager2's first child is its internal RecyclerView. Turning off prefetch and setting the
     * view cache to 0 means pages are not built ahead of time and detached pages go straight to
     * the recycled pool instead of being kept ready.
     */
    private void disableViewPagerCache(ViewPager2 vp) {
        try {
            // Disable Pre-Fetch
            ((RecyclerView) vp.getChildAt(0)).getLayoutManager().setItemPrefetchEnabled(false);
            // Disable Pre-Cache
            ((RecyclerView) vp.getChildAt(0)).setItemViewCacheSize(0);
        } catch (NullPointerException e) {
            Log.i("ContentValues", "disableCacheOfViewPager: " + e.getMessage());
        }
    }

    /**
     * Runs when a reco-push list ends. With a message it pauses the current page and asks the
     * user: No returns home marked as declined, Yes returns home with "reco_push" and the redirect
     * link, and both finish this screen. With no message it simply pauses and finishes.
     */
    private void showRecommendationPrompt() {
        try {
            if (!promptMessage.isEmpty()) {

                //stop current player
                if (adapter != null) {
                    adapter.pausePlayer(videoPager.getCurrentItem());
                }
                // Set before the dialog so playNextOrRepeat will not open it again.
                promptShown = true;
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(VideoPlayerActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                builder.setTitle(promptTitle);
                builder.setMessage(promptMessage);
                builder.setCancelable(false);
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                Intent intent = new Intent(VideoPlayerActivity.this, HomeActivity.class);
                                intent.putExtra(AppConstants.recoPromptDeclinedKey, true);
                                startActivity(intent);
                                finish();
                            }
                        }
                );

                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(VideoPlayerActivity.this, HomeActivity.class);
                                intent.putExtra("cometo", "reco_push");
                                intent.putExtra("redirect_link", redirectLink);
                                startActivity(intent);
                                finish();
                            }
                        }
                );

                android.app.AlertDialog dialog = builder.create();
                dialog.show();

            } else {
                //stop current player
                if (adapter != null) {
                    adapter.pausePlayer(videoPager.getCurrentItem());
                }
                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when a video ends. With autoplay on it moves to the next page, except on the last
     * one, where a reco-push list shows the prompt once and any other list finishes. With autoplay
     * off it never advances; only the last page's end shows the prompt or finishes. Example: five
     * videos, page 4 ends, autoplay off, not reco push: the screen finishes.
     */
    private void playNextOrRepeat() {
        try {
            if (AppConstants.sharedPrefs.getBoolean(AppConstants.autoplayKey, false)) {
                try {
                    if (isFromRecoPush) {
                        if (currentPosition == videoList.size() - 1 && !promptShown) {
                            showRecommendationPrompt();
                        } else {
                            // Reached for every page but the last, and for the last once the
                            // prompt has been shown.
                            videoPager.setCurrentItem(currentPosition + 1, true);
                        }
                    } else {
                        if (currentPosition == videoList.size() - 1) {
                            finish();
                        } else {
                            videoPager.setCurrentItem(currentPosition + 1, true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {

                try {
                    if (isFromRecoPush) {
                        if (currentPosition == videoList.size() - 1 && !promptShown) {
                            showRecommendationPrompt();
                        }
                    } else {
                        if (currentPosition == videoList.size() - 1) {
                            finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.e("Error", "Error on repeating");
        }
    }

    private void openCategory(int categoryId) {

        try {
            Intent intent = new Intent(VideoPlayerActivity.this, CategoryRelatedVideosActivity.class);
            intent.putExtra("sources", "VideoPlayerActivity");
            intent.putExtra("category_id", categoryId);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pauses playback and opens the share sheet with the cached message and URL. The chosen action
     * clears every mode flag, sets its own and runs its flow: save and share through
     * checkStoragePermissionAndSave, duet, reaction, or a link share. Dismissing the sheet resumes
     * playback.
     */
    private void showShareSheet(final HomePOJO video) {
        try {
            pausePlayback();
            VideoInteractionsFragment bottomSheetDialogFragment = new VideoInteractionsFragment(video.video_id, video.fb_id, shareMessage, shareUrl, new ChooserCallback() {
                @Override
                public void onTargetChosen(Bundle extra, final ResolveInfo target) {
                    shareTarget = target;
                    // The "action" extra picks the flow and "type" picks the target app for
                    // shareVideoFile.
                    String selectedTag = extra.getString("action", "");

                    shareType = extra.getString("type", "");
                    selectedVideo = video;
                    isDuetMode = false;
                    isCelebMode = false;
                    isShareFlow = false;
                    isLinkShare = false;
                    if (selectedTag.equals("save")) {
                        // All mode flags are false here, so this becomes a plain download to the
                        // gallery.
                        checkStoragePermissionAndSave();
                    } else if (selectedTag.equals("duet")) {
                        isDuetMode = true;
                        startDuetFlow();
                    } else if (selectedTag.equals("celeb")) {
                        isCelebMode = true;
                        isCelebMode = false;
                        startReactionFlow();
                    } else if (selectedTag.equalsIgnoreCase("share")) {
                        isShareFlow = true;
                        try {
                            VideoStats stats = new VideoStats();
                            stats.setId("share_video");
                            JSONObject object = new JSONObject();
                            object.put("video_id", video.video_id);
                            object.put("creator_id", video.fb_id);

                            // Topic fields are added only when the player was opened from the
                            // reaction screen.
                            if (sourceScreen.equals("ReactionActivity")) {
                                object.put("topic_id", topicId);
                                object.put("hashtags", topicHashtags);
                                object.put("start_date", reactionStartDate);
                                object.put("end_date", reactionEndDate);
                            }

                            PackageManager pm = appContext.getPackageManager();
                            try {
                                // The destination is the chosen app's label; if the lookup fails
                                // the event is still sent without it.
                                object.put("destination", String.valueOf(pm.getApplicationLabel(
                                        pm.getApplicationInfo(target.activityInfo.packageName, PackageManager.GET_META_DATA))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            stats.setName(object.toString());
                            stats.setDescription(sourceScreen);
                            AppHelper.startEventUpload(appContext, stats);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // With isShareFlow set, an existing file is shared at once and a new
                        // download is shared when it completes.
                        checkStoragePermissionAndSave();
                    } else if (selectedTag.equalsIgnoreCase("share_link")) {
                        isLinkShare = true;
                        AppHelper.logAnalyticsEvent("ShareVideoClick", "", "Link", video.video_id, AppConstants.sessionId,
                                video.fb_id, "VideoPlayerActivity", sourceScreen, "", "", "", "", "", "", false);
                        try {
                            VideoStats stats = new VideoStats();
                            stats.setId("share_video_link");
                            JSONObject object = new JSONObject();
                            object.put("video_id", video.video_id);
                            object.put("creator_id", video.fb_id);
                            if (sourceScreen.equals("ReactionActivity")) {
                                object.put("topic_id", topicId);
                                object.put("hashtags", topicHashtags);
                                object.put("start_date", reactionStartDate);
                                object.put("end_date", reactionEndDate);
                            }

                            stats.setName(object.toString());
                            stats.setDescription(sourceScreen);
                            AppHelper.startEventUpload(appContext, stats);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // An empty file path makes shareVideoFile send only the message and link.
                        shareVideoFile(video, "");
                    } else if (selectedTag.equalsIgnoreCase("save")) {
                        checkStoragePermissionAndSave();
                    }
                }

                @Override
                public void onDismiss() {
                    resumePlayback();
                }
            });
            bottomSheetDialogFragment.show(getSupportFragmentManager(), "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From host, the sound's videos; from is the event's source screen. fbId only goes into the
     * analytics event; navigation needs only soundId.
     */
    public static void openSoundVideos(Activity host, String from, String fbId, String soundId) {
        try {
            VideoStats stats = new VideoStats();
            stats.setId("view_sound_related_videos");
            JSONObject object = new JSONObject();
            object.put("creator_id", fbId);
            object.put("event_source", "click");
            stats.setName(object.toString());
            stats.setDescription(from);
            // host doubles as the context for the event upload.
            AppHelper.startEventUpload(host, stats);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Intent intent = new Intent(host, SoundRelatedVideosActivity.class);

            intent.putExtra("sound_id", soundId);
            host.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the reaction editor on a path built from video_id with "no_watermark" before ".mp4",
     * so id "abc" gives ".../abcno_watermark.mp4". The path also goes into
     * AppConstants.currentVideoPath, and the original's id is passed, falling back to video_id.
     */
    private void openReactionEditor() {

        Log.d("==OR", selectedVideo.video_id);
        String videoPath = Environment.getExternalStorageDirectory() + "/VidloopVideos/" + selectedVideo.video_id + "no_watermark" + ".mp4";
        Intent i = new Intent(appContext, VideoEditorActivity.class);
        AppConstants.currentVideoPath = videoPath;
        i.putExtra("vid_url", videoPath);
        i.putExtra("celebrity", "y");
        i.putExtra("sources", "ReactionActivity");
        i.putExtra("originalVideoId", com.google.common.base.Strings.isNullOrEmpty(selectedVideo.originalVideoId) ? selectedVideo.video_id : selectedVideo.originalVideoId);
        startActivityForResult(i, 400);
        overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
    }

    /**
     * Puts each listed option back to the gray background and black icon before showActionSheet
     * highlights the active ones; it needs the views showActionSheet has just bound.
     */
    private void resetActionIconColors() {
        try {
            autoplayRow.setBackground(getResources().getDrawable(R.drawable.round_gray));
            reportRow.setBackground(getResources().getDrawable(R.drawable.round_gray));
            publicRow.setBackground(getResources().getDrawable(R.drawable.round_gray));
            privateRow.setBackground(getResources().getDrawable(R.drawable.round_gray));
            friendsRow.setBackground(getResources().getDrawable(R.drawable.round_gray));
            downloadRow.setBackground(getResources().getDrawable(R.drawable.round_gray));
            deleteRow.setBackground(getResources().getDrawable(R.drawable.round_gray));
            duetRow.setBackground(getResources().getDrawable(R.drawable.round_gray));
            reactionsRow.setBackground(getResources().getDrawable(R.drawable.round_gray));
            autoplayIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.black), PorterDuff.Mode.SRC_IN);
            reportIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.black), PorterDuff.Mode.SRC_IN);
            publicIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.black), PorterDuff.Mode.SRC_IN);
            privateIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.black), PorterDuff.Mode.SRC_IN);
            friendsIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.black), PorterDuff.Mode.SRC_IN);
            downloadIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.black), PorterDuff.Mode.SRC_IN);
            deleteIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.black), PorterDuff.Mode.SRC_IN);
            duetIcon.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_IN);
            reactionsIcon.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_IN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the delete dialog's layout with the button relabelled OK. Privacy 0 reads as private,
     * 1 as friends only, 2 as public; any other value keeps the layout's own message. OK calls
     * changePrivacy only when the value differs from the video's current one.
     */
    private void showPrivacyConfirm(final HomePOJO video, final int privacy, final int position) {

        try {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_delete_video);
            TextView message = (TextView) dialog.findViewById(R.id.tv_message);
            TextView cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
            TextView delete = (TextView) dialog.findViewById(R.id.tv_delete);


            if (privacy == 0) {
                message.setText("Video will be marked Private. Only you will be able to see it.");
            } else if (privacy == 1) {
                message.setText("The video will be visible only to you and your friends.");
            } else if (privacy == 2) {
                message.setText("Anyone on Vidloop will be able to see your video.");
            }

            delete.setText("OK");
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        if (video.privacyMode != privacy) {
                            changePrivacy(video, privacy, position);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Confirms deletion; the delete button dismisses the dialog and calls deleteVideo, and cancel
     * only dismisses it.
     */
    private void showDeleteConfirm(final HomePOJO video) {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_delete_video);
            TextView cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
            TextView delete = (TextView) dialog.findViewById(R.id.tv_delete);

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        deleteVideo(video);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a fresh options sheet for one video and pauses playback while it is open; dismissing
     * it resumes. Owners see privacy and delete options, others see report. Each option highlights
     * its row in orange before running its flow.
     */
    private void showActionSheet(final HomePOJO video, final int position) {
        try {

            pausePlayback();

            actionSheet = new BottomSheetDialog(this);
            actionSheet.setContentView(R.layout.dialog_video_actions);
            Window window = actionSheet.getWindow();
            Objects.requireNonNull(window);
            // The dialog style's animations are set on the window before it is shown.
            window.getAttributes().windowAnimations = R.style.DialogAnimation;

            actionSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    try {
                        resumePlayback();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            hideText = actionSheet.findViewById(R.id.tv_hide);
            autoplayLayout = actionSheet.findViewById(R.id.ll_autoplay);
            reportLayout = actionSheet.findViewById(R.id.ll_report);
            shareVideoLayout = actionSheet.findViewById(R.id.ll_share_video);
            shareLinkLayout = actionSheet.findViewById(R.id.ll_share_link);
            publicLayout = actionSheet.findViewById(R.id.ll_public);
            privateLayout = actionSheet.findViewById(R.id.ll_private);
            friendsLayout = actionSheet.findViewById(R.id.ll_friends);
            downloadLayout = actionSheet.findViewById(R.id.ll_download);
            deleteLayout = actionSheet.findViewById(R.id.ll_delete);
            duetLayout = actionSheet.findViewById(R.id.ll_duet);
            reactionsLayout = actionSheet.findViewById(R.id.ll_reactions);

            autoplayRow = actionSheet.findViewById(R.id.rl_autoplay);
            reportRow = actionSheet.findViewById(R.id.rl_report);
            shareVideoRow = actionSheet.findViewById(R.id.rl_share_video);
            shareLinkRow = actionSheet.findViewById(R.id.rl_share_link);
            publicRow = actionSheet.findViewById(R.id.rl_public);
            privateRow = actionSheet.findViewById(R.id.rl_private);
            friendsRow = actionSheet.findViewById(R.id.rl_friends);
            downloadRow = actionSheet.findViewById(R.id.rl_download);
            deleteRow = actionSheet.findViewById(R.id.rl_delete);
            duetRow = actionSheet.findViewById(R.id.rl_duet);
            reactionsRow = actionSheet.findViewById(R.id.rl_reactions);


            autoplayIcon = actionSheet.findViewById(R.id.iv_autoplay);
            reportIcon = actionSheet.findViewById(R.id.iv_report);
            shareVideoIcon = actionSheet.findViewById(R.id.iv_share_video);
            shareLinkIcon = actionSheet.findViewById(R.id.iv_share_link);
            publicIcon = actionSheet.findViewById(R.id.iv_public);
            privateIcon = actionSheet.findViewById(R.id.iv_private);
            friendsIcon = actionSheet.findViewById(R.id.iv_friends);
            downloadIcon = actionSheet.findViewById(R.id.iv_download);
            deleteIcon = actionSheet.findViewById(R.id.iv_delete);
            duetIcon = actionSheet.findViewById(R.id.iv_duet);
            reactionsIcon = actionSheet.findViewById(R.id.iv_reactions);

            // Highlights are set after the reset so only the active options end up orange.
            resetActionIconColors();

            // Owner test: the video's creator id equals the stored user id, ignoring case.
            if (video.fb_id.equalsIgnoreCase(AppConstants.sharedPrefs.getString(AppConstants.userIdKey, ""))) {
                publicLayout.setVisibility(View.VISIBLE);
                privateLayout.setVisibility(View.VISIBLE);
                friendsLayout.setVisibility(View.VISIBLE);
                deleteLayout.setVisibility(View.VISIBLE);
                reportLayout.setVisibility(View.GONE);
            } else {
                publicLayout.setVisibility(View.GONE);
                privateLayout.setVisibility(View.GONE);
                friendsLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.GONE);
                reportLayout.setVisibility(View.VISIBLE);
            }

            // Each of these two options is only ever made visible here, so when not shown for this
            // video it keeps the visibility its layout gives it.
            if (video.reaction == 1) {
                duetLayout.setVisibility(View.VISIBLE);
            } else if (video.reaction == 2) {
                reactionsLayout.setVisibility(View.VISIBLE);
            }

            // Orange means on; the autoplay row mirrors the preference.
            if (AppConstants.sharedPrefs.getBoolean(AppConstants.autoplayKey, false)) {
                autoplayRow.setBackground(getResources().getDrawable(R.drawable.round_orange));
                autoplayIcon.setColorFilter(ContextCompat.getColor(VideoPlayerActivity.this, R.color.white), PorterDuff.Mode.SRC_IN);
            } else {
                autoplayRow.setBackground(getResources().getDrawable(R.drawable.round_gray));
                autoplayIcon.setColorFilter(ContextCompat.getColor(VideoPlayerActivity.this, R.color.black), PorterDuff.Mode.SRC_IN);
            }

            // Exactly one privacy row turns orange for values 0, 1 or 2, matching the dialog's
            // meanings.
            if (video.privacyMode == 0) {
                privateRow.setBackground(getResources().getDrawable(R.drawable.round_orange));
                privateIcon.setColorFilter(ContextCompat.getColor(VideoPlayerActivity.this, R.color.white), PorterDuff.Mode.SRC_IN);
            } else if (video.privacyMode == 1) {
                friendsRow.setBackground(getResources().getDrawable(R.drawable.round_orange));
                friendsIcon.setColorFilter(ContextCompat.getColor(VideoPlayerActivity.this, R.color.white), PorterDuff.Mode.SRC_IN);
            } else if (video.privacyMode == 2) {
                publicRow.setBackground(getResources().getDrawable(R.drawable.round_orange));
                publicIcon.setColorFilter(ContextCompat.getColor(VideoPlayerActivity.this, R.color.white), PorterDuff.Mode.SRC_IN);
            }


            hideText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppHelper.logAnalyticsEvent("HideOptionClicked", "", "", "", AppConstants.sessionId,
                            "", "VideoPlayerActivity", sourceScreen, "", "", "", "", "", "", false);
                    try {
                        if (actionSheet != null && actionSheet.isShowing()) {
                            actionSheet.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });

            duetLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        selectedVideo = video;

                        duetRow.setBackground(getResources().getDrawable(R.drawable.round_orange));
                        duetIcon.setColorFilter(ContextCompat.getColor(VideoPlayerActivity.this, R.color.white), PorterDuff.Mode.SRC_IN);
                        // An original with reaction 1 starts the duet download right away;
                        // reaction 2 does nothing from this option. A video that has an
                        // originalVideoId instead loads the original's details, and
                        // fetchVideoDetails starts the duet or reaction flow from the original's
                        // own reaction value.
                        if (video.reaction != 0 && (video.originalVideoId == null || video.originalVideoId.isEmpty())) {
                            if (video.reaction == 1) {
                                isDuetMode = true;
                                startDuetFlow();
                            }
                        } else if (video.originalVideoId != null && !video.originalVideoId.isEmpty()) {
                            fetchVideoDetails(VideoPlayerActivity.this, new HomePOJO(), video.originalVideoId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            reactionsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        reactionsRow.setBackground(getResources().getDrawable(R.drawable.round_orange));
                        reactionsIcon.setColorFilter(ContextCompat.getColor(VideoPlayerActivity.this, R.color.white), PorterDuff.Mode.SRC_IN);

                        if (actionSheet != null && actionSheet.isShowing()) {
                            actionSheet.dismiss();
                        }
                        selectedVideo = video;
                        isCelebMode = false;
                        // Joins the topic names into one string, each with a leading space, adding
                        // "#" to names without one. Example: "dance" and "#fun" give " #dance
                        // #fun", stored through AppConstants.setSessionKey.
                        if (selectedVideo.getTopicIdModelList() != null) {
                            String hashTagName = "";
                            for (int i = 0; i < selectedVideo.getTopicIdModelList().size(); i++) {
                                if (selectedVideo.getTopicIdModelList().get(i).getName().contains("#")) {
                                    hashTagName += " " + selectedVideo.getTopicIdModelList().get(i).getName();
                                } else {
                                    hashTagName += " #" + selectedVideo.getTopicIdModelList().get(i).getName();
                                }
                            }
                            AppConstants.setSessionKey(hashTagName);
                        }
                        startReactionFlow();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });


            autoplayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppHelper.logAnalyticsEvent("AutoPlayVideoClicked", "Button", "", video.video_id, AppConstants.sessionId,
                            video.fb_id, "VideoPlayerActivity", sourceScreen, video.sound_id, "", "", "", "", "", false);
                    // The preferences are reloaded first. editor.apply updates the in-memory
                    // preferences at once, so applyRepeatMode below already reads the new value.
                    AppConstants.sharedPrefs = AppHelper.getPreferences(VideoPlayerActivity.this);
                    SharedPreferences.Editor editor = AppConstants.sharedPrefs.edit();
                    if (AppConstants.sharedPrefs.getBoolean(AppConstants.autoplayKey, false)) {
                        autoplayRow.setBackground(getResources().getDrawable(R.drawable.round_gray));
                        autoplayIcon.setColorFilter(ContextCompat.getColor(VideoPlayerActivity.this, R.color.black), PorterDuff.Mode.SRC_IN);
                        editor.putBoolean(AppConstants.autoplayKey, false);
                    } else {
                        autoplayRow.setBackground(getResources().getDrawable(R.drawable.round_orange));
                        autoplayIcon.setColorFilter(ContextCompat.getColor(VideoPlayerActivity.this, R.color.white), PorterDuff.Mode.SRC_IN);
                        editor.putBoolean(AppConstants.autoplayKey, true);
                    }

                    editor.apply();

                    applyRepeatMode();
                }
            });
            reportLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        AppHelper.logAnalyticsEvent("ReportVideo", "Button", "", video.video_id, AppConstants.sessionId,
                                video.fb_id, "VideoPlayerActivity", sourceScreen, "", "", "", "", "", "", false);
                        reportVideoId = video.video_id;
                        reportedUserId = video.fb_id;
                        reportRow.setBackground(getResources().getDrawable(R.drawable.round_orange));
                        reportIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.white), PorterDuff.Mode.SRC_IN);

                        // Logged-in users get the report dialog at once; others log in first, and
                        // reportRequestCode reopens the dialog with the saved ids.
                        if (AppConstants.sharedPrefs.getBoolean(AppConstants.isLoggedInKey, false)) {
                            if (actionSheet != null && actionSheet.isShowing()) {
                                actionSheet.dismiss();
                            }
                            showReportDialog(video.video_id, video.fb_id);
                        } else {
                            Intent intent = new Intent(VideoPlayerActivity.this, LoginActivity.class);

                            intent.putExtra("sources", "ReportVideo_Button_VideoPlayerActivity");
                            startActivityForResult(intent, reportRequestCode);
                            overridePendingTransition(R.anim.in_from_bottom,
                                    R.anim.out_to_top);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            shareVideoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String uID = AppConstants.sharedPrefs.getString(AppConstants.userIdKey, "");
                        // Same rule as the card's share icon: own video or public.
                        if (video.fb_id.equalsIgnoreCase(uID) || (video.privacyMode == 2)) {
                            AppHelper.logAnalyticsEvent("ShareVideoClick", "", "Video", video.video_id, AppConstants.sessionId,
                                    video.fb_id, "VideoPlayerActivity", sourceScreen, "", "", "", "", "", "", false);

                            isShareFlow = true;
                            selectedVideo = video;

                            showShareSheet(video);
                        } else {
                            Toast.makeText(appContext, "Share is restricted", Toast.LENGTH_SHORT).show();
                            if (actionSheet != null && actionSheet.isShowing()) {
                                actionSheet.dismiss();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            shareLinkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String uID = AppConstants.sharedPrefs.getString(AppConstants.userIdKey, "");
                        if (video.fb_id.equalsIgnoreCase(uID) || (video.privacyMode == 2)) {
                            AppHelper.logAnalyticsEvent("ShareVideoClick", "", "Link", video.video_id, AppConstants.sessionId,
                                    video.fb_id, "VideoPlayerActivity", sourceScreen, "", "", "", "", "", "", false);

                            try {
                                // Both flags false send shareVideoFile's generic branch down its
                                // text-only path.
                                isLinkShare = false;
                                isShareFlow = false;
                                VideoStats stats = new VideoStats();
                                stats.setId("share_video_link");
                                JSONObject object = new JSONObject();
                                object.put("video_id", video.video_id);
                                object.put("creator_id", video.fb_id);
                                stats.setName(object.toString());
                                stats.setDescription(sourceScreen);
                                AppHelper.startEventUpload(appContext, stats);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            shareVideoFile(video, "");
                        } else {
                            Toast.makeText(appContext, "Share is restricted", Toast.LENGTH_SHORT).show();
                            if (actionSheet != null && actionSheet.isShowing()) {
                                actionSheet.dismiss();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            publicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // 2 is public in showPrivacyConfirm's wording; private is 0 and friends 1
                        // in the handlers below.
                        showPrivacyConfirm(video, 2, position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            privateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showPrivacyConfirm(video, 0, position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            friendsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showPrivacyConfirm(video, 1, position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AppHelper.logAnalyticsEvent("DownloadVideoClicked", "DownloadButton", "", video.video_id, AppConstants.sessionId,
                                video.fb_id, "VideoPlayerActivity", sourceScreen, video.sound_id, "", "", "", "", "", false);
                        // Clearing the flags makes downloadVideo use watermarkUrl and, once done,
                        // only add the file to the gallery.
                        isDuetMode = false;
                        isCelebMode = false;
                        isLinkShare = false;
                        isShareFlow = false;
                        try {
                            VideoStats stats = new VideoStats();
                            stats.setId("download_video");
                            JSONObject object = new JSONObject();
                            object.put("video_id", video.video_id);
                            object.put("creator_id", video.fb_id);
                            stats.setName(object.toString());
                            stats.setDescription(sourceScreen);
                            AppHelper.startEventUpload(appContext, stats);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        selectedVideo = video;
                        downloadRow.setBackground(getResources().getDrawable(R.drawable.round_orange));
                        downloadIcon.setColorFilter(ContextCompat.getColor(VideoPlayerActivity.this, R.color.white), PorterDuff.Mode.SRC_IN);
                        checkStoragePermissionAndSave();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AppHelper.logAnalyticsEvent("DeleteVideoClicked", "DeleteButton", "", video.video_id, AppConstants.sessionId,
                                video.fb_id, "VideoPlayerActivity", sourceScreen, video.sound_id, "", "", "", "", "", false);
                        deleteRow.setBackground(getResources().getDrawable(R.drawable.round_orange));
                        deleteIcon.setColorFilter(ContextCompat.getColor(VideoPlayerActivity.this, R.color.white), PorterDuff.Mode.SRC_IN);
                        showDeleteConfirm(video);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            actionSheet.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs the number of dropped frames.
     */
    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
        try {
            Log.d("resp", String.valueOf(count));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches every id in linkedVideoId in one request. Example: "a, b" becomes ["a","b"] after
     * splitting on commas and trimming. Each returned video is joined with its user and sound from
     * the keyed maps, the batch is appended to videoList, and the pager is built at
     * initialPosition. On failure the home screen opens.
     */
    public void loadLinkedVideos() {
        JSONObject object = new JSONObject();
        try {
            JSONArray videoIdsArray = new JSONArray();
            for (int i = 0; i < linkedVideoId.split(",").length; i++) {
                videoIdsArray.put(linkedVideoId.split(",")[i].trim());
            }
            object.put("videoIds", videoIdsArray);
            // The three flags ask the server to include user, sound and video data alongside the
            // ids.
            object.put("user", true);
            object.put("sound", true);
            object.put("video", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequester.postWithAuth(VideoPlayerActivity.this, AppConstants.videosByIdsUrl, object,
                new ApiCallback() {
                    @Override
                    public void success(String response) {

                        try {
                            JSONObject obj = new JSONObject(response);
                            // getJSONArray throws when "list" is missing, so nothing is added and
                            // the pager is not built.
                            JSONArray array = obj.getJSONArray("list");
                            // "users" and "sounds" are objects keyed by user id and sound id, not
                            // arrays.
                            JSONObject user = obj.optJSONObject("users");
                            JSONObject audio = obj.optJSONObject("sounds");

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject video = array.optJSONObject(i);
                                HomePOJO linkedVideo = new HomePOJO();

                                linkedVideo.privacyMode = video.optInt("privacyMode");
                                linkedVideo.reaction = video.optInt("reaction");
                                linkedVideo.like_count = video.optString("likeCount");
                                linkedVideo.views = video.optString("viewCount");
                                linkedVideo.share_count = video.optString("shareCount");
                                linkedVideo.video_comment_count = video.optString("commentCount");
                                linkedVideo.video_comment_count = "null";
                                linkedVideo.bottomMargin = false;
                                linkedVideo.video_id = video.optString("id");
                                linkedVideo.taggedUsers = video.optJSONObject("taggedUsers");
                                linkedVideo.liked = video.optBoolean("liked");
                                linkedVideo.video_url = video.optString("videoUrl");
                                linkedVideo.watermarkUrl = video.optString("watermarkUrl");
                                linkedVideo.ctaObject = video.optJSONObject("cta");
                                linkedVideo.preview_url = video.optString("previewUrl");
                                linkedVideo.video_description = video.optString("description");
                                linkedVideo.categoryId = video.optInt("categoryId");
                                linkedVideo.thum = video.optString("thumbUrl");
                                linkedVideo.created_date = video.optString("createdAt");
                                linkedVideo.sound_id = video.optString("soundId");
                                linkedVideo.hls = video.optBoolean("hls");
                                linkedVideo.fb_id = video.optString("userId");
                                linkedVideo.originalVideoId = video.optString("originalVideoId");
                                linkedVideo.originalVideoUrl = video.optString("originalVideoUrl");


                                // fb_id & userObject
                                if (!video.optString("userId").isEmpty() && user != null && user.optJSONObject(video.getString("userId")) != null) {
                                    JSONObject userObject = user.getJSONObject(video.getString("userId"));
                                    linkedVideo.username = userObject.optString("username");
                                    linkedVideo.profile_pic = userObject.optString("profilePic");
                                    linkedVideo.first_name = userObject.optString("firstName");
                                    linkedVideo.last_name = userObject.optString("lastName");
                                    linkedVideo.bio = userObject.optString("bio");
                                    linkedVideo.fb_id = userObject.optString("userId");
                                    linkedVideo.totalVideoCount = userObject.optInt("totalVideoCount");
                                    linkedVideo.followerCount = userObject.optInt("followerCount");
                                    linkedVideo.followingCount = userObject.optInt("followingCount");
                                    linkedVideo.videoLikeCount = userObject.optInt("videoLikeCount");
                                    linkedVideo.famous = userObject.optBoolean("famous");
                                    linkedVideo.followed = userObject.optBoolean("followed");
                                    linkedVideo.badge = userObject.optString("badge");
                                    // jsocialUrl is set only for a non-empty object and cleared
                                    // only when the key is absent; a present but empty or null
                                    // value leaves it as it was.
                                    if (userObject.has("socialUrls")) {
                                        JSONObject suo = userObject.optJSONObject("socialUrls");

                                        if (suo != null && !suo.toString().equals("{}")) {
                                            linkedVideo.jsocialUrl = suo.toString();
                                        }
                                    } else {
                                        linkedVideo.jsocialUrl = "";
                                    }
                                }

                                // Sound Details
                                if (!video.optString("soundId").isEmpty() && audio != null && audio.optJSONObject(video.getString("soundId")) != null) {
                                    JSONObject audioObject = audio.getJSONObject(video.getString("soundId"));
                                    linkedVideo.sound_name = audioObject.optString("name");
                                    linkedVideo.sound_id = audioObject.optString("id");
                                    linkedVideo.sound_pic = audioObject.optString("thumbUrl");
                                }
                                fetchedVideos.add(linkedVideo);
                            }
                            try {
                                // Server categories are taken only when none were loaded, and they
                                // replace the stored preference so later screens start from them.
                                if (categoryList.isEmpty() && obj.has("categories")) {
                                    AppConstants.sharedPrefs.edit().putString(AppConstants.categoriesKey, obj.getJSONArray("categories").toString()).apply();
                                    JSONArray categoryArray = obj.getJSONArray("categories");

                                    for (int i = 0; i < categoryArray.length(); i++) {
                                        JSONObject category = categoryArray.getJSONObject(i);
                                        UserStatus user1 = new UserStatus();
                                        user1.title = category.optString("id");
                                        user1.imageUrl = category.optString("thumbnailFileName");
                                        user1.label = category.optString("name");
                                        user1.subtitle = category.optString("iconName");
                                        categoryList.add(user1);
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            videoList.addAll(fetchedVideos);
                            // -1 lets setupPager fall back to initialPosition, which is 0 on the
                            // link path.
                            setupPager(-1);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(String error) {
                        Intent intent = new Intent(VideoPlayerActivity.this, HomeActivity.class);
                        startActivity(intent);
                    }
                });

    }

    /**
     * Loads one video's details into the given HomePOJO; the parameter named position is that
     * object, not an index. selectedVideo then points to it and its reaction value starts the duet
     * (1) or reaction (2) flow; other values stop there.
     */
    public void fetchVideoDetails(Activity activity, HomePOJO position, String videoId) {
        JSONObject object = new JSONObject();
        try {
            object.put("videoId", videoId);
            object.put("user", false);
            object.put("sound", false);
            object.put("video", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logged-in users use the authenticated details endpoint.
        String url = AppConstants.videoDetailsUrl;
        if (AppConstants.sharedPrefs.getBoolean(AppConstants.isLoggedInKey, false)) {
            url = AppConstants.videoDetailsUrlAuth;
        }

        ApiRequester.postWithAuth(activity, url, object,
                new ApiCallback() {
                    @Override
                    public void success(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            JSONObject videoDetails = object.optJSONObject("video");
                            if (videoDetails != null) {
                                originalId = videoDetails.optString("originalVideoId");
                                position.privacyMode = videoDetails.optInt("privacyMode");
                                position.reaction = videoDetails.optInt("reaction");
                                position.reactionUrl = videoDetails.optString("reactionUrl");
                                position.reactionCount = videoDetails.optInt("reactionCount");
                                position.originalVideoId = videoDetails.optString("originalVideoId");

                                // A duet or reaction source with no original of its own counts as
                                // the original. Example: reaction 1, originalVideoId "" or "null",
                                // id "v9": originalId and position.originalVideoId both become
                                // "v9".
                                if (position.reaction != 0 && (originalId.equalsIgnoreCase("") || originalId.equalsIgnoreCase("null"))) {
                                    originalId = videoDetails.optString("id");
                                    position.originalVideoId = originalId;
                                }
                                position.taggedUsers = videoDetails.optJSONObject("taggedUsers");
                                position.like_count = videoDetails.optString("likeCount");
                                position.views = videoDetails.optString("viewCount");
                                position.share_count = videoDetails.optString("shareCount");
                                position.video_comment_count = videoDetails.optString("commentCount");
                                position.video_comment_count = "null";
                                position.hls = videoDetails.optBoolean("hls");
                                position.video_id = videoDetails.optString("id");
                                position.liked = videoDetails.optBoolean("liked");
                                position.video_url = videoDetails.optString("videoUrl");
                                position.watermarkUrl = videoDetails.optString("watermarkUrl");
                                position.ctaObject = videoDetails.optJSONObject("cta");
                                position.video_description = videoDetails.optString("description");
                                position.thum = videoDetails.optString("thumbUrl");
                                position.created_date = videoDetails.optString("createdAt");
                                position.sound_id = videoDetails.optString("soundId");
                                position.fb_id = videoDetails.optString("userId");
                            }

                            // Set even when "video" is missing, in which case the object keeps
                            // what the caller gave it.
                            selectedVideo = position;

                            if (position.reaction == 1) {
                                isDuetMode = true;
                                startDuetFlow();
                            } else if (position.reaction == 2) {
                                isCelebMode = true;
                                isDuetMode = false;
                                isCelebMode = false;
                                startReactionFlow();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(String error) {
                        Log.d("tag", error);
                        Toast.makeText(appContext, error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Fills video from the details endpoint, always asking for user and sound and asking for video
     * details when video1 is true. With addToList the video is appended and the pager rebuilt;
     * otherwise the existing adapter only refreshes. A failed load with addToList sends the user
     * home with the logout extra.
     */
    public void fetchVideoAndUser(Activity activity, final HomePOJO video, final boolean addToList, boolean video1) {

        JSONObject object = new JSONObject();
        try {
            object.put("videoId", video.video_id);
            object.put("user", true);
            object.put("sound", true);
            object.put("video", video1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = AppConstants.videoDetailsUrl;

        if (AppConstants.sharedPrefs.getBoolean(AppConstants.isLoggedInKey, false)) {
            url = AppConstants.videoDetailsUrlAuth;
        }

        ApiRequester.postWithAuth(activity, url, object, new ApiCallback() {
            @Override
            public void success(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject audio = object.optJSONObject("sound");
                    JSONObject user = object.optJSONObject("user");
                    JSONObject videoDetails = object.optJSONObject("video");
                    if (videoDetails != null) {
                        originalId = videoDetails.optString("originalVideoId");
                        video.privacyMode = videoDetails.optInt("privacyMode");
                        video.reaction = videoDetails.optInt("reaction");
                        video.originalVideoId = videoDetails.optString("originalVideoId");
                        // Same fallback as fetchVideoDetails: a duet or reaction video without an
                        // original becomes its own original.
                        if (video.reaction != 0 && (originalId.equalsIgnoreCase("") || originalId.equalsIgnoreCase("null"))) {
                            originalId = videoDetails.optString("id");
                            video.originalVideoId = originalId;
                        }
                        video.taggedUsers = videoDetails.optJSONObject("taggedUsers");
                        video.like_count = videoDetails.optString("likeCount");
                        video.views = videoDetails.optString("viewCount");
                        video.share_count = videoDetails.optString("shareCount");
                        video.video_comment_count = videoDetails.optString("commentCount");
                        video.video_comment_count = "null";
                        video.bottomMargin = false;
                        video.video_id = videoDetails.optString("id");
                        video.liked = videoDetails.optBoolean("liked");
                        video.hls = videoDetails.optBoolean("hls");
                        video.video_url = videoDetails.optString("videoUrl");
                        video.watermarkUrl = videoDetails.optString("watermarkUrl");
                        video.ctaObject = videoDetails.optJSONObject("cta");
                        video.video_description = videoDetails.optString("description");
                        video.thum = videoDetails.optString("thumbUrl");
                        video.created_date = videoDetails.optString("createdAt");
                        video.categoryId = videoDetails.optInt("categoryId");
                        video.sound_id = videoDetails.optString("soundId");
                        video.fb_id = videoDetails.optString("userId");
                        video.reactionCount = videoDetails.optInt("reactionCount");
                        video.reactionUrl = videoDetails.optString("reactionUrl");
                    }
                    // User fields come after the video fields, so the user's userId wins over the
                    // video's userId.
                    if (user != null) {
                        video.username = user.optString("username");
                        video.profile_pic = user.optString("profilePic");
                        video.first_name = user.optString("firstName");
                        video.last_name = user.optString("lastName");
                        video.fb_id = user.optString("userId");
                        video.totalVideoCount = user.optInt("totalVideoCount");
                        video.followerCount = user.optInt("followerCount");
                        video.followingCount = user.optInt("followingCount");
                        video.videoLikeCount = user.optInt("videoLikeCount");
                        video.famous = user.optBoolean("famous");
                        video.badge = user.optString("badge");
                        video.followed = user.optBoolean("followed");
                    }
                    // Likewise the sound's id replaces the video's soundId when a sound is
                    // returned.
                    if (audio != null) {
                        video.sound_name = audio.optString("name");
                        video.sound_id = audio.optString("id");
                        video.sound_pic = audio.optString("thumbUrl");
                    }
                    if (addToList) {
                        videoList.add(video);
                        setupPager(-1);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    selectedVideo = video;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void failure(String error) {
                Log.d("tag", error);
                if (addToList) {
                    Intent intent = new Intent(VideoPlayerActivity.this, HomeActivity.class);
                    intent.putExtra("logout", true);
                    startActivity(intent);
                }
                Toast.makeText(appContext, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * isFollow is the opposite of the current state, so one tap follows and the next unfollows.
     * The event is queued, then FollowTask runs with that target state.
     */
    public void toggleFollow(final HomePOJO follow) {
        final boolean isFollow = !follow.followed;
        try {
            VideoStats stats = new VideoStats();
            stats.setId("follow_user");
            JSONObject object = new JSONObject();
            object.put("profile_user_id", follow.fb_id);
            object.put("eventSource", "plus_tapped");
            object.put("video_id", follow.video_id);
            object.put("is_follow", isFollow);

            // Topic fields are added only when the player came with a topic.
            if (!topicId.isEmpty()) {
                object.put("profile_user_id", follow.fb_id);
                object.put("topic_id", topicId);
                object.put("hashtags", topicHashtags);
                object.put("start_date", reactionStartDate);
                object.put("end_date", reactionEndDate);
            }

            stats.setName(object.toString());
            stats.setDescription(sourceScreen);
            AppHelper.startEventUpload(appContext, stats);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FollowTask followTask = new FollowTask(VideoPlayerActivity.this, follow, isFollow);
        followTask.execute();
    }

    /**
     * Updates the card before the server answers: the count moves by one and liked flips. Example:
     * "12" and not liked becomes "13" and liked. The animation, event and background request then
     * follow with the new state; like_count must parse as an integer.
     */
    public void toggleLike(final int position, final HomePOJO video, String eventSource) {
        // Check Like or Dislike
        if (video.liked) {
            video.like_count = "" + (Integer.parseInt(video.like_count) - 1);
            video.liked = false;
            video.notifyChange();
        } else {
            video.like_count = "" + (Integer.parseInt(video.like_count) + 1);
            video.liked = true;
            video.notifyChange();
        }

        try {
            if (video.liked) {
                if (adapter != null) {
                    adapter.playLikeAnimation();
                }
            } else {
                if (adapter != null) {
                    adapter.playUnlikeAnimation();
                }
            }
        } catch (Exception e) {
            Log.e("Error", "Error animating like");
        }

        try {
            VideoStats stats = new VideoStats();
            stats.setId("like_video");
            JSONObject object = new JSONObject();
            object.put("video_id", video.video_id);
            object.put("creator_id", video.fb_id);
            object.put("event_source", eventSource);
            object.put("is_liked", video.liked);
            stats.setName(object.toString());
            stats.setDescription(sourceScreen);
            AppHelper.startEventUpload(appContext, stats);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Makes the next back press write the changed like state into the database.
        hasChanges = true;

        // doInBackground only starts AppHelper.likeVideo; both of its callbacks do nothing.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                AppHelper.likeVideo(VideoPlayerActivity.this, video.video_id, video.liked, new FollowCallback() {
                    @Override
                    public void onSuccess(String response) {

                    }

                    @Override
                    public void onFailure(String error) {

                    }
                });
                return null;
            }
        };
        task.execute();


    }

    /**
     * Opens the comment screen with the video and its ids, and remembers the index so the returned
     * count lands on the same entry.
     */
    public void openComments(final HomePOJO model) {
        try {
            VideoStats stats = new VideoStats();
            stats.setId("comment_video");
            JSONObject object = new JSONObject();
            object.put("video_id", model.video_id);
            object.put("action", "view");
            object.put("creator_id", model.fb_id);
            stats.setName(object.toString());
            stats.setDescription(sourceScreen);
            stats.setUrl(AppConstants.deepLinkSource);
            AppHelper.startEventUpload(appContext, stats);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        commentPosition = currentPosition;
        // The intent is built on the application context; startActivityForResult on this activity
        // still delivers the result here.
        Intent intent = new Intent(Lantelix.getAppContext(), VideoCommentActivity.class);
        intent.putExtra("video_id", model.video_id);
        intent.putExtra("user_id", model.fb_id);
        intent.putExtra("sound_id", model.sound_id);
        intent.putExtra("videomodel", model);
        intent.putExtra("sources", "VideoPlayerActivity");
        startActivityForResult(intent, commentRequestCode);
        overridePendingTransition(R.anim.in_from_bottom,
                R.anim.out_to_top);
    }

    /**
     * Downloads a video into the app folder and continues by mode. Outside duet mode a missing
     * watermarkUrl stops with "Download is restricted". On completion duet mode opens
     * DuetVideoEditor, reaction mode restarts the reaction flow, and otherwise the file is added
     * to the gallery and shared when isShareFlow is set. Errors only dismiss the progress dialog.
     */
    public void downloadVideo(final HomePOJO video) {

        if (!isDuetMode) {
            if (video.watermarkUrl == null || video.watermarkUrl.isEmpty()) {
                Toast.makeText(appContext, "Download is restricted", Toast.LENGTH_SHORT).show();
                if (actionSheet != null && actionSheet.isShowing()) {
                    actionSheet.dismiss();
                }
                return;
            }
        }

        String duetUrl = "";
        if (isDuetMode) {
            duetUrl = !TextUtils.isEmpty(video.originalVideoUrl) ?
                    video.originalVideoUrl : video.video_url;
        }

        // The label reads "Preparing video" for shares and duets and "Saving Video" for plain
        // saves.
        AppHelper.showDeterminateProgress(appContext, false, false, isShareFlow || isDuetMode ? "Preparing video" : "Saving Video");
        // Called before each download, since PRDownloader must be initialized before download is
        // used.
        PRDownloader.initialize(getApplicationContext());
        // A duet downloads originalVideoUrl, or video_url when that is empty, to the file the duet
        // editor opens: originalVideoId, else video_id. Other downloads use watermarkUrl and video_id.
        PRDownloader.download(!isDuetMode ? video.watermarkUrl : duetUrl,
                Environment.getExternalStorageDirectory() + "/VidloopVideos/",
                (!isDuetMode || com.google.common.base.Strings.isNullOrEmpty(video.originalVideoId) ? video.video_id : video.originalVideoId) + ".mp4").build()
                .setOnStartOrResumeListener(new com.downloader.OnStartOrResumeListener() {
            @Override
            public void onStartOrResume() {

            }
        }).setOnPauseListener(new com.downloader.OnPauseListener() {
            @Override
            public void onPause() {

            }
        }).setOnCancelListener(new com.downloader.OnCancelListener() {
        }).setOnProgressListener(new com.downloader.OnProgressListener() {
            @Override
            public void onProgress(com.downloader.Progress progress) {
                try {
                    // Whole-number percent: 512 of 2048 bytes gives 25. A totalBytes of 0 throws
                    // on division and the catch skips that update.
                    long progressPercent = progress.currentBytes * 100L / progress.totalBytes;
                    AppHelper.setProgress((int) progressPercent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start(new com.downloader.OnDownloadListener() {
            @Override
            public void onDownloadComplete() {
                if (isDuetMode) {
                    //start recording activity
                    AppHelper.dismissDeterminateProgress();
                    if (actionSheet != null && actionSheet.isShowing()) {
                        actionSheet.dismiss();
                    }
                    isDuetMode = false;
                    isCelebMode = false;
                    // The same name the download was saved under, so the editor opens the file
                    // just written.
                    String videoPath = Environment.getExternalStorageDirectory() + "/VidloopVideos/" + (com.google.common.base.Strings.isNullOrEmpty(video.originalVideoId) ? video.video_id : video.originalVideoId) + ".mp4";
                    Intent i = new Intent(VideoPlayerActivity.this, DuetVideoEditor.class);
                    AppConstants.currentVideoPath = videoPath;
                    i.putExtra("video_url", videoPath);
                    i.putExtra("originalVideoId", com.google.common.base.Strings.isNullOrEmpty(video.originalVideoId) ? video.video_id : video.originalVideoId);
                    startActivityForResult(i, 400);
                    overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);

                } else if (isCelebMode) {
                    //start record
                    AppHelper.dismissDeterminateProgress();
                    isDuetMode = false;
                    isCelebMode = false;
                    startReactionFlow();
                } else {
                    AppHelper.dismissDeterminateProgress();
                    //Download completed
                    scanVideoFile(video);
                    if (actionSheet != null && actionSheet.isShowing()) {
                        actionSheet.dismiss();
                    }
                    //Share Video file
                    if (isShareFlow) {
                        // Non-duet downloads are named by video_id, which is the name used here.
                        shareVideoFile(video, Environment.getExternalStorageDirectory() + "/VidloopVideos/" + video.video_id + ".mp4");
                    }
                }
            }

            @Override
            public void onError(com.downloader.Error error) {
                AppHelper.dismissDeterminateProgress();
            }
        });
    }

    /**
     * Asks the media scanner to index the saved file so gallery apps list it; the completion
     * callback does nothing.
     */
    public void scanVideoFile(HomePOJO video) {
        MediaScannerConnection.scanFile(this,
                new String[]{Environment.getExternalStorageDirectory() + "/VidloopVideos/" + video.video_id + ".mp4"},
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * Builds a new adapter over the current videoList and attaches it to the pager. position above
     * -1 selects that page without animation; otherwise initialPosition is used. Categories are
     * reloaded from preferences only when the list is still empty.
     */
    public void setupPager(int position) {
        try {
            if (categoryList.isEmpty()) {
                try {
                    JSONArray categoryArray = new JSONArray(AppConstants.sharedPrefs.getString(AppConstants.categoriesKey, ""));

                    for (int i = 0; i < categoryArray.length(); i++) {
                        JSONObject category = categoryArray.getJSONObject(i);
                        UserStatus user = new UserStatus();
                        user.title = category.optString("id");
                        user.imageUrl = category.optString("thumbnailFileName");
                        user.label = category.optString("name");
                        user.subtitle = category.optString("iconName");
                        categoryList.add(user);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            adapter = new VideoPlayerAdapter(VideoPlayerActivity.this);
            adapter.setVideos(videoList);
            adapter.setPlayerEventListener(this);
            adapter.setActionListener(cardActionListener);
            adapter.setProgressBar(progressBar);
            adapter.setCategories(categoryList);
            // One page on each side of the current one is kept created, so the neighbours are
            // ready when the user swipes.
            videoPager.setOffscreenPageLimit(1);

            // Stops the pager saving and restoring its own state; returning to a page goes through
            // pendingState instead.
            videoPager.setSaveEnabled(false);
            // Registered on each call; restorePlayback unregisters first, so a rebuild keeps a
            // single callback.
            videoPager.registerOnPageChangeCallback(pageChangeListener);
            videoPager.setAdapter(adapter);
            disableViewPagerCache(videoPager);
            // Jumps without smooth scrolling, so no pages in between are selected on the way.
            if (position > -1) {
                videoPager.setCurrentItem(position, false);
            } else if (initialPosition > -1) {
                videoPager.setCurrentItem(initialPosition, false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the error to Crashlytics; the page is not changed or retried here.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        try {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(error);
        } catch (Exception e) {
            Log.e("error", "Error logging playback failure");
        }
    }

    /**
     * Sends the new visibility for the video. On success the entry at position gets the new
     * privacyMode, the adapter refreshes and hasChanges is set; failure shows the error. Both
     * close the sheet.
     */
    public void changePrivacy(final HomePOJO video, final int privacy, final int position) {
        AppHelper.showLoadingDialog(this, false, false);
        JSONObject object = new JSONObject();
        try {
            object.put("videoId", video.video_id);
            object.put("visibility", privacy);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequester.postWithAuth(VideoPlayerActivity.this, AppConstants.videoVisibilityUrl, object, new ApiCallback() {
            @Override
            public void success(String response) {
                AppHelper.dismissLoadingDialog();
                try {
                    // Parsed only to check the body is JSON; if it is not, the catch skips the
                    // updates below, though the loading dialog is already gone.
                    new JSONObject(response);
                    if (video.privacyMode != privacy) {
                        // Only changes to friends or public are added to cachedVideos; a change to
                        // private is not.
                        if (privacy != 0) {
                            cachedVideos.add(video);
                        }
                    }
                    // Uses the position passed from the action sheet, not currentPosition.
                    videoList.get(position).privacyMode = privacy;
                    adapter.notifyDataSetChanged();
                    hasChanges = true;
                    if (actionSheet != null && actionSheet.isShowing()) {
                        actionSheet.dismiss();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void failure(String error) {
                try {
                    AppHelper.dismissLoadingDialog();
                    Toast.makeText(VideoPlayerActivity.this, error, Toast.LENGTH_SHORT).show();
                    if (actionSheet != null && actionSheet.isShowing()) {
                        actionSheet.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Makes this player the host, so a "record" link can start recording here.
     */
    public void handleDeepLink(String from, String link) {
        handleDeepLink(this, from, link);
    }

    /**
     * A video's call to action (its ctaObject), from host: a deep link goes where handleDeepLink
     * routes it, a web one to WebViewActivity. Throws when a deep link has no url.
     */
    public static void openCta(Activity host, String from, HomePOJO video) throws JSONException {
        JSONObject cta = video.ctaObject;
        if (cta.optString("type", "").equalsIgnoreCase("deeplink")) {
            // urlV2 takes precedence when non-empty; otherwise url is required and getString
            // throws without it.
            if (!cta.optString("urlV2", "").isEmpty()) {
                handleDeepLink(host, from, cta.getString("urlV2"));
            } else {
                handleDeepLink(host, from, cta.getString("url"));
            }
        } else if (cta.optString("type", "").equalsIgnoreCase("web")) {
            Intent intent = new Intent(host, WebViewActivity.class);
            intent.putExtra("type", "CTA");
            intent.putExtra("video_id", video.video_id);
            // A missing url falls back to "," for the page and "" for its title.
            intent.putExtra("url", cta.optString("url", ","));
            intent.putExtra("page_title", cta.optString("url", ""));
            host.startActivity(intent);
        }
    }

    /**
     * Dispatches on the link's authority. Unknown authorities and links without one do nothing.
     * Missing query parameters arrive as null. host opens the next screen: this player, home for the
     * splash's links, or the home feed for a page's call to action (ShowAllVideoFragment); "record"
     * starts only from the player.
     */
    public static void handleDeepLink(Activity host, String from, String link) {
        try {
            // Only the authority and query are read. Example: a link with authority "video" and
            // query videoId=v1 opens this player for v1, with from passed along.
            Uri data = Uri.parse(link);
            if (data.getAuthority() != null) {
                if (data.getAuthority().equalsIgnoreCase("video_id_list")) {
                    String videoId = data.getQueryParameter("videoId");
                    String prompt_msg = data.getQueryParameter("prompt_msg");
                    String prompt_title = data.getQueryParameter("prompt_title");
                    String redirect_link = data.getQueryParameter("redirect_link");
                    String video_comment = data.getQueryParameter("video_comment");
                    Intent intent = new Intent(host, VideoPlayerActivity.class);
                    // Marks the new player as a reco push, so it loads every id in "link" through
                    // loadLinkedVideos and ends with the prompt. Missing prompt fields become "".
                    intent.putExtra("fromRecoPush", true);
                    intent.putExtra("prompt_message", prompt_msg == null ? "" : prompt_msg);
                    intent.putExtra("prompt_title", prompt_title == null ? "" : prompt_title);
                    intent.putExtra("redirect_link", redirect_link == null ? "" : redirect_link);
                    intent.putExtra("open_video_comment", video_comment == null ? "" : video_comment);
                    intent.putExtra("link", videoId);
                    intent.putExtra("from", from);
                    intent.putExtra("sources", "VideoPlayerActivity");
                    host.startActivity(intent);
                } else if (data.getAuthority().equalsIgnoreCase("hashtag")) {
                    String tagId = data.getQueryParameter("id");
                    Intent intent = new Intent(host, HashTagVideosActivity.class);
                    // Gets the "#" prefix a tapped caption tag carries; a missing id gives
                    // "#null".
                    intent.putExtra("tag", "#" + tagId);
                    intent.putExtra("sources", AppConstants.deepLinkSource);
                    host.startActivity(intent);
                } else if (data.getAuthority().equalsIgnoreCase("soundvideo")) {
                    String soundId = data.getQueryParameter("id");
                    Intent intent = new Intent(host, SoundRelatedVideosActivity.class);
                    intent.putExtra("sound_id", soundId);
                    intent.putExtra("sources", AppConstants.deepLinkSource);
                    host.startActivity(intent);
                } else if (data.getAuthority().equalsIgnoreCase("category")) {
                    String categoryId = data.getQueryParameter("id");
                    Intent intent = new Intent(host, CategoryRelatedVideosActivity.class);
                    // A missing or non-numeric id throws here; the outer catch ends the dispatch
                    // with nothing opened.
                    intent.putExtra("category_id", Integer.parseInt(categoryId));
                    intent.putExtra("sources", AppConstants.deepLinkSource);
                    host.startActivity(intent);
                } else if (data.getAuthority().equalsIgnoreCase("reaction")) {
                    String videoId = data.getQueryParameter("videoId");
                    Intent intent = new Intent(host, ReactsVideosListActivity.class);
                    intent.putExtra("video_id", videoId);
                    intent.putExtra("sources", "DeepLink");
                    host.startActivity(intent);
                } else if (data.getAuthority().equalsIgnoreCase("video")) {
                    String videoId = data.getQueryParameter("videoId");
                    AppHelper.logAnalyticsEvent("videoPlayed", "DeepLink", "", videoId,
                            AppConstants.sessionId, "", "VideoPlayerActivity", "", "", "", "", "", "", "", false);
                    Intent intent = new Intent(host, VideoPlayerActivity.class);
                    intent.putExtra("link", videoId);
                    intent.putExtra("from", from);
                    intent.putExtra("sources", "VideoPlayerActivity");
                    host.startActivity(intent);
                } else if (data.getAuthority().equalsIgnoreCase("record")) {
                    // Recording is an instance flow of this activity, so other hosts ignore the
                    // link.
                    if (host instanceof VideoPlayerActivity) ((VideoPlayerActivity) host).startRecordFlow();
                } else if (data.getAuthority().equalsIgnoreCase("profile")) {
                    try {
                        String userId = data.getQueryParameter("userId");
                        // Without a userId the link means one's own profile: logged-in users see
                        // it at once, others log in first and profileRequestCode opens it
                        // afterwards.
                        if (userId != null) {
                            AppHelper.logAnalyticsEvent("viewProfile", "DeepLink", "", "", AppConstants.sessionId, userId,
                                    "DeepLink", "VideoPlayerActivity", "", "", "", "", "", "", false);
                            Intent intent = new Intent(host, UserProfileActivity.class);
                            intent.putExtra("link", userId);
                            intent.putExtra("from", from);
                            host.startActivity(intent);
                        } else {
                            if (AppConstants.sharedPrefs.getBoolean(AppConstants.isLoggedInKey, false)) {
                                final String userId1 = AppConstants.sharedPrefs.getString(AppConstants.userIdKey, "");
                                Intent intent = new Intent(host, UserProfileActivity.class);
                                intent.putExtra("link", userId1);
                                intent.putExtra("from", from);
                                host.startActivity(intent);
                            } else {
                                Intent intent = new Intent(host, LoginActivity.class);
                                intent.putExtra("sources", "VideoPlayerActivity");
                                host.startActivityForResult(intent, profileRequestCode);
                                host.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("Error", "Error opening profile");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Idle (1) and ended (4) leave the progress bar as it is, so it keeps whatever the last
     * buffering or ready state set.
     */
    @Override
    public void onPlaybackStateChanged(int state) {
        // 2: buffering, 3: ready
        if (state == 2) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (state == 3) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Pauses the player of the page the pager shows; does nothing before setupPager or after the
     * adapter is released.
     */
    public void pausePlayback() {
        if (adapter != null) {
            adapter.pausePlayer(videoPager.getCurrentItem());
        }
    }

    /**
     * Replays the action that was waiting on another screen, chosen by request code and only on
     * RESULT_OK: the report dialog, a follow, a like (tap or double tap), the duet download (300),
     * the reaction editor, a comment count update, recording, or one's own profile.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == reportRequestCode && resultCode == RESULT_OK) {
            showReportDialog(reportVideoId, reportedUserId);
        } else if (requestCode == linkRequestCode && resultCode == RESULT_OK) {
            TextUtils.isEmpty(pendingUserId);
        } else if (requestCode == followRequestCode && resultCode == RESULT_OK) {
            AppHelper.logAnalyticsEvent("FollowUser", "PlusButton", "", followTarget.video_id, AppConstants.sessionId,
                    followTarget.fb_id, "VideoPlayerActivity", sourceScreen, followTarget.sound_id, "", "", "", "", "", false);
            toggleFollow(followTarget);
        } else if (requestCode == likeRequestCode && resultCode == RESULT_OK) {
            AppHelper.logAnalyticsEvent(!likedVideo.liked ? "LikeVideo" : "UnlikeVideo", "Icon", "", likedVideo.video_id, AppConstants.sessionId,
                    likedVideo.fb_id, "VideoPlayerActivity", sourceScreen, "", "", "", "", "", "", false);
            toggleLike(likedPosition, likedVideo, "click");
        } else if (requestCode == doubleTapRequestCode && resultCode == RESULT_OK) {
            AppHelper.logAnalyticsEvent(!likedVideo.liked ? "LikeVideo" : "UnlikeVideo", "DoubleTap", "", likedVideo.video_id, AppConstants.sessionId,
                    likedVideo.fb_id, "VideoPlayerActivity", sourceScreen, "", "", "", "", "", "", false);
            toggleLike(likedPosition, likedVideo, "doubletap");
        } else if (requestCode == 300 && resultCode == RESULT_OK) {
            downloadVideo(selectedVideo);
        } else if (requestCode == celebRequestCode && resultCode == RESULT_OK) {
            openReactionEditor();
        } else if (requestCode == commentRequestCode && resultCode == RESULT_OK) {
            // Writes the returned comment count into the entry at commentPosition. When onStop has
            // stashed the list during the comment screen, the stashed list is the one updated, so
            // restorePlayback shows the count. Example: a returned "7" becomes that entry's count
            // "7".
            if (data.getExtras() != null) {
                try {
                    HomePOJO video = (HomePOJO) data.getSerializableExtra("videomodel");
                    int commentCount = Integer.parseInt(video.video_comment_count);
                    ArrayList<HomePOJO> list = pendingState != null ? pendingState.getDataList() : videoList;
                    HomePOJO removedVideo = list.get(commentPosition);
                    removedVideo.video_comment_count = "" + commentCount;
                    // Removing and re-adding the same object at commentPosition keeps the order
                    // and size unchanged.
                    list.remove(commentPosition);
                    list.add(commentPosition, removedVideo);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == recordRequestCode && resultCode == RESULT_OK) {
            ensureVideoDirectory();
            AppHelper.logAnalyticsEvent("StartedRecording", "Deeplink", "", "", AppConstants.sessionId,
                    "", "VideoPlayerActivity", "VideoPlayerActivity", "", "", "", "", "", "", false);
            Intent intent = new Intent(VideoPlayerActivity.this, VideoEditorActivity.class);
            intent.putExtra("sources", "VideoPlayerActivity");
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_bottom,
                    R.anim.out_to_top);
        } else if (requestCode == profileRequestCode && resultCode == RESULT_OK) {
            // Reached when the profile deep link needed login first; the user id is read after
            // login has stored it.
            final String userId1 = AppConstants.sharedPrefs.getString(AppConstants.userIdKey, "");
            Intent intent = new Intent(VideoPlayerActivity.this, UserProfileActivity.class);
            intent.putExtra("link", userId1);
            intent.putExtra("from", "deeplink");
            startActivity(intent);
        }
    }

    /**
     * Clears the shared pending list, then closes. A link-opened player from a notification goes
     * home; other link-opened players use the default back. Otherwise, with no fragment on the
     * back stack, it writes the list back to the database when changed and returns "updated" in
     * the result.
     */
    @Override
    public void onBackPressed() {
        try {
            AppConstants.pendingVideoList.clear();
            if (linkedVideoId != null) {
                if (fromScreen.equalsIgnoreCase("notification_deeplink")) {
                    Intent i = new Intent(VideoPlayerActivity.this, HomeActivity.class);
                    i.putExtra("logout", true);
                    startActivity(i);
                    finish();
                } else {
                    super.onBackPressed();
                }
            } else {
                int entry = getSupportFragmentManager().getBackStackEntryCount();
                isClosing = true;
                if (entry == 0) {
                    final Intent intent = getIntent();
                    loadingDialog.show();
                    // The 100 ms delay lets the loading dialog draw before the database rewrite
                    // runs on the main thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The database is emptied and refilled from videoList in list
                                // order, so deletes and like or privacy changes made here persist.
                                if (hasChanges) {
                                    videoDatabase.open();
                                    videoDatabase.clearVideos();
                                    for (int i = 0; i < videoList.size(); i++) {
                                        videoDatabase.insertVideo(videoList.get(i));
                                    }
                                }
                                intent.putExtra("updated", hasChanges);
                                setResult(RESULT_OK, intent);
                                loadingDialog.dismiss();
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 100);
                } else {
                    super.onBackPressed();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the clicked view's id without acting on it.
     */
    @Override
    public void onClick(View view) {
        try {
            view.getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the window, wake lock, dialogs and preferences, then picks the list source from the
     * intent: without "link" the pending list or the database feeds the pager at once, with "link"
     * the videos are fetched first. Sources, the back button, the menu, analytics and the follow
     * receiver come last.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.fragment_watchvideo);
            videoDatabase = new ChatDatabase(this);
            videoDatabase.open();
            // Keeps the screen on through the window as well as the wake lock below.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
            // The wake lock is acquired without a timeout; onStop releases it and onResume
            // acquires it again.
            wakeLock.acquire();
            // The activity itself serves as context for toasts, events and the report list.
            appContext = this;

            AppUtils.init(this, Boolean.FALSE);


            loadingDialog = new IOSDialog.Builder(this)
                    .setCancelable(false)
                    .setSpinnerClockwise(false)
                    .setMessageContentGravity(Gravity.END)
                    .build();


            // Must exist before the categories and extras below read preferences.
            if (AppConstants.sharedPrefs == null) {
                AppConstants.sharedPrefs = AppHelper.getPreferences(VideoPlayerActivity.this);
            }

            videoPager = (ViewPager2) findViewById(R.id.videoViewPager);
            progressBar = (ProgressBar) findViewById(R.id.p_bar);

            try {


                // A missing or malformed preference throws here; the catch leaves categoryList
                // empty, and setupPager tries again.
                JSONArray categoryArray = new JSONArray(AppConstants.sharedPrefs.getString(AppConstants.categoriesKey, ""));
                for (int i = 0; i < categoryArray.length(); i++) {
                    JSONObject category = categoryArray.getJSONObject(i);
                    UserStatus user = new UserStatus();
                    user.title = category.optString("id");
                    user.imageUrl = category.optString("thumbnailFileName");
                    user.label = category.optString("name");
                    user.subtitle = category.optString("iconName");
                    categoryList.add(user);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            Intent intent = getIntent();

            if (intent != null) {

                String videoId = intent.getStringExtra("link");
                if (videoId == null) {

                    // A list handed over in memory wins over the database; it is copied and the
                    // shared list cleared so the next player does not reuse it.
                    if (AppConstants.pendingVideoList.size() > 0) {
                        //load videos from list
                        videoList.clear();
                        videoList.addAll(AppConstants.pendingVideoList);
                        AppConstants.pendingVideoList.clear();
                    } else {
                        //load videos from database
                        videoList = videoDatabase.getVideos(true);
                    }

                    if (videoList.size() == 0) {
                        finish();
                    }


                    // The helper returns the list to use, so the field is reassigned.
                    videoList = KotlinUtils.resetBottomMargins(videoList);


                    initialPosition = intent.getIntExtra("position", 0);

                    // Unlike the link path, previousPosition is not -1 here, so pageChangeListener
                    // calls onPageSwitched from the first selection on.
                    previousPosition = initialPosition;
                    currentPosition = initialPosition;

                    allowProfile = intent.getStringExtra("allow_profile");

                    if (intent.hasExtra("isFrom")) {
                        originScreen = intent.getStringExtra("isFrom");
                    }


                    setupPager(-1);
                } else {
                    try {
                        fromScreen = intent.getStringExtra("from");

                        // Reco-push extras are read only with "fromRecoPush"; missing strings
                        // default to "".
                        if (intent.hasExtra("fromRecoPush")) {
                            isFromRecoPush = intent.getBooleanExtra("fromRecoPush", false);
                            promptMessage = intent.getExtras().getString("prompt_message", "");
                            promptTitle = intent.getExtras().getString("prompt_title", "");
                            openVideoComment = intent.getExtras().getString("open_video_comment", "");
                            redirectLink = intent.getExtras().getString("redirect_link", "");
                        }

                        linkedVideoId = videoId;
                        isClosing = true;
                    } catch (Exception e) {
                        Log.d("Error in Parsing:{}", Objects.requireNonNull(e.getMessage()));
                        linkedVideoId = "1";
                        isClosing = true;
                    }


                    allowProfile = "y";

                    // A reco push may carry several ids and uses loadLinkedVideos; a single link
                    // loads one video with its user and sound and appends it.
                    if (isFromRecoPush) {
                        loadLinkedVideos();
                    } else {
                        HomePOJO video = new HomePOJO();
                        video.video_id = linkedVideoId;
                        fetchVideoAndUser(this, video, true, true);
                    }


                }
                // Read on both paths, after the list source has been chosen.
                if (intent.hasExtra("sources")) {
                    sourceScreen = intent.getStringExtra("sources");

                    // Reaction context for share and follow events.
                    if (sourceScreen.equals("ReactionActivity")) {
                        topicId = intent.getStringExtra("topic_id");
                        isParentVideo = intent.getStringExtra("is_parent_video");
                        reactionStartDate = intent.getStringExtra("start_date");
                        reactionEndDate = intent.getStringExtra("end_date");
                        topicHashtags = intent.getStringExtra("topic_name");
                        reactionVideoId = intent.getStringExtra("video_id");
                    }
                }
            }

            findViewById(R.id.Goback).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            menuController = new MainMenuController(this);

            // post defers setup to a later pass of the main thread, after the view has been
            // attached.
            findViewById(R.id.MainMenuFragment).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        menuController.setup();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            // Opens from the splash screen log no videoPlayed event here; on the list path
            // linkedVideoId is null.
            if (!sourceScreen.equals("SplashActivity")) {
                AppHelper.logAnalyticsEvent("videoPlayed", "ThumbnailTap", "", linkedVideoId,
                        AppConstants.sessionId, creatorId, "VideoPlayerActivity", sourceScreen, "", "", "", "", "", "", false);
            }

            // registering the broadcast receiver
            IntentFilter filter = new IntentFilter();
            // LocalBroadcastManager delivers only within this app's process.
            filter.addAction("user_follow");
            LocalBroadcastManager.getInstance(this).registerReceiver(followReceiver, filter);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Stops playback, queues the watch batch if there is one, then drops the screen-on flag, the
     * wake lock, the menu and the follow receiver.
     */
    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            releasePlayer();
            VideoStats stats = new VideoStats();
            stats.setId("video_stream");
            JSONObject object = new JSONObject();
            object.put("videos", watchEvents);
            stats.setName(object.toString());
            stats.setDescription(sourceScreen);

            // An empty batch sends nothing.
            if (watchEvents.length() > 0) {
                AppHelper.startEventUpload(appContext, stats);
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            menuController.release();

            // unregister the broadcast receiver
            LocalBroadcastManager.getInstance(this).unregisterReceiver(followReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also called directly by card actions before they open another screen; it pauses the page the
     * pager shows and detaches the menu callbacks.
     */
    @Override
    public void onPause() {

        try {
            super.onPause();
            menuController.setCallbacks(null);
            try {
                if (adapter != null) {
                    adapter.pausePlayer(videoPager.getCurrentItem());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Codes: 1212 save or share, 1100 duet, 1200 reaction, 1213 record. A denial for any of them
     * ends the flow there.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1212) {
            try {
                boolean fail = false;

                // For 1212 an empty result array leaves the flow stopped; the other codes test the
                // length only around their loops, so an empty array leaves fail false and their
                // flow goes on.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            AppHelper.logAnalyticsEvent("PermissionDenied", "", "" + permissions[i], "", AppConstants.sessionId, "",
                                    "videoplayeractivity", "", "", "", "", "",
                                    "", "", false);
                            fail = true;
                            break;
                        }
                    }
                    if (!fail) {
                        if (permissionDialog != null) {
                            permissionDialog.dismiss();
                        }

                        ensureVideoDirectory();

                        // Same steps as checkStoragePermissionAndSave once permission is granted.
                        String videoPath = Environment.getExternalStorageDirectory() + "/VidloopVideos/" + selectedVideo.video_id + ".mp4";
                        File imgFile = new File(videoPath);
                        if (imgFile.exists() && isShareFlow) {
                            shareVideoFile(selectedVideo, videoPath);
                        } else {
                            downloadVideo(selectedVideo);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1100) {
            try {
                boolean fail = false;

                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            fail = true;
                            break;
                        }
                    }
                }
                if (!fail) {
                    permissionDialog.dismiss();
                    if (AppConstants.sharedPrefs.getBoolean(AppConstants.isLoggedInKey, false)) {
                        // Same continuation as startDuetFlow's granted branch.
                        downloadVideo(selectedVideo);
                        overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                    } else {
                        Intent intent = new Intent(VideoPlayerActivity.this, LoginActivity.class);
                        intent.putExtra("sources", "HomeActivity");
                        startActivityForResult(intent, 300);
                        overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1200) {

            try {
                boolean fail = false;

                if (grantResults.length > 0) {

                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            fail = true;
                            break;
                        }
                    }
                }
                if (!fail) {
                    permissionDialog.dismiss();
                    if (AppConstants.sharedPrefs.getBoolean(AppConstants.isLoggedInKey, false)) {
                        // Same continuation as startReactionFlow's granted branch.
                        openReactionEditor();
                    } else {
                        Intent intent = new Intent(VideoPlayerActivity.this, LoginActivity.class);
                        intent.putExtra("sources", "VideoPlayerActivity");
                        startActivityForResult(intent, celebRequestCode);
                    }
                    overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1213) {
            try {
                boolean fail = false;

                if (grantResults.length > 0) {

                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            AppHelper.logAnalyticsEvent("PermissionDenied", "", "" + permissions[i], "", AppConstants.sessionId, "", "HomeActivity", "", "", "", "", "",
                                    "", "", false);
                            fail = true;
                            break;
                        }
                    }
                }
                if (!fail) {
                    permissionDialog.dismiss();
                    // Same continuation as startRecordFlow's granted branch.
                    if (AppConstants.sharedPrefs.getBoolean(AppConstants.isLoggedInKey, false)) {
                        ensureVideoDirectory();
                        Intent intent = new Intent(VideoPlayerActivity.this, VideoEditorActivity.class);
                        intent.putExtra("sources", "VideoPlayerActivity");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(VideoPlayerActivity.this, LoginActivity.class);
                        intent.putExtra("sources", "VideoPlayerActivity");
                        startActivityForResult(intent, recordRequestCode);
                    }
                    overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Reacquires the wake lock and resumes playback unless the report dialog is open. After onStop
     * the pager is rebuilt from pendingState 100 ms later; otherwise the current page resumes. A
     * pending settings return reruns the save check.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
            if (wakeLock != null && !wakeLock.isHeld()) {
                wakeLock.acquire();
            }
            if (reportDialog != null && reportDialog.isShowing()) {
                Log.d("TAG", "close dialog first");
            } else {
                if (pendingState == null) {
                    if (adapter != null) {
                        adapter.resumePlayer(videoPager.getCurrentItem());
                    }
                } else {
                    // The rebuild is posted, so it runs after onResume has returned.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            restorePlayback();
                        }
                    }, 100);

                }
                menuController.setCallbacks(this);
            }
            if (openSettingsOnResume) {
                openSettingsOnResume = false;
                checkStoragePermissionAndSave();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the wake lock and, when a pager exists, stashes the list and releases the players
     * so nothing plays while the screen is hidden.
     */
    @Override
    public void onStop() {
        try {
            super.onStop();
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            if (adapter != null) {
                stashPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any touch, key or trackball event zeroes swipeCount.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        try {
            swipeCount = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses, releases and drops the adapter and unregisters the page callback; after
     * stashPlayback the adapter is already null and nothing happens here.
     */
    public void releasePlayer() {
        try {
            if (adapter != null) {
                adapter.pausePlayer(videoPager.getCurrentItem());
                adapter.release();
                adapter = null;
                videoPager.unregisterOnPageChangeCallback(pageChangeListener);
            }
        } catch (Exception e) {
            Log.e("Error", "Unable to release player");
        }
    }

    /**
     * Saves the list and pages into pendingState, then empties the screen. Example: on page 3 of
     * ten, pendingState holds page 3, the previous page and the ten videos, while currentPosition
     * becomes 0, previousPosition -1 and videoList empty. Nothing is saved when a stash already
     * exists or the list is empty.
     */
    public void stashPlayback() {
        try {
            if (pendingState == null && videoList != null && videoList.size() > 0) {
                pendingState = new VideoBackupModel(AppConstants.videoPlayerBackupType, 0,
                        currentPosition, "", previousPosition, videoList, videoPager.getCurrentItem());
                // reset playback state
                currentPosition = 0;
                previousPosition = -1;
                videoList = new ArrayList<>();
                adapter.release();
                adapter = null;
                videoPager.unregisterOnPageChangeCallback(pageChangeListener);

            }
        } catch (Exception e) {
            Log.e("Error", "Error clearing instance");
        }
    }

    /**
     * Rebuilds the pager from pendingState only when it has the player backup type, the live list
     * is empty and the stash has videos; it then clears pendingState.
     */
    public void restorePlayback() {
        try {
            if (pendingState != null && pendingState.getType() == AppConstants.videoPlayerBackupType.intValue()) {
                if (videoList != null && videoList.size() == 0 && pendingState.getDataList() != null && pendingState.getDataList().size() > 0) {
                    currentPosition = pendingState.getCurrentPage();
                    previousPosition = pendingState.getPreviousPage();
                    videoList = pendingState.getDataList();
                    // Unregistered first because setupPager registers it again, keeping one
                    // callback.
                    videoPager.unregisterOnPageChangeCallback(pageChangeListener);
                    // The saved pager item puts the user back on the page they left.
                    setupPager(pendingState.getCurrentPlayingIndex());
                    pendingState = null;
                    progressBar.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Log.e("Error", "Error restoring video");
        }
    }

    public void resumePlayback() {
        if (adapter != null) {
            adapter.resumePlayer(videoPager.getCurrentItem());
        }
    }

    /**
     * Pauses playback and builds the report list from the "reporting" preference JSON: footerText
     * fills the message and each videoReportTypes entry gives one row. A missing or malformed
     * preference throws, the catch ends here, and playback stays paused.
     */
    public void showReportDialog(final String videoId, final String userId) {

        try {
            onPause();
            reportTypes = new ArrayList<>();
            reportDialog = new Dialog(this, R.style.Theme_AppCompat_Dialog);
            reportDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            reportDialog.setContentView(R.layout.dialog_report_video);
            reportDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            final RecyclerView recyclerView = (RecyclerView) reportDialog.findViewById(R.id.rv_report_actions);
            LinearLayoutManager layoutManager = new LinearLayoutManager(VideoPlayerActivity.this.appContext);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(false);
            TextView cancel = (TextView) reportDialog.findViewById(R.id.btn_cancel);
            TextView report = (TextView) reportDialog.findViewById(R.id.btn_report);
            TextView message = (TextView) reportDialog.findViewById(R.id.tv_message);
            JSONObject obj = new JSONObject(AppConstants.sharedPrefs.getString("reporting", ""));
            message.setText(obj.getString("footerText"));
            JSONArray array = obj.getJSONArray("videoReportTypes");
            for (int i = 0; i < array.length(); i++) {
                JSONObject the_obj = array.getJSONObject(i);
                FollowingResponse response = new FollowingResponse();
                // FollowingResponse fields are reused: title holds the report id, nextCursor its
                // title, message its info text.
                response.setTitle(the_obj.optString("id"));
                response.setNextCursor(the_obj.optString("title"));
                response.setMessage(the_obj.optString("info"));
                if (!the_obj.isNull("subSections")) {
                    JSONArray section = the_obj.getJSONArray("subSections");
                    ArrayList<TagEntry> users = new ArrayList<>();
                    // A sub-list starts with the placeholder key "0", "Select one". Example: two
                    // subsections give three entries, the placeholder first. Types without
                    // subsections get an empty list.
                    TagEntry entry = new TagEntry();
                    entry.setKey("0");
                    entry.setValue("Select one");
                    users.add(entry);
                    for (int j = 0; j < section.length(); j++) {
                        JSONObject userObject = section.getJSONObject(j);
                        TagEntry entry1 = new TagEntry();
                        entry1.setKey(userObject.optString("id"));
                        entry1.setValue(userObject.optString("text"));
                        users.add(entry1);
                    }
                    response.setUsers(users);
                } else {
                    response.setUsers(new ArrayList<TagEntry>());
                }

                reportTypes.add(response);
            }
            reportAdapter = new ReportAdapter(VideoPlayerActivity.this, reportTypes);

            recyclerView.setAdapter(reportAdapter);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (reportDialog != null && reportDialog.isShowing()) {
                            reportDialog.dismiss();
                        }
                        // Dismissed before onResume, which would otherwise keep playback paused.
                        onResume();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            report.setOnClickListener(new ReportClickListener(this, userId, videoId));
            reportDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown before each system permission request. Open Settings marks openSettingsOnResume and
     * opens this app's details page in system settings; Cancel only closes the dialog.
     */
    public void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerActivity.this, android.R.style.Theme_Material_Dialog_Alert);
        builder.setMessage("You need to allow permissions to record video");
        builder.setPositiveButton("Open Settings",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            openSettingsOnResume = true;
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        permissionDialog = builder.create();

        permissionDialog.show();
    }

    /**
     * Hands both the visible list, when a pager exists and it has entries, and the stashed list to
     * KotlinUtils.setFollowState for userId; any error is ignored.
     */
    public void updateFollowState(final String userId, final Boolean isFollow) {
        try {
            if (adapter != null && videoList != null && videoList.size() > 0) {
                KotlinUtils.setFollowState(videoList, userId, isFollow);
            }
            if (pendingState != null) {
                KotlinUtils.setFollowState(pendingState.getDataList(), userId, isFollow);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The remaining player callbacks either pass their arguments on to the listener's defaults or ignore
     * them. This screen reacts only to the state and error callbacks above.
     */
    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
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
        Player.Listener.super.onIsPlayingChanged(isPlaying);
    }

    @Override
    public void onStaticMetadataChanged(List metadataList) {
        Player.Listener.super.onStaticMetadataChanged(metadataList);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        Player.Listener.super.onTimelineChanged(timeline, manifest, reason);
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
    public void onSeekProcessed() {
    }

    @Override
    public void onCues(List cues) {
        Player.Listener.super.onCues(cues);
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands availableCommands) {
        Player.Listener.super.onAvailableCommandsChanged(availableCommands);
    }

    /**
     * Both onVideoSizeChanged forms are declared, this per-dimension one and the VideoSize one
     * below; each only forwards.
     */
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
        Player.Listener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Player.Listener.super.onLoadingChanged(isLoading);
    }

    @Override
    public void onVolumeChanged(float volume) {
        Player.Listener.super.onVolumeChanged(volume);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onRepeatModeChanged(int i) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Player.Listener.super.onTracksChanged(trackGroups, trackSelections);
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

    /**
     * onEvents receives the set of events that fired since its last call, after the individual
     * callbacks; here it forwards to the default.
     */
    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    /**
     * This PositionInfo form and the int-only form above are separate overloads; the int-only one
     * is empty.
     */
    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }
}
