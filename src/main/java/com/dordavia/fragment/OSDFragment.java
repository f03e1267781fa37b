/*
 * Lets the user place timed mosaic-style regions over the host player's video; each MOInfo item
 * holds a time range, a style id and a normalized rectangle. onAttach takes the player and its
 * container and builds the style list. onCreateView wires the views, then setupEditor loads items
 * from EditDataManager, keeps clones for cancelling and overlays a CropView. Playback, scroll and
 * thumbnail-drag callbacks feed selectAt or selectAtPosition, which keep playhead, time label,
 * list and crop in step. addNewInfo and enterEditMode start an item, onRightClick saves, and
 * handleBack with confirmCancel restores the clones.
 */
package com.dordavia.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.ExtButton;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.DewatermarkObject;
import com.dordavia.R;
import com.dordavia.VideoEditActivity;
import com.dordavia.adapter.MOAdapter;
import com.dordavia.crop.CropView;
import com.dordavia.demo.VideoEditAloneActivity;
import com.dordavia.fragment.host.ActionListener;
import com.dordavia.PlayerController;
import com.dordavia.EventReporter;
import com.dordavia.listener.OnItemClickListener;
import com.dordavia.listener.SceneListProvider;
import com.dordavia.EditDataManager;
import com.dordavia.model.ICommon;
import com.dordavia.model.MOInfo;
import com.dordavia.model.EventRecord;
import com.dordavia.ui.ExtFilterSeekBar;
import com.dordavia.ui.ExtRoundRectSimpleDraweeView;
import com.dordavia.ui.SubInfo;
import com.dordavia.ui.SubtitleThumbNailListener;
import com.dordavia.ui.edit.ThumbNailLines;
import com.dordavia.utils.ScrollPlaybackSync;
import com.dordavia.utils.LayoutUtils;
import com.dordavia.utils.DialogHelper;
import com.dordavia.utils.TimeUtils;
import com.dordavia.utils.TimeFormatter;
import com.dordavia.videoeditor.widgets.TimelineHorizontalScrollView;
import com.dordavia.videoeditor.widgets.TimelineScrollListener;
import com.dordavia.videoeditor.widgets.TimelineTouchListener;
import com.dordavia.tools.mosaic.StyleBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 马赛克 / 去水印
 */
public class OSDFragment extends TitleBarFragment {
    /**
     * Context captured in onAttach and used for string lookups, drawables, the CropView
     * constructor and the dialogs built in this class.
     */
    private android.content.Context context4;
    /**
     * Set in onViewCreated only when the host is a VideoEditActivity, otherwise null; logEvent
     * reads the clip index from it.
     */
    VideoEditActivity activity;
    //-----
    private ExtFilterSeekBar strengthSeekBar;
    private RecyclerView recyclerView;
    private TimelineHorizontalScrollView previewScrollView;
    private ThumbNailLines thumbNails;
    /**
     * Binds the item list's scrolling to the player: its progress callback seeks and moves the
     * timeline with fromSeek set, so updateTime does not recenter the list it came from.
     */
    private ScrollPlaybackSync timelineController;
    private FrameLayout container;
    /**
     * Filled by StyleBuilder from the container size; positions 0, 1 and 2 back the blur, pixelate
     * and inpaint tabs, which is why addListener refuses to add while fewer than three exist.
     */
    private List<StyleBuilder.StyleItem> styles = new ArrayList<>();
    //-----
    private Button addButton, editButton;
    private TextView addProgressText, totalDurationText, titleText;
    private AppCompatTextView processText;
    private View wordHintView, addLayout, menuLayout;
    private RelativeLayout blurLy, pixelateLy, inpaintLy;
    private ExtRoundRectSimpleDraweeView blurImage, pixelateImage, inpaintImage;
    private ImageView fastStartButton, fastEndButton, blurSelect, pixelateSelect, inpaintSelect;
    private View deleteButton;
    private Button copyButton;
    private int progressValue;
    private LinearLayout timeLayout, subtitleLayout;
    private ImageView playStateIcon;
    /**
     * Rectangle captured in selectInfo for the item being edited; commitCurrent writes the crop
     * rectangle into the item only when it differs from this value, then clears it.
     */
    private RectF savedRect = null;
    private ExtButton cancelButton, sureButton;
    private CropView cropView;
    private final int edgeMargin = 30;

    //---
    private ActionListener editCallback;
    /**
     * When set, finishEdit takes its short path without tearing down the timeline, and
     * confirmCancel reports onClose(1) through it.
     */
    private VideoEditAloneActivity.EditCallback closeListener;
    private AppCompatTextView blurText, pixelateText, inpaintText;

    //-------
    private PlayerController player;
    private VirtualVideoView videoView;
    private VirtualVideo virtualVideo;
    private DisplayMetrics metrics;
    /**
     * Replaced by the container size in setupEditor; scaleRect multiplies a normalized rectangle
     * by these to get crop-view pixels.
     */
    private int viewWidth = 1024, viewHeight = 1024;
    /**
     * Tab indices matching positions in styles; styleClickListener and setStyleFor pass them to
     * selectStyleTab, which treats any value other than the first two as inpaint.
     */
    private static int blurStyle = 0, pixelateStyle = 1, inpaintStyle = 2;
    /**
     * Holds the layout id of the highlighted tab; setStyleFor reads it to decide whether the
     * strength controls are shown.
     */
    private int selectedStyleId;
    /**
     * Video length in milliseconds, taken from the player in setupEditor; timeToX divides by it,
     * so it must be non-zero before the timeline is positioned.
     */
    private int duration = 1000;
    /**
     * True while a thumbnail drag moves the playhead; selectAtPosition ignores positions while it
     * is set, and onEditStop clears it.
     */
    private boolean seeking = false;
    private static final String PARAM_GONE_BOTTOM_MENU = "param_gone_bottom_menu";
    /**
     * Strength seek bar progress, as text, at touch start and touch stop; logEvent reports them as
     * the before and after of an adjustment.
     */
    String startValue, endValue;
    /**
     * Wall-clock milliseconds taken in onViewCreated; logEvent reports the time since then as
     * time_spent.
     */
    long startTime1 = 0L;

    /**
     * The host activity seen as a scene-list source; initViews hands its scene list to the
     * thumbnail lines.
     */
    protected SceneListProvider callback;

    @Override
    public void onAttach(Context context) {
        // Both casts need the host to be a SceneListProvider and a PlayerController; otherwise a
        // ClassCastException is thrown here.
        super.onAttach(context);
        this.context4 = context;
        callback = (SceneListProvider) getHostActivity();
        player = (PlayerController) context;
        container = player.getContainer();
        styles.clear();
        StyleBuilder sb;
        // The styles are sized from the container as it measures at attach time.
        sb = new StyleBuilder(container.getWidth(), container.getHeight());
        styles = sb.build();
    }

