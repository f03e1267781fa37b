/*
 * Lets the user set a video cover, either from a frame of the current video or from an album image
 * cropped to the video's aspect ratio. Two panels take turns: the cover panel and a frame picker
 * with a scrollable thumbnail timeline synced to the host's player. A frame is captured on a pool
 * thread, or an album image comes back through two activity results (pick, then crop). Both paths
 * save a PNG and post its path to the handler, which stores it as the cover caption, notifies the
 * listener and returns to the cover panel. setVideo must be called before either path runs, and
 * handleBack restores or guards the cover read at attach time.
 */
package com.dordavia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionLiteObject;
import com.dordavia.CropRotateMirrorActivity;
import com.dordavia.PlayerController;
import com.dordavia.R;
import com.dordavia.SelectMediaActivity;
import com.dordavia.VideoEditActivity;
import com.dordavia.api.SdkEntry;
import com.dordavia.listener.SceneListProvider;
import com.dordavia.ui.edit.ThumbNailLines;
import com.dordavia.utils.DialogHelper;
import com.dordavia.utils.EditorHost;
import com.dordavia.utils.PathUtils;
import com.dordavia.utils.TimeFormatter;
import com.dordavia.utils.TimeUtils;
import com.dordavia.utils.VolumeController;
import com.dordavia.videoeditor.widgets.TimelineHorizontalScrollView;
import com.dordavia.videoeditor.widgets.TimelineScrollListener;
import com.dordavia.videoeditor.widgets.TimelineTouchListener;

import java.util.ArrayList;

