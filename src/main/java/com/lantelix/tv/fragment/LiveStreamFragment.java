/*
 * Runs one live-stream page. onCreateView binds the HomePOJO and controls listener to the layout,
 * wires the like and comment taps, and builds an HLS player unless the stream is marked ended. The
 * setters must run before onCreateView for the layout and the player to see the video and
 * listeners. On each resume the adapter is told first and OnResumeCoroutine is run. The invoke
 * methods register listeners under live_session/<video_id> and a Firestore snapshot listener on
 * the comments, keeping them in fields that unregisterListeners removes on pause and on view
 * destruction. The player is paused on pause and released only with the view.
 */
package com.lantelix.tv.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.lantelix.tv.R;
import com.lantelix.tv.adapter.CommentsAdapter;
import com.lantelix.tv.adapter.LiveStreamAdapter;
import com.lantelix.tv.bottomsheet.VideoCommentsMoreSheet;
import com.lantelix.tv.bottomsheet.VideoCommentsSheet;
import com.lantelix.tv.databinding.ItemVideoLayoutBinding;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.home.UserStatus;
import com.lantelix.tv.kotlin.utils.KotlinUtils;
import com.lantelix.tv.listeners.CommentActionListener;
import com.lantelix.tv.listeners.CommentActionListener2;
import com.lantelix.tv.listeners.FeedCallback;
import com.lantelix.tv.listeners.VideoActionListener;
import com.lantelix.tv.models.CommentModel;
import com.lantelix.tv.utilities.ApiCallback;
import com.lantelix.tv.utilities.ApiRequester;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.home.VideoStats;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

import kotlin.jvm.internal.Ref;

/**
 * One page of the live pager (LiveStreamAdapter): plays a live stream and, while resumed, watches
 * its viewer count, state, likes and the newest comments in the databases (OnResumeCoroutine
 * registers them once; onPause takes them off again).
 */
public class LiveStreamFragment extends Fragment {
    /**
     * Set in onCreateView; most methods test it for null because the owner may call them before
     * the view exists.
     */
    public ItemVideoLayoutBinding binding;
    public HomePOJO video;
    /**
     * The list the comments adapter shows; unregisterListeners empties it.
     */
    public ArrayList<CommentModel> comments = new ArrayList<>();
    /** Null until the comments are first loaded. */
    public CommentsAdapter commentsAdapter;
    public VideoActionListener controlsListener;
    /**
     * The page's position as given by the owner, -1 until setCurrentIndex; passed back when the
     * end-of-stream countdown finishes.
     */
    public int currentIndex = -1;
    /** Both null while the page's listeners are not registered. */
    public DatabaseReference databaseRef;
    public FirebaseFirestore firestore;
    public ProgressBar progressBar;
    public SimpleExoPlayer player;
    /** Set once an end of the stream has been handled. */
    public boolean isRefreshPending;
    /**
     * True from showSwipeHint until invokeHideSwipeHint; the latter clears it even when no view
     * exists.
     */
    public boolean isSwipeHintShown;

    /**
     * Added to the player only when invokeInitPlayer builds it, so it must be set before the
     * player exists.
     */
    private Player.Listener playerListener;
    private ArrayList<UserStatus> videoCategories = new ArrayList<>();
    private FeedCallback lifecycleListener;
    private ValueEventListener viewCountListener;
    private ValueEventListener liveStateListener;
    private ChildEventListener likeListener;
    private ListenerRegistration commentsRegistration;
    /**
     * The last more sheet shown, kept so invokeDismissSheet can close it.
     */
    private VideoCommentsMoreSheet moreSheet;
    /**
     * The end-of-stream countdown; at most one runs, as a new one cancels the old.
     */
    private CountDownTimer sessionTimer;
    /** The login asked for before a comment. */
    private static final int COMMENT_LOGIN = 12566;

    public void setVideo(HomePOJO video) {
        this.video = video;
    }

    public void setPlayerListener(Player.Listener playerListener) {
        this.playerListener = playerListener;
    }

    public void setVideoCategories(ArrayList<UserStatus> videoCategories) {
        this.videoCategories = videoCategories;
    }

