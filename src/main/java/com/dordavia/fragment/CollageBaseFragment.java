/*
 * Provides the shared base for a picture-in-picture overlay editor that sits on a video timeline.
 * It keeps the overlays in a CollageStore, shows them in a horizontal RecyclerView and on a
 * ThumbNailLines strip inside a scrollable timeline, and places a MediaTransformView over the
 * preview for whichever overlay lies under the playhead. Player progress, timeline scrolls and
 * list scrolls all lead to seekAndUpdate or showTime and then to updateCollageSelection, which
 * picks the overlay at that time and attaches its transform view. Touch, rotate and flip actions
 * write angle, rectangle and flip type back into the overlay's MediaObject and refresh the
 * player's editor. Subclasses supply playback start, removal, selection, completion and the
 * gallery callbacks; onAttach, onCreateView, onViewCreated and onDestroyView must run in that
 * order because each relies on objects the one before set up.
 */
package com.dordavia.fragment;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.lib.ui.ExtButton;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.dordavia.EventReporter;
import com.dordavia.PlaybackBase;
import com.dordavia.PlayerController;
import com.dordavia.R;
import com.dordavia.VideoEditActivity;
import com.dordavia.adapter.CollageAdapter;
import com.dordavia.listener.OnItemClickListener;
import com.dordavia.listener.SceneListProvider;
import com.dordavia.EditDataManager;
import com.dordavia.model.CollageInfo;
import com.dordavia.model.EventRecord;
import com.dordavia.model.MediaItem;
import com.dordavia.data.collage.CollageStore;
import com.dordavia.ui.DragBorderLineView;
import com.dordavia.ui.MediaTransformView;
import com.dordavia.ui.ScrollLayout;
import com.dordavia.ui.SubInfo;
import com.dordavia.ui.SubtitleThumbNailListener;
import com.dordavia.ui.edit.ThumbNailLines;
import com.dordavia.utils.CollageInfoUtils;
import com.dordavia.utils.ScrollPlaybackSync;
import com.dordavia.utils.TimeFormatter;
import com.dordavia.utils.TimeUtils;
import com.dordavia.videoeditor.widgets.TimelineHorizontalScrollView;
import com.dordavia.videoeditor.widgets.TimelineScrollListener;
import com.dordavia.videoeditor.widgets.TimelineTouchListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public abstract class CollageBaseFragment extends TitleBarFragment
        implements View.OnClickListener {
    protected CollageAdapter adapter;
    /**
     * Player duration in milliseconds, read again in onViewCreated and on each onPrepared;
     * timeToPixel divides by it, and the fast-forward button and thumbnail layout use it.
     */
    protected int mediaDuration = 1000;
    /**
     * Built in onCreateView around the list held by EditDataManager; every selection, drag and
     * removal goes through it.
     */
    protected CollageStore collageList;
    /**
     * Holds an overlay id, not a list position, with -1 meaning none; getCollageIndex turns it
     * into a position.
     */
    protected int selectedIndex = -1;
    protected CollageFragment.CollageListener collageListener;
    protected PlayerController player;
    /**
     * If any of these four flags is true, selectCollageAt returns at once, so the selection stays
     * as it is during seeks, the add flow and timeline drags.
     */
    protected boolean seekPending = false;
    protected boolean pipAdding = false;
    protected boolean dragging = false;
    protected FrameLayout previewContainer;
    protected MediaTransformView transformView;
    protected MediaObject mediaObject;
    protected DragBorderLineView dragBorderLine;
    /**
     * The last angle and source rectangle taken from the transform view during a move, kept in
     * step with the MediaObject.
     */
    protected int showAngle;
    protected RectF showRectF;
    /**
     * The overlay whose transform view is attached; getSelectedInfo returns this field, not
     * selectedInfo.
     */
    protected CollageInfo currentInfo;
    protected boolean editing = false;
    /**
     * Copies of each overlay made with the CollageInfo copy constructor when the view is created,
     * so the state from before any edits is kept apart from the live list.
     */
    protected List<CollageInfo> originalList = new ArrayList<>();
    VideoEditActivity editActivity;
    protected SceneListProvider sceneHost;
    protected boolean playing = false;
    /**
     * Posted to the timeline in onViewCreated so that it runs after layout; it pushes every
     * overlay into the strip and the adapter, then clears adjusting and the selection.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            syncCollageList();
            adjusting = false;
            selectedIndex = -1;
        }
    };
    /**
     * Seek target for later onPrepared calls when no overlay is current; finishEdit sets it back
     * to 0.
     */
    protected int originalPosition = 0;
    protected TimelineHorizontalScrollView timelineScroll;
    protected ThumbNailLines thumbNailLines;
    private ScrollPlaybackSync autoScroller;
    private RecyclerView recyclerView;
    protected boolean subtitleEditing = false;
    protected boolean adjusting = false;
    /**
     * Set in onViewCreated; each logged event reports the milliseconds since then as time_spent.
     */
    long openTimeMillis = 0L;
    protected ScrollLayout scrollLayout;
    private DisplayMetrics metrics;
    protected ViewGroup addLayout;
    protected RelativeLayout tempBar;
    protected ViewGroup mediaPanel;
    /**
     * Set when a list item is tapped and cleared when the add flow starts or the selection is
     * reset.
     */
    protected CollageInfo selectedInfo = null;
    /**
     * Lets the first onPrepared after view creation pass without a seek; later ones seek to the
     * overlay start or originalPosition.
     */
    private boolean firstPrepared = false;
    private View mediaTypeLayout;
    private View recycleParent;
    private RadioGroup formatGroup;
    private RadioButton videoRadio;
    private RadioButton photoRadio;
    private GalleryFragment galleryFragment;
    private TextView titleText;
    private View wordHintView;
    private LinearLayout timeLayout;
    private TextView tvProgress;
    private TextView tvDuration;
    private ImageView fastForwardBtn;
    private ImageView fastBackwardBtn;
    private ImageView ivPlayerState;
    private LinearLayout subtitlelineMedia;
    private Button btnAdd;
    private ExtButton btnEdit;
    private ExtButton btnDel;
    private TextView addedText;
    /**
     * Height in pixels; onCreateView divides it by the parent height to get the ScrollLayout's
     * default fraction, so setDefaultHeight only takes effect when called before that.
     */
    private int collageHeight = 500;
    /**
     * 0 selects the video tab and 1 the photo tab; it persists across gallery openings while the
     * fragment lives.
     */
    private int galleryTab = 0;
    private TimelineScrollListener timelineListener = new TimelineScrollListener() {
        private int getCurrentTime() {
            // Until the first onScrollEnd sets dirty (onCreateView clears it), the time comes from
            // the player; after that it comes from the timeline's scroll progress.
            return dirty ? timelineScroll.getProgress() : player.getCurrentPosition();
        }

        @Override
        public void onScroll(View v, int oldX, int oldY, boolean fromUser) {
            // Clamped into 0..duration; with a 10000 ms clip, a progress of -30 gives 0 and 10040
            // gives 10000.
            int current = Math.max(0, Math.min(player.getDuration(), getCurrentTime()));
            // Because && binds tighter than ||, this seeks for any programmatic scroll, and for a
            // user scroll only when no thumb is pressed and the player is paused, so a scroll
            // during playback or a handle drag does not fight the player.
            if (!fromUser || thumbNailLines.getPressedThumb() == 0 && !player.isPlaying()) {
                player.seekTo(current);
                updateCollageSelection(current);
            }
            showTime(current);

            // Overlay ranges are in seconds and the position is in milliseconds, so the position
            // is converted before comparing; the transform view is hidden whenever the playhead is
            // outside the overlay's range.
            if (mediaObject != null && transformView != null) {
                if (TimeUtils.msToSeconds(current) < mediaObject.getTimelineFrom()
                        || TimeUtils.msToSeconds(current) > mediaObject.getTimelineTo()) {
                    transformView.setVisibility(View.GONE);
                } else {
                    transformView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onScrollStart(View v, int oldX, int oldY, boolean fromUser) {
            // Unlike onScroll and onScrollEnd, the time is not clamped here; a seek at scroll
            // start also pauses playback so the scroll controls the position.
            int current = getCurrentTime();
            if (!fromUser || (thumbNailLines.getPressedThumb() == 0 && !player.isPlaying())) {
                player.seekTo(current);
                updateCollageSelection(current);
                pausePlayer();
            }
            showTime(current);
        }

        @Override
        public void onScrollEnd(View v, int oldX, int oldY, boolean fromUser) {
            int current = getCurrentTime();
            current = Math.max(0, Math.min(player.getDuration(), current));
            if (!fromUser || (thumbNailLines.getPressedThumb() == 0 && !player.isPlaying())) {
                player.seekTo(current);
                updateCollageSelection(current);
            }
            showTime(current);
            if (mediaObject != null && transformView != null) {
                if (TimeUtils.msToSeconds(current) < mediaObject.getTimelineFrom()
                        || TimeUtils.msToSeconds(current) > mediaObject.getTimelineTo()) {
                    transformView.setVisibility(View.GONE);
                } else {
                    transformView.setVisibility(View.VISIBLE);
                }
            }
            // Once set, getCurrentTime reads the timeline rather than the player for every later
            // scroll event.
            if (!dirty) {
                dirty = true;
            }
            // Clears the flag that blocks selectCollageAt, so the overlay under the final position
            // can be selected again.
            dragging = false;
        }
    };

    /**
     * Replaces any current transform view with a new one for the overlay whose MediaObject is
     * already in mediaObject; callers must set that field first, as selectCollageAt does.
     */
    void attachCollageView(CollageInfo collageInfo) {
        if (transformView != null) {
            previewContainer.removeView(transformView);
            transformView.recycle();
            transformView = null;
        }
        int[] dst = new int[]{previewContainer.getWidth(), previewContainer.getHeight()};
        // The stored show rectangle holds fractions of the preview size; with a 1080x1920
        // container, a left of 0.25 and a top of 0.5 become 270 and 960 pixels.
        RectF rect = mediaObject.getShowRectF();
        Rect src = new Rect((int) (rect.left * dst[0]), (int) (rect.top * dst[1]),
                (int) (rect.right * dst[0]), (int) (rect.bottom * dst[1]));
        // The view takes the negated show angle, the same sign convention that onTouchMove and
        // rotateCollage read back.
        transformView = new MediaTransformView(previewContainer.getContext(),
                -mediaObject.getShowAngle(), dst, src, FlipType.FLIP_TYPE_NONE);
        transformView.setControl(true);
        transformView.setDeleteControl(true);
        transformView.setFlipControl(true);
        // The view's delete control goes through the subclass's removeCollage, the same path the
        // delete and cancel buttons use.
        transformView.setDelListener(new MediaTransformView.DeleteListener() {
            @Override
            public void onDelete(MediaTransformView view) {
                removeCollage(view);
            }
        });
        transformView.setTouchListener(new MediaTransformView.TouchListener() {
            private int lastX = 0;
            private int lastY;
            private long lastVibrateTime = 0;
            // Both the snap distance to the centre lines and the minimum move before another
            // vibration are 10 dp.
            private final int snapDistance = CoreUtils.dpToPixel(10.0F);

            @Override
            public void onTouchDown() {
                // Hides both guide lines at the start of each touch so the lines from an earlier
                // gesture do not stay on screen.
                if (dragBorderLine != null) {
                    dragBorderLine.showVerticalLine(false);
                    dragBorderLine.showHorizontalLine(false);
                }
            }

            @Override
            public void onTouchMove() {
                try {
                    RectF showRect = transformView.getSrcRectF();
                    if (dragBorderLine != null) {
                        int previewWidth = previewContainer.getWidth();
                        Point center = transformView.getCenter();

                        // 横向吸附检测
                        boolean horizontalSnap = Math.abs(center.x - previewWidth / 2) < snapDistance;
                        dragBorderLine.showVerticalLine(horizontalSnap);

                        // 纵向吸附检测
                        boolean verticalSnap = Math.abs(center.y - previewContainer.getHeight() / 2) < snapDistance;
                        dragBorderLine.showHorizontalLine(verticalSnap);

                        // 震动反馈（需要时间间隔和方向移动检测）
                        boolean isSnapped = horizontalSnap || verticalSnap;
                        // Vibrates at most once per second, and only if the centre has moved more
                        // than the snap distance from where the last vibration happened; both
                        // start at 0, so the first snap near the top-left corner may not vibrate.
                        if (isSnapped && (System.currentTimeMillis() - lastVibrateTime > 1000) &&
                                (Math.abs(lastX - center.x) > snapDistance || Math.abs(lastY - center.y) > snapDistance)) {
                            lastVibrateTime = System.currentTimeMillis();
                            lastX = center.x;
                            lastY = center.y;

                            // 确保在Activity有效时才进行震动
                            if (getHostActivity() != null) {
                                Vibrator vibrator = (Vibrator) getHostActivity().getSystemService(Context.VIBRATOR_SERVICE);
                                // Vibrates for 50 ms.
                                vibrator.vibrate(50L);
                            }
                        }
                    }

                    // Copies rectangle, angle and flip into the MediaObject on every move, so the
                    // rendered output follows the finger, not just the on-screen view.
                    showRectF = showRect;
                    showAngle = -(int) transformView.getRotateAngle();
                    mediaObject.setShowAngle(showAngle);
                    mediaObject.setShowRectF(showRect);
                    mediaObject.setFlipType(transformView.getFlipType());
                    // Playback is paused first so the preview refreshed below shows the frame
                    // being edited.
                    if (player.isPlaying()) {
                        pausePlayer();
                    }
                    // Both refreshes are needed: the MediaObject takes on its new geometry and the
                    // editor redraws the preview with it.
                    mediaObject.refresh();
                    player.getEditor().refresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        previewContainer.addView(transformView);
        // The view id becomes the overlay's sub-info id when one exists, which ties the view to
        // its entry on the strip.
        if (collageInfo != null && collageInfo.getSubInfo() != null) {
            transformView.setId(collageInfo.getSubInfo().getId());
        }
    }

    public void showActivityBar() {
        // Does nothing unless the host is a VideoEditActivity.
        if (getHostActivity() instanceof VideoEditActivity) {
            ((VideoEditActivity) getHostActivity()).showBottomMenu();
        }
    }

    /**
     * Rebuilds the strip's sub-info list in store order and resets the adapter's data, passing -1,
     * the same value resetSelection gives setChecked.
     */
    public void syncCollageList() {
        ArrayList<SubInfo> subtitle = new ArrayList<>();
        int i = 0;
        for (int size = collageList.getList().size(); i < size; i++) {
            CollageInfo overlayItem = collageList.getList().get(i);
            subtitle.add(overlayItem.getSubInfo());
        }
        thumbNailLines.setSubInfos(subtitle);
        adapter.setData(collageList.getList(), -1);
    }

    boolean isMediaPanelVisible() {
        return mediaPanel != null && mediaPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Ends the current edit; the overlay is always dropped from the store and the strip, but
     * CollageInfoUtils.remove and the editor refresh run only when applyChanges is true.
     */
    void finishEdit(boolean applyChanges) {
        removeCollageView();
        if (currentInfo != null) {
            collageList.remove(currentInfo);
            thumbNailLines.removeSub(currentInfo.getSubInfo().getId());
            if (applyChanges) {
                CollageInfoUtils.remove(currentInfo);
                player.getEditor().refresh();
            }
            currentInfo = null;
        }
        thumbNailLines.hideSelection();
        originalPosition = 0;
        setBusy(false);
        resetAfterDelete();
        exitToMain();
        com.alvaza.base.lib.utils.LogUtil.e("LogEvent", "Tada");
        busy = false;
        // Posted so the scroll runs after the views settle, bringing the timeline back to the
        // player's position.
        timelineScroll.post(new Runnable() {
            @Override
            public void run() {
                timelineScroll.scrollToX(timeToPixel(player.getCurrentPosition()), false);
            }
        });
    }

    /**
     * Removes the view from the container before recycling it, so no recycled view is left
     * attached.
     */
    void removeCollageView() {
        if (transformView != null) {
            previewContainer.removeView(transformView);
            transformView.recycle();
            transformView = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must implement PlayerController and the host activity SceneListProvider;
        // otherwise these casts throw ClassCastException.
        player = (PlayerController) context;
        sceneHost = (SceneListProvider) getHostActivity();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
        // Makes timelineListener read the player's position until the user finishes a first
        // scroll.
        dirty = false;
        collageList = new CollageStore(EditDataManager.getInstance().getCollageList());
        rootView = inflater.inflate(R.layout.fragment_collage_layout, container, false);
        editActivity = (VideoEditActivity) getHostActivity();
        selectedIndex = -1;
        scrollLayout = (ScrollLayout) findView(R.id.collageScrollLayout);
        // Both container and its parent must be non-null, and the parent must have a visible
        // height, since the default height divides by it.
        container.getGlobalVisibleRect(new Rect());
        Rect parentRect = new Rect();
        ((ViewGroup) container.getParent()).getGlobalVisibleRect(parentRect);
        // The collapsed height is a fraction of the parent; with 500 px and a 2000 px parent, 0.25
        // is passed.
        scrollLayout.setDefaultHeight(collageHeight / (float) parentRect.height());
        addedText = (TextView) findView(R.id.tvAdded);
        addedText.setVisibility(View.GONE);

        busy = false;

        addLayout = (ViewGroup) findView(R.id.add_layout);
        mediaPanel = (ViewGroup) findView(R.id.fragmentParents);
        firstPrepared = false;
        metrics = CoreUtils.getMetrics();
        wordHintView = findView(R.id.word_hint_view);
        tvProgress = (TextView) findView(R.id.tvAddProgress);
        timeLayout = (LinearLayout) findView(R.id.llTime);
        fastBackwardBtn = (ImageView) findView(R.id.btn_fast_start);
        fastForwardBtn = (ImageView) findView(R.id.btn_fast_end);
        tvDuration = (TextView) findView(R.id.tv_total_duration);
        ivPlayerState = (ImageView) findView(R.id.ivPlayerState);
        timelineScroll = (TimelineHorizontalScrollView) findView(R.id.priview_subtitle_line);
        subtitlelineMedia = (LinearLayout) findView(R.id.subtitleline_media);
        thumbNailLines = (ThumbNailLines) findView(R.id.subline_view);
        thumbNailLines.setEnableAnim(false);
        thumbNailLines.setEnableRepeat(true);
        thumbNailLines.setScrollView(timelineScroll);
        btnAdd = (Button) findView(R.id.preview_add);
        btnEdit = (ExtButton) findView(R.id.btn_edit_item);
        btnDel = (ExtButton) findView(R.id.btn_del_item);
        titleText = (TextView) findView(R.id.tvTitle);

        // Registered here and unregistered in onDestroyView, so player callbacks reach this
        // fragment only while its view exists.
        player.registerListener(playerListener);

        setPreviewClickListeners();
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_pip_add);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new CollageAdapter(addedText, collageList.getList());
        adapter.setHintView(titleText);
        recyclerView.setAdapter(adapter);
        // When the list scrolls, the player and timeline seek to the matching time with fromUser
        // true, which stops showTimeAndScroll from re-centring the list the user is moving.
        autoScroller = new ScrollPlaybackSync(recyclerView, layoutManager, adapter, new ScrollPlaybackSync.ProgressListener() {
            @Override
            public void onProgress(int position) {
                PlaybackBase playback = player;
                if (playback != null) {
                    playback.seekTo(position);
                }
                seekAndUpdate(position, true);
            }
        });
        autoScroller.attach();
        mediaTypeLayout = findView(R.id.mediaTypeLayout);
        recycleParent = findView(R.id.recycleParent);
        formatGroup = (RadioGroup) findView(R.id.rgFormat);
        videoRadio = (RadioButton) findView(R.id.rbVideo);
        photoRadio = (RadioButton) findView(R.id.rbPhoto);
        tempBar = (RelativeLayout) findView(R.id.tmpBar);

        refreshControls();
        // The snapshot is rebuilt each time the view is created, holding copies rather than the
        // live objects.
        originalList.clear();
        for (CollageInfo temp : collageList.getList()) {
            originalList.add(new CollageInfo(temp));
        }
        tvDuration.setText(TimeFormatter.format(player.getDuration(), true, true));
        tvDuration.setText(TimeFormatter.format(player.getDuration(), true, true));
        fastBackwardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.pause();
                }

                // The jump to the start lands 50 ms in, not at 0.
                int i = 50;
                scrollTimelineTo(timeToPixel(i));
                showTime(i);
            }
        });
        fastForwardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.pause();
                }

                // The timeline scrolls to the end pixel while the label shows 50 ms before the
                // end, for example 9950 for a 10000 ms clip.
                scrollTimelineTo(timeToPixel(mediaDuration));
                showTime(mediaDuration - 50);
            }
        });
        // Cancel and confirm go through the title-bar handlers, onLeftClick and onRightClick.
        findView(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftClick();
            }
        });
        findView(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick();
            }
        });
        // Confirm starts disabled and grey until a subclass turns it on.
        setSureEnabled(false);
        // Selects whatever overlay lies under the current position before the panel is shown.
        updateCollageSelection(player.getCurrentPosition());
        hideMediaPanel();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        galleryFragment = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registrations made in onCreateView and setupListeners, so no callbacks reach
        // views that no longer exist.
        autoScroller.detach();
        player.unregisterListener(playerListener);
        timelineScroll.removeScrollListener(timelineListener);
        thumbNailLines.setSubtitleThumbNailListener(null);
        galleryFragment = null;
        if (previewContainer != null) {
            // removeAllViewsInLayout takes the views out without requesting a new layout pass; the
            // transform view is then recycled on its own.
            previewContainer.removeAllViewsInLayout();
        }

        if (transformView != null) {
            transformView.recycle();
            transformView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (ivPlayerState != null) {
            // Resets the play icon on pause; the player state itself is not changed here.
            ivPlayerState.setImageResource(R.drawable.edit_music_play);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        openTimeMillis = Calendar.getInstance().getTimeInMillis();
        // The timeline and strip are set up with the duration known at this point; onPrepared
        // updates it later.
        mediaDuration = player.getDuration();
        timelineScroll.setCanTouch(true);
        thumbNailLines.setCantouch(true);
        thumbNailLines.setMoveItem(true);
        thumbNailLines.setNeedOverall(true);
        thumbNailLines.setSceneList(sceneHost.getSceneList());

        if (smallFunction) {
            ivPlayerState.setVisibility(View.VISIBLE);
            thumbNailLines.refreshScenes();
        }

        titleText.setVisibility(View.GONE);
        titleText.setText("");
        setupThumbnailLayoutHelper();

        int currentPosition = player.getCurrentPosition();
        // The pre-scroll offset is set before the first time display so the timeline opens at the
        // player's current position.
        timelineScroll.setPreScrollX(timeToPixel(currentPosition));
        showTimeAndScroll(currentPosition, false);
        timelineScroll.post(new Runnable() {
            @Override
            public void run() {
                wordHintView.setVisibility(View.GONE);
            }
        });
        // Queued after the hint-hiding runnable, so both run after layout and in that order.
        timelineScroll.post(refreshTask);
        // Listeners are attached last, once the timeline and strip are configured, so early scroll
        // events do not reach a half-built view.
        setupListeners();
    }

    /**
     * Returns from editing: re-enables the host menu, pauses, shows the list again and reselects
     * at the current position.
     */
    public void onEditResume() {
        if (hostListener != null) {
            hostListener.setMenuEnabled(true);
        }

        pausePlayer();
        editing = false;
        recyclerView.setVisibility(View.VISIBLE);
        seekToPosition(player.getCurrentPosition());
    }

    /**
     * Keeps the play/pause icon in step with the player; callers use these instead of calling the
     * player directly.
     */
    void pausePlayer() {
        player.pause();
        ivPlayerState.setImageResource(R.drawable.edit_music_play);
    }

    void startPlayer() {
        player.start();
        ivPlayerState.setImageResource(R.drawable.edit_music_pause);
    }

    /**
     * Collapses the panel, drops the gallery child fragment and restores the add bar and the
     * activity's bottom menu.
     */
    void exitToMain() {
        scrollLayout.setExpanded(false, getContext(), false);
        removeChildFragment(galleryFragment);
        updateEmptyState();
        mediaTypeLayout.setVisibility(View.GONE);
        mediaPanel.setVisibility(View.GONE);
        addLayout.setVisibility(View.VISIBLE);
        showActivityBar();
    }

    void refreshControls() {
        updateEmptyState();
        // When the bottom menu is meant to be hidden, the title bar's buttons and the title text
        // are hidden as well.
        if (bottomMenuGone) {
            findView(R.id.btnLeft).setVisibility(View.GONE);
            findView(R.id.btnRight).setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
        }
    }

    /**
     * Each string argument is added only when it is non-empty, and adjustments only when both
     * positions are; any exception, including a null argument, is swallowed and no event is
     * logged.
     */
    public void reportEvent(final String component_action, final String action, final String component_category, final String component_item_selected, String transition_time, String initialPosition, String finalPosition) {
        try {
            EventRecord mp = new EventRecord();
            mp.setScreenName("video_editor_activity");
            JSONObject json = new JSONObject();
            json.put("component_name", "PIP");
            if (!(component_action.equalsIgnoreCase(""))){
                json.put("component_action", component_action);
            }
            if (!(action.equalsIgnoreCase(""))){
                json.put("action", action);
            }
            if (!(component_category.equalsIgnoreCase(""))){
                json.put("component_category", component_category);
            }
            if (!(component_item_selected.equalsIgnoreCase(""))){
                json.put("component_item_selected", component_item_selected);
            }
            if (!(transition_time.equalsIgnoreCase(""))){
                json.put("transition time", "" + transition_time);
            }
            if (!initialPosition.equalsIgnoreCase("") && !finalPosition.equalsIgnoreCase("")){
                JSONObject adjustmentObj = new JSONObject();
                adjustmentObj.put("before", initialPosition);
                adjustmentObj.put("after", finalPosition);
                json.put("adjustments", adjustmentObj);
            }
            // Milliseconds since the view was created, from openTimeMillis.
            json.put("time_spent", (Calendar.getInstance().getTimeInMillis() - openTimeMillis));
            json.put("clip_index", Integer.toString(editActivity.getCurrentClipIndex()));

            mp.setData(json.toString());
            Log.e("LogEvent", json.toString());
            EventReporter.getInstance().logEvent(getContext(), mp);
        } catch (Exception e) {
        }
    }

    /**
     * With a show angle of 270, (270 + 90) % 360 is 0, so the view is set to 0 and 0 is stored;
     * from 90 the view gets -180 and 180 is stored.
     */
    public void rotateCollage() {
        // The show angle grows by 90, within 0..270; the view takes it negated, and its angle is
        // stored back negated, the same convention used in onTouchMove.
        transformView.setAngle(-((mediaObject.getShowAngle() + 90) % 360));
        mediaObject.setShowAngle(-(int) transformView.getRotateAngle());
        mediaObject.refresh();
        player.getEditor().refresh();
    }

    // When the item is turned sideways, the flip axes on screen are swapped
    public void flipHorizontal() {
        // isAngleUpright returns true near 90 or 270 degrees; in that case this button toggles the
        // vertical flip bit (NONE becomes VERTICAL, HORIZONTAL becomes VERTICAL_HORIZONTAL),
        // otherwise it toggles the horizontal bit.
        boolean sideways = isAngleUpright();
        FlipType flipType = transformView.getFlipType();
        if (sideways) {
            if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                transformView.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
            } else if (flipType == FlipType.FLIP_TYPE_HORIZONTAL) {
                transformView.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
            } else if (flipType == FlipType.FLIP_TYPE_VERTICAL) {
                transformView.setFlipType(FlipType.FLIP_TYPE_NONE);
            } else {
                transformView.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
            }
        } else {
            if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                transformView.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
            } else if (flipType == FlipType.FLIP_TYPE_VERTICAL) {
                transformView.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
            } else if (flipType == FlipType.FLIP_TYPE_HORIZONTAL) {
                transformView.setFlipType(FlipType.FLIP_TYPE_NONE);
            } else {
                transformView.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
            }
        }
        // The flip is read back from the view so the MediaObject always matches what is on screen,
        // then the preview is refreshed.
        mediaObject.setFlipType(transformView.getFlipType());
        mediaObject.refresh();
        player.getEditor().refresh();
    }

    /**
     * Mirrors flipHorizontal: near 90 or 270 degrees it toggles the horizontal bit, otherwise the
     * vertical bit, so the flip follows the screen axis.
     */
    public void flipVertical() {
        boolean sideways = isAngleUpright();
        FlipType flipType = transformView.getFlipType();
        if (sideways) {
            if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                transformView.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
            } else if (flipType == FlipType.FLIP_TYPE_VERTICAL) {
                transformView.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
            } else if (flipType == FlipType.FLIP_TYPE_HORIZONTAL) {
                transformView.setFlipType(FlipType.FLIP_TYPE_NONE);
            } else {
                transformView.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
            }
        } else {
            if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                transformView.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
            } else if (flipType == FlipType.FLIP_TYPE_HORIZONTAL) {
                transformView.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
            } else if (flipType == FlipType.FLIP_TYPE_VERTICAL) {
                transformView.setFlipType(FlipType.FLIP_TYPE_NONE);
            } else {
                transformView.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
            }
        }
        mediaObject.setFlipType(transformView.getFlipType());
        mediaObject.refresh();
        player.getEditor().refresh();
    }

    public void setSureEnabled(boolean sure) {
        if (sure) {
            findView(R.id.btnSure).setEnabled(true);
            // mutate gives this button its own drawable state, so the colour filter does not
            // change other users of ic_check; white means enabled and grey disabled.
            Drawable drawable = getResources().getDrawable(R.drawable.ic_check).mutate();
            drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_IN);
            ((Button) findView(R.id.btnSure)).setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        } else {
            findView(R.id.btnSure).setEnabled(false);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_check).mutate();
            drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.grey), PorterDuff.Mode.SRC_IN);
            ((Button)findView(R.id.btnSure)).setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
    }

    public void setDragBorderLineView(DragBorderLineView dragBorderLine) {
        this.dragBorderLine = dragBorderLine;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    abstract void startPlayback(boolean playWhenReady, int position);

    abstract void onPreviewClicked();

    abstract boolean removeCollage(MediaTransformView view);

    abstract void onCollageSelected(int collageIndex);

    abstract void completeAdd();

    abstract GalleryFragment.MediaListener getVideoCallback();

    abstract GalleryFragment.MediaListener getPhotoCallback();

    /**
     * Set false when the view is created and when an edit finishes; subclasses can set it through
     * setBusy.
     */
    protected boolean busy = false;

    private void showTime(int progress) {
        showTimeAndScroll(progress, false);
    }

    // 更新显示并判断是否需要滚动
    private void showTimeAndScroll(int progress, boolean fromUser) {
        if (progress < 0) {
            progress = 0;
        }
        String duration = TimeFormatter.format(progress, true, true);
        tvProgress.setText(duration);
        thumbNailLines.setDuration(progress);
        int currentIndex = adapter.getIndexAt(progress);
        if (currentIndex != lastTrackIndex) {
            if (!fromUser) {
                BaseFragment.scrollToCenter(currentIndex, recyclerView);
            }
            lastTrackIndex = currentIndex;
        }
    }

    // 记录上一次可视区内 track 的索引
    private int lastTrackIndex = 0;

    /**
     * The reverse, trim, volume and speed tools are disabled for images.
     */
    private void disablePreviewTools() {
        findView(R.id.preview_reverse).setEnabled(false);
        findView(R.id.preview_trim).setEnabled(false);
        findView(R.id.preview_volume).setEnabled(false);
        findView(R.id.preview_speed).setEnabled(false);
    }

    private void setupListeners() {
        if (btnEdit != null) {
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit button's text tells the modes apart: "edit" starts editing the
                    // selected overlay and "cancel" removes it through removeCollage.
                    subtitleEditing = false;
                    pausePlayer();
                    String operation = btnEdit.getText().toString();
                    if (getString(R.string.edit).equals(operation)) {
                        if (mediaObject == null) {
                            return;
                        }

                        editing = true;
                        // If the view is hidden because the playhead is outside the overlay, this
                        // seeks 10 ms past its start; an overlay starting at 2.0 s gives 2000 ms
                        // and a seek to 2010.
                        if (transformView != null && transformView.getVisibility() == View.GONE) {
                            int currentPosition = player.getCurrentPosition();
                            int a = TimeUtils.secondsToMs(mediaObject.getTimelineFrom());
                            int b = TimeUtils.secondsToMs(mediaObject.getTimelineTo());
                            if (currentPosition < a || currentPosition > b) {
                                int i = 10 + a;
                                player.seekTo(i);
                                seekAndUpdate(i, false);
                            }
                        }

                        // The list is hidden and the host menu disabled for the whole edit;
                        // onEditResume undoes both.
                        recyclerView.setVisibility(View.INVISIBLE);
                        if (hostListener != null) {
                            hostListener.setMenuEnabled(false);
                        }

                        if (collageListener != null) {
                            collageListener.onSelectionChanged(mediaObject, true);
                        }

                        return;
                    } else if (getString(R.string.cancel).equals(operation)) {
                        removeCollage(transformView);
                    }
                }
            });
        }
        if (btnAdd != null) {
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        EventRecord mp = new EventRecord();
                        mp.setScreenName("video_editor_activity");
                        JSONObject json = new JSONObject();
                        json.put("component_name", "PIP");
                        json.put("component_action", "add_button_clicked");
                        json.put("action", "try");
                        json.put("time_spent", (Calendar.getInstance().getTimeInMillis() - openTimeMillis));
                        json.put("clip_index", Integer.toString(editActivity.getCurrentClipIndex()));
                        mp.setData(json.toString());
                        Log.e("LogEvent", json.toString());
                        EventReporter.getInstance().logEvent(getContext(), mp);
                    } catch (Exception e) {
                    }

                    // No more than two overlays can exist, and a third add is refused with a
                    // toast; completing an edit is not an add.
                    if (collageList != null && collageList.getList().size() >= 2
                            && btnAdd.getText().toString().equals(getString(R.string.pip))) {
                        showToast(getString(R.string.error_effect));
                        return;
                    }

                    // The add button's text sets the mode: "pip" starts a new overlay and
                    // "complete" finishes one.
                    String operation = btnAdd.getText().toString();
                    pausePlayer();
                    if (operation.equals(getString(R.string.pip))) {
                        // Clears every selection field and sets pipAdding, which stops
                        // selectCollageAt from reattaching an overlay while the gallery is open.
                        startPlayback(true, 0);
                        currentInfo = selectedInfo = null;
                        mediaObject = null;
                        selectedIndex = -1;
                        removeCollageView();
                        pipAdding = true;
                        showGallery();
                        return;

                    } else if (operation.equals(getString(R.string.complete))) {
                        com.alvaza.base.lib.utils.LogUtil.e("LogEvent", "add2");
                        onCompleteClicked();
                    }
                }
            });
        }

        thumbNailLines.setSubtitleThumbNailListener(new SubtitleThumbNailListener() {
            // State kept across one drag: the strip index, the new range in milliseconds, the
            // previous start for the direction arrows, and whether the whole item moved.
            int subIndex;
            int timeFrom, timeTo;
            int prevTimeFrom;
            boolean fromChanged;

            @Override
            public void onDragStarted(int pos, int from, int to) {
                timeLayout.setVisibility(View.GONE);
                pausePlayer();

                // Saves the start from the previous drag before overwriting it, so the arrows
                // compare the new start with that one.
                prevTimeFrom = timeFrom;
                subIndex = pos;
                timeFrom = from;
                timeTo = to;
                fromChanged = false;
                int newPlayerPos = timelineScroll.getProgress();

                // Only video overlays are limited by source length; for images each handle moves
                // freely and only the player seeks.
                if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    SubInfo subinfo = collageList.get(pos).getSubInfo();
                    // When getPressedThumb returns 2 the end is checked; maxExtend is the source
                    // time left after the trim end, in timeline seconds. With intrinsic 10, trim
                    // end 8 and speed 2 it is 1 s, so an end 1.5 s past timelineTo is cut back to
                    // 1 s past it.
                    if (thumbNailLines.getPressedThumb() == 2) {
                        com.alvaza.base.lib.utils.LogUtil.e(fragmentName, " end ==>" + to + "，mMediaObject.getTimelineTo()==>" + mediaObject.getTimelineTo()
                                + "，mMediaObject.getIntrinsicDuration()==》" + mediaObject.getIntrinsicDuration() + "，mMediaObject.getTrimEnd()==>" + mediaObject.getTrimEnd());
                        float maxExtend = (mediaObject.getIntrinsicDuration() - mediaObject.getTrimEnd()) / mediaObject.getSpeed();
                        if (TimeUtils.msToSeconds(to) - mediaObject.getTimelineTo() > maxExtend) {
                            timeTo = TimeUtils.secondsToMs(maxExtend + mediaObject.getTimelineTo());
                            thumbNailLines.setCanFastMove(false);
                            thumbNailLines.updateSubTime(subinfo.getId(), subinfo.getTimelinefrom(), timeTo);
                        } else {
                            thumbNailLines.setCanFastMove(true);
                        }
                        player.seekTo(newPlayerPos);
                    } else if (thumbNailLines.getPressedThumb() == 1) {
                        float startOffset = (TimeUtils.msToSeconds(from) - mediaObject.getTimelineFrom()) * mediaObject.getSpeed() + mediaObject.getTrimStart();
                        if (startOffset < 0f) {
                            timeFrom = TimeUtils.secondsToMs(-mediaObject.getTrimStart() / mediaObject.getSpeed() + mediaObject.getTimelineFrom());
                            thumbNailLines.setCanFastMove(false);
                            thumbNailLines.updateSubTime(subinfo.getId(), timeFrom, subinfo.getTimelineTo());

                        } else {
                            thumbNailLines.setCanFastMove(true);
                        }
                        player.seekTo(newPlayerPos);
                    } else {
                        thumbDragging = true;
                        player.seekTo(newPlayerPos);
                        showTime(newPlayerPos);
                        fromChanged = true;
                        thumbNailLines.setCanFastMove(true);
                    }
                } else {
                    if (thumbNailLines.getPressedThumb() == 2) {
                        player.seekTo(newPlayerPos);
                    } else if (thumbNailLines.getPressedThumb() == 1) {
                        player.seekTo(newPlayerPos);
                    } else {
                        thumbDragging = true;
                        player.seekTo(newPlayerPos);
                        showTime(newPlayerPos);
                        fromChanged = true;
                    }
                }

                // Arrows show the drag direction only for whole-item moves; an unchanged start
                // shows neither.
                if (fromChanged) {
                    if (from > prevTimeFrom) {
                        findView(R.id.arrow_left).setVisibility(View.GONE);
                        findView(R.id.arrow_right).setVisibility(View.VISIBLE);
                    } else if (from < prevTimeFrom) {
                        findView(R.id.arrow_left).setVisibility(View.VISIBLE);
                        findView(R.id.arrow_right).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onDragPaused() {
                pausePlayer();
            }

            @Override
            public void onDragFinish() {
                timeLayout.setVisibility(View.VISIBLE);
                thumbDragging = false;
                pausePlayer();
                currentInfo = collageList.get(subIndex);
                mediaObject = currentInfo.getMediaObject();
                // A whole-item move keeps its length; the start is snapped by getCorrectTimeStamp
                // and both sub-info and MediaObject get the new range directly.
                if (fromChanged) {
                    timeFrom = player.getEditor().getCorrectTimeStamp(timeFrom);
                    player.seekTo(timelineScroll.getProgress());
                    findView(R.id.arrow_left).setVisibility(View.GONE);
                    findView(R.id.arrow_right).setVisibility(View.GONE);
                    currentInfo.getSubInfo().setTimeLine(timeFrom, timeTo);
                    currentInfo.getMediaObject().setTimelineRange(TimeUtils.msToSeconds(timeFrom), TimeUtils.msToSeconds(timeTo));
                } else {
                    // Repeats the start-of-drag limits on the final values, since the handle may
                    // have moved further during the drag.
                    if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                        float maxExtend = (mediaObject.getIntrinsicDuration() - mediaObject.getTrimEnd()) / mediaObject.getSpeed();
                        if (TimeUtils.msToSeconds(timeTo) - mediaObject.getTimelineTo() > maxExtend) {
                            timeTo = TimeUtils.secondsToMs(mediaObject.getTimelineTo() + maxExtend);
                        }
                        float fromDelta = TimeUtils.msToSeconds(timeFrom) - mediaObject.getTimelineFrom();
                        float startOffset = fromDelta * mediaObject.getSpeed() + mediaObject.getTrimStart();
                        if (startOffset < 0f) {
                            timeFrom = TimeUtils.secondsToMs((-mediaObject.getTrimStart() / mediaObject.getSpeed() + mediaObject.getTimelineFrom()));
                        }

                    }

                    // Handle edits go through updateMixInfo, unlike whole moves, after the start
                    // is snapped.
                    timeFrom = player.getEditor().getCorrectTimeStamp(timeFrom);
                    currentInfo.updateMixInfo(timeFrom, timeTo);
                }

                SubInfo subinfo = currentInfo.getSubInfo();
                // Updates the strip from the stored sub-info, not from the dragged values, then
                // persists the overlay through CollageInfoUtils.update.
                thumbNailLines.updateSubTime(subinfo.getId(), subinfo.getTimelinefrom(), subinfo.getTimelineTo());
                CollageInfoUtils.update(currentInfo);
                int current = player.getCurrentPosition();
                if (mediaObject != null && transformView != null) {
                    if (TimeUtils.msToSeconds(current) < mediaObject.getTimelineFrom()
                            || TimeUtils.msToSeconds(current) > mediaObject.getTimelineTo()) {
                        transformView.setVisibility(View.GONE);
                    } else {
                        transformView.setVisibility(View.VISIBLE);
                    }
                }

                seekToPosition(current);
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener<CollageInfo>() {
            @Override
            public void onItemClick(int i, final CollageInfo t) {
                selectedInfo = t;
                // Passes the overlay's id, not the list position given as i.
                onCollageSelected(t.getId());
            }
        });

        ivPlayerState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPreviewClicked();
            }
        });

        if (btnDel != null) {
            btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeCollage(transformView);
                }
            });
        }

        timelineScroll.addScrollListener(timelineListener);
        timelineScroll.setViewTouchListener(new TimelineTouchListener() {
            @Override
            public void onActionDown() {
                // Touch down and up both clamp the progress into the clip and update the time and
                // selection.
                int progress = timelineScroll.getProgress();
                int position = Math.max(0, Math.min(player.getDuration(), progress));
                showTime(position);
                updateCollageSelection(position);
            }

            @Override
            public void onActionMove() {

            }

            @Override
            public void onActionUp() {
                // finishScroll runs first so getProgress returns the final resting position.
                timelineScroll.finishScroll();
                int progress = timelineScroll.getProgress();
                int position = Math.max(0, Math.min(player.getDuration(), progress));
                showTime(position);
                updateCollageSelection(position);
            }
        });
    }

    private void enablePreviewTools() {
        findView(R.id.preview_reverse).setEnabled(true);
        findView(R.id.preview_trim).setEnabled(true);
        findView(R.id.preview_volume).setEnabled(true);
        findView(R.id.preview_speed).setEnabled(true);
    }

    private void setPreviewClickListeners() {
        findView(R.id.preview_filter).setOnClickListener(this);
        findView(R.id.preview_effect).setOnClickListener(this);
        findView(R.id.preview_edit).setOnClickListener(this);
        findView(R.id.preview_speed).setOnClickListener(this);
        findView(R.id.preview_reverse).setOnClickListener(this);
        findView(R.id.preview_trim).setOnClickListener(this);
        findView(R.id.preview_volume).setOnClickListener(this);
        findView(R.id.preview_rotate).setOnClickListener(this);
        findView(R.id.preview_flip_vertical).setOnClickListener(this);
        findView(R.id.preview_flip_horizontal).setOnClickListener(this);
        findView(R.id.preview_delete).setOnClickListener(this);
        findView(R.id.preview_anim).setOnClickListener(this);
        findView(R.id.preview_beauty).setOnClickListener(this);
    }

    private void hideMediaPanel() {
        mediaPanel.setVisibility(View.GONE);
        showActivityBar();
    }

    /**
     * Only in "pip" mode can a position block adding; in "complete" mode this always returns
     * false.
     */
    private boolean cannotAddAt(int position) {
        String currentOperation = btnAdd.getText().toString().trim();
        if (getString(R.string.pip).equals(currentOperation)) {
            if (!checkAddPosition(position, false)) {
                return true;
            }
        }
        return false;
    }

    private boolean checkAddPosition(int position, boolean toast) {
        int safePos = Math.max(position, 0);
        // No add inside the head part.
        final int headLimit = EditDataManager.getInstance().getHeadDuration();
        if (safePos < headLimit) {
            if (toast) {
                showToastRes(R.string.addecollage_video_head_failed);
            }
            return false;
        }

        final int tailLimit = EditDataManager.getInstance().getTailDuration();
        final int addTimeLimit = 10;
        // With duration 30000, tail 2000 and head 1000, max is 26990 and positions past 27990 are
        // refused; when the clip is shorter than head plus tail plus 10 ms, max is negative and
        // every position fails here.
        int max = player.getDuration() - addTimeLimit - tailLimit - headLimit;
        if (safePos > headLimit + max) {
            if (toast) {
                showToastRes(R.string.addcollage_video_end_failed);
            }
            return false;
        }

        // The margin is a twentieth of max, capped at 500 ms. With head 0 and max 9990 it is 499,
        // so anything past 9491 is refused. With head 1000 and max 26990 the bound is 27490.
        int i = Math.min(max / 20, 500);
        if (safePos > (max + headLimit - i)) {
            if (toast) {
                showToastRes(R.string.addcollage_video_between_failed);
            }
            return false;
        }

        return true;
    }

    private boolean isAngleUpright() {
        // The angle is brought into 0..359 first, so -90 becomes 270; true for 45..135 and
        // 225..315 inclusive.
        final int angle = (this.mediaObject.getShowAngle() % 360 + 360) % 360;
        if (Math.abs(angle - 90) <= 45 || Math.abs(angle - 90 - 180) <= 45) {
            return true;
        }
        return false;

    }

    private void showGallery() {
        int currentPosition = player.getCurrentPosition();
        // A refused position shows a toast and leaves the panel closed.
        if (!checkAddPosition(currentPosition, true)) {
            return;
        }

        if (hostListener != null) {
            hostListener.setMenuEnabled(false);
        }

        addLayout.setVisibility(View.GONE);
        hideActivityControls();
        mediaPanel.setVisibility(View.VISIBLE);
        videoRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryTab = 0;
                if (galleryFragment != null) {
                    galleryFragment.showVideos();
                }
            }
        });
        photoRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryTab = 1;
                if (galleryFragment != null) {
                    galleryFragment.showPhotos();
                }
            }
        });
        // The gallery fragment is made once and reused until the view or fragment is destroyed.
        if (galleryFragment == null) {
            galleryFragment = GalleryFragment.newInstance();
        }
        // Restores the last chosen tab on both the radio group and the gallery.
        formatGroup.check(galleryTab == 0 ? R.id.rbVideo : R.id.rbPhoto);
        galleryFragment.setVideoFirst(galleryTab == 0);
        galleryFragment.setActionListener(new GalleryFragment.ActionListener() {

            @Override
            public void onPhotoTabSelected() {
                galleryTab = 1;
                if (galleryFragment != null) {
                    galleryFragment.showPhotos();
                }
            }

            @Override
            public void onVideoTabSelected() {
                galleryTab = 0;
                if (galleryFragment != null) {
                    galleryFragment.showVideos();
                }
            }

            @Override
            public void onChangeSizeClick() {
                scrollLayout.setExpanded(!scrollLayout.isExpanded(), getContext(), true);
            }
        });
        galleryFragment.setMediaCallback(new GalleryFragment.MediaCallback() {

            @Override
            public void onVideoSelected(MediaItem mediaItem) {
                getPhotoCallback().onMediaSelected(mediaItem);
            }

            @Override
            public void onPhotoSelected(MediaItem mediaItem) {
                getVideoCallback().onMediaSelected(mediaItem);
            }

            @Override
            public void onTabChanged(boolean isVideo) {
                galleryTab = !isVideo ? 1 : 0;
                formatGroup.check(galleryTab == 0 ? R.id.rbVideo : R.id.rbPhoto);
            }
        });
        replaceChildFragment(R.id.fragmentParent, galleryFragment);
        recycleParent.setVisibility(View.GONE);
        mediaTypeLayout.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.GONE);
    }

    private void setupThumbnailLayoutHelper() {
        // Passes half the screen width together with the current duration, so mediaDuration must
        // be set before this is called.
        setupThumbnailLayout(CoreUtils.getMetrics().widthPixels / 2, thumbNailLines, mediaDuration, timelineScroll);
    }

    /**
     * Clears every trace of a selection: fields, strip highlight, list check, buttons and the
     * transform view.
     */
    void resetSelection() {
        selectedInfo = null;
        selectedIndex = -1;
        thumbNailLines.hideSelection();
        adapter.setChecked(-1);
        btnDel.setEnabled(false);
        btnEdit.setEnabled(false);
        disablePreviewButtons();
        removeCollageView();
    }

    private void resetPlayback() {
        // Used on playback completion to return the timeline and label to the start.
        scrollTimelineTo(0);
        showTime(0);
        ivPlayerState.setImageResource(R.drawable.edit_music_play);
    }

    private void scrollTimelineTo(int x) {
        timelineScroll.scrollToX(x, true);
    }

    private void disablePreviewButtons() {
        findView(R.id.preview_filter).setEnabled(false);
        findView(R.id.preview_effect).setEnabled(false);

        findView(R.id.preview_edit).setEnabled(false);
        findView(R.id.preview_speed).setEnabled(false);
        findView(R.id.preview_reverse).setEnabled(false);
        findView(R.id.preview_trim).setEnabled(false);
        findView(R.id.preview_volume).setEnabled(false);

        findView(R.id.preview_rotate).setEnabled(false);
        findView(R.id.preview_flip_vertical).setEnabled(false);
        findView(R.id.preview_flip_horizontal).setEnabled(false);
        findView(R.id.preview_delete).setEnabled(false);
        findView(R.id.preview_anim).setEnabled(false);
        findView(R.id.preview_beauty).setEnabled(false);
    }

    /**
     * Returns the list position of the overlay with this id, through TimeUtils.indexOfId.
     */
    private int getCollageIndex(int selectedIndex) {
        return TimeUtils.indexOfId(collageList.getList(), selectedIndex);
    }

    protected int timeToPixel(long timeMs) {
        // Scales milliseconds by thumb width over duration, computing the ratio first and
        // truncating the product to int.
        return (int) (timeMs * (thumbNailLines.getThumbWidth() / mediaDuration));
    }

    public void setControlEnabled(boolean enabled) {
        if (transformView != null) {
            transformView.setControl(enabled);
        }
    }

    public void setDefaultHeight(int height) {
        collageHeight = height;
    }

    /**
     * Returns currentInfo, the overlay under the playhead with its view attached.
     */
    public CollageInfo getSelectedInfo() {
        return currentInfo;
    }

    public int getGalleryTab() {
        return galleryTab;
    }

    public void hideActivityControls() {
        if (getHostActivity() instanceof VideoEditActivity) {
            ((VideoEditActivity) getHostActivity()).hideBottomMenu();
        }
    }

    /**
     * While playing, the panel state is refreshed and playback restarted at the current position;
     * otherwise the subclass completes the add.
     */
    private void onCompleteClicked() {
        if (playing) {
            updateEmptyState();
            startPlayback(true, player.getCurrentPosition());
        } else {
            completeAdd();
        }
    }

    private void updateButtonStates() {
        if (mediaObject != null) {
            // Images lose the tools that only apply to video; all the other tools are enabled for
            // any selected overlay.
            if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                disablePreviewTools();
            } else {
                enablePreviewTools();
            }

            findView(R.id.preview_filter).setEnabled(true);
            findView(R.id.preview_effect).setEnabled(true);
            findView(R.id.preview_edit).setEnabled(true);

            findView(R.id.preview_rotate).setEnabled(true);
            findView(R.id.preview_flip_vertical).setEnabled(true);
            findView(R.id.preview_flip_horizontal).setEnabled(true);
            findView(R.id.preview_delete).setEnabled(true);
            findView(R.id.preview_anim).setEnabled(true);
            findView(R.id.preview_beauty).setEnabled(true);
        } else {
            disablePreviewButtons();
        }
    }

    /**
     * True only during a whole-item drag on the strip; it blocks selectCollageAt.
     */
    private boolean thumbDragging = false;

    public void pauseFromCallback() {
        pausePlayer();
    }

    /**
     * Unlike resetAfterDelete, this also hides the strip selection, shows the add button and
     * updates the empty state again.
     */
    void cancelEdit() {
        thumbNailLines.hideSelection();
        btnAdd.setText(R.string.pip);
        btnAdd.setVisibility(View.VISIBLE);
        btnEdit.setEnabled(false);
        disablePreviewButtons();

        btnDel.setEnabled(false);
        if (hostListener != null) {
            hostListener.setMenuEnabled(true);
        }

        refreshControls();
        updateEmptyState();
    }

    /**
     * Resets the buttons after a removal and refreshes controls, leaving the add button's
     * visibility as it was.
     */
    void resetAfterDelete() {
        btnEdit.setEnabled(false);
        btnDel.setEnabled(false);
        disablePreviewButtons();
        btnAdd.setText(R.string.pip);
        if (hostListener != null) {
            hostListener.setMenuEnabled(true);
        }

        refreshControls();
    }

    /**
     * Resets the buttons only, without refreshing the empty state or controls.
     */
    void resetAddButtons() {
        btnEdit.setEnabled(false);
        disablePreviewButtons();
        btnAdd.setText(R.string.pip);
        btnDel.setEnabled(false);
        if (hostListener != null) {
            hostListener.setMenuEnabled(true);
        }
    }

    /**
     * Moves timeline and label first, then reselects, so the selection uses the new position.
     */
    public void seekToPosition(int position) {
        seekAndUpdate(position, false);
        updateCollageSelection(position);
    }

    /**
     * The edit button then reads "cancel" and the add button "complete", which is how the click
     * handlers know the mode.
     */
    void enterEditMode(int id) {
        thumbNailLines.setEditItem(id);
        thumbNailLines.startEditMode();
        btnDel.setEnabled(false);
        btnEdit.setEnabled(true);
        updateButtonStates();
        btnEdit.setText(R.string.cancel);
        btnAdd.setText(R.string.complete);
        if (hostListener != null) {
            hostListener.setMenuEnabled(false);
        }

    }

    /**
     * Selection without editing: delete and edit are enabled and the add button reads "pip" again.
     */
    void enterSelectionMode(int id) {
        btnDel.setEnabled(true);
        btnEdit.setEnabled(true);
        updateButtonStates();
        btnEdit.setText(getString(R.string.edit));
        btnAdd.setVisibility(View.VISIBLE);
        btnAdd.setText(R.string.pip);
        if (hostListener != null) {
            hostListener.setMenuEnabled(true);
        }
    }

    public void seekAndUpdate(int position, boolean fromUser) {
        // While subtitleEditing is set, the current overlay's end on the strip follows the
        // playhead.
        if (subtitleEditing) {
            if (currentInfo != null) {
                SubInfo subInfo = currentInfo.getSubInfo();
                thumbNailLines.updateSubTime(subInfo.getId(), subInfo.getTimelinefrom(), position);
            }
        }
        scrollTimelineTo(timeToPixel(position));
        showTimeAndScroll(position, fromUser);
    }

    void updateEmptyState() {
        // Shows the list when there are overlays, otherwise the title text in its place.
        if (adapter.getItemCount() > 0) {
            recycleParent.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
        } else {
            recycleParent.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
        }
    }

    protected void updateCollageSelection(int position) {
        // The current id helps findCollageAt choose when overlays overlap at this position.
        int safeIndex = getCollageIndex(selectedIndex);
        selectCollageAt(position, safeIndex);
    }

    protected void selectCollageAt(int position, int index) {
        if (seekPending || thumbDragging || pipAdding || dragging) {
            return;
        }
        // The add button follows the position limits on each call, even when no overlay is found.
        btnAdd.setEnabled(!cannotAddAt(position));
        int indexToTrack = index;
        CollageInfo current = (CollageInfo) TimeUtils.findCollageAt(collageList.getList(), position, indexToTrack);
        if (current != null) {
            // The view is rebuilt only when a different overlay is found, so progress updates do
            // not recreate the view being edited.
            if (current.getId() != selectedIndex) {
                adapter.selectItem(current);
                thumbNailLines.selectSub(current.getId());
                selectedIndex = current.getId();
                currentInfo = current;
                mediaObject = current.getMediaObject();
                attachCollageView(current);
            }
            btnEdit.setText(R.string.edit);
            btnEdit.setEnabled(true);
            updateButtonStates();
            btnDel.setEnabled(true);
        } else {
            // No overlay at this time: the selection is cleared and the transform view removed.
            selectedIndex = -1;
            resetSelection();
        }
    }

    private PlayerController.PlayerListener playerListener = new PlayerController.PlayerListener() {
        @Override
        public void onCompletion() {
            // In subtitle-editing mode, completion sets playing and restarts playback at the end
            // position before the timeline is reset to 0.
            if (subtitleEditing) {
                playing = true;
                startPlayback(true, mediaDuration);
            }
            resetPlayback();
        }

        @Override
        public void onProgressChanged(int currentPosition, int duration) {
            // Every progress tick moves the timeline and reselects; the playback restart below
            // runs only when not editing, an overlay is current and playing is set.
            seekToPosition(currentPosition);
            if (!editing && currentInfo != null && playing) {
                if (player.isPlaying()) {
                    updateEmptyState();
                    startPlayback(true, player.getCurrentPosition());
                    ivPlayerState.setImageResource(R.drawable.edit_music_pause);
                }
            }
        }

        @Override
        public void onPrepared() {
            // The duration is read again on each prepare; the first prepare keeps the position,
            // later ones seek to the current overlay's start or originalPosition.
            mediaDuration = player.getDuration();
            if (!firstPrepared) {
                firstPrepared = true;
            } else if (currentInfo != null) {
                seekToPosition(currentInfo.getSubInfo().getTimelinefrom());
            } else {
                seekToPosition(originalPosition);
            }
        }
    };

}
