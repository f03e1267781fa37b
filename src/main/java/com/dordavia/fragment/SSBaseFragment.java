/*
 * A base for horizontal timeline editor screens: it looks up the shared buttons, timeline and list
 * views, wires their clicks to abstract hooks a subclass fills in, and keeps the list, the scroll
 * view and the host's player in step. Setup runs from onViewCreated through initViews, and the
 * subclass hook setupExtra runs last. A local broadcast receiver is registered only when the
 * subclass supplies a filter, and it forwards download and font events to the subclass only while
 * the fragment is active. Teardown releases the scroll sync, unregisters the receiver and cancels
 * the subclass's loader. logEvent builds analytics events with the time spent since the view was
 * created.
 */
package com.dordavia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.lib.ui.ExtButton;
import com.dordavia.R;
import com.dordavia.VideoEditActivity;
import com.dordavia.adapter.BaseScrollAdapter;
import com.dordavia.PlayerController;
import com.dordavia.EventReporter;
import com.dordavia.layoutmanager.WrapContentLinearLayoutManager;
import com.dordavia.listener.ActivityListener;
import com.dordavia.listener.OnItemClickListener;
import com.dordavia.listener.SceneListProvider;
import com.dordavia.model.EventRecord;
import com.dordavia.model.TimelineClip;
import com.dordavia.task.loader.CancellableLoader;
import com.dordavia.ui.edit.ThumbNailLines;
import com.dordavia.utils.ScrollPlaybackSync;
import com.dordavia.videoeditor.widgets.TimelineHorizontalScrollView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * E is the timeline item type shown in the list, T is the adapter type that createAdapter returns,
 * and M is the loader that is cancelled when the view or the fragment is destroyed.
 */
public abstract class SSBaseFragment<E extends TimelineClip, T extends BaseScrollAdapter, M extends CancellableLoader> extends BaseFragment {
    protected ExtButton addItemButton;
    protected ExtButton deleteItemButton;
    protected ExtButton editItemButton;
    protected ExtButton aiDistinguishButton;
    protected LinearLayout timeLayout;
    protected TextView addProgressText;
    protected TextView totalDurationText;
    protected ImageView fastStartButton;
    protected ImageView fastEndButton;
    protected ImageView playerStateView;
    protected RecyclerView recyclerView;
    public View specialMenuLayout;
    protected View wordHintView;
    protected LinearLayout subtitleLineMedia;
    protected ThumbNailLines thumbNailLines;
    VideoEditActivity editActivity;