    /**
     * Switching tabs removes the current item's effect from the video first, re-applies the new
     * style through applyStyle and showCrop, then leaves caption-edit mode on the object again.
     */
    private final View.OnClickListener styleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentInfo != null)
                currentInfo.getObject().remove();
            int viewId = v.getId();
            // The strength controls only make sense for blur and pixelate, so they are greyed and
            // hidden for the inpaint tab.
            setVolumeVisible(viewId != R.id.rl_inpaint);
            if (viewId == R.id.rl_blur) {
                selectStyleTab(blurStyle);
                applyStyle(styles.get(0));
            } else if (viewId == R.id.rl_pixelate) {
                selectStyleTab(pixelateStyle);
                applyStyle(styles.get(1));
            } else if (viewId == R.id.rl_inpaint) {
                selectStyleTab(inpaintStyle);
                applyStyle(styles.get(2));//inPaint style
            }
            if (currentInfo != null)
                currentInfo.getObject().quitEditCaptionMode(true);
        }
    };
    /**
     * moInfos is the working list shown by the adapter and the thumbnail lines; originalInfos
     * holds clones taken when loading, used to undo every change on cancel.
     */
    private ArrayList<MOInfo> moInfos = new ArrayList<>();
    private ArrayList<MOInfo> originalInfos = new ArrayList<>();
    private MOInfo currentInfo;
    /**
     * Set by thumbnail drags and by onRightClick after an edit; handleBack consults it and
     * finishEdit clears it.
     */
    private boolean changed = false;
    private MOAdapter moAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the host's edit menu; fragmentName is the tag addListener logs under.
        updateActivityUi();
        fragmentName = "OSDFragment";
        tag = "";
    }

    /**
     * Pauses, removes the current item, clears the list selection, resets the buttons and
     * reselects whatever now lies under the playhead.
     */
    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pausePlayback();
            if (currentInfo != null) {
                // removeById returns null when the id is not in the list, as for an item still
                // being created; its effect is then removed from the video directly.
                if (removeById(currentInfo.getId()) != currentInfo) {
                    currentInfo.getObject().remove();
                    videoView.refresh();
                }
                currentInfo = null;
            }
            videoView.refresh();
            moAdapter.setData(moInfos, -1);
            resetEditButtons();
            updateProgress(player.getCurrentPosition());
            logEvent("delete", "", "", "", "", "", "");
        }
    };

    /**
     * Touch callbacks from the timeline scroll view; each clamps or reads the scrolled time and
     * moves the player and selection to it.
     */
    private TimelineTouchListener timelineListener = new TimelineTouchListener() {
        @Override
        public void onTouchDown() {
            pausePlayback();
            // While a new item is being created the touch-down seek is skipped, so the running end
            // of that item is not disturbed.
            if (!editingNew) {
                int x = previewScrollView.getProgress();
                player.seekTo(x);
                setProgressTime(x);
                selectAt(x);
            }
        }

        @Override
        public void onTouchMove() {
            int progress = previewScrollView.getProgress();
            // Clamps the scrolled time into the video: with a 10000 ms video, 10500 becomes 10000
            // and -20 becomes 0.
            int i = Math.max(0, Math.min(player.getDuration(), progress));
            player.seekTo(i);
            setProgressTime(i);
            selectAt(i);
            MOInfo info = (MOInfo) TimeUtils.findItemAt(moInfos, i, -1);
            if (null != info) {
                // Only while no crop is shown, the item under the finger becomes current and the
                // playhead is kept 30 ms inside it: for an item spanning 2000 to 5000 ms, 4990
                // seeks to 4970 and 2010 seeks to 2030.
                if (cropView.getVisibility() == View.GONE) {
                    currentInfo = info;
                    int position = player.getCurrentPosition();
                    int maximumTime = (int) (currentInfo.getEnd() - 30);
                    if (position > maximumTime) {
                        player.seekTo(maximumTime);
                    } else if (position < currentInfo.getStart() + 30) {
                        player.seekTo((int) (currentInfo.getStart() + 30));
                    }
                }
            } else {
                currentInfo = null;
            }
        }

        @Override
        public void onActionUp() {
            // The scroll is finished before progress is read, and the time and selection follow
            // the final scrolled value.
            previewScrollView.finishScroll();
            int progress = previewScrollView.getProgress();
            int i = Math.max(0, Math.min(player.getDuration(), progress));
            setProgressTime(i);
            selectAt(i);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container0, Bundle savedInstanceState) {
        // dirty makes the scroll listener follow the player position until the user's first scroll
        // sets it again.
        dirty = false;
        rootView = inflater.inflate(R.layout.fragment_osd_layout, container0, false);
        strengthSeekBar = (ExtFilterSeekBar) findView(R.id.sbarStrength);
        initViews();

        strengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // lastFromUser remembers whether the latest change came from a drag; lastProgress is
            // the last value pushed to the item and starts at -1.
            private boolean lastFromUser = false;
            private int lastProgress = -1;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lastFromUser = fromUser;
                if (fromUser) {
                    if (currentInfo != null) {
                        // Pushes the strength only after a jump of more than 5: from 40, a move to
                        // 44 is skipped and 46 is applied as 46 / max, which is 0.46 when max is
                        // 100.
                        if (Math.abs(lastProgress - progress) > 5) {
                            lastProgress = progress;
                            currentInfo.setValue(progress / (strengthSeekBar.getMax() + 0f));
                            processText.setText(String.valueOf(progress) + "%");
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startValue = "" + seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                endValue = "" + seekBar.getProgress();
                // The final value is always applied on release, so the small steps skipped while
                // dragging are not lost.
                if (lastFromUser && currentInfo != null) {
                    currentInfo.setValue(seekBar.getProgress() / (strengthSeekBar.getMax() + 0f));
                }
                // Only the blur and pixelate tabs log an adjustment; inpaint has no strength.
                if (blurImage.isChecked()) {
                    logEvent("", "try", "blur", "", "", startValue, endValue);
                } else if (pixelateImage.isChecked()) {
                    logEvent("", "try", "pixelate", "", "", startValue, endValue);
                }
            }
        });
        // bottomMenuGone comes from the base class; it hides the left, right and title views.
        if (bottomMenuGone) {
            findView(R.id.btnLeft).setVisibility(View.GONE);
            findView(R.id.btnRight).setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
        }
        // Must run after initViews, because it uses the timeline, menus and hint view found there,
        // and it adds the crop view to the player container.
        setupEditor();
        int playerPosition = player.getCurrentPosition();
        // Places the timeline at the player's position before layout, through setPreScrollX.
        previewScrollView.setPreScrollX(timeToX(playerPosition));
        updateTime(playerPosition, false);
        // Runs after the view is laid out, hiding the hint that setupEditor made visible.
        previewScrollView.post(new Runnable() {
            @Override
            public void run() {
                wordHintView.setVisibility(View.GONE);
            }
        });
        // Reads the seek bar only after layout, to fill the percentage label and progressValue.
        strengthSeekBar.post(new Runnable() {
            @Override
            public void run() {
                processText.setText(strengthSeekBar.getProgress() + "%");
                progressValue = strengthSeekBar.getProgress();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Marks the thumbnails as not loaded and cancels a pending delayed load, so loadRunnable
        // cannot run after destruction, then frees the thumbnail bitmaps.
        super.onDestroy();
        thumbsReady = false;
        handler.removeCallbacks(loadRunnable);
        if (thumbNails != null) {
            thumbNails.recycle(true);
        }
        styles.clear();
    }

    @Override
    public void onDestroyView() {
        // Detaches the listeners registered in initViews and setupEditor, and takes the crop view
        // off the host container, which lives on after this view.
        player.removePlayerListener(playerListener);
        thumbNails.setSubtitleThumbNailListener(null);
        previewScrollView.removeScrollListener(scrollListener);
        previewScrollView.setViewTouchListener(null);
        container.removeView(cropView);
        super.onDestroyView();

    }

    /**
     * Null-safe, because the host can call it before the view exists.
     */
    public void setPlayIcon(int resourceId) {
        if (playStateIcon != null)
            playStateIcon.setImageResource(resourceId);
    }

    /**
     * Receives drag events from the thumbnail lines, for the edges of an item's span or for the
     * playhead, and writes the new range back when the drag stops.
     */
    private SubtitleThumbNailListener subtitleListener = new SubtitleThumbNailListener() {
        // startPos and endPos are the latest dragged range in ms; prevStart is the start seen
        // before the latest drag step, used to pick a direction arrow; selectedInfoId is the id of
        // the dragged item.
        private int startPos;
        private int endPos;
        private int prevStart;
        boolean playheadDrag;
        private int selectedInfoId;
        private boolean pendingRefresh;

        @Override
        public void onEditStop() {
            timeLayout.setVisibility(View.VISIBLE);
            if (playheadDrag) {
                player.seekTo(previewScrollView.getProgress());
                findView(R.id.arrow_left).setVisibility(View.GONE);
                findView(R.id.arrow_right).setVisibility(View.GONE);
            }
            seeking = false;
            int pos = player.getCurrentPosition();

            // If the dragged item is still listed, it is paused, rebound to the video and given
            // the new range converted to seconds, and its list entry is replaced.
            int index = indexOfId(selectedInfoId);
            if (0 <= index) {
                currentInfo = moInfos.get(index);
                if (null != currentInfo && selectedInfoId == currentInfo.getId()) {
                    player.pause();
                    updateProgress(pos);
                    try {
                        currentInfo.getObject().setVirtualVideo(virtualVideo, videoView);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                    currentInfo.getObject().setTimelineRange(TimeUtils.msToS(startPos), TimeUtils.msToS(endPos));
                    videoView.refresh();
                    moInfos.set(index, currentInfo);
                }

            }

            // Sorting can move the item, so its index is looked up again; it stays selected only
            // if the playhead is inside it, e.g. an item from 1000 to 3000 ms with the playhead at
            // 3500 is deselected.
            Collections.sort(moInfos);
            int selected = indexOfId(selectedInfoId);
            if (0 <= selected) {
                MOInfo info = moInfos.get(selected);
                if (info.getStart() > pos || pos > info.getEnd()) {
                    selected = -1;
                }
            }
            moAdapter.setData(moInfos, selected);
            // Cleared so a later drag does not reuse this item's id.
            selectedInfoId = 0;
            pendingRefresh = false;
            if (0 <= selected) {
                selectAtPosition(pos, selected);
            } else {
                resetSelection();
            }
        }

        @Override
        public void onThumbDrag(int thumbId, final int startPos3, final int endPos3) {
            timeLayout.setVisibility(View.GONE);
            this.selectedInfoId = thumbId;
            // Taken before startPos is overwritten, so it holds the start from the previous drag
            // step.
            this.prevStart = startPos;
            playheadDrag = false;
            changed = true;
            startPos = startPos3;
            endPos = endPos3;
            int start = player.getEditorView().getCorrectTimeStamp(startPos3);
            if (player != null) {
                int position = previewScrollView.getProgress();
                int pressedThumb = thumbNails.getPressedThumb();
                // Pressed-thumb codes 1 and 2 seek to the scrolled time without counting as a
                // playhead drag; code 0 seeks and counts as one; any other code counts as a
                // playhead drag without seeking.
                if (pressedThumb != 1 && pressedThumb != 2) {
                    seeking = true;
                    if (pressedThumb == 0) {
                        player.seekTo(position);
                        setTimeText(position);
                    }
                    playheadDrag = true;
                } else {
                    seeking = true;
                    player.seekTo(position);
                    setTimeText(position);
                }
            }
            indexOfId(selectedInfoId);
            // Shows the right arrow when the start moved later and the left arrow when it moved
            // earlier; an equal start leaves both as they were.
            if (playheadDrag) {
                if (start > this.prevStart) {
                    findView(R.id.arrow_left).setVisibility(View.GONE);
                    findView(R.id.arrow_right).setVisibility(View.VISIBLE);
                } else if (start < this.prevStart) {
                    findView(R.id.arrow_left).setVisibility(View.VISIBLE);
                    findView(R.id.arrow_right).setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onThumbTouch() {
            pausePlayback();
        }
    };

    /**
     * Puts the add button's label back for the current mode, disables edit and delete, re-hides
     * the bottom buttons if needed and re-enables the host menu.
     */
    private void resetEditButtons() {
        if (mosaicMode) {
            addButton.setText(R.string.add_mosaic);
        } else {
            addButton.setText(R.string.add_dewatermark);
        }
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);
        if (bottomMenuGone) {
            findView(R.id.btnLeft).setVisibility(View.GONE);
            findView(R.id.btnRight).setVisibility(View.GONE);
        }

        if (hostListener != null)
            hostListener.setMenuEnabled(true);
    }

    /**
     * 恢复播放状态
     */
    private void restorePlayState() {
        // Scrolls to the full thumbnail width, the end of the timeline, and shows the time as the
        // whole duration.
        scrollTo((int) thumbNails.getThumbWidth());
        setProgressTime(duration);
        playStateIcon.setImageResource(R.drawable.edit_music_play);
    }

    /**
     * Selection is settled before the timeline and time label move.
     */
    private void updateProgress(int i) {
        selectAt(i);
        updateProgressView(i, false);
    }

    /**
     * thumbWidth / duration is pixels per millisecond: a 20000 px strip over 10000 ms gives 2, so
     * 2500 ms maps to x = 5000.
     */
    private int timeToX(long paramDuration) {
        return (int) (paramDuration * (thumbNails.getThumbWidth() / duration));
    }

    private void updateProgressView(int progress, boolean fromSeek) {
        scrollTo(timeToX(progress));
        updateTime(progress, fromSeek);
    }

    /**
     * Keeps the timeline in step with playback and stretches a newly created item while it plays.
     */
    private PlayerController.PlayerListener playerListener = new PlayerController.PlayerListener() {
        @Override
        public void onPlayPrepared() {
            // Ignored while the fragment is not active, via the base class flag.
            if (active) {
                restorePlayState();
                String btnVal = addButton.getText().toString();
                btnVal.equals(context4.getString(R.string.complete));
            }
        }

        @Override
        public void onPlayProgress(int pos, int duration) {
            updateProgress(pos);
            // While a new item is being created, its thumbnail span grows to the playhead, but
            // only once the playhead has passed the item's start.
            if (editingNew) {
                if (currentInfo != null) {
                    if (currentInfo.getStart() < pos) {
                        thumbNails.updateSubTimeMs(currentInfo.getId(),
                                currentInfo.getStart(), pos);
                    }
                }
            }
        }

        @Override
        public void onPlayPaused() {
            if (null != player)
                player.handlePaused();
        }
    };


    /**
     * Prefers the already selected item when several cover the position.
     */
    private void selectAt(int position) {
        selectAtPosition(position, indexOfId(selectedId));
    }

    private void selectAtPosition(int pos, int preferredIndex) {
        // Selection is frozen while a drag is seeking or a new item is being created, so those
        // flows keep control of currentInfo.
        if (seeking || editingNew) {
            return;
        }
        // canAddAt is true only when the label equals the add string and the time is not addable;
        // just that case disables the button.
        addButton.setEnabled(!canAddAt(pos));
        MOInfo info = (MOInfo) TimeUtils.findItemAt(moInfos, pos, preferredIndex);
        if (null != info) {
            // Adapter, thumbnails, labels and crop are refreshed only when the item under the
            // playhead changes; selectInfo then shows the crop for it.
            if (info.getId() != selectedId) {
                moAdapter.setCheckedItem(info);
                thumbNails.selectSub(info.getId());
                selectedId = info.getId();
                cropView.setVisibility(View.GONE);
                if (mosaicMode) {
                    addButton.setText(R.string.add_mosaic);
                } else {
                    addButton.setText(R.string.add_dewatermark);
                }
                editButton.setText(R.string.edit);
                editButton.setEnabled(true);
                selectInfo(info);
            }
            currentInfo = info;
            deleteButton.setEnabled(true);
        } else {
            resetSelection();
        }
    }

    private void scrollTo(int x) {
        previewScrollView.scrollToX(x, false);
    }

    /**
     * Linear scan by id over the working list.
     */
    private boolean containsId(int id) {
        for (int i = 0; i < moInfos.size(); i++) {
            if (moInfos.get(i).getId() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Id of the highlighted item, -1 when none; loadRunnable, resetSelection, handleBack and
     * onRightClick all reset it.
     */
    private int selectedId = -1;

    private void resetSelection() {
        // The current item is only dropped when the add button reads the complete label; otherwise
        // it stays current while the selection UI is cleared.
        if (currentInfo != null) {
            if (getString(R.string.complete)
                    .equals(addButton.getText().toString())) {
                currentInfo.getObject().quitEditCaptionMode(true);
                currentInfo = null;
            }
        }
        selectedId = -1;
        thumbNails.cancelEdit();
        moAdapter.setChecked(-1);
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);
        if (mosaicMode) {
            addButton.setText(R.string.add_mosaic);
        } else {
            addButton.setText(R.string.add_dewatermark);
        }
        cropView.setVisibility(View.GONE);
    }


    /**
     * 保存当前项的时间范围
     *
     * @param st     结束时间，-1 表示使用时间线上的范围
     * @param isEdit true 使用当前项的结束时间
     */
    private void saveRange(final int st, final boolean isEdit) {
        // With no current item there is nothing to save.
        if (currentInfo == null) {
            return;
        }
        pausePlayback();
        // -1 takes the range from the thumbnail span; any other negative value ends the item at
        // the playhead and a non-negative value is used as the end, e.g. 8000 ends it at 8000 ms.
        if (-1 == st) {
            int[] range = thumbNails.getSubTimeRange(currentInfo.getId());
            if (range != null) {
                currentInfo.setTimelineRange(range[0], range[1], false);
            }
        } else {
            currentInfo.setEnd(st < 0 ? player.getCurrentPosition() : st, false);
        }
        // stopEditing writes the current item into the list before the id check below.
        stopEditing(false);
        int start = (int) currentInfo.getStart();
        // isEdit shows the stored end; otherwise the thumbnail gets a 10 ms span, e.g. a start of
        // 4000 shows 4000 to 4010.
        thumbNails.updateSubTime(currentInfo.getId(), start, isEdit ? (int) currentInfo.getEnd() : start + 10);
        if (containsId(currentInfo.getId())) {
            thumbNails.updateSubText(currentInfo.getId(), "");
        } else {
            thumbNails.removeSub(currentInfo.getId());
        }
    }

    /**
     * Chooses between the two modes: labels, button icon, title and the default style of a new
     * item (index 1 in mosaic mode, index 2 otherwise).
     */
    boolean mosaicMode = true;

    public void setMosaicMode(boolean mosaicMode) {
        this.mosaicMode = mosaicMode;
    }

    /**
     * Set through markFromExternal; setupEditor clears it in most cases, and handleBack uses it to
     * leave at once when a single untouched item exists.
     */
    private boolean fromExternal = false;

    public void markFromExternal() {
        fromExternal = true;
    }

    //------
    public static OSDFragment newInstance(boolean goneMenuBar, boolean videoMode) {

        // Both flags travel in the arguments bundle under PARAM_IS_VIDEO_MODE and
        // PARAM_GONE_BOTTOM_MENU.
        OSDFragment animationFragment = new OSDFragment();
        Bundle bundle = new Bundle();

        bundle.putBoolean(PARAM_IS_VIDEO_MODE, videoMode);

        bundle.putBoolean(PARAM_GONE_BOTTOM_MENU, goneMenuBar);
        animationFragment.setArguments(bundle);
        return animationFragment;
    }

    public void showPlayIconFromUi() {
        setPlayIcon(R.drawable.edit_music_play);
    }

    @Override
    public void onLeftClick() {
        // Only a return of 1 finishes here; the other results leave the fragment open, with any
        // confirmation dialog finishing later.
        if (1 == handleBack()) {
            videoView.refresh();
            cropView.setVisibility(View.GONE);
            editCallback.onFinish();
        }
    }

    /**
     * The callback handles no messages; the handler only delays loadRunnable.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });
    private boolean thumbsReady = false;
    /**
     * Wraps each item as a SubInfo for the thumbnail lines, marks them loaded and clears the
     * highlighted id.
     */
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            ArrayList<SubInfo> infos = new ArrayList<>();
            int size = moInfos.size();
            for (int i = 0; i < size; i++) {
                infos.add(new SubInfo((ICommon) moInfos.get(i)));
            }
            thumbNails.setSubInfos(infos);
            thumbsReady = true;
            selectedId = -1;
        }
    };

    private TimelineScrollListener scrollListener = new TimelineScrollListener() {
        // Once the user has scrolled (dirty), the scroll position is the source of truth; before
        // that, the player position is.
        private int currentPosition() {
            return dirty ? previewScrollView.getProgress() : player.getCurrentPosition();
        }

        @Override
        public void onScrollDone(View view, int deltaX, int scrollX, boolean acrossLoop) {
            // && binds tighter than ||, so this runs when the scroll did not cross a loop, or when
            // the thumbnails are being touched while playback is paused.
            if (!acrossLoop || thumbNails.isInteracting() && !player.isPlaying()) {
                int curr = currentPosition();
                player.seekTo(curr);
                updateTime(curr, false);
                selectAt(curr);
            }
        }

        @Override
        public void onScrolling(View view, int deltaX, int scrollX, boolean acrossLoop) {
            int curr = currentPosition();
            int i = Math.max(0, Math.min(player.getDuration(), curr));
            // Seeks only outside loop crossings or while the playhead thumb (code 0) is held with
            // playback paused; the time label follows the scroll either way.
            if (!acrossLoop || thumbNails.getPressedThumb() == 0 && !player.isPlaying()) {
                player.seekTo(i);
                selectAt(i);
            }
            setProgressTime(i);
            // The first scroll switches currentPosition over to the scroll view.
            if (!dirty) {
                dirty = true;
            }
        }

        @Override
        public void onScrollEnd(View view, int trimStartPoint, int trimEndPoint, boolean acrossLoop) {
            int curr = currentPosition();
            int i = Math.max(0, Math.min(player.getDuration(), curr));
            if (!acrossLoop || thumbNails.getPressedThumb() == 0 && !player.isPlaying()) {
                pausePlayback();
                player.seekTo(i);
                updateTime(i, false);
                selectAt(i);
                // A scroll that ends while a new item is being created closes that item at the
                // video view's current time, given in seconds.
                if (editingNew && null != currentInfo) {
                    finishEditAt(videoView.getCurrentPosition());
                }
            }
        }
    };

    /**
     * Last adapter position the list was centered on, so it is recentered only when the position
     * changes.
     */
    private int lastAdapterIndex;

    private void updateTime(int time, boolean fromSeek) {
        // Negative times are shown as 0; the same time goes to the label, the thumbnails and the
        // adapter lookup.
        int max = Math.max(0, time);
        setTimeText(max);
        thumbNails.setDuration(max);
        int position = moAdapter.getPositionForTime(max);
        if (position != lastAdapterIndex) {
            // Skipped when the change came from the list's own scrolling, to avoid fighting the
            // user's fling.
            if (!fromSeek) {
                BaseFragment.scrollToCenter(position, recyclerView);
            }
            lastAdapterIndex = position;
        }
    }

    /**
     * True from addNewInfo until finishEditAt, selectInfo or commitCurrent clears it; while set,
     * playback extends the item and selection is frozen.
     */
    private boolean editingNew = false;

    private boolean canAddAt(int position) {
        // Any other label means a different action is pending, so adding is not in question.
        if (!getString(R.string.add).equals(addButton.getText().toString().trim())) {
            return false;
        }
        return !checkAddable(position, false);
    }

    /**
     * 判断当前时间点是否允许添加
     *
     * @param position 添加的时间点
     * @param tip      不允许时是否提示
     * @return true  允许添加
     */
    private boolean checkAddable(int position, boolean tip) {
        // Negative positions count as 0, and a position before the head length is refused.
        int insertFrame = Math.max(position, 0);
        int start = EditDataManager.getInstance().getHeadLength();
        if (insertFrame < start) {
            if (tip) {
                showToastRes(R.string.addeosd_video_head_failed);
            }
            return false;
        }
        int end = EditDataManager.getInstance().getTailLength();
        // stop is the span between the head and 10 ms before the tail. For example, a 20000 ms
        // video with a 1000 ms head and a 2000 ms tail gives stop = 20000 - 10 - 2000 - 1000 =
        // 16990, so the last start is 17990.
        int stop = player.getDuration() - 10 - end - start;
        if (insertFrame > start + stop) {
            if (tip) {
                showToastRes(R.string.addosd_video_end_failed);
            }
            return false;
        }
        // With no head or tail, a 10000 ms video gives stop = 9990 and a margin of min(499, 500) =
        // 499, so positions above 9491 are refused here.
        if (insertFrame > start + stop - Math.min(stop / 20, 500)) {
            if (tip) {
                showToastRes(R.string.addosd_video_between_failed);
            }
            return false;
        }
        return true;
    }

    /**
     * At most two items are allowed: with two or more in the list a toast is shown and nothing is
     * added.
     */
    private View.OnClickListener addListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (null != moInfos && 2 <= moInfos.size()) {
                showToast(getString(R.string.error_effect));
                return;
            }
            // Styles 0 to 2 are used below, so adding waits until three exist.
            if (styles.size() < 3) {
                // 还没有恢复数据
                Log.e(fragmentName, "onAddListener: recovering sub data ...");
                return;
            }
            if (player != null && player.isPlaying())
                pausePlayback();
            String ss = addButton.getText().toString();
            // With an add label a new item starts and the other buttons lock; with any other label
            // and the crop shown, the current item is closed at the video time and another is
            // started.
            if (ss.equals(context4.getString(R.string.add_mosaic)) || ss.equals(context4.getString(R.string.add_dewatermark))) {
                addNewInfo();
                addButton.setEnabled(false);
                deleteButton.setEnabled(false);
                editButton.setEnabled(false);
                logEvent("add_button_clicked", "", "", "", "", "", "");
            } else {
                if (cropView.getVisibility() == View.VISIBLE) {
                    if (currentInfo != null) {
                        finishEditAt(videoView.getCurrentPosition());
                        editButton.setText(R.string.edit);
                        editButton.setEnabled(true);
                        deleteButton.setEnabled(true);
                    }
                    addNewInfo();
                }
            }
        }
    };

    /**
     * True from enterEditMode until saveCurrent or handleBack ends the edit; it picks the paths in
     * onRightClick and handleBack and affects the title.
     */
    private boolean editingExisting = false;

    private void finishEditAt(float st) {
        // st is in seconds and only sets the end of a new item; an item whose start is not before
        // its end, e.g. 3000 to 3000 ms, is removed from the thumbnails instead of stored.
        if (null != currentInfo) {
            pausePlayback();
            if (editingNew) {
                currentInfo.setEnd(TimeUtils.sToMs(st));
            }
            if (currentInfo.getStart() < currentInfo.getEnd()) {
                thumbNails.updateSubTimeMs(currentInfo.getId(),
                        currentInfo.getStart(), currentInfo.getEnd());
                putInfo(currentInfo);
            } else {
                thumbNails.removeSub(currentInfo.getId());
            }
            updateTitleVisibility();
            moAdapter.setData(moInfos, -1);
            currentInfo = null;
        }
        // The flags, crop and buttons are reset even when there was no current item.
        editingNew = false;
        cropView.setVisibility(View.GONE);
        resetEditButtons();
    }

    private void updateTitleVisibility() {
        // With items present outside an edit the title is hidden; otherwise it shows during an
        // edit, or when the bottom menu is not gone.
        if (0 < moInfos.size() && !editingExisting) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(editingExisting || !bottomMenuGone ? View.VISIBLE : View.GONE);
        }
    }

    private void putInfo(MOInfo moInfo) {
        // Replaces the entry with the same id or appends, so the list holds each id once.
        int index = indexOfId(moInfo.getId());
        if (index > -1) {
            moInfos.set(index, moInfo);
        } else {
            moInfos.add(moInfo);
        }
    }

    private int indexOfId(int id) {
        return TimeUtils.indexOfId(moInfos, id);
    }

    /**
     * The button toggles between two labels: cancel discards the item just saved by onRightClick;
     * edit reopens the current item.
     */
    private Button.OnClickListener editListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            pausePlayback();
            String s = editButton.getText().toString().trim();
            if (getString(R.string.cancel).equals(s)) {
                if (currentInfo != null) {
                    thumbNails.cancelEdit();
                    thumbNails.removeSub(currentInfo.getId());
                    if (removeById(currentInfo.getId()) != currentInfo) {
                        currentInfo.getObject().remove();
                        videoView.refresh();
                    }
                    currentInfo = null;
                }
                resetEditButtons();
            } else if (getString(R.string.edit).equals(s)) {
                if (currentInfo != null) {
                    int position = player.getCurrentPosition();
                    // Keeps the playhead 30 ms inside the item before reopening it, e.g. for 1000
                    // to 4000 ms a playhead at 3995 seeks to 3970.
                    int maximumTime = (int) (currentInfo.getEnd() - 30);
                    if (position > maximumTime) {
                        player.seekTo(maximumTime);
                    } else if (position < currentInfo.getStart() + 30) {
                        player.seekTo((int) (currentInfo.getStart() + 30));
                    }
                    selectInfo(currentInfo);
                }
            }
        }
    };

    /**
     * Makes the item current, rebinds it to the video, remembers its rectangle for commitCurrent
     * and shows its crop.
     */
    private void selectInfo(MOInfo info) {
        if (null != info) {
            deleteButton.setEnabled(true);
            editingNew = false;
            currentInfo = info;
            thumbNails.highlightSub(info.getId());
            try {
                currentInfo.getObject().setVirtualVideo(virtualVideo, videoView);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            savedRect = currentInfo.getShowRectF();
            showCrop(currentInfo);
            updateTitleVisibility();
            currentInfo.getObject().quitEditCaptionMode(true);
            addButton.setEnabled(true);
        }
    }

    private View.OnClickListener playListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Play and pause share one button; resuming within 300 ms of the end restarts from 0,
            // e.g. 9800 ms in a 10000 ms video.
            if (player.isPlaying()) {
                pausePlayback();
            } else {
                if (Math.abs(player.getCurrentPosition() - player.getDuration()) < 300) {
                    player.seekTo(0);
                }
                // A selected existing item has its crop change committed before playback starts.
                if (currentInfo != null && !editingNew) {
                    commitCurrent();
                    thumbNails.selectSub(selectedId);
                }
                startPlayback();
            }
        }
    };

    /**
     * Player state and icon are changed together so the icon never disagrees with playback.
     */
    private void pausePlayback() {
        player.pause();
        showPlayIconFromUi();
    }

    private void startPlayback() {
        player.start();
        setPlayIcon(R.drawable.edit_music_pause);
    }

    /**
     * Needs a non-null currentInfo. If the item still has a thumbnail span, a changed crop
     * rectangle is copied into it; if not, the pending edit is dropped.
     */
    private void commitCurrent() {
        if (null != thumbNails.getSubTimeRange(currentInfo.getId())) {
            RectF currentRectF = cropView.getCropF();
            if (null != currentRectF) {
                if (null != savedRect && !currentRectF.equals(savedRect)) {
                    currentInfo.setShowRectF(new RectF(currentRectF));
                }
            }
            savedRect = null;
        } else {
            editingNew = false;
            resetEditButtons();
            thumbNails.cancelEdit();
            currentInfo = null;
        }
    }

    /**
     * Highlights one of three tabs, records its layout id and logs the choice; blur and pixelate
     * fill missing seek values with the current progress first.
     */
    private void selectStyleTab(int selectStyle) {
        if (selectStyle == blurStyle) {
            selectedStyleId = R.id.rl_blur;
            blurText.setTextColor(getResources().getColor(R.color.white));
            pixelateText.setTextColor(getResources().getColor(R.color.seekbar_color));
            inpaintText.setTextColor(getResources().getColor(R.color.seekbar_color));
            blurImage.setChecked(true);
            pixelateImage.setChecked(false);
            inpaintImage.setChecked(false);
            blurSelect.setVisibility(View.VISIBLE);
            pixelateSelect.setVisibility(View.GONE);
            inpaintSelect.setVisibility(View.GONE);
            if (startValue == null || endValue == null) {
                startValue = "" + strengthSeekBar.getProgress();
                endValue = startValue;
            }
            logEvent("", "try", "blur", "", "", startValue, endValue);
        } else if (selectStyle == pixelateStyle) {
            selectedStyleId = R.id.rl_pixelate;
            blurText.setTextColor(getResources().getColor(R.color.seekbar_color));
            pixelateText.setTextColor(getResources().getColor(R.color.white));
            inpaintText.setTextColor(getResources().getColor(R.color.seekbar_color));
            blurImage.setChecked(false);
            pixelateImage.setChecked(true);
            inpaintImage.setChecked(false);
            blurSelect.setVisibility(View.GONE);
            pixelateSelect.setVisibility(View.VISIBLE);
            inpaintSelect.setVisibility(View.GONE);
            if (startValue == null || endValue == null) {
                startValue = "" + strengthSeekBar.getProgress();
                endValue = startValue;
            }
            logEvent("", "try", "pixelate", "", "", startValue, endValue);
        } else {
            selectedStyleId = R.id.rl_inpaint;
            blurText.setTextColor(getResources().getColor(R.color.seekbar_color));
            pixelateText.setTextColor(getResources().getColor(R.color.seekbar_color));
            inpaintText.setTextColor(getResources().getColor(R.color.white));
            blurImage.setChecked(false);
            pixelateImage.setChecked(false);
            inpaintImage.setChecked(true);
            blurSelect.setVisibility(View.GONE);
            pixelateSelect.setVisibility(View.GONE);
            inpaintSelect.setVisibility(View.VISIBLE);
            logEvent("", "try", "inPaint", "", "", "", "");
        }
    }

    private void applyStyle(StyleBuilder.StyleItem styleItem) {
        // The style's type ordinal becomes the item's style id; a non-empty crop rectangle is
        // kept, and showCrop reapplies the type.
        if (null != currentInfo && null != styleItem) {
            currentInfo.setStyleId(styleItem.getType().ordinal());
            RectF rectF = cropView.getCropF();
            if (!rectF.isEmpty()) {
                currentInfo.setShowRectF(rectF);
            }
            showCrop(currentInfo);
        }
    }

    private void updateCenter() {
        // The half screen width becomes centerX and lays out the thumbnails so the playhead sits
        // mid-screen.
        final int width = metrics.widthPixels / 2;
        centerX = width;
        setupThumbnailLayout(width, thumbNails, duration, previewScrollView);
    }

    private int centerX = 0;

    private void loadInfos(boolean refresh) {
        // A refresh also replaces the originals with clones; the working list takes the manager's
        // objects themselves, after resetting their changed flags.
        if (refresh) {
            originalInfos.clear();
        }
        ArrayList<MOInfo> data = EditDataManager.getInstance().getMOInfos();
        moInfos.clear();
        int size = data.size();
        for (int i = 0; i < size; i++) {
            MOInfo info = data.get(i);
            info.resetChanged();
            moInfos.add(info);
            if (refresh) {
                originalInfos.add(info.clone());
            }
        }
    }

    /**
     * Removes the first item with this id, rebinds it so its effect can be removed from the video,
     * and drops its thumbnail; title and crop are updated even when nothing matched, and null is
     * returned then.
     */
    private MOInfo removeById(int id) {
        int size = moInfos.size();
        MOInfo info = null;
        for (int i = 0; i < size; i++) {
            MOInfo moInfo = moInfos.get(i);
            if (moInfo.getId() == id) {
                info = moInfos.remove(i);
                try {
                    info.getObject().setVirtualVideo(virtualVideo, videoView);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        if (info != null) {

            thumbNails.removeSub(info.getId());
            info.getObject().remove();

            videoView.refresh();
        }
        updateTitleVisibility();
        hideCrop();
        return info;
    }

    private void deleteCurrent() {
        // The effect of both currentInfo and, if different, the listed object with its id is
        // removed, so neither stays on the video.
        if (currentInfo != null) {
            thumbNails.removeSub(currentInfo.getId());
            currentInfo.getObject().remove();
            int index = indexOfId(currentInfo.getId());
            if (0 <= index) {
                MOInfo remove = moInfos.remove(index);
                if (remove != currentInfo) {
                    remove.getObject().remove();
                }
            }
            currentInfo = null;
            videoView.refresh();
        }
        showAddMenu();
        // Re-running the touch-up handler reselects whatever lies at the scrolled time.
        timelineListener.onActionUp();
        hideCrop();
    }

    private void showAddMenu() {
        // Swaps the style menu for the add row and shows the host's edit menu again.
        if (menuLayout.getVisibility() == View.VISIBLE) {
            menuLayout.setVisibility(View.GONE);
        }
        if (addLayout.getVisibility() != View.VISIBLE) {
            addLayout.setVisibility(View.VISIBLE);
        }
        updateActivityUi();
    }

    private void hideCrop() {
        cropView.setVisibility(View.GONE);
    }

    private void showCrop(MOInfo info) {
        // An empty rectangle takes the style's default, which is also set on the object with the
        // type; otherwise only the type changes and a copy of the stored rectangle is used.
        RectF showRectF;
        StyleBuilder.StyleItem item = styleFor(info.getStyleId());
        showRectF = info.getShowRectF();
        if (showRectF.isEmpty()) {
            showRectF = new RectF(item.getRectF());
            try {
                info.getObject().setMORectF(item.getType(), item.getRectF());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else {
            try {
                info.getObject().setMOType(item.getType());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            showRectF = new RectF(showRectF);
        }
        // The copy is scaled to pixels and given to the crop view, bounded by the whole view.
        scaleRect(showRectF);
        cropView.initCrop(showRectF, new RectF(0, 0, viewWidth, viewHeight), 0);
        cropView.setVisibility(View.VISIBLE);
    }

    /**
     * Turns normalized coordinates into view pixels in place: with a 1080 px wide view, left 0.25
     * becomes 270.
     */
    private void scaleRect(RectF rectF) {
        rectF.left = rectF.left * viewWidth;
        rectF.top = rectF.top * viewHeight;
        rectF.right = rectF.right * viewWidth;
        rectF.bottom = rectF.bottom * viewHeight;
    }

    /**
     * Matches on the type's ordinal and falls back to the first style, so it needs a non-empty
     * list.
     */
    private StyleBuilder.StyleItem styleFor(int styleId) {
        StyleBuilder.StyleItem styleItem = null;
        int size = styles.size();
        for (int i = 0; i < size; i++) {
            StyleBuilder.StyleItem item = styles.get(i);
            if (item.getType().ordinal() == styleId) {
                styleItem = item;
                break;
            }
        }
        if (styleItem == null) {
            styleItem = styles.get(0);
        }
        return styleItem;
    }

    /**
     * Picks the list icon by effect type: mosaic and blur have their own icons and every other
     * type uses the third one.
     */
    private int iconForStyle(int styleId) {
        StyleBuilder.StyleItem style = styleFor(styleId);
        if (style != null) {
            if (style.getType() == DewatermarkObject.Type.mosaic) {
                return R.drawable.mosaic_square_n;
            } else if (style.getType() == DewatermarkObject.Type.blur) {
                return R.drawable.mosaic_blur_n;
            }
            return R.drawable.osd_square_n;
        } else {
            return R.drawable.mosaic_square_n;
        }
    }

    private void setupEditor() {
        // Takes the player's video, view and duration; the crop view is created here and added to
        // the player's container, and onDestroyView removes it.
        virtualVideo = player.getVirtualVideo();
        videoView = player.getEditorView();
        duration = player.getDuration();
        editingNew = false;
        viewWidth = container.getWidth();
        viewHeight = container.getHeight();
        cropView = new CropView(context4);
        cropView.setOverlayShadowColor(0);
        cropView.setEnableDrawSelectionFrame(false);
        cropView.setVisibility(View.GONE);
        cropView.setTouchListener(new CropView.TouchListener() {
            @Override
            public void onCropEnd() {
                if (null != currentInfo) {
                    currentInfo.setShowRectF(cropView.getCropF());
                    currentInfo.getObject().quitEditCaptionMode(true);
                    putInfo(currentInfo);
                    moAdapter.setData(moInfos, moAdapter.getChecked());
                }
            }

            @Override
            public void onCropStart() {
                if (player.isPlaying()) {
                    player.pause();
                }
            }
        });
        container.addView(cropView);
        wordHintView.setVisibility(View.VISIBLE);
        menuLayout.setVisibility(View.GONE);
        addLayout.setVisibility(View.VISIBLE);
        updateActivityUi();

        // Loading with refresh snapshots the originals that a cancel restores.
        loadInfos(true);
        updateCenter();
        setPlayIcon(R.drawable.edit_music_play);
        if (mosaicMode) {
            addButton.setText(R.string.add_mosaic);
        } else {
            addButton.setText(R.string.add_dewatermark);
        }

        //--
        player.addPlayerListener(playerListener);
        // Skipped when the thumbnails are already loaded; onDestroy and finishEdit reset that
        // flag.
        if (!thumbsReady) {
            //延时加载ThumbNailLines,解决视图跳闪问题
            handler.postDelayed(loadRunnable, 100);
        }
        thumbNails.setCantouch(true);
        thumbNails.setMoveItem(true);
        int pos = player.getCurrentPosition();
        boolean hasItem = hasItemAt(moInfos, pos);//当前位置是否已有马赛克
        // The style menu is hidden unless the screen was opened externally and the playhead is on
        // no item; in that case fromExternal also stays set.
        if (!fromExternal || hasItem) {
            menuLayout.setVisibility(View.GONE);
            updateActivityUi();
            fromExternal = false;
        }

    }


    /**
     * Needs a non-null currentInfo: it pauses, hides the add row, locks the host menu and opens
     * the style menu and crop for the item.
     */
    private void enterEditMode() {
        editingExisting = true;
        if (player != null)
            player.pause();
        addLayout.setVisibility(View.GONE);
        if (hostListener != null) {
            hostListener.setMenuEnabled(false);
        }
        setStyleFor(currentInfo.getStyleId());
        findView(R.id.btnLeft).setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        findView(R.id.btnRight).setVisibility(View.VISIBLE);
        menuLayout.setVisibility(View.VISIBLE);
        resetActivityUi();
        showCrop(currentInfo);
        updateTitleVisibility();
    }

    private void setStyleFor(int styleId) {
        // Style positions 0 to 2 map to the three tabs; an unknown style leaves the tab as it was.
        int index = indexOfStyle(styleId);
        if (0 <= index && index < 3) {
            if (index == 0) {
                selectStyleTab(blurStyle);
            } else if (index == 1) {
                selectStyleTab(pixelateStyle);
            } else if (index == 2) {
                selectStyleTab(inpaintStyle);
            }
        }
        setVolumeVisible(selectedStyleId != R.id.rl_inpaint);
    }

    /**
     * Returns the position in styles whose type ordinal equals the id, or -1.
     */
    private int indexOfStyle(int styleId) {
        int size = styles.size();
        for (int i = 0; i < size; i++) {
            StyleBuilder.StyleItem item = styles.get(i);
            if (styleId == item.getType().ordinal()) {
                return i;
            }
        }
        return -1;
    }

    private void setVolumeVisible(boolean visible) {
        if (visible) {
            findView(R.id.ll_volume).setVisibility(View.VISIBLE);
            strengthSeekBar.setEnabled(true);
            ((AppCompatTextView) findView(R.id.tv_volume)).setTextColor(getResources().getColor(R.color.white));
            ((AppCompatTextView) findView(R.id.txt_process)).setTextColor(getResources().getColor(R.color.white));
        } else {
            // INVISIBLE keeps the row's space so the menu layout does not shift.
            findView(R.id.ll_volume).setVisibility(View.INVISIBLE);
            strengthSeekBar.setEnabled(false);
            ((AppCompatTextView) findView(R.id.tv_volume)).setTextColor(getResources().getColor(R.color.seekbar_color));
            ((AppCompatTextView) findView(R.id.txt_process)).setTextColor(getResources().getColor(R.color.seekbar_color));
        }
    }

    private static final String PARAM_IS_VIDEO_MODE = "Small_function";

    private void initViews() {
        processText = (AppCompatTextView) findView(R.id.txt_process);
        titleText = (TextView) findView(R.id.tvTitles);
        cancelButton = (ExtButton) findView(R.id.btnCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("", "cancel", "", "", "", "", "");
                onLeftClick();
            }
        });
        sureButton = (ExtButton) findView(R.id.btnSure);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("", "select", "", "", "", "", "");
                onRightClick();
            }
        });

        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        titleText.setText("");
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        moAdapter = new MOAdapter(getContext());
        moAdapter.setOnItemClickListener(new OnItemClickListener<MOInfo>() {
            @Override
            public void onItemClick(int pos, MOInfo item) {
                // Seeks only when the chosen item needs a different position, then selects it
                // under the playhead.
                if (player.isPlaying()) {
                    pausePlayback();
                }
                selectedId = item.getId();
                int playerTime = player.getCurrentPosition();
                int position = getItemSeekPosition(playerTime, item);
                if (playerTime != position) {
                    player.seekTo(position);
                }
                updateProgress(position);
                selectInfo(item);
            }
        });
        timelineController = new ScrollPlaybackSync(recyclerView, layoutManager, moAdapter, new ScrollPlaybackSync.ProgressListener() {
            @Override
            public void onProgress(int progress) {
                if (player != null) {
                    player.seekTo(progress);
                }
                updateProgressView(progress, true);
            }
        });
        timelineController.attach();

        moAdapter.setIconProvider(new MOAdapter.IconProvider() {
            @Override
            public int iconFor(int type) {
                return iconForStyle(type);
            }
        });
        recyclerView.setAdapter(moAdapter);
        addButton = (Button) findView(R.id.btn_add_item);
        editButton = (Button) findView(R.id.btn_edit_item);
        editButton.setVisibility(View.GONE);
        deleteButton = findView(R.id.btn_del_item);
        copyButton = (Button) findView(R.id.btn_copy_item);
        copyButton.setEnabled(false);
        timeLayout = (LinearLayout) findView(R.id.llTime);
        addProgressText = (TextView) findView(R.id.tvAddProgress);
        fastStartButton = (ImageView) findView(R.id.btn_fast_start);
        fastEndButton = (ImageView) findView(R.id.btn_fast_end);
        totalDurationText = (TextView) findView(R.id.tv_total_duration);
        addLayout = findView(R.id.add_layout);
        menuLayout = findView(R.id.osd_menu_layout);
        playStateIcon = (ImageView) findView(R.id.ivPlayerState);

        addButton.setOnClickListener(addListener);
        editButton.setOnClickListener(editListener);
        previewScrollView = (TimelineHorizontalScrollView) findView(R.id.priview_subtitle_line);
        previewScrollView.enableScroll(true);
        subtitleLayout = (LinearLayout) findView(R.id.subtitleline_media);
        thumbNails = (ThumbNailLines) findView(R.id.subline_view);
        thumbNails.setEnableRepeat(true);
        thumbNails.setEnableAnim(false);
        thumbNails.setScrollView(previewScrollView);
        thumbNails.setNeedOverall(true);
        thumbNails.setSceneList(callback.getSceneList());
        // smallFunction comes from the base class; standalone mode shows the play button.
        if (smallFunction) {
            thumbNails.enableStandaloneMode();
            playStateIcon.setVisibility(View.VISIBLE);
        }
        thumbNails.setSubtitleThumbNailListener(subtitleListener);
        wordHintView = findView(R.id.word_hint_view);
        deleteButton.setOnClickListener(deleteListener);
        metrics = CoreUtils.getMetrics();
        //------
        blurLy = (RelativeLayout) findView(R.id.rl_blur);
        pixelateLy = (RelativeLayout) findView(R.id.rl_pixelate);
        inpaintLy = (RelativeLayout) findView(R.id.rl_inpaint);
        blurImage = (ExtRoundRectSimpleDraweeView) findView(R.id.img_blue);
        pixelateImage = (ExtRoundRectSimpleDraweeView) findView(R.id.img_pixelate);
        inpaintImage = (ExtRoundRectSimpleDraweeView) findView(R.id.img_inpaint);
        blurSelect = (ImageView) findView(R.id.img_blur_select);
        pixelateSelect = (ImageView) findView(R.id.img_pixelate_select);
        inpaintSelect = (ImageView) findView(R.id.img_inpaint_select);
        blurText = (AppCompatTextView) findView(R.id.txt_blur);
        pixelateText = (AppCompatTextView) findView(R.id.txt_pixelate);
        inpaintText = (AppCompatTextView) findView(R.id.txt_inpaint);
        blurLy.setOnClickListener(styleClickListener);
        pixelateLy.setOnClickListener(styleClickListener);
        inpaintLy.setOnClickListener(styleClickListener);

        playStateIcon.setOnClickListener(playListener);
        previewScrollView.addScrollListener(scrollListener);
        previewScrollView.setViewTouchListener(timelineListener);
        totalDurationText.setText(TimeFormatter.formatTime(player.getDuration(), true, true));
        //----FAST Start---
        fastStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player.isPlaying()) {
                    player.pause();
                }
                // Moves the timeline to 50 ms instead of calling seekTo.
                scrollTo(timeToX(50));
                setProgressTime(50);
            }
        });
        //----Fast End---
        fastEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player.isPlaying()) {
                    player.pause();
                }
                // Scrolls to the very end but shows 50 ms before it.
                scrollTo(timeToX(duration));
                setProgressTime(duration - 50);
            }
        });
        // The mode picks the add button's top icon, sized to its natural bounds, and the title.
        if (mosaicMode) {
            Drawable top = ContextCompat.getDrawable(context4, R.drawable.ic_pip_add);
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
            addButton.setCompoundDrawables(null, top, null, null);
            titleText.setText(R.string.mosaic);
        } else {
            Drawable top = ContextCompat.getDrawable(context4, R.drawable.ic_watermark_delete);
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
            addButton.setCompoundDrawables(null, top, null, null);
            titleText.setText(R.string.dewatermark);
        }
    }

    private void setProgressTime(int time) {
        updateTime(time, false);
    }

    private void setTimeText(int time) {
        addProgressText.setText(TimeFormatter.formatTime(time, true, true));
    }

    public void updateActivityUi() {
        // Only a VideoEditActivity host has this menu; other hosts are left alone.
        if (getHostActivity() instanceof VideoEditActivity) {
            ((VideoEditActivity) getHostActivity()).showEditMenu();
        }
    }

    public void resetActivityUi() {
        if (getHostActivity() instanceof VideoEditActivity) {
            ((VideoEditActivity) getHostActivity()).hideEditMenu();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        showPlayIconFromUi();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the adapter once the view exists, with nothing checked.
        activity = getHostActivity() instanceof VideoEditActivity ? (VideoEditActivity) getHostActivity() : null;
        startTime1 = Calendar.getInstance().getTimeInMillis();
        updateTitleVisibility();
        moAdapter.setData(moInfos, -1);
    }

    /**
     * Builds one JSON event: empty arguments are left out, the adjustment pair is added only when
     * both values are present, and any exception stops the report without being rethrown.
     */
    private void logEvent(String componentAction, String action, String category, String item, String transitionTime, String before, String after) {
        try {
            EventRecord eventList = new EventRecord();
            eventList.setEventName("video_editor_activity");
            JSONObject eventValue = new JSONObject();
            eventValue.put("component_name", "blur");
            if (!componentAction.equalsIgnoreCase("")) {
                eventValue.put("component_action", componentAction);
            }
            if (!action.equalsIgnoreCase("")) {
                eventValue.put("action", action);
            }
            if (!category.equalsIgnoreCase("")) {
                eventValue.put("component_category", category);
            }
            if (!item.equalsIgnoreCase("")) {
                eventValue.put("component_item_selected", item);
            }
            if (!transitionTime.equalsIgnoreCase("")) {
                eventValue.put("transition time", "" + transitionTime);
            }
            if (!before.equalsIgnoreCase("") && !after.equalsIgnoreCase("")) {
                JSONObject subObject = new JSONObject();
                subObject.put("before", before);
                subObject.put("after", after);
                eventValue.put("adjustments", subObject);
            }
            long endTime = Calendar.getInstance().getTimeInMillis();
            eventValue.put("time_spent", endTime - startTime1);
            // The clip index comes from the VideoEditActivity host.
            eventValue.put("clip_index", Integer.toString(activity.getClipIndex()));
            eventList.setEventData(eventValue.toString());
            Log.e("LogEvent", eventValue.toString());
            EventReporter.getInstance().report(getContext(), eventList);
        } catch (Exception e) {
        }
    }

    public void setCloseListener(VideoEditAloneActivity.EditCallback closeListener) {
        this.closeListener = closeListener;
    }

    public void setCallback(ActionListener editCallback) {
        this.editCallback = editCallback;
    }

    @Override
    public int handleBack() {
        // Opened externally with one untouched item: that item's effect is removed and the screen
        // closes.
        if (fromExternal && moInfos.size() == 1 && !changed) {
            moInfos.get(0).getObject().remove();
            return 1;
        }
        // During an edit, back discards the item being edited and returns to the list.
        if (editingExisting) {
            deleteCurrent();
            editingExisting = false;
            moAdapter.setData(moInfos, -1);
            resetEditButtons();
            updateTitleVisibility();
            editingNew = false;
            selectedId = -1;
            updateProgress(player.getCurrentPosition());
            return -1;
        }

        // Both remaining cases show the cancel dialog; only this one returns without pausing.
        if (LayoutUtils.compareList(moInfos, EditDataManager.getInstance().getMOInfos()) && !changed) {
            confirmCancel();
            return -1;
        }
        pausePlayback();
        confirmCancel();
        return 0;
    }


    @Override
    public void onRightClick() {
        // During an edit, saveCurrent runs with the video duration in ms as the end; a new item
        // then gets a 5 ms span and closes at its start plus 3 s, e.g. 2000 ms gives 5.0 s.
        if (editingExisting) {
            finishWithDuration(TimeUtils.sToMs(videoView.getDuration()), false);
            if (editingNew) {
                thumbNails.highlightSub(currentInfo.getId());
                long start = currentInfo.getStart();
                long end = start + 5;
                thumbNails.updateSubTimeMs(currentInfo.getId(), start, end);
                addButton.setEnabled(true);
                finishEditAt(start * 1.f / 1000 + 3);
            } else {
                currentInfo = null;
                resetEditButtons();
                updateTitleVisibility();
                moAdapter.setData(moInfos, -1);
            }
            changed = true;
        } else {
            // Otherwise any crop change is committed, editing ends and the list is written to
            // EditDataManager before the host is told to finish.
            if (currentInfo != null) {
                commitCurrent();
                currentInfo = null;
            }
            cropView.setVisibility(View.GONE);
            finishEdit(true);
            EditDataManager.getInstance().setMOInfos(moInfos);
            editCallback.onFinish();
        }
        selectedId = -1;
    }

    private void confirmCancel() {
        // The negative button does nothing; the positive one removes every working effect, rebinds
        // the originals and stores them, then finishes.
        DialogHelper.createDialog(context4, context4.getString(R.string.dialog_tips),
                context4.getString(R.string.cancel_all_changed), context4.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, context4.getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        currentInfo = null;
                        resetActivityUi();
                        for (MOInfo e : moInfos) {
                            e.getObject().remove();
                        }
                        for (MOInfo e : originalInfos) {
                            try {
                                e.getObject().setVirtualVideo(virtualVideo, videoView);
                                e.getObject().quitEditCaptionMode(true);
                            } catch (InvalidArgumentException ex) {
                                ex.printStackTrace();
                            }
                        }
                        EditDataManager.getInstance().setMOInfos(originalInfos); //取消获得原来的属性
                        if (closeListener != null)
                            closeListener.onClose(1);
                        finishEdit(false);
                        dialog.dismiss();
                        editCallback.onFinish();
                        logEvent("", "cancel", "", "", "", "", "");
                    }
                }, false, null).show();
    }

    private void finishEdit(boolean save) {
        // With a close listener only the player is told to keep or drop the edit; the timeline is
        // not torn down.
        if (null != closeListener) {
            if (save) {
                stopEditing(true);
                if (null != currentInfo) {
                    currentInfo.getObject().quitEditCaptionMode(true);
                }
                player.onSure();

            } else {
                player.onBack();
            }
            return;
        }
        int size;
        changed = false;
        if (save) {
            stopEditing(true);
            if (null != currentInfo) {
                currentInfo.getObject().quitEditCaptionMode(true);
            }
            player.onSure();
        } else {
            hideCrop();
            if (null != currentInfo) {
                currentInfo.getObject().quitEditCaptionMode(false);
            }
            // Cancel copies the originals back into the working items in pairs by index, stopping
            // at the shorter list.
            size = moInfos.size();
            for (int i = 0; i < size; i++) {
                if (i < originalInfos.size()) {
                    MOInfo mo = originalInfos.get(i);
                    moInfos.get(i).set(mo);
                } else {
                    break;
                }
            }
            player.onBack();
        }
        // Teardown for both outcomes: listener detached, subs cleared, crop hidden and thumbnails
        // marked for reload.
        player.removePlayerListener(playerListener);
        addLayout.setVisibility(View.GONE);
        if (thumbNails != null) {
            thumbNails.clearSubs();
        }
        thumbNails.reset();
        cropView.setVisibility(View.GONE);
        thumbsReady = false;
    }

    /**
     * init also starts playback and clears the thumbnail selection.
     */
    private void stopEditing(boolean init) {
        hideCrop();
        exitEdit(init);
        if (init) {
            thumbNails.hideSelection();
        }
    }

    /**
     * 退出编辑
     */
    private void exitEdit(boolean init) {
        // The item leaves caption-edit mode and is written back to the list.
        if (currentInfo != null) {
            currentInfo.getObject().quitEditCaptionMode(true);
            hideCrop();
            if (init) {
                if (player != null)
                    player.start();
            }
            putInfo(currentInfo);
        }
    }

    /**
     * A pending item is committed first; a time refused by checkAddable shows a toast and deletes
     * the current item.
     */
    private void addNewInfo() {
        if (currentInfo != null) {
            commitCurrent();
        }
        int startTime = player.getCurrentPosition();
        if (!checkAddable(startTime, true)) {
            deleteCurrent();
            return;
        }
        editingNew = true;
        currentInfo = new MOInfo();
        try {
            currentInfo.getObject().setVirtualVideo(virtualVideo, videoView);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        // The item runs from the playhead to the end of the video but shows a 10 ms thumbnail
        // until it is closed.
        int infoId = TimeUtils.createId();
        currentInfo.setId(infoId);
        currentInfo.setTimelineRange(startTime, TimeUtils.sToMs(videoView.getDuration()), false);
        thumbNails.addSub(startTime, startTime + 10, "", currentInfo.getId());
        StyleBuilder.StyleItem item;
        // New items start with style 1 in mosaic mode and style 2 otherwise.
        if (mosaicMode) {
            item = styles.get(1);
            setVolumeVisible(false);
        } else {
            item = styles.get(2);
        }
        currentInfo.setStyleId(item.getType().ordinal());
        enterEditMode();
        currentInfo.getObject().quitEditCaptionMode(true);
        videoView.refresh();
        putInfo(currentInfo);
    }

    /**
     * 编辑完保存
     */
    private void finishWithDuration(int length, boolean isReverse) {
        DialogHelper.showLoadingDialog(context4, R.string.isloading);
        saveCurrent(length, isReverse);
    }

    private void saveCurrent(int offset, boolean isReverse) {
        currentInfo.setShowRectF(cropView.getCropF());
        // A new item gets its range saved, the player returns to its start and the edit button
        // offers cancel; an existing item just ends its thumbnail edit.
        if (editingNew) {
            hideCrop();
            int pos = (int) currentInfo.getStart();
            saveRange(offset, isReverse);
            videoView.refresh();
            player.seekTo(pos);
            editButton.setText(R.string.cancel);
            editButton.setEnabled(true);
        } else {
            thumbNails.cancelEdit();
            stopEditing(false);
            videoView.refresh();
        }
        showAddMenu();
        editingExisting = false;
        DialogHelper.dismissLoadingDialog();
    }

    public void refreshThumbs() {
        // Redraws the thumbnails and the list without a selection; does nothing before the views
        // exist.
        if (null != thumbNails) {
            thumbNails.refresh();
            moAdapter.setData(moInfos, -1);
        }
    }
}
