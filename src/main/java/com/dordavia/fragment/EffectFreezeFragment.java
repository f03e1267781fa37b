/*
 * Drives a freeze-frame effect editor: a thumbnail timeline strip, a playhead kept in step with a
 * player, a horizontal list of applied effects, and a catalog list from which effects are
 * previewed and added. Applied effects live in two places. effectsForTimeline and timelineEffects
 * share the same order, and the second is rebuilt from the first; secondaryEffects holds inserted
 * freeze segments that lengthen the video. The adapter shows both groups merged, timeline entries
 * first. Most scroll, touch and player callbacks lead to updateProgressLabel or seekAndUpdate
 * followed by selectEffectInfo, which picks the effect under the playhead. A main-thread Handler
 * orders catalog delivery, the delayed preview pause and the delayed removal, and the host must
 * supply the player and callbacks before the view is created.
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
import android.widget.FrameLayout;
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
import com.dordavia.EditDataManager;
import com.dordavia.EventReporter;
import com.dordavia.PlayerController;
import com.dordavia.R;
import com.dordavia.VideoEditActivity;
import com.dordavia.adapter.EffectsAdapter;
import com.dordavia.adapter.EffectsDataAdapter;
import com.dordavia.catalog.EffectCatalogCache;
import com.dordavia.data.sort.SortLoader;
import com.dordavia.listener.EffectCallback;
import com.dordavia.listener.EffectEditListener;
import com.dordavia.listener.OnItemClickListener;
import com.dordavia.listener.SceneListProvider;
import com.dordavia.model.EditingEffect;
import com.dordavia.model.EffectItem;
import com.dordavia.model.EffectsTag;
import com.dordavia.model.EventRecord;
import com.dordavia.model.ISortApi;
import com.dordavia.ui.ParallaxRecyclerView;
import com.dordavia.ui.SubInfo;
import com.dordavia.ui.SubtitleThumbNailListener;
import com.dordavia.ui.edit.ThumbNailLines;
import com.dordavia.utils.DialogHelper;
import com.dordavia.utils.EffectManager;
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

/**
 * 定格特效编辑页：负责时间线播放、特效选择、添加/删除、预览等交互。
 */
public class EffectFreezeFragment extends BaseFragment {
    /**
     * Message codes for handler: the first delivers a loaded catalog list, the next pushes it into
     * dataAdapter, then one pauses after a preview, one finishes a delayed secondary removal, and
     * the last reloads the scene strip.
     */
    private static final int MESSAGE_FETCHED_EFFECT = 1565;
    private static final int MESSAGE_REFRESH_EFFECT = 1566;
    private static final int MESSAGE_DELAY_REMOVE_EFFECT = 1567;
    private static final int MESSAGE_DELAY_REMOVE_EFFECT_DONE = 1568;
    private static final int MESSAGE_REFRESH_SCENE = 1569;

    private String typeUrl;
    private String timeEffectType;
    private String paramUrl;

    private RecyclerView effectListView;
    private LinearLayout menuLayout;
    private LinearLayout addLayout;
    private TextView tvTile;
    private TextView progressText;
    private LinearLayout timeLayout;
    private TextView totalDurationText;
    private TimelineHorizontalScrollView timelineScrollView;
    private ThumbNailLines thumbLines;
    private EffectAddChecker effectAddChecker;
    private EffectsAdapter effectsAdapter;
    /**
     * Editable ranges in seconds. timelineEffects is rebuilt from this list in the same order, so
     * an index into one addresses the same effect in the other; onMoveEnd and commitCurrentEffect
     * rely on that.
     */
    private final ArrayList<EditingEffect> effectsForTimeline = new ArrayList<>();
    private ArrayList<EffectInfo> timelineEffects;
    /**
     * Inserted freeze segments. Each one adds its length to totalDuration, onAddClicked refuses a
     * new add once two exist, and the adapter lists them after timelineEffects.
     */
    private ArrayList<EffectInfo> secondaryEffects = new ArrayList<>();
    /**
     * Snapshot made by clearEffectLists; handleBack and handleCancelOrConfirm compare
     * timelineEffects with it to decide whether leaving needs the discard dialog.
     */
    private ArrayList<EffectInfo> savedEffects = new ArrayList<>();
    /**
     * Copy of the effect being edited. commitCurrentEffect writes it back and clears it, and
     * playback start and position changes commit a non-freeze edit first.
     */
    private EditingEffect currentEffect;
    private Handler handler;
    private SortLoader effectDataLoader;
    private ArrayList<EffectItem> effectDataList;
    private EffectsDataAdapter dataAdapter;
    private boolean seekingInProgress = false;
    /**
     * Position in the merged adapter list (timeline entries, then secondary), or -1 when nothing
     * is selected; onDeleteClicked checks it against the combined size of both lists.
     */
    private int selectedIndex = -1;
    /**
     * Catalog position chosen for preview, or -1 when none; the confirm button refuses to add
     * while it is negative.
     */
    private int selectedListIndex = -1;
    private boolean isFreezeSelected = false;
    /**
     * When true, the one-shot playbackTicker opens the add panel (mode 2) instead of browse mode;
     * every failed position check clears it.
     */
    private boolean isEmptyPlaceholder = false;
    private EffectCallback videoEditorCallback;
    /**
     * Milliseconds captured when the add panel opens; playPreviewEffect treats 0 as not yet
     * captured and reads the player instead.
     */
    private int playheadPosition;
    /**
     * Milliseconds used as the divisor for pixel scaling; it grows and shrinks with secondary
     * segments and is refreshed from the player whenever the player reports a nonzero duration.
     */
    private int totalDuration;
    protected SceneListProvider sceneProvider;
    private EffectEditListener effectCallback;
    VideoEditActivity editActivity;
    private ImageView fastStartButton;
    private ImageView fastEndButton;
    private LinearLayout subtitleMediaLayout;
    private ExtButton editItemButton;
    private ExtButton addItemButton;
    private ExtButton deleteItemButton;
    private String selectedEffectType = null;
    /**
     * Set when a secondary segment changes the duration, so the next onPrepared rebuilds the
     * timeline layout.
     */
    private boolean needsRefresh = false;
    private ImageView playerStateImage;
    private PlayerController player;
    /**
     * The filterPath plus catalog position of the previewed entry; tapping the same entry again
     * matches it and cancels the preview.
     */
    private String pendingKey;
    /**
     * Last list position scrolled to by updateTimeDisplay, so the list is centred only when the
     * target position changes.
     */
    private int lastScrollPosition;
    private ParallaxRecyclerView dataRecyclerView;
    private boolean showEmptyHint = true;
    /**
     * End in seconds of the last removed secondary segment, or -1 when no shift is pending; the
     * delayed removal message reads it together with lastRemovedLength.
     */
    private float lastRemovedEnd = -1f;
    private float lastRemovedLength = 0f;
    /**
     * The hashCode of the effect last selected. selectEffectInfo skips re-selecting when the
     * effect under the playhead has the same hash, and -1 forces a fresh pick.
     */
    private int selectedEffectHash = -1;
    /**
     * True while a highlight on the strip is being dragged; selectEffectInfo returns early
     * meanwhile, so scrolling does not change the selection during the drag.
     */
    private boolean isThumbDragging = false;
    long openTimeMillis = 0L;
    /**
     * One-shot override for the seek target in onScrollEnd, used only when positive and then reset
     * to 0.
     */
    private int pendingSeek = 0;
    private boolean panelActive = true;
    private ScrollPlaybackSync scrollSync;

