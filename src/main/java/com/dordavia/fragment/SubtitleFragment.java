/*
 * Edits the text captions laid over a video: captions are loaded from EditDataManager into
 * itemList, with clones kept in backupItemList, and shown both as ranges on the thumbnail timeline
 * and as a movable CaptionDrawRect on the player canvas. The player position drives selection.
 * Scroll and touch listeners seek the player, then call updateProgress and updateSelection, which
 * pick the caption under that time, and checkSelection opens editing on it. Editing works on
 * selectedItem, a WordInfo built from the checked item. finishEdit, then onSaveChange, then
 * saveEdit writes it back into itemList and can copy its changed properties to every other
 * caption. Delayed steps run as uiHandler messages so they can be cancelled. onViewCreated calls
 * initViews before initData, and creates frameHelper only after initData has made drawRect.
 */
package com.dordavia.fragment;

import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.ExtButton;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.InputUtls;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionAnimation;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.utils.MiscUtils;
import com.dordavia.EditDataManager;
import com.dordavia.PlayerController;
import com.dordavia.R;
import com.dordavia.TtfPicker;
import com.dordavia.VideoEditActivity;
import com.dordavia.adapter.BaseRVAdapter;
import com.dordavia.adapter.DataPageAdapter;
import com.dordavia.adapter.SortAdapter;
import com.dordavia.adapter.SubtitleAdapter;
import com.dordavia.api.SdkEntry;
import com.dordavia.catalog.ListenerRegistry;
import com.dordavia.demo.VideoEditAloneActivity;
import com.dordavia.fragment.host.CaptionAnimPanel;
import com.dordavia.fragment.host.FrameHelper;
import com.dordavia.fragment.host.HandleController;
import com.dordavia.fragment.host.TextStylePanel;
import com.dordavia.layoutmanager.WrapContentLinearLayoutManager;
import com.dordavia.listener.KeyboardLayoutListener;
import com.dordavia.listener.OnItemClickListener;
import com.dordavia.model.FrameInfo;
import com.dordavia.model.IFrameParam;
import com.dordavia.model.ISortApi;
import com.dordavia.model.MaterialItem;
import com.dordavia.model.WordInfo;
import com.dordavia.model.bean.FindText;
import com.dordavia.data.sort.SortLoader;
import com.dordavia.net.loader.SubtitleHelper;
import com.dordavia.style.EditorReleaser;
import com.dordavia.ui.CaptionDrawRect;
import com.dordavia.ui.ExtViewPager;
import com.dordavia.ui.GuideTip;
import com.dordavia.ui.SubInfo;
import com.dordavia.ui.SubtitleThumbNailListener;
import com.dordavia.ui.edit.ThumbNailLines;
import com.dordavia.utils.DialogHelper;
import com.dordavia.utils.ListUtils;
import com.dordavia.utils.SubMenuPopup;
import com.dordavia.utils.TextProcessor;
import com.dordavia.utils.TimeFormatter;
import com.dordavia.utils.TimeUtils;
import com.dordavia.videoeditor.widgets.TimelineScrollListener;
import com.dordavia.videoeditor.widgets.TimelineTouchListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class SubtitleFragment extends SSBaseFragment<WordInfo, SubtitleAdapter, SubtitleHelper> {
    /**
     * Set once recognition reports the server-error string. Because it is static, canUseAi stays
     * false for every later instance of this fragment in the same process.
     */
    private static boolean autoServerError;
    private VirtualVideoView videoView;
    private ListView ttfListView;
    private View styleLayout;
    private View fontLayout;
    private View animLayout;
    private View positionLayout;
    private TtfPicker ttfPicker;
    private View functionLayout;
    private RecyclerView sortRecyclerView;
    /**
     * Screen metrics read in initViews. Half the width is passed to setupTimeline when the
     * timeline is built.
     */
    private DisplayMetrics screenMetrics;
    private SortAdapter sortAdapter;
    private ImageView clearButton;
    private ExtButton saveButton;
    private CaptionDrawRect drawRect;
    private View locationView;
    /**
     * The change flags below are set by the edit panels while a caption is open. applyToOthers
     * copies only the property groups whose flag is set, and resetChangeFlags clears them at the
     * start of each add or edit and after applying to others.
     */
    private boolean styleChanged;
    private boolean animChanged;
    private boolean colorChanged;
    private boolean strokeChanged;
    private boolean textFlagChanged;
    private boolean disfChanged;
    private boolean centerChanged;
    private CaptionAnimPanel animPanel;
    private HandleController positionHelper;
    private TextStylePanel functionPanel;
    private RelativeLayout tmpBar;
    private SortLoader sortDataLoader;
    private ViewGroup menuLayout;
    private ExtViewPager viewPager;
    private DataPageAdapter dataPageAdapter;
    /**
     * Index of the style page shown in viewPager. It also indexes sortApis and sortAdapter, which
     * are filled from the same sort list.
     */
    private int currentPageIndex;
    private View anchorView;
    private View copyButton;
    private KeyboardLayoutListener layoutListener;
    private VideoEditAloneActivity.EditCallback activityCallback;
    private SceneProvider sceneProvider;
    private FrameHelper frameHelper;
    private SubMenuPopup confirmPopup;
    private View sureButton;
    private View contentView;
    private VirtualVideo virtualVideo;
    private EditText inputText;
    private TextView alignSwitch;
    private RadioGroup menuGroup;
    private TextView moveSwitch;
    private FrameLayout canvasLayout;
    /**
     * applyText leaves the input box empty when a style's path contains one of these tags, instead
     * of showing the style's sample text.
     */
    private final String sampleTag = "text_sample";
    private final String verticalTag = "text_vertical";
    /**
     * Milliseconds kept free at the end of the video in checkAddTime.
     */
    private final int initialGap = 10;
    /**
     * An input text colour equal to this means no colour has been chosen, so the style's own
     * colour is used instead.
     */
    private final int noneValue = -1;
    /**
     * Scale floor. applyFrameParam clamps the caption scale to it, and frame parameters below it
     * are not used for the draw rectangle.
     */
    private final float minScale = 0.25F;
    /**
     * Message codes handled by uiHandler. LAYOUT_SURE and LAYOUT_CANCEL come from the save button
     * after 100 ms. MSG_ADD carries the WordInfo to copy in obj, or null. MSG_UPDATE_STYLE carries
     * a style position within the current page in arg1.
     */
    private final int MSG_REFRESH = 5665;
    private final int MSG_LOAD_FAIL = 5701;
    private final int MSG_READY = 5690;
    private final int MSG_HIDE_BOTTOM = 5691;
    private final int MSG_UPDATE_STYLE = 5692;
    private final int MSG_NOTIFY_ADAPTER = 5693;
    private final int LAYOUT_SURE = 100;
    private final int LAYOUT_CANCEL = 101;
    private final int MSG_ADD = 201;
    private String resTypeUrl = null;
    private String subUrl = null;
    private String ttfUrl = null;
    /**
     * Style categories from SortLoader. Their order matches the viewPager pages and the
     * sortAdapter entries, so one index addresses all three.
     */
    private ArrayList<ISortApi> sortApis = new ArrayList<>();
    /**
     * Set once a timeline handle has been dragged. onBackClicked and cancelCurrentEdit then treat
     * the session as changed, even when itemList still matches the stored list.
     */
    private boolean rangeChanged = false;
    /**
     * Canvas size in pixels, read from the canvas in initData. It converts drag distances into the
     * normalized offsets that CaptionObject takes and gives the caption its parent size.
     */
    private int canvasWidth = 1024;
    private int canvasHeight = 1024;
    private String currentSortId = null;
    private boolean playButtonVisible = false;
    /**
     * Set when an add is requested before the timeline is ready. refreshThumbLines repeats the add
     * once the timeline is ready.
     */
    private boolean pendingAdd = false;
    private List<Scene> scenes = null;
    /**
     * Direction of the last animation preview, reused by playAnimation: true plays from the
     * caption start, false plays the last part up to its end.
     */
    private boolean animAtStart = true;
    /**
     * Position that previewEndTask seeks back to once a preview ends.
     */
    private int editStartMs = 0;
    /**
     * Anchor chosen on the position panel, or -1. applyToOthers moves the other captions to the
     * same anchor only when it is set.
     */
    private int positionIndex = -1;
    /**
     * Clone of the caption saved last. The copy button adds a new caption from it and is enabled
     * only while it is non-null.
     */
    private WordInfo backupInfo = null;
    /**
     * editingId is the caption currently open for editing, and selectedId the one highlighted.
     * Both use -1 for none, and several checks compare them with the id of the caption at the
     * playhead.
     */
    private int editingId = -1;
    private int selectedId = -1;
    /**
     * Set by onTtfSelected so that the next resetDrawRect(false) keeps the current rectangle
     * instead of rebuilding it from frame parameters. It is cleared after that one call.
     */
    private boolean skipRedraw = false;
    /**
     * Prefix for logged events: addAction or editAction, set by onAddClick and onEditClick.
     */
    private String actionType = "";
    private String addAction = "add";
    private String editAction = "edit";
    /**
     * Callbacks from the position panel. Both mark the centre as changed, so that applying to all
     * also moves the other captions.
     */
    private HandleController.HandleListener centerListener = new HandleController.HandleListener() {
        // Moves the caption's centre and redraws the rectangle from the caption's new points.
        // Callers check selectedItem first.
        private void applyCenter(PointF point) {
            if (point != null) {
                selectedItem.getCaptionObject().setCenter(point);
                resetDrawRect(true);
            }
        }

        // The new centre is the current display rectangle's centre plus both offset pairs, in the
        // caption's normalized units. For example, a centre x of 0.5 with offsetX 0.05 and moveX 0
        // becomes 0.55.
        @Override
        public void onMove(float offsetX, float moveX, float offsetY, float moveY) {
            centerChanged = true;
            if (selectedItem != null) {
                RectF rectF = selectedItem.getCaptionObject().getCaptionDisplayRectF();
                applyCenter(new PointF(rectF.centerX() + offsetX + moveX, rectF.centerY() + offsetY + moveY));
            }
        }

        // Keeps the chosen anchor in positionIndex, so that applyToOthers can put the other
        // captions at the same anchor later.
        @Override
        public void onHandleClick(int opt) {
            centerChanged = true;
            if (selectedItem != null) {
                positionIndex = opt;
                applyCenter(positionHelper.anchorFor(selectedItem.getCaptionObject().getCaptionDisplayRectF(),
                        positionIndex));
            }
        }
    };
    private boolean suppressUpdates = false;
    private boolean pendingEdit = false;
    /**
     * Font list callback. Picking the entry whose text equals the default font label clears the
     * caption's local font path and resets the list selection. Any other path is stored on the
     * caption.
     */
    private TtfPicker.TtfSelectListener ttfSelectListener = new TtfPicker.TtfSelectListener() {
        @Override
        public void onSelected(String ttfPath, int position) {
            textFlagChanged = true;
            if (selectedItem != null) {
                if (ttfPath.equals(context.getString(R.string.default_ttf))) {
                    selectedItem.setTtfLocalPath(null);
                    resetDrawRect(true);
                    ttfPicker.resetSelection();
                } else {
                    selectedItem.setTtfLocalPath(ttfPath);
                    resetDrawRect(true);
                }
            }
        }
    };
    private int durationMs = 1000;
    private boolean showMenuOnAdd = false;
    private boolean previewActive = false;
    /**
     * Posted by previewAnimation to run when the preview ends. It restores the editing state that
     * the preview left.
     */
    private Runnable previewEndTask = new Runnable() {
        @Override
        public void run() {
            previewActive = false;
            setMenusEnabled(true);
            player.pause();
            // The preview started from the caption start or near its end. Seeking back to
            // editStartMs returns the playhead to the caption start.
            player.seekTo(editStartMs);
            try {
                // applyAnimation took the caption out of edit mode for the preview, so it is put
                // back in edit mode here.
                selectedItem.getCaptionObject().editCaptionMode();
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            List<PointF> listPointF = selectedItem.getListPointF();
            // The points are copied into a new list before they go to drawRect, so the rectangle
            // does not hold the caption's own list.
            List<PointF> list = new ArrayList<>();
            list.addAll(listPointF);
            drawRect.setDrawRect(list);
            drawRect.setShowControl(true);
            drawRect.setVisibleUI(true);
            frameHelper.invalidate();
        }
    };
    private boolean timelineReady = false;
    private boolean restoreFlag = false;
    private int lastPageIndex = 0;
    private boolean addingMode = false;
    private boolean playAllowed = true;
    private boolean userPlaying = false;
    private boolean noAudioFlag = false;
    private boolean aiAvailable = SubtitleHelper.isAiSupported();
    private boolean aiDisabled = false;
    /**
     * The play button has three cases: while adding it ends the add and keeps the range, while
     * playing it pauses, and otherwise it starts playback.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (addingMode) {
                cancelAdd();
                thumbNailLines.resetEdit();
            } else if (player.isPlaying()) {
                // Pausing allows adding again. onAddClick adds only while playAllowed is true.
                playAllowed = true;
                addButton.setEnabled(true);
                userPlaying = false;
                pausePlayer();
            } else {
                // Near the end, playback restarts from 0. For example, with a 60000 ms video at
                // 59800 ms the gap is 200 < 300, so the player seeks to 0 first.
                if (Math.abs(player.getCurrentPosition() - player.getDuration()) < 300) {
                    player.seekTo(0);
                }
                userPlaying = true;
                // The add button is blocked while the user plays. userPlaying also stops
                // updateSelectionImp from enabling it again.
                playAllowed = false;
                addButton.setEnabled(false);
                startPlayer();
            }
        }
    };
    private boolean hasInitialText = false;
    /**
     * Timeline scroll callbacks. The player is seeked only once the timeline is ready, and only
     * for scrolls made by code or by a drag while paused.
     */
    private TimelineScrollListener seekBarListener = new TimelineScrollListener() {
        // Until the timeline has been scrolled or touched once (dirty is false), the player's own
        // position is used instead of the scroll progress.
        private int currentProgress() {
            return dirty ? scrollView.getProgress() : player.getCurrentPosition();
        }

        @Override
        public void onScrolling(View view, int scrollX, int oldScrollX, boolean fromUser) {
            int progress = currentProgress();
            thumbNailLines.setProgress(progress);
            if (smallFunction) {
                thumbNailLines.setThumbState(0, 0, 4);
            }
            // Clamps the progress to the video: -30 becomes 0, and 61000 becomes 60000 for a 60000
            // ms video.
            int time = Math.max(0, Math.min(player.getDuration(), progress));
            if (timelineReady && (!fromUser || thumbNailLines.isMoving() && !player.isPlaying())) {
                player.seekTo(time);
                updateProgress(time, false);
                updateSelection(time);
                checkSelection();
                // A scroll-driven seek cancels the play permission until onScrollProgress restores
                // it. The add path stays blocked while scrolling is in progress.
                playAllowed = false;
                userPlaying = false;
            }
        }

        @Override
        public void onScrollProgress(View view, int scrollX, int oldScrollX, boolean fromUser) {
            int progress = currentProgress();
            thumbNailLines.setProgress(progress);
            // Adding is allowed again after a scroll, unless the user started playback.
            if (!userPlaying) {
                playAllowed = true;
            }
            int time = Math.max(0, Math.min(player.getDuration(), progress));
            if (timelineReady) {
                // For scrolls by the user, the player follows only while thumb index 0 is the
                // pressed one and the player is paused. The time text is updated in either case.
                if (!fromUser || thumbNailLines.getPressedThumb() == 0 && !player.isPlaying()) {
                    player.seekTo(time);
                    updateSelection(time);
                }
                updateProgress(time, false);
            }
            if (!dirty) {
                dirty = true;
            }
        }

        // At the end of a code scroll, or of a paused drag on thumb 0, playback pauses and the
        // player, the time text and the selection settle on the final progress.
        @Override
        public void onScrollEnd(View view, int scrollX, int oldScrollX, boolean fromUser) {
            int progress = currentProgress();
            if (timelineReady && (!fromUser
                    || thumbNailLines.getPressedThumb() == 0 && !player.isPlaying())) {
                pausePlayer();
                player.seekTo(progress);
                updateProgress(progress, false);
                updateSelection(progress);
            }
        }
    };
    private boolean applyToAll = false;
    private boolean textWatcherActive = false;
    private boolean textChangeEnabled = true;
    /**
     * Copies the input box into the caption being edited. It runs only while the editor is active
     * (textWatcherActive, set in showEditMenu and cleared in saveEdit) and while code is not
     * writing the box itself (textChangeEnabled).
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (textWatcherActive && textChangeEnabled && selectedItem != null) {
                String text = s.toString();
                String verticalText = toVerticalText(text);
                // Both the typed text and its vertical form are stored first. The branches below
                // then pick the variant that matches the style.
                selectedItem.setInputText(text, verticalText);
                MaterialItem style = EditorReleaser.getInstance().findStyle(selectedItem.getStyleId());
                if (style != null) {
                    if (style.isVertical) {
                        selectedItem.setInputText(verticalText);
                    } else if (style.id == EditorReleaser.TYPE_SPECIAL) {
                        selectedItem.setInputText(text);
                    } else if (style.singleLine) {
                        String singleLine = text.replace("\n", "");
                        selectedItem.setInputText(singleLine, verticalText);
                        selectedItem.setInputText(singleLine);
                    } else {
                        selectedItem.setInputText(text);
                    }
                } else {
                    selectedItem.setInputText(text);
                }
                // The rectangle is rebuilt from the caption's new points, because the text size
                // changed.
                resetDrawRect(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    };
    /**
     * Opens the keyboard on the input box. The cursor goes to the end unless the box holds exactly
     * the hint text.
     */
    private Runnable showInputTask = new Runnable() {
        @Override
        public void run() {
            InputUtls.showInput(inputText);
            String str = inputText.getText().toString();
            if (!getString(R.string.sub_hint).equals(str)) {
                inputText.setSelection(str.length());
            }
        }
    };
    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            inputText.setText("");
        }
    };
    private boolean downloading = false;
    /**
     * Handles dragging a caption's range on the timeline. The events come in order: onThumbDown,
     * onThumbMove once or more, then onThumbUp. The fields carry the dragged caption's id and its
     * new range from the moves to the up event.
     */
    private SubtitleThumbNailListener subtitleThumbListener = new SubtitleThumbNailListener() {
        boolean dragging;
        private int infoId;
        private int startMs;
        private int endMs;
        private int startTimestamp;
        private boolean infoUpdated;

        @Override
        public void onThumbUp() {
            // The progress bar hidden during the move comes back. Direction arrows are shown only
            // for a drag of the whole caption.
            progressLayout.setVisibility(View.VISIBLE);
            if (dragging) {
                player.seekTo(scrollView.getProgress());
                findView(R.id.arrow_left).setVisibility(View.GONE);
                findView(R.id.arrow_right).setVisibility(View.GONE);
            }
            // Selection updates are allowed again. onThumbMove blocked them so the playhead could
            // move without changing the selection.
            suppressUpdates = false;
            int currentPosition = player.getCurrentPosition();
            int index = indexOfInfo(infoId);
            if (index >= 0) {
                WordInfo subInfo = itemList.get(index);
                if (subInfo != null && infoId == subInfo.getId()) {
                    player.pause();
                    // The new range is written to the caption, converted with
                    // TimeUtils.toTimeline, and the caption is re-rendered before the playhead
                    // returns to where it was.
                    subInfo.getCaptionObject().setTimelineRange(TimeUtils.toTimeline(startMs),
                            TimeUtils.toTimeline(endMs));
                    subInfo.getCaptionObject().updateCaption(virtualVideo);
                    videoView.refresh();
                    selectedItem = subInfo;
                    itemList.set(index, subInfo);
                    seekAndUpdate(currentPosition);
                }
            }

            // Sorting can change positions, so the caption is looked up again before it is checked
            // or selected in the adapter.
            Collections.sort(itemList);
            int index2 = indexOfInfo(infoId);
            if (index2 >= 0) {
                WordInfo subInfo = itemList.get(index2);
                if ((subInfo.getStart() > currentPosition) || (currentPosition > subInfo.getEnd())) {
                    // the moved item no longer covers the current position
                    index2 = -1;
                }
            }
            ((SubtitleAdapter) scrollAdapter).updateAll(itemList, index2);

            // Clearing infoId and infoUpdated lets the next drag widen its caption again.
            infoId = 0;
            infoUpdated = false;

            if (index2 >= 0) {
                updateSelectionImp(currentPosition, index2);
            } else {
                clearSelection();
            }
        }

        @Override
        public void onThumbMove(int drawableId, int start, int end) {
            progressLayout.setVisibility(View.GONE);
            // startTimestamp keeps the previous start, so the arrows can show which way the
            // caption moved.
            startTimestamp = startMs;
            dragging = false;
            rangeChanged = true;
            // The start is corrected by the video view; the end is taken as given.
            int correctTimeStamp = player.getVideoView().getCorrectTimeStamp(start);
            if (player != null) {
                int progress = scrollView.getProgress();
                int thumb = thumbNailLines.getPressedThumb();
                // Thumbs 1 and 2 only move the playhead. Any other pressed thumb marks a drag of
                // the whole caption, and for thumb 0 the player is seeked as well.
                if (thumb != 1 && thumb != 2) {
                    suppressUpdates = true;
                    if (thumb == 0) {
                        player.seekTo(progress);
                        updateTimeText(progress);
                    }
                    dragging = true;
                } else {
                    suppressUpdates = true;
                    player.seekTo(progress);
                    updateTimeText(progress);
                }
            }
            infoId = drawableId;
            startMs = correctTimeStamp;
            endMs = end;
            int index = indexOfInfo(drawableId);
            if (index >= 0) {
                WordInfo subInfo = itemList.get(index);
                // Once per drag, the caption's range is widened to the whole video so it stays
                // visible on the canvas while its range is moved. onThumbUp sets the final range.
                if (subInfo != null && infoId == subInfo.getId() && !infoUpdated) {
                    selectedItem = subInfo;
                    subInfo.getCaptionObject().setTimelineRange(TimeUtils.toTimeline(0),
                            TimeUtils.toTimeline(player.getDuration()));
                    videoView.refresh();
                    itemList.set(index, subInfo);
                    infoUpdated = true;
                }
            }
            if (dragging) {
                int rs = startTimestamp;
                // Arrows show the drag direction. For example, a previous start of 4000 and a new
                // start of 4200 shows the right arrow; equal values leave both as they are.
                if (correctTimeStamp > rs) {
                    findView(R.id.arrow_left).setVisibility(View.GONE);
                    findView(R.id.arrow_right).setVisibility(View.VISIBLE);
                } else if (correctTimeStamp < rs) {
                    findView(R.id.arrow_left).setVisibility(View.VISIBLE);
                    findView(R.id.arrow_right).setVisibility(View.GONE);
                }
            }
        }

        // dirty makes the scroll listeners use the scroll progress from now on. Playback stops
        // before the range changes.
        @Override
        public void onThumbDown() {
            dirty = true;
            pausePlayer();
        }
    };
    private ThumbNailLines.OnMoveThumbLineListener moveThumbListener = new ThumbNailLines.OnMoveThumbLineListener() {
        @Override
        public void onMoved() {
            checkSelection();
        }
    };
    private boolean slideEnabled = false;
    private boolean moveItemEnabled = true;
    private int initialPosition = 0;
    private boolean autoAddPending = false;
    /**
     * Runs the delayed steps. Because they are messages, resetInputUi, onExit and onDestroy can
     * cancel them before they act on a closed editor. Returning false lets the Handler's own
     * handleMessage run as well.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LAYOUT_SURE:
                    finishEdit();
                    break;
                case LAYOUT_CANCEL:
                    cancelCurrentEdit();
                    break;
                case MSG_ADD:
                    onAddImp((WordInfo) msg.obj);
                    break;
                case MSG_READY:
                    onAddClick();
                    break;
                case MSG_LOAD_FAIL:
                    showToastRes(R.string.timeout);
                    break;
                case MSG_UPDATE_STYLE:
                    // A style update arriving after the fragment became inactive is dropped.
                    if (active) {
                        applyDataStyle(msg.arg1, selectedItem);
                    }
                    break;
                case MSG_NOTIFY_ADAPTER:
                    scrollAdapter.notifyDataSetChanged();
                    break;
            }
            return false;
        }
    });
    /**
     * Save button: hides the keyboard, then finishes or cancels after 100 ms. Earlier pending
     * messages are removed first, so repeated taps lead to one action.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputUtls.hideKeyboard(inputText);
            if (TextUtils.isEmpty(inputText.getText().toString())) {
                uiHandler.removeMessages(LAYOUT_SURE);
                uiHandler.removeMessages(LAYOUT_CANCEL);
                uiHandler.sendEmptyMessageDelayed(LAYOUT_CANCEL, 100L);
            } else {
                uiHandler.removeMessages(LAYOUT_SURE);
                uiHandler.sendEmptyMessageDelayed(LAYOUT_SURE, 100L);
            }
        }
    };
    /**
     * Edit menu tabs. The input tab toggles the keyboard; every other tab goes through onMenuClick
     * and clears the input-selected state of the keyboard listener.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.subtitle_input) {
                if (layoutListener != null && layoutListener.isKeyboardShowing()) {
                    layoutListener.setInputSelected(true);
                    hideInput();
                } else {
                    showInputDelayed();
                }
            } else {
                if (layoutListener != null) {
                    layoutListener.setInputSelected(false);
                }
                onMenuClick(v.getId());
            }
        }
    };
    /**
     * Touches on the timeline. They pause playback and move the selection with the playhead.
     */
    private TimelineTouchListener viewTouchListener = new TimelineTouchListener() {
        @Override
        public void onActionDown() {
            // Clearing selectedId makes updateSelection select the caption under the new position
            // again.
            selectedId = -1;
            dirty = true;
            pausePlayer();
            // Touching the timeline while adding ends the add and keeps the range set so far.
            if (addingMode) {
                addButton.setText(R.string.add_text);
                cancelAdd();
                resetAddState();
            } else {
                int progress = scrollView.getProgress();
                player.seekTo(progress);
                updateProgress(progress, false);
                updateSelection(progress);
            }
        }

        @Override
        public void onActionMove() {
            int progress = scrollView.getProgress();
            // Clamped to 0..duration before seeking. checkSelection then opens editing on the
            // caption under the finger.
            int d = Math.max(0, Math.min(player.getDuration(), progress));
            player.seekTo(d);
            updateProgress(d, false);
            updateSelection(d);
            checkSelection();
        }

        @Override
        public void onActionUp() {
            scrollView.finishScroll();
            int progress = scrollView.getProgress();
            int d = Math.max(0, Math.min(player.getDuration(), progress));
            updateProgress(d, false);
            // While the draw rectangle is in use, the selection is left alone, so a release does
            // not replace the caption being edited.
            if (!drawRect.drawActive) {
                updateSelection(d);
            }
        }
    };
    /**
     * Taps on the canvas. A tap on the rectangle's edit button opens the keyboard. A tap inside
     * the checked caption's outline starts editing it, unless that caption is already being
     * edited.
     */
    private CaptionDrawRect.OnRectClickListener rectClickListener = new CaptionDrawRect.OnRectClickListener() {
        @Override
        public void onClick(float x, float y) {
            if (drawRect.isControlShown() && drawRect.isEditButtonHit()) {
                InputUtls.showInput(inputText);
            } else {
                WordInfo subInfo = getCheckedInfo();
                if (subInfo != null && TimeUtils.containsPoint(subInfo.getListPointF(), x, y)) {
                    if (selectedItem == null || !selectedItem.getCaptionObject().isEditing()
                            || subInfo.id != selectedItem.id) {
                        editCurrent();
                        showInputDelayed();
                    }
                }
            }
        }
    };
    /**
     * Player callbacks. During an animation preview, positions go only to frameHelper and
     * completion is ignored, so the preview does not move the timeline or the selection.
     */
    private PlayerController.PlayerListener editorListener = new PlayerController.PlayerListener() {
        @Override
        public void onEditorPreviewComplete() {
            Log.e(logTag, "onEditorPreviewComplete: " + this);
            if (!previewActive) {
                onPlayComplete();
            }
        }

        @Override
        public void onEditorGetPosition(int position, int duration) {
            Log.e(logTag, "onEditorGetPosition: " + position + "/" + duration);
            if (previewActive) {
                frameHelper.onPosition(position, null);
            } else {
                seekAndUpdate(position);
            }
        }

        // The timeline items are built on the first prepare. timelineReady stops this from running
        // again.
        @Override
        public void onEditorPrepared() {
            if (player != null) {
                player.refreshPreview();
            }
            Log.e(logTag, "onEditorPrepred: " + this);
            if (!previewActive && !timelineReady) {
                initThumbTimeLineImp();
            }
        }
    };
    /**
     * Number of style pages whose data has arrived, or -1 before the pager is built. When it
     * reaches the number of sorts, checkSelection runs again.
     */
    private int loadedSortCount = -1;
    /**
     * If the style pages are not ready, onAddImp retries once after addDelayMs. Cancelling the
     * loading dialog sets the count to the limit so no further retry happens.
     */
    private final int addDelayMs = 2000;
    private int addRetryCount = 0;
    private final int maxAddRetry = 1;
    private boolean aiCancelled = false;
    /**
     * Whether the keyboard layout listener is registered. onItemDownloaded registers it again when
     * it is false.
     */
    private boolean overlayAttached = false;
    /**
     * Caption that checkSelection opened by itself. Editing is finished once the playhead leaves
     * its range.
     */
    private WordInfo pendingInfo = null;
    /**
     * Makes the next checkSelection use the adapter's checked caption instead of the caption at
     * the playhead. It is consumed on first use.
     */
    private boolean reloadSelection = false;

    /**
     * Registers one keyboard listener on the content view, removing any previous one first.
     * Nothing is registered until contentView, anchorView (from setAnchorView) and locationView
     * are all set.
     */
    private void attachLayoutListener() {
        detachLayoutListener();
        if (contentView != null && anchorView != null && locationView != null) {
            layoutListener = new KeyboardLayoutListener(contentView, anchorView, locationView,
                    findView(R.id.ivAddSubSure), findView(R.id.txtLineOk),
                    (RadioGroup) findView(R.id.subtitle_menu_group));
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            overlayAttached = true;
        }
    }

    private void pausePlayer() {
        player.pause();
        showPlayIcon();
    }

    /**
     * Turns one recognized line into a caption. Its start and end in seconds become milliseconds,
     * and it gets the default style, horizontally centred three quarters down the frame
     * (normalized 0.5, 0.75). It is added to the timeline and to itemList; onAiClick refreshes the
     * adapter once after all lines. If an InvalidArgumentException is thrown before the add, the
     * line is skipped.
     */
    private void addAiSubtitle(FindText.TextInfo subInfo) {
        WordInfo subtitleInfo = new WordInfo();
        try {
            subtitleInfo.setId(TimeUtils.nextId());
            subtitleInfo.getCaptionObject().setVirtualVideo(virtualVideo, videoView);
            subtitleInfo.setTimelineRange(MiscUtils.s2ms(subInfo.getStart()), MiscUtils.s2ms(subInfo.getEnd()));
            subtitleInfo.setText(subInfo.getText());
            String text = subInfo.getText();
            subtitleInfo.setInputText(text, toVerticalText(text));
            // id of the default style used for recognized subtitles
            subtitleInfo.setStyleId(-705793796);
            setCommonStyle(editorHelper.getDefaultStyle(getContext()), subtitleInfo);
            subtitleInfo.getCaptionObject().setCenter(new PointF(0.5F, 0.75F));
            // Same spacing value that onAddImp gives a new caption whose value is still 1.0.
            subtitleInfo.setDisf(3.0F);
            // Recognized captions are flagged; onDeleteClick looks for this flag before making
            // recognition available again.
            subtitleInfo.setTencentAI(true);
            subtitleInfo.getCaptionObject().apply(true);
            subtitleInfo.setList(subtitleInfo.getCaptionObject().getListPoint());
            thumbNailLines.addItem((int) subtitleInfo.getStart(), (int) subtitleInfo.getEnd(),
                    subtitleInfo.getText(), subtitleInfo.getId());
            itemList.add(subtitleInfo);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts playback and takes the selected caption out of edit mode. When not adding,
     * resetAddState refreshes the adapter, hence the early return.
     */
    private void startPlayer() {
        player.start();
        setPlayIcon(R.drawable.edit_music_pause);
        if (selectedItem != null) {
            selectedItem.getCaptionObject().quitEditCaptionMode(false);
            if (!addingMode) {
                resetAddState();
                return;
            }
        }
        BaseRVAdapter adapter = scrollAdapter;
        ((SubtitleAdapter) adapter).addAll(itemList, adapter.getChecked());
    }

    /**
     * Fits the caption to its animated frame at a position. The four corner points give a bounding
     * box, which is divided by the canvas size. For example, corners spanning x 100..300 and y
     * 50..150 on a 1000x500 canvas give (0.1, 0.1, 0.3, 0.3). Returns null when there is no
     * frameHelper or no frame, and callers then use the caption's own points.
     */
    private IFrameParam applyFrameParam(WordInfo info, int position) {
        if (frameHelper != null) {
            IFrameParam frameParam = frameHelper.getFrameParam(info, position);
            if (frameParam != null) {
                PointF point1 = (PointF) frameParam.getList().get(0);
                PointF point2 = (PointF) frameParam.getList().get(2);
                PointF point3 = (PointF) frameParam.getList().get(1);
                PointF point4 = (PointF) frameParam.getList().get(3);
                // Only the minimum and maximum are taken, so the order in which the corners are
                // read does not change the box.
                float mL = Math.min(Math.min(point1.x, point2.x), Math.min(point3.x, point4.x));
                float mT = Math.min(Math.min(point1.y, point2.y), Math.min(point3.y, point4.y));

                float mR = Math.max(Math.max(point1.x, point2.x), Math.max(point3.x, point4.x));
                float mB = Math.max(Math.max(point1.y, point2.y), Math.max(point3.y, point4.y));

                RectF rectF = new RectF(
                        mL / canvasLayout.getWidth(),
                        mT / canvasLayout.getHeight(),
                        mR / canvasLayout.getWidth(),
                        mB / canvasLayout.getHeight()
                );

                info.getCaptionObject().updateDisplayRectF(rectF);
                info.setRotateAngle(frameParam.getAngle());
                float scale = frameParam.getScale();
                // Scales below minScale are raised to it, so an animation that shrinks the caption
                // still leaves it editable.
                if (scale < minScale) {
                    scale = minScale;
                }
                info.getCaptionObject().setScale(scale);
                info.getCaptionObject().updatePointFList(frameParam.getList());
                return frameParam;
            }
        }
        return null;
    }

    /**
     * Posting again replaces any pending request, so several calls within 100 ms open the keyboard
     * once.
     */
    private void showInputDelayed() {
        uiHandler.removeCallbacks(showInputTask);
        uiHandler.postDelayed(showInputTask, 100L);
    }

    /**
     * Removes line breaks for single-line styles.
     */
    private String fixSingleLine(String text, MaterialItem item) {
        // Text that is null or empty is returned as is. item must not be null. For a single-line
        // style other than TYPE_SPECIAL, "Hello\nworld" becomes "Helloworld".
        String string = text;
        if (!TextUtils.isEmpty(string) && item.id != EditorReleaser.TYPE_SPECIAL && item.singleLine) {
            string = string.replace("\n", "");
        }
        return string;
    }

    /**
     * Plays the caption's animation on its own. Its length d is the shorter of
     * TimeUtils.secondsToMs(2.0F) and the caption length. With d = 2000 and a caption from 1000 to
     * 5000, forward seeks to 1000 and backward to 3000. The menus are disabled until
     * previewEndTask runs after d.
     */
    private void previewAnimation(boolean forward) {
        if (player.isPlaying()) {
            return;
        }
        setMenusEnabled(false);
        // Saves the current animation and leaves edit mode, so the caption renders as it will
        // play.
        CaptionAnimation anim = applyAnimation();
        editStartMs = (int) selectedItem.getStart();
        int d = (int) Math.min(TimeUtils.secondsToMs(2.0F), selectedItem.getEnd() - selectedItem.getStart());
        int seekTime = (int) (forward ? selectedItem.getStart() : selectedItem.getEnd() - d);
        drawRect.setShowControl(false);
        drawRect.setVisibleUI(true);
        frameHelper.startPreview(selectedItem, drawRect.getList(), anim);
        if (player != null) {
            player.seekTo(seekTime);
            player.start();
        }
        previewActive = true;
        // A pending end task from an earlier preview is removed, so only this preview's end task
        // restores the editor.
        uiHandler.removeCallbacks(previewEndTask);
        uiHandler.postDelayed(previewEndTask, d);
    }

    /**
     * @return the item checked in the list, or null
     */
    private WordInfo getCheckedInfo() {
        // Relies on adapter positions matching itemList indices, which holds because the adapter
        // is filled from itemList through addAll.
        return (itemList.isEmpty() || scrollAdapter.getChecked() < 0) ? null
                : itemList.get(scrollAdapter.getChecked());
    }

    /**
     * @return -1 if no sort has this id
     */
    private int indexOfSort(String id) {
        // Linear search. A null or empty id matches nothing and returns -1.
        int i;
        int size = sortApis.size();
        for (i = 0; i < size; i++) {
            ISortApi sortInfo = sortApis.get(i);
            if (!TextUtils.isEmpty(id)) {
                if (id.equals(sortInfo.getId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Installs the rectangle's callbacks again each time a caption is selected or opened, so they
     * always act on the current selectedItem.
     */
    private void initDrawRectListeners() {
        drawRect.setActionListener(new CaptionDrawRect.ActionListener() {
            @Override
            public void onDelete() {
                InputUtls.hideKeyboard(inputText);
                onDeleteClick();
            }

            @Override
            public void onEdit() {
                drawRect.setIsCanvasEditBtn(false);
                subtitleAddLayout.setVisibility(View.GONE);
                editMenuLayout.setVisibility(View.VISIBLE);
                ((VideoEditActivity) getHostActivity()).dismissPopups();
                showInputDelayed();
            }

            @Override
            public void onAlign(int alignment) {
                selectedItem.getCaptionObject().setTextAlignment(alignment);
                resetDrawRect(true);
            }
        });

        drawRect.setMoveListener(new CaptionDrawRect.MoveListener() {
            @Override
            public void onScaleRotate(float scale, float rotation) {
                if (selectedItem != null) {
                    // The rotation is subtracted from the caption's current angle. For example, an
                    // angle of 30 with rotation 10 gives 20.
                    if (Math.abs(rotation) != 0) {
                        selectedItem.getCaptionObject().rotateCaption(selectedItem.getRotateAngle() - rotation);
                        resetDrawRect(true);
                    }
                    if (scale != 0) {
                        selectedItem.getCaptionObject().offSetScale(scale);
                        resetDrawRect(true);
                    }
                }
            }

            @Override
            public void onTouchDown() {
                InputUtls.hideKeyboard(inputText);
            }

            // At the end of a touch, a caption with keyframe objects becomes frameHelper's current
            // caption. A caption with only a caption animation has its preview rebuilt from the
            // rectangle's points.
            @Override
            public void onTouchUp() {
                if (selectedItem != null) {
                    List<AnimationObject> list = selectedItem.getCaptionObject().getAnimationObjectList();
                    if (list != null && list.size() > 0) {
                        frameHelper.setCurrent(selectedItem);
                    } else if (selectedItem.getCaptionAnimation() != null) {
                        List<PointF> pfList = drawRect.getCloneList();
                        selectedItem.setList(pfList);
                        frameHelper.startPreview(selectedItem, pfList, selectedItem.getCaptionAnimation());
                    }
                }
            }

            @Override
            public void onMove(PointF startPoint, PointF endPoint) {
                // Drag distance in pixels becomes normalized units: a 100 px move on a 1000 px
                // wide canvas shifts the centre by 0.1.
                if (endPoint != null && startPoint != null && selectedItem != null) {
                    selectedItem.getCaptionObject().offSetCenter((endPoint.x - startPoint.x) / canvasWidth,
                            (endPoint.y - startPoint.y) / canvasHeight);
                    resetDrawRect(true);
                }
            }
        });
    }

    private int indexOfInfo(int id) {
        return TimeUtils.indexOfInfo(itemList, id);
    }

    /**
     * Returns the index the caption had, or -1 when no caption has that id.
     */
    private int removeInfo(int id) {
        int i = indexOfInfo(id);
        if (i > -1 && i <= itemList.size() - 1) {
            itemList.remove(i);
        }
        return i;
    }

    /**
     * Maps a time to a timeline offset in proportion to the timeline width. With a 6000 px
     * timeline and a 60000 ms video, 15000 ms gives 1500.
     */
    private int timeToScrollX(long ms) {
        return (int) (ms * (thumbNailLines.getThumbWidth() / durationMs));
    }

    /**
     * Takes the caption out of edit mode before removing it from the video, then redraws the video
     * view.
     */
    private void removeCaptionObject(CaptionObject info) {
        if (info != null) {
            info.quitEditCaptionMode(false, false);
            info.removeCaption();
            videoView.refresh();
        }
    }

    private void hideInput() {
        InputUtls.hideKeyboard(inputText);
    }

    /**
     * Unregisters and releases the keyboard listener. overlayAttached is cleared even when nothing
     * was registered.
     */
    private void detachLayoutListener() {
        if (contentView != null && layoutListener != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener.release();
            layoutListener = null;
        }
        overlayAttached = false;
    }

    /**
     * Connects the panel to the player. It takes the canvas, video and duration, adds a fresh
     * CaptionDrawRect over the canvas, loads the captions, builds the timeline, and starts loading
     * styles. positionHelper must already exist, which initViews guarantees.
     */
    private void initData() {
        positionHelper.bind(positionLayout, centerListener);
        virtualVideo = player.getVirtualVideo();
        canvasLayout = player.getCanvasLayout();
        videoView = player.getVideoView();
        durationMs = player.getDuration();
        boolean isVideo = false;
        addingMode = false;
        canvasWidth = canvasLayout.getWidth();
        canvasHeight = canvasLayout.getHeight();
        drawRect = new CaptionDrawRect(context, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        drawRect.setLayoutParams(layoutParams);
        drawRect.setup();
        drawRect.setClickListener(rectClickListener);
        canvasLayout.addView(drawRect);
        positionIndex = -1;
        editMenuLayout.setVisibility(View.GONE);
        subtitleAddLayout.setVisibility(View.VISIBLE);
        // Styles are released again before loading, so an earlier session's styles do not satisfy
        // lookups.
        EditorReleaser.getInstance().reset();
        // true also rebuilds backupItemList; the cancel dialog restores from it.
        loadData(true);
        initThumbTimeline();
        setPlayIcon(R.drawable.edit_music_play);
        player.setPlayerListener(editorListener);
        player.seekTo(initialPosition);
        thumbNailLines.setCantouch(true);
        thumbNailLines.setEnableAnim(false);
        thumbNailLines.setMoveItem(moveItemEnabled);
        playerStateView.setOnClickListener(playClickListener);
        ttfPicker = new TtfPicker(ttfListView, ttfSelectListener, false, ttfUrl);
        ((SubtitleAdapter) scrollAdapter).addAll(itemList, -1);
        // The rectangle stays hidden until a caption is selected.
        drawRect.setVisibleUI(false);

        subtitleAddLayout.setVisibility(View.VISIBLE);
        editMenuLayout.setVisibility(View.GONE);
        sortRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL,
                false));
        sortAdapter = new SortAdapter();
        sortRecyclerView.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int pos, Object object) {
                // Tapping a category moves the pager to its page and resets that page's selection
                // to its first entry.
                currentSortId = (String) object;
                if (viewPager.getCurrentItem() != pos) {
                    viewPager.setCurrentItem(pos, true);
                }

                if (dataPageAdapter != null) {
                    dataPageAdapter.switchPage(currentPageIndex, pos);
                    dataPageAdapter.setSelection(pos, 0);
                }
                currentPageIndex = pos;
            }
        });
        sortDataLoader = new SortLoader(new SortLoader.LoadCallback() {
            @Override
            public void onSortLoaded(ArrayList<ISortApi> infoList) {
                sortApis.clear();
                if (infoList != null && infoList.size() > 0) {
                    sortApis.addAll(infoList);
                }
                sortAdapter.addAll(sortApis, 0);
                if (active) {
                    initDataPager(infoList);
                }
            }

            @Override
            public void onDataLoaded(List dataInfos, String sortId) {
                currentSortId = sortId;
            }

            // On failure, the loading dialog closes and the timeout toast is shown through the
            // handler.
            @Override
            public void onFailed() {
                Log.e(logTag, "onFailed: " + this);
                if (active) {
                    onLoadComplete();
                    uiHandler.sendEmptyMessage(MSG_LOAD_FAIL);
                }
            }

            @Override
            public void onDataList(List infoList) {
            }
        }, resTypeUrl, subUrl, "sub_title");
        // Without both URLs, nothing is loaded and an error toast is shown.
        if (!TextUtils.isEmpty(resTypeUrl) && !TextUtils.isEmpty(subUrl)) {
            sortDataLoader.load();
        } else {
            onLoadComplete();
            showToastRes(R.string.net_url_error);
        }

        // An automatic add opens the edit menu directly only when no caption covers the starting
        // position; otherwise the request is dropped.
        boolean hasItem = hasItems(itemList, initialPosition);
        showMenuOnAdd = false;
        if (autoAddPending && !hasItem) {
            showMenuOnAdd = true;
        } else {
            autoAddPending = false;
        }

        noAudioFlag = false;
        // noAudioFlag becomes true when scenes exist and none starts with a video clip. onResume
        // then makes recognition available again.
        if (scenes != null && scenes.size() > 0) {
            for (Scene scene : scenes) {
                if (scene != null && scene.getAllMedia().size() > 0
                        && scene.getAllMedia().get(0).getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    isVideo = true;
                    break;
                }
            }
            noAudioFlag = !isVideo;
        }
    }

    /**
     * Retries adding once the style data has been loaded.
     */
    private void retryAddLater(final WordInfo backup) {
        // Shows a cancelable loading dialog and posts MSG_ADD with the same backup after
        // addDelayMs. Cancelling removes the message and uses up the retries.
        addRetryCount++;
        DialogHelper.showLoadingResWithCancel(getContext(), R.string.loading, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        DialogHelper.dismissLoadingDialog();
                        uiHandler.removeMessages(MSG_ADD);
                        addRetryCount = maxAddRetry;
                    }
                });
        Message msg = uiHandler.obtainMessage(MSG_ADD, backup);
        uiHandler.sendMessageDelayed(msg, addDelayMs);
    }

    private void resetChangeFlags() {
        applyToAll = false;
        styleChanged = false;
        animChanged = false;
        colorChanged = false;
        strokeChanged = false;
        textFlagChanged = false;
        disfChanged = false;
        centerChanged = false;
    }

    /**
     * Fills the editor from selectedItem, which must not be null, then selects its style on the
     * style pages.
     */
    private void initItemWord(boolean flag) {
        initItemWordImp(selectedItem, flag);
        selectStyle(selectedItem);
    }

    /**
     * The rectangle is hidden only when no caption is open for editing.
     */
    private void resetSelection() {
        selectedId = -1;
        if (editingId == -1) {
            drawRect.setShowControl(false);
            drawRect.setVisibleUI(false);
        }
    }

    /**
     * @param flag true to apply the style's text, color and font to the item
     */
    private void initItemWordImp(WordInfo info, boolean flag) {
        // An unknown style id stops here, after logging, and leaves the caption unchanged.
        MaterialItem item = EditorReleaser.getInstance().findStyle(info.getStyleId());
        if (item == null) {
            Log.e(logTag, "initItemWord: style info is null ! " + info.getStyleId());
            return;
        }
        // The box is set only when there is text, or when the caption is a copy (hasInitialText).
        // In the copy case the text was cleared, so the box empties.
        String text = fixSingleLine(info.getInputTextHor(), item);
        if (!TextUtils.isEmpty(text) || hasInitialText) {
            inputText.setText(text);
        }
        boolean vertical = item.isVertical;
        // An unset input colour (noneValue) falls back to the style's colour.
        int inTextColor = info.getInputTextColor() == noneValue ? item.getTextColor() : info.getTextColor();

        // From here until the end, writes to the box by code are not copied back into the caption.
        setTextChangeEnabled(false);
        // The font comes from the style's font key, unless the caption has its own font.
        String ttfPath = ListenerRegistry.getInstance().getTtfPath(item.ttfKey);
        if (!TextUtils.isEmpty(info.getInputTTF())) {
            ttfPath = info.getInputTTF();
        }
        if (flag) {
            String text2;
            // Picks the caption text. Vertical styles use the stored vertical text; horizontal
            // styles use the stored text with line breaks removed for single-line styles. Either
            // falls back to the style's sample text.
            if (vertical) {
                text2 = TextUtils.isEmpty(info.getInputTextVer()) ? item.getText() : info.getInputTextVer();
            } else {
                if (TextUtils.isEmpty(info.getInputTextHor())) {
                    text2 = item.getText();
                } else {
                    text2 = fixSingleLine(info.getInputTextHor(), item);
                }
            }
            info.getCaptionObject().setCaptionType(CaptionObject.CaptionType.sub);
            info.setTextColor(inTextColor);
            info.setText(text2);
            info.getCaptionObject().setFontByFilePath(ttfPath);
            setCommonStyle(item, info);
        }
        // The caption is put in edit mode only if it is not already there.
        if (!info.getCaptionObject().isEditing()) {
            try {
                info.getCaptionObject().editCaptionMode();
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        refreshDrawRect();
        initDrawRectListeners();
        setTextChangeEnabled(true);
    }

    /**
     * Hides every panel and tab indicator before one is shown. The indicators become INVISIBLE, so
     * the tab row keeps its layout.
     */
    private void hideAllMenus() {
        styleLayout.setVisibility(View.GONE);
        fontLayout.setVisibility(View.GONE);
        animLayout.setVisibility(View.GONE);
        positionLayout.setVisibility(View.GONE);
        functionLayout.setVisibility(View.GONE);
        findView(R.id.txtLineText).setVisibility(View.INVISIBLE);
        findView(R.id.txtLineStyle).setVisibility(View.INVISIBLE);
        findView(R.id.txtLineColor).setVisibility(View.INVISIBLE);
        findView(R.id.txtLineFont).setVisibility(View.INVISIBLE);
        findView(R.id.txtLineAnim).setVisibility(View.INVISIBLE);
        findView(R.id.txtLineAlign).setVisibility(View.INVISIBLE);
    }

    /**
     * Builds one page per category and sets the offscreen limit to the category count, so every
     * page stays alive. Each page reports when its data arrives; once all have reported,
     * checkSelection runs again.
     */
    private void initDataPager(final ArrayList<ISortApi> sortList) {
        loadedSortCount = 0;
        viewPager = (ExtViewPager) findView(R.id.vp_data);
        currentPageIndex = 0;

        dataPageAdapter = new DataPageAdapter(getChildFragmentManager(), sortList, subUrl,
                "sub_title", new DataSelectionFragment.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int mapKey, Object values, ISortApi info) {
                dataPageAdapter.onItemChecked(info.getId(), mapKey);
                currentSortId = info.getId();
                applyDataStyle(mapKey, selectedItem);
            }

            @Override
            public void onDataLoaded(int sortPos, ArrayList gotData) {
                loadedSortCount++;
                // Removing before sending folds bursts of arrivals into one adapter refresh.
                uiHandler.removeMessages(MSG_NOTIFY_ADAPTER);
                uiHandler.sendEmptyMessage(MSG_NOTIFY_ADAPTER);
                if (loadedSortCount == sortList.size()) {
                    reloadSelection = false;
                    checkSelection();
                }
            }
        });
        viewPager.setAdapter(dataPageAdapter);
        viewPager.setCurrentItem(currentPageIndex, false);
        viewPager.setOffscreenPageLimit(sortList.size());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping keeps the category list in step and preloads the neighbouring pages.
                currentPageIndex = position;
                currentSortId = sortApis.get(position).getId();
                sortAdapter.setCheckedId(currentSortId);
                sortRecyclerView.scrollToPosition(position);
                dataPageAdapter.loadPrevPage(position - 1);
                dataPageAdapter.loadNextPage(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void resetRetryCount() {
        addRetryCount = 0;
    }

    private void initThumbTimeline() {
        setupTimeline(screenMetrics.widthPixels / 2, thumbNailLines, durationMs, scrollView);
    }

    /**
     * Runs on the player's first prepare. It scrolls to the start position and builds the timeline
     * items.
     */
    private void initThumbTimeLineImp() {
        Log.e(logTag, "initThumbTimeLineImp: " + this);
        scrollToTime(initialPosition, false);
        refreshThumbLines();
    }

    /**
     * Rebuilds the timeline items from itemList. If the style pages exist, each caption also gets
     * the display rectangle of its style on the current page. Setting timelineReady allows the
     * scroll listeners to seek, and an add deferred by onAddImp runs here.
     */
    private void refreshThumbLines() {
        ArrayList<SubInfo> infos = new ArrayList<SubInfo>();
        for (int i = 0, size = itemList.size(); i < size; i++) {
            WordInfo info = itemList.get(i);
            SubInfo info1 = new SubInfo(info);
            if (dataPageAdapter != null) {
                int pageIndex = currentPageIndex;
                MaterialItem item = (MaterialItem) dataPageAdapter.getItem(pageIndex,
                        dataPageAdapter.findPosition(pageIndex, info.getStyleId()));
                if (item != null) {
                    info.getCaptionObject().setShowRectF(item.showRect);
                }
            }
            info1.setStr(info.getText());
            infos.add(info1);
        }
        thumbNailLines.setSubInfoList(infos);
        if (selectedItem != null) {
            thumbNailLines.setCurrentById(selectedItem.getId());
        }
        thumbNailLines.setProgress(player.getCurrentPosition());

        timelineReady = true;
        // Clearing selectedId makes updateSelection select the caption at the start position
        // again.
        selectedId = -1;
        updateSelection(initialPosition);
        if (pendingAdd) {
            onAddClick();
        }
    }

    /**
     * Finds the views and wires the buttons and panels. It needs sceneSource and player, and must
     * run before initData, which uses positionHelper and ttfListView created here.
     */
    private void initViews() {
        sortRecyclerView = (RecyclerView) findView(R.id.rv_sort);
        ttfListView = (ListView) findView(R.id.gridview_ttf);
        locationView = findView(R.id.thelocation);
        tmpBar = (RelativeLayout) findView(R.id.tmpBar);
        menuLayout = (ViewGroup) findView(R.id.llSubtitleMenu);
        findView(R.id.ivAddSubCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent(actionType + "_button_clicked", "cancel", "",
                        "", "", "", "", "text not saved");
                cancelCurrentEdit();
            }
        });
        sureButton = findView(R.id.ivAddSubSure);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm: an empty text cancels. With more than one caption, or one while adding,
                // a popup asks whether to save only this caption or apply to all. With one caption
                // and no add in progress, the edit is finished directly.
                String str = inputText.getText().toString();
                applyToAll = false;
                if (TextUtils.isEmpty(str)) {
                    logEvent(actionType + "_button_clicked", "select",
                            "", "", "", "", "", "saved but empty string");
                    cancelCurrentEdit();
                } else {
                    logEvent(actionType + "_button_clicked", "select",
                            "", "", "", "",
                            "", "text added and saved");
                    confirmPopup = null;
                    if (itemList.size() > 1 || (itemList.size() == 1 && addingMode)) {
                        // ask whether the change applies to this item only or to all items
                        confirmPopup = new SubMenuPopup(getHostActivity(),
                                new SubMenuPopup.MenuCallback() {
                                    @Override
                                    public void onSaveOne() {
                                        confirmPopup = null;
                                        finishEdit();
                                    }

                                    @Override
                                    public void onApplyAll() {
                                        confirmPopup = null;
                                        applyToAll = true;
                                        finishEdit();
                                    }

                                    @Override
                                    public void onDismiss() {
                                        confirmPopup = null;
                                    }
                                });
                        confirmPopup.setAnchor(sureButton);
                        confirmPopup.show();
                    } else {
                        finishEdit();
                    }
                }
                ((VideoEditActivity) getHostActivity()).onSubtitleMenuClosed();
            }
        });
        editMenuLayout = findView(R.id.subtitle_menu_layout);
        styleLayout = findView(R.id.subtitle_style_layout);
        fontLayout = findView(R.id.subtitle_texttfont_layout);
        animLayout = findView(R.id.subtitle_anim_layout);
        // Previewing an animation also records it as changed and remembers its direction for
        // playAnimation.
        animPanel = new CaptionAnimPanel(getContext(), animLayout, new CaptionAnimPanel.ModeListener() {
            @Override
            public void onPreview(boolean inMode) {
                animChanged = true;
                animAtStart = inMode;
                previewAnimation(inMode);
            }
        });
        positionLayout = findView(R.id.subtitle_position_layout);
        functionLayout = findView(R.id.subtitle_function_layout);
        functionPanel = new TextStylePanel(getContext(), functionLayout);
        functionPanel.setListener(new TextStylePanel.TextStyleListener() {
            @Override
            public void onItalicChanged(boolean italic) {
                textFlagChanged = true;
                if (selectedItem != null) {
                    selectedItem.setItalic(italic);
                    resetDrawRect(true);
                }
            }

            @Override
            public void onShadowChanged(int color, float width) {
                strokeChanged = true;
                if (selectedItem != null) {
                    // Shadow colour 0 turns the shadow off instead of storing colour 0.
                    if (color == 0) {
                        selectedItem.setShadow(false);
                    } else {
                        selectedItem.setShadowColor(color);
                        selectedItem.setShadowWidth(width);
                        selectedItem.setShadow(true);
                    }
                    resetDrawRect(true);
                }
            }

            @Override
            public void onBoldChanged(boolean bold) {
                textFlagChanged = true;
                if (selectedItem != null) {
                    selectedItem.setBold(bold);
                    resetDrawRect(true);
                }
            }

            @Override
            public void onBackgroundChanged(int color) {
                strokeChanged = true;
                if (selectedItem != null) {
                    selectedItem.setBackground(color);
                    resetDrawRect(true);
                }
            }

            @Override
            public void onStrokeChanged(int color, float width) {
                strokeChanged = true;
                if (selectedItem != null) {
                    selectedItem.setStrokeColor(color);
                    selectedItem.setInputTextStrokeWidth(width);
                    resetDrawRect(true);
                }
            }

            // A preset overwrites all text colour, stroke, shadow, background and font flags at
            // once. It sets no change flag itself; the colour tab sets colorChanged when opened.
            @Override
            public void onPresetSelected(TextStylePanel.Preset preset) {
                if (selectedItem != null) {
                    selectedItem.setInputTextColor(preset.getTextColor());
                    selectedItem.setStrokeColor(preset.getStrokeColor());
                    selectedItem.setInputTextStrokeWidth(preset.getStrokeWidth());
                    if (preset.getShadowColor() == 0) {
                        selectedItem.setShadow(false);
                    } else {
                        selectedItem.setShadowColor(preset.getShadowColor());
                        selectedItem.setShadowWidth(preset.getShadowWidth());
                        selectedItem.setShadow(true);
                    }
                    selectedItem.setInputTextColorAlpha(preset.getTextAlpha());
                    selectedItem.setBackground(preset.getBackground());
                    selectedItem.setBold(preset.isBold());
                    selectedItem.setItalic(preset.isItalic());
                    resetDrawRect(true);
                }
            }

            @Override
            public void onTextColorChanged(int color) {
                colorChanged = true;
                if (selectedItem != null) {
                    selectedItem.setInputTextColor(color);
                    resetDrawRect(true);
                }
            }

            @Override
            public void onTextAlphaChanged(float alpha) {
                colorChanged = true;
                if (selectedItem != null) {
                    selectedItem.setInputTextColorAlpha(alpha);
                    resetDrawRect(true);
                }
            }
        });
        // Created here and bound to its panel in initData.
        positionHelper = new HandleController();
        clearButton = (ImageView) findView(R.id.ivClear);
        saveButton = (ExtButton) findView(R.id.subtitle_save);
        saveButton.setOnClickListener(saveClickListener);
        inputText = (EditText) findView(R.id.subtitle_et);
        menuGroup = (RadioGroup) findView(R.id.subtitle_menu_group);
        clearButton.setOnClickListener(clearClickListener);
        // The activity's content root; the keyboard listener watches its layout.
        contentView = getHostActivity().findViewById(android.R.id.content);

        screenMetrics = CoreUtils.getMetrics();

        thumbNailLines.setSceneList(sceneSource.getScenes());

        // A restored session prepares the player for editing and sets the timeline to edit mode;
        // the simple interface hides item moving and shows the play button.
        if (restoreFlag) {
            player.prepareForEdit();
            thumbNailLines.setEditMode(true, true);
            setPlayButtonVisible(playButtonVisible);
        } else if (smallFunction) {
            thumbNailLines.hideMoveItem();
            playerStateView.setVisibility(View.VISIBLE);
        }
        totalDurationText.setText(TimeFormatter.format(player.getDuration(), true, true));

        // Jumps to 50 ms, just after the start.
        fastStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pausePlayer();
                scrollTo(timeToScrollX(50L));
                updateProgress(50, false);
            }
        });
        // Scrolls to the end; the time text shows 50 ms before it.
        fastEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pausePlayer();
                scrollTo(timeToScrollX(durationMs));
                updateProgress(durationMs - 50, false);
            }
        });
    }

    /**
     * @param saveInfo true to store the animation and back up the item
     */
    private void saveInfo(boolean saveInfo) {
        // Writes selectedItem back into itemList: it replaces the caption with the same id or is
        // appended, and the adapter checks that position. It needs the rectangle's point list.
        // frameHelper gets the full list afterwards in every case.
        if (selectedItem != null && drawRect.getList() != null) {
            // On save, the animation is stored, frames are built and the caption keeps a backup,
            // which onRightClick restores before storing.
            if (saveInfo) {
                applyAnimation();
                frameHelper.buildFrames(selectedItem);
                selectedItem.onBackup();
            }
            hideDrawRect();
            int pos = indexOfInfo(selectedItem.getId());
            if (pos > -1) {
                itemList.set(pos, selectedItem);
            } else {
                itemList.add(selectedItem);
                pos = itemList.size() - 1;
            }
            ((SubtitleAdapter) scrollAdapter).addAll(itemList, pos);
            updateButtons(selectedItem);
        }
        frameHelper.setList(itemList);
        frameHelper.invalidate();
        if (ttfPicker != null) {
            ttfPicker.resetSelection();
        }
    }

    /**
     * Disables adding only while the button shows the add label and the time fails checkAddTime.
     * With no context it reports false, so the button stays enabled.
     */
    private boolean isAddDisabled(int t) {
        return getContext() != null && getString(R.string.add_text).equals(addButton.getText().toString().trim())
                && !checkAddTime(t, false);
    }

    /**
     * Only the leaf views are enabled or disabled; the groups themselves keep their state.
     */
    private void setViewEnabled(View v, boolean enabled) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++) {
                setViewEnabled(vg.getChildAt(i), enabled);
            }
        } else if (v != null) {
            v.setClickable(enabled);
            v.setEnabled(enabled);
        }
    }

    /**
     * Checks whether a subtitle can be added at the given time.
     */
    private boolean checkAddTime(int mCurrentTime, boolean toast) {
        // Decides whether a new subtitle may start at this time. Negative times count as 0. Three
        // rules apply: not inside the head segment, not after head + validDuration, and not in the
        // last stretch before the end. Example: 60000 ms video, no head or tail. validDuration =
        // 60000 - 10 - 0 - 0 = 59990. The third limit is 59990 - min(2999, 500) = 59490, so
        // anything after 59490 ms is refused. The toast is shown only when asked for.
        mCurrentTime = Math.max(mCurrentTime, 0);
        int head = EditDataManager.getInstance().getHeadDuration();
        if (mCurrentTime < head) {
            if (toast) {
                showToastRes(R.string.addsub_video_head_failed);
            }
            return false;
        }

        int tail = EditDataManager.getInstance().getTailDuration();

        int validDuration = player.getDuration() - initialGap - tail - head;
        if (mCurrentTime > head + validDuration) {
            if (toast) {
                showToastRes(R.string.addsub_video_end_failed);
            }
            return false;
        }

        if (mCurrentTime > validDuration + head - Math.min(validDuration / 20, 500)) {
            if (toast) {
                showToastRes(R.string.addsub_video_between_failed);
            }
            return false;
        }

        return true;
    }

    /**
     * Locks or unlocks the edit menu and the animation controls, for example during a preview.
     */
    private void setMenusEnabled(boolean enabled) {
        if (animPanel != null) {
            animPanel.setControlsEnabled(enabled);
        }
        setViewEnabled(menuLayout, enabled);
    }

    /**
     * Decides which caption is open for editing at the current position and opens or finishes
     * editing to match. With reloadSelection it uses the adapter's checked caption once; otherwise
     * it uses the caption under the playhead.
     */
    private void checkSelection() {
        int currentTime = player.getCurrentPosition();
        WordInfo targetInfo;
        if (reloadSelection) {
            reloadSelection = false;
            if (itemList.size() < 1 || scrollAdapter.getChecked() < 0) {
                return;
            } else {
                targetInfo = itemList.get(scrollAdapter.getChecked());
            }
        } else {
            targetInfo = (WordInfo) TimeUtils.findInfoAt(itemList, currentTime, -1);
        }
        // With nothing checked yet, the caption found here becomes the checked one.
        if (scrollAdapter.getChecked() < 0 && targetInfo != null) {
            ((SubtitleAdapter) scrollAdapter).setCheckedInfo(targetInfo);
        }
        if (targetInfo != null) {
            // A caption other than the edited one, with the rectangle idle, is opened
            // automatically. The add bar stays shown, and the canvas gains an edit button.
            if ((editingId != targetInfo.getId()) && !drawRect.drawActive) {
                pendingInfo = targetInfo;
                editCurrent();
                editMenuLayout.setVisibility(View.GONE);
                subtitleAddLayout.setVisibility(View.VISIBLE);
                drawRect.setIsCanvasEditBtn(true);
            } else {
                if (pendingInfo != null) {
                    // Here the range end is exclusive. For a caption spanning 2000 to 5000, time
                    // 5000 finishes its editing.
                    boolean outOfPendingRange = pendingInfo.getStart() > currentTime
                            || currentTime >= pendingInfo.getEnd();
                    if (outOfPendingRange) {
                        drawRect.setIsCanvasEditBtn(false);
                        editingId = -1;
                        pendingInfo = null;
                        finishEdit();
                        return;
                    }
                    if (frameHelper != null) {
                        frameHelper.onProgress(currentTime);
                    }
                }
            }
            selectedId = targetInfo.getId();
            editingId = targetInfo.getId();
        } else {
            // No caption at this time: an open edit is finished and the canvas edit button
            // removed.
            if (editingId != -1) {
                finishEdit();
                editingId = -1;
            }
            editingId = -1;
            drawRect.setIsCanvasEditBtn(false);
        }
    }

    /**
     * @param style   style to apply
     * @param subInfo item the style is applied to
     */
    private void setCommonStyle(MaterialItem style, WordInfo subInfo) {
        // Applies a style's first frame to a caption. The style's show rectangle is moved so its
        // centre matches the caption's, e.g. a style centre of (0.5, 0.5) and a caption centre of
        // (0.5, 0.8) shift it by (0, 0.3). A style without frames only logs, and the caption is
        // unchanged.
        FrameInfo frameInfo = null;
        try {
            if (style.frameArray.size() != 0) {
                frameInfo = style.frameArray.valueAt(0);
                if (frameInfo != null) {
                    RectF rf = new RectF(style.showRect);
                    // keep the item's own center
                    float[] f = subInfo.getCenterxy();
                    if (f != null) {
                        float ox = f[0];
                        float oy = f[1];
                        float offSetX = ox - rf.centerX();
                        float offSetY = oy - rf.centerY();
                        rf.offset(offSetX, offSetY);
                    }
                    // Line wrapping is turned off only for single-line styles other than
                    // TYPE_SPECIAL.
                    if (style.id == EditorReleaser.TYPE_SPECIAL) {
                        subInfo.getCaptionObject().setAutoWrap(true);
                    } else if (style.singleLine) {
                        subInfo.getCaptionObject().setAutoWrap(false);
                    } else {
                        subInfo.getCaptionObject().setAutoWrap(true);
                    }
                    // A spacing of 1.0 on the caption counts as unset, so the style's own value is
                    // used.
                    subInfo.getCaptionObject().setFrameArray(style.type, rf, style.getFrameId(), frameInfo.frameData,
                            style.frameValue, style.getLayoutMode(), style.singleLine,
                            subInfo.getDisf() != 1.0F ? subInfo.getDisf() : style.disf);
                    return;
                }
            }
            Log.e(logTag, "setCommonStyleImp: " + style + " frameInfo:" + frameInfo);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the four options into the arguments bundle under fixed keys. onCreate reads the
     * subtitle and font URLs back from it.
     */
    public static SubtitleFragment newInstance(
            String subtitleUrl, String fontUrl,
            boolean goneBottomMenu, boolean simpleUI) {
        SubtitleFragment fragment = new SubtitleFragment();
        Bundle bundle = new Bundle();
        bundle.putString("param_subUrl", subtitleUrl);
        bundle.putString("param_ttfurl", fontUrl);
        bundle.putBoolean("param_gone_bottom_menu", goneBottomMenu);
        bundle.putBoolean("Small_function", simpleUI);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setInputContent(String str) {
        inputText.setText(str);
        inputText.setSelection(str.length());
    }

    /**
     * Back from the panel: with the list unchanged and no range dragged, the panel exits at once;
     * otherwise the user is asked first.
     */
    private void onBackClicked() {
        editingId = -1;
        drawRect.drawActive = false;
        if (ListUtils.isSame(itemList, EditDataManager.getInstance().getWordInfoList()) && !rangeChanged) {
            exitWithoutChange();
            logEvent("", "cancel", "", "",
                    "", "", "", "");
        } else {
            showCancelDialog();
        }
    }

    /**
     * @param sysBackup item to copy, or null for a new one
     */
    private void onAddImp(WordInfo sysBackup) {
        // Adds a new caption at the playhead, or a copy of sysBackup. Each step can stop the add:
        // the style pages must exist (one retry), the timeline must be ready (deferred through
        // pendingAdd), the timeline must have room, and checkAddTime must accept the time. Then
        // the caption is created and the edit menu opened, and the style is applied 500 ms later
        // through MSG_UPDATE_STYLE.
        uiHandler.removeMessages(MSG_ADD);
        DialogHelper.dismissLoadingDialog();
        LogUtil.i(logTag, "onAddImp: " + addRetryCount);

        if (dataPageAdapter == null) {
            if (addRetryCount < maxAddRetry) {
                retryAddLater(sysBackup);
            } else {
                showToastRes(R.string.loading);
            }
            return;
        }

        if (!timelineReady) {
            Log.e(logTag, "onAddListener: recovering sub data ...");
            pendingAdd = true;
            return;
        }

        resetChangeFlags();
        pendingAdd = false;
        if (player != null && player.isPlaying()) {
            pausePlayer();
        }
        GuideTip.dismissAll();
        int current = player.getCurrentPosition();
        int head = EditDataManager.getInstance().getHeadDuration();
        int tail = EditDataManager.getInstance().getTailDuration();
        int duration = durationMs;
        // Length of the video without its head and tail segments.
        int validDuration = duration - tail - head;

        ThumbNailLines timeLine = thumbNailLines;
        if (!timeLine.canAddItem(
                current,
                duration,
                timeLine.getWidth(),
                head,
                tail
        )) {
            showToastRes(R.string.addsub_video_between_failed);
            return;
        }

        if (!checkAddTime(current, true)) {
            return;
        }

        if (showMenuOnAdd) {
            showMenuOnAdd = false;
            subtitleAddLayout.setVisibility(View.GONE);
            editMenuLayout.setVisibility(View.VISIBLE);
        }

        addingMode = true;
        if (sysBackup == null) {
            selectedItem = new WordInfo();
        } else {
            inputText.setText("");
            selectedItem = new WordInfo(sysBackup);
            selectedItem.setInputText("");
            selectedItem.setInputText("", "");
            selectedItem.setText("");
        }

        try {
            selectedItem.getCaptionObject().setVirtualVideo(virtualVideo, videoView);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

        // The caption starts 50 ms before the playhead, with the playhead floored at 50. For
        // current 10000 in a 60000 ms video without head or tail, the caption spans 9950 to 12950
        // and the timeline item 10000 to 13000. current 20 becomes 50, giving start 0.
        if (current < 50) {
            current = 50;
        }
        selectedItem.setStart(current - 50);
        selectedItem.setId(TimeUtils.nextId());
        int end = Math.min(current + 3000, head + validDuration);
        selectedItem.setEnd(end - 50);
        timeLine.addItem(current, end, "", selectedItem.getId());

        final MaterialItem item;
        int mPreStylePos;
        if (sysBackup == null) {
            // A new caption uses the first style of the current page. When its sample text equals
            // a fixed string (ignoring case), the sample text is replaced before use.
            item = (MaterialItem) dataPageAdapter.getItem(currentPageIndex, 0);
            if (item.getText().equalsIgnoreCase("\u8bf7\u8f93\u5165\u5185\u5bb9...")) {
                item.setText("Enter text here...");
            }
            selectedItem.setInputTextStrokeWidth(2.4F);
            selectedItem.setShadowColor(-16777216);
            mPreStylePos = 0;
        } else {
            // A copy uses the backup's style, and the pager moves to the backup's category.
            item = EditorReleaser.getInstance().findStyle(sysBackup.getStyleId());
            currentSortId = sysBackup.getSortId();
            int sortPos = indexOfSort(sysBackup.getSortId());
            // Position of the backup's style within its page; it is passed on as the style to
            // apply.
            mPreStylePos = dataPageAdapter.findPosition(sortPos, item.id);
            sortAdapter.setCheckedId(sysBackup.getSortId());
            if (sortPos >= 0) {
                dataPageAdapter.switchPage(currentPageIndex, sortPos);
                currentPageIndex = sortPos;
                viewPager.setCurrentItem(currentPageIndex, false);
            }
        }
        hasInitialText = sysBackup != null;

        if (sysBackup == null) {
            if (item.downloaded) {
                selectedItem.setStyleId(item.id);
            }
            selectedItem.setRotateAngle(item.angle);
        }
        // 1.0 marks an unset spacing, the same value setCommonStyle checks, so new captions get
        // 3.0.
        if (selectedItem.getDisf() == 1.0F) {
            selectedItem.setDisf(3.0F);
        }

        showEditMenu(item.downloaded, sysBackup == null, true);

        uiHandler.removeMessages(MSG_UPDATE_STYLE);
        Message msg = uiHandler.obtainMessage(MSG_UPDATE_STYLE, mPreStylePos, 0);
        uiHandler.sendMessageDelayed(msg, 500L);
    }

    private void onSaveChange() {
        // Saving waits for downloads. A caption is saved only when its style is known and
        // downloaded; otherwise only a log is written.
        if (downloading) {
            showToastRes(R.string.downloading);
        } else {
            locationView.setVisibility(View.GONE);
            if (selectedItem != null) {
                int styleId = selectedItem.getStyleId();
                MaterialItem item = EditorReleaser.getInstance().findStyle(styleId);
                if (item != null && item.downloaded) {
                    saveEdit();
                } else {
                    Log.e(logTag, "onSaveChangeListener: onSaveChangeListener is error");
                }
            } else {
                Log.e(logTag, "onSaveChangeListener: onSaveChangeListener is null");
            }
        }
    }

    /**
     * @param isOK true to keep the changes
     */
    private void onExit(boolean isOK) {
        // Ends the editing session. When an EditCallback has been set, nothing is done here. isOK
        // true saves the selected caption; false removes it and restores each caption from
        // backupItemList by index. Afterwards the timeline, font list, player listener and
        // rectangle are released.
        if (activityCallback != null) {
            return;
        }
        rangeChanged = false;
        if (addingMode) {
            cancelAdd();
        }
        if (isOK) {
            // A caption whose parent width is at most 1 is dropped instead of saved.
            if (selectedItem != null && selectedItem.getCaptionObject().getParentSize().x <= 1) {
                selectedItem = null;
            }
            onSaveInfo(true, false);
            if (selectedItem != null) {
                selectedItem.getCaptionObject().quitEditCaptionMode(false, true);
            }
        } else {
            if (selectedItem != null) {
                selectedItem.getCaptionObject().quitEditCaptionMode(false, false);
                selectedItem.getCaptionObject().removeCaption();
            }
            for (int index = 0; index < itemList.size(); index++) {
                itemList.get(index).set(backupItemList.get(index));
            }
        }
        frameHelper = null;
        uiHandler.removeMessages(MSG_REFRESH);
        uiHandler.removeMessages(MSG_READY);
        subtitleAddLayout.setVisibility(View.GONE);
        if (thumbNailLines != null) {
            thumbNailLines.reset();
        }
        resetSelection();
        if (ttfPicker != null) {
            ttfPicker.recycle();
            ttfPicker = null;
        }

        player.removePlayerListener(editorListener);
        thumbNailLines.release();
        timelineReady = false;
        drawRect.recycle();
    }

    /**
     * Shows the align or move panel and highlights its tab.
     */
    private void switchPositionMode(boolean isAlign, boolean isMove) {
        if (isAlign) {
            findView(R.id.positionAlign).setVisibility(View.VISIBLE);
            findView(R.id.positionMove).setVisibility(View.GONE);
            alignSwitch.setTextColor(getResources().getColor(R.color.bg_editscreen));
            moveSwitch.setTextColor(getResources().getColor(R.color.white));
            alignSwitch.setBackground(getResources().getDrawable(R.drawable.ic_switch_btn_whitebg));
            moveSwitch.setBackground(null);
        } else if (isMove) {
            findView(R.id.positionAlign).setVisibility(View.GONE);
            findView(R.id.positionMove).setVisibility(View.VISIBLE);
            moveSwitch.setTextColor(getResources().getColor(R.color.bg_editscreen));
            alignSwitch.setTextColor(getResources().getColor(R.color.white));
            moveSwitch.setBackground(getResources().getDrawable(R.drawable.ic_switch_btn_whitebg));
            alignSwitch.setBackground(null);
        }
    }

    /**
     * Selects a caption without opening it. It is checked in the adapter; its category is loaded
     * if different; it is linked to the video; and the rectangle is drawn from the animated frame
     * at the playhead. The rectangle shows without controls only when nothing is open for editing.
     */
    private void selectInfo(WordInfo info) {
        ((SubtitleAdapter) scrollAdapter).setCheckedInfo(info);
        if (!TextUtils.isEmpty(info.getSortId())) {
            if (!info.getSortId().equals(currentSortId)) {
                sortAdapter.setCheckedId(info.getSortId());
                sortDataLoader.selectSort(info.getSortId());
            }
        }
        selectedItem = info;
        try {
            info.getCaptionObject().setVirtualVideo(virtualVideo, videoView);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        thumbNailLines.setCurrentById(selectedItem.getId());
        editButton.setEnabled(true);
        deleteButton.setEnabled(true);
        thumbNailLines.showCurrent(info.getId());
        frameHelper.setCurrent(info);
        resetDrawRect(false);
        initDrawRectListeners();
        if (editingId == -1) {
            drawRect.setShowControl(false);
            drawRect.setVisibleUI(true);
        }
        selectedId = info.getId();
    }

    /**
     * The caption's own category is used, or the current one when it has none.
     */
    private void selectStyle(WordInfo info) {
        int sortPos = indexOfSort(TextUtils.isEmpty(info.getSortId()) ? currentSortId : info.getSortId());
        if (dataPageAdapter != null) {
            dataPageAdapter.selectStyle(sortPos, info.getStyleId());
        }
    }

    /**
     * Deletes a caption. When a caption is selected, its id is used instead of infoId; that
     * caption's overlay is also removed from the video, and the caption is recycled. The panel
     * then returns to the add bar with no selection.
     */
    private void deleteInfo(int infoId) {
        pausePlayer();
        if (selectedItem != null) {
            thumbNailLines.removeItem(selectedItem.getId());
            removeInfo(selectedItem.getId());
            thumbNailLines.refreshItems();
            selectedItem.setList(null);
            if (frameHelper != null) {
                frameHelper.invalidate();
            }
            drawRect.setVisibleUI(false);
            removeCaptionObject(selectedItem.getCaptionObject());
            selectedItem.recycle();
            selectedItem = null;
        } else {
            thumbNailLines.removeItem(infoId);
            removeInfo(infoId);
        }

        hideDrawRect();
        if (editMenuLayout.getVisibility() == View.VISIBLE) {
            editMenuLayout.setVisibility(View.GONE);
        }
        if (subtitleAddLayout.getVisibility() != View.VISIBLE) {
            subtitleAddLayout.setVisibility(View.VISIBLE);
        }
        if (activityListener != null) {
            activityListener.setMenuEnabled(true);
        }
        addingMode = false;
        ((SubtitleAdapter) scrollAdapter).addAll(itemList, -1);
        updateButtons(null);
    }

    /**
     * Starts editing a copy of the item checked in the list.
     */
    private void editCurrent() {
        // reloadSelection makes the next checkSelection use this checked caption.
        reloadSelection = true;
        resetChangeFlags();
        addingMode = false;
        WordInfo info = getCheckedInfo();
        if (info != null) {
            pausePlayer();
            try {
                info.getCaptionObject().setVirtualVideo(virtualVideo, videoView);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            // The original caption is taken off the video while its copy is edited.
            info.getCaptionObject().removeCaption();
            videoView.refresh();
            int current = player.getCurrentPosition();
            // The playhead is moved inside the caption. For a caption from 3000 to 6000 with the
            // playhead at 8000, it goes to 3010.
            if ((current < info.getStart()) || (current > info.getEnd())) {
                current = (int) Math.min(info.getStart() + 10L, info.getEnd());
                player.seekTo(current);
            }
            selectedId = -1;
            // pendingEdit stops updateSelectionImp from changing the selection until finishEdit.
            pendingEdit = true;
            scrollToTime(current, false);
            selectedItem = new WordInfo(info);
            addingMode = false;
            try {
                selectedItem.getCaptionObject().setVirtualVideo(virtualVideo, videoView);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            IFrameParam frameParam = applyFrameParam(selectedItem, current);

            drawRect.setAngle(selectedItem.getRotateAngle());
            // The rectangle follows the animated frame only when the frame's scale is at least
            // minScale.
            if (frameParam == null) {
                drawRect.setDrawRect(selectedItem.getListPointF());
            } else if (frameParam.getScale() < minScale) {
                drawRect.setDrawRect(selectedItem.getListPointF());
            } else {
                drawRect.setDrawRect(frameParam.getList());
            }
            drawRect.setShowControl(true);
            drawRect.setVisibleUI(true);

            MaterialItem style = EditorReleaser.getInstance().findStyle(info.getStyleId());
            // The fixed style id used by addAiSubtitle falls back to the default style when it is
            // not loaded.
            if (style == null && info.getStyleId() == -705793796) {
                style = editorHelper.getDefaultStyle(getContext());
            }
            if (style == null) {
                showEditMenu(false, false, false);
            } else {
                showEditMenu(style.downloaded, false, false);
            }
            // The style pages move to the caption's category and style.
            if (!TextUtils.isEmpty(selectedItem.getSortId()) && style != null) {
                currentSortId = selectedItem.getSortId();
                sortAdapter.setCheckedId(selectedItem.getSortId());
                dataPageAdapter.switchPage(currentPageIndex, sortAdapter.getChecked());
                currentPageIndex = sortAdapter.getChecked();
                viewPager.setCurrentItem(currentPageIndex, false);
                dataPageAdapter.selectStyle(currentPageIndex, style.id);
            }
            frameHelper.setCurrent(selectedItem);
            // frameHelper gets every caption except the original, compared by identity, so the
            // original is not drawn as well as the copy being edited.
            List<WordInfo> list = new ArrayList<>();
            for (int i = 0, size = itemList.size(); i < size; i++) {
                WordInfo wordInfo = itemList.get(i);
                if (wordInfo != info) {
                    list.add(wordInfo);
                }
            }
            frameHelper.setList(list);
        }
    }

    /**
     * @param backupInit true to also rebuild the backup list
     */
    private void loadData(boolean backupInit) {
        // Fills itemList with the objects returned by getWordInfoList, each linked to the video
        // and with its changed state reset. Only backupInit rebuilds backupItemList, from clones.
        itemList.clear();
        if (backupInit) {
            backupItemList.clear();
        }
        ArrayList<WordInfo> backupList = EditDataManager.getInstance().getWordInfoList();
        itemList.clear();
        for (int i = 0, size = backupList.size(); i < size; i++) {
            WordInfo info = backupList.get(i);
            try {
                info.getCaptionObject().setVirtualVideo(virtualVideo, videoView);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }

            info.resetChanged();
            itemList.add(info);
            if (backupInit) {
                backupItemList.add(info.clone());
            }
        }
    }

    /**
     * @param fromUser true if the list is already scrolled by the user
     */
    private void updateProgress(int currentTime, boolean fromUser) {
        // Negative times count as 0. The caption list scrolls only when the playhead enters
        // another caption, and only when the scroll did not come from the user.
        if (currentTime < 0) {
            currentTime = 0;
        }
        updateTimeText(currentTime);
        thumbNailLines.setDuration(currentTime);
        int pageIndex = scrollAdapter.getPositionByTime(currentTime);
        if (pageIndex != lastPageIndex) {
            if (!fromUser) {
                BaseFragment.scrollToCenter(pageIndex, recyclerView);
            }
            lastPageIndex = pageIndex;
        }
    }

    /**
     * Drops the open edit. A caption being added leaves the timeline. An existing caption gets its
     * timeline label back: its input text, or its text when that is empty. An id no longer in
     * itemList is removed. The playhead's caption is then selected again through onActionUp.
     */
    private void cancelEdit() {
        if (selectedItem != null) {
            if (addingMode) {
                thumbNailLines.removeItem(selectedItem.getId());
            } else {
                if (containsInfo(selectedItem.getId())) {
                    thumbNailLines.updateItemText(selectedItem.getId(),
                            TextUtils.isEmpty(selectedItem.getInputText()) ? selectedItem.getText()
                                    : selectedItem.getInputText());
                } else {
                    thumbNailLines.removeItem(selectedItem.getId());
                }
            }
            selectedItem.getCaptionObject().quitEditCaptionMode(false, false);
            selectedItem.getCaptionObject().removeCaption();
            selectedItem = null;
        }
        resetInputUi();
        resetSelection();
        viewTouchListener.onActionUp();
        detachLayoutListener();
    }

    /**
     * Updates the time text and leaves edit mode when the edited item is out of range.
     */
    private void updateTimeText(int currentTime) {
        addProgressText.setText(
                TimeFormatter.format(currentTime, true, true)
        );
        WordInfo targetInfo = (WordInfo) TimeUtils.findInfoAt(itemList, currentTime, -1);
        // Editing is finished when no caption lies at this time and a caption is open.
        if (targetInfo == null && drawRect.drawActive && editingId != -1) {
            editingId = -1;
            drawRect.setIsCanvasEditBtn(false);
            finishEdit();
            return;
        }

        // For pendingInfo both ends count as inside, unlike in checkSelection.
        if (pendingInfo != null && (currentTime > pendingInfo.getEnd() || (currentTime < pendingInfo.getStart()))) {
            pendingInfo = null;
            drawRect.setIsCanvasEditBtn(false);
            editingId = -1;
            finishEdit();
        }
    }

    /**
     * Finishes the open edit and saves it. The selection is checked again only while paused,
     * because during playback the scroll listeners do that.
     */
    private void finishEdit() {
        editingId = -1;
        hasInitialText = false;
        pendingEdit = false;
        onSaveChange();
        if (!player.isPlaying()) {
            checkSelection();
        }
    }

    /**
     * Pending add, style and ready messages are dropped, so a late message cannot act on the
     * closed editor.
     */
    private void resetInputUi() {
        uiHandler.removeMessages(MSG_ADD);
        uiHandler.removeMessages(MSG_UPDATE_STYLE);
        uiHandler.removeMessages(MSG_READY);
        uiHandler.removeMessages(MSG_HIDE_BOTTOM);
        inputText.setText("");
        if (editMenuLayout.getVisibility() == View.VISIBLE) {
            editMenuLayout.setVisibility(View.GONE);
        }
        // ttfPicker must exist here; initData creates it.
        ttfPicker.hide();

        if (subtitleAddLayout.getVisibility() != View.VISIBLE) {
            subtitleAddLayout.setVisibility(View.VISIBLE);
        }
        if (activityListener != null) {
            activityListener.setMenuEnabled(true);
        }
        InputUtls.hideKeyboard(inputText);
    }

    /**
     * Closes the loading dialog and refreshes the caption list through the handler.
     */
    private void onLoadComplete() {
        DialogHelper.dismissLoadingDialog();
        uiHandler.removeMessages(MSG_NOTIFY_ADAPTER);
        uiHandler.sendEmptyMessage(MSG_NOTIFY_ADAPTER);
    }

    /**
     * Shows the item's text, or the style's sample text, in the input box.
     */
    private void applyText(MaterialItem style, WordInfo info) {
        if (style.isVertical) {
            // Vertical styles are typed on one line; the caption shows the vertical form.
            inputText.setSingleLine(true);

            String text = info.getInputTextHor();
            if (!TextUtils.isEmpty(text)) {
                setInputContent(text);
                selectedItem.setText(info.getInputTextVer());
            } else {
                // The style's sample text goes into the box unless the style path holds the
                // vertical tag or the sample is empty or the hint.
                if (style.path.contains(verticalTag) || TextUtils.isEmpty(style.getText())
                        || style.getText().equals(getString(R.string.sub_hint))) {
                    setInputContent("");
                } else {
                    setInputContent(style.getText());
                }
                selectedItem.setText(toVerticalText(style.getText()));
            }

        } else {
            // The box allows line breaks except for single-line styles other than TYPE_SPECIAL.
            if (style.id == EditorReleaser.TYPE_SPECIAL) {
                inputText.setSingleLine(false);
            } else if (style.singleLine) {
                inputText.setSingleLine(true);
            } else {
                inputText.setSingleLine(false);
            }
            String text;
            text = fixSingleLine(info.getInputTextHor(), style);

            if (!TextUtils.isEmpty(text)) {
                selectedItem.setText(text);
                setInputContent(text);
            } else {
                if (style.path.contains(sampleTag) || TextUtils.isEmpty(style.getText())
                        || style.getText().equals(getString(R.string.sub_hint))) {
                    setInputContent("");
                } else {
                    setInputContent(style.getText());
                }
                selectedItem.setText(style.getText());
            }
        }
    }

    /**
     * Clears the selection on the timeline, the canvas and the list, and disables edit and delete.
     */
    private void clearSelection() {
        resetSelection();
        thumbNailLines.clearSelection();
        if (frameHelper != null) {
            frameHelper.invalidate();
        }
        scrollAdapter.setChecked(-1);
        updateAiButton();
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);
    }

    /**
     * Recognition is usable only when supported, the server has not failed, no result has been
     * taken yet, and it has not been disabled.
     */
    private boolean canUseAi() {
        return SubtitleHelper.isAiSupported()
                && !autoServerError
                && aiAvailable
                && !aiDisabled;
    }

    private void refreshDrawRect() {
        resetDrawRect(false);
    }

    private void hideDrawRect() {
        drawRect.setShowControl(false);
        drawRect.setVisibleUI(false);
    }

    /**
     * changed true draws the caption's points directly, after a property edit. false follows the
     * animated frame at the playhead unless skipRedraw is set; skipRedraw is cleared after that
     * one call.
     */
    private void resetDrawRect(boolean changed) {
        if (selectedItem != null) {
            drawRect.setAngle(selectedItem.getRotateAngle());
            if (changed) {
                drawRect.setDrawRect(selectedItem.getCaptionObject().getListPoint());
            } else {
                if (!skipRedraw) {
                    IFrameParam frameParam = applyFrameParam(selectedItem, player.getCurrentPosition());
                    if (frameParam == null) {
                        drawRect.setDrawRect(selectedItem.getCaptionObject().getListPoint());
                    } else if (frameParam.getScale() < minScale) {
                        drawRect.setDrawRect(selectedItem.getCaptionObject().getListPoint());
                    } else {
                        drawRect.setDrawRect(frameParam.getList());
                    }
                }
                skipRedraw = false;
            }
        } else {
            Log.e(logTag, "onResetDrawRect: mCurrentInfo is null ... ");
        }
    }

    /**
     * Saves selectedItem, which must not be null; onSaveChange checks this. The watcher stops and
     * the keyboard listener is removed first, so the closing editor does not write into the
     * caption.
     */
    private void saveEdit() {
        DialogHelper.showLoadingRes(context, R.string.isloading);
        textWatcherActive = false;
        thumbNailLines.updateItemText(selectedItem.getId(), selectedItem.getText());
        detachLayoutListener();
        InputUtls.hideKeyboard(inputText);
        saveEditImp();

        if (applyToAll) {
            applyToOthers(selectedItem);
        }
        // The saved caption stays selected at the current position.
        selectedId = selectedItem.getId();
        updateSelection(player.getCurrentPosition());
        editingId = -1;
    }

    private void saveEditImp() {
        if (addingMode) {
            // Adding 50 undoes the 50 ms offset from onAddImp: a start of 9950 seeks to 10000.
            int current = (int) selectedItem.getStart() + 50;
            addingMode = false;
            pausePlayer();
            onSaveInfo(false, true);
            // The saved caption becomes the source for the copy button.
            backupInfo = selectedItem.clone();
            thumbNailLines.updateItemRange(selectedItem.getId(), (int) selectedItem.getStart(),
                    (int) selectedItem.getEnd());
            if (containsInfo(selectedItem.getId())) {
                thumbNailLines.updateItemText(selectedItem.getId(), selectedItem.getText());
            } else {
                thumbNailLines.removeItem(selectedItem.getId());
            }

            resetAddState();
            player.seekTo(current);
            seekAndUpdate(current);
        } else {
            onSaveInfo(false, true);
            backupInfo = selectedItem.clone();
            videoView.refresh();
            updateTimeText(player.getCurrentPosition());
        }
        updateCopyButton();
        resetInputUi();
        DialogHelper.dismissLoadingDialog();
    }

    /**
     * Hides the rectangle and saves. resetEdit also ends the timeline's edit state.
     */
    private void onSaveInfo(boolean resetEdit, boolean saveChanges) {
        hideDrawRect();
        saveInfo(saveChanges);
        if (resetEdit) {
            thumbNailLines.resetEdit();
        }
    }

    /**
     * Moves to the end of the timeline once playback is complete.
     */
    private void onPlayComplete() {
        // Moves the timeline to its end. Adding is disabled there, which matches checkAddTime
        // refusing times this close to the end.
        scrollTo((int) thumbNailLines.getThumbWidth());
        updateProgress(durationMs, false);
        playerStateView.setImageResource(R.drawable.edit_music_play);
        addButton.setEnabled(false);
    }

    /**
     * Line breaks are removed before conversion. null or empty input gives null.
     */
    private String toVerticalText(String text) {
        if (!TextUtils.isEmpty(text)) {
            return TextProcessor.toVertical(text.replace("\n", ""));
        }
        return null;
    }

    private void updateSelection(int t) {
        updateSelectionImp(t, indexOfInfo(selectedId));
    }

    /**
     * Leaves edit mode and stores the current animation on the item.
     *
     * @return the animation
     */
    private CaptionAnimation applyAnimation() {
        // Stores the rectangle's points, the canvas size and the animation from the panel, sized
        // to the caption's display rectangle, then takes the caption out of edit mode.
        drawRect.setVisibleUI(false);
        selectedItem.setList(drawRect.getCloneList());
        RectF rectF = selectedItem.getCaptionObject().getCaptionDisplayRectF();
        CaptionAnimation captionAnimation = animPanel.createAnimation(rectF);
        selectedItem.setAnimType(captionAnimation, animPanel.getInId(), animPanel.getOutId());
        selectedItem.setParent(canvasWidth, canvasHeight);
        selectedItem.getCaptionObject().quitEditCaptionMode(true);
        return captionAnimation;
    }

    /**
     * @param selectedPos index of the item to prefer at time t
     */
    private void updateSelectionImp(int t, int selectedPos) {
        // Steps run in order: the frame position updates, a range drag (suppressUpdates) stops
        // here, the add button is refreshed unless the user is playing, an open edit (pendingEdit)
        // stops here, and then the caption at t is selected or the selection is cleared.
        WordInfo info;
        info = (WordInfo) TimeUtils.findInfoAt(itemList, t, selectedPos);
        if (frameHelper != null && !drawRect.drawActive) {
            frameHelper.onPosition(t, info);
        }
        if (suppressUpdates) {
            return;
        }
        if (!userPlaying) {
            addButton.setEnabled(!isAddDisabled(t));
        }

        if (pendingEdit && !drawRect.drawActive) {
            return;
        }
        if (info != null) {
            // A caption is selected only when it differs and nothing is being edited.
            if ((info.getId() != selectedId) && (editingId == -1)) {
                selectInfo(info);
            }
            deleteButton.setEnabled(true);
            editButton.setEnabled(true);
        } else {
            clearSelection();
        }
    }

    /**
     * Applies the changed properties of the edited item to all other items.
     */
    private void applyToOthers(WordInfo sysBackup) {
        // Copies the edited caption's changed property groups to every other caption, then
        // re-renders and rebuilds the frames of each. Flags and positionIndex are cleared
        // afterwards.
        for (int i = 0, size = itemList.size(); i < size; i++) {
            WordInfo selectWord = itemList.get(i);
            if (selectWord == null || selectWord.getId() != sysBackup.getId()) {
                // If the source style is unknown, the loop stops.
                MaterialItem style = EditorReleaser.getInstance().findStyle(sysBackup.getStyleId());
                if (style == null) {
                    break;
                }
                boolean updated = false;
                // A style change also recomputes the text, using the same text rules as applyText.
                if (styleChanged) {
                    selectWord.setStyleId(style.id);
                    selectWord.setIcon(style.icon);
                    setCommonStyle(style, selectWord);
                    if (style.isVertical) {
                        if (!TextUtils.isEmpty(selectWord.getInputTextHor())) {
                            selectWord.setText(selectWord.getInputTextVer());
                        } else {
                            selectWord.setText(toVerticalText(style.getText()));
                        }
                    } else {
                        String text = fixSingleLine(selectWord.getInputTextHor(), style);
                        if (!TextUtils.isEmpty(text)) {
                            selectWord.setText(text);
                        } else {
                            selectWord.setText(style.getText());
                        }
                    }
                    updated = true;
                }
                if (colorChanged) {
                    selectWord.setInputTextColor(sysBackup.getInputTextColor());
                    selectWord.setInputTextColorAlpha(sysBackup.getInputTextColorAlpha());
                    updated = true;
                } else {
                    if (selectWord.getInputTextColor() == noneValue) {
                        selectWord.setInputTextColor(style.getTextColor());
                        updated = true;
                    }
                }
                if (strokeChanged) {
                    selectWord.setBackground(sysBackup.getBackground());
                    selectWord.setStrokeColor(sysBackup.getStrokeColor());
                    selectWord.setShadowColor(sysBackup.getShadowColor());
                    selectWord.setInputTextStrokeAlpha(sysBackup.getInputTextStrokeAlpha());
                    selectWord.setInputTextStrokeWidth(sysBackup.getInputTextStrokeWidth());
                    updated = true;
                }
                if (textFlagChanged) {
                    selectWord.setBold(sysBackup.isBold());
                    selectWord.setItalic(sysBackup.isItalic());
                    selectWord.setShadow(sysBackup.isShadow());
                    selectWord.setTtfLocalPath(sysBackup.getTtfLocalPath());
                    updated = true;
                }
                if (disfChanged) {
                    selectWord.setDisf(sysBackup.getDisf());
                    updated = true;
                }
                if (centerChanged) {
                    if (positionIndex != -1) {
                        RectF rectF = selectWord.getCaptionObject().getCaptionDisplayRectF();
                        PointF by = positionHelper.anchorFor(rectF, positionIndex);
                        selectWord.getCaptionObject().setCenter(by);
                        updated = true;
                    }
                }
                if (updated) {
                    try {
                        // The position is kept unless the animation or the centre changed.
                        selectWord.getCaptionObject().apply(!animChanged && !centerChanged);
                        selectWord.setList(selectWord.getCaptionObject().getListPoint());
                        selectWord.onBackup();
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }

                // A new animation is built from the panel for each caption's own rectangle; a
                // centre change rebuilds the caption's existing animation for its new rectangle.
                if (animChanged) {
                    CaptionAnimation cAnim = animPanel.createAnimation(
                            selectWord.getCaptionObject().getCaptionDisplayRectF());
                    int inID = animPanel.getInId();
                    int outID = animPanel.getOutId();
                    selectWord.setAnimType(cAnim, inID, outID);
                    selectWord.getCaptionObject().updateCaption(virtualVideo);
                    frameHelper.buildFrames(selectWord);
                } else if (centerChanged) {
                    int inID = selectWord.getInID();
                    int outID = selectWord.getOutID();
                    CaptionAnimation cAnim = animPanel.buildAnimation(
                            selectWord.getCaptionObject().getCaptionDisplayRectF(), inID, outID);
                    selectWord.setAnimType(cAnim, inID, outID);
                    selectWord.getCaptionObject().updateCaption(virtualVideo);
                    frameHelper.buildFrames(selectWord);
                }
            }
        }
        frameHelper.setList(itemList);
        frameHelper.invalidate();

        resetChangeFlags();
        positionIndex = -1;
    }

    private void scrollTo(int p) {
        scrollView.scrollToX(p, false);
    }

    /**
     * Discards all changes, clears the canvas and goes back.
     */
    private void exitWithoutChange() {
        onExit(false);
        canvasLayout.removeAllViews();
        player.onBack();
    }

    /**
     * Asks before discarding. Keeping only notifies the host. Discarding removes every caption
     * from the video, reloads the list, puts the backups back on the video and into
     * EditDataManager, exits, and reports 1 to an EditCallback if one is set.
     */
    private void showCancelDialog() {
        DialogHelper.createDialog(getHostActivity(), context.getString(R.string.dialog_tips),
                context.getString(R.string.cancel_all_changed), context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((VideoEditActivity) getHostActivity()).onSubtitleMenuClosed();
                    }
                }, context.getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logEvent("", "cancel", "", "",
                                "", "", "", "");
                        dialog.dismiss();
                        aiAvailable = true;

                        if (selectedItem != null) {
                            removeCaptionObject(selectedItem.getCaptionObject());
                            selectedItem = null;
                        }
                        for (WordInfo info : itemList) {
                            info.getCaptionObject().quitEditCaptionMode(false);
                            info.getCaptionObject().removeCaption();
                        }
                        loadData(false);
                        for (WordInfo backup : backupItemList) {
                            try {
                                backup.getCaptionObject().setVirtualVideo(virtualVideo, videoView);
                                backup.getCaptionObject().quitEditCaptionMode(true);
                            } catch (InvalidArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                        EditDataManager.getInstance().setWordInfoList(backupItemList);
                        onExit(false);
                        if (activityCallback != null) {
                            activityCallback.onResult(1);
                        }
                        player.onBack();
                    }
                },
                false, null).show();
    }

    /**
     * Copying is possible only after a caption has been saved in this session.
     */
    private void updateCopyButton() {
        copyButton.setEnabled(backupInfo != null);
    }

    /**
     * Shows the edit menu.
     *
     * @param downloaded true if the style is ready to use
     * @param isNew      true to apply the style's defaults to the item
     * @param isAdd      true when a new item is being added
     */
    private void showEditMenu(boolean downloaded, boolean isNew, boolean isAdd) {
        // Only one watcher stays registered, because it is removed before being added.
        attachLayoutListener();
        textWatcherActive = true;

        // Playback pauses only when no caption is open for editing.
        if (player != null && editingId == -1) {
            pausePlayer();
        }
        int inputId = R.id.subtitle_input;
        findView(inputId).setOnClickListener(menuClickListener);
        findView(R.id.subtitle_function).setOnClickListener(menuClickListener);
        findView(R.id.subtitle_anim).setOnClickListener(menuClickListener);
        findView(R.id.subtitle_font).setOnClickListener(menuClickListener);
        findView(R.id.subtitle_position).setOnClickListener(menuClickListener);
        int styleId = R.id.subtitle_style;
        findView(styleId).setOnClickListener(menuClickListener);
        if (selectedItem != null) {
            if (animPanel != null) {
                animPanel.setAnimIds(selectedItem.getInID(), selectedItem.getOutID());
            }
        }
        if (activityListener != null) {
            activityListener.setMenuEnabled(false);
        }
        subtitleAddLayout.setVisibility(View.GONE);
        editMenuLayout.setVisibility(View.VISIBLE);
        if (isAdd) {
            showInputDelayed();
        }
        // When the style is not downloaded, MSG_UPDATE_STYLE applies it 500 ms later with position
        // 0.
        if (downloaded) {
            initItemWord(isNew);
        } else {
            uiHandler.removeMessages(MSG_UPDATE_STYLE);
            uiHandler.sendEmptyMessageDelayed(MSG_UPDATE_STYLE, 500L);
        }
        inputText.removeTextChangedListener(textWatcher);
        inputText.addTextChangedListener(textWatcher);
        // Adding checks the input tab and opens the style panel; editing checks the style tab.
        RadioButton rb = (RadioButton) findView(!isAdd ? styleId : inputId);
        rb.setChecked(true);
        if (isAdd) {
            onMenuClick(styleId);
        }
    }

    /**
     * Only disables the AI button; other code enables it again.
     */
    private void updateAiButton() {
        if (!canUseAi()) {
            aiButton.setEnabled(false);
        }
    }

    /**
     * Applies the style at a position on the current page. With no caption, it starts an add and
     * uses the new selectedItem; if the add was refused, it stops. A style that is not downloaded
     * starts downloading, and onItemDownloaded applies it later.
     */
    private void applyDataStyle(int frontSelectPos, WordInfo info) {
        if (dataPageAdapter == null) {
            return;
        }
        MaterialItem item = (MaterialItem) dataPageAdapter.getItem(currentPageIndex, frontSelectPos);
        if (item == null) {
            return;
        }
        if (info == null) {
            onAddClick();
            info = selectedItem;
        }
        if (info == null) {
            return;
        }
        selectedItem.setSortId(currentSortId);
        info.setIcon(item.icon);
        // The style's sample text is set to the hint.
        item.setText(getString(R.string.sub_hint));
        if (item.downloaded) {
            info.setStyleId(item.id);
            selectedItem.setRotateAngle(info.getRotateAngle());
            setCommonStyle(item, selectedItem);

            setTextChangeEnabled(false);
            // Type 0 styles get their text through applyText; other styles keep the typed text.
            if (item.type == 0) {
                applyText(item, info);
                int inTextColor = selectedItem.getInputTextColor() == noneValue
                        ? item.getTextColor() : selectedItem.getInputTextColor();
                selectedItem.setTextColor(inTextColor);
            } else {
                selectedItem.setText(info.getInputText());
            }
            setTextChangeEnabled(true);
            resetDrawRect(true);
            drawRect.setShowControl(true);
            drawRect.setVisibleUI(true);
        } else {
            dataPageAdapter.downloadItem(currentPageIndex, frontSelectPos);
        }
    }

    /**
     * Linear search by id.
     */
    private boolean containsInfo(int infoId) {
        boolean found = false;
        for (int j = 0; j < itemList.size(); j++) {
            if (itemList.get(j).getId() == infoId) {
                found = true;
                break;
            }
        }
        return found;
    }

    private void onMenuClick(int where) {
        hideAllMenus();
        if (where == R.id.subtitle_input) {
            logEvent(actionType + "_button_clicked", "try", "input", "",
                    "", "", "", "");
            showInputDelayed();
        } else if (where == R.id.subtitle_style) {
            logEvent(actionType + "_button_clicked", "try", "style", "",
                    "", "", "", "");
            // Opening the style tab counts as a style change, so applying to all copies the style
            // even when none was picked.
            styleChanged = true;
            if (ttfPicker != null) {
                ttfPicker.hide();
            }
            findView(R.id.txtLineStyle).setVisibility(View.VISIBLE);
            styleLayout.setVisibility(View.VISIBLE);
            hideInput();
        } else if (where == R.id.subtitle_font) {
            logEvent(actionType + "_button_clicked", "try", "font", "",
                    "", "", "", "");
            findView(R.id.txtLineFont).setVisibility(View.VISIBLE);
            fontLayout.setVisibility(View.VISIBLE);
            ttfPicker.show();
            // The font list checks the caption's current font, or resets when the caption uses the
            // style's font.
            if (selectedItem != null) {
                String currTtf = selectedItem.getTtfLocalPath();
                if (!TextUtils.isEmpty(currTtf)) {
                    int size = ttfPicker.adapter.getCount();
                    for (int j = 0; j < size; j++) {
                        String ttfPath = ttfPicker.adapter.getItem(j).localPath;
                        if (!TextUtils.isEmpty(ttfPath) && ttfPath.equals(currTtf)) {
                            ttfPicker.adapter.setChecked(j);
                            break;
                        }
                    }
                } else {
                    ttfPicker.resetSelection();
                }
            }
            hideInput();
        } else if (where == R.id.subtitle_anim) {
            logEvent(actionType + "_button_clicked", "try", "animation", "",
                    "", "", "", "");
            ttfPicker.hide();
            findView(R.id.txtLineAnim).setVisibility(View.VISIBLE);
            animLayout.setVisibility(View.VISIBLE);
            if (selectedItem != null) {
                animPanel.setAnimIds(selectedItem.getInID(), selectedItem.getOutID());
            }
            hideInput();
        } else if (where == R.id.subtitle_position) {
            logEvent(actionType + "_button_clicked", "try", "position", "",
                    "", "", "", "");
            findView(R.id.txtLineAlign).setVisibility(View.VISIBLE);
            positionLayout.setVisibility(View.VISIBLE);
            hideInput();
        } else if (where == R.id.subtitle_function) {
            logEvent(actionType + "_button_clicked", "try", "color", "",
                    "", "", "", "");
            // Opening this tab counts as a colour change.
            colorChanged = true;
            findView(R.id.txtLineColor).setVisibility(View.VISIBLE);
            functionLayout.setVisibility(View.VISIBLE);
            if (selectedItem != null) {
                functionPanel.setBold(selectedItem.isBold());
                functionPanel.setItalic(selectedItem.isItalic());
                functionPanel.setTextAlpha(selectedItem.getInputTextColorAlpha());
                functionPanel.setStrokeWidth(selectedItem.getTextStrokeWidth());
                functionPanel.setTextColor(selectedItem.getInputTextColor());
                functionPanel.setStrokeColor(selectedItem.getStrokeColor());
                functionPanel.setShadowColor(selectedItem.getShadowColor());
            }
            hideInput();
        }
    }

    /**
     * Does nothing while adding.
     */
    private void updateButtons(WordInfo mSelectedSubInfo) {
        if (!addingMode) {
            if (mSelectedSubInfo != null) {
                editButton.setEnabled(true);
                deleteButton.setEnabled(true);
                thumbNailLines.setCurrentById(mSelectedSubInfo.getId());
            } else {
                updateAiButton();
                deleteButton.setEnabled(false);
                editButton.setEnabled(false);
            }
        }
    }

    /**
     * Ends adding and keeps the range set on the timeline.
     */
    private void cancelAdd() {
        if (selectedItem == null) {
            return;
        }
        addingMode = false;
        pausePlayer();

        // The range is read back from the timeline, because the user may have dragged its handles.
        int[] inout = thumbNailLines.getRange(selectedItem.getId());
        if (inout != null) {
            selectedItem.setTimelineRange(inout[0], inout[1]);
        }
        onSaveInfo(false, false);
        int end = (int) selectedItem.getEnd();
        thumbNailLines.updateItemRange(selectedItem.getId(), (int) selectedItem.getStart(), end);
        // Ending the add saves the caption without closing its timeline edit.
        if (containsInfo(selectedItem.getId())) {
            thumbNailLines.updateItemText(selectedItem.getId(), selectedItem.getText());
        } else {
            thumbNailLines.removeItem(selectedItem.getId());
        }
    }

    public void playAnimation() {
        previewAnimation(animAtStart);
    }

    /**
     * Recognition is also offered only when scenes exist and the helper finds speech in them.
     */
    @Override
    boolean isAiEnabled() {
        if (canUseAi()) {
            if (scenes != null && scenes.size() > 0) {
                return ((SubtitleHelper) editorHelper).hasSpeech(scenes);
            }
        }
        return false;
    }

    @Override
    IntentFilter createActionFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_ttf");
        intentFilter.addAction("Caption_download_success");
        intentFilter.addAction("at least 1 downloading");
        return intentFilter;
    }

    @Override
    SubtitleAdapter createAdapter() {
        return new SubtitleAdapter();
    }

    /**
     * Connects the timeline and scroll view to the listeners of this panel.
     */
    @Override
    void setupExtra() {
        thumbNailLines.setOnMoveThumbLineListener(moveThumbListener);
        scrollView.addScrollListener(seekBarListener);
        scrollView.setViewTouchListener(viewTouchListener);
        thumbNailLines.setSubtitleThumbNailListener(subtitleThumbListener);
    }

    /**
     * Returns the buttons and list to the plain selection state.
     */
    void resetAddState() {
        if (activityListener != null) {
            activityListener.setMenuEnabled(true);
        }
        editButton.setEnabled(false);
        addButton.setText(R.string.add_text);
        updateAiButton();
        BaseRVAdapter adapter = scrollAdapter;
        ((SubtitleAdapter) adapter).addAll(itemList, adapter.getChecked());
    }

    /**
     * Runs speech recognition over the scenes. A network check, non-empty scenes and a cancelable
     * loading dialog come first. Results add one caption per line and disable recognition. The
     * server error disables it for the process. "Cancel AI" leaves it available. The no-audio
     * prompt sets noAudioFlag; any other error disables it.
     */
    @Override
    void onAiClick() {
        GuideTip.dismissAll();
        if (CoreUtils.checkNetworkInfo(getContext()) == 0) {
            showToastRes(R.string.please_check_network);
            return;
        }
        if (sceneProvider == null || scenes == null || scenes.size() <= 0) {
            showToastRes(R.string.auto_recognition_failed);
            return;
        }
        aiCancelled = false;
        DialogHelper.showLoadingRes(getContext(), R.string.auto_recognition_ing)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        aiCancelled = true;
                        editorHelper.cancelRecognition();
                    }
                });
        pausePlayer();
        ((SubtitleHelper) editorHelper).recognize(getContext(), scenes, new SubtitleHelper.SearchCallback() {
            @Override
            public void onResult(List<FindText.TextInfo> subList, String error) {
                // A result arriving after cancel or deactivation is dropped.
                if (!active || aiCancelled) {
                    return;
                }
                if (subList != null && subList.size() > 0) {
                    aiAvailable = false;
                    updateAiButton();
                    for (int i = 0, size = subList.size(); i < size; i++) {
                        addAiSubtitle(subList.get(i));
                    }
                    DialogHelper.dismissLoadingDialog();
                    ((SubtitleAdapter) scrollAdapter).addAll(itemList, -1);
                } else {
                    DialogHelper.dismissLoadingDialog();
                    if (!TextUtils.isEmpty(error)) {
                        if (TextUtils.equals(context.getString(R.string.auto_server_error), error)) {
                            autoServerError = true;
                        }
                        showToast(error);
                        if (!"Cancel AI".equals(error)) {
                            if (getString(R.string.prompt_none_audio).equals(error)) {
                                noAudioFlag = true;
                            } else {
                                aiAvailable = false;
                            }
                        }
                        updateAiButton();
                    } else {
                        showToastRes(R.string.auto_recognition_failed);
                    }
                }
            }
        });
    }

    @Override
    void onAddClick() {
        actionType = addAction;
        logEvent("add_button_clicked", "try", "", "", "", "",
                "", "add menu opened");
        drawRect.drawActive = false;
        editingId = -1;
        reloadSelection = true;
        resetRetryCount();
        if (playAllowed) {
            onAddImp(null);
        }
        ((VideoEditActivity) getHostActivity()).dismissPopups();
    }

    @Override
    protected void onLeftClick() {
        // A checked caption is unselected before the back handling.
        if (scrollAdapter.getChecked() >= 0) {
            resetAddState();
            resetSelection();
            pausePlayer();
        }
        onBackClicked();
    }

    @Override
    public void onRightClick() {
        logEvent("", "select", "", "", "",
                "", "", "");
        pausePlayer();
        // An open edit is saved before exit.
        if (drawRect.drawActive) {
            pendingInfo = null;
            finishEdit();
        }
        if (scrollAdapter.getChecked() >= 0) {
            resetAddState();
            scrollAdapter.setChecked(-1);
        }
        onExit(true);
        // onExit kept the saved captions. Each caption's backup is restored before the list is
        // stored.
        for (int i = 0; i < itemList.size(); i++) {
            itemList.get(i).restoreBackup();
        }
        EditDataManager.getInstance().setWordInfoList(itemList);
        canvasLayout.removeAllViews();
        editingId = -1;
        drawRect.drawActive = false;
        player.onSure();
    }

    @Override
    void onDeleteClick() {
        logEvent("delete_button_clicked", "try", "", "", "", "",
                "", "edit menu opened");
        // After deleting, recognition becomes available again if no recognized caption is left.
        if (selectedItem != null) {
            deleteInfo(selectedItem.getId());
        }
        int size = itemList.size();
        boolean hasAi = false;
        for (int i = 0; i < size; i++) {
            if (itemList.get(i).isTencentAI()) {
                hasAi = true;
                break;
            }
        }
        if (!hasAi) {
            aiAvailable = SubtitleHelper.isAiSupported();
            refreshAiState();
        }
        resetAddState();
        resetSelection();
        updateSelection(player.getCurrentPosition());
    }

    @Override
    void onDownloadingChanged(boolean downloading) {
        this.downloading = downloading;
    }

    @Override
    void onSeekTo(int currentTime, WordInfo selectedInfo) {
        // The playhead is moved to a position getSeekablePosition allows for the caption, before
        // editing opens.
        int position = player.getCurrentPosition();
        int seeAble = getSeekablePosition(position, selectedInfo);
        if (position != seeAble) {
            player.seekTo(seeAble);
            scrollToTime(seeAble, false);
        }
        setPlayIcon(R.drawable.edit_music_play);
        thumbNailLines.showCurrent(selectedId);
        drawRect.setIsCanvasEditBtn(false);
        editCurrent();
    }

    /**
     * Read by initData, so it must be set before the view is created.
     */
    public void setAutoAdd() {
        autoAddPending = true;
    }

    @Override
    void onEditClick() {
        actionType = editAction;
        logEvent("edit_button_clicked", "try", "", "", "", "", "", "edit menu opened");
        // When the rectangle is already in use, only the menus switch and the keyboard opens.
        if (drawRect.drawActive) {
            reloadSelection = true;
            drawRect.setIsCanvasEditBtn(false);
            subtitleAddLayout.setVisibility(View.GONE);
            editMenuLayout.setVisibility(View.VISIBLE);
            showInputDelayed();
        } else {
            editCurrent();
        }
        ((VideoEditActivity) getHostActivity()).dismissPopups();
    }

    /**
     * Read by initViews, so it must be set before the view is created.
     */
    public void setRestore(boolean restore) {
        restoreFlag = restore;
    }

    /** Back inside the panel: the caption being edited or added is dropped. */
    void cancelCurrentEdit() {
        hasInitialText = false;
        pendingEdit = false;
        // An automatic add session with nothing changed leaves the panel entirely.
        if (autoAddPending && !rangeChanged
                && ListUtils.isSame(itemList, EditDataManager.getInstance().getWordInfoList())) {
            addingMode = false;
            exitWithoutChange();
        } else {
            cancelEdit();
            // The checked caption is rendered again and becomes the selected caption.
            WordInfo info = getCheckedInfo();
            if (info != null) {
                info.getCaptionObject().updateCaption(virtualVideo);
                selectedItem = info;
                thumbNailLines.setCurrentById(info.getId());
            }
            addingMode = false;
        }
        editMenuLayout.setVisibility(View.GONE);
        checkSelection();
    }

    public void setEditCallback(VideoEditAloneActivity.EditCallback callback) {
        this.activityCallback = callback;
    }

    /**
     * The scenes are read once, when the provider is set.
     */
    public void setSceneProvider(@NonNull SceneProvider provider) {
        this.sceneProvider = provider;
        scenes = provider.getScenes();
    }

    @Override
    void scrollToTime(int currentTime, boolean fromUser) {
        scrollTo(timeToScrollX(currentTime));
        updateProgress(currentTime, fromUser);
    }

    @Override
    void onItemDownloaded(int subStylePos) {
        // Applies a downloaded style only while the edit menu is open; -1 is ignored.
        if (-1 != subStylePos && editMenuLayout.getVisibility() == View.VISIBLE) {
            if (selectedItem != null) {
                MaterialItem item = (MaterialItem) dataPageAdapter.getItem(currentPageIndex, subStylePos);
                if (item != null) {
                    selectedItem.setStyleId(item.id);
                }
            }
            if (selectedItem != null) {
                initItemWord(false);
                applyDataStyle(subStylePos, selectedItem);
                if (!overlayAttached) {
                    attachLayoutListener();
                }
            } else {
                Log.e(logTag, "onStyleItemDownloaded: mCurrentInfo  is null ");
            }
        }
    }

    /**
     * Must be set before attachLayoutListener, otherwise no keyboard listener is created. Returns
     * this for chaining.
     */
    public SubtitleFragment setAnchorView(View view) {
        anchorView = view;
        return this;
    }

    public void disableAi() {
        aiDisabled = true;
    }

    public void setSlideEnabled(boolean b) {
        slideEnabled = b;
    }

    @Override
    void onTtfSelected(String ttfPath) {
        // A font applies only while the font panel is open. skipRedraw keeps the current
        // rectangle.
        if (selectedItem != null && fontLayout.getVisibility() == View.VISIBLE) {
            selectedItem.setInputTTF(ttfPath);
            skipRedraw = true;
            refreshDrawRect();
        }
    }

    public void setPlayIcon(int res) {
        if (playerStateView != null) {
            playerStateView.setImageResource(res);
        }
    }

    public void setTextChangeEnabled(boolean b) {
        textChangeEnabled = b;
    }

    public void setMoveItemEnabled(boolean b) {
        moveItemEnabled = b;
    }

    public void showPlayIcon() {
        setPlayIcon(R.drawable.edit_music_play);
    }

    public void setPlayButtonVisible(boolean visible) {
        playButtonVisible = visible;
        if (playerStateView != null) {
            playerStateView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logTag = "SubtitleFragment";
        // The arguments must exist, as newInstance sets them. The resource-type URL comes from the
        // SDK configuration.
        Bundle args = getArguments();
        resTypeUrl = SdkEntry.getSdkService().getUIConfig().mResTypeUrl;
        subUrl = args.getString("param_subUrl");
        ttfUrl = args.getString("param_ttfurl");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The scroll listeners use the player's position until the timeline is scrolled.
        dirty = false;
        rootView = inflater.inflate(R.layout.fragment_subtitle_layout, container,
                false);
        editActivity = (VideoEditActivity) getHostActivity();
        componentName = "text";
        editorHelper = new SubtitleHelper(getContext());

        // The panel starts at the player's position.
        initialPosition = player.getCurrentPosition();
        selectedItem = null;

        alignSwitch = (TextView) rootView.findViewById(R.id.btnSwitchAlign);
        moveSwitch = (TextView) rootView.findViewById(R.id.btnSwitchMove);
        alignSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchPositionMode(true, false);
            }
        });
        moveSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchPositionMode(false, true);
            }
        });
        // The position panel opens in align mode.
        switchPositionMode(true, false);
        findView(R.id.llMoveBarBottom).setVisibility(View.GONE);
        findView(R.id.llAlignBarBottom).setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timelineReady = false;
        if (thumbNailLines != null) {
            thumbNailLines.recycle(true);
        }

        // Removes every pending callback, including previewEndTask and showInputTask.
        uiHandler.removeCallbacksAndMessages(null);
        animPanel = null;
        rootView = null;
    }

    @Override
    public void onDestroyView() {
        // A pending add is dropped, and scroll callbacks stop before the view is released.
        uiHandler.removeMessages(MSG_ADD);
        menuGroup.setOnCheckedChangeListener(null);

        scrollView.removeScrollListener(seekBarListener);
        scrollView.setViewTouchListener(null);
        super.onDestroyView();
        detachLayoutListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        showPlayIcon();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (selectedItem != null) {
            selectedItem.getCaptionObject().onResume();
        }

        // Recognition becomes available again after a no-audio result.
        if (noAudioFlag) {
            aiAvailable = true;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        timestamp = Calendar.getInstance().getTimeInMillis();
        copyButton = findView(R.id.btn_copy_item);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetRetryCount();
                onAddImp(backupInfo);
            }
        });
        resetRetryCount();
        updateCopyButton();
        // initViews must run before initData, and frameHelper needs the drawRect that initData
        // creates.
        initViews();
        initData();
        addButton.setText(R.string.add_text);

        frameHelper = new FrameHelper(canvasLayout.getWidth(), canvasLayout.getHeight(), drawRect);
        frameHelper.setList(itemList);
        scrollView.setPreScrollX(timeToScrollX(initialPosition));
        updateProgress(initialPosition, false);
        // Runs after layout, so the timeline items are built once the scroll view has its size.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                previewSubtitleLine.setVisibility(View.GONE);
                refreshThumbLines();
            }
        });
    }

    /**
     * Selection is updated before scrolling.
     */
    void seekAndUpdate(int t) {
        updateSelection(t);
        scrollToTime(t, false);
    }

    @Override
    public int handleBack() {
        // -1 blocks back during a preview or while the apply popup is open.
        if (previewActive) {
            return -1;
        }
        if (confirmPopup != null) {
            return -1;
        }
        if (animPanel != null) {
            animPanel.release();
        }
        ((VideoEditActivity) getHostActivity()).dismissPopups();
        return super.handleBack();
    }

    /**
     * Supplies the scenes used for recognition and the no-audio check.
     */
    public interface SceneProvider {
        List<Scene> getScenes();
    }

    // ---- ae: the music album's text tab ----

    /** Whether the panel's bottom menu shows: newInstance's goneBottomMenu, set later. */
    public void setBottomMenuVisible(boolean visible) {
        // Stored inverted, under newInstance's key; the arguments must exist.
        getArguments().putBoolean("param_gone_bottom_menu", !visible);
    }

    /** A new caption session opens without restoring an earlier edit. */
    public void setNewSession(boolean newSession) {
        // A new session turns restore off.
        setRestore(!newSession);
    }
}