    /**
     * The parameter is a LiveStreamAdapter but is kept as a FeedCallback, the only part used here,
     * for onFragmentResumed.
     */
    public void setLifecycleListener(LiveStreamAdapter lifecycleListener) {
        this.lifecycleListener = lifecycleListener;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setControlsListener(VideoActionListener controlsListener) {
        this.controlsListener = controlsListener;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.item_video_layout, container, false);
        binding.setHome(video);
        binding.setChannel(controlsListener);
        binding.iconMore.setOnClickListener(v -> showMoreSheet());
        // The heart and the comment line do what they do on a live item of the For-You feed.
        for (View heart : new View[]{binding.iconLike, binding.layoutComments, binding.animPulse}) {
            heart.setOnClickListener(v -> like());
        }
        for (View comment : new View[]{binding.textNote, binding.relativePane6}) {
            // Both comment views hand this page, COMMENT_LOGIN and showCommentsSheet to
            // ForYouVideoFragment.requireLoginForComments, which decides when the sheet opens.
            comment.setOnClickListener(v -> ForYouVideoFragment.requireLoginForComments(this, COMMENT_LOGIN, this::showCommentsSheet));
        }
        // The heart shows only while a like of another viewer plays.
        binding.animStar.setVisibility(View.GONE);
        // Boolean.TRUE.equals treats a null streamEnded as not ended, so a stream with no end flag
        // still gets a playing player.
        if (video != null && !Boolean.TRUE.equals(video.streamEnded)) {
            invokeInitPlayer(true);
        }
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lifecycleListener != null) {
            // The adapter hears of the resume before this page's listeners are registered.
            lifecycleListener.onFragmentResumed(this);
        }
        new OnResumeCoroutine(this).run();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listeners come off first, so no database callback reaches a paused page; the player is
        // only paused and kept for invokeResumePlayer.
        unregisterListeners();
        if (binding != null) {
            binding.chronometer.stop();
        }
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Calling this again after onPause is harmless: the fields are already null, so nothing is
        // removed twice.
        unregisterListeners();
        invokeReleasePlayer();
        // Cancelling stops a pending countdown from calling onCountdownFinished for a page without
        // a view.
        if (sessionTimer != null) {
            sessionTimer.cancel();
        }
    }

    /** Takes every database listener off and clears both references, so the next resume registers again. */
    private void unregisterListeners() {
        // Removal rebuilds each path from video.video_id and needs databaseRef, which is why this
        // runs before databaseRef is cleared below.
        if (databaseRef != null && video != null && video.video_id != null) {
            DatabaseReference session = databaseRef.child("live_session").child(video.video_id);
            if (viewCountListener != null) session.child("watch").child("viewerCount").removeEventListener(viewCountListener);
            if (liveStateListener != null) session.child("state").removeEventListener(liveStateListener);
            if (likeListener != null) session.child("like").child("devices").removeEventListener(likeListener);
        }
        viewCountListener = null;
        liveStateListener = null;
        likeListener = null;
        if (commentsRegistration != null) {
            commentsRegistration.remove();
            commentsRegistration = null;
        }
        // Dropping the adapter and emptying the list means the next invokeLoadComments starts over
        // with a new adapter, and the comments sheet's dismiss no longer reshows the inline
        // comments.
        commentsAdapter = null;
        comments.clear();
        // With both references null, invokeRegisterLikeListener, invokeCheckLikeState and
        // invokeLoadComments return at once until the references are set again.
        databaseRef = null;
        firestore = null;
    }

    /** live_session/<video_id>/watch/viewerCount into the item's liveViews. */
    public void invokeRegisterViewerCount(DatabaseReference reference, HomePOJO item) {
        // The reference is passed in rather than read from databaseRef; unregisterListeners later
        // removes the listener using databaseRef and the page's own video.
        if (reference == null || item == null || item.video_id == null) return;
        // Each call replaces the kept listener, which is the one unregisterListeners removes.
        viewCountListener = new ViewCountListener(item);
        reference.child("live_session").child(item.video_id).child("watch").child("viewerCount").addValueEventListener(viewCountListener);
    }

    /** live_session/<video_id>/state: playing, paused, preparing or ended. */
    public void invokeRegisterLiveState(DatabaseReference reference, HomePOJO item) {
        if (reference == null || item == null || item.video_id == null) return;
        liveStateListener = new StreamStatusListener(item, this);
        reference.child("live_session").child(item.video_id).child("state").addValueEventListener(liveStateListener);
    }

    /** Likes of other devices (live_session/<video_id>/like/devices) play the heart. */
    public void invokeRegisterLikeListener() {
        if (databaseRef == null || video == null || video.video_id == null) return;
        // The device id is wrapped in Kotlin's Ref.ObjectRef, the holder type the listener takes;
        // invokeAnimateLikeChange compares each child key with the same id to skip this device's
        // own like.
        Ref.ObjectRef<String> deviceId = new Ref.ObjectRef<>();
        deviceId.element = deviceId();
        likeListener = new ViewerChildListener(this, deviceId);
        databaseRef.child("live_session").child(video.video_id).child("like").child("devices").addChildEventListener(likeListener);
    }

    /** Whether this device already liked the stream. */
    public void invokeCheckLikeState() {
        if (databaseRef == null || video == null || video.video_id == null) return;
        // The video is captured in a local, so the answer lands on the item asked about even if
        // setVideo runs before it arrives.
        HomePOJO item = video;
        databaseRef.child("live_session").child(item.video_id).child("like").child("devices").child(deviceId()).get()
                .addOnSuccessListener(snapshot -> {
                    // A child under this device's id means a like exists; with no failure
                    // listener, a failed read leaves liked and checkLiveState unchanged.
                    item.liked = snapshot.exists();
                    item.checkLiveState = false;
                    item.notifyChange();
                });
    }

    /** The two newest comments of videos/<video_id>/comments, kept up to date. */
    public void invokeLoadComments() {
        if (firestore == null || video == null || video.video_id == null) return;
        // onDelete and onReport do nothing on this page; tapping a commenter opens the profile
        // through controlsListener.
        commentsAdapter = new CommentsAdapter(comments, new CommentActionListener2() {
            @Override
            public void onUserAction(String userId, String source) {
                if (controlsListener != null) controlsListener.openProfile(userId, source);
            }

            @Override
            public void onDelete(CommentModel comment) {
            }

            @Override
            public void onReport(CommentModel comment) {
            }
        }, true);
        if (binding != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            // With the query newest first and the layout reversed, the newest comment sits at the
            // bottom of the list.
            layoutManager.setReverseLayout(true);
            binding.recyclerComments.setLayoutManager(layoutManager);
            binding.recyclerComments.setAdapter(commentsAdapter);
        }
        // Two comments at most, newest by postedAt; EXCLUDE means metadata-only changes, such as a
        // local write being confirmed by the server, raise no callback.
        commentsRegistration = firestore.collection("videos/" + video.video_id + "/comments")
                .orderBy("postedAt", Query.Direction.DESCENDING)
                .limit(2)
                .addSnapshotListener(com.google.firebase.firestore.MetadataChanges.EXCLUDE, new CommentsSnapshotListener(this));
    }

    /** A like of another device plays the heart once; likes during the animation are dropped. */
    public void invokeAnimateLikeChange(DataSnapshot snapshot, String deviceId) {
        try {
            // A null key, a key equal to deviceId (this device's own like) or a missing view
            // returns early.
            if (snapshot.getKey() == null || snapshot.getKey().equals(deviceId) || binding == null) return;
            if (binding.animStar.isAnimating()) return;
            binding.animStar.setVisibility(View.VISIBLE);
            binding.animStar.playAnimation();
            // The listener removes itself when the animation ends, so hide listeners do not pile
            // up across likes; it is added only after the busy check, so one is attached per play.
            binding.animStar.addAnimatorListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    binding.animStar.setVisibility(View.GONE);
                    binding.animStar.removeAnimatorListener(this);
                }
            });
        } catch (Exception e) {
            Log.e("Error", "Error animating for live like");
        }
    }

    /** Asks the server for the stream's link and puts it on the clipboard. */
    public void invokeCopyLink() {
        try {
            // The request body is {"id": video_id, "type": "video"}; a null video throws here and
            // is caught below, so nothing is sent.
            JSONObject json = new JSONObject().put("id", video.video_id).put("type", "video");
            ApiRequester.postWithAuth(getContext(), AppConstants.streamLinkPath, json, new ApiCallback() {
                @Override
                public void success(String resp) {
                    try {
                        // A response without url copies an empty string; a failure inside, such as
                        // requireContext throwing on a detached page, is only printed.
                        String url = new JSONObject(resp).optString("url", "");
                        ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setPrimaryClip(ClipData.newPlainText("Live Stream", url));
                        Toast.makeText(getContext(), "Copied to clipboard", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(String resp) {
                    // The server's failure text is shown as is.
                    Toast.makeText(getContext(), resp, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Builds the stream's player: HLS with the live offset and speed settings. */
    public void invokeInitPlayer(boolean playWhenReady) {
        // Returns without building when there is no video or url, the url is empty, a player
        // already exists, or the page is detached; the last check keeps requireContext below from
        // throwing.
        if (video == null || video.video_url == null || video.video_url.isEmpty() || player != null || getContext() == null) return;
        // The application context keeps the player from holding on to the activity.
        Context context = requireContext().getApplicationContext();
        player = new SimpleExoPlayer.Builder(context, new DefaultRenderersFactory(context)).setTrackSelector(new DefaultTrackSelector(context)).build();
        // The live offsets and the catch-up speed come from AppConstants; the MIME type marks the
        // item as HLS.
        MediaItem mediaItem = new MediaItem.Builder()
                .setUri(video.video_url)
                .setLiveMinOffsetMs(AppConstants.LIVE_MIN_OFFSET)
                .setLiveMaxOffsetMs(AppConstants.LIVE_MAX_OFFSET)
                .setLiveTargetOffsetMs(AppConstants.LIVE_TARGET_OFFSET)
                .setLiveMaxPlaybackSpeed(AppConstants.LIVE_PLAYBACK_SPEED)
                .setMimeType("application/x-mpegURL")
                .build();
        // Chunkless preparation lets ExoPlayer prepare from the playlists without first loading
        // media segments; the source is an HlsMediaSource whatever the url's extension.
        player.setMediaSource(new HlsMediaSource.Factory(new DefaultDataSourceFactory(context, Util.getUserAgent(context, "Exo2"), null)).setAllowChunklessPreparation(true).createMediaSource(mediaItem));
        player.prepare();
        player.setPlayWhenReady(playWhenReady);
        // A listener set later is not added to this player.
        if (playerListener != null) player.addListener(playerListener);
        if (binding != null) binding.playerView.setPlayer(player);
    }

    public void invokeReleasePlayer() {
        if (player != null) {
            player.release();
            // Nulling the field lets invokeInitPlayer build a new player later.
            player = null;
        }
        if (binding != null) binding.playerView.setPlayer(null);
    }

    public void invokeResumePlayer() {
        if (player == null) {
            // Rebuilds the player after a release, playing at once; a paused one just resumes.
            invokeInitPlayer(true);
        } else {
            player.setPlayWhenReady(true);
        }
    }

    public void invokeDismissSheet() {
        // dismissAllowingStateLoss works after the activity has saved its state, where a plain
        // dismiss would throw.
        if (moreSheet != null && moreSheet.isAdded()) moreSheet.dismissAllowingStateLoss();
        moreSheet = null;
    }

    /** Reports the ended stream as seen. */
    public void invokeUpdateVideoStatus() {
        if (video == null) return;
        VideoStats stats = new VideoStats();
        // The event id is live_stream_watched, with the stream's JSON as its name; isMarkedAsSeen
        // and notifyChange then update the item's bound views.
        stats.setId("live_stream_watched");
        stats.setName(eventData());
        stats.setDescription("liveStream");
        AppHelper.startEventUpload(getActivity(), stats);
        video.isMarkedAsSeen = true;
        video.notifyChange();
    }

    /** An ended stream moves on to the next page after a three-second count. */
    public void invokeStartSessionTimer() {
        if (sessionTimer != null) sessionTimer.cancel();
        // Three seconds in one-second ticks that do nothing; only onFinish acts, handing the video
        // and currentIndex to controlsListener.
        sessionTimer = new CountDownTimer(3000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (controlsListener != null) controlsListener.onCountdownFinished(video, currentIndex);
            }
        }.start();
    }

    public void showSwipeHint() {
        // With no view yet, the hint is not shown and the flag stays as it was.
        if (binding == null) return;
        isSwipeHintShown = true;
        binding.animSwipe.setVisibility(View.VISIBLE);
        binding.animSwipe.playAnimation();
    }

    public void invokeHideSwipeHint() {
        isSwipeHintShown = false;
        if (binding == null) return;
        binding.animSwipe.cancelAnimation();
        binding.animSwipe.setVisibility(View.GONE);
    }

    public void hideLikeIcon() {
        if (binding != null) binding.animLike.setVisibility(View.GONE);
    }

    public void hideUnlikeAnimation() {
        if (binding != null) binding.animHeart.setVisibility(View.GONE);
    }

    public void hideBounceAnimation() {
        if (binding != null) binding.animStar.setVisibility(View.GONE);
    }

    public void clearBottomMargin() {
        if (video != null) {
            video.bottomMargin = false;
            video.notifyChange();
        }
    }

    public void onVideoScrolled() {
        invokeHideSwipeHint();
    }

    public void enableControls(boolean enabled) {
        // setEnabled on the root does not pass down to its children, which keep their own enabled
        // state.
        if (binding != null) binding.getRoot().setEnabled(enabled);
    }

    /** This device's like of the stream: live_session/<video_id>/like/devices/<device id>. */
    private void like() {
        if (video == null) return;
        // The first tap adds the like and sets liked at once, without waiting for the database; a
        // tap while already liked goes to updateVideoLikeInFirebase and leaves liked as it is
        // here.
        if (!video.liked) {
            KotlinUtils.Companion.addVideoLikeInFirebase(getActivity(), databaseRef, video, "single_tap");
            video.liked = true;
            video.notifyChange();
        } else {
            KotlinUtils.Companion.updateVideoLikeInFirebase(getActivity(), databaseRef, video, "single_tap");
        }
    }

    /** The comments sheet: the inline comments hide while it shows, a typed comment is saved to the stream's comments. */
    private void showCommentsSheet() {
        if (video == null || !isAdded()) return;
        // The same helper serves both callbacks; on dismiss the inline comments come back only
        // while commentsAdapter exists, which it does not after unregisterListeners.
        CommentsVisibilityListener inline = new CommentsVisibilityListener(this, video);
        VideoCommentsSheet.Companion.newInstance(video, new CommentActionListener() {
            @Override
            public void onDialogShown() {
                inline.hideComments();
            }

            @Override
            public void onDismiss() {
                if (commentsAdapter != null) inline.showComments();
            }

            @Override
            public void onCommentPosted(Map<String, Object> commentData, String uniqueKey) {
                // The comment is written through ForYouVideoFragment.saveLiveComment with the
                // page's firestore and chronometer; firestore is null while the listeners are off.
                ForYouVideoFragment.saveLiveComment(getActivity(), firestore, video.video_id, binding.chronometer, commentData, uniqueKey);
            }

            @Override
            public void onUserProfileClicked(String userId, String source) {
                if (controlsListener != null) controlsListener.onCommentUserSelected(userId, source);
            }
        }).show(getChildFragmentManager(), "Comments");
    }

    /** The comments "more" sheet: show or hide the inline comments, copy the link, report. */
    private void showMoreSheet() {
        // isAdded guards getChildFragmentManager, which throws on a fragment that is not attached.
        if (video == null || !isAdded()) return;
        moreSheet = VideoCommentsMoreSheet.Companion.newInstance(new CommentsVisibilityListener(this, video), video);
        moreSheet.show(getChildFragmentManager(), "VideoCommentsMoreSheet");
    }

    /** A "watch_live" event for this page. */
    public void logEventsDefault() {
        logEvents(false);
    }

    public void logEvents(boolean ended) {
        if (video == null || getActivity() == null) return;
        VideoStats stats = new VideoStats();
        stats.setId("watch_live");
        stats.setName(eventData());
        stats.setDescription("liveStream");
        // The url field carries the state: "ended" or "watching".
        stats.setUrl(ended ? "ended" : "watching");
        AppHelper.startEventUpload(getActivity(), stats);
    }

    /** Java's form of logEvents with its default: bit 0 of mask set means ended takes false. */
    public static void logEventsDefault(LiveStreamFragment fragment, boolean ended, int mask, Object marker) {
        // Example: mask 1 with ended true logs "watching", and mask 0 with ended true logs
        // "ended"; marker is ignored.
        fragment.logEvents((mask & 1) == 0 && ended);
    }

    /** The event's data: the stream it is about. */
    private String eventData() {
        try {
            // With a null video_id, put removes the key and the result is {}; a null video throws
            // and also yields {}.
            return new JSONObject().put("video_id", video.video_id).toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    private String deviceId() {
        // ANDROID_ID is the key this device's like is stored under; requireContext throws if the
        // page is detached.
        return Settings.Secure.getString(requireContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
