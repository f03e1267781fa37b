/*
 * Runs the doodle editor over a video timeline. The user draws on a PaintView. Confirming saves
 * the drawing as a PNG and turns it into a timed caption object that runs from the current
 * position to at most 3000 ms later. Player progress, timeline scrolling, list scrolling and
 * thumbnail drags all pass through updateAt, syncPosition, updatePosition and updateSelection,
 * which keep the player, timeline, time text, list and thumbnails in step. graffitiList comes from
 * the host's store, and originalGraffitiList holds clones for restoring on cancel. The host must
 * implement PlayerController and EditorHost, and setPaintView must be called before onViewCreated.
 */
package com.dordavia.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.caption.CaptionLiteObject;
import com.dordavia.EditDataManager;
import com.dordavia.EventReporter;
import com.dordavia.PlayerController;
import com.dordavia.R;
import com.dordavia.VideoEditActivity;
import com.dordavia.adapter.ColorPalatteAdapter;
import com.dordavia.adapter.GraffitiAdapter;
import com.dordavia.demo.VideoEditAloneActivity;
import com.dordavia.listener.OnItemClickListener;
import com.dordavia.listener.SceneListProvider;
import com.dordavia.model.EventRecord;
import com.dordavia.model.GraffitiInfo;
import com.dordavia.ui.PaintView;
import com.dordavia.ui.SubInfo;
import com.dordavia.ui.SubtitleThumbNailListener;
import com.dordavia.ui.edit.ThumbNailLines;
import com.dordavia.utils.DialogHelper;
import com.dordavia.utils.EditorHost;
import com.dordavia.utils.PathUtils;
import com.dordavia.utils.ScrollPlaybackSync;
import com.dordavia.utils.TimeFormatter;
import com.dordavia.utils.TimeUtils;
import com.dordavia.utils.VolumeController;
import com.dordavia.videoeditor.widgets.TimelineHorizontalScrollView;
import com.dordavia.videoeditor.widgets.TimelineScrollListener;
import com.dordavia.videoeditor.widgets.TimelineTouchListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONObject;

public class GraffitiFragment extends BaseFragment {

    /**
     * Margin used by computeTargetPosition so that a seek lands strictly inside an item rather
     * than on its boundary, where the time lookup could match a neighbour.
     */
    private static final long TIME_MARGIN_MS = 30;
    /**
     * Refreshed from the player in onViewCreated and onVideoPrepared; it is the denominator in
     * timeToPixel, the fast-end target, and the end time given to a pending item when playback
     * completes.
     */
    private int totalDuration;
    private ThumbNailLines thumbNailLines;

    private TimelineHorizontalScrollView timelineScrollView;
    private RecyclerView graffitiRecycler;

