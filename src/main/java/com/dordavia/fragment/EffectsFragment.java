/*
 * Hosts the effects editor of a video editing screen, where the user tries, adds, edits, moves and
 * deletes effects on a thumbnail timeline synced to a player. The host supplies the current
 * EffectInfo list through EffectCallback; loadEffects and loadEditedEffects split it into
 * editedEffects (filter effects keyed by nid) and effectTimeState (at most one time effect).
 * rebuildEffectInfos regenerates effectInfos from those two with the time effect last, and
 * applyEffects or updateEffectsAt pushes it to the player. Category and item lists arrive from
 * SortLoader callbacks and reach the views through Handler messages. Timeline scrolls, touches,
 * thumbnail drags and list scrolling all seek the player and then call updateProgressViews and
 * updateMenuForTime, so selection and buttons follow the playhead.
 */
package com.dordavia.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.ExtButton;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;
import com.alvaza.utils.MiscUtils;
import com.dordavia.R;
import com.dordavia.VideoEditActivity;
import com.dordavia.EventReporter;
import com.dordavia.PlayerController;
import com.dordavia.EditDataManager;
import com.dordavia.adapter.EffectsAdapter;
import com.dordavia.adapter.EffectsDataAdapter;
import com.dordavia.adapter.SortAdapter;
import com.dordavia.demo.VideoEditAloneActivity;
import com.dordavia.layoutmanager.WrapContentLinearLayoutManager;
import com.dordavia.listener.OnItemClickListener;
import com.dordavia.listener.SceneListProvider;
import com.dordavia.listener.EffectCallback;
import com.dordavia.manager.ChangeLanguageHelper;
import com.dordavia.model.EffectsTag;
import com.dordavia.model.ISortApi;
import com.dordavia.model.EffectItem;
import com.dordavia.model.EventRecord;
import com.dordavia.model.EditingEffect;
import com.dordavia.model.EffectTimeState;
import com.dordavia.model.FilterItem;
import com.dordavia.catalog.EffectCatalogCache;
import com.dordavia.data.sort.SortLoader;
import com.dordavia.ui.ParallaxRecyclerView;
import com.dordavia.ui.SubInfo;
import com.dordavia.ui.SubtitleThumbNailListener;
import com.dordavia.ui.edit.ThumbNailLines;
import com.dordavia.utils.ScrollPlaybackSync;
import com.dordavia.utils.DialogHelper;
import com.dordavia.utils.EffectManager;
import com.dordavia.utils.TimeFormatter;
import com.dordavia.utils.TimeUtils;
import com.dordavia.videoeditor.widgets.TimelineHorizontalScrollView;
import com.dordavia.videoeditor.widgets.TimelineScrollListener;
import com.dordavia.videoeditor.widgets.TimelineTouchListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class EffectsFragment extends BaseFragment {
    /**
     * Host activity cast in onAttach; gives the scene list for the thumbnail lines and the
     * position that addEffect syncs the views to.
     */
    protected SceneListProvider sceneProvider;
    //播放器控制
    private PlayerController player;
    /**
     * The attaching Context cast in onAttach. Source of the effect list, the video view and the
     * virtual video, and the target of applyEffects, updateEffectsAt and commitEffects.
     */
    private EffectCallback effectCallback;
    /**
     * Video length in ms. initTimeline keeps the previous value when the player reports 0, and
     * timeToScrollX divides by it.
     */
    private int duration;
    private ImageView playerStateView;
    private ImageView fastStartButton;//快速开始
    private ImageView fastEndButton;//快速结束

    private ThumbNailLines thumbNailLines;
    //时间轴控件
    private TimelineHorizontalScrollView timelineScrollView;
    private TextView addProgressView;
    private TextView totalDurationView;

    private RecyclerView effectsRecyclerView;
    private EffectsAdapter effectsAdapter;
    private LinearLayout playerStateLayout;
    /**
     * List position last returned by effectsAdapter.updateCurrentTime; updateProgressViews
     * re-centres the list only when this changes.
     */
    private int lastScrollPosition;
    private ScrollPlaybackSync scrollSync;

    //Menu
    private LinearLayout menuLayout;
    private LinearLayout addLayout;
    private ExtButton editEffectButton;
    private ExtButton addEffectButton;
    private ExtButton deleteEffectButton;


    //数据
    private SortLoader sortLoader;
    private EffectsDataAdapter effectsDataAdapter;
    private SortAdapter sortAdapter;

    private RecyclerView sortRecyclerView;
    private ParallaxRecyclerView dataRecyclerView;
    private String typeUrl;
    private String url;

    /**
     * Working list pushed to the player. loadEffects takes it from effectCallback.getEffects(),
     * and rebuildEffectInfos clears and refills this same object, so the filter effects come first
     * in editedEffects order and the time effect, if any, comes last.
     */
    private ArrayList<EffectInfo> effectInfos;
    /**
     * Snapshot taken at load; handleBack and handleBackInEditing compare effectInfos with it via
     * isSameEffects to decide whether anything changed.
     */
    private ArrayList<EffectInfo> initialEffects = new ArrayList<>();
    /**
     * Snapshot filled by backupEffects when edit or add starts; the cancel dialog restores
     * effectInfos from it, and onAddEffectClicked refuses to add when it holds two or more
     * entries.
     */
    private ArrayList<EffectInfo> originalEffects = new ArrayList<>();
    /**
     * Items of the category now shown in the data list. Filled from MSG_LOAD_LIST or built locally
     * for the time category, and indexed by selectedTryIndex.
     */
    private ArrayList<EffectItem> pendingCategories;
    /**
     * Holds the single time effect (type, start, end in seconds). A type of NONE means there is
     * none, and rebuildEffectInfos then appends nothing for it.
     */
    private EffectTimeState effectTimeState;
    /**
     * Effect selected for editing from the list. While non-null, playback start, back presses and
     * the right button call finishEditingEffect before doing anything else.
     */
    private EditingEffect editingEffect;
    /**
     * Last item tapped in the data list; the confirm button returns to the default menu without
     * adding when it is null.
     */
    private EffectItem selectedItem;
    /**
     * Filter effects being edited, each with start and end in seconds and a unique nid.
     * rebuildEffectInfos builds effectInfos from it in order, so an index in one list matches the
     * same index in the other.
     */
    private ArrayList<EditingEffect> editedEffects = new ArrayList<>();

    VideoEditActivity videoEditActivity;
    /**
     * Playback position in ms that a tried or added effect is anchored to. Captured when add or
     * edit starts; previewSelectedEffect captures it only while it is still 0.
     */
    private int previewPosition;
    /**
     * Wall-clock ms at view creation; each reported event sends the time elapsed since it as
     * time_spent.
     */
    private double startTime = 0.0;
    private int seekOverride = 0;

    /**
     * True from the edit button until confirm or cancel; makes confirm remove the effect at
     * editIndex and reuse its start time.
     */
    private boolean isEditing = false;
    /**
     * Set when playback ends and cleared on the next position change or pause; finishEditingEffect
     * then takes the full duration as the end.
     */
    private boolean isSeeking = false;

    /**
     * Index in effectsAdapter of the selected existing effect, or -1; the edit and delete buttons
     * act on it.
     */
    private int selectedIndex = -1;
    /**
     * Index into pendingCategories of the tried item, or -1; confirm shows a toast and stops while
     * it is negative.
     */
    private int selectedTryIndex = -1;
    private int sortIndex = 0;
    private boolean isEditPlaying = false;
    /**
     * Decides whether a time category is appended after the loaded categories; computed in
     * initData before the SortLoader callback reads it.
     */
    private boolean isAloneMode = true;

    private ArrayList<ISortApi> sortList = new ArrayList<>();

    private boolean pendingResume = false;


    //"时间"分类的名称
    private String timeCategoryName = null;


    /**
     * Keeps the timeline, list and menu in step with the player's own events.
     */
    private PlayerController.PlayerListener playerListener = new PlayerController.PlayerListener() {
        @Override
        public void onPlaybackEnded() {
            // Marks the end of playback so finishEditingEffect treats the end as the full duration
            // rather than a possibly reset position.
            isSeeking = true;
            onPlaybackCompleted();
            // Only when the add button shows the "complete" label does the end of playback rewind
            // to 0 and close the effect being edited.
            if (addEffectButton.getText().toString().equals(context.getString(R.string.complete))) {
                player.seekTo(0);
                seekViewsTo(0);
                finishEditingEffect();
            }

        }

        @Override
        public void onPositionChanged(int position, int mSeekDelay) {

            isSeeking = false;
            // Every playback tick moves the timeline, time label and list, then updates the
            // selection for the new time.
            seekViewsTo(position);
            if (!isEditPlaying) {
                // Playback moving while an effect is selected (not recorded) ends that edit, so
                // starting the player drops the selection.
                if (editingEffect != null && player.isPlaying()) {
                    finishEditingEffect();
                }
            }

        }

        @Override
        public void onPlaybackPaused() {
            isSeeking = false;
            // A deferred timeline rebuild requested through pendingResume is done once, on the
            // next pause.
            if (pendingResume) {
                initTimeline();
                pendingResume = false;
            }

        }
    };

    /**
     * Turns timeline scroll callbacks into player seeks, time label updates and selection updates.
     */
    private TimelineScrollListener timelineListener = new TimelineScrollListener() {
        /**
         * 拖动过时间轴时取时间轴进度，否则取播放器当前时间
         */
        private int currentPosition() {
            int time = 0;
            if (dirty) {
                time = timelineScrollView.getProgress();
            } else {
                time = player.getCurrentPosition();
            }
            return time;
        }

        @Override
        public void onScroll(View v, int x, int y, boolean fromTimeline) {
            // Reacts only to scrolls not marked fromTimeline, or to ones during a thumbnail
            // interaction while paused, so scrolls caused by playback do not seek back. The time
            // is clamped to the video: 61000 on a 60000 ms video becomes 60000 and -20 becomes 0.
            if (!fromTimeline || (thumbNailLines.isInteracting() && !player.isPlaying())) {
                int time = currentPosition();
                int safeTime = Math.max(0, Math.min(player.getDuration(), time));
                player.seekTo(safeTime);
                onProgressChanged(safeTime);
                updateSelectionAt(safeTime);
            }
        }

        @Override
        public void onScrollEnd(View v, int x, int y, boolean fromTimeline) {
            if (!fromTimeline) {
                int time = currentPosition();
                int safeTime = Math.max(0, Math.min(player.getDuration(), time));
                // A positive seekOverride replaces the scroll position once and is reset, so it
                // applies to a single scroll end.
                if (seekOverride > 0) {
                    safeTime = seekOverride;
                    seekOverride = 0;
                }
                player.seekTo(safeTime);
                onProgressChanged(safeTime);
                updateSelectionAt(safeTime);
            }
            // After the first scroll end, currentPosition reads the timeline instead of the
            // player; onCreateView resets this to false.
            if (!dirty)
                dirty = true;

        }

        @Override
        public void onScrollStart(View v, int x, int y, boolean fromTimeline) {
            // A scroll start pauses first so the seek below is not overtaken by playback; unlike
            // onScroll this time is not clamped.
            if (!fromTimeline || (thumbNailLines.isInteracting() && !player.isPlaying())) {
                int time = currentPosition();
                pausePlayback();

                onProgressChanged(time);
                player.seekTo(time);
                updateSelectionAt(time);
            }

        }
    };
    /**
     * Gates seeks from ScrollPlaybackSync. It is false while playing and while the timeline is
     * touched, and true again on pause and 100 ms after touch up, so list scrolling caused by
     * playback or timeline drags does not seek the player in turn.
     */
    private boolean allowSeek = true;
    /**
     * Direct touches on the timeline: down pauses and seeks, move follows the finger, up settles
     * the scroll.
     */
    private TimelineTouchListener timelineTouchListener = new TimelineTouchListener() {
        @Override
        public void onActionDown() {
            pausePlayback();
            // A touch during recorded editing ends the edit and skips this seek; otherwise the
            // player jumps to the timeline position.
            if (editingEffect != null && isEditPlaying) {
                finishEditingEffect();
            } else {
                int time = timelineScrollView.getProgress();
                player.seekTo(time);
                onProgressChanged(time);
                updateSelectionAt(time);
            }
            allowSeek = false;
        }

        @Override
        public void onActionMove() {
            int time = timelineScrollView.getProgress();
            int safeTime = Math.max(0, Math.min(player.getDuration(), time));
            player.seekTo(safeTime);
            onProgressChanged(safeTime);
            updateSelectionAt(safeTime);
        }

        @Override
        public void onActionUp() {
            // finishScroll runs first so getProgress reads the settled position; no seek is done
            // here, only the labels and selection update.
            timelineScrollView.finishScroll();
            int time = timelineScrollView.getProgress();
            int safeTime = Math.max(0, Math.min(player.getDuration(), time));
            onProgressChanged(safeTime);
            updateSelectionAt(safeTime);
            // Re-enables list-driven seeks after a short delay so scroll callbacks from the
            // settling list do not move the player.
            timelineScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    allowSeek = true;
                }
            }, 100);

        }
    };
    /**
     * Category data plus item index of the last tried item, for example data "abc" and index 2
     * give "abc2"; tapping the same item again clears the trial.
     */
    private String lastTriedKey;


    /**
     * Packs the four values into the arguments Bundle under fixed keys; onAttach reads back the
     * two URLs.
     */
    public static EffectsFragment newInstance(String typeUrl, String url, boolean goneBottomMenu, boolean smallFunction) {
        Bundle args = new Bundle();
        args.putString("param_type_url", typeUrl);
        args.putString("param_url", url);
        args.putBoolean("param_gone_bottom_menu", goneBottomMenu);
        args.putBoolean("Small_function", smallFunction);
        EffectsFragment fragment = new EffectsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private boolean autoSelect = true;

    public void disableAutoSelect() {
        autoSelect = false;
    }

    private float pendingStart = -1;
    /**
     * hashCode of the selected EffectInfo, used by updateMenuForTime and indexOfSelectedEffect to
     * spot the current selection; -1 means none.
     */
    private int selectedHash = -1;
    /**
     * effectsAdapter index of the effect being replaced; set by the edit button and reset after
     * confirm.
     */
    private int editIndex = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = getContext();
        effectCallback = (EffectCallback) context;

        sceneProvider = (SceneListProvider) getHostActivity();

        if (getHostActivity() instanceof PlayerController) {
            player = (PlayerController) getHostActivity();
        }
        // 获取参数
        Bundle arguments = getArguments();
        String type = arguments.getString("param_type_url");
        // An empty or null type URL becomes null, otherwise it is trimmed; initData loads
        // categories only when both URLs are non-empty.
        typeUrl = TextUtils.isEmpty(type) ? null : type.trim();
        url = arguments.getString("param_url");

        timeCategoryName = getString(R.string.effcet_time);

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        dirty = false;
        selectedHash = 0;
        rootView = inflater.inflate(R.layout.fragment_effects, container, false);
        fragmentName = "EffectsFragment";
        initViews();
        initData();

        pausePlayback();

        previewPosition = player.getCurrentPosition();
        timelineScrollView.setPreScrollX(timeToScrollX(previewPosition));
        onProgressChanged(previewPosition);

        videoEditActivity = (VideoEditActivity) getHostActivity();
        startTime = Calendar.getInstance().getTimeInMillis();

        return rootView;
    }

    /**
     * With a player present, loads the effects, builds the handler and creates every adapter and
     * listener, then starts the category load last so its callbacks find sortAdapter,
     * effectsDataAdapter and handler already set.
     */
    private void initData() {
        if (player != null) {
            player.addPlayerListener(playerListener);
            duration = player.getDuration();

            // The handler must exist before sortLoader.load(), since onResult posts to it.
            initTimeline();
            initHandler();


            loadEffects();
            // loadEditedEffects iterates effectInfos, which loadEffects sets, so this order is
            // required.
            loadEditedEffects();

            thumbNailLines.setEnableAnim(false);
            isAloneMode = effectCallback != null && effectCallback.getAloneData() != null
                    && getHostActivity() instanceof VideoEditAloneActivity;
            // onLoaded drops freeze-frame categories, appends the time category in alone mode,
            // then loads the first category's list and appends the others to the loader.
            sortLoader = new SortLoader(new SortLoader.LoadCallback() {
                @Override
                public void onLoaded(ArrayList<ISortApi> sortList) {
                    EffectsFragment.this.sortList.clear();
                    if (sortList != null && sortList.size() > 0) {
                        for (int i = 0; i < sortList.size(); i++) {
                            ISortApi sortApi = sortList.get(i);
                            if (!EffectsDataAdapter.isFreezeFrame(sortApi.getName())) {
                                EffectsFragment.this.sortList.add(sortApi);
                            }
                        }
                    }
                    //时间特效分类
                    if (isAloneMode) {
                        ISortApi timeLayout = createTimeSort();
                        EffectsFragment.this.sortList.add(timeLayout);
                    }
                    sortAdapter.setItems(EffectsFragment.this.sortList, 0);//更新特效分类列表//
                    if (EffectsFragment.this.sortList.size() > 0) {
                        ISortApi data = EffectsFragment.this.sortList.get(0);
                        sortLoader.loadList(data.getId(), data.getName());
                        int size = EffectsFragment.this.sortList.size();
                        for (int i = 1; i < size; i++) {
                            data = EffectsFragment.this.sortList.get(i);
                            sortLoader.appendList(data.getId(), data.getName());
                        }
                    }

                }

                @Override
                public void onResult(List effects, String error) {
                    DialogHelper.dismissLoadingDialog();
                    if (handler != null) {
                        handler.removeMessages(MSG_LOAD_LIST);
                        handler.obtainMessage(MSG_LOAD_LIST, effects).sendToTarget();
                    }
                }

                @Override
                public void onFailed() {
                    DialogHelper.dismissLoadingDialog();
                }

                @Override
                public void onUpdate(List data) {

                }
            }, typeUrl, url, "specialeffects");

            //分类数据
            sortAdapter = new SortAdapter();
            sortRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            sortRecyclerView.setAdapter(sortAdapter);

            sortAdapter.setOnItemClickListener(new OnItemClickListener() { //特效分类列表的点击
                @Override
                public void onItemClick(int position, Object object) {
                    // In alone mode the last position is the time category added in onLoaded; its
                    // two items are built locally with drawable ids as icon paths and version 0,
                    // and shown without a network load.
                    sortIndex = position;
                    effectsDataAdapter.setTargetId(sortIndex);
                    if (isAloneMode && position == (sortAdapter.getItemCount() - 1)) {
                        //time effects
                        pendingCategories = new ArrayList<>();
                        EffectItem slow = new EffectItem(getString(R.string.effect_time_slow), null, String.valueOf(R.drawable.effect_time_slow), 0, timeCategoryName);
                        EffectItem repeat = new EffectItem(getString(R.string.effect_time_repeat), null, String.valueOf(R.drawable.effect_time_repeat), 0, timeCategoryName);
                        pendingCategories.add(slow);
                        pendingCategories.add(repeat);
                        effectsDataAdapter.setSelectable(false);
                        handler.removeMessages(MSG_SHOW_CATEGORIES);
                        handler.sendEmptyMessage(MSG_SHOW_CATEGORIES);

                    } else {
                        String category = sortAdapter.getItem(position).getName().trim();

                        // With an English UI the two English category names are mapped back to the
                        // literals the loader and this class compare against, such as "定格" and
                        // "转场".
                        if (ChangeLanguageHelper.isEn(getContext())) { //语言切换为英语
                            if ("Freeze-Frame".equals(category)) {
                                category = "定格";
                            } else if ("Transition".equals(category)) {
                                category = "转场";
                            }
                        }

                        sortLoader.loadList((String) object, category);
                    }


                    // Reporting is wrapped so a JSON or reporting failure is swallowed and never
                    // blocks the selection.
                    try {
                        //report category selected event
                        EventRecord record = new EventRecord();
                        record.setPageName("video_editor_activity");
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("component_name", "effects");
                        jsonObject.put("action", "try");
                        jsonObject.put("description", "effect category selected");
                        jsonObject.put("component_category", sortAdapter.getItem(position).getName());
                        jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                        jsonObject.put("clip_index", Integer.toString(videoEditActivity.getClipIndex()));
                        record.setContent(jsonObject.toString());
                        Log.e("LogEvent", jsonObject.toString());
                        EventReporter.getInstance().report(getContext(), record);
                    } catch (Exception e) {
                    }
                }
            });

            //具体特效数据
            effectsDataAdapter = new EffectsDataAdapter(getContext());
            dataRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false)); //特效列表横向滑动//
            dataRecyclerView.setAdapter(effectsDataAdapter);
            // Overscrolling the item list past either end switches to the previous or next
            // category.
            dataRecyclerView.setListener(new ParallaxRecyclerView.OverscrollListener() {
                @Override
                public void onOverscrollLeft() {
                    sortAdapter.selectPrevious();
                }

                @Override
                public void onOverscrollRight() {
                    sortAdapter.selectNext();
                }
            });
            effectsDataAdapter.setSelectable(true);
            effectsDataAdapter.setHost(new EffectsDataAdapter.EditHost() {
                @Override
                public VirtualVideoView getPlayer() {
                    return effectCallback.getVideoView();
                }

                @Override
                public VirtualVideo getVideo() {
                    return effectCallback.getVirtualVideo();
                }

                // Marks the session as changed and toggles the trial: a second tap on the same
                // item pushes an empty effect list and resumes playback, while a new item is
                // previewed from previewPosition and becomes selectedItem.
                @Override
                public void onEffectSelected(int index, String data) {
                    hasChanges = true;
                    String key = data + index;
                    if (TextUtils.equals(key, lastTriedKey)) {
                        lastTriedKey = "";
                        effectsDataAdapter.clearSelection();
                        effectCallback.applyEffects(new ArrayList<EffectInfo>());
                        player.start();
                        selectedTryIndex = -1;
                    } else {
                        selectedTryIndex = index;
                        lastTriedKey = key;
                        previewSelectedEffect();
                        effectsDataAdapter.setEditInfo(effectsDataAdapter.getEffectAt(index).getFilterId(), sortIndex);
                        Log.e("EditInfo", Integer.toString(sortIndex));
                        try {
                            //report effect tried event
                            EventRecord record = new EventRecord();
                            record.setPageName("video_editor_activity");
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("component_name", "effects");
                            jsonObject.put("action", "try");
                            jsonObject.put("description", "effect tried");
                            jsonObject.put("component_category", effectsDataAdapter.getEffectAt(index).getCategory());
                            jsonObject.put("component_item_selected", effectsDataAdapter.getEffectAt(index).getTitle());
                            jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                            jsonObject.put("clip_index", Integer.toString(videoEditActivity.getClipIndex()));
                            record.setContent(jsonObject.toString());
                            Log.e("LogEvent", jsonObject.toString());
                            EventReporter.getInstance().report(getContext(), record);
                        } catch (Exception e) {
                        }
                        selectedItem = effectsDataAdapter.getEffectAt(index);
                        Log.e("EditInfo", selectedItem.getTitle());
                    }
                }
            });

            // The category query needs both URLs; otherwise the loading dialog is closed and an
            // error toast shown.
            if (!TextUtils.isEmpty(typeUrl) && !TextUtils.isEmpty(url)) { //查询所有的分类
                sortLoader.load();
            } else {
                DialogHelper.dismissLoadingDialog();
                showToastRes(R.string.net_url_error);
            }

            //原有特效数据
            effectsAdapter = new EffectsAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            effectsRecyclerView.setLayoutManager(layoutManager);
            effectsRecyclerView.setAdapter(effectsAdapter);

            //特效数据滑动,与播放视频、时间轴同步
            scrollSync = new ScrollPlaybackSync(effectsRecyclerView, layoutManager, effectsAdapter, new ScrollPlaybackSync.ProgressListener() {
                @Override
                public void onProgress(int time) {
                    if (allowSeek) {
                        if (player != null) {
                            player.seekTo(time);
                        }
                        syncViewsTo(time, true);
                    }
                }
            });
            scrollSync.start();

            effectsAdapter.setOnItemClickListener(new OnItemClickListener<EffectInfo>() {
                @Override
                public void onItemClick(int index, EffectInfo data) {
                    // Selecting an existing effect pauses and, when the playhead is outside the
                    // effect, seeks 10 ms inside it: an effect at 5 to 8 s with the playhead at
                    // 2000 ms seeks to 5010, at 9000 ms to 7990.
                    selectedIndex = index;
                    isEditPlaying = false;
                    updateMenuState(EditHostState.SELECTED);
                    pausePlayback();
                    selectedHash = data.hashCode();
                    int currentTime = player.getCurrentPosition();
                    if (TimeUtils.toMillis(data.getStartTime()) > currentTime) {
                        int m = TimeUtils.toMillis(data.getStartTime()) + 10;
                        player.seekTo(m);
                        seekViewsTo(m);
                    } else if (TimeUtils.toMillis(data.getEndTime()) < currentTime) {
                        int m = TimeUtils.toMillis(data.getEndTime()) - 10;
                        player.seekTo(m);
                        seekViewsTo(m);
                    }

                    // The tag is cast without a check, so every listed effect must carry an
                    // EffectsTag. The new editingEffect gets color 0 and the list entry's nid.
                    EffectsTag tag = (EffectsTag) data.getTag();
                    int nid = tag.getNId();
                    editingEffect = new EditingEffect(data.getFilterId(), data.getStartTime(), data.getEndTime(), 0, nid);
                    updateMoveState(data, tag);
                    if ("转场".equals(tag.getEffectType())) {
                        thumbNailLines.setNeedOverall(true);
                    }
                    thumbNailLines.highlightSub(nid);
                    thumbNailLines.selectSubSilently(tag.getNId());

                    updateMoveState(data, tag);

                }
            });
        } else {
            // Without a player nothing is built; the host is only asked to refresh.
            effectCallback.refresh();
        }

    }


    //更新分类下的特效数据
    private void updateCategoryItems() {
        //update icons
        List<EffectItem> catalog = EffectCatalogCache.getInstance().getItems();
        List<EffectItem> effectItems = new ArrayList<>();
        for (int i = 0; i < pendingCategories.size(); i++) {
            EffectItem pending = pendingCategories.get(i);
            FilterItem filter = findItemByKey(catalog, pending.getKey());
            //check availability and version
            if (filter != null && pending.getVersion() <= filter.getVersion()) {
                pending.setIconPath(filter.getIconPath());
                int id = EffectManager.getInstance().findFilterId(pending.getKey());
                // A filter id of 0 means the key is not registered yet, which triggers the
                // download branch.
                if (id != 0) {
                    pending.setFilterId(id);
                    EffectItem item = EffectManager.getInstance().getEffectItem(id);
                    if (item != null) {
                        pending.setColor(item.getColor());
                        pending.setDuration(item.getDuration());
                    }
                } else {
                    //download
                    if (EffectManager.getInstance().downloadEffect(getContext(), pending, effectCallback.getVideoView(), null)) {
                        EffectManager.getInstance().registerEffect(pending.getKey(), pending.getFilterId());
                    }
                }
            }
            effectItems.add(pending);
        }
        //save effect items
        EffectManager.getInstance().saveEffectList(effectItems);
        handler.removeMessages(MSG_SHOW_CATEGORIES);
        handler.sendEmptyMessage(MSG_SHOW_CATEGORIES);
    }

    //原有特效数据
    private void loadEffects() {
        editedEffects.clear();
        effectInfos = effectCallback.getEffects();
        initialEffects.clear();
        initialEffects.addAll(effectInfos);
        effectTimeState = new EffectTimeState(getContext());
        for (EffectInfo effectInfo : effectInfos) {
            float start = effectInfo.getStartTime();
            float end = effectInfo.getEndTime();
            EffectType type = effectInfo.getEffectType();
            if (type == EffectType.REPEAT || type == EffectType.REVERSE || type == EffectType.SLOW) {
                effectTimeState.setType(type);
                effectTimeState.setStart(start);
                effectTimeState.setEnd(end);
            }
        }
    }

    //原有特效中带滤镜id的添加到 editedEffects 列表里面
    private void loadEditedEffects() {
        for (EffectInfo effectInfo : effectInfos) {
            float start = effectInfo.getStartTime();
            float end = effectInfo.getEndTime();
            int color = Color.RED;
            int filterId = effectInfo.getFilterId();
            if (filterId != -1) {
                EffectItem item = EffectManager.getInstance().
                        getEffectItem(effectInfo.getFilterId());
                if (item != null) {
                    color = item.getColor();
                }

                Object tag = effectInfo.getTag();
                if (tag instanceof EffectsTag) {
                    EffectsTag effectsTag = (EffectsTag) tag;
                    EditingEffect editingEffect;
                    // A range of 0 to 0 is stored as the whole video, 0 up to the duration in
                    // seconds.
                    if (start == end && start == 0) {
                        editingEffect = new EditingEffect(effectInfo.getFilterId(), start,
                                TimeUtils.toSeconds(duration), color, effectsTag.getNId());
                    } else {
                        editingEffect = new EditingEffect(effectInfo.getFilterId(),
                                start, end, color, effectsTag.getNId());
                    }
                    editingEffect.setName(effectsTag.getName());
                    editingEffect.setCategory(effectsTag.getEffectType());
                    editingEffect.setType(effectInfo.getEffectType());
                    editedEffects.add(editingEffect);
                }

            }


        }
    }


    //handler
    private void initHandler() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_LOAD_LIST:
                        if (effectsDataAdapter != null && msg.obj instanceof List) {
                            pendingCategories = (ArrayList<EffectItem>) msg.obj;
                            // An empty list leaves the current data list as it is.
                            if (pendingCategories.size() > 0) {
                                updateCategoryItems();
                            }
                        }
                        break;
                    case MSG_SHOW_CATEGORIES:
                        //invalidate data adapter
                        effectsDataAdapter.setData(pendingCategories, -1);
                        dataRecyclerView.scrollToPosition(0);
                        selectedIndex = -1;
                        break;
                    case MSG_PAUSE_PREVIEW:
                        pausePlayback();
                        break;
                    case MSG_REMOVE_TIMEOUT:
                        // When pendingStart is set, every effect starting after it moves 3 s
                        // earlier, for example pendingStart 4 and an effect at 10 to 13 s becomes
                        // 7 to 10 s; the list is rebuilt and pushed after each shift.
                        if (pendingStart > -1) {
                            for (int i = 0; i < editedEffects.size(); i++) {
                                float start = editedEffects.get(i).getStart();
                                float end = editedEffects.get(i).getEnd();
                                if (pendingStart < start) {
                                    EditingEffect p = editedEffects.get(i);
                                    p.setStart(start - 3);
                                    p.setEnd(end - 3);
                                    rebuildEffectInfos();
                                    effectCallback.applyEffects(effectInfos);
                                }
                            }
                        }

                        editingEffect = null;
                        refreshEffectViews();
                        break;
                    // Re-reads the scene list so the thumbnails match the effects applied after
                    // confirm.
                    case MSG_REFRESH_TIMELINE:
                        thumbNailLines.setSceneList(sceneProvider.getSceneList());
                        if (smallFunction) {
                            thumbNailLines.refreshScenes();
                        }
                        thumbNailLines.postInvalidate();
                        break;
                    default:
                        break;
                }


                return false;
            }
        });
    }

    //配置时间线
    private void initTimeline() {
        // A 0 duration from the player keeps the last known value so timeToScrollX never switches
        // to a zero divisor here.
        duration = player.getDuration() == 0 ? duration : player.getDuration();
        setupThumbnailLayout(CoreUtils.getMetrics().widthPixels / 2, thumbNailLines, duration, timelineScrollView);
        thumbNailLines.setSceneList(sceneProvider.getSceneList());
        if (smallFunction) {
            thumbNailLines.refreshScenes();
            playerStateView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Message codes handled in initHandler; senders remove a pending message of the same code
     * first, so at most one of each waits in the queue.
     */
    private final int MSG_LOAD_LIST = 0x61d;
    private final int MSG_SHOW_CATEGORIES = 0x61e;
    private final int MSG_PAUSE_PREVIEW = 0x61f;
    private final int MSG_REMOVE_TIMEOUT = 0x620;
    private final int MSG_REFRESH_TIMELINE = 0x621;
    private Handler handler;
    /**
     * True during a thumbnail drag; updateMenuForTime returns at once meanwhile so the selection
     * does not jump under the finger.
     */
    private boolean isTouching = false;

    /**
     * Looks up the views and wires the timeline, thumbnail drag, playback, menu and confirm or
     * cancel handlers; it runs before initData.
     */
    private void initViews() {
        menuLayout = (LinearLayout) findView(R.id.ll_menu);
        addLayout = (LinearLayout) findView(R.id.ll_add);
        effectsRecyclerView = (RecyclerView) findView(R.id.recyclerView);//特效显示的列表


        playerStateLayout = (LinearLayout) findView(R.id.llTime);
        addProgressView = (TextView) findView(R.id.tvAddProgress);
        totalDurationView = (TextView) findView(R.id.tv_total_duration);
        fastStartButton = (ImageView) findView(R.id.btn_fast_start);//快速开始
        fastEndButton = (ImageView) findView(R.id.btn_fast_end);//快速结束

        timelineScrollView = (TimelineHorizontalScrollView) findView(R.id.priview_subtitle_line);//时间轴控件
        thumbNailLines = (ThumbNailLines) findView(R.id.subline_view);//时间轴控件
        playerStateView = (ImageView) findView(R.id.ivPlayerState);

        editEffectButton = (ExtButton) findView(R.id.rb_edit_effect);
        addEffectButton = (ExtButton) findView(R.id.rb_effect);
        deleteEffectButton = (ExtButton) findView(R.id.btn_del_effect);
        sortRecyclerView = (RecyclerView) findView(R.id.rv_sort);
        dataRecyclerView = (ParallaxRecyclerView) findView(R.id.rv_data);



        //线条设置
        timelineScrollView.addScrollListener(timelineListener);
        timelineScrollView.setViewTouchListener(timelineTouchListener);
        thumbNailLines.setScrollView(timelineScrollView);
        thumbNailLines.setCantouch(true);
        thumbNailLines.setMoveItem(true);
        thumbNailLines.setEnableRepeat(true);
        thumbNailLines.setNeedOverall(true);

        // Drag callbacks for an effect bar on the thumbnail lines; the new range is only written
        // back when the drag finishes.
        thumbNailLines.setSubtitleThumbNailListener(new SubtitleThumbNailListener() {
            int startMs;
            int endMs;
            int previousStartMs;
            int current;
            boolean seekNeeded;
            boolean pending = false;

            @Override
            public void onDragStarted() {
                pausePlayback();
            }

            @Override
            public void onDragMoved(int index, int startMs, int endMs) {
                playerStateLayout.setVisibility(View.GONE);
                previousStartMs = this.startMs;
                this.startMs = startMs;
                this.endMs = endMs;
                seekNeeded = false;
                current = index;
                if (player != null) {
                    isTouching = true;
                    // seekNeeded is set when the pressed thumb is neither 1 nor 2; the arrows then
                    // show the drag direction, right when the start moved later and left when it
                    // moved earlier.
                    if (thumbNailLines.getPressedThumb() != 2 && thumbNailLines.getPressedThumb() != 1) {
                        seekNeeded = true;
                    }
                    int scrollXProgress = timelineScrollView.getProgress();
                    player.seekTo(scrollXProgress);
                    onProgressChanged(scrollXProgress);
                }
                if (seekNeeded) {
                    if (startMs > previousStartMs) {
                        findView(R.id.arrow_left).setVisibility(View.GONE);
                        findView(R.id.arrow_right).setVisibility(View.VISIBLE);

                    } else if (startMs < previousStartMs) {
                        findView(R.id.arrow_left).setVisibility(View.VISIBLE);
                        findView(R.id.arrow_right).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onDragFinished() {
                playerStateLayout.setVisibility(View.VISIBLE);
                isTouching = false;
                if (seekNeeded) {
                    int scrollXProgress = timelineScrollView.getProgress();
                    player.seekTo(scrollXProgress);
                    findView(R.id.arrow_left).setVisibility(View.GONE);
                    findView(R.id.arrow_right).setVisibility(View.GONE);
                }
                isTouching = false;
                // The nid found in effectInfos is reused as an index into editedEffects, which
                // holds only because rebuildEffectInfos keeps both in the same order with the time
                // effect after them.
                int index = indexOfEffectId(current);
                int time = player.getCurrentPosition();
                if (index >= 0 && editedEffects.size() > index) {
                    EditingEffect p = editedEffects.get(index);
                    if (p != null) {
                        p.setStart(TimeUtils.toSeconds(startMs));
                        p.setEnd(TimeUtils.toSeconds(endMs));
                        editedEffects.set(index, p);
                        rebuildEffectInfos();
                        effectCallback.applyEffects(effectInfos);
                        float tt = MiscUtils.ms2s(time);
                        //当前时间不在该特效范围内时不选中
                        if (p.getStart() > tt || tt > p.getEnd()) {
                            index = -1;
                        }
                    }
                }
                refreshEffectList(index);
                current = 0;
                pending = false;
                if (index >= 0) {
                    updateMenuForTime(time, index);
                } else {
                    clearSelection();
                }
            }
        });

        playerStateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });

        // Only acts with an existing effect selected. It points the data list at the effect's
        // filter and category, backs up the effects and switches to the add layout in edit mode,
        // so confirm will replace this effect.
        editEffectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIndex != -1) {
                    EffectInfo item = effectsAdapter.getEffectAt(selectedIndex);

                    //select data item
                    effectsDataAdapter.clearSelection();
                    effectsDataAdapter.setTargetValue(-1);
                    int id = ((EffectsTag) item.getTag()).getNId();
                    for (int i = 0; i < editedEffects.size(); i++) {
                        if (id == editedEffects.get(i).getNId()) {
                            int sort = -1;
                            // The category is found by name among the loaded categories; with
                            // duplicate names the last match wins, and no match passes -1.
                            for (int j = 0; j < sortAdapter.getItemCount(); j++) {
                                if (editedEffects.get(i).getCategory().equals(sortAdapter.getItem(j).getName()))
                                    sort = j;
                            }
                            effectsDataAdapter.setEditInfo(editedEffects.get(i).getFilterId(), sort);
                            try {
                                //report edit event
                                EventRecord record = new EventRecord();
                                record.setPageName("video_editor_activity");
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("component_name", "effects");
                                jsonObject.put("component_action", "edit");
                                jsonObject.put("description", "effect to be edited");
                                jsonObject.put("component_category", editedEffects.get(i).getCategory());
                                jsonObject.put("component_item_selected", editedEffects.get(i).getName());
                                jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                                jsonObject.put("clip_index", Integer.toString(videoEditActivity.getClipIndex()));
                                record.setContent(jsonObject.toString());
                                Log.e("LogEvent", jsonObject.toString());
                                EventReporter.getInstance().report(getContext(), record);
                            } catch (Exception e) {
                            }

                        }
                    }

                    backupEffects();

                    editIndex = selectedIndex;
                    isEditing = true;
                    selectedHash = -1;
                    pausePlayback();
                    previewPosition = player.getCurrentPosition();
                    updateMenuState(EditHostState.ADD);

                    ((VideoEditActivity) getHostActivity()).onEffectEditStart();
                }

            }
        });

        // Reports the click, backs up the current effects so cancel can restore them, then runs
        // the add flow.
        addEffectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //report add button state clicked
                    EventRecord record = new EventRecord();
                    record.setPageName("video_editor_activity");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("component_name", "effects");
                    jsonObject.put("component_action", "add_button_clicked");
                    jsonObject.put("description", "effect menu opened");
                    jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                    jsonObject.put("clip_index", Integer.toString(videoEditActivity.getClipIndex()));
                    record.setContent(jsonObject.toString());
                    Log.e("LogEvent", jsonObject.toString());
                    EventReporter.getInstance().report(getContext(), record);
                } catch (Exception e) {
                }

                backupEffects();
                onAddEffectClicked();
                ((VideoEditActivity) getHostActivity()).onEffectEditStart();
            }
        });

        deleteEffectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedEffect();

                try {
                    //report delete button clicked
                    EventRecord record = new EventRecord();
                    record.setPageName("video_editor_activity");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("component_name", "effects");
                    jsonObject.put("component_action", "delete");
                    jsonObject.put("description", "effect deleted");
                    jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                    jsonObject.put("clip_index", Integer.toString(videoEditActivity.getClipIndex()));
                    record.setContent(jsonObject.toString());
                    Log.e("LogEvent", jsonObject.toString());
                    EventReporter.getInstance().report(getContext(), record);
                } catch (Exception e) {
                }
            }
        });

        if (bottomMenuGone) {
            findView(R.id.btnLeftEffects).setVisibility(View.GONE);
            findView(R.id.btnRightEffects).setVisibility(View.GONE);
        }

        findView(R.id.btnLeftEffects).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().onBackPressed();
            }
        });


        // Without changes it just returns to the menu; with changes the dialog asks first.
        // onEffectEditEnd is called in both cases, before the dialog is answered.
        findView(R.id.ivEffectCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pausePlayback();
                if (hasChanges) {
                    showCancelDialog();
                } else {
                    addLayout.setVisibility(View.GONE);
                    menuLayout.setVisibility(View.VISIBLE);
                    if (hostListener != null) {
                        hostListener.setBottomBarEnabled(true);
                    }

                    try {
                        //report cancel button selected
                        EventRecord record = new EventRecord();
                        record.setPageName("video_editor_activity");
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("component_name", "effects");
                        jsonObject.put("action", "cancel");
                        jsonObject.put("description", "effect cancelled");
                        jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                        jsonObject.put("clip_index", Integer.toString(videoEditActivity.getClipIndex()));
                        record.setContent(jsonObject.toString());
                        Log.e("LogEvent", jsonObject.toString());
                        EventReporter.getInstance().report(getContext(), record);
                    } catch (Exception e) {
                    }
                }

                ((VideoEditActivity) getHostActivity()).onEffectEditEnd();
            }
        });

        // Checks, in order, that an item was tried, that previewPosition clears the head, the tail
        // and the end margin as in isTimeValid, and that an item is selected; each failure shows a
        // toast or resets the menu and returns before onEffectEditEnd.
        findView(R.id.ivEffectSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //report apply button selected
                    EventRecord record = new EventRecord();
                    record.setPageName("video_editor_activity");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("component_name", "effects");
                    jsonObject.put("action", "select");
                    jsonObject.put("description", "effect applied");
                    jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                    jsonObject.put("clip_index", Integer.toString(videoEditActivity.getClipIndex()));
                    record.setContent(jsonObject.toString());
                    Log.e("LogEvent", jsonObject.toString());
                    EventReporter.getInstance().report(getContext(), record);
                } catch (Exception e) {
                }
                if (selectedTryIndex < 0) {
                    showToast(getString(R.string.toast_effects));
                    return;
                }
                pausePlayback();
                player.seekTo(previewPosition);
                //filter effect on head and tail
                int toSelect = previewPosition;
                int head = EditDataManager.getInstance().getHeadDuration();
                if (toSelect < head) {
                    showToastRes(R.string.addeffects_video_head_failed);
                    return;
                }
                int tail = EditDataManager.getInstance().getTailDuration();
                int max = player.getDuration() - 10 - tail - head;
                if (toSelect > head + max) {
                    showToastRes(R.string.addeffects_video_end_failed);
                    return;
                }
                int absThreshold = 500;
                if (toSelect > (max + head - Math.min(max / 20, absThreshold))) {
                    showToastRes(R.string.addeffects_video_between_failed);
                    return;
                }
                // Clamps the tried index to the shown list: index 5 with 3 items gives 2, and an
                // empty list gives -1 and a toast.
                int index = Math.min(selectedTryIndex, pendingCategories.size() - 1);
                if (index < 0) {
                    showToast(getString(R.string.toast_effects));
                    return;
                } else {
                    EffectItem item;
                    if (selectedItem == null) {
                        Log.e("EditInfo", "Selected Return");
                        updateMenuState(EditHostState.DEFAULT);
                        return;
                    } else {
                        item = selectedItem;
                    }
                    Log.e("EditInfo", "Selected" + index);
                    if (handler != null)
                        handler.removeCallbacksAndMessages(null);
                    if (timeCategoryName.equals(item.getCategory())) {
                        addTimeEffect(item);
                    } else {
                        int id = EffectManager.getInstance().findFilterId(item.getKey());
                        if (id != 0) {
                            EditingEffect removed = null;
                            EffectInfo selectedEffect = null;
                            // In edit mode the old effect is found by nid and removed before
                            // addEffect, which then reuses the old entry's start time.
                            if (isEditing) {
                                selectedEffect = effectsAdapter.getEffectAt(editIndex);
                                int selectedId = ((EffectsTag) selectedEffect.getTag()).getNId();
                                for (int i = 0; i < editedEffects.size(); i++) {
                                    if (selectedId == editedEffects.get(i).getNId()) {
                                        removed = editedEffects.remove(i);
                                        pendingStart = -1;
                                        rebuildEffectInfos();
                                        if (removed != null) {
                                            thumbNailLines.removeSub(removed.getNId());
                                        }
                                        break;
                                    }
                                }
                                if (removed != null) {
                                    refreshEffectViews();
                                }
                                pendingStart = -1;
                            }

                            addEffect(item, selectedEffect);
                            selectedItem = null;
                            editIndex = -1;
                            isEditing = false;
                            // The timeline scenes are reloaded a second later through
                            // MSG_REFRESH_TIMELINE.
                            handler.removeMessages(MSG_REFRESH_TIMELINE);
                            handler.sendEmptyMessageDelayed(MSG_REFRESH_TIMELINE, 1000);
                        } else {//download
                            showToast(getString(R.string.dialog_download_ing));
                            return;
                        }
                    }

                }
                //reset preview
                player.seekTo(previewPosition);
                isEditing = false;
                hasChanges = false;

                ((VideoEditActivity) getHostActivity()).onEffectEditEnd();
            }
        });

        findView(R.id.btnRightEffects).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an effect being edited the edit is closed; otherwise the current list is
                // committed to the host and the player re-seeks to its own position.
                if (editingEffect != null) {
                    finishEditingEffect();
                } else {
                    //post effects
                    effectCallback.commitEffects(effectInfos);
                    player.seekTo(player.getCurrentPosition());
                }
            }
        });


        totalDurationView.setText(TimeFormatter.format(player.getDuration(), true, true));
        fastStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses first, then jumps the timeline to 50 ms rather than 0.
                if (player.isPlaying()) {
                    player.pause();
                    playerStateView.setImageResource(R.drawable.btn_edit_play);
                }
                scrollTimelineTo(timeToScrollX(50));
                onProgressChanged(50);
            }
        });


        fastEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls to the very end of the timeline but labels the time 50 ms before the
                // end.
                if (player.isPlaying()) {
                    player.pause();
                    playerStateView.setImageResource(R.drawable.btn_edit_play);
                }
                scrollTimelineTo(timeToScrollX(duration));
                onProgressChanged(duration - 50);
            }
        });
    }


    /**
     * Confirmation for dropping the session: the positive button restores effectInfos from
     * originalEffects, pushes it to the player and returns to the menu; the negative button does
     * nothing.
     */
    private void showCancelDialog() {
        DialogHelper.createDialog(getHostActivity(), context.getString(R.string.dialog_tips),
                context.getString(R.string.cancel_all_changed),
                context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, context.getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (hostListener != null) {
                            hostListener.setBottomBarEnabled(true);
                        }

                        dialog.dismiss();

                        effectInfos.clear();
                        effectInfos.addAll(originalEffects);

                        //恢复为编辑前的特效
                        effectCallback.applyEffects(effectInfos);
                        addLayout.setVisibility(View.GONE);
                        menuLayout.setVisibility(View.VISIBLE);
                        isEditing = false;
                        hasChanges = false;

                        try {
                            //report cancel event
                            EventRecord record = new EventRecord();
                            record.setPageName("video_editor_activity");
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("component_name", "effects");
                            jsonObject.put("action", "cancel");
                            jsonObject.put("description", "effect cancelled");
                            jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                            jsonObject.put("clip_index", Integer.toString(videoEditActivity.getClipIndex()));
                            record.setContent(jsonObject.toString());
                            Log.e("LogEvent", jsonObject.toString());
                            EventReporter.getInstance().report(getContext(), record);
                        } catch (Exception e) {
                        }
                    }
                }, false, null).show();
    }

    /**
     * Re-enables list-driven seeks whenever playback stops, and shows the play icon.
     */
    private void pausePlayback() {
        allowSeek = true;
        player.pause();
        showPlayIcon();
    }

    private void togglePlayback() {
        if (player.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    /**
     * Ends a selection edit before playing and blocks list-driven seeks while the list follows
     * playback.
     */
    private void startPlayback() {
        if (editingEffect != null && !isEditPlaying) {
            finishEditingEffect();
        }
        allowSeek = false;
        player.start();
        playerStateView.setImageResource(R.drawable.btn_edit_pause);
    }

    /**
     * Sends each effect's range in ms, keyed by nid, to the thumbnail lines. Any failure, such as
     * a tag that is not an EffectsTag, is printed and the lines keep their previous ranges.
     */
    private void updateSubInfos() {
        try {
            ArrayList<SubInfo> subInfos = new ArrayList<>();
            int size = effectInfos.size();
            for (int i = 0; i < size; i++) {
                EffectInfo info = effectInfos.get(i);
                EffectsTag tag = (EffectsTag) info.getTag();
                int nid = tag.getNId();
                SubInfo group = new SubInfo(TimeUtils.toMillis(info.getStartTime()),
                        TimeUtils.toMillis(info.getEndTime()),
                        nid);
                subInfos.add(group);
            }
            thumbNailLines.setSubInfos(subInfos);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //预览选中的特效
    private void previewSelectedEffect() {
        try {
            // A previewPosition of 0 means it was never captured, so the current position is
            // taken; otherwise the player returns there for each trial.
            if (previewPosition == 0) {
                previewPosition = player.getCurrentPosition();
            } else {
                player.seekTo(previewPosition);
            }
            EffectItem item = pendingCategories.get(selectedTryIndex);
            int id = EffectManager.getInstance().findFilterId(item.getKey());
            // Time items go through applyTimeEffect, which starts playback, and pause after the
            // time effect's duration.
            if (timeCategoryName.equals(item.getCategory())) {
                applyTimeEffect(item, previewPosition, true);
                handler.removeMessages(MSG_PAUSE_PREVIEW);
                handler.sendEmptyMessageDelayed(MSG_PAUSE_PREVIEW, TimeUtils.toMillis(effectTimeState.getDuration()));
            } else {
                if (id != 0) {
                    float start = TimeUtils.toSeconds(previewPosition);
                    float duration = TimeUtils.toSeconds(player.getDuration());
                    if (start >= duration) {
                        start = 0;
                    }
                    // A "定格" item with no duration is given 3 s on the item itself, so it takes
                    // the positive-duration branch and pauses after exactly its length.
                    if ("定格".equals(item.getCategory()) && item.getDuration() == 0) { //定格特效长度为0时默认3秒
                        item.setDuration(3);
                    }
                    float end = start + item.getDuration();
                    // Items without a duration preview a 3 s range but pause after 1000 ms.
                    if (item.getDuration() <= 0) {
                        end += 3;
                    }
                    if (end > duration) {
                        end = duration;
                    }
                    ArrayList<EffectInfo> effectInfos = new ArrayList<>();
                    allowSeek = false;


                    if (item.getDuration() > 0) {
                        EffectInfo info = new EffectInfo(id);
                        info.setTimelineRange(start, end);
                        effectInfos.add(info);
                        effectCallback.applyEffects(effectInfos);
                        player.start();
                        handler.removeMessages(MSG_PAUSE_PREVIEW);

                        if ("定格".equals(item.getCategory())) {
                            handler.sendEmptyMessageDelayed(MSG_PAUSE_PREVIEW, TimeUtils.toMillis(item.getDuration()));
                        } else {
                            handler.sendEmptyMessageDelayed(MSG_PAUSE_PREVIEW, TimeUtils.toMillis(item.getDuration() + 1));
                        }


                    } else {
                        EffectInfo info = new EffectInfo(id);
                        info.setTimelineRange(start, end);
                        effectInfos.add(info);
                        effectCallback.applyEffects(effectInfos);
                        player.start();
                        // stop preview after 1000 ms
                        handler.removeMessages(MSG_PAUSE_PREVIEW);
                        handler.sendEmptyMessageDelayed(MSG_PAUSE_PREVIEW, 1000);


                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //时间特效, 长度固定3秒
    private void applyTimeEffect(EffectItem item, int startTime, boolean play) {
        EffectType type = EffectType.NONE;
        if (item.getTitle().equals(getString(R.string.effect_time_slow))) {
            type = EffectType.SLOW;
        } else if (item.getTitle().equals(getString(R.string.effect_time_repeat))) {
            type = EffectType.REPEAT;
        }
        effectTimeState.setType(type); //设置类型
        effectTimeState.setStart(TimeUtils.toSeconds(startTime));
        float duration = TimeUtils.toSeconds(player.getDuration());
        effectTimeState.setEnd(Math.min(effectTimeState.getStart() + 3, duration));
        rebuildEffectInfos();
        // The rebuilt list is applied from the time effect's start, converted to ms.
        effectCallback.updateEffectsAt(effectInfos, TimeUtils.toMillis(effectTimeState.getStart()));
        if (play) {
            startPlayback();
        }
    }

    /**
     * Regenerates effectInfos in place: one entry per edited effect in order, then the time
     * effect, if any, named after its type and tagged with the "时间" category. The time entry gets
     * no filter id.
     */
    private void rebuildEffectInfos() {
        effectInfos.clear();
        for (EditingEffect item : editedEffects) {
            EffectInfo info = new EffectInfo();
            //特效本身的类型
            info.setEffectType(item.getType());
            info.setFilterId(item.getFilterId());
            info.setTag(new EffectsTag("", item.getName(), item.getCategory(), item.getNId()));
            info.setTimelineRange(item.getStart(), item.getEnd());
            effectInfos.add(info);
        }
        //时间特效放在最后
        if (effectTimeState.getType() != EffectType.NONE) {
            EffectInfo info = new EffectInfo();
            EffectsTag tag = new EffectsTag();
            if (effectTimeState.getType() == EffectType.REVERSE) {
                tag.setName(getString(R.string.preview_reverse));
            } else if (effectTimeState.getType() == EffectType.SLOW) {
                tag.setName(getString(R.string.effect_time_slow));
            } else if (effectTimeState.getType() == EffectType.REPEAT) {
                tag.setName(getString(R.string.effect_time_repeat));
            } else {
                tag.setName(timeCategoryName);
            }
            tag.setEffectType("时间");
            info.setTag(tag);

            info.setEffectType(effectTimeState.getType());
            info.setTimelineRange(effectTimeState.getStart(), effectTimeState.getEnd());
            effectInfos.add(info);
        }
    }


    /**
     * Order matters: the thumbnail ranges and list are refreshed before the selection is
     * re-derived from the timeline progress.
     */
    private void refreshEffectViews() {
        updateSubInfos();
        resetEffectList();
        updateMenuState(EditHostState.DEFAULT);
        selectEffectAtProgress();
    }

    /**
     * Closes the current edit. When recording, the last edited effect ends at the playhead, or at
     * the video end if playback finished or the playhead lies before the start, for example a
     * start of 4.0 s with the playhead at 2500 ms ends at the full duration.
     */
    private void finishEditingEffect() {
        if (editingEffect == null) {
            return;
        }

        if (isEditPlaying) {
            pausePlayback();
            float start;
            if (isSeeking) {
                start = TimeUtils.toSeconds(player.getDuration());
            } else {
                start = TimeUtils.toSeconds(player.getCurrentPosition());
            }
            // Recording always targets the last entry of editedEffects, and the same index in
            // effectInfos.
            int index = editedEffects.size() - 1;
            if (index >= 0) {
                if (editingEffect.getStart() > start) {
                    start = TimeUtils.toSeconds(player.getDuration());
                }
                effectInfos.get(index).setTimelineRange(editingEffect.getStart(), start);
                effectCallback.applyEffects(effectInfos);
            }
            if (index >= 0) {
                EditingEffect p = editedEffects.get(index);
                p.setStart(editingEffect.getStart());
                p.setEnd(start);
                thumbNailLines.updateSubTime(p.getNId(), MiscUtils.s2ms(p.getStart()), MiscUtils.s2ms(p.getEnd()));
            }
            thumbNailLines.cancelEdit();
            selectedHash = -1;

        }
        editingEffect = null;
        updateMenuState(EditHostState.DEFAULT);
        selectEffectAtProgress();

    }


    private void onProgressChanged(int time) {
        updateProgressViews(time, false);
    }

    /**
     * Negative times show as 0. fromScroll is true when the list itself reported the time, so the
     * list is not re-centred against the user's scroll.
     */
    private void updateProgressViews(int time, boolean fromScroll) {
        if (time < 0) {
            time = 0;
        }
        addProgressView.setText(TimeFormatter.format(time, true, true));
        thumbNailLines.setDuration(time);
        int position = effectsAdapter.updateCurrentTime(time);
        if (position != lastScrollPosition) {
            if (!fromScroll) {
                scrollToCenter(position, effectsRecyclerView);
            }
            lastScrollPosition = position;
        }
    }

    /**
     * Time effects and "定格" or "转场" effects cannot be dragged as a whole; other effects can. Both
     * cases enable the overall range handles.
     */
    private void updateMoveState(EffectInfo data, EffectsTag tag) {
        if (data.getEffectType() == EffectType.SLOW || data.getEffectType() == EffectType.REPEAT ||
                data.getEffectType() == EffectType.REVERSE || "定格".equals(tag.getEffectType()) ||
                "转场".equals(tag.getEffectType())) {
            thumbNailLines.setMoveItem(false);
            thumbNailLines.setNeedOverall(true);
        } else {
            thumbNailLines.setMoveItem(true);
            thumbNailLines.setNeedOverall(true);
        }
    }

    //编辑宿主状态
    public static class EditHostState {
        public static final int DEFAULT = 0;//默认
        public static final int SELECTED = 1;//选中特效
        public static final int ADD = 2;//添加特效
        public static final int CONFIRM = 3;//保存特效状态
    }

    //编辑宿主    操作各种特效按钮
    private void updateMenuState(int state) {
        if (state == EditHostState.DEFAULT) {
            if (hostListener != null) {
                hostListener.setBottomBarEnabled(true);
            }
            editEffectButton.setEnabled(false);
            addEffectButton.setVisibility(View.VISIBLE);
            deleteEffectButton.setEnabled(false);
            menuLayout.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.GONE);
            addEffectButton.setText(getText(R.string.add_effect));
        } else if (state == EditHostState.SELECTED) {
            if (hostListener != null) {
                hostListener.setBottomBarEnabled(false);
            }
            editEffectButton.setEnabled(false);
            addEffectButton.setVisibility(View.VISIBLE);
            deleteEffectButton.setEnabled(true);
            menuLayout.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.GONE);
        } else if (state == EditHostState.ADD) {
            if (hostListener != null) {
                hostListener.setBottomBarEnabled(false);
            }
            if (!isTimeValid(previewPosition, true)) {
                return;
            }
            editEffectButton.setEnabled(true);
            addEffectButton.setVisibility(View.VISIBLE);
            deleteEffectButton.setEnabled(false);
            menuLayout.setVisibility(View.GONE);
            addLayout.setVisibility(View.VISIBLE);
        } else if (state == EditHostState.CONFIRM) {
            if (hostListener != null) {
                hostListener.setBottomBarEnabled(false);
            }
            editEffectButton.setEnabled(true);
            addEffectButton.setVisibility(View.VISIBLE);
            deleteEffectButton.setEnabled(false);
            menuLayout.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 根据选择的特效数据 ,应用特效到工程中
     */
    private void addEffect(EffectItem item, EffectInfo editInfo) {
        float start;
        if (isEditing && editInfo != null) {
            start = editInfo.getStartTime();
        } else {
            start = TimeUtils.toSeconds(player.getCurrentPosition());
        }

        float duration = TimeUtils.toSeconds(player.getDuration());
        if (start >= duration) {
            start = 0;
        }

        if (item.getDuration() == 0) {
            item.setDuration(3);
        }
        float end = start + item.getDuration();
        if (end > duration) {
            end = duration;
        }
        //create editing effect
        int newScaleId = TimeUtils.nextNId();
        EditingEffect effect = new EditingEffect(item.getFilterId(), start, end, item.getColor(), newScaleId);
        effect.setName(item.getTitle());
        effect.setCategory(item.getCategory());
        editedEffects.add(effect);
        thumbNailLines.addSub(TimeUtils.toMillis(start), TimeUtils.toMillis(end), "", newScaleId);


        // add to effect
        EffectInfo info = new EffectInfo(item.getFilterId());
        info.setTimelineRange(start, end);
        info.setTag(new EffectsTag(item.getKey(), item.getTitle(), item.getCategory(), newScaleId));
        // Inserted before the time effect so it stays last, as rebuildEffectInfos would order it.
        if (effectTimeState.getType() != EffectType.NONE) {
            effectInfos.add(effectInfos.size() - 1, info);
        } else {
            effectInfos.add(info);
        }
        effectCallback.applyEffects(effectInfos);

        //reset the list and menu
        resetEffectList();
        updateMenuState(EditHostState.DEFAULT);
        int time = sceneProvider.getCurrentPosition();
        updateMenuForTime(time, -1);
        seekViewsTo(time);
    }

    /**
     * Applies the time effect at previewPosition without playing, then refreshes the bars, the
     * list and the menu.
     */
    private void addTimeEffect(EffectItem item) {
        applyTimeEffect(item, previewPosition, false);
        updateSubInfos();
        resetEffectList();
        updateMenuState(EditHostState.DEFAULT);
    }

    /**
     * Returns the first catalog item whose key equals the given key, or null when the catalog is
     * null or nothing matches.
     */
    private EffectItem findItemByKey(List<EffectItem> catalog, String key) {
        EffectItem target = null;
        if (catalog != null) {
            for (int i = 0, j = catalog.size(); i < j; i++) {
                EffectItem item = catalog.get(i);
                if (item.getKey().equals(key)) {
                    target = item;
                    break;
                }
            }
        }
        return target;
    }

    //时间特效分类
    private ISortApi createTimeSort() {
        ISortApi timeSort = new ISortApi();
        timeSort.setId("555");
        timeSort.setName(timeCategoryName);
        return timeSort;
    }

    //查询原特效中, 匹配的tag的特效
    private int indexOfEffectId(int id) {
        int index = -1;
        for (int i = 0, j = effectInfos.size(); i < j; i++) {
            EffectInfo info = effectInfos.get(i);
            EffectsTag tag = (EffectsTag) info.getTag();
            if (tag.getNId() == id) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Finds the list entry whose hashCode equals selectedHash, or -1.
     */
    private int indexOfSelectedEffect() {
        int match = -1;
        for (int i = 0, j = effectsAdapter.getEffects().size(); i < j; i++) {
            EffectInfo info = (EffectInfo) effectsAdapter.getEffects().get(i);
            if (info.hashCode() == selectedHash) {
                match = i;
                break;
            }
        }
        return match;
    }

    /**
     * Converts ms to timeline pixels as time times thumb width over duration, so a time equal to
     * the duration maps to the full thumb width that onPlaybackCompleted scrolls to.
     */
    private int timeToScrollX(long time) {
        if (thumbNailLines != null) {
            float width = (float) (thumbNailLines.getThumbWidth() / duration);
            return (int) (time * width);
        }
        return 0;
    }

    /**
     * 刷新"原有特效"列表, 不选中
     */
    private void resetEffectList() {
        refreshEffectList(-1);
    }

    /**
     * 根据position  刷新"原有特效列表"
     */
    private void refreshEffectList(int position) {
        effectsAdapter.setEffects(effectInfos, position);
    }

    /**
     * Back while the add layout is shown: closes an edit in progress and returns 1; with unsaved
     * differences shows the cancel dialog and returns -2; otherwise restores initialEffects,
     * resets the menu and returns -2.
     */
    private int handleBackInEditing() {
        //check editing effect
        if (editingEffect != null) {
            finishEditingEffect();
            return 1;
        }
        //check selected
        if (!isSameEffects(effectInfos, initialEffects)) {
            showCancelDialog();
            return -2;
        }
        //check editing layout
        if (addLayout.getVisibility() == View.VISIBLE) {
            effectInfos.clear();
            effectInfos.addAll(initialEffects);
            effectCallback.applyEffects(effectInfos);
            if (editingEffect != null) {
                thumbNailLines.removeSub(editingEffect.getNId());
                editingEffect = null;
            }
            effectCallback.refresh();
            updateMenuState(EditHostState.DEFAULT);
            selectEffectAtProgress();
            return -2;
        }
        return 1;
    }

    /**
     * The local list shadows the field; the host's current effects are copied into
     * originalEffects.
     */
    private void backupEffects() {
        //backup the original effects
        ArrayList<EffectInfo> effectInfos = effectCallback.getEffects();
        originalEffects.clear();
        originalEffects.addAll(effectInfos);
    }

    /**
     * Two or more backed-up effects block adding. The button label then decides: the "right" label
     * closes the edit, the add label captures the playhead and opens the add layout with nothing
     * selected, and any other label does nothing.
     */
    private void onAddEffectClicked() {
        boolean error = originalEffects != null & originalEffects.size() >= 2;
        if (error) {
            showToast(getString(R.string.error_effect));
        } else {
            String text = addEffectButton.getText().toString();
            if (text.equals(getString(R.string.right))) {
                finishEditingEffect();
            } else if (text.equals(getString(R.string.add_effect))) {

                selectedHash = -1;
                pausePlayback();
                previewPosition = player.getCurrentPosition();
                updateMenuState(EditHostState.ADD);
                effectsDataAdapter.clearSelection();
                effectsDataAdapter.setTargetValue(-1);
            }
        }
    }

    /**
     * A time effect, when present, is removed first whatever is selected. Otherwise the selected
     * list entry's nid is looked up in editedEffects and removed; if no nid matches,
     * MSG_REMOVE_TIMEOUT runs 100 ms later to clear the edit and refresh.
     */
    private void deleteSelectedEffect() {
        Log.e("Edit", Integer.toString(effectInfos.get(0).getFilterId()));
        Log.e("Edit", Integer.toString(effectInfos.size()));
        if (effectTimeState.getType() != EffectType.NONE) {    //时间特效
            effectTimeState.setType(EffectType.NONE);
            rebuildEffectInfos();
            effectCallback.updateEffectsAt(effectInfos, player.getCurrentPosition());
            refreshEffectViews();
        } else {
            int index = selectedIndex;
            if (index >= 0 && index < editedEffects.size()) {
                int id = ((EffectsTag) effectsAdapter.getEffectAt(selectedIndex).getTag()).getNId();
                for (int i = 0; i < editedEffects.size(); i++) {
                    if (id == editedEffects.get(i).getNId()) {
                        EditingEffect removed = editedEffects.remove(i);
                        pendingStart = -1;
                        rebuildEffectInfos();
                        effectCallback.applyEffects(effectInfos);
                        if (removed != null) {
                            thumbNailLines.removeSub(removed.getNId());
                            editingEffect = null;
                            refreshEffectViews();
                        }
                        return;
                    }
                }
                pendingStart = -1;
                handler.removeMessages(MSG_REMOVE_TIMEOUT);
                handler.sendEmptyMessageDelayed(MSG_REMOVE_TIMEOUT, 100);


            }
        }
    }

    /**
     * Drops the selection on the bars and list and disables edit and delete.
     */
    private void clearSelection() {
        thumbNailLines.cancelEdit();
        effectsAdapter.setSelectedIndex(-1);
        deleteEffectButton.setEnabled(false);
        editEffectButton.setEnabled(false);
    }


    /**
     * Uses the timeline progress rather than the player, so the selection matches what the
     * timeline shows.
     */
    private void selectEffectAtProgress() {
        int time = timelineScrollView.getProgress();
        List<EffectInfo> effectInfos = effectsAdapter.getEffects();
        int index = -1;
        EffectInfo info = TimeUtils.findEffectAt(effectInfos, time, -1);
        if (info != null) {
            EffectsTag tag = (EffectsTag) info.getTag();
            index = tag.getIndex();
        }
        refreshEffectList(index);
        updateMenuForTime(time, index);
    }

    /**
     * Scrolls to the end of the timeline and shows the end time; the icon set here differs from
     * the one showPlayIcon uses.
     */
    private void onPlaybackCompleted() {
        scrollTimelineTo((int) thumbNailLines.getThumbWidth());
        onProgressChanged(duration);
        playerStateView.setImageResource(R.drawable.edit_music_play);
    }

    private void updateSelectionAt(int time) {
        int index = indexOfSelectedEffect();
        updateMenuForTime(time, index);
    }

    /**
     * Enables add when the playhead allows it, then selects the effect under the playhead, using
     * index as a hint. Reselection is skipped when its hashCode equals selectedHash; with no
     * effect under the playhead the selection is cleared.
     */
    private void updateMenuForTime(int time, int index) {
        if (isTouching) {
            return;
        }

        addEffectButton.setEnabled(!isAddDisabled(time));

        //update effect menubar show state
        List<EffectInfo> effectInfos = effectsAdapter.getEffects();
        EffectInfo info = TimeUtils.findEffectAt(effectInfos, time, index);
        if (info != null) {
            //update effect list selected index
            if (info.hashCode() != selectedHash) {
                effectsAdapter.selectEffect(info);
                if ((EffectsTag) info.getTag() != null) {
                    EffectsTag tag = (EffectsTag) info.getTag();
                    selectedIndex = tag.getIndex();
                    thumbNailLines.selectSubSilently(tag.getNId());
                    updateMoveState(info, tag);
                    selectedHash = info.hashCode();
                }
            }
            editEffectButton.setEnabled(true);
            deleteEffectButton.setEnabled(true);
        } else {
            selectedHash = -1;
            selectedIndex = -1;
            clearSelection();
        }
    }

    private void scrollTimelineTo(int x) {
        timelineScrollView.scrollToX(x, false);
    }

    /**
     * Moves the views to a time without seeking the player, then updates the selection.
     */
    private void seekViewsTo(int time) {
        syncViewsTo(time, false);
        updateSelectionAt(time);
    }

    /**
     * While recording, the editing effect's bar grows to the current time before the timeline
     * scrolls; time 0 is skipped so a rewind does not shrink the bar to nothing.
     */
    private void syncViewsTo(int time, boolean fromScroll) {
        EditingEffect editing = this.editingEffect;
        if (editing != null && isEditPlaying && time != 0) {
            thumbNailLines.updateSubTime(editing.getFilterId(), TimeUtils.toMillis(this.editingEffect.getStart()), time);
        }
        scrollTimelineTo(timeToScrollX(time));
        updateProgressViews(time, fromScroll);
    }

    //判断当前时间是否不可添加特效
    private boolean isAddDisabled(int time) {
        return getString(R.string.add_effect).equals(addEffectButton.getText().toString().trim()) &&
                !isTimeValid(time, false);
    }

    //判断时间是否可添加特效
    private boolean isTimeValid(int time, boolean toast) {
        //filter effect on head and tail
        int start = Math.max(0, time);
        int head = EditDataManager.getInstance().getHeadDuration();
        if (start < head) {
            if (toast) {
                showToastRes(R.string.addeffects_video_head_failed);
            }
            return false;
        }

        int tail = EditDataManager.getInstance().getTailDuration();
        // max is the span between the head and 10 ms before the tail; head + max is the last start
        // time. For example, with a 60000 ms video, a 2000 ms head and a 3000 ms tail,
        // max = 60000 - 10 - 3000 - 2000 = 44990.
        int max = player.getDuration() - 10 - tail - head;
        if (start > head + max) {
            if (toast) {
                showToastRes(R.string.addeffects_video_end_failed);
            }
            return false;
        }
        int absThreshold = 500;
        // The margin is max / 20, capped at 500 ms. With head 0, tail 3000 and a 60000 ms video:
        // max = 56990, the margin is min(2849, 500) = 500, so starts from 56491 to 56990 get the
        // "between" toast.
        if (start > (max + head - Math.min(max / 20, absThreshold))) {
            if (toast) {
                showToastRes(R.string.addeffects_video_between_failed);
            }
            return false;
        }
        return true;
    }


    /**
     * The view may be null here since onPause can run without it having been found.
     */
    public void showPlayIcon() {
        if (playerStateView != null) {
            playerStateView.setImageResource(R.drawable.btn_edit_play);
        }
    }

    public boolean isEditMenuVisible() {
        return menuLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Runs after the current message queue, so the bar ranges and default menu are set once the
     * timeline has been posted to.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resetEffectList();
        timelineScrollView.post(new Runnable() {
            @Override
            public void run() {
                updateSubInfos();
                selectedHash = -1;
                updateMenuState(EditHostState.DEFAULT);
            }
        });
    }

    /**
     * Order-sensitive comparison using EffectInfo.equals: same size and pairwise equal at every
     * index.
     */
    private boolean isSameEffects(ArrayList<EffectInfo> f, ArrayList<EffectInfo> f2) {
        int sizeBig = f.size();
        int sizeSmall = f2.size();
        if (sizeBig != sizeSmall) {
            return false;
        }
        for (int i = 0; i < f.size(); i++) {
            if (!f.get(i).equals(f2.get(i))) {
                return false;
            }
        }
        return true;
    }


    /**
     * Set when an item is tried and cleared on confirm or dialog cancel; the cancel button shows
     * the dialog only while it is true.
     */
    private boolean hasChanges = false;

    @Override
    public void onPause() {
        super.onPause();
        showPlayIcon();
    }

    /**
     * Resets and releases the thumbnail lines; other callers check for null afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeMessages(MSG_REFRESH_TIMELINE);
        if (thumbNailLines != null) {
            thumbNailLines.resetState(true);
            thumbNailLines = null;
        }

    }

    /**
     * The player listener is removed and the handler emptied so no callback or message touches the
     * released views.
     */
    @Override
    public void onDestroyView() {
        handler.removeMessages(MSG_REFRESH_TIMELINE);
        player.removePlayerListener(playerListener);
        super.onDestroyView();
        if (scrollSync != null) {
            scrollSync.release();
        }
        timelineScrollView.removeScrollListener(timelineListener);
        timelineScrollView.setViewTouchListener(null);
        handler.removeCallbacksAndMessages(null);

    }


    /**
     * With the add layout shown, defers to handleBackInEditing. With the menu shown, changed
     * effects are committed, or the edit closed, and -2 returned, while unchanged ones call
     * onEffectEditStart and return -3; otherwise the base class decides.
     */
    @Override
    public int handleBack() {
        //intercept when editing
        VideoEditActivity activity = ((VideoEditActivity) getHostActivity());
        boolean editing = addLayout.getVisibility() == View.VISIBLE;
        if (editing) {
            return handleBackInEditing();
        } else {
            if (menuLayout.getVisibility() == View.VISIBLE) {
                if (!isSameEffects(effectInfos, initialEffects)) {
                    if (editingEffect != null) {
                        finishEditingEffect();
                    } else {
                        effectCallback.commitEffects(effectInfos);
                        player.seekTo(player.getCurrentPosition());
                    }
                    return -2;
                } else {
                    activity.onEffectEditStart();
                    return -3;
                }
            }
        }

        return super.handleBack();
    }

}