public class CoverFragment extends BaseFragment {
    /**
     * Holds the current cover caption; the value read in onAttach is kept in originalCaption so
     * back and cancel can restore it.
     */
    private VolumeController captionStore;
    private ImageView playStateView;
    private PlayerController player;
    private View addLayout;
    private View addVideoLayout;
    private DisplayMetrics metrics;
    private VirtualVideo video;
    /**
     * Width divided by height of the output. A 300-pixel-wide snapshot gets height 300 /
     * aspectRatio, so 1.5 gives 300x200. It also drives the crop screen and the exported cover
     * size.
     */
    private float aspectRatio;
    /**
     * Half the screen width in pixels; used as the timeline's side margins so the start and end of
     * the video can reach the screen centre.
     */
    private int halfWidth;
    private CoverListener listener;
    private TextView progressText;
    private TextView endText;
    protected SceneListProvider sceneHost;
    /**
     * Player duration in ms, read in onAttach and refreshed in onPlayerPrepared; it is the divisor
     * in timeToPixel, so it must be nonzero before a seek is mapped to pixels.
     */
    private int duration;
    /**
     * Message code shared by the snapshot and album paths; handleMessage ignores any other code.
     */
    private final int messageWhat = 1900;
    /**
     * Minimum scroll distance in pixels between two thumbnail redraws.
     */
    private final int thumbOffset = 200;
    private TimelineHorizontalScrollView timelineView;
    private ThumbNailLines thumbLines;
    // Applies a saved cover image on the main thread
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Both cover sources post here with the saved file path in obj; returning false leaves
            // the message to any further handling.
            if (message.what == messageWhat) {
                pausePlayback();
                String path = (String) message.obj;
                applyCoverCaption(path);
                if (listener != null) {
                    listener.onCoverChanged(path);
                }
                showCoverPanel();
            }
            return false;
        }
    });
    /**
     * Pixel size of the play-state button, taken off the timeline's left half-width so the
     * timeline start lines up beside it.
     */
    private int stateSize = 0;

    /**
     * Wraps the image in a caption whose normalized rect 0..1 covers the whole frame, timed from 0
     * to 0.3. Exceptions are only printed, so the caller still notifies the listener with the path
     * even if the caption was not stored.
     */
    private void applyCoverCaption(String path) {
        try {
            CaptionLiteObject caption = new CaptionLiteObject(null, path);
            caption.setShowRectF(new RectF(0, 0, 1, 1));
            caption.setTimelineRange(0, 0.3f);
            captionStore.setCoverCaption(caption);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call yields a fresh temp PNG path, so a new cover never overwrites the file of the
     * caption it replaces.
     */
    private String newCoverFilePath() {
        return PathUtils.createTempFilePath("Temp_virtual_cover", "png");
    }

    /**
     * Maps a time in ms to a timeline scroll offset by scaling it with the thumbnail strip width
     * per unit of duration.
     */
    private int timeToPixel(long time) {
        return (int) (time * (thumbLines.getThumbWidth() / duration));
    }

    /**
     * Posted 100 ms after setupTimeline sets new layout params. The delay lets the layout pass
     * apply the new width before the timeline is scrolled back to the start.
     */
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            seekToStart();
        }
    };

    /**
     * Runs off the main thread. It grabs the frame at the player's current position (converted to
     * seconds) into a 300-pixel-wide bitmap and saves it at quality 100. Only on a successful save
     * is the path posted to the handler. If getSnapshot fails, the bitmap is recycled and nothing
     * is posted, so the frame picker stays open.
     */
    private void captureSnapshot() {
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                Bitmap snapshot = Bitmap.createBitmap(300, (int) (300 / aspectRatio), Bitmap.Config.ARGB_8888);
                if (video.getSnapshot(context, TimeUtils.msToSeconds(player.getCurrentPosition()), snapshot)) {
                    String filePath = newCoverFilePath();
                    try {
                        BitmapUtils.saveBitmapToFile(snapshot, true, 100, filePath);
                        snapshot.recycle();
                        handler.obtainMessage(messageWhat, filePath).sendToTarget();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    snapshot.recycle();
                }
            }
        });
    }

    private void refreshTimeline() {
        setupTimeline();
    }

    /**
     * Wires the play button, timeline scroll and touch, and the panel buttons. tvAddVideo switches
     * to the frame picker, btnRight either captures a frame or confirms, and btnLeft goes through
     * the same back logic as the system back.
     */
    private void bindListeners() {
        playStateView.setOnClickListener(playClickListener);
        timelineView.addScrollListener(timelineListener);
        timelineView.setViewTouchListener(new TimelineTouchListener() {
            @Override
            public void onActionDown() {

            }

            @Override
            public void onActionUp() {
                // On finger lift the scroll view settles first, so the progress read afterwards is
                // the final position shown in the text.
                timelineView.handleActionUp();
                int progress = timelineView.getProgress();
                setProgressText(progress);
            }

            @Override
            public void onActionMove() {

            }
        });
        findView(R.id.tvAddVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Entering the frame picker reports a null cover to the listener and rebuilds the
                // timeline from the current scene list.
                addLayout.setVisibility(View.GONE);
                addVideoLayout.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onCoverChanged(null);
                }
                CoverFragment.this.refreshTimeline();
            }
        });
        findView(R.id.tvAddAblum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CoverFragment.this.pickAlbumMedia();
            }
        });
        findView(R.id.tvAddText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        findView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CoverFragment.this.handleBack();
            }
        });
        findView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The right button means two things: in the frame picker it captures the shown
                // frame, otherwise it confirms the whole cover edit through the player host.
                if (CoverFragment.this.isAddVideoShown()) {
                    CoverFragment.this.captureSnapshot();
                } else {
                    CoverFragment.this.confirmSure();
                }
            }
        });
    }

    /**
     * The frame picker counts as open exactly when its layout is visible; handleBack and the right
     * button branch on this.
     */
    private boolean isAddVideoShown() {
        return addVideoLayout.getVisibility() == View.VISIBLE;
    }


    public static CoverFragment newInstance() {
        Bundle args = new Bundle();
        CoverFragment fragment = new CoverFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Cover caption at attach time. handleBack compares against it to detect changes, and it is
     * restored on back or on cancel.
     */
    private CaptionLiteObject originalCaption;

    /**
     * Rebuilds the thumbnail strip for the current scenes and sizes it around the screen centre.
     * updateLayoutWidth returns the line width and height. The strip gets padding on both ends, a
     * left margin of the reduced half-width and a right margin of the full half-width. Example:
     * 1080-pixel screen, stateSize 60, padding 10 gives halfWidth 540, left half 480, left margin
     * 470 and right margin 530.
     */
    private void setupTimeline() {
        thumbLines.setSceneList(sceneHost.getSceneList());
        // smallFunction comes from the base class; thumbnails are only re-fetched from the scenes
        // when it is set.
        if (smallFunction) {
            thumbLines.refreshScenes();
        }
        halfWidth = metrics.widthPixels / 2;
        timelineView.setHalfParentWidth(halfWidth - stateSize);
        int videoDuration = TimeUtils.secondsToMs(video.getDuration());
        int[] sizeInfo = thumbLines.updateLayoutWidth(videoDuration, timelineView.getHalfParentWidth());
        timelineView.setLineWidth(sizeInfo[0]);
        timelineView.setDuration(videoDuration);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sizeInfo[0] + thumbLines.getpadding() * 2, sizeInfo[1]);
        params.setMargins(timelineView.getHalfParentWidth() - thumbLines.getpadding(), 0, halfWidth - thumbLines.getpadding(), 0);
        thumbLines.setLayoutParams(params);
        findView(R.id.word_hint_view).setVisibility(View.GONE);
        handler.postDelayed(resetRunnable, 100);
    }

    /**
     * Scroll offset at the last thumbnail redraw; reset in onCreateView.
     */
    private int lastScrollPosition = 0;

    /**
     * Each callback copies the timeline progress onto the thumbnail strip. Only when the last flag
     * is false does it seek the player, so calls with the flag set move the thumbnails without
     * seeking.
     */
    private TimelineScrollListener timelineListener = new TimelineScrollListener() {
        @Override
        public void onScrollProgress(View view, int l, int t, boolean b) {
            int progress = timelineView.getProgress();
            thumbLines.setProgress(progress);
            if (!b) {
                player.seekTo(progress);
                setProgressText(progress);
            }
        }

        @Override
        public void onScrollEnd(View view, int l, int t, boolean b) {
            int progress = timelineView.getProgress();
            thumbLines.setProgress(progress);
            if (!b) {
                player.seekTo(progress);
            }
            setProgressText(progress);
        }

        @Override
        public void onScrollBegin(View view, int l, int t, boolean b) {
            // A scroll that will seek the player pauses playback first, so playback does not fight
            // the drag.
            if (!b) {
                int progress = timelineView.getProgress();
                pausePlayback();
                setProgressText(progress);
            }
        }
    };

    /**
     * Rewinds the timeline and text to 0 and shows the play icon; the player itself is rewound on
     * the next play press by playClickListener.
     */
    private void onPlaybackComplete() {
        scrollToPosition(0);
        setProgressText(0);
        playStateView.setImageResource(R.drawable.edit_music_play);
    }

    /**
     * Called from onPositionChanged, so during playback the timeline follows the player rather
     * than the reverse.
     */
    private void seekToTime(int time) {
        scrollToPosition(timeToPixel(time));
        setProgressText(time);
    }

    /**
     * Scrolls every time but redraws thumbnails only after moving more than thumbOffset since the
     * last redraw. From 0, a move to 150 skips the redraw; a move to 250 redraws and records 250.
     */
    private void scrollToPosition(int position) {
        timelineView.setScrollPosition(position, true);
        if (thumbLines.getVisibility() == View.VISIBLE) {
            if (Math.abs(lastScrollPosition - position) > thumbOffset) {
                thumbLines.postInvalidate();
                lastScrollPosition = position;
            }
        }
    }

    private void confirmSure() {
        player.onSure();
    }

    private void pausePlayback() {
        player.pause();
        playStateView.setImageResource(R.drawable.edit_music_play);
    }

    private void startPlayback() {
        player.start();
        playStateView.setImageResource(R.drawable.edit_music_pause);
    }

    /**
     * Toggles playback. When the position is within 300 ms of the end, it seeks to 0 first so play
     * restarts instead of ending at once. Example: duration 10000 and position 9800 differ by 200,
     * so it rewinds.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (player.isPlaying()) {
                pausePlayback();
            } else {
                if (Math.abs(player.getCurrentPosition() - player.getDuration()) < 300) {
                    player.seekTo(0);
                }
                CoverFragment.this.startPlayback();
            }
        }
    };

    private void showCoverPanel() {
        addVideoLayout.setVisibility(View.GONE);
        addLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the timeline and time labels in step with the player; registered in onCreateView and
     * removed in onDestroyView.
     */
    private PlayerController.PlayerListener playerCallback = new PlayerController.PlayerListener() {
        @Override
        public void onPlayerCompletion() {
            onPlaybackComplete();
        }

        @Override
        public void onPositionChanged(int from, int to) {
            seekToTime(from);
        }

        @Override
        public void onPlayerPrepared() {
            // The duration is re-read once the player is prepared, because the value taken in
            // onAttach may come before preparation.
            duration = player.getDuration();
            setEndTimeText(duration);
        }
    };

    private void seekToStart() {
        seekToTime(0);
    }

    private void setEndTimeText(int time) {
        endText.setText(TimeFormatter.format(time));
    }

    private void setProgressText(int time) {
        progressText.setText(TimeFormatter.format(time));
    }

    /**
     * Opens the album picker with request code 600, which onActivityResult handles by sending the
     * chosen file to the crop screen.
     */
    private void pickAlbumMedia() {
        SelectMediaActivity.openAlbum(getContext(), true, 2, 1, 600);
    }

    /**
     * Must be set before a frame capture or timeline setup, since both read video and aspectRatio.
     */
    public void setVideo(VirtualVideo video, float aspectRatio) {
        this.video = video;
        this.aspectRatio = aspectRatio;
    }

    /**
     * Asks before discarding changes. Confirming puts back the caption from attach time and leaves
     * through the player host; the cancel button's handler does nothing.
     */
    public void showCancelDialog() {
        DialogHelper.createDialog(context, context.getString(R.string.dialog_tips), context.getString(R.string.cancel_all_changed), context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        }, context.getString(R.string.sure), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                captionStore.setCoverCaption(originalCaption);
                player.onBack();
                dialog.dismiss();
            }
        }, false, null).show();
    }


    public void setListener(CoverListener listener) {
        this.listener = listener;
    }

    /**
     * Handles the two steps of the album path. Code 600 takes only the first returned path, turns
     * off auto refresh on a VideoEditActivity host and opens the crop screen for the aspect ratio
     * with code 601. Code 601 cuts the crop's clip rect out of the first media's file, scales it
     * to the export output size for the aspect ratio, saves it and posts it like a captured frame.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 601) {
            if (resultCode == Activity.RESULT_OK) {
                Scene out = data.getParcelableExtra("intent_extra_scene");
                if (out != null) {
                    String filePath = newCoverFilePath();
                    Rect clipRect = out.getAllMedia().get(0).getClipRect();
                    Bitmap source = BitmapFactory.decodeFile(out.getAllMedia().get(0).getMediaPath());
                    Bitmap oriBmp = Bitmap.createBitmap(source, clipRect.left, clipRect.top, clipRect.width(), clipRect.height(), null, false);
                    // Bitmap.createBitmap can return the source itself when nothing changes, so
                    // the source is recycled only when a new bitmap was made; the same holds for
                    // the scaled copy below.
                    if (source != oriBmp) {
                        source.recycle();
                    }
                    VirtualVideo.Size outputSize = new VirtualVideo.Size(0, 0);
                    SdkEntry.getSdkService().getExportConfig().getVideoOutputSize(aspectRatio, outputSize);
                    Bitmap resizedBmp = Bitmap.createScaledBitmap(oriBmp, outputSize.width, outputSize.height, true);
                    try {
                        BitmapUtils.saveBitmapToFile(resizedBmp, true, 100, filePath);
                        if (resizedBmp != oriBmp) {
                            oriBmp.recycle();
                        }
                        resizedBmp.recycle();
                        // arg1 is 200 here, but handleMessage reads only what and obj, so both
                        // cover sources are treated the same.
                        handler.obtainMessage(messageWhat, 200, 0, filePath).sendToTarget();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 600) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> result = data.getStringArrayListExtra("album_result");
                if (result != null && result.size() > 0) {
                    if (getHostActivity() instanceof VideoEditActivity) {
                        ((VideoEditActivity) getHostActivity()).setAutoRefresh(false);
                    }
                    try {
                        MediaObject media = new MediaObject(result.get(0));
                        media.setClearImageDefaultAnimation(true);
                        Scene scene = VirtualVideo.createScene();
                        scene.addMedia(media);
                        CropRotateMirrorActivity.openForCrop(getContext(), scene, aspectRatio, true, false, 601);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The host must implement PlayerController and EditorHost, and the host activity
     * SceneListProvider; otherwise these casts throw. The original cover is captured here, before
     * any edit.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        player = (PlayerController) context;
        captionStore = ((EditorHost) context).getVolumeController();
        sceneHost = (SceneListProvider) getHostActivity();
        duration = player.getDuration();
        originalCaption = captionStore.getCoverCaption();
    }

    /**
     * Registers the player listener against the view's lifetime, and resets lastScrollPosition
     * because a recreated view starts unscrolled.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cover, container, false);
        lastScrollPosition = 0;
        metrics = CoreUtils.getMetrics();
        stateSize = context.getResources().getDimensionPixelSize(R.dimen.add_sub_play_state_size);
        addLayout = findView(R.id.cover_add_layout);
        addVideoLayout = findView(R.id.add_video_layout);
        playStateView = (ImageView) findView(R.id.ivPlayerState);
        timelineView = (TimelineHorizontalScrollView) findView(R.id.priview_sticker_line);
        thumbLines = (ThumbNailLines) findView(R.id.subline_view);
        player.addPlayerListener(playerCallback);
        progressText = (TextView) findView(R.id.split_item_progress);
        endText = (TextView) findView(R.id.tvEnd);
        return rootView;
    }

    /**
     * thumbLines may be null if no view was ever created, hence the check before resetting it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (thumbLines != null) {
            thumbLines.reset();
        }
        rootView = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        player.removePlayerListener(playerCallback);
    }

    /**
     * Starts on the cover panel with labels taken from the player's current state. Listeners are
     * bound last, after every view they use has been found.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showCoverPanel();
        setProgressText(player.getCurrentPosition());
        setEndTimeText(player.getDuration());
        TextView tvTitle = (TextView) findView(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.cover);
        findView(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDelete();
                }
            }
        });
        bindListeners();
    }

    /**
     * Returns -1 when back is handled here. From the frame picker it returns to the cover panel
     * and re-reports the stored cover, since entering the picker reported null. Otherwise a
     * changed cover opens the confirm dialog. With no change it restores the original caption and
     * leaves.
     */
    @Override
    public int handleBack() {
        if (isAddVideoShown()) {
            showCoverPanel();
            pausePlayback();
            if (captionStore.getCoverCaption() != null && listener != null) {
                listener.onCoverChanged(captionStore.getCoverCaption().getPath());
            }
            return -1;
        }
        // && binds tighter than ||, so this covers an original cover that differs from the current
        // one, or no original but a current cover.
        if (originalCaption != null && !originalCaption.equals(captionStore.getCoverCaption()) || originalCaption == null && captionStore.getCoverCaption() != null) {
            showCancelDialog();
            return -1;
        }
        captionStore.setCoverCaption(originalCaption);
        player.onBack();
        return super.handleBack();
    }

    /**
     * onCoverChanged receives a saved file path, the stored cover's path on leaving the frame
     * picker, or null when the frame picker opens.
     */
    public interface CoverListener {
        void onCoverChanged(String path);

        void onDelete();
    }
}