    /**
     * 根据 NId 定位特效在 {@link #timelineEffects} 中的下标。
     */
    private int findIndexByNId(int nId) {
        // Casts each tag to EffectsTag, so every entry in timelineEffects must carry one; returns
        // -1 when no NId matches. The result is also valid for effectsForTimeline because both
        // lists share order.
        for (int i = 0, count = timelineEffects.size(); i < count; i++) {
            final EffectsTag tag = (EffectsTag) timelineEffects.get(i).getTag();
            if (tag.getNId() == nId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 根据当前选中哈希在列表中查找对应条目的位置。
     */
    private int findSelectedIndex() {
        // Matches on the hashCode of the adapter's entries, so the result is a position in the
        // merged adapter list, not an index into timelineEffects.
        for (int i = 0, size = effectsAdapter.getEffects().size(); i < size; i++) {
            if (((EffectInfo) effectsAdapter.getEffects().get(i)).hashCode() == selectedEffectHash) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 将时间偏移转换为像素位置。
     */
    private int timeToPixel(long timeMs) {
        // Scales a time in milliseconds by the strip's thumb width per millisecond of
        // totalDuration, so totalDuration must be nonzero whenever this runs.
        return (int) (timeMs * (thumbLines.getThumbWidth() / totalDuration));
    }

    /**
     * Without a player the panel cannot run, so it marks itself inactive and cancels through
     * effectCallback. Otherwise order matters: the duration is read before updateTimelineLayout
     * sizes the strip, and the handler is created before loadSorts can post results. The effect
     * adapter is built before the posted playhead update calls updateTimeDisplay, which uses it.
     */
    private void initEffectsPanel() {
        if (player != null) {
            player.addPlayerListener(playerListener);
            totalDuration = player.getDuration();
            updateTimelineLayout();
            createHandler();
            clearEffectLists();
            buildFreezeEffects();
            thumbLines.setEnableAnim(false);
            // Catalog loading fetches categories first (onSortLoaded), then the data for the
            // freeze-frame category, which arrives through loaderCallback and the handler.
            effectDataLoader = new SortLoader(loaderCallback, typeUrl, paramUrl, "specialeffects");
            dataAdapter = new EffectsDataAdapter(getContext());
            dataRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            dataRecyclerView.setAdapter(dataAdapter);
            dataAdapter.setEnableSelect(true);
            dataAdapter.setHost(dataHost);
            effectDataLoader.loadSorts();

            effectsAdapter = new EffectsAdapter();
            final LinearLayoutManager horizontalEffectLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            effectListView.setLayoutManager(horizontalEffectLayoutManager);
            effectListView.setAdapter(effectsAdapter);
            // ScrollPlaybackSync reports list scrolling as a target time through onProgress, which
            // seeks only while allowProgressUpdate is true.
            scrollSync = new ScrollPlaybackSync(effectListView, horizontalEffectLayoutManager, effectsAdapter, onProgress);
            scrollSync.attach();
            effectsAdapter.setOnItemClickListener(new OnItemClickListener<EffectInfo>() {
                @Override
                public void onItemClick(int position, EffectInfo effectInfo) {
                    // Tapping an applied effect selects it, enters mode 1 and pauses. If the
                    // playhead lies outside the effect, it moves 10 ms inside the nearer edge. For
                    // an effect from 4.0 s to 6.0 s, a playhead at 2000 ms seeks to 4010, and one
                    // at 7000 ms seeks to 5990.
                    selectedIndex = position;
                    isFreezeSelected = false;
                    setMode(1);
                    pausePlayback();
                    selectedEffectHash = effectInfo.hashCode();
                    int currentPosition = player.getCurrentPosition();
                    if (TimeUtils.toMillis(effectInfo.getStartTime()) > currentPosition) {
                        int moveTo = TimeUtils.toMillis(effectInfo.getStartTime()) + 10;
                        player.seekTo(moveTo);
                        seekAndUpdate(moveTo);
                    } else if (TimeUtils.toMillis(effectInfo.getEndTime()) < currentPosition) {
                        int moveTo = TimeUtils.toMillis(effectInfo.getEndTime()) - 10;
                        player.seekTo(moveTo);
                        seekAndUpdate(moveTo);
                    }
                    final EffectsTag tagInfo = (EffectsTag) effectInfo.getTag();
                    int nId = tagInfo.getNId();

                    // The edit copy has color 0; the commit path uses only its times and id.
                    currentEffect = new EditingEffect(effectInfo.getFilterId(), effectInfo.getStartTime(), effectInfo.getEndTime(), 0, nId);
                    updateMoveFlags(effectInfo, tagInfo);

                    // Transition-tagged effects turn on the strip's overall mode before the
                    // highlight moves to this effect.
                    if ("转场".equals(tagInfo.getEffectType())) {
                        thumbLines.setNeedOverall(true);
                    }
                    thumbLines.highlightSub(nId);
                    thumbLines.selectSubSilently(tagInfo.getNId());
                    updateMoveFlags(effectInfo, tagInfo);
                }
            });
            pausePlayback();
            // The placeholder flag, which makes the first ticker open the add panel, is set only
            // when showEmptyHint is on and both effect lists are empty.
            if (showEmptyHint) {
                isEmptyPlaceholder = timelineEffects.size() <= 0 && secondaryEffects.size() <= 0 ? true : false;
            } else {
                isEmptyPlaceholder = false;
            }
            // Posted to the scroll view, so the playhead scroll to the player's position runs
            // after the pending layout pass.
            timelineScrollView.post(() -> updatePlayheadAt(player.getCurrentPosition(), false));
        } else {
            panelActive = false;
            effectCallback.onCancel();
        }
    }

    /**
     * Runs once, posted from onViewCreated. It rebuilds the strip highlights from both lists and
     * moves the playhead to the player position. It also resets the selection hash so any effect
     * under the playhead is picked again, then opens add mode for an empty project or browse mode
     * otherwise.
     */
    private final Runnable playbackTicker = new Runnable() {
        @Override
        public void run() {
            syncThumbSubInfos();
            playheadPosition = player.getCurrentPosition();
            selectedEffectHash = -1;
            seekAndUpdate(playheadPosition);
            if (isEmptyPlaceholder) {
                setMode(2);
            } else {
                setMode(0);
            }
        }
    };

    private void refreshEffectDownloads() {
        // Merges the loaded catalog with the downloaded entries. An item takes the downloaded
        // local path only when the downloaded copy's update time is at least its own. It then
        // reuses a cached filter id with that filter's color and duration, or registers the effect
        // with the video view and caches the new id. Items without such a download stay in the
        // list unchanged.
        List<EffectItem> downloadedEffects = EffectCatalogCache.getInstance().getDownloadedList();
        List<EffectItem> refreshedEffects = new ArrayList<>();
        for (int i = 0; i < effectDataList.size(); i++) {
            EffectItem pending = effectDataList.get(i);
            EffectItem downloaded = findDownloadedEffect(downloadedEffects, pending.getId());
            if (downloaded != null && pending.getUpdateTime() <= downloaded.getUpdateTime()) {
                pending.setLocalPath(downloaded.getLocalPath());
                int resultId = EffectManager.getInstance().getFilterId(pending.getId());
                // A filter id of 0 is treated as not registered, which leads to the registration
                // branch below.
                if (resultId != 0) {
                    pending.setFilterId(resultId);
                    EffectItem config = EffectManager.getInstance().getEffect(resultId);
                    if (config != null) {
                        pending.setColor(config.getColor());
                        pending.setDuration(config.getDuration());
                    }
                } else if (EffectManager.getInstance().registerEffect(getContext(), pending, videoEditorCallback.getVideoView(), null)) {
                    EffectManager.getInstance().cacheFilterId(pending.getId(), pending.getFilterId());
                }
            }
            refreshedEffects.add(pending);
        }
        EffectManager.getInstance().setEffectList(refreshedEffects);
        // Removing first keeps at most one refresh queued when several loads arrive close
        // together.
        handler.removeMessages(MESSAGE_REFRESH_EFFECT);
        handler.sendEmptyMessage(MESSAGE_REFRESH_EFFECT);
    }

    /**
     * Starts from a fresh empty timelineEffects and makes savedEffects match it, so back handling
     * compares later changes against this starting state.
     */
    private void clearEffectLists() {
        effectsForTimeline.clear();
        timelineEffects = new ArrayList<>();
        savedEffects.clear();
        savedEffects.addAll(timelineEffects);
    }

    /**
     * Converts each EffectInfo that carries an EffectsTag into an EditingEffect; entries with
     * filter id -1 or without an EffectsTag are skipped. The color falls back to red when the
     * manager has no config. A 0–0 range means the whole video, so its end becomes the full
     * duration in seconds; 30000 ms gives 0.0–30.0 s.
     */
    private void buildFreezeEffects() {
        for (EffectInfo effectInfo : timelineEffects) {
            float startTime = effectInfo.getStartTime();
            float endTime = effectInfo.getEndTime();
            if (effectInfo.getFilterId() == -1) {
                continue;
            }
            int color = Color.RED;
            EffectItem config = EffectManager.getInstance().getEffect(effectInfo.getFilterId());
            if (config != null) {
                color = config.getColor();
            }
            EditingEffect editingEffect;
            if (effectInfo.getTag() instanceof EffectsTag) {
                EffectsTag tag = (EffectsTag) effectInfo.getTag();
                if (startTime == endTime && startTime == 0.0f) {
                    editingEffect = new EditingEffect(effectInfo.getFilterId(), startTime, (float) TimeUtils.toSeconds(totalDuration), color, tag.getNId());
                } else {
                    editingEffect = new EditingEffect(effectInfo.getFilterId(), startTime, endTime, color, tag.getNId());
                }
                editingEffect.setName(tag.getName());
                editingEffect.setEffectType(tag.getEffectType());
                editingEffect.setType(effectInfo.getEffectType());
                effectsForTimeline.add(editingEffect);
            }
        }
    }

    private final Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Returning false lets the Handler go on to its own handleMessage, which a plain
            // Handler built with a callback leaves empty.
            switch (msg.what) {
                case MESSAGE_FETCHED_EFFECT:
                    // Results are ignored until dataAdapter exists. A null or empty list skips the
                    // download merge, so no refresh message follows.
                    if (dataAdapter != null) {
                        effectDataList = (ArrayList<EffectItem>) msg.obj;
                        if (effectDataList != null && effectDataList.size() > 0) {
                            refreshEffectDownloads();
                        }
                    }
                    break;
                case MESSAGE_REFRESH_EFFECT:
                    // Shows the catalog from the top with nothing checked and resets
                    // selectedListIndex, so the confirm button needs a new choice.
                    dataAdapter.setData(effectDataList, -1);
                    dataRecyclerView.scrollToPosition(0);
                    selectedListIndex = -1;
                    break;
                case MESSAGE_DELAY_REMOVE_EFFECT:
                    // Ends a preview started by playPreviewEffect once its scheduled length has
                    // passed.
                    pausePlayback();
                    break;
                // Completes a delete from secondaryEffects after a 100 ms delay. When
                // lastRemovedEnd is set, every timeline effect starting after it moves earlier
                // by the removed length. For example, if a 3 s removed segment ended at 5.0 s,
                // an effect at 8.0–10.0 s becomes 5.0–7.0 s.
                case MESSAGE_DELAY_REMOVE_EFFECT_DONE:
                    if (lastRemovedEnd > -1.0f) {
                        for (int i = 0; i < effectsForTimeline.size(); i++) {
                            if (lastRemovedEnd < effectsForTimeline.get(i).getStart()) {
                                EditingEffect effect = effectsForTimeline.get(i);
                                // The shift is the length of the removed segment.
                                float startTime = effect.getStart() - lastRemovedLength;
                                float endTime = effect.getEnd() - lastRemovedLength;
                                effect.setStart(startTime);
                                effect.setEnd(endTime);
                                rebuildEffectInfos(false);
                                videoEditorCallback.applyEffects(timelineEffects);
                            }
                        }
                    }
                    // Runs whether or not a shift happened: the open edit is dropped, then
                    // highlights, adapter and browse mode are refreshed.
                    currentEffect = null;
                    refreshAfterRemoval();
                    break;
                case MESSAGE_REFRESH_SCENE:
                    // Reloads scenes from the host; addTimedEffect queues this with a 1 s delay.
                    thumbLines.setSceneList(sceneProvider.getSceneList());
                    if (smallFunction) {
                        thumbLines.refreshScenes();
                    }
                    thumbLines.postInvalidate();
                    break;
            }
            return false;
        }
    };

    private void createHandler() {
        handler = new Handler(handlerCallback);
    }

    /**
     * 根据当前视频长度初始化时间轴布局与刻度信息。
     */
    private void updateTimelineLayout() {
        // The strip is offset by half the screen width on each side, minus its padding, so both
        // ends of the timeline can reach the centre of the scroll view.
        int halfWidth = CoreUtils.getMetrics().widthPixels / 2;
        timelineScrollView.setHalfParentWidth(halfWidth);
        // A zero duration from the player keeps the previous value, so the divisor in timeToPixel
        // stays nonzero if it was before.
        totalDuration = player.getDuration() == 0
                ? totalDuration
                : player.getDuration();
        // computeLineSize returns the line width at index 0 and the height at index 1; the strip's
        // own width adds the padding on both sides.
        int[] dimension = thumbLines.computeLineSize(totalDuration, timelineScrollView.getHalfParentWidth());

        timelineScrollView.setLineWidth(dimension[0]);
        timelineScrollView.setDuration(totalDuration);
        LinearLayout.LayoutParams thumbParams = new LinearLayout.LayoutParams(dimension[0] + (thumbLines.getpadding() * 2), dimension[1]);
        thumbParams.setMargins(timelineScrollView.getHalfParentWidth() - thumbLines.getpadding(), 0, halfWidth - thumbLines.getpadding(), 0);
        thumbLines.setLayoutParams(thumbParams);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(thumbParams.width + thumbParams.leftMargin + thumbParams.rightMargin, thumbParams.height);
        params.setMargins(0, 0, 0, 0);
        thumbLines.setSceneList(sceneProvider.getSceneList());
        if (smallFunction) {
            thumbLines.refreshScenes();
        }
    }

    /**
     * Looks up every view and wires its listeners. It reads player.getDuration for the total
     * label, so onAttach must already have set the player.
     */
    private void bindViews() {
        menuLayout = (LinearLayout) findView(R.id.ll_menu);
        addLayout = (LinearLayout) findView(R.id.ll_add);
        effectListView = (RecyclerView) findView(R.id.recyclerView);
        tvTile = (TextView) findView(R.id.tvTitle);
        tvTile.setText(R.string.dingge);
        ((TextView) findView(R.id.tvEffectTitle)).setText(R.string.dingge);
        progressText = (TextView) findView(R.id.tvAddProgress);
        timeLayout = (LinearLayout) findView(R.id.llTime);
        totalDurationText = (TextView) findView(R.id.tv_total_duration);
        fastStartButton = (ImageView) findView(R.id.btn_fast_start);
        fastEndButton = (ImageView) findView(R.id.btn_fast_end);
        timelineScrollView = (TimelineHorizontalScrollView) findView(R.id.priview_subtitle_line);
        thumbLines = (ThumbNailLines) findView(R.id.subline_view);
        thumbLines.setIsMoved(false);
        playerStateImage = (ImageView) findView(R.id.ivPlayerState);
        subtitleMediaLayout = (LinearLayout) findView(R.id.subtitleline_media);
        editItemButton = (ExtButton) findView(R.id.btn_edit_item);
        addItemButton = (ExtButton) findView(R.id.btn_add_item);
        deleteItemButton = (ExtButton) findView(R.id.btn_del_item);
        findView(R.id.rv_sort).setVisibility(View.GONE);
        dataRecyclerView = (ParallaxRecyclerView) findView(R.id.rv_data);
        timelineScrollView.addScrollChangeListener(timelineListener);
        timelineScrollView.setViewTouchListener(timelineTouchListener);
        thumbLines.setScrollView(timelineScrollView);
        thumbLines.setCantouch(true);
        thumbLines.setMoveItem(true);
        thumbLines.setEnableRepeat(true);
        thumbLines.setNeedOverall(true);
        // Drag handling for highlights on the strip: onMoveStart pauses, onMoving keeps the latest
        // left and right values and holds the player at the scroll progress, and onMoveEnd writes
        // the new range back.
        thumbLines.setSubtitleThumbNailListener(new SubtitleThumbNailListener() {
            int subIndex;
            boolean pending = false;
            int startPx, endPx, prevStartPx;
            boolean moved = false;

            @Override
            public void onMoveEnd() {
                // The stored range is the last left and right values from onMoving, converted with
                // TimeUtils.toSeconds. findIndexByNId gives a timelineEffects index, used here on
                // effectsForTimeline because both lists share order. If the playhead now lies
                // outside the new range, the adapter is refreshed with no selection and the strip
                // selection is cleared; otherwise the moved effect is selected again.
                timeLayout.setVisibility(View.VISIBLE);
                isThumbDragging = false;
                if (moved) {
                    player.seekTo(timelineScrollView.getProgress());
                    findView(R.id.arrow_left).setVisibility(View.GONE);
                    findView(R.id.arrow_right).setVisibility(View.GONE);
                }
                isThumbDragging = false;
                int index = findIndexByNId(subIndex);
                int currentPosition = player.getCurrentPosition();

                if (index >= 0) {
                    EditingEffect edit = effectsForTimeline.get(index);
                    if (null != edit) {
                        edit.setStart(TimeUtils.toSeconds(startPx));
                        edit.setEnd(TimeUtils.toSeconds(endPx));
                        effectsForTimeline.set(index, edit);
                        rebuildEffectInfos(false);
                        videoEditorCallback.applyEffects(timelineEffects);
                        float currentTime = MiscUtils.ms2s(currentPosition);
                        if (edit.getStart() > currentTime || currentTime > edit.getEnd()) {
                            index = -1;
                        }
                    }
                }
                updateEffectAdapter(index);
                subIndex = 0;
                pending = false;
                if (index >= 0) {
                    selectEffectInfo(currentPosition, index);
                } else {
                    clearSelection();
                }
            }

            @Override
            public void onMoving(int index, int leftPixel, int rightPixel) {
                // When getPressedThumb reports 1 or 2, the drag does not count as moved. Any other
                // value counts as moving the whole item, and an arrow shows its direction by
                // comparing the new left value with the previous one; equal values leave the
                // arrows unchanged.
                timeLayout.setVisibility(View.GONE);
                prevStartPx = startPx;
                startPx = leftPixel;
                endPx = rightPixel;
                moved = false;
                subIndex = index;
                if (player != null) {
                    isThumbDragging = true;

                    if (thumbLines.getPressedThumb() == 2 || thumbLines.getPressedThumb() == 1) {
                        moved = false;
                    } else {
                        moved = true;
                    }
                    int progress = timelineScrollView.getProgress();
                    player.seekTo(progress);
                    updateProgressLabel(progress);
                }
                if (moved) {
                    if (leftPixel > prevStartPx) {
                        findView(R.id.arrow_left).setVisibility(View.GONE);
                        findView(R.id.arrow_right).setVisibility(View.VISIBLE);
                    } else {
                        if (leftPixel < prevStartPx) {
                            findView(R.id.arrow_left).setVisibility(View.VISIBLE);
                            findView(R.id.arrow_right).setVisibility(View.GONE);
                        }
                    }
                }

            }

            @Override
            public void onMoveStart() {
                pausePlayback();
            }
        });
        playerStateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
        editItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditClicked();
            }
        });
        addItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddClicked();

            }
        });
        deleteItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("delete_button_clicked", "try", "", "", "", "", "");
                onDeleteClicked();
            }
        });
        // This hides the back button, the confirm button and the title; their click listeners are
        // still attached below.
        if (bottomMenuGone) {
            findView(R.id.btnLeft).setVisibility(View.GONE);
            findView(R.id.btnRight).setVisibility(View.GONE);
            tvTile.setVisibility(View.GONE);
        }
        findView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().onBackPressed();
            }
        });
        findView(R.id.ivEffectCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelDialog();
            }
        });
        findView(R.id.btnRightMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds the chosen catalog entry at playheadPosition after the same head, tail and
                // margin checks as checkPositionValid, but these checks do not clear
                // isEmptyPlaceholder. Time-effect entries are ignored, and unregistered entries
                // (filter id 0) show a downloading toast. Entries with a positive duration go
                // through addTimedEffect and the rest through addFreezeEffect.
                logEvent("", "select", "", "", "", "", "");
                if (selectedListIndex < 0) {
                    showToast(getString(R.string.toast_effects));
                } else {
                    pausePlayback();
                    player.seekTo(playheadPosition);
                    int currentPosition = playheadPosition;
                    int headDuration = EditDataManager.getInstance().getHeadDuration();
                    if (currentPosition < headDuration) {
                        showToastRes(R.string.addeffects_video_head_failed);
                        return;
                    }

                    int end = EditDataManager.getInstance().getTailDuration();
                    int videoDurationWithHead = player.getDuration() - 10 - end;

                    int effectDuration = videoDurationWithHead - headDuration;
                    if (currentPosition > videoDurationWithHead) {
                        showToastRes(R.string.addeffects_video_end_failed);
                        return;
                    }

                    if (currentPosition > headDuration + effectDuration - Math.min((effectDuration / 20), 500)) {
                        showToastRes(R.string.addeffects_video_between_failed);
                        return;
                    }
                    final EffectItem effect = (EffectItem) effectDataList.get(selectedListIndex);
                    if (handler != null) {
                        // Clearing every queued message cancels a pending preview pause or delayed
                        // removal before the new effect is added.
                        handler.removeCallbacksAndMessages(null);
                    }
                    if (!timeEffectType.equals(effect.getEffectType())) {
                        int effectId = EffectManager.getInstance().getFilterId(effect.getId());
                        if (effectId != 0) {
                            if (effect.getDuration() > 0) {
                                addTimedEffect(effect);
                                handler.removeMessages(MESSAGE_REFRESH_SCENE);
                                handler.sendEmptyMessageDelayed(MESSAGE_REFRESH_SCENE, 1000);
                            } else {
                                addFreezeEffect(effect);
                            }
                        } else {
                            showToast(getString(R.string.dialog_download_ing));
                        }
                    }
                    // The player returns to playheadPosition afterwards, undoing any movement from
                    // the preview.
                    player.seekTo(playheadPosition);
                }


            }
        });
        findView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an edit open this only commits it; otherwise it confirms the whole panel
                // and re-seeks to the current position.
                if (currentEffect != null) {
                    commitCurrentEffect();
                } else {
                    effectCallback.onConfirm();
                    player.seekTo(player.getCurrentPosition());
                }
            }
        });
        totalDurationText.setText(TimeFormatter.format(player.getDuration(), true, true));

        fastStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The jump buttons go to 50 ms from either end rather than the exact edge; for a
                // 30000 ms video the end button lands on 29950 ms.
                if (player.isPlaying()) {
                    player.pause();
                }
                scrollTimelineTo(timeToPixel(50));
                updateTimeDisplay(50, false);
            }
        });
        fastEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.pause();
                }
                scrollTimelineTo(timeToPixel(totalDuration - 50));
                updateTimeDisplay(totalDuration - 50, false);
            }
        });

    }

    /**
     * @return true - 当前操作被拦截，不能继续
     */
    private boolean isAddBlocked(int progress) {
        // Blocks only while the add button shows the add label; in the other modes the same button
        // confirms, so the position rules do not apply. The check is silent because toast is
        // false.
        return getString(R.string.add).equals(addItemButton.getText().toString().trim())
                && (!checkPositionValid(progress, false));
    }


    private boolean checkPositionValid(int progress, boolean toast) {
        // A position is valid when it lies at or after the head section, at most 10 ms plus the
        // tail before the end, and outside a closing margin of one twentieth of the effect span,
        // capped at 500 ms. Negative input counts as 0. Each failure clears isEmptyPlaceholder and
        // shows a toast only when asked.
        int max = Math.max(0, progress);
        int headDuration = EditDataManager.getInstance().getHeadDuration();
        if (max < headDuration) {
            if (toast) showToastRes(R.string.addeffects_video_head_failed);
            isEmptyPlaceholder = false;
            return false;
        }

        // Worked example: duration 30000, head 2000, tail 1000 gives 28990 ms of video without the
        // tail and an effect span of 26990 ms. Positions 2000–28990 pass, and the margin check
        // below allows up to 2000 + 26990 − min(1349, 500) = 28490.
        int end = EditDataManager.getInstance().getTailDuration();
        int videoDurationWithHead = player.getDuration() - 10 - end;

        int effectDuration = videoDurationWithHead - headDuration;
        if (max > videoDurationWithHead) {
            if (toast) showToastRes(R.string.addeffects_video_end_failed);
            isEmptyPlaceholder = false;
            return false;
        }

        if (max > headDuration + effectDuration - Math.min((effectDuration / 20), 500)) {
            if (toast) showToastRes(R.string.addeffects_video_between_failed);
            isEmptyPlaceholder = false;
            return false;
        }
        return true;
    }


    /**
     * Gives the catalog adapter the host's video view and virtual video, and receives catalog
     * taps.
     */
    private final EffectsDataAdapter.EditHost dataHost = new EffectsDataAdapter.EditHost() {
        @Override
        public VirtualVideoView getPlayer() {
            return videoEditorCallback.getVideoView();
        }

        @Override
        public VirtualVideo getVideo() {
            return videoEditorCallback.getVirtualVideo();
        }

        @Override
        public void onEffectSelected(int position, String filterPath) {
            // The key joins path and position, so tapping the same entry twice turns the preview
            // off. The checks are cleared, the timeline effects are applied again in place of the
            // preview, playback resumes and no entry stays selected.
            String key = filterPath + position;
            if (TextUtils.equals(key, pendingKey)) {
                pendingKey = "";
                dataAdapter.clearChecked();
                videoEditorCallback.applyEffects(timelineEffects);
                player.start();
                selectedListIndex = -1;
            } else {
                selectedListIndex = position;
                selectedEffectType = filterPath;
                pendingKey = key;
                playPreviewEffect();
                logEvent("", "try", "", dataAdapter.getEffectAt(position).getName(), "", "", "");
            }
        }
    };

    /**
     * Used when playback completes: scrolls to the end of the strip and shows the full duration
     * with the play icon.
     */
    private void resetPlaybackView() {
        scrollTimelineTo((int) thumbLines.getThumbWidth());
        updateProgressLabel(totalDuration);
        playerStateImage.setImageResource(R.drawable.edit_music_play);
    }

    /**
     * 处理播放与 timeline 联动的核心对象。
     */
    private final TimelineScrollListener timelineListener = new TimelineScrollListener() {
        private int currentProgress() {
            // Before the first scroll end sets dirty, progress comes from the player; after that
            // it comes from the scroll view.
            return dirty ? timelineScrollView.getProgress() : player.getCurrentPosition();
        }

        @Override
        public void onScrollProgress(View view, int transX, int threshold, boolean isDrag) {
            int progress = currentProgress();
            // Only non-drag scrolls, or drags while the strip is interacting and playback is
            // paused, move the player; plain drags are left to the touch listener's onActionMove.
            // Progress is clamped to 0..duration, so -40 becomes 0.
            if (!isDrag || (thumbLines.isInteracting() && !player.isPlaying())) {
                progress = Math.max(0, Math.min(player.getDuration(), progress));

                player.seekTo(progress);
                updateProgressLabel(progress);
                updateSelectionAt(progress);
            }
        }

        @Override
        public void onScrollEnd(View view, int transX, int threshold, boolean isDrag) {
            if (!isDrag) {
                int progress = currentProgress();
                progress = Math.max(0, Math.min(player.getDuration(), progress));
                // A positive pendingSeek replaces the clamped progress once, then is reset.
                if (pendingSeek > 0) {
                    progress = pendingSeek;
                    pendingSeek = 0;
                }
                player.seekTo(progress);
                updateProgressLabel(progress);
                updateSelectionAt(progress);
            }
            if (!dirty) {
                dirty = true;
            }
        }

        @Override
        public void onScrollStart(View view, int transX, int threshold, boolean isDrag) {
            // Starting such a scroll pauses playback before seeking, so the player does not run on
            // past the scrolled position.
            if (!isDrag || (thumbLines.isInteracting() && !player.isPlaying())) {
                int progress = currentProgress();
                pausePlayback();
                updateProgressLabel(progress);
                player.seekTo(progress);
                updateSelectionAt(progress);
            }
        }
    };

    private void updateSelectionAt(int progress) {
        // Passes the adapter position of the last selected effect, or -1, as the preferred index
        // for selectEffectInfo.
        int position = findSelectedIndex();
        selectEffectInfo(progress, position);
    }

    private final TimelineTouchListener timelineTouchListener = new TimelineTouchListener() {
        @Override
        public void onActionDown() {

            // A finger down pauses and either commits an open freeze edit or seeks to the scroll
            // progress. allowProgressUpdate stays false during the touch, so list-scroll callbacks
            // do not seek, and it is restored 100 ms after the finger lifts.
            pausePlayback();
            if (currentEffect != null && isFreezeSelected) {
                commitCurrentEffect();
            } else {
                int progress = timelineScrollView.getProgress();
                player.seekTo(progress);
                updateProgressLabel(progress);
                updateSelectionAt(progress);
            }
            allowProgressUpdate = false;
        }

        @Override
        public void onActionMove() {
            int progress = timelineScrollView.getProgress();
            progress = Math.max(0, Math.min(player.getDuration(), progress));
            player.seekTo(progress);
            updateProgressLabel(progress);
            updateSelectionAt(progress);
        }

        @Override
        public void onActionUp() {
            timelineScrollView.handleActionUp();
            int progress = timelineScrollView.getProgress();
            progress = Math.max(0, Math.min(player.getDuration(), progress));
            updateProgressLabel(progress);
            updateSelectionAt(progress);
            timelineScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    allowProgressUpdate = true;
                }
            }, 100);
        }
    };

    private final PlayerController.PlayerListener playerListener = new PlayerController.PlayerListener() {
        @Override
        public void onPlayCompleted() {
            // Setting seekingInProgress makes commitCurrentEffect end a freeze at the full
            // duration. When the add button reads complete, the player rewinds to 0 and the open
            // edit is committed.
            seekingInProgress = true;
            resetPlaybackView();
            if (addItemButton.getText().toString().equals(context.getString(R.string.complete))) {
                player.seekTo(0);
                seekAndUpdate(0);
                commitCurrentEffect();
            }
        }

        @Override
        public void onPositionChanged(int newPosition, int oldPosition) {
            seekingInProgress = false;
            seekAndUpdate(newPosition);
            // Once playback moves the position, any open non-freeze edit is committed.
            if (!isFreezeSelected && currentEffect != null && player.isPlaying()) {

                commitCurrentEffect();
            }
        }

        @Override
        public void onPrepared() {
            seekingInProgress = false;
            // Rebuilds the strip once after adding or removing a secondary segment changed the
            // duration.
            if (needsRefresh) {
                updateTimelineLayout();
                needsRefresh = false;
            }
        }
    };

    private void updateProgressLabel(int position) {
        updateTimeDisplay(position, false);
    }

    private void scrollTimelineTo(int target) {
        timelineScrollView.appScrollTo(target, false);
    }

    private void seekAndUpdate(int newPosition) {
        updatePlayheadAt(newPosition, false);
        updateSelectionAt(newPosition);
    }

    private void updatePlayheadAt(int position, boolean fromScroll) {
        // While a freeze edit is open, its highlight stretches from its start to the new position
        // in milliseconds; position 0, where onPlayCompleted rewinds, is skipped. fromScroll is
        // passed on, so an update driven by the effect list does not scroll that list back.
        if (currentEffect != null && isFreezeSelected && position != 0) {
            thumbLines.updateSubTime(
                    currentEffect.getFilterId(),
                    TimeUtils.toMillis(currentEffect.getStart()),
                    position);
        }
        scrollTimelineTo(timeToPixel(position));
        updateTimeDisplay(position, fromScroll);
    }


    /**
     * 点击返回时提示用户确认是否放弃所有改动。
     */
    private void showCancelDialog() {
        DialogHelper.createDialog(context,
                context.getString(R.string.dialog_tips),
                context.getString(R.string.cancel_all_changed),
                context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                },
                context.getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logEvent("", "cancel", "", "", "", "", "");
                        getHostActivity().onBackPressed();
                    }
                },
                false,
                null).show();
    }

    private void pausePlayback() {
        // Pausing turns list-driven seeking back on and startPlayback turns it off, so
        // ScrollPlaybackSync seeks only while paused.
        allowProgressUpdate = true;
        player.pause();
        showPlayButtonState();
    }

    private void togglePlayback() {
        if (player.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    private void startPlayback() {
        // A pending non-freeze edit is committed before playback starts.
        if (currentEffect != null && !isFreezeSelected) {
            commitCurrentEffect();
        }
        allowProgressUpdate = false;
        player.start();
        showPauseButton();
    }

    private void syncThumbSubInfos() {
        // Rebuilds all strip highlights from both lists as millisecond ranges keyed by NId; every
        // entry must carry an EffectsTag.
        ArrayList<SubInfo> subInfos = new ArrayList<>();

        int timelineCount = timelineEffects.size();
        for (int i = 0; i < timelineCount; i++) {
            EffectInfo effectInfo = timelineEffects.get(i);
            EffectsTag tag = (EffectsTag) effectInfo.getTag();
            subInfos.add(new SubInfo(TimeUtils.toMillis(effectInfo.getStartTime()),
                    TimeUtils.toMillis(effectInfo.getEndTime()),
                    tag.getNId()));
        }

        if (secondaryEffects.size() > 0) {
            for (EffectInfo effectInfo : secondaryEffects) {
                EffectsTag tag = (EffectsTag) effectInfo.getTag();
                subInfos.add(new SubInfo(TimeUtils.toMillis(effectInfo.getStartTime()),
                        TimeUtils.toMillis(effectInfo.getEndTime()),
                        tag.getNId()));
            }
        }

        thumbLines.setSubInfos(subInfos);
    }

    private void playPreviewEffect() {
        // Previews the selected catalog entry from playheadPosition without changing the stored
        // lists: the single-effect list goes through onEffectsChanged. Time-effect entries and
        // unregistered ones (id 0) return after the seek. A start at or past the video end wraps
        // to 0. Freeze entries with no duration get 3 s, and that value is written back into the
        // catalog item.
        com.dordavia.model.EffectItem freezeEffect = effectDataList.get(selectedListIndex);

        if (playheadPosition == 0) {
            playheadPosition = player.getCurrentPosition();
        } else {
            player.seekTo(playheadPosition);
        }

        int filterId = EffectManager.getInstance().getFilterId(freezeEffect.getId());

        if (timeEffectType.equals(freezeEffect.getEffectType()) || filterId == 0) {
            return;
        }

        float start = TimeUtils.toSeconds(playheadPosition);
        float videoDuration = TimeUtils.toSeconds(player.getDuration());
        start = start >= videoDuration ? 0 : start;
        if ("定格".equals(freezeEffect.getEffectType()) && freezeEffect.getDuration() == 0) {
            freezeEffect.setDuration(3.0F);
        }
        // For example, a start of 8.5 s with a duration of 3 s in a 10 s video gives 11.5, which
        // is clamped to 10.0. A non-positive duration adds 3 s, although that path plays without a
        // preview effect.
        float new_value = start + freezeEffect.getDuration();

        if (freezeEffect.getDuration() <= 0) {
            new_value += 3.0F;
        }

        if (new_value > videoDuration) {
            new_value = videoDuration;
        }
        float end = new_value;
        ArrayList<EffectInfo> previewEffect = new ArrayList<>();

        allowProgressUpdate = false;
        // A delayed message pauses playback after the entry's duration for freeze entries and one
        // second longer for others; a 3 s freeze pauses after 3000 ms. Without a duration,
        // playback pauses after 1 s.
        if (freezeEffect.getDuration() > 0) {
            EffectInfo previewInfo = new EffectInfo(filterId);
            previewInfo.setTimelineRange(start, end);
            previewEffect.add(previewInfo);
            effectCallback.onEffectsChanged(previewEffect);
            player.start();
            handler.removeMessages(MESSAGE_DELAY_REMOVE_EFFECT);
            if ("定格".equals(freezeEffect.getEffectType())) {
                handler.sendEmptyMessageDelayed(MESSAGE_DELAY_REMOVE_EFFECT, TimeUtils.toMillis(freezeEffect.getDuration()));
            } else {
                handler.sendEmptyMessageDelayed(MESSAGE_DELAY_REMOVE_EFFECT, TimeUtils.toMillis(freezeEffect.getDuration() + 1.0F));
            }
        } else {
            player.start();
            handler.removeMessages(MESSAGE_DELAY_REMOVE_EFFECT);
            handler.sendEmptyMessageDelayed(MESSAGE_DELAY_REMOVE_EFFECT, 1000);
        }
    }

    private void rebuildEffectInfos(boolean includePending) {
        // Refills timelineEffects in place from effectsForTimeline, keeping order and giving each
        // entry a new EffectsTag whose NId is the editing id; the list object itself stays the
        // same.
        timelineEffects.clear();
        for (EditingEffect editingEffect : effectsForTimeline) {
            EffectInfo info = new EffectInfo();
            info.setEffectType(editingEffect.getType());
            info.setFilterId(editingEffect.getFilterId());
            info.setTag(new EffectsTag("", editingEffect.getName(), editingEffect.getEffectType(), editingEffect.getId()));
            info.setTimelineRange(editingEffect.getStart(), editingEffect.getEnd());
            timelineEffects.add(info);
        }
    }

    private void refreshAfterRemoval() {
        // Shared tail of a removal: highlights and adapter are rebuilt, browse mode is restored
        // and the effect under the playhead is selected.
        syncThumbSubInfos();
        refreshAllEffects();
        setMode(0);
        selectEffectAtPlayhead();
    }

    /**
     * 将当前正在编辑的特效写回列表并同步到 timeline。
     */
    private void commitCurrentEffect() {
        if (currentEffect == null) return;

        // Only freeze-mode edits change data. The end is the playhead, or the full duration after
        // playback completed or when the playhead sits before the start. With a start of 4.0 s, a
        // playhead at 2500 ms and a 30000 ms video, the end is 30.0 s. The range is written to the
        // last entry of both parallel lists and to its strip highlight.
        if (isFreezeSelected) {
            pausePlayback();
            float newEnd;
            if (seekingInProgress) {
                newEnd = TimeUtils.toSeconds(player.getDuration());
            } else {
                newEnd = TimeUtils.toSeconds(player.getCurrentPosition());
            }
            int editIndex = effectsForTimeline.size() - 1;
            if (editIndex >= 0) {
                if (currentEffect.getStart() > newEnd) {
                    newEnd = TimeUtils.toSeconds(player.getDuration());
                }
                timelineEffects.get(editIndex).setTimelineRange(currentEffect.getStart(), newEnd);
                videoEditorCallback.applyEffects(timelineEffects);
            }

            if (editIndex >= 0) {
                EditingEffect ffect = effectsForTimeline.get(editIndex);
                ffect.setStart(currentEffect.getStart());
                ffect.setEnd(newEnd);
                thumbLines.updateSubTime(ffect.getId(), MiscUtils.s2ms(ffect.getStart()), MiscUtils.s2ms(ffect.getEnd()));
            }
            thumbLines.cancelEdit();
            selectedEffectHash = -1;
        }
        // Each call that gets past the null check drops the edit, returns to browse mode and
        // selects the effect under the playhead.
        currentEffect = null;
        //重置完成之前的特效的选择状态。
        setMode(0);
        selectEffectAtPlayhead();
    }

    private void selectEffectAtPlayhead() {
        // Uses the scroll view's progress, not the player's position. The found effect's tag index
        // serves both as the adapter's highlighted index and as the preferred index for
        // selectEffectInfo.
        int currentTime = timelineScrollView.getProgress();
        List<EffectInfo> effects = effectsAdapter.getEffects();
        EffectInfo activeEffect = TimeUtils.findEffectAt(effects, currentTime, -1);
        int selectedIndex = activeEffect != null
                ? ((EffectsTag) activeEffect.getTag()).getIndex()
                : -1;
        updateEffectAdapter(selectedIndex);//更新效果适配器中的效果。

        selectEffectInfo(currentTime, selectedIndex);//有关编辑状态的设置
    }


    /**
     * 在当前播放位置插入定格片段，成功时延长总时长。
     */
    private void addTimedEffect(com.dordavia.model.EffectItem freezeEffect) {
        // Only freeze-frame types are inserted; others just return to browse mode. A start
        // strictly inside an existing secondary segment counts as overlap, while touching its edge
        // does not. The insert also needs a selected catalog path and an effectAddChecker that
        // accepts it.
        boolean hasOverlap = false;
        float start = TimeUtils.toSeconds(player.getCurrentPosition());
        float videoDuration = TimeUtils.toSeconds(player.getDuration());
        start = start >= videoDuration ? 0 : start;
        if (freezeEffect.getDuration() == 0) {
            freezeEffect.setDuration(3.0F);
        }
        float newEnd = freezeEffect.getDuration() + start;

        if (!EffectsDataAdapter.isFreezeFrame(freezeEffect.getEffectType())) {
            setMode(0);
            return;
        }

        for (int i = 0, size = secondaryEffects.size(); i < size; i++) {
            EffectInfo effect = secondaryEffects.get(i);
            if (effect.getStartTime() < start && effect.getEndTime() > start) {
                hasOverlap = true;
                break;
            }
        }

        // Set before the attempt so the next onPrepared rebuilds the layout; it is cleared again
        // on failure.
        needsRefresh = true;
        if (!hasOverlap && !TextUtils.isEmpty(selectedEffectType) && effectAddChecker != null && effectAddChecker.onAddFreeze(freezeEffect, selectedEffectType)) {
            // Inserting lengthens the video: 30000 ms plus a 3 s freeze gives 33000 ms.
            totalDuration += TimeUtils.toMillis(freezeEffect.getDuration());

            EffectInfo newEffectInfo = new EffectInfo(freezeEffect.getFilterId());
            newEffectInfo.setTimelineRange(start, newEnd);
            newEffectInfo.setTag(new EffectsTag(freezeEffect.getId(), freezeEffect.getName(), freezeEffect.getEffectType(), TimeUtils.nextId()));
            secondaryEffects.add(newEffectInfo);

            syncThumbSubInfos();
            refreshAllEffects();
        } else {
            needsRefresh = false;
            showToast(getString(R.string.effect_dingge_error));
        }
        setMode(0);
    }

    private void addFreezeEffect(com.dordavia.model.EffectItem freezeEffect) {
        // Adds a range starting at the playhead to both parallel lists and the strip under one new
        // id. Its length is the effect's duration, or 3 s when that is 0, and the end is clamped
        // to the video end. The edit copy is set and cleared within the call, so no edit stays
        // open. For example, a start of 28.0 s with 3 s in a 30 s video gives 28.0–30.0.
        float start = TimeUtils.toSeconds(player.getCurrentPosition());//具体点击的时间
        float videoDuration = TimeUtils.toSeconds(player.getDuration());
        if (freezeEffect.getDuration() == 0) {
            freezeEffect.setDuration(3.0F);
        }
        float newEnd = Math.min(videoDuration, freezeEffect.getDuration() + start);
        int nId = TimeUtils.nextId();//最新生成的一条信息

        EditingEffect ee = new EditingEffect(freezeEffect.getFilterId(), start, newEnd, freezeEffect.getColor(), nId);
        ee.setEffectType(freezeEffect.getEffectType());
        ee.setName(freezeEffect.getName());
        effectsForTimeline.add(ee);

        currentEffect = new EditingEffect(freezeEffect.getFilterId(), start, newEnd, freezeEffect.getColor(), nId);
        thumbLines.addSub(TimeUtils.toMillis(start), TimeUtils.toMillis(newEnd), "", nId);

        EffectInfo newEffectInfo = new EffectInfo(freezeEffect.getFilterId());
        newEffectInfo.setTimelineRange(start, newEnd);
        newEffectInfo.setTag(new EffectsTag(freezeEffect.getId(), freezeEffect.getName(), freezeEffect.getEffectType(), nId));
        timelineEffects.add(newEffectInfo);

        refreshAllEffects();
        setMode(0);
        currentEffect = null;
    }

    private void updateTimeDisplay(int time, boolean fromList) {
        // Negative times show as 0. The adapter returns the list position for the time, and the
        // list is centred on it only when that position changed and the update did not come from
        // scrolling the list itself.
        if (time < 0) time = 0;
        int position = time;
        progressText.setText(TimeFormatter.format(position, true, true));
        thumbLines.setDuration(position);
        int targetPosition = effectsAdapter.updateCurrentTime(position);
        if (targetPosition != lastScrollPosition) {
            if (!fromList) {
                scrollToCenter(targetPosition, effectListView);
            }
            lastScrollPosition = targetPosition;
        }
    }

    private void updateTitleVisibility() {
        // Only hides the title, and only when at least one effect exists.
        if (timelineEffects.size() > 0 || secondaryEffects.size() > 0) {
            tvTile.setVisibility(View.GONE);
        }
    }

    private void refreshAllEffects() {
        updateEffectAdapter(-1);
    }

    private void updateEffectAdapter(int currentIndex) {
        // Builds a fresh merged list, timeline entries then secondary ones, so adapter positions
        // below timelineEffects.size() are timeline entries; a currentIndex of -1 highlights
        // nothing.
        ArrayList<EffectInfo> merged = new ArrayList<>();
        merged.addAll(timelineEffects);
        merged.addAll(secondaryEffects);
        effectsAdapter.setEffects(merged, currentIndex);
    }

    /**
     * 处理返回或取消操作，返回码表示触发动作。
     */
    private int handleCancelOrConfirm() {
        // An open edit is committed and 1 is returned. Unsaved changes show the discard dialog and
        // return -2. Otherwise, if the add panel is showing, the saved list is restored and
        // applied and the panel is cancelled through effectCallback; 1 is returned in that case
        // too.
        if (currentEffect != null) {
            commitCurrentEffect();
        } else if (!isSameEffectList(timelineEffects, savedEffects)) {
            showCancelDialog();
            return -2;
        } else {
            if (addLayout.getVisibility() == View.VISIBLE) {
                timelineEffects.clear();
                timelineEffects.addAll(savedEffects);
                videoEditorCallback.applyEffects(timelineEffects);
                if (currentEffect != null) {
                    thumbLines.removeSub(currentEffect.getId());
                    currentEffect = null;
                }
                panelActive = false;
                effectCallback.onCancel();
                setMode(0);
                selectEffectAtPlayhead();
            }
        }
        return 1;
    }

    private void onAddClicked() {
        // Refuses once two secondary segments exist. The button's label decides the action: the
        // confirm label commits the open edit, and the add label pauses, stores the playhead and
        // opens the add panel.
        logEvent("add_button_clicked", "try", "", "", "", "", "");
        if (secondaryEffects != null && secondaryEffects.size() >= 2) {
            showToast(getString(R.string.error_effect));
            return;
        }
        String buttonText = addItemButton.getText().toString();
        if (buttonText.equals(getString(R.string.right))) {
            commitCurrentEffect();
        } else if (buttonText.equals(getString(R.string.add))) {
            pausePlayback();
            playheadPosition = player.getCurrentPosition();
            // Kept at 1 ms or more, because playPreviewEffect treats a playheadPosition of 0 as
            // not captured.
            playheadPosition = Math.max(playheadPosition, 1);
            setMode(2);
            dataAdapter.clearChecked();
        }
    }

    private void onEditClicked() {
        // In freeze-edit mode this removes the last timeline entry by pointing selectedIndex at it
        // and deleting.
        if (currentEffect != null && isFreezeSelected) {
            selectedIndex = effectsForTimeline.size() - 1;
            onDeleteClicked();
        }
    }

    private void onDeleteClicked() {
        // selectedIndex is an adapter position, and the NId from its tag is looked up in the
        // timeline list first; a removal there rebuilds, notifies and refreshes at once, then
        // returns. Otherwise the matching secondary segment is removed and its midpoint reported
        // to effectAddChecker (4.0–7.0 s gives 5.5). Its end and length are kept for the delayed
        // shift, and its length is taken off totalDuration.
        if (selectedIndex < 0 || selectedIndex >= effectsForTimeline.size() + secondaryEffects.size()) {
            return;
        }
        final EffectsTag effectTag = (EffectsTag) effectsAdapter.getEffectAt(selectedIndex).getTag();
        int nId = effectTag.getNId();
        int count = effectsForTimeline.size();
        int index = 0;
        while (index < count) {
            if (nId == effectsForTimeline.get(index).getId()) {
                EditingEffect remove = effectsForTimeline.remove(index);
                lastRemovedEnd = -1f;
                rebuildEffectInfos(false);
                effectCallback.onEffectsChanged(timelineEffects);
                if (remove != null) {
                    thumbLines.removeSub(remove.getId());
                    currentEffect = null;
                    refreshAfterRemoval();
                }
                return;
            }
            index++;
        }
        // Reset here, so that if no secondary entry matches, the delayed message shifts nothing.
        lastRemovedEnd = -1f;
        count = secondaryEffects.size();
        index = 0;
        while (index < count) {
            EffectsTag tag = (EffectsTag) secondaryEffects.get(index).getTag();
            if (nId != tag.getNId()) {
                index++;
                continue;
            }
            EffectInfo removedEffect = secondaryEffects.remove(index);
            needsRefresh = true;
            float removedMiddle = (removedEffect.getStartTime() + removedEffect.getEndTime()) / 2.0f;
            effectAddChecker.onRemoveFreeze(removedMiddle);
            lastRemovedEnd = removedEffect.getEndTime();
            lastRemovedLength = removedEffect.getEndTime() - removedEffect.getStartTime();
            totalDuration -= TimeUtils.toMillis(removedEffect.getEndTime() - removedEffect.getStartTime());

            Object removedTag = removedEffect.getTag();
            if (removedTag != null) {
                thumbLines.removeSub(((EffectsTag) removedTag).getNId());
            }
            break;
        }

        // The delayed message finishes the removal after 100 ms; removing it first keeps only one
        // pending.
        handler.removeMessages(MESSAGE_DELAY_REMOVE_EFFECT_DONE);
        handler.sendEmptyMessageDelayed(MESSAGE_DELAY_REMOVE_EFFECT_DONE, 100);
    }

    public void confirmSelection() {
        // Public form of the confirm button, which also logs the edited effect's name.
        if (currentEffect != null) {
            logEvent("", "select", "", currentEffect.getName(), "", "", "");
            commitCurrentEffect();
        } else {
            logEvent("", "select", "", "", "", "", "");
            effectCallback.onConfirm();
            player.seekTo(player.getCurrentPosition());
        }
    }

    private void clearSelection() {
        // Drops the strip edit, the adapter highlight and the delete option together.
        thumbLines.cancelEdit();
        effectsAdapter.setSelectedIndex(-1);
        deleteItemButton.setEnabled(false);
    }

    /**
     * 根据当前播放位置选择对应特效并更新 UI。
     */
    private void selectEffectInfo(int playerPosition, int currentIndex) {
        // Skipped while a highlight is being dragged. The add button follows the silent position
        // check. If an effect covers the position, the adapter, strip and move flags are updated
        // only when its hash differs from the last one, and delete is enabled; otherwise the
        // selection state resets to -1.
        if (isThumbDragging) {
            return;
        }

        addItemButton.setEnabled(!isAddBlocked(playerPosition));
        EffectInfo hiddenEffect = TimeUtils.findEffectAt(effectsAdapter.getEffects(), playerPosition, currentIndex);
        if (null != hiddenEffect) {
            if (hiddenEffect.hashCode() != selectedEffectHash) {
                effectsAdapter.selectEffect(hiddenEffect);
                EffectsTag tag = (EffectsTag) hiddenEffect.getTag();
                selectedIndex = tag.getIndex();
                thumbLines.selectSubSilently(tag.getNId());
                updateMoveFlags(hiddenEffect, tag);
                selectedEffectHash = hiddenEffect.hashCode();
            }
            deleteItemButton.setEnabled(true);
        } else {
            selectedEffectHash = -1;
            selectedIndex = -1;
            clearSelection();
        }
    }


    private void updateMoveFlags(EffectInfo hiddenEffect, EffectsTag tag) {
        // Slow, repeat and reverse effects, and entries tagged as freeze or transition, cannot be
        // dragged on the strip; all others can. Both branches turn on the overall view.
        if ((hiddenEffect.getEffectType() == EffectType.SLOW
                || hiddenEffect.getEffectType() == EffectType.REPEAT
                || hiddenEffect.getEffectType() == EffectType.REVERSE
                || "定格".equals(tag.getEffectType())
                || "转场".equals(tag.getEffectType()))) {
            thumbLines.setMoveItem(false);
            thumbLines.setNeedOverall(true);
        } else {
            thumbLines.setMoveItem(true);
            thumbLines.setNeedOverall(true);
        }
    }

    private final SortLoader.LoadCallback loaderCallback = new SortLoader.LoadCallback() {
        @Override
        public void onDataLoaded(List list, String s) {
            // The list reaches the handler as a message, so it is handled in message order on the
            // handler's thread; an undelivered earlier list is dropped first.
            DialogHelper.dismissLoadingDialog();
            if (handler != null) {
                handler.removeMessages(MESSAGE_FETCHED_EFFECT);
                handler.obtainMessage(MESSAGE_FETCHED_EFFECT, list).sendToTarget();
            }
        }

        @Override
        public void onMoreLoaded(List list) {
        }

        @Override
        public void onSortLoaded(ArrayList<ISortApi> sortList) {
            // Loads data only for the first category whose name is a freeze-frame type; the other
            // categories are ignored.
            if (sortList != null && sortList.size() > 0) {
                for (int i = 0; i < sortList.size(); i++) {
                    ISortApi info = sortList.get(i);
                    if (EffectsDataAdapter.isFreezeFrame(info.getName())) {
                        effectDataLoader.loadData(info.getId(), info.getName());
                        break;
                    }
                }
            }
        }

        @Override
        public void onLoadFailed() {
            DialogHelper.dismissLoadingDialog();
        }
    };

    public static EffectFreezeFragment newInstance(String typeUrl, String paramUrl, boolean gone, boolean
            smallfunction) {
        // onAttach reads the two URL arguments back under these keys.
        Bundle bundle = new Bundle();
        bundle.putString("param_type_url", typeUrl);
        bundle.putString("param_url", paramUrl);
        bundle.putBoolean("param_gone_bottom_menu", gone);
        bundle.putBoolean("Small_function", smallfunction);
        EffectFreezeFragment fragment = new EffectFreezeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    public EffectFreezeFragment() {

    }

    /**
     * 读取启动参数，并获取宿主提供的播放器与回调。
     */
    @Override
    public void onAttach(Context context) {
        // The context must implement EffectCallback and the host activity SceneListProvider, or
        // these casts throw. The player is set only when the host is a PlayerController; otherwise
        // initEffectsPanel cancels the panel. Arguments must have been set, as newInstance does,
        // and an empty typeUrl becomes null while others are trimmed.
        super.onAttach(context);
        this.context = getContext();
        videoEditorCallback = (EffectCallback) context;
        sceneProvider = (SceneListProvider) getHostActivity();
        if (getHostActivity() instanceof PlayerController) {
            player = ((PlayerController) getHostActivity());
        }

        final Bundle args = getArguments();
        String url = args.getString("param_type_url");
        typeUrl = TextUtils.isEmpty(url) ? null : url.trim();
        paramUrl = args.getString("param_url");

        timeEffectType = getString(R.string.effcet_time);
    }

    /**
     * 创建视图并初始化特效面板。
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Resetting dirty makes timeline scroll callbacks use the player's position until the
        // first scroll ends. bindViews must run before initEffectsPanel, which uses the bound
        // views.
        dirty = false;
        selectedEffectHash = 0;
        rootView = inflater.inflate(R.layout.fragment_freeze_effects, container, false);
        editActivity = (VideoEditActivity) getHostActivity();
        fragmentName = "EffectFreezeFragment";
        bindViews();
        initEffectsPanel();
        updateTitleVisibility();
        if (smallFunction) {
            playerStateImage.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The strip is recycled and nulled here, after onDestroyView has already detached its
        // listeners.
        if (thumbLines != null) {
            thumbLines.recycle(true);
            thumbLines = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the player listener, the ticker, the list sync and the timeline listeners, then
        // clears every queued message so no delayed preview pause or removal runs after the views
        // are gone.
        player.removePlayerListener(playerListener);
        super.onDestroyView();
        handler.removeCallbacks(playbackTicker);

        if (scrollSync != null) scrollSync.detach();
        timelineScrollView.removeScrollChangeListener(timelineListener);

        timelineScrollView.setViewTouchListener(null);
        handler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onPause() {
        super.onPause();
        showPlayButtonState();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Start time for the time_spent value in logEvent. The ticker is removed before it is
        // posted, so only one copy is queued.
        openTimeMillis = Calendar.getInstance().getTimeInMillis();
        refreshAllEffects();
        handler.removeCallbacks(playbackTicker);
        handler.post(playbackTicker);
    }

    public void logEvent(String component_action, String action, String component_category, String component_item_selected, String transition_time, String adjustments_before, String adjustments_after) {
        // Builds a JSON payload whose component name is freeze; empty arguments are left out, and
        // adjustments appear only when both before and after are given. time_spent is milliseconds
        // since onViewCreated. Any exception is caught and logged instead of being thrown.
        try {
            EventRecord eventRecord = new EventRecord();
            eventRecord.setEventName("video_editor_activity");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("component_name", "freeze");
            if (!component_action.equalsIgnoreCase("")) {
                jsonObject.put("component_action", component_action);
            }
            if (!action.equalsIgnoreCase("")) {
                jsonObject.put("action", action);
            }
            if (!component_category.equalsIgnoreCase("")) {
                jsonObject.put("component_category", component_category);
            }
            if (!component_item_selected.equalsIgnoreCase("")) {
                jsonObject.put("component_item_selected", component_item_selected);
            }

            if (!transition_time.equalsIgnoreCase("")) {
                jsonObject.put("transition time", "" + transition_time);
            }

            if (!adjustments_before.equalsIgnoreCase("") && !adjustments_after.equalsIgnoreCase("")) {
                JSONObject adjustmentsObject = new JSONObject();
                adjustmentsObject.put("before", adjustments_before);
                adjustmentsObject.put("after", adjustments_after);
                jsonObject.put("adjustments", adjustmentsObject);
            }

            jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - openTimeMillis);
            jsonObject.put("clip_index", Integer.toString(editActivity.getCurrentClipIndex()));
            eventRecord.setEventData(jsonObject.toString());
            Log.e("LogEvent", jsonObject.toString());
            EventReporter.getInstance().report(getContext(), eventRecord);
        } catch (Exception e) {
            Log.e("LogEvent", e.getMessage());
        }
    }

    public void setSecondaryEffects(ArrayList<EffectInfo> effects) {
        // Copies into the existing list rather than keeping the caller's list; null or empty input
        // leaves it empty. If called before the view is created, these entries count toward the
        // empty-placeholder check.
        secondaryEffects.clear();
        if (effects != null && effects.size() > 0) {
            secondaryEffects.addAll(effects);
        }
    }

    private boolean isSameEffectList(ArrayList<EffectInfo> list_source, ArrayList<EffectInfo> list_target) {
        // Order-sensitive comparison that uses EffectInfo.equals entry by entry.
        if (list_source.size() != list_target.size()) return false;
        for (int i = 0; i < list_source.size(); i++) {
            if (!list_source.get(i).equals(list_target.get(i))) return false;
        }
        return true;
    }

    public void setEffectAddChecker(EffectAddChecker checker) {
        effectAddChecker = checker;
    }

    public void setEffectCallback(EffectEditListener effectCallback) {
        this.effectCallback = effectCallback;
    }

    @Override
    public int handleBack() {
        // With the add panel open, this returns handleCancelOrConfirm's code. With the menu
        // showing, it returns -2 after showing the discard dialog when timelineEffects differs
        // from the snapshot, and -3 otherwise. In all other cases it returns the base class
        // result.
        if (addLayout.getVisibility() == View.VISIBLE) {
            logEvent("", "cancel", "", "", "", "", "");
            return handleCancelOrConfirm();
        } else if (menuLayout.getVisibility() == View.VISIBLE) {
            if (!isSameEffectList(timelineEffects, savedEffects)) {
                showCancelDialog();
                return -2;
            }
            logEvent("", "cancel", "", "", "", "", "");
            return -3;
        } else {
            logEvent("", "cancel", "", "", "", "", "");
            return super.handleBack();
        }
    }


    private void setMode(int mode) {
        // Mode 0 is browsing: host menu enabled, add label, delete disabled, toolbar shown and the
        // pending catalog path cleared. Mode 1 marks a selected effect, with delete enabled and
        // the confirm label. Mode 2 opens the add panel and hides the toolbar, but only if
        // playheadPosition passes checkPositionValid with a toast; otherwise the layout is left as
        // it was. Mode 3 shows the menu with the edit button and the confirm label.
        if (mode == 0) {
            if (null != hostListener) {
                hostListener.setMenuEnabled(true);
            }
            editItemButton.setVisibility(View.GONE);
            addItemButton.setVisibility(View.VISIBLE);
            deleteItemButton.setEnabled(false);
            menuLayout.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.GONE);
            restoreActivityToolbar();
            addItemButton.setText(getText(R.string.add));
            selectedEffectType = null;
            updateTitleVisibility();
        } else if (mode == 1) {
            if (null != hostListener) {
                hostListener.setMenuEnabled(false);
            }
            editItemButton.setVisibility(View.GONE);
            addItemButton.setVisibility(View.VISIBLE);
            deleteItemButton.setEnabled(true);
            menuLayout.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.GONE);
            restoreActivityToolbar();
            addItemButton.setText(getText(R.string.right));
            updateTitleVisibility();
        } else if (mode == 2) {
            if (null != hostListener) {
                hostListener.setMenuEnabled(false);
            }
            if (!checkPositionValid(playheadPosition, true)) {
                return;
            }
            editItemButton.setVisibility(View.VISIBLE);
            addItemButton.setVisibility(View.VISIBLE);
            deleteItemButton.setEnabled(false);
            menuLayout.setVisibility(View.GONE);
            addLayout.setVisibility(View.VISIBLE);
            hideActivityToolbar();
            addItemButton.setText(getText(R.string.right));
        } else if (mode == 3) {
            if (null != hostListener) {
                hostListener.setMenuEnabled(false);
            }

            editItemButton.setVisibility(View.VISIBLE);
            addItemButton.setVisibility(View.VISIBLE);
            deleteItemButton.setEnabled(false);
            menuLayout.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.GONE);
            restoreActivityToolbar();
            addItemButton.setText(getText(R.string.right));
            updateTitleVisibility();
        }
    }

    public void restoreActivityToolbar() {
        if (getHostActivity() instanceof VideoEditActivity) {
            ((VideoEditActivity) getHostActivity()).showMenuBar();
        }
    }

    public void hideActivityToolbar() {
        if (getHostActivity() instanceof VideoEditActivity) {
            ((VideoEditActivity) getHostActivity()).hideMenuBar();
        }
    }


    public void showPauseButton() {
        if (playerStateImage != null) {
            playerStateImage.setImageResource(R.drawable.btn_edit_pause);
        }
    }

    public void showPlayButtonState() {
        if (playerStateImage != null) {
            playerStateImage.setImageResource(R.drawable.btn_edit_play);
        }
    }

    /**
     * Lets the host approve each freeze insertion for the chosen catalog path, and tells it the
     * midpoint, in seconds, of each removed segment.
     */
    public interface EffectAddChecker {
        boolean onAddFreeze(com.dordavia.model.EffectItem freezeEffect, String keySelected);

        void onRemoveFreeze(float effectivePoint);
    }

    /**
     * False while playing, during a touch and during a preview, so list scrolling reported by
     * ScrollPlaybackSync does not seek at those times.
     */
    private boolean allowProgressUpdate = true;
    private final ScrollPlaybackSync.ProgressListener onProgress = targetTimeMs -> {
        if (!allowProgressUpdate) return;
        if (player != null) {
            player.seekTo(targetTimeMs);
        }
        // Passes fromScroll as true, so updateTimeDisplay does not scroll the list the user is
        // already scrolling.
        updatePlayheadAt(targetTimeMs, true);
    };

    private EffectItem findDownloadedEffect(List<EffectItem> effectItems, String effectPath) {
        // Linear search by id; a null list or no match returns null.
        if (effectItems != null) {
            for (int index = 0, size = effectItems.size(); index < size; index++) {
                EffectItem internal = effectItems.get(index);
                if (internal.getId().equals(effectPath)) return internal;
            }
        }
        return null;
    }
}