    private ImageView playerStateIcon;
    private GraffitiAdapter graffitiAdapter;
    private TextView alphaPercentText;
    private View stickerAddLayout;
    /**
     * Store obtained from the EditorHost: onAttach reads the starting list from it, and confirm,
     * cancel and back write either the live list or the snapshot into it.
     */
    private VolumeController graffitiDataStore;
    /**
     * Item currently being created, selected or dragged; null when idle. finishGraffiti and
     * removeEditingGraffiti read it without a null check, so their callers must have set it.
     */
    private GraffitiInfo editingInfo;
    /**
     * Replaced in onAttach by the store's list, or by a fresh list when the store returns null.
     */
    private ArrayList<GraffitiInfo> graffitiList = new ArrayList<>();
    private PaintView paintView;
    private View colorLayout;
    /**
     * Maps stroke progress 0..100 to a width of 0..26 px, so progress 50 gives (int)(26*50/100.0)
     * = 13, the default width set in startDrawing.
     */
    private SeekBar.OnSeekBarChangeListener strokeSeekListener = new SeekBar.OnSeekBarChangeListener() {
        private int startProgress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // Only user drags change the width, so the programmatic setProgress in initControls
            // does not overwrite the current width.
            if (null != paintView && b) {
                paintView.setStrokeWidth((int) (26 * i / 100.0f));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Captured so that onStopTrackingTouch can report the before and after values as the
            // event's adjustments.
            startProgress = seekBar.getProgress();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            logEvent("", "try", "stroke", "", "", String.valueOf(startProgress), String.valueOf(seekBar.getProgress()));
        }
    };
    /**
     * Unlike the stroke bar, every change is applied, including the setProgress call in
     * initControls, which keeps the percent text and the paint alpha in sync from the start.
     */
    private SeekBar.OnSeekBarChangeListener opacitySeekListener = new SeekBar.OnSeekBarChangeListener() {
        private int startProgress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            setOpacityPercent(i);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            startProgress = seekBar.getProgress();

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            logEvent("", "try", "opacity", "", "", String.valueOf(startProgress), String.valueOf(seekBar.getProgress()));
        }
    };

    /**
     * Transparency percent, not opacity: 10 becomes a paint alpha of 1 - 0.10 = 0.9 in
     * setOpacityPercent.
     */
    private static final int defaultAlphaPercent = 10;
    private Button addButton;
    private View deleteButton;
    private View wordHintView;
    private LinearLayout timeLayout;
    private RecyclerView paletteRecycler;
    private ColorPalatteAdapter colorPaletteAdapter;
    private TextView addProgressText;
    private TextView totalDurationText;
    private TextView titleText;
    private LinearLayout doodleMenu;
    /**
     * True from the first thumbnail drag move until the release; while it is set,
     * refreshSelectedGraffiti leaves the selection alone so the drag keeps control of it.
     */
    private boolean isDraggingThumb = false;

    /**
     * 根据时间位置定位选中Item
     */
    private void selectGraffiti(GraffitiInfo graffiti) {
        // Pausing first stops progress callbacks from moving the position again after the seek
        // below.
        if (videoPlayer.isPlaying()) {
            pausePlayback();
        }
        // Set before updateAt so that updateSelection passes this item's list index as the
        // preferred match when items overlap at the target time.
        selectedGraffitiId = graffiti.getId();

        final int now = videoPlayer.getCurrentPosition();
        // Pulls the playhead inside the item, see computeTargetPosition.
        final int targetMs = computeTargetPosition(graffiti, now);

        if (now != targetMs) {
            videoPlayer.seekTo(targetMs);
        }
        updateAt(targetMs);
        editingInfo = graffiti;
        isChanged = true;
        thumbNailLines.selectSubSilently(graffiti.getId());
        deleteButton.setEnabled(true);
    }

    /**
     * Clamps now into [start + 30, end - 30]. For example, with start 1000 and end 4000, now 500
     * gives 1030, now 3990 gives 3970, and now 2000 is kept. The start check runs first, so an
     * item shorter than 60 ms resolves to start + 30 when now is before that.
     */
    private int computeTargetPosition(GraffitiInfo graffiti, int now) {
        if (graffiti.getStart() + TIME_MARGIN_MS > now) {
            return (int) (graffiti.getStart() + TIME_MARGIN_MS);
        }
        if (graffiti.getEnd() - TIME_MARGIN_MS < now) {
            return (int) (graffiti.getEnd() - TIME_MARGIN_MS);
        }
        return now;
    }

    /**
     * -1 means no item is selected; refreshSelectedGraffiti compares against it to avoid
     * re-highlighting the same item.
     */
    private int selectedGraffitiId = -1;
    /**
     * Toggles playback. Pausing while an item is pending closes it at the pause position, so the
     * length of playback becomes that item's duration.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (videoPlayer.isPlaying()) {
                pausePlayback();

                if (null != editingInfo && hasPendingGraffiti) {
                    finishGraffiti(videoPlayer.getCurrentPosition());
                    doodleMenu.setVisibility(View.VISIBLE);

                }

            } else {
                // Within 300 ms of the end, playback restarts from 0 instead of stopping
                // immediately on completion.
                if (Math.abs(videoPlayer.getCurrentPosition() - videoPlayer.getDuration()) < 300) {
                    videoPlayer.seekTo(0);
                }
                startPlayback();
            }
        }
    };


    protected SceneListProvider callbackHost;
    private PlayerController videoPlayer;
    private ScrollPlaybackSync autoScroller;
    /**
     * Assigned in onCreateView. logEvent reads its clip index, and any exception thrown there is
     * caught and logged.
     */
    VideoEditActivity editActivity;
    private final int minDuration = 30;
    private VideoEditAloneActivity.EditCallback onCloseListener;

    /**
     * Adapter index last scrolled to. updatePosition only scrolls the list when the index for the
     * current time changes.
     */
    private int lastItemPosition;
    /**
     * Clones of the items present at attach. It stays null when the list was empty, and that null
     * is what cancel and back write back to the store.
     */
    private ArrayList<GraffitiInfo> originalGraffitiList = null;

    /**
     * Set in onViewCreated. Every event's time_spent is measured from it, not from the previous
     * event.
     */
    long startTimeMillis = 0;

    /**
     * Builds the analytics JSON. Keys for empty arguments are left out, and adjustments appear
     * only when both values are present. For example, ("", "try", "stroke", "", "", "20", "50")
     * yields component_name doodle, action try, component_category stroke, adjustments {before 20,
     * after 50}, plus time_spent and clip_index.
     */
    public void logEvent(String componentName, String componentAction, String componentCategory, String componentItemSelected, String transition, String adjustments1, String adjustments2) {
        // 创建JSON对象
        try {
            EventRecord record = new EventRecord();
            record.setPageName("video_editor_activity");
            JSONObject component = new JSONObject();

            component.put("component_name", "doodle");

            // A null argument throws a NullPointerException here, which the catch below logs, so
            // no event is reported.
            if (!componentName.equalsIgnoreCase(""))
                component.put("component_action", componentName);

            if (!componentAction.equalsIgnoreCase(""))
                component.put("action", componentAction);

            if (!componentCategory.equalsIgnoreCase(""))
                component.put("component_category", componentCategory);

            if (!componentItemSelected.equalsIgnoreCase(""))
                component.put("component_item_selected", componentItemSelected);

            if (!transition.equalsIgnoreCase(""))
                component.put("transition time", "" + transition);

            if (!adjustments1.equalsIgnoreCase("") && !adjustments2.equalsIgnoreCase("")) {
                JSONObject adjustments = new JSONObject();
                adjustments.put("before", adjustments1);
                adjustments.put("after", adjustments2);
                component.put("adjustments", adjustments);
            }
            long endTime = Calendar.getInstance().getTimeInMillis();
            long timeSpent = endTime - startTimeMillis;
            component.put("time_spent", timeSpent);
            component.put("clip_index", Integer.toString(editActivity.getClipIndex()));

            record.setData(component.toString());

            // Log data
            Log.e("LogEvent", component.toString());

            EventReporter.getInstance().report(getContext(), record);
        } catch (Exception e) {
            Log.e("LogEvent", e.getMessage());
        }


    }


    /**
     * With this flag set, handleBack's first branch exits at once when the list matches the
     * snapshot, even if the colour panel is open and without logging. onViewCreated clears the
     * flag.
     */
    public void markPendingExit() {
        isExitPending = true;
    }

    public void setCloseListener(VideoEditAloneActivity.EditCallback onCloseListener) {
        this.onCloseListener = onCloseListener;

    }

    /**
     * ScrollPlaybackSync reports a time when the list is scrolled. This listener seeks the player
     * to it and syncs with fromScroller true, so updatePosition does not scroll the list back in
     * response.
     */
    private class GraffitiDisplayTimeListener implements ScrollPlaybackSync.ProgressListener {
        @Override
        public void onProgress(int progress) {
            if (videoPlayer != null)
                videoPlayer.seekTo(progress);
            syncPosition(progress, true);
        }
    }

    /**
     * 重置画笔状态
     */
    private void hideDrawingPanel() {
        // Shows the add controls again and hides the palette and the paint surface; the strokes
        // themselves are not cleared here.
        stickerAddLayout.setVisibility(View.VISIBLE);
        resetDrawingState();
    }

    /**
     * 按钮状态还原
     */
    private void resetAddButton() {
        addButton.setText(R.string.add_graffiti);
        deleteButton.setEnabled(false);
    }

    /**
     * 刷新界面
     */
    private void refreshThumbnails() {
        // Rebuilds the thumbnail segments from every item's timeline range and id, then resets the
        // list with nothing checked.
        ArrayList<SubInfo> subInfos = new ArrayList<>();
        for (int i = 0, size = graffitiList.size(); i < size; i++) {
            GraffitiInfo info = graffitiList.get(i);
            subInfos.add(new SubInfo(info.getTimelineFrom(), info.getTimelineTo(), info.getId()));
        }

        thumbNailLines.setSubInfos(subInfos);
        graffitiAdapter.setData(graffitiList, -1);
    }

    /**
     * 丢弃当前编辑，还原状态
     */
    private void discardEditing() {
        // Drops the current edit without touching graffitiList: the thumbnail edit is cancelled,
        // touch is re-enabled and editingInfo is released.
        isChanged = false;
        enableThumbTouch();
        thumbNailLines.cancelEdit();
        editingInfo = null;
    }

    /**
     * 透明度滑动条联动
     */
    private void setOpacityPercent(int percent) {
        // The bar value is transparency: 10 gives alpha 0.9, and 100 gives alpha 0, a fully
        // transparent stroke.
        alphaPercentText.setText(percent + "%");
        paintView.setAlpha(1 - percent / 100.0f);
    }

    /**
     * Seek播放进度与列表同步
     */
    private void seekToPosition(int time) {
        // Updates only the UI (time text, cursor and list scroll); the player is not seeked here.
        updatePosition(time, false);
    }

    /**
     * Half the screen width is used as padding, so time 0 sits under the centre line of the
     * timeline.
     */
    private void centerTimelineView() {
        //left padding
        setupThumbnailLayout(CoreUtils.getMetrics().widthPixels / 2, thumbNailLines, totalDuration, timelineScrollView);
    }


    /**
     * Negative times are shown as 0. The list follows the playhead only when the change did not
     * come from a list scroll, which avoids a feedback loop with ScrollPlaybackSync.
     */
    private void updatePosition(int time, boolean userInitiated) {
        time = Math.max(time, 0);
        setTimeText(time);
        // The thumbnail strip receives the current time as its cursor position.
        this.thumbNailLines.setDuration(time);
        int index = graffitiAdapter.getIndexByTime(time);
        if (index != lastItemPosition) {

            if (!userInitiated) {
                scrollToCenter(index, graffitiRecycler);
            }
            lastItemPosition = index;
        }
    }

    private boolean isChanged = false;

    /**
     * 完成Graffiti
     */
    private void finishGraffiti(int time) {

        // Requires editingInfo to be non-null. It sets the final end time and appends the item, so
        // it must not run twice for the same item.
        editingInfo.setTimelineTo(time);
        graffitiList.add(editingInfo);
        hasPendingGraffiti = false;
        resetAddButton();
        updateEmptyState();
        // Announces the object again so the caption host picks up the final end time.
        if (captionListener != null) {
            captionListener.onCaptionAdded(editingInfo.getLiteObject());
        }

        editingInfo = null;

        if (null != hostListener) {
            hostListener.setEditable(true);
        }
        isChanged = true;
    }

    /**
     * 显示当前进度时间
     */
    private void setTimeText(int time) {
        addProgressText.setText(TimeFormatter.formatTime(time, true, true));
    }

    /**
     * 没有数据时显示默认文字
     */
    private void updateEmptyState() {
        // The title is hidden whenever items exist. When the list is empty, the bottomMenuGone
        // flag decides.
        if (graffitiList.size() > 0) {
            titleText.setVisibility(View.GONE);
        } else {
            if (bottomMenuGone)
                titleText.setVisibility(View.GONE);
            else
                titleText.setVisibility(View.VISIBLE);
        }

        graffitiAdapter.setData(graffitiList, -1);
    }

    private boolean isExitPending = false;


    /**
     * Asks before throwing away changes. The Cancel button only closes the dialog; the Sure button
     * runs the rollback below.
     */
    private void showCancelDialog() {
        DialogHelper.createDialog(getHostActivity(), context
                        .getString(R.string.dialog_tips),
                context.getString(R.string.cancel_all_changed), context
                        .getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, context.getString(R.string.sure),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logEvent("", "cancel", "", "", "", "", "");
                        dialog.dismiss();
                        // Every current object is removed first, so items added in this session
                        // disappear. The originals are then pushed back, which restores items
                        // whose times changed.
                        for (GraffitiInfo graffitiInfo : graffitiList) {
                            videoPlayer.getSubtitleManager().deleteSubtitleObject(graffitiInfo.getLiteObject());
                        }
                        if (null != originalGraffitiList)
                            for (GraffitiInfo graffitiInfo : originalGraffitiList) {
                                videoPlayer.getSubtitleManager().updateSubtitleObject(graffitiInfo.getLiteObject());
                            }

                        // May be null when the list was empty at attach; that value is written to
                        // the store as it is.
                        graffitiDataStore.setGraffitiList(originalGraffitiList);// store
                        // Tells the close listener with code 1, then returns to the player host.
                        if (onCloseListener != null)
                            onCloseListener.onClose(1);
                        videoPlayer.onBack();

                    }
                }, false, null).show();
    }

    /**
     * Turns the current strokes into a caption object from the current time up to timelineTo, adds
     * its thumbnail segment and marks it pending.
     */
    private void createGraffitiObject(int timelineTo) {
        String pathGraffiti = PathUtils.createTempPath("temp_graffiti_", "png");
        // The file must be saved before clear(), because clear erases the strokes being written.
        paintView.saveToFile(pathGraffiti);
        paintView.setCanDraw(false);
        paintView.setVisibility(View.GONE);
        paintView.clear();
        editingInfo.setTimelineTo(timelineTo);
        editingInfo.setPath(pathGraffiti);
        // Builds the lite object from the path and timeline just set; captionListener must be set,
        // since it is called without a check.
        editingInfo.createObject();
        captionListener.onCaptionAdded(editingInfo.getLiteObject());
        thumbNailLines.addSub(editingInfo.getTimelineFrom(), editingInfo.getTimelineTo(), "", editingInfo.getId());
        thumbNailLines.highlightSub(editingInfo.getId());
        hasPendingGraffiti = true;
        deleteButton.setEnabled(true);

    }

    /**
     * 标注当前编辑是否脏(是否有变化)，是否添加
     */
    private boolean hasPendingGraffiti = false;

    /**
     * 删除正在编辑的Graffiti（画笔中）
     */
    private void removeEditingGraffiti() {
        // Rolls back an item created but not yet added to graffitiList: the thumbnail segment and
        // caption object are removed, and the add controls and host editing are restored.
        pausePlayback();
        thumbNailLines.hideSelection();
        thumbNailLines.removeSub(editingInfo.getId());
        hasPendingGraffiti = false;
        captionListener.onCaptionRemoved(editingInfo.getLiteObject());
        editingInfo = null;
        resetAddButton();
        updateEmptyState();

        if (hostListener != null) {
            hostListener.setEditable(true);
        }

    }

    /**
     * 取消GraffitiInfo
     */
    private void cancelEditing() {
        // Abandons drawing: the strokes are cleared without saving and the panel is hidden.
        // graffitiList is not touched.
        editingInfo = null;
        hasPendingGraffiti = false;
        paintView.clear();
        hideDrawingPanel();
        if (null != hostListener) {
            hostListener.setEditable(true);
        }
    }

    /**
     * 恢复编辑状态
     */
    private void resetEditState() {
        // Unlike clearSelection, this keeps the adapter's checked item while it resets the
        // buttons.
        discardEditing();
        deleteButton.setEnabled(false);
        addButton.setText(R.string.add_graffiti);
        graffitiAdapter.setData(graffitiList, graffitiAdapter.getChecked());
    }

    /**
     * The null check lets this run before onCreateView has bound the icon, for example through
     * pausePlayback or onPause.
     */
    public void resetPlayIcon() {
        if (playerStateIcon != null) {
            playerStateIcon.setImageResource(R.drawable.edit_music_play);
        }
    }

    private void showPlayIcon() {
        playerStateIcon.setImageResource(R.drawable.edit_music_play);
    }

    private void startPlayback() {
        videoPlayer.start();
        playerStateIcon.setImageResource(R.drawable.edit_music_pause);
    }

    /**
     * Entry point for the host: ends any thumbnail edit and resets the list to show no checked
     * item.
     */
    public void refreshThumbnailLines() {
        if (thumbNailLines != null) {
            thumbNailLines.stopEdit();
            graffitiAdapter.setData(graffitiList, -1);
        }
    }

    /**
     * Receives each caption object as it is created, re-timed or deleted. onCaptionAdded is also
     * used to push an existing object again after its times change.
     */
    private CaptionListener captionListener;

    public void setCaptionListener(CaptionListener listener) {
        this.captionListener = listener;
    }

    /**
     * Must be called before onViewCreated, because initControls and startDrawing dereference it
     * without a check.
     */
    public void setPaintView(PaintView paintView) {
        this.paintView = paintView;
    }

    /**
     * 重置滑条状态
     */
    private void enableThumbTouch() {
        thumbNailLines.setCantouch(true);
    }

    /**
     * onCaptionAdded serves for both new and updated objects; onCaptionRemoved is called with the
     * object being deleted.
     */
    public interface CaptionListener {
        void onCaptionAdded(CaptionLiteObject liteObject);

        void onCaptionRemoved(CaptionLiteObject liteObject);
    }

    /**
     * Callers pass a graffiti id (selectedGraffitiId or subId); a negative result, which the
     * callers check for, means no item has that id.
     */
    private int findIndexAt(int position) {
        return TimeUtils.indexOfTime(graffitiList, position);
    }

    /**
     * Scales time by the thumb width per millisecond of video. With a width of 10000 and a
     * duration of 5000, the ratio is 2, so 1500 ms gives 3000 px.
     */
    private int timeToPixel(long time) {
        return (int) (time * (thumbNailLines.getThumbWidth() / (totalDuration)));
    }

    /**
     * 当前时间编辑状态根据时间还原，状态包括图形按钮状态，缩略图状态，编辑/添加 激活状态
     *
     * @param position      当前时间
     * @param selectedIndex 当前选中项下标
     */
    private void refreshSelectedGraffiti(final int position, int selectedIndex) {
        // Player callbacks can arrive before or after the fragment is attached to its activity.
        if (!isAdded()) return;// Fragment not created yet
        // canAddAt is true only in add mode at an invalid time, so Add is disabled there and
        // enabled everywhere else, including while the label reads complete.
        addButton.setEnabled(!canAddAt(position));

        // A thumbnail drag owns the selection until onThumbRelease.
        if (isDraggingThumb) return;
        // While the label is complete, the item being created keeps the focus.
        if (addButton.getText().toString().equals(getString(R.string.complete)))
            return;// 当前编辑状态锁定

        // The selected index is a hint, so among overlapping items the current selection wins.
        final GraffitiInfo graffiti = (GraffitiInfo) TimeUtils.findItemAt(graffitiList, position, selectedIndex);

        if (null != graffiti) {
            // Highlighting runs only when the item changes, so repeated progress ticks inside one
            // item do no redundant work.
            if (graffiti.getId() != selectedGraffitiId) {
                graffitiAdapter.setCheckedItem(graffiti);
                thumbNailLines.highlightSub(graffiti.getId());
                thumbNailLines.selectSubSilently(graffiti.getId());
                selectedGraffitiId = graffiti.getId();
            }

            deleteButton.setEnabled(true);
        } else {
            clearSelection();
        }
    }


    private void scrollTimelineTo(int x) {
        timelineScrollView.scrollToX(x, false);
    }

    /**
     * 确认Graffiti编辑
     */
    private void confirmGraffiti() {
        // 保存列表中
        hasPendingGraffiti = false;
        //store
        graffitiDataStore.setGraffitiList(graffitiList);
        // The store receives the live list before the host is told to accept the edit.
        videoPlayer.onSure();
    }

    /**
     * Packs the two flags into the arguments bundle under these keys.
     */
    public static GraffitiFragment newInstance(boolean goneBottomMenu, boolean smallFunction) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("Small_function", smallFunction);
        bundle.putBoolean("param_gone_bottom_menu", goneBottomMenu);
        GraffitiFragment fragment = new GraffitiFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 画笔添加状态
     */
    private void startDrawing() {
        // The menu is shown before the check, so it stays visible even when drawing is refused.
        findView(R.id.doodle_menu).setVisibility(View.VISIBLE);
        // At an invalid time a toast explains why, and the panel closes without any state being
        // reset.
        if (!checkPositionValid(videoPlayer.getCurrentPosition(), true)) {
            hideDrawingPanel();
            return;
        }
        isChanged = false;
        graffitiAdapter.setChecked(-1);
        titleText.setVisibility(View.VISIBLE);
        thumbNailLines.cancelEdit();
        colorLayout.setVisibility(View.VISIBLE);
        stickerAddLayout.setVisibility(View.GONE);
        // 13 is half the 26 px maximum, so the stroke bar starts at 50.
        paintView.setStrokeWidth(13);
        paintView.clear();
        paintView.setVisibility(View.VISIBLE);
        paintView.setCanDraw(true);
        paintView.setPaintColor(Color.RED);
    }

    /**
     * 操作界面时，计算时间合法性：开始时间、结束时间、间隔时间
     *
     * @param showToast 是否显示不合法Toast
     */
    private boolean checkPositionValid(final int progress, boolean showToast) {
        // Checks that the time lies inside the usable range. For example, with head 1000, tail
        // 2000 and duration 20000, the range is 20000-10-2000-1000 = 16990, the upper limit is
        // 17990, and the end margin is min(849, 500) = 500. The valid times are therefore 1000 to
        // 17490.
        final int current = Math.max(progress, 0);
        int startTime = EditDataManager.getInstance().getHeadTime();
        if (current < startTime) {
            if (showToast) showToastRes(R.string.addgraffiti_video_head_failed);
            return false;
        }
        int endTime = EditDataManager.getInstance().getTailTime();
        // This local shadows the field and measures only the part of the video between head and
        // tail.
        int totalDuration = videoPlayer.getDuration() - 10 - endTime - startTime;
        if (current > startTime + totalDuration) {
            if (showToast) showToastRes(R.string.addgraffiti_video_end_failed);
            return false;
        }

        // Keeps a short tail free so a new item has room to run.
        if (current > startTime + totalDuration - Math.min(totalDuration / 20, 500)) {
            if (showToast) showToastRes(R.string.addgraffiti_video_between_failed);
            return false;
        }
        return true;
    }

    /**
     * 取消编辑
     */
    private void resetDrawingState() {
        colorLayout.setVisibility(View.GONE);
        paintView.setCanDraw(false);
        paintView.setVisibility(View.GONE);
    }


    /**
     * Turns timeline scroll gestures into player seeks. Scroller-driven events, such as flings and
     * programmatic scrolls, seek only when thumbnails are editable and the player is paused, so
     * playback auto-scroll does not seek the player against itself.
     */
    private TimelineScrollListener timelineTouchListener = new TimelineScrollListener() {
        /**
         * 当前时间轴位置
         */
        private int currentScrollPosition() {
            // Until the first onScrolling sets dirty, the timeline has not moved under the user,
            // so the player position is taken as the truth.
            final int width = dirty ?
                    timelineScrollView.getProgress() :
                    videoPlayer.getCurrentPosition();
            return width;
        }

        @Override
        public void onScrollEnd(View user, int x, int previous, boolean fromScroller) {
            // 非播放状态处理Scroller
            if (fromScroller) {
                boolean editable = thumbNailLines.isEditable() && !videoPlayer.isPlaying();
                if (!editable)
                    return;
            }

            final int time = currentScrollPosition();
            // Clamped into [0, duration], so over-scrolling past either end never seeks outside
            // the video.
            final int clampedTime = Math.max(0, Math.min(videoPlayer.getDuration(), time));
            videoPlayer.seekTo(clampedTime);
            updateSelection(clampedTime);
            seekToPosition(clampedTime);

        }

        @Override
        public void onScrolling(View user, int x, int previous, boolean fromScroller) {
            // 非播放状态处理Scroller
            final int time = currentScrollPosition();
            final int clampedTime = Math.max(0, Math.min(videoPlayer.getDuration(), time));
            // Touch-driven scrolling always seeks; scroller-driven scrolling seeks only when
            // editable and paused.
            boolean editable = !fromScroller || (thumbNailLines.isEditable() && !videoPlayer.isPlaying());
            if (editable) {
                videoPlayer.seekTo(clampedTime);
                updateSelection(clampedTime);
            }
            seekToPosition(clampedTime);
            // Once set, later reads use the timeline's own progress.
            if (!dirty) {
                dirty = true;
            }
        }

        @Override
        public void onScrollStart(View user, int x, int previous, boolean fromScroller) {
            // 非播放状态处理Scroller
            if (fromScroller) {
                boolean editable = thumbNailLines.isEditable() && !videoPlayer.isPlaying();
                if (!editable)
                    return;
            }

            // Pausing before the seek stops progress callbacks from fighting the scroll.
            pausePlayback();

            final int time = currentScrollPosition();
            videoPlayer.seekTo(time);
            updatePosition(time, false);
            updateSelection(time);
        }
    };

    /**
     * 判断当前位置是否不可添加Graffiti
     */
    private boolean canAddAt(final int time) {
        // True only in add mode at an invalid time. In complete mode it is always false.
        boolean isAdd = getString(R.string.add_graffiti).equals(addButton.getText().toString().trim());
        return isAdd && !checkPositionValid(time, false);
    }

    /**
     * Connects player events to the timeline. On completion, a pending item closes at the full
     * duration.
     */
    private PlayerController.PlayerListener playerCallback = new PlayerController.PlayerListener() {
        @Override
        public void onPlaybackComplete() {
            if (hasPendingGraffiti) {
                finishGraffiti(totalDuration);// auto finished
                doodleMenu.setVisibility(View.VISIBLE);

            }
            showPlayIcon();
        }

        /**
         * 播放时更新UserInterface中的时间戳
         */
        @Override
        public void onPlaybackProgress(int time, int duration) {
            updateAt(time);
        }

        @Override
        public void onVideoPrepared() {
            // The duration becomes known only once the video is prepared, and timeToPixel depends
            // on it.
            totalDuration = videoPlayer.getDuration();
        }
    };

    /**
     * 播放时更新列表选中Item和创建中Item,并联动 创建EditingInfo状态时间
     */
    private void updateAt(final int time) {
        // Central sync used by playback, selection and deletion: it first picks the item under the
        // time, then moves the timeline and the list.
        updateSelection(time);
        syncPosition(time, false);
    }

    /**
     * 同步Position时间戳
     */
    private void syncPosition(final int time, boolean fromScroller) {
        // While an item is pending, its thumbnail segment grows to the playhead, so playback draws
        // out its length.
        if (hasPendingGraffiti && null != editingInfo) {
            thumbNailLines.updateSubTime(editingInfo.getId(), editingInfo.getTimelineFrom(), time);
        }

        // The timeline scrolls to the pixel for this time, and the list scroll is left to
        // updatePosition.
        final int x = timeToPixel(time);
        scrollTimelineTo(x);
        updatePosition(time, fromScroller);
    }

    /**
     * The current selection's list index is passed as the hint so overlapping items keep their
     * selection.
     */
    private void updateSelection(int time) {
        //非创建状态才需要更新已经存在字幕列表
        refreshSelectedGraffiti(time, findIndexAt(selectedGraffitiId));
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A ClassCastException here means the host does not implement PlayerController,
        // SceneListProvider or EditorHost.
        videoPlayer = (PlayerController) context;
        callbackHost = (SceneListProvider) getHostActivity();
        graffitiDataStore = ((EditorHost) context).getGraffitiDataStore();
        graffitiList = graffitiDataStore.getGraffitiList();
        if (graffitiList == null) {
            graffitiList = new ArrayList<>();
        }
        // The items are cloned so that the snapshot is made of separate objects; handleBack
        // compares it with the live list through isSameList.
        if (graffitiList.size() > 0) {
            originalGraffitiList = new ArrayList<>();
            for (GraffitiInfo graffitiInfo : graffitiList)
                originalGraffitiList.add(graffitiInfo.clone());

        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // Reset so that scroll handling trusts the player position until the user scrolls again.
        dirty = false;
        rootView = inflater.inflate(R.layout.fragment_graffiti, container, false);
        editActivity = (VideoEditActivity) getHostActivity();
        timeLayout = (LinearLayout) findView(R.id.llTime);
        addProgressText = (TextView) findView(R.id.tvAddProgress);
        fastStartButton = (ImageView) findView(R.id.btn_fast_start);
        fastEndButton = (ImageView) findView(R.id.btn_fast_end);
        totalDurationText = (TextView) findView(R.id.tv_total_duration);
        playerStateIcon = (ImageView) findView(R.id.ivPlayerState);
        timelineScrollView = (TimelineHorizontalScrollView) findView(R.id.priview_subtitle_line);

        thumbNailLines = ((ThumbNailLines) findView(R.id.subline_view));
        // Segments are configured to move and repeat, with no animation, and the scene list is
        // shown under them.
        thumbNailLines.setEnableAnim(false);
        thumbNailLines.setCantouch(true);
        thumbNailLines.setEnableRepeat(true);
        thumbNailLines.setMoveItem(true);
        thumbNailLines.setNeedOverall(true);
        thumbNailLines.setSceneList(callbackHost.getSceneList());
        // With smallFunction set, the scenes are redrawn and the large play icon is shown.
        if (smallFunction) {
            thumbNailLines.refreshScenes();
            playerStateIcon.setVisibility(View.VISIBLE);//大图标
        }
        selectedGraffitiId = -1;
        wordHintView = findView(R.id.word_hint_view);
        titleText = (TextView) findView(R.id.tvTitle);
        doodleMenu = (LinearLayout) findView(R.id.doodle_menu);
        titleText.setText("Draw");

        // paintView may still be unset here, so its defaults are applied only when it exists.
        if (null != paintView) {
            paintView.setStrokeWidth(13);

            paintView.setVisibility(View.VISIBLE);
            paintView.setCanDraw(true);
        }
        stickerAddLayout = findView(R.id.sticker_add_layout);
        colorLayout = findView(R.id.subtitle_color_layout);

        // Paired with removeListener in onDestroyView.
        videoPlayer.addListener(playerCallback);
        addButton = (Button) findView(R.id.rb_draw);
        deleteButton = findView(R.id.btn_del_draw);
        addButton.setText(R.string.add_graffiti);
        paletteRecycler = (RecyclerView) findView(R.id.mRvColourPalate);

        colorPaletteAdapter = new ColorPalatteAdapter(context);
        colorPaletteAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                // The adapter position indexes the static colour list, and the chosen colour is
                // logged as an int.
                int selectedColor = ColorPalatteAdapter.colors.get(position);
                logEvent("", "try", "color", String.valueOf(selectedColor), "", "", "");
                paintView.setPaintColor(selectedColor);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        paletteRecycler.setLayoutManager(layoutManager);
        paletteRecycler.setAdapter(colorPaletteAdapter);

        // Drawing starts hidden here; initControls opens it later through the Add path.
        hideDrawingPanel();

        hasPendingGraffiti = false;
        graffitiRecycler = (RecyclerView) findView(R.id.recyclerView);
        LinearLayoutManager graffitiLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        graffitiRecycler.setLayoutManager(graffitiLayoutManager);

        graffitiRecycler.setItemAnimator(new DefaultItemAnimator());
        graffitiAdapter = new GraffitiAdapter(getContext());
        graffitiAdapter.setOnItemClickListener(new OnItemClickListener<GraffitiInfo>() {
            @Override
            public void onItemClick(int position, GraffitiInfo info) {
                selectGraffiti(info);
            }
        });
        graffitiRecycler.setAdapter(graffitiAdapter);
        //auto-scroll
        ScrollPlaybackSync.ProgressListener displaySyncListener = new GraffitiDisplayTimeListener();
        // Keeps list scrolling and playback time linked; it is stopped in onDestroyView.
        autoScroller = new ScrollPlaybackSync(graffitiRecycler, graffitiLayoutManager, graffitiAdapter, displaySyncListener);
        autoScroller.start();
        updateEmptyState();
        thumbNailLines.setScrollView(timelineScrollView);

        totalDurationText.setText(TimeFormatter.formatTime(videoPlayer.getDuration(), true, true));


        fastStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                }
                // Jumps the timeline and time display to 50 ms in; this handler pauses but does
                // not itself call seekTo.
                int time = 50;
                int x = timeToPixel(time);
                scrollTimelineTo(x);
                seekToPosition(time);
            }
        });

        fastEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                }
                // 50 ms before the end, using the duration known from onViewCreated or
                // onVideoPrepared.
                int time = totalDuration - 50;
                int x = timeToPixel(time);
                scrollTimelineTo(x);
                seekToPosition(time);
            }
        });

        findView(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // handleBack decides whether to leave directly, close the panel or ask first.
                logEvent("cancel", "", "", "", "", "", "");
                handleBack();

            }
        });

        findView(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host is notified before the edit is confirmed.
                editActivity.notifyEditConfirm();
                confirmEdit();
            }
        });
        return rootView;
    }

    private ImageView fastStartButton;
    private ImageView fastEndButton;

    /**
     * 确认当前编辑
     */
    public void confirmEdit() {
        // Serves both the panel's tick and the fragment's final confirm, depending on whether the
        // colour panel is open.
        pausePlayback();
        if (isColorPanelShown()) {
            logEvent("", "select", "", "", "", "", "");
            // Nothing drawn counts as a cancel: the panel closes and the selection is recomputed
            // at the current time.
            if (paintView.isEmpty()) {// cancel
                if (isChanged) {
                    resetEditState();
                }
                hideDrawingPanel();
                addButton.setEnabled(true);
                refreshSelectedGraffiti(videoPlayer.getCurrentPosition(), -1);
            } else {// Draw
                final int time = videoPlayer.getCurrentPosition();
                // A new item runs for 3000 ms by default, shortened at the end of the video.
                int endTime = time + 3000;

                // At an invalid time the panel stays open and a toast is shown.
                if (!checkPositionValid(time, true)) {
                    return;
                }

                hideDrawingPanel();
                endTime = Math.min(endTime, videoPlayer.getDuration());
                editingInfo = new GraffitiInfo(time, endTime);
                createGraffitiObject(endTime);
                // createGraffitiObject has already set the end time; finishGraffiti sets the same
                // value and appends the item to the list.
                finishGraffiti(endTime);
                doodleMenu.setVisibility(View.VISIBLE);
                // Looking 10 ms past the start makes the lookup land inside the new item and
                // select it.
                updateSelection(time + 10);
            }


        } else {//Confirm
            // The panel is closed, so this commits all changes to the store.
            logEvent("", "select", "", "", "", "", "");
            if (isChanged) {
                resetEditState();
            }

            confirmGraffiti();// confirm changed

        }

    }

    /**
     * 清除选中状态
     */
    private void clearSelection() {
        // Unlike resetEditState, this also clears the selected id and the adapter's checked item.
        selectedGraffitiId = -1;
        thumbNailLines.cancelEdit();
        graffitiAdapter.setChecked(-1);
        deleteButton.setEnabled(false);
    }

    private boolean isColorPanelShown() {
        return colorLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Playhead at view creation; the timeline opens scrolled to it.
     */
    private int initialPosition;

    /**
     * 临时移动时间轴，回复之前时间轴位置
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The start of the session measured by time_spent.
        startTimeMillis = Calendar.getInstance().getTimeInMillis();


        totalDuration = videoPlayer.getDuration();
        initialPosition = videoPlayer.getCurrentPosition();
        Log.e(fragmentName, "onViewCreated: " + initialPosition + ">" + totalDuration);
        centerTimelineView();
        // The scroll is placed before layout so the timeline opens at the current playhead.
        timelineScrollView.setPreScrollX(timeToPixel(initialPosition));
        updatePosition(initialPosition, false);

        // Posted so the thumbnail segments are built after the timeline has been laid out.
        timelineScrollView.post(new Runnable() {
            @Override
            public void run() {
                wordHintView.setVisibility(View.GONE);
                refreshThumbnails();
                selectedGraffitiId = -1;

            }
        });

        // initControls opens drawing at once and must run after paintView and the views exist.
        initControls();
        isExitPending = false;
    }


    public void pausePlayback() {
        videoPlayer.pause();
        resetPlayIcon();
    }

    /**
     * 时间轴触摸监听
     */
    private class GraffitiViewTouchListener implements TimelineTouchListener {

        /**
         * Touch on the timeline body. When the doodle menu is INVISIBLE, a touch closes the
         * pending item at the clamped current time, which requires editingInfo to be set.
         */
        @Override
        public void onTouchStart() {
            if (doodleMenu.getVisibility() == View.INVISIBLE) {
                final int time = videoPlayer.getCurrentPosition();
                final int clampedTime = Math.max(0, Math.min(videoPlayer.getDuration(), time));
                finishGraffiti(clampedTime);
                doodleMenu.setVisibility(View.VISIBLE);
                updateSelection(clampedTime);

            }
        }

        @Override
        public void onTouchMove() {
            // Drags follow the timeline's progress clamped into the video; only the UI and the
            // selection update here.
            final int time = timelineScrollView.getProgress();
            final int clampedTime = Math.max(0, Math.min(videoPlayer.getDuration(), time));
            seekToPosition(clampedTime);
            updateSelection(clampedTime);
        }

        @Override
        public void onActionUp() {
            //更新每个Item位置
            timelineScrollView.finishScroll();
            // Read after finishScroll so the final settled position is used.
            final int time = timelineScrollView.getProgress();
            final int clampedTime = Math.max(0, Math.min(videoPlayer.getDuration(), time));
            seekToPosition(clampedTime);
            updateSelection(clampedTime);
        }
    }

    /**
     * ThumBNailLine监听，处理Graffiti缩略图
     */
    private class GraffitiThumbnailLinesListener implements SubtitleThumbNailListener {

        /**
         * Values from the last onThumbMove, which onThumbRelease applies. previousStart keeps the
         * prior start so the drag direction can be shown.
         */
        int subId;
        int start;
        int end;
        int previousStart;
        boolean isMidDrag;
        private boolean pending;

        @Override
        public void onThumbRelease() {

            timeLayout.setVisibility(View.VISIBLE);
            // Only a whole-segment drag moves the player on release; handle drags already seek
            // while they move.
            if (isMidDrag) {
                videoPlayer.seekTo(timelineScrollView.getProgress());
                findView(R.id.arrow_left).setVisibility(View.GONE);
                findView(R.id.arrow_right).setVisibility(View.GONE);
            }
            isDraggingThumb = false;

            // The release time decides below whether the dragged item stays selected.
            final int time = videoPlayer.getCurrentPosition();
            GraffitiInfo currentInfo = null;// 当前正在拖动Graffiti checkedIndex
            // The list index is found from the id of the dragged segment.
            int index = findIndexAt(subId);
            if (index >= 0) {
                currentInfo = graffitiList.get(index); // old Graffiti info
                if (null != currentInfo) {
                    if (subId == currentInfo.getId()) {
                        videoPlayer.pause();

                        updateAt(time);
                        editingInfo = currentInfo;
                        // The new range is applied and the object is announced again so the
                        // caption host shows the new times.
                        editingInfo.updateTimeline(start, end);
                        captionListener.onCaptionAdded(editingInfo.getLiteObject());
                        graffitiList.set(index, currentInfo);// 更新Graffiti列表
                    }

                }
            }
            //列表重新排序
            Collections.sort(graffitiList);
            // Sorting changes positions, so the index must be looked up again.
            index = findIndexAt(subId);// update

            int selectedIndex = -1;
            if (index >= 0) {
                final GraffitiInfo selected = graffitiList.get(index);
                // The item stays selected only if the playhead still falls in its new range. For
                // example, with a range 2000..5000 and time 1500, the selection is cleared.
                if (selected.getStart() <= time && time <= selected.getEnd()) {
                    selectedIndex = index;
                }
            }

            graffitiAdapter.setData(graffitiList, selectedIndex);

            // Cleared so a later release without a move does not act on a stale id.
            subId = 0;
            pending = false;
            if (selectedIndex >= 0) {
                refreshSelectedGraffiti(time, selectedIndex);
            } else {
                clearSelection();
            }
        }

        @Override
        public void onThumbMove(int subId, int start, int end) {
            // The time text is hidden while dragging, and onThumbRelease shows it again.
            timeLayout.setVisibility(View.GONE);
            previousStart = this.start;
            this.subId = subId;
            this.start = start;
            this.end = end;
            isMidDrag = false;
            // The start is mapped through the player's time mapper before being compared with
            // previousStart for the arrow direction.
            int time = videoPlayer.getTimeMapper().getCorrectTimeStamp(start);// start时间
            if (videoPlayer != null) {
                //1.更新时间
                int curPos = timelineScrollView.getProgress();
                final int currentItem = thumbNailLines.getPressedThumb();
                // For pressed values 1 and 2 the player follows the timeline during the drag. Any
                // other value is treated as a whole-segment drag, which seeks only when the value
                // is 0.
                if (currentItem != 1 && currentItem != 2) {
                    isDraggingThumb = true;
                    if (currentItem == 0) {
                        videoPlayer.seekTo(curPos);
                        setTimeText(curPos);
                    }
                    isMidDrag = true;
                } else {
                    isDraggingThumb = true;
                    videoPlayer.seekTo(curPos);
                    setTimeText(curPos);
                }
            }
            // editingInfo follows the dragged item so that release and delete act on it.
            int index = findIndexAt(subId);
            if (index >= 0) {
                editingInfo = graffitiList.get(index);// 当前正在拖动
            }
            // Arrows show the drag direction. For example, with previousStart 2000 and time 2400,
            // the right arrow shows; equal values leave them as they are.
            if (isMidDrag) {
                if (time > previousStart) {
                    findView(R.id.arrow_left).setVisibility(View.GONE);
                    findView(R.id.arrow_right).setVisibility(View.VISIBLE);
                } else if (time < previousStart) {
                    findView(R.id.arrow_left).setVisibility(View.VISIBLE);
                    findView(R.id.arrow_right).setVisibility(View.GONE);
                }
            }

        }

        @Override
        public void onThumbPause() {
            // The player is paused whenever the thumbnail strip asks for it.
            pausePlayback();
        }

    }


    /**
     * Returns -1 to keep the fragment open and otherwise leaves through super.handleBack. The
     * order matters: pending exit first, then an open panel, then an unchanged list, and otherwise
     * a confirmation dialog.
     */
    @Override
    public int handleBack() {
        // The store gets the snapshot back, which is null when the fragment started with no items.
        if (isExitPending && TimeUtils.isSameList(originalGraffitiList, graffitiList)) {
            cancelEditing();
            graffitiDataStore.setGraffitiList(originalGraffitiList); // restore
            videoPlayer.onBack();
            return super.handleBack();
        }
        // An open panel only closes the drawing and stays in the fragment.
        if (isColorPanelShown()) {
            editActivity.notifyEditConfirm();
            cancelEditing();
            updateEmptyState();
            selectedGraffitiId = -1;
            updateAt(videoPlayer.getCurrentPosition());

            return -1;

        }
        // Nothing changed, so the fragment leaves without asking.
        if (TimeUtils.isSameList(originalGraffitiList, graffitiList)) {
            logEvent("", "cancel", "", "", "", "", "");
            editActivity.notifyEditAction();

            graffitiDataStore.setGraffitiList(originalGraffitiList); // restore
            videoPlayer.onBack();
            return super.handleBack();
        }
        // Changes exist, so the dialog decides whether to roll back.
        showCancelDialog();

        return -1;
    }

    /**
     * The thumbnail strip's state is reset when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != thumbNailLines) {
            thumbNailLines.resetState(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with start and addListener in onCreateView, so that no callbacks reach views that
        // no longer exist.
        autoScroller.stop();
        videoPlayer.removeListener(playerCallback);
    }


    private void initControls() {
        SeekBar opacityBar = (SeekBar) findView(R.id.sbSubtitleColorAlpha);
        opacityBar.setOnSeekBarChangeListener(opacitySeekListener);
        SeekBar strokeBar = ((SeekBar) findView(R.id.sbStrokeWdith));
        // The inverse of the stroke mapping: a width of 13 gives a progress of 50.
        strokeBar.setProgress((int) (paintView.getStrokeWidth() * 100 / 26.0f));
        strokeBar.setOnSeekBarChangeListener(strokeSeekListener);

        alphaPercentText = (TextView) findView(R.id.tvColorAlphaPercent);

        // Set programmatically, and the opacity listener applies it as well.
        opacityBar.setProgress(defaultAlphaPercent);
        setOpacityPercent(defaultAlphaPercent);
        findView(R.id.ivColorDefault).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the last stroke from the paint surface.
                logEvent("", "try", "undo", "", "", "", "");
                paintView.undo();
            }
        });
        playerStateIcon.setOnClickListener(playClickListener);

        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pausePlayback();
                logEvent("add_button_clicked", "try", "", "", "", "", "");
                editActivity.notifyEditAction();

                // The button's label decides between starting a new drawing and completing a
                // pending item.
                String text = addButton.getText().toString();
                if (text.equals(getString(R.string.add_graffiti))) {//Add
                    selectedGraffitiId = -1;
                    // Any earlier edit state is dropped before a new drawing starts.
                    if (isChanged)
                        resetEditState();

                    if (null != hostListener) {
                        hostListener.setEditable(false);
                    }
                    // The host is made non-editable first, and then drawing opens.
                    startDrawing();
                    addButton.setEnabled(false);
                    deleteButton.setEnabled(false);
                } else if (text.equals(getString(R.string.complete))) {//Complete
                    finishGraffiti(videoPlayer.getCurrentPosition());// confirm
                    doodleMenu.setVisibility(View.VISIBLE);

                }

            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                logEvent("delete", "", "", "", "", "", "");
                // A checked list item is deleted. With no item checked, a pending item is rolled
                // back instead.
                final int index = graffitiAdapter.getCheckedIndex();
                addButton.setText(R.string.add_graffiti);
                GraffitiInfo removed = null;
                if (index >= 0) {// remove
                    removed = graffitiList.remove(index);
                    if (null != removed) {
                        thumbNailLines.removeSub(removed.getId());// display
                        updateEmptyState();
                        // editingInfo is announced again before the removed object is withdrawn.
                        if (editingInfo != null)
                            captionListener.onCaptionAdded(editingInfo.getLiteObject());// re add first
                        deleteButton.setEnabled(false);
                        if (null != captionListener) {
                            captionListener.onCaptionRemoved(removed.getLiteObject());// lazy remove all
                        }
                        // The selection and the timeline are recomputed now that the item is gone.
                        updateAt(videoPlayer.getCurrentPosition());// remove

                    }
                } else if (hasPendingGraffiti) {// 取消

                    // The pending item has not been added to graffitiList, so it is only rolled
                    // back.
                    removeEditingGraffiti();
                }

            }
        });

        // The listeners are attached after the views exist, and the timeline is wired for both
        // scroll and touch.
        thumbNailLines.setSubtitleThumbNailListener(new GraffitiThumbnailLinesListener());

        timelineScrollView.addScrollListener(timelineTouchListener);
        timelineScrollView.setViewTouchListener(new GraffitiViewTouchListener());

        //更新selection
        pausePlayback();
        // onCreateView sets the label to add_graffiti, so the Add branch normally runs and drawing
        // opens as soon as the view is created.
        String text = addButton.getText().toString();
        if (text.equals(getString(R.string.add_graffiti))) {//Add
            selectedGraffitiId = -1;
            if (isChanged)
                resetEditState();

            if (null != hostListener) {
                hostListener.setEditable(false);
            }
            startDrawing();
            addButton.setEnabled(false);
            deleteButton.setEnabled(false);
        } else if (text.equals(getString(R.string.complete))) {//Complete
            finishGraffiti(videoPlayer.getCurrentPosition());// confirm
            doodleMenu.setVisibility(View.VISIBLE);

        }
    }

    /**
     * The play icon is reset when the fragment pauses, so it is correct when the user returns.
     */
    @Override
    public void onPause() {
        super.onPause();
        resetPlayIcon();
    }
}