    protected List<E> itemList = new ArrayList<>();
    protected List<E> backupItemList = new ArrayList<>();
    protected BaseScrollAdapter scrollAdapter;
    protected PlayerController player;
    protected E selectedItem;
    protected String componentName;
    /**
     * Set in onViewCreated; logEvent subtracts it from the current time to get time_spent.
     */
    long openTimeMillis = 0;
    protected TimelineHorizontalScrollView previewSubtitleLine;
    protected View subtitleAddLayout;
    protected M editorHelper;
    protected SceneListProvider stateListener;
    private ScrollPlaybackSync scrollHelper;
    /** The names the subclass knows the same views, host parts and values by. */
    protected TimelineHorizontalScrollView scrollView;
    protected ExtButton addButton;
    protected ExtButton editButton;
    protected ExtButton deleteButton;
    protected ExtButton aiButton;
    protected LinearLayout progressLayout;
    protected View editMenuLayout;
    protected ActivityListener activityListener;
    protected SceneListProvider sceneSource;
    protected String logTag = tag;
    protected long timestamp;
    /**
     * Tracks whether actionReceiver is registered, so that onDestroyView and onDestroy can both
     * call unregisterActionReceiver without unregistering twice.
     */
    private boolean receiverRegistered;
    /**
     * Dispatches three kinds of local broadcast to the subclass hooks; which actions actually
     * arrive depends on the filter from createActionFilter.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts that arrive while the fragment is not active are dropped, not queued.
            if (!SSBaseFragment.this.active) {
                return;
            }
            if (TextUtils.equals(action, "at least 1 downloading")) {
                // A missing extra counts as still downloading.
                onDownloadingChanged(intent.getBooleanExtra("item_is_downloading", true));
            } else if (TextUtils.equals("Sticker_download_success", action) || TextUtils.equals("Caption_download_success", action)) {
                // A missing position extra reaches onItemDownloaded as -1.
                onItemDownloaded(intent.getIntExtra("downloaded_item_position", -1));
            } else if (TextUtils.equals("action_ttf", action)) {
                String itemTtf = intent.getStringExtra("ttf_item");
                // A missing or empty font name is ignored, so onTtfSelected never receives an
                // empty value.
                if (!TextUtils.isEmpty(itemTtf)) {
                    onTtfSelected(itemTtf);
                }
            }
        }
    };

    /**
     * Called once from onViewCreated; it must run after the view exists, because every lookup goes
     * through findView.
     */
    private void initViews() {
        addItemButton = (ExtButton) findView(R.id.btn_add_item);
        deleteItemButton = (ExtButton) findView(R.id.btn_del_item);
        editItemButton = (ExtButton) findView(R.id.btn_edit_item);
        aiDistinguishButton = (ExtButton) findView(R.id.btn_ai_distinguish);
        // The AI button starts hidden, but its enabled state is still set from isAiEnabled so that
        // a subclass that shows it gets the right state.
        aiDistinguishButton.setVisibility(View.GONE);
        updateAiButtonState();
        timeLayout = (LinearLayout) findView(R.id.llTime);
        addProgressText = (TextView) findView(R.id.tvAddProgress);
        totalDurationText = (TextView) findView(R.id.tv_total_duration);
        fastStartButton = (ImageView) findView(R.id.btn_fast_start);
        fastEndButton = (ImageView) findView(R.id.btn_fast_end);
        specialMenuLayout = findView(R.id.special_menu_layout);
        addItemButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onAddClick();
            }
        });
        playerStateView = (ImageView) findView(R.id.ivPlayerState);
        subtitleAddLayout = findView(R.id.subtitle_add_layout);
        previewSubtitleLine = (TimelineHorizontalScrollView) findView(R.id.priview_subtitle_line);
        previewSubtitleLine.setScrollEnabled(true);
        subtitleLineMedia = (LinearLayout) findView(R.id.subtitleline_media);
        // The alias fields are filled only here, so a subclass must not read them before
        // onViewCreated has run.
        scrollView = previewSubtitleLine;
        addButton = addItemButton;
        editButton = editItemButton;
        deleteButton = deleteItemButton;
        aiButton = aiDistinguishButton;
        progressLayout = timeLayout;

        thumbNailLines = (ThumbNailLines) findView(R.id.subline_view);
        // The thumbnail strip is bound to previewSubtitleLine, so it follows that view's
        // horizontal scroll.
        thumbNailLines.setEnableRepeat(true);
        thumbNailLines.setScrollView(previewSubtitleLine);
        thumbNailLines.setNeedOverall(true);
        wordHintView = findView(R.id.word_hint_view);
        deleteItemButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onDeleteClick();
            }
        });
        editItemButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onEditClick();
            }
        });
        if (aiDistinguishButton != null) {
            aiDistinguishButton.setOnClickListener(v -> onAiClick());
        }
        findView(R.id.btnRight).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onRightClick();
            }
        });
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        scrollAdapter = createAdapter();
        scrollAdapter.setOnItemClickListener(new OnItemClickListener<E>() {

            @Override
            public void onItemClick(int position, E item) {
                // Taps are ignored when the host is not a PlayerController; otherwise playback
                // pauses first, so that the position passed to onSeekTo stays where it is.
                if (player == null) {
                    return;
                }
                if (player.isPlaying()) {
                    player.pause();
                }
                SSBaseFragment.this.onSeekTo(player.getCurrentPosition(), item);
            }
        });
        recyclerView.setAdapter(scrollAdapter);
        // Scrolling the list reports a time in milliseconds; the player seeks there and the
        // subclass gets scrollToTime with byUser set to true.
        scrollHelper = new ScrollPlaybackSync(recyclerView, layoutManager, scrollAdapter, new ScrollPlaybackSync.ProgressListener() {
            @Override
            public void onProgress(int timeMs) {
                if (player != null) {
                    player.seekTo(timeMs);
                }
                SSBaseFragment.this.scrollToTime(timeMs, true);
            }
        });
        scrollHelper.start();
        // Runs after the adapter and scroll sync exist, so the subclass hook can rely on every
        // view and helper above.
        setupExtra();
    }

    private void unregisterActionReceiver() {
        if (receiverRegistered) {
            receiverRegistered = false;
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(actionReceiver);
        }
    }

    void updateAiButtonState() {
        if (isAiEnabled()) {
            aiDistinguishButton.setEnabled(true);
        } else {
            aiDistinguishButton.setEnabled(false);
        }
    }

    /**
     * Each empty argument leaves its key out of the event, and adjustments is added only when both
     * the before and after values are non-empty. Any exception, including one from a null argument
     * or a JSON error, is caught and logged, so the call never throws to the caller.
     */
    public void logEvent(final String action, final String actionDetails, final String category, final String item_selected, final String transition_type, final String before_value, final String after_value, final String description) {
        try {
            EventRecord eventRecord = new EventRecord();
            eventRecord.setScreenName("video_editor_activity");
            JSONObject jsonObjectEvent = new JSONObject();
            jsonObjectEvent.put("component_name", componentName);
            if (!action.equalsIgnoreCase("")) {
                jsonObjectEvent.put("component_action", action);
            }
            if (!actionDetails.equalsIgnoreCase("")) {
                jsonObjectEvent.put("action", actionDetails);
            }
            if (!category.equalsIgnoreCase("")) {
                jsonObjectEvent.put("component_category", category);
            }
            if (!item_selected.equalsIgnoreCase("")) {
                jsonObjectEvent.put("component_item_selected", item_selected);
            }
            if (!transition_type.equalsIgnoreCase("")) {
                jsonObjectEvent.put("transition time", "" + transition_type);
            }
            if (!before_value.equalsIgnoreCase("") && !after_value.equalsIgnoreCase("")) {
                JSONObject adjustmentsJsonObject = new JSONObject();
                adjustmentsJsonObject.put("before", before_value);
                adjustmentsJsonObject.put("after", after_value);
                jsonObjectEvent.put("adjustments", adjustmentsJsonObject);
            }
            if (!description.equalsIgnoreCase("")) {
                jsonObjectEvent.put("description", description);
            }
            Calendar cal = Calendar.getInstance();
            long endTime = cal.getTimeInMillis();
            // For example, a view created at 10,000 ms and an event logged at 13,500 ms give a
            // time_spent of 3,500.
            long timeSpent = endTime - openTimeMillis;
            jsonObjectEvent.put("time_spent", timeSpent);
            jsonObjectEvent.put("clip_index", Integer.toString(editActivity.getCurrentClipIndex()));
            eventRecord.setEventData(jsonObjectEvent.toString());
            Log.e("LogEvent", jsonObjectEvent.toString());
            EventReporter.getInstance().sendEvent(getContext(), eventRecord);
        } catch (Exception e) {
            Log.e("LogEvent", e.getMessage());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = getContext();
        // player and stateListener are both taken from the host only when it is a
        // PlayerController; the second cast also requires that host to implement
        // SceneListProvider. Otherwise both stay null, and item taps and scroll seeks skip the
        // player.
        if (this.getHostActivity() instanceof PlayerController) {
            player = (PlayerController) getHostActivity();
            stateListener = (SceneListProvider) getHostActivity();
        }
        // The alias fields are copied after the checks above, so they hold whatever those checks
        // left, possibly null.
        activityListener = hostListener;
        sceneSource = stateListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also done in onDestroyView; the registered flag makes the second call do nothing.
        unregisterActionReceiver();
        if (editorHelper != null) {
            editorHelper.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The scroll sync is released only here, because it belongs to the view hierarchy that is
        // being torn down.
        scrollHelper.release();
        unregisterActionReceiver();
        if (editorHelper != null) {
            editorHelper.cancel();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Calendar cal = Calendar.getInstance();
        // Starts the clock for time_spent before any view or hook is set up.
        openTimeMillis = cal.getTimeInMillis();
        initViews();
        // The left and right buttons are only hidden; the left click listener below is attached in
        // either case.
        if (bottomMenuGone) {
            findView(R.id.btnLeft).setVisibility(View.GONE);
            findView(R.id.btnRight).setVisibility(View.GONE);
        }
        findView(R.id.btnLeft).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onLeftClick();
            }

        });
        IntentFilter filter = createActionFilter();
        // The flag is reset before registering, so a recreated view starts from a known state, and
        // it is set to true only if registration happens.
        receiverRegistered = false;
        if (filter != null) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(actionReceiver, filter);
            receiverRegistered = true;
        }
    }

    /**
     * Called once per view creation from initViews; the result must not be null, because a click
     * listener is attached to it right away.
     */
    abstract T createAdapter();

    abstract void setupExtra();

    /**
     * byUser is true when the call comes from scrolling the list.
     */
    abstract void scrollToTime(int time, boolean byUser);

    /**
     * position is -1 when the broadcast carried no position.
     */
    abstract void onItemDownloaded(int position);

    abstract void onTtfSelected(String ttfName);

    abstract void onDownloadingChanged(boolean isDownloading);

    /**
     * Returning null means no receiver is registered and none of the download or font hooks are
     * called.
     */
    abstract IntentFilter createActionFilter();

    /** An item of the list was tapped (checked) at the playhead time currentTime. */
    abstract void onSeekTo(int currentTime, E item);

    /**
     * Read during initViews before setupExtra, so it must not depend on state that setupExtra
     * creates.
     */
    abstract boolean isAiEnabled();

    abstract void onAiClick();

    abstract void onAddClick();

    /**
     * Assumes initViews has run, since specialMenuLayout is null before that.
     */
    void hideSpecialMenu() {
        specialMenuLayout.setVisibility(View.GONE);
    }

    abstract void onDeleteClick();

    abstract void onEditClick();

    abstract void onLeftClick();

    abstract void onRightClick();

    @Override
    public int handleBack() {
        // When the menu is not showing, the left button's action runs first and the base class
        // then decides the return value.
        if (specialMenuLayout != null && specialMenuLayout.getVisibility() == View.VISIBLE) {
            hideSpecialMenu();
            // Back press consumed by closing the special menu
            return -1;
        } else {
            onLeftClick();
        }
        return super.handleBack();
    }

    /** Same as updateAiButtonState. */
    void refreshAiState() {
        updateAiButtonState();
    }

    /** Where the player goes to show item: see resolveStart. */
    int getSeekablePosition(int position, E item) {
        return resolveStart(position, item);
    }

    /** Same as setupThumbnailLayout. */
    protected void setupTimeline(int padding, ThumbNailLines lines, int duration, TimelineHorizontalScrollView scroll) {
        setupThumbnailLayout(padding, lines, duration, scroll);
    }
}
