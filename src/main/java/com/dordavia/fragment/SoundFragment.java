/*
 * Runs the sound-effect editing screen inside the video editor. It loads the shared sound list
 * from EditDataManager, shows each entry as a draggable span on a ThumbNailLines timeline and as
 * an item in a horizontal SoundAdapter list, and writes edits back to EditDataManager. Timeline
 * scrolling, span dragging, list taps and player progress callbacks all lead into updateSelection,
 * which picks the sound under the current time and enables the delete and volume buttons. Adding
 * goes through startAddSound, using either an embedded SoundSelectionFragment or
 * MoreMusicActivity, and both routes end in onActivityResult, which inserts the new sound. The
 * mode field and the add button's text together track whether the screen is idle, adding or
 * editing, finishEdit returns both to idle, and closeSoundEditor leaves the screen, either keeping
 * the edits or restoring the snapshot taken by layouRun.
 */
package com.dordavia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dordavia.EditDataManager;
import com.dordavia.EventReporter;
import com.dordavia.MoreMusicActivity;
import com.dordavia.PlayerController;
import com.dordavia.R;
import com.dordavia.VideoEditActivity;
import com.dordavia.adapter.SoundAdapter;
import com.dordavia.catalog.MusicPicker;
import com.dordavia.layoutmanager.WrapContentLinearLayoutManager;
import com.dordavia.listener.OnItemClickListener;
import com.dordavia.listener.SceneListProvider;
import com.dordavia.model.AudioMusicInfo;
import com.dordavia.model.EventRecord;
import com.dordavia.model.SoundInfo;
import com.dordavia.ui.SubInfo;
import com.dordavia.ui.SubtitleThumbNailListener;
import com.dordavia.ui.edit.ThumbNailLines;
import com.dordavia.utils.DialogHelper;
import com.dordavia.utils.TimeFormatter;
import com.dordavia.utils.TimeUtils;
import com.dordavia.videoeditor.widgets.TimelineHorizontalScrollView;
import com.dordavia.videoeditor.widgets.TimelineScrollListener;
import com.dordavia.videoeditor.widgets.TimelineTouchListener;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Handles clicks for the add, volume, delete and play-state views itself through onClick. The host
 * must be a PlayerController and a SceneListProvider, and for event logging a VideoEditActivity.
 */
public class SoundFragment extends TitleBarFragment implements View.OnClickListener {

    /**
     * Edit modes kept in mode. IDLE means nothing is pending, ADDING follows the insertion of a
     * new sound, and COMPLETE_STATE follows choosing a list item for editing. finishEdit saves in
     * either non-idle mode and drops back to IDLE.
     */
    private static final int COMPLETE_STATE = 2;
    private static final int ADDING = 1;
    private static final int IDLE = 0;
    /**
     * Request code shared by the MoreMusicActivity launch and the embedded selection fragment,
     * which feeds its pick into onActivityResult with this same code.
     */
    private static final int REQUEST_MUSIC_MORE = 1001;
    private TextView tvAdded;
    private RecyclerView recyclerView;
    private AppCompatButton button_add;
    private ThumbNailLines line_view;
    private TimelineHorizontalScrollView horizontalScrollView;
    private View btn_del_item;
    private AppCompatButton button_edit;
    private AppCompatButton button_del;
    private LinearLayout llTime;
    private TextView tvAddProgress;
    private TextView tv_total_duration;
    private ImageView btnFastRivs;
    private ImageView btnFastEnd;
    private Context context5;
    private TextView TitleName;
    private VirtualVideoView videoView;
    /**
     * Working list of sounds being edited. It is pushed to EditDataManager on add, delete and
     * save, and is matched to timeline spans by SoundInfo id.
     */
    private ArrayList<SoundInfo> soundList = new ArrayList<>();
    /**
     * Snapshot taken in layouRun. isUnchanged compares against it, and closeSoundEditor(false)
     * writes it back to discard the edits.
     */
    private ArrayList<SoundInfo> originalSounds = new ArrayList<>();
    private RelativeLayout layout3;
    /**
     * The sound being added or edited. saveSelectedSound writes it back into soundList by id, and
     * finishEdit sets it to null.
     */
    private SoundInfo selectedSound;
    /**
     * Set once a span has been dragged. Together with isUnchanged it decides whether leaving needs
     * the cancel dialog.
     */
    private boolean editFlag = false;
    private int mode = IDLE;
    /**
     * Starts at 1000 and is replaced by the player's duration in initSoundState. timeToPixels and
     * the fast-end button use it.
     */
    private int totalDuration = 1000;
    private VideoEditActivity editActivity;
    /**
     * Set in onViewCreated. Every logged event reports time_spent as the current time minus this
     * value.
     */
    long openTimeMillis = 0;
    private String musicKeyword;
    private String min;
    private SoundAdapter soundAdapter;
    private PlayerController videoPlayer;
    /**
     * Mix factor given to each newly inserted sound. saveSelectedSound applies it again, replacing
     * any volume set earlier through the volume panel.
     */
    private int defaultMixFactor = 50;
    /**
     * Player position when the fragment opened. It sets the first scroll and the selection after
     * layout, and startAddSound uses it while the player still reports 0.
     */
    private int savedPosition = 0;
    private View add_layout;
    private ImageView iv_player_state;
    private AppCompatButton volumeauido;
    private AudioVolumeFragment audioVolumeFragment;
    /**
     * True from initSoundState until the user touches or scrolls the timeline, or until a sound is
     * added. While it holds, startAddSound replaces a position of 0 with savedPosition.
     */
    private boolean isResetPlayer = false;
    /**
     * Receives drag and touch events from line_view. The fields here carry the latest drag range
     * from onDragging to onDragEnd.
     */
    private SubtitleThumbNailListener subtitleThumbNailListener = new SubtitleThumbNailListener() {
        int startTime, endTime;
        SoundInfo subInfo;
        boolean isOne = false;
        // start of the dragged item before the current move
        private int lastStart;
        // the dragged item has been stretched over the whole video once
        boolean isWholeSet = false;

        // Shows the time row again and seeks to the scroll position if the last drag moved the
        // player. It then commits the last start and end seen in onDragging to the dragged sound
        // and refreshes the player.
        @Override
        public void onDragEnd() {
            llTime.setVisibility(View.VISIBLE);
            if (isOne) {
                videoPlayer.seekTo(horizontalScrollView.getProgress());
                findView(R.id.arrow_left).setVisibility(View.GONE);
                findView(R.id.arrow_right).setVisibility(View.GONE);
            }
            if (videoPlayer != null) {
                videoPlayer.pause();
            }
            if (subInfo != null) {
                subInfo.setStart(startTime);
                subInfo.setEnd(endTime);
                subInfo.syncMusicLine();
            }
            videoPlayer.refresh(true);
            updateProgress(videoPlayer.getCurrentPosition());
            updateSelection(videoPlayer.getCurrentPosition());
        }

        // Called for each move of a span or its edge. When pressed thumb 2 is held the player
        // seeks to the new end, and when thumb 1 is held it seeks to the new start. The first drag
        // while isWholeSet is false stretches the matched sound from 0 to the full video duration;
        // the dragged values are applied at drag end.
        @Override
        public void onDragging(int index, int start, int end) {
            llTime.setVisibility(View.GONE);
            editFlag = true;
            // lastStart keeps the previous move's start so the arrows show direction. A start of
            // 4200 after 4000 shows the right arrow, and 3800 after 4000 shows the left one.
            lastStart = startTime;
            isOne = false;
            if (videoPlayer != null) {
                videoPlayer.pause();
                if (line_view.getPressedThumb() == 2) {
                    videoPlayer.seekTo(end);
                } else if (line_view.getPressedThumb() == 1) {
                    videoPlayer.seekTo(start);
                }
                isOne = true;
            }
            startTime = start;
            endTime = end;
            // Here index is compared with the sound id, not used as a list position. indexOfSound
            // turns it into a position in soundList, and only a result of 0 or more is used.
            int subtitlePosition = TimeUtils.indexOfSound(soundList, index);
            subInfo = null;
            if (subtitlePosition >= 0) {
                subInfo = soundList.get(subtitlePosition);
                if (subInfo != null && index == subInfo.getId() && !isWholeSet) {
                    subInfo.setStart(0);
                    subInfo.setEnd(videoPlayer.getDuration());
                    subInfo.syncMusicLine();
                    soundList.set(subtitlePosition, subInfo);
                    isWholeSet = true;
                }
            }
            if (isOne) {
                if (start > lastStart) {
                    findView(R.id.arrow_left).setVisibility(View.GONE);
                    findView(R.id.arrow_right).setVisibility(View.VISIBLE);
                } else if (start < lastStart) {
                    findView(R.id.arrow_left).setVisibility(View.VISIBLE);
                    findView(R.id.arrow_right).setVisibility(View.GONE);
                }
            }
        }

        // A touch on the line pauses playback and clears is_set_whold so updateSoundSelection runs
        // again. If an edit is open (the button reads complete), it also saves it through
        // finishEdit.
        @Override
        public void onTouchDown() {

            pausePlayback();
            is_set_whold = false;
            if (button_add.getText().toString().equals(context5.getString(R.string.complete))) {
                finishEdit();
            }
        }
    };
    /**
     * Posted from onViewCreated so it runs after the timeline has been laid out. It builds
     * originalSounds from new SoundInfo objects made from each entry, builds one SubInfo per sound
     * for line_view, selects the sound under savedPosition and puts the button back in the add
     * state.
     */
    private Runnable layouRun = new Runnable() {
        @Override
        public void run() {
            originalSounds.clear();
            ArrayList<SubInfo> lines = new ArrayList<>();
            for (SoundInfo soundInfo : soundList) {
                originalSounds.add(new SoundInfo(soundInfo));
                lines.add(new SubInfo(soundInfo.getStart(), soundInfo.getEnd(), soundInfo.getId()));
            }
            line_view.setSubInfos(lines);
            // Cleared before updateSelection so the sound under savedPosition is highlighted fresh
            // rather than matched to an old id.
            lastSoundItem = -1;
            updateSelection(savedPosition);
            soundAdapter.setSounds(soundList, tvAdded, -1);
            updateSoundCount();
            reset();
        }
    };

    private void updateSoundCount() {
        int count = soundList.size();
    }

    /**
     * True only when the button is in the add state and timeMs fails isValidSoundPosition;
     * updateSoundSelection disables the add button on true. With a 2000 ms head, a time of 1500
     * returns true, so the button is greyed out.
     */
    private boolean canAddSoundAt(int timeMs) {
        return getString(R.string.add_sound).equals(button_add.getText().toString())
                && !isValidSoundPosition(timeMs, false);
    }

    /**
     * The button text doubles as state: complete means a sound is open for editing. canAddSoundAt,
     * onAddClicked, onTouchDown and onPlayerCompletion all read it back.
     */
    private void showCompleteState() {
        button_add.setText(R.string.complete);
        btn_del_item.setEnabled(true);
        volumeauido.setEnabled(true);
    }

    /**
     * Undoes openVolumeEditor: it shows the audio layout again, removes the child fragment and
     * drops the reference so the next opening creates a new one.
     */
    private void hideVolumeFragment() {
        findView(R.id.audioLayout).setVisibility(View.VISIBLE);
        removeChildFragment(audioVolumeFragment);
        findView(R.id.audioVolumeParent).setVisibility(View.GONE);
        audioVolumeFragment = null;
        notifyEditorStart();
    }

    /**
     * Returns whether a new sound may start at timeMs; negative times count as 0. Times inside the
     * head section are rejected. So are times past head + (duration - 10 - tail - head). Example:
     * duration 60000, head 2000, tail 3000 gives a span of 60000 - 10 - 3000 - 2000 = 54990 ms.
     * When showToastOnInvalid is true, the failing rule shows its own message.
     */
    private boolean isValidSoundPosition(int timeMs, boolean showToastOnInvalid) {
        int clampedTime = Math.max(0, timeMs);
        int headDuration = EditDataManager.getInstance().getHeadDuration();
        if (clampedTime < headDuration) {
            if (showToastOnInvalid) {
                showToastRes(R.string.add_video_head_failed);
            }
            return false;
        }

        int tailDuration = EditDataManager.getInstance().getTailDuration();
        int midSectionDuration = videoPlayer.getDuration() - 10 - tailDuration;
        int availableDuration = midSectionDuration - headDuration;
        if (clampedTime > headDuration + availableDuration) {
            if (showToastOnInvalid) {
                showToastRes(R.string.add_video_end_failed);
            }
            return false;
        }

        // The third rule keeps a margin before the end of the usable span, equal to a twentieth of
        // the span and capped at 500 ms. With a span of 54990 ms, 54990 / 20 = 2749, so the margin
        // is 500 and the last allowed start is 2000 + 54990 - 500 = 56490.
        if (clampedTime > (availableDuration + headDuration)
                - Math.min(availableDuration / 20, 500)) {
            if (showToastOnInvalid) {
                showToastRes(R.string.add_video_between_failed);
            }
            return false;
        }

        return true;
    }

    /**
     * Compares soundList with the snapshot entry by entry, in order, using SoundInfo.equals. A
     * different length or any unequal pair counts as changed, and two empty lists count as
     * unchanged.
     */
    private boolean isUnchanged() {
        if (soundList.size() != originalSounds.size()) {
            return false;
        }

        for (int i = 0, size = soundList.size(); i < size; i++) {
            if (!soundList.get(i).equals(originalSounds.get(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Creates the fragment with an empty argument bundle. setMusicInfo and bindSelectionContainer
     * are the setters for its inputs.
     */
    public static SoundFragment newInstance() {
        SoundFragment fragment = new SoundFragment();
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Pauses playback, logs the tap and then acts on the button text. In the add state it starts
     * adding unless two or more sounds already exist, in which case it only shows the error_effect
     * toast. In the complete state it saves the open edit.
     */
    private void onAddClicked() {
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            pausePlayback();
        }
        String buttonText = button_add.getText().toString();
        // Each event log in this class is built inside a try block that discards any Exception, so
        // a failed log does not stop the step that follows it.
        try {
            EventRecord recode = new EventRecord();
            recode.setScreenName("video_editor_activity");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("component_name", "audio");
            jsonObject.put("component_action", "add_button_clicked");
            jsonObject.put("action", "try");
            jsonObject.put("description", "sfx selection");
            jsonObject.put("component_category", "sfx");
            jsonObject.put("time_spent",
                    Calendar.getInstance().getTimeInMillis() - openTimeMillis);
            jsonObject.put("clip_index", Integer.toString(editActivity.getCurrentClipIndex()));
            recode.setProperties(jsonObject.toString());
            Log.e("LogEvent", jsonObject.toString());
            EventReporter.getInstance().logEvent(getContext(), recode);
        } catch (Exception ignored) {
        }

        if (buttonText.equals(context5.getString(R.string.add_sound))) {
            // Caps the list at two sounds: once two are placed, a further add is refused.
            if (soundList != null && soundList.size() >= 2) {
                showToast(getString(R.string.error_effect));
            } else {
                startAddSound();
            }
        } else if (buttonText.equals(context5.getString(R.string.complete))) {
            finishEdit();
        }
    }

    /**
     * Leaves the sound screen. With commitChanges false, the snapshot in originalSounds is handed
     * to EditDataManager before the lists are cleared; with true, the data manager keeps whatever
     * was last pushed. The player listener is then unregistered and the player is refreshed and
     * sought back to its position read before the refresh. The local savedPosition hides the field
     * of the same name.
     */
    private void closeSoundEditor(boolean commitChanges) {
        editFlag = false;
        restoreEditorPanel();
        if (!commitChanges) {
            EditDataManager.getInstance().setSoundInfos(originalSounds);
        }

        soundList.clear();
        originalSounds.clear();
        selectedSound = null;
        add_layout.setVisibility(View.GONE);
        if (line_view != null) {
            line_view.reset();
        }

        videoPlayer.unregisterPlayerListener(playerListener);
        int savedPosition = videoPlayer.getCurrentPosition();
        videoPlayer.refresh(true);
        videoPlayer.seekTo(savedPosition);
        line_view.clearSubs();
        videoPlayer.onBack();
    }

    /**
     * Removes one sound. When lastSoundItem is set it removes the sound with that id; otherwise it
     * removes the one TimeUtils.findSoundAt returns for the current position, and with no match
     * the list stays as it is. Afterwards the list goes to EditDataManager, the player is
     * refreshed and sought back, and the selection is recomputed for that position.
     */
    private void deleteSelectedSound() {
        pausePlayback();
        int currentPosition = videoPlayer.getCurrentPosition();
        if (lastSoundItem != -1) {
            for (int i = 0; i < soundList.size(); i++) {
                if (soundList.get(i).getId() == lastSoundItem) {
                    try {
                        EventRecord recode = new EventRecord();
                        recode.setScreenName("video_editor_activity");
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("component_name", "audio");
                        jsonObject.put("component_action", "delete_button_clicked");
                        jsonObject.put("description", "sfx deleted");
                        jsonObject.put("component_category", "sfx");
                        jsonObject.put("component_item_selected", soundList.get(i).getName());
                        jsonObject.put("time_spent",
                                Calendar.getInstance().getTimeInMillis() - openTimeMillis);
                        jsonObject.put("clip_index", Integer.toString(editActivity.getCurrentClipIndex()));
                        recode.setProperties(jsonObject.toString());
                        Log.e("LogEvent", jsonObject.toString());
                        EventReporter.getInstance().logEvent(getContext(), recode);
                    } catch (Exception ignored) {
                    }
                    soundList.remove(i);
                    line_view.removeSub(lastSoundItem);
                    // Cleared so the updateSelection call below does not look for the removed id.
                    lastSoundItem = -1;
                    break;
                }
            }
        } else {
            SoundInfo soundLine = TimeUtils.findSoundAt(soundList, currentPosition, -1);
            if (soundLine != null) {
                for (int j = 0; j < soundList.size(); j++) {
                    if (soundList.get(j).getId() == soundLine.getId()) {
                        try {
                            EventRecord recode = new EventRecord();
                            recode.setScreenName("video_editor_activity");
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("component_name", "audio");
                            jsonObject.put("component_action", "delete_button_clicked");
                            jsonObject.put("description", "sfx deleted");
                            jsonObject.put("component_category", "sfx");
                            jsonObject.put("component_item_selected", soundList.get(j).getName());
                            jsonObject.put("time_spent",
                                    Calendar.getInstance().getTimeInMillis() - openTimeMillis);
                            jsonObject.put("clip_index", Integer.toString(editActivity.getCurrentClipIndex()));
                            recode.setProperties(jsonObject.toString());
                            Log.e("LogEvent", jsonObject.toString());
                            EventReporter.getInstance().logEvent(getContext(), recode);
                        } catch (Exception ignored) {
                        }
                        soundList.remove(j);
                        line_view.removeSub(soundLine.getId());
                        break;
                    }
                }
            }
        }

        mode = IDLE;
        EditDataManager.getInstance().setSoundInfos(soundList);
        videoPlayer.refresh(true);
        line_view.cancelEdit();
        videoPlayer.seekTo(currentPosition);
        reset();
        updateSoundCount();
        // Cleared before updateSelection so the selection is recomputed even if a list tap had
        // frozen it.
        is_set_whold = false;
        soundAdapter.setSounds(soundList, tvAdded, -1);
        updateSelection(currentPosition);
    }

    /**
     * Opens a tapped list item for editing. It stores a new SoundInfo built from the item in
     * selectedSound, switches to COMPLETE_STATE and sets the complete button text. A null item
     * does nothing.
     */
    private void beginEditSound(SoundInfo soundInfo) {
        if (soundInfo != null) {
            mode = COMPLETE_STATE;
            selectedSound = new SoundInfo(soundInfo);
            updateSoundCount();
            showCompleteState();
        }
    }

    /**
     * Sizes the thumbnail strip for totalDuration, passing half the screen width in pixels to
     * setupThumbnailLayout.
     */
    private void setupTimeline() {
        int imageLineWidth = CoreUtils.getMetrics().widthPixels / 2;
        setupThumbnailLayout(imageLineWidth, line_view, totalDuration, horizontalScrollView);
    }

    /**
     * Binds views and listeners. It reads videoPlayer's duration and sceneProvider, so it relies
     * on onAttach having run, and it must come before initSoundState, which uses these views.
     */
    private void initViews() {
        notifyEditorStart();
        TitleName = (TextView) findView(R.id.tvTitle);
        TitleName.setText(R.string.sound);
        ((ImageView) findView(R.id.btnRight))
                .setImageResource(R.drawable.btn_bottom_sure_2);

        tvAdded = (TextView) findView(R.id.tvAdded);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setLayoutManager(
                new WrapContentLinearLayoutManager(getContext(),
                        LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        soundAdapter = new SoundAdapter();
        soundAdapter.setOnItemClickListener(new OnItemClickListener<SoundInfo>() {
            @Override
            public void onItemClick(int index, SoundInfo item) {
                // Freezes updateSoundSelection so the seek and scroll below do not change the
                // selection away from the tapped item.
                is_set_whold = true;

                if (videoPlayer.isPlaying()) {
                    pausePlayback();
                }

                // Stored before beginEditSound so line_view can highlight and select the tapped
                // id.
                lastSoundItem = item.getId();
                videoPlayer.seekTo(item.getStart());
                scrollTimelineTo(timeToPixels(item.getStart()));
                updateTimeDisplay(item.getStart());
                beginEditSound(item);
                line_view.highlightSub(lastSoundItem);
                line_view.selectSubSilently(lastSoundItem);
            }
        });
        recyclerView.setAdapter(soundAdapter);
        button_add = (AppCompatButton) findView(R.id.btn_add_item);
        // setCompoundDrawables uses the drawable's bounds, so the icon is given its minimum width
        // and height before it is placed on top of the button.
        Drawable drawableTop =
                ContextCompat.getDrawable(context5, R.drawable.ic_main_sfx);
        drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(),
                drawableTop.getMinimumHeight());
        button_add.setCompoundDrawables(null, drawableTop, null, null);

        button_edit = (AppCompatButton) findView(R.id.btn_edit_item);
        button_edit.setVisibility(View.GONE);
        btn_del_item = findView(R.id.btn_del_item);
        // The copy action is not offered here, so its button stays disabled.
        View btnCopyItem = findView(R.id.btn_copy_item);
        btnCopyItem.setEnabled(false);
        llTime = (LinearLayout) findView(R.id.llTime);
        tvAddProgress = (TextView) findView(R.id.tvAddProgress);
        tv_total_duration = (TextView) findView(R.id.tv_total_duration);
        btnFastRivs = (ImageView) findView(R.id.btn_fast_start);
        btnFastEnd = (ImageView) findView(R.id.btn_fast_end);
        volumeauido = (AppCompatButton) findView(R.id.btn_del_volume);
        volumeauido.setVisibility(View.VISIBLE);
        volumeauido.setText(R.string.volume);
        add_layout = rootView.findViewById(R.id.add_layout);
        iv_player_state = (ImageView) findView(R.id.ivPlayerState);
        horizontalScrollView =
                (TimelineHorizontalScrollView) findView(R.id.priview_subtitle_line);
        horizontalScrollView.enableUserScrolling(true);
        line_view = (ThumbNailLines) findView(R.id.subline_view);
        this.line_view.setEnableRepeat(true);
        line_view.setNeedOverall(true);
        line_view.setEnableAnim(false);
        line_view.setScrollView(horizontalScrollView);
        line_view.setSceneList(sceneProvider.getSceneList());
        line_view.setSubtitleThumbNailListener(subtitleThumbNailListener);
        tv_total_duration.setText(
                TimeFormatter.format(videoPlayer.getDuration(), true, true));
        // Jumps the timeline to 50 ms rather than 0 and shows that time. It pauses the player but
        // does not seek it directly.
        btnFastRivs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                }
                scrollTimelineTo(timeToPixels(50));
                updateTimeDisplay(50);

            }
        });
        // Jumps the timeline to the end while the label shows 50 ms before it, so a 60000 ms video
        // shows 59950.
        btnFastEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                }
                scrollTimelineTo(timeToPixels(totalDuration));
                updateTimeDisplay(totalDuration - 50);
            }
        });

    }

    /**
     * Closes any open add or edit. In ADDING or COMPLETE_STATE it first saves selectedSound; it
     * then clears it, puts the button back to the add state, reloads the list with no selection,
     * returns to IDLE and refreshes the player.
     */
    private void finishEdit() {
        if (mode == ADDING || mode == COMPLETE_STATE) {
            saveSelectedSound();
        }
        selectedSound = null;
        reset();
        updateSoundCount();
        soundAdapter.setSounds(soundList, tvAdded, -1);
        mode = IDLE;
        videoPlayer.refresh(true);
    }

    /**
     * Called when playback completes. It scrolls to the full thumb width, which is the end of the
     * strip, shows totalDuration and switches the icon to play.
     */
    private void resetPlayback() {
        scrollTimelineTo((int) line_view.getThumbWidth());
        updateTimeDisplay(totalDuration);
        iv_player_state.setImageResource(R.drawable.edit_music_play);
    }

    /**
     * Moves the selection, the scroll and the time label together to one time. It is used for
     * player progress and after drags and inserts.
     */
    private void updateProgress(int timeMs) {
        updateSelection(timeMs);
        scrollTimelineTo(timeToPixels(timeMs));
        updateTimeDisplay(timeMs);
    }

    /**
     * Scrolls through appScrollTo with true as the second argument; onActivityResult uses false
     * for its delayed scroll.
     */
    private void scrollTimelineTo(int scrollX) {
        horizontalScrollView.appScrollTo(scrollX, true);
    }

    private void updateSelection(int timeMs) {
        updateSoundSelection(timeMs, findSoundIndex(lastSoundItem));
    }

    /**
     * Returns at once while is_set_whold is set, keeping a list-tapped sound selected. Otherwise
     * it asks TimeUtils.findSoundAt for the sound at timeMs, passing lastSelectedId through. With
     * no sound it clears the selection and disables delete and volume. With a sound it selects it
     * in the adapter, and only when its id differs from lastSoundItem does it highlight it on the
     * line and record the id.
     */
    private void updateSoundSelection(int timeMs, int lastSelectedId) {
        if (is_set_whold) {
            return;
        }
        // In the add state at a time inside the head section, canAddSoundAt is true and the button
        // is disabled; in the complete state canAddSoundAt is false, so the button stays enabled.
        button_add.setEnabled(!canAddSoundAt(timeMs));
        SoundInfo currentSound =
                TimeUtils.findSoundAt(soundList, timeMs, lastSelectedId);
        if (currentSound == null) {
            lastSoundItem = -1;
            line_view.cancelEdit();
            volumeauido.setEnabled(false);
            btn_del_item.setEnabled(false);
            soundAdapter.clearSelection();
            return;
        }

        soundAdapter.selectSound(currentSound);
        volumeauido.setEnabled(true);
        btn_del_item.setEnabled(true);
        if (currentSound.getId() != lastSoundItem) {
            line_view.highlightSub(currentSound.getId());
            line_view.selectSubSilently(currentSound.getId());
            lastSoundItem = currentSound.getId();
        }

        enableEditButtons();
    }

    private void enableEditButtons() {
        volumeauido.setEnabled(true);
        btn_del_item.setEnabled(true);
    }

    /**
     * Asks before discarding. The cancel button does nothing beyond closing the dialog. The sure
     * button logs a cancel event, closes the editor restoring the snapshot and dismisses the
     * dialog.
     */
    private void showCancelDialog() {
        DialogHelper.createDialog(context5,
                context5.getString(R.string.dialog_tips),
                context5.getString(R.string.cancel_all_changed),
                context5.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                },
                context5.getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            EventRecord recode = new EventRecord();
                            recode.setScreenName("video_editor_activity");
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("component_name", "audio");
                            jsonObject.put("action", "cancel");
                            jsonObject.put("component_category", "sfx");
                            jsonObject.put("time_spent",
                                    Calendar.getInstance().getTimeInMillis() - openTimeMillis);
                            jsonObject.put("clip_index",
                                    Integer.toString(editActivity.getCurrentClipIndex()));
                            recode.setProperties(jsonObject.toString());
                            Log.e("LogEvent", jsonObject.toString());
                            EventReporter.getInstance().logEvent(getContext(), recode);
                        } catch (Exception ignored) {
                        }
                        closeSoundEditor(false);
                        dialog.dismiss();
                    }
                }, false,
                null).show();
    }

    /**
     * Checks the insertion point and then opens a picker.
     */
    private void startAddSound() {
        int position = videoPlayer.getCurrentPosition();
        // While isResetPlayer is still set from initSoundState, a reported position of 0 is
        // replaced by savedPosition, the position when the screen opened.
        if (position == 0 && isResetPlayer) {
            position = savedPosition;
        }

        // An invalid start shows that rule's toast and disables the add button, and no picker
        // opens.
        if (!isValidSoundPosition(position, true)) {
            add_layout.setVisibility(View.VISIBLE);
            updateSoundCount();
            button_add.setEnabled(false);
            return;
        }

        isResetPlayer = false;
        mode = ADDING;
        MusicPicker.getInstance().init(context5);
        // Without a container from bindSelectionContainer, the picker opens as MoreMusicActivity
        // and its result returns through onActivityResult.
        if (layout3 == null) {
            MoreMusicActivity.startForResult(getContext(), musicKeyword, min, REQUEST_MUSIC_MORE);
            return;
        }

        // The embedded picker is created once and reused. A pick hides the container, is wrapped
        // in an Intent under the extra key that onActivityResult reads, and is passed there as
        // RESULT_OK, so both routes insert the sound the same way. Cancelling goes through
        // onLeftClick.
        if (selectionFragment == null) {
            selectionFragment =
                    SoundSelectionFragment.newInstance(musicKeyword, min);
            selectionFragment.setListener(new SoundSelectionFragment.SelectionListener() {

                @Override
                public void onSelected(AudioMusicInfo musicInfo) {
                    layout3.setVisibility(View.GONE);
                    Intent intent = new Intent();
                    intent.putExtra("musicinfo.....", musicInfo);
                    onActivityResult(REQUEST_MUSIC_MORE, Activity.RESULT_OK, intent);
                }

                @Override
                public void onCancel() {
                    onLeftClick();
                }
            });
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(layout3.getId(), selectionFragment);
        transaction.commit();
        layout3.setVisibility(View.VISIBLE);
    }

    /**
     * The keyword and min are handed to the picker in startAddSound. TextUtils.isEmpty turns null
     * or empty values into empty strings.
     */
    public void setMusicInfo(String keyWord, String min) {
        this.musicKeyword = TextUtils.isEmpty(keyWord) ? "" : keyWord;
        this.min = TextUtils.isEmpty(min) ? "" : min;
    }

    /**
     * Starting within 300 ms of the end rewinds to 0 first. With a 60000 ms video at 59800 the gap
     * is 200, so playback restarts from the beginning; at 59600 it resumes where it is.
     */
    private void togglePlayback() {
        if (videoPlayer.isPlaying()) {
            pausePlayback();
        } else {
            if (Math.abs(videoPlayer.getCurrentPosition()
                    - videoPlayer.getDuration()) < 300) {
                videoPlayer.seekTo(0);
            }
            videoPlayer.start();
            setPlayIcon(R.drawable.edit_music_pause);
        }
    }

    /**
     * Opens the AudioVolumeFragment for the sound at the current position, clamped to 0.
     * Confirming stores the chosen mix factor on that sound and puts it back at the index found
     * when the panel opened. Backing out only hides the panel and logs. With no sound at the
     * position, the button returns to the add state instead.
     */
    private void openVolumeEditor() {
        iv_player_state.setImageResource(R.drawable.edit_music_play);
        videoPlayer.pause();
        int position = videoPlayer.getCurrentPosition();
        int adjustedPosition = Math.max(0, position);
        SoundInfo currentSound =
                TimeUtils.findSoundAt(soundList, adjustedPosition, -1);
        try {
            EventRecord recode = new EventRecord();
            recode.setScreenName("video_editor_activity");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("component_name", "audio");
            jsonObject.put("component_action", "volume_button_clicked");
            jsonObject.put("description", "volume icon selected");
            jsonObject.put("component_category", "sfx");
            jsonObject.put("component_item_selected", currentSound.getName());
            jsonObject.put("time_spent",
                    Calendar.getInstance().getTimeInMillis() - openTimeMillis);
            jsonObject.put("clip_index", Integer.toString(editActivity.getCurrentClipIndex()));
            recode.setProperties(jsonObject.toString());
            Log.e("LogEvent", jsonObject.toString());
            EventReporter.getInstance().logEvent(getContext(), recode);
        } catch (Exception ignored) {
        }
        if (currentSound != null) {
            // Reused while the panel exists. hideVolumeFragment clears the reference, so each
            // opening after a close builds a new one.
            if (audioVolumeFragment == null) {
                audioVolumeFragment = AudioVolumeFragment.newInstance();
            }
            int soundIndex = findSoundIndex(currentSound.getId());
            audioVolumeFragment.setCallback(
                    new AudioVolumeFragment.VolumeListener() {
                        @Override
                        public void onBack() {
                            hideVolumeFragment();
                            try {
                                EventRecord recode = new EventRecord();
                                recode.setScreenName("video_editor_activity");
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("component_name", "audio");
                                jsonObject.put("component_action", "volume_button_clicked");
                                jsonObject.put("action", "cancel");
                                jsonObject.put("description", "volume cancelled");
                                jsonObject.put("component_category", "sfx");
                                jsonObject.put("time_spent",
                                        Calendar.getInstance().getTimeInMillis() - openTimeMillis);
                                jsonObject.put("clip_index",
                                        Integer.toString(editActivity.getCurrentClipIndex()));
                                recode.setProperties(jsonObject.toString());
                                Log.e("LogEvent", jsonObject.toString());
                                EventReporter.getInstance().logEvent(getContext(), recode);
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onSure() {
                            currentSound.setMixFactor(audioVolumeFragment.getMixFactor());
                            soundList.set(soundIndex, currentSound);
                            hideVolumeFragment();
                            try {
                                EventRecord recode = new EventRecord();
                                recode.setScreenName("video_editor_activity");
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("component_name", "audio");
                                jsonObject.put("component_action", "volume_button_clicked");
                                jsonObject.put("action", "select");
                                jsonObject.put("description", "volume selected");
                                jsonObject.put("component_category", "sfx");
                                jsonObject.put("time_spent",
                                        Calendar.getInstance().getTimeInMillis() - openTimeMillis);
                                jsonObject.put("clip_index",
                                        Integer.toString(editActivity.getCurrentClipIndex()));
                                recode.setProperties(jsonObject.toString());
                                Log.e("LogEvent", jsonObject.toString());
                                EventReporter.getInstance().logEvent(getContext(), recode);
                            } catch (Exception ignored) {
                            }

                        }
                    });
            audioVolumeFragment.setSoundInfo(currentSound);
            audioVolumeFragment.setCategory("sfx");
            audioVolumeFragment.setStartTime(openTimeMillis);
            // The panel takes the place of the audio layout: its parent is shown and the child
            // fragment is placed in it before audioLayout is hidden.
            findView(R.id.audioVolumeParent).setVisibility(View.VISIBLE);
            replaceChildFragment(R.id.audioVolumeParent, audioVolumeFragment);
            findView(R.id.audioLayout).setVisibility(View.GONE);
            restoreEditorPanel();
        } else {
            reset();
        }
    }

    /**
     * Pauses and shows the play icon. setPlayIcon skips the icon change while the fragment is not
     * active.
     */
    private void pausePlayback() {
        videoPlayer.pause();
        setPlayIcon(R.drawable.edit_music_play);
    }

    /**
     * Puts the button back to the add state and disables delete and volume. updateSoundSelection
     * enables them again when a sound lies under the current time.
     */
    private void reset() {
        button_add.setText(R.string.add_sound);
        btn_del_item.setEnabled(false);
        volumeauido.setEnabled(false);
    }

    /**
     * Writes the open sound back, taking its start and end from the span's range on line_view. The
     * trim end is set so the trimmed length matches the span without passing the music's length.
     * For a span from 2000 to 7000 (5000 ms), with TimeUtils.toMillis of the intrinsic duration at
     * 8000 and trim start 4000, only 4000 ms remain, so trim end becomes 8000; with trim start
     * 1000 it becomes 6000. The list is pushed to EditDataManager even when no range is found.
     */
    private void saveSelectedSound() {
        if (selectedSound == null) {
            return;
        }
        selectedSound.setMixFactor(defaultMixFactor);
        int[] info = line_view.getSubTimeRange(selectedSound.getId());
        if (info != null) {
            int duration = info[1] - info[0];
            int resLeft = TimeUtils.toMillis(selectedSound.getmMusic()
                    .getIntrinsicDuration());
            if (duration > resLeft - selectedSound.getTrmeStart()) {
                selectedSound.setTrmeEnd(resLeft);
            } else {
                selectedSound.setTrmeEnd(
                        selectedSound.getTrmeStart() + duration);
            }
            selectedSound.setStart(info[0]);
            selectedSound.setEnd(info[1]);

            // Replaces the entry with the same id; if none matches, soundList stays as it is.
            for (int i = 0; i < soundList.size(); i++) {
                if (soundList.get(i).getId() == selectedSound.getId()) {
                    soundList.set(i, selectedSound);
                    break;
                }
            }
        }
        EditDataManager.getInstance().setSoundInfos(soundList);
    }

    /**
     * Negative times show as 0. The same time goes to the label, to line_view through setDuration
     * and to the adapter as its current time.
     */
    private void updateTimeDisplay(int timeMs) {
        if (timeMs < 0) {
            timeMs = 0;
        }
        tvAddProgress.setText(TimeFormatter.format(timeMs,
                true, true));
        line_view.setDuration(timeMs);
        soundAdapter.setCurrentTime(timeMs);
    }

    /**
     * Inserts a picked sound, or handles a cancelled pick. The embedded picker calls this directly
     * as well.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MUSIC_MORE) {
            if (resultCode == Activity.RESULT_OK) {
                AudioMusicInfo audioMusicInfo = data.getParcelableExtra("musicinfo.....");
                String musicName = audioMusicInfo.getName();
                // Worked example for the insertion point: a 60000 ms video with a 2000 head and a
                // 3000 tail gives a usable 55000 ms, a margin of min(2750, 500) = 500 and a limit
                // of 2000 + 54500 = 56500, so a position of 57000 is moved to 0.
                int insertTime = videoPlayer.getCurrentPosition();
                int nomalStartTime = EditDataManager.getInstance().getHeadDuration();
                int nomalEndTime = EditDataManager.getInstance().getTailDuration();
                int duration = totalDuration - nomalStartTime - nomalEndTime;
                int resLeft = duration - Math.min(duration / 20, 500);
                if (insertTime > nomalStartTime + resLeft) {
                    insertTime = 0;
                }
                selectedSound = new SoundInfo();
                selectedSound.setName(musicName);
                selectedSound.setStart(insertTime);
                // The new span is as long as the picked range, so a range from 1000 to 6000
                // inserted at 10000 ends at 15000.
                selectedSound.setEnd(insertTime + audioMusicInfo.getEnd()
                        - audioMusicInfo.getStart());
                selectedSound.setTrmeStart(audioMusicInfo.getStart());
                selectedSound.setTrmeEnd(audioMusicInfo.getTrimEnd());
                // A fresh id ties this SoundInfo to its span on line_view, and addSub below uses
                // the same id.
                selectedSound.setId(TimeUtils.newSoundId());
                selectedSound.setPath(audioMusicInfo.getPath());
                selectedSound.setMixFactor(defaultMixFactor);
                line_view.addSub(selectedSound.getStart(), selectedSound.getEnd(),
                        "", selectedSound.getId());
                soundList.add(selectedSound);
                soundAdapter.setSounds(soundList, tvAdded, -1);
                EditDataManager.getInstance().setSoundInfos(soundList);
                updateSoundCount();
                mode = ADDING;
                try {
                    EventRecord recode = new EventRecord();
                    recode.setScreenName("video_editor_activity");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("component_name", "audio");
                    jsonObject.put("component_action", "add_button_clicked");
                    jsonObject.put("description", "music added");
                    jsonObject.put("component_category", "sfx");
                    jsonObject.put("component_item_selected", musicName);
                    jsonObject.put("time_spent",
                            Calendar.getInstance().getTimeInMillis() - openTimeMillis);
                    jsonObject.put("clip_index", Integer.toString(editActivity.getCurrentClipIndex()));
                    recode.setProperties(jsonObject.toString());
                    Log.e("LogEvent", jsonObject.toString());
                    EventReporter.getInstance().logEvent(getContext(), recode);
                } catch (Exception ignored) {
                }
                // finishEdit saves the new sound with its span's range, and then the player and
                // timeline move to the insertion point.
                finishEdit();
                videoPlayer.seekTo(insertTime);
                updateProgress(insertTime);
            } else if (isCompleteButtonVisible && !editFlag && isUnchanged()) {
                videoPlayer.refresh(true);
                closeSoundEditor(false);
            } else {
                videoPlayer.refresh(true);
                if (add_layout.getVisibility() == View.GONE) {
                    horizontalScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            horizontalScrollView.appScrollTo(
                                    timeToPixels(savedPosition), false);
                        }
                    });
                }
                mode = IDLE;
            }
            // The add row is shown again after every result for this request code.
            add_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps a sound id to its index in soundList through TimeUtils.indexOfSound.
     */
    private int findSoundIndex(int soundId) {
        return TimeUtils.indexOfSound(soundList, soundId);
    }

    /**
     * Converts a time into a scroll offset by multiplying it by the strip's thumb width divided by
     * totalDuration. A time equal to totalDuration maps to the full thumb width, which
     * resetPlayback scrolls to.
     */
    private int timeToPixels(long timeMs) {
        return (int) (timeMs * (line_view.getThumbWidth() / totalDuration));
    }

    /**
     * The host is cast to PlayerController and SceneListProvider, so a host that does not
     * implement them fails here with a ClassCastException. videoPlayer is set here before
     * onCreateView uses it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        context5 = context;
        videoPlayer = (PlayerController) context;
        sceneProvider = (SceneListProvider) getHostActivity();
    }

    /**
     * Dispatches, by id, the four views registered in onViewCreated; other ids do nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_add_item) {
            onAddClicked();
        } else if (id == R.id.btn_del_volume) {
            openVolumeEditor();
        } else if (id == R.id.btn_del_item) {
            deleteSelectedSound();
        } else if (id == R.id.ivPlayerState) {
            togglePlayback();
        }
    }

    protected SceneListProvider sceneProvider;

    /**
     * Sets the inherited fragmentName and tag, with the tag taken from the sound string resource.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.fragmentName = "SoundFragment";
        this.tag = getString(R.string.sound);
    }

    /**
     * Inflates the layout and binds the views before initSoundState, which needs them.
     * editActivity is assigned after both calls.
     */
    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                      Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sound_layout, container, false);
        initViews();
        initSoundState();
        editActivity = (VideoEditActivity) getHostActivity();
        return rootView;
    }

    /**
     * Resets line_view with true and drops the inherited rootView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (line_view != null) {
            line_view.resetState(true);
        }
        rootView = null;
    }

    /**
     * Unhooks the scroll and touch listeners from horizontalScrollView before the view is torn
     * down.
     */
    @Override
    public void onDestroyView() {
        horizontalScrollView.removeScrollListener(callScroll);
        horizontalScrollView.setViewTouchListener(null);
        super.onDestroyView();
    }

    /**
     * Starts the time_spent clock, wires the click and timeline listeners, pre-scrolls to
     * savedPosition and posts layouRun to run after layout. isCompleteButtonVisible is cleared
     * here, so a setPendingExit call made before this point is overwritten.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        openTimeMillis = Calendar.getInstance().getTimeInMillis();
        button_add.setOnClickListener(this);
        volumeauido.setOnClickListener(this);
        btn_del_item.setOnClickListener(this);
        iv_player_state.setOnClickListener(this);

        horizontalScrollView.addScrollListener(callScroll);
        // On touch down it pauses, unfreezes the selection and seeks. Each move keeps seeking.
        // Touch up finishes the scroll and only updates the label and selection.
        horizontalScrollView.setViewTouchListener(new TimelineTouchListener() {
            @Override
            public void onActionDown() {
                is_set_whold = false;
                pausePlayback();
                final int position = horizontalScrollView.getProgress();
                videoPlayer.seekTo(position);
                updateTimeDisplay(position);
                updateSelection(position);
                isResetPlayer = false;
            }

            @Override
            public void onActionMove() {
                final int position = horizontalScrollView.getProgress();
                videoPlayer.seekTo(position);
                updateTimeDisplay(position);
                updateSelection(position);
            }

            @Override
            public void onActionUp() {
                horizontalScrollView.finishScroll();
                final int position = horizontalScrollView.getProgress();
                updateTimeDisplay(position);
                updateSelection(position);
            }
        });
        isCompleteButtonVisible = false;
        horizontalScrollView.setPreScrollX(timeToPixels(savedPosition));
        updateTimeDisplay(savedPosition);
        horizontalScrollView.post(layouRun);
    }

    /**
     * Set by a list tap to keep that item selected, since updateSoundSelection returns early while
     * it is true. Touch down, scroll end, a touch on the line and delete clear it.
     */
    private boolean is_set_whold = false;
    /**
     * Id of the selected sound, or -1 for none.
     */
    private int lastSoundItem = -1;
    /**
     * Set by setPendingExit and cleared in onViewCreated. When true, a cancelled pick with no
     * edits closes the editor.
     */
    private boolean isCompleteButtonVisible = false;
    /**
     * onScrollProgress seeks and updates while is_end is false, or when is_end is true while the
     * line is touched and the player is stopped. onScrollBegin pauses and seeks. onScrollEnd seeks
     * only when is_end is false and always unfreezes the selection.
     */
    private TimelineScrollListener callScroll = new TimelineScrollListener() {

        @Override
        public void onScrollProgress(View v, int l, int t, boolean is_end) {
            int currentPosition = horizontalScrollView.getProgress();
            if (!is_end || (line_view.isTouching() && !videoPlayer.isPlaying())) {
                videoPlayer.seekTo(currentPosition);
                updateSelection(currentPosition);
                updateTimeDisplay(currentPosition);
            }
        }

        @Override
        public void onScrollEnd(View v, int l, int t, boolean is_end) {
            int currentPosition = horizontalScrollView.getProgress();
            if (!is_end && videoPlayer != null) {
                videoPlayer.seekTo(currentPosition);
            }
            updateTimeDisplay(currentPosition);
            is_set_whold = false;
        }

        @Override
        public void onScrollBegin(View v, int l, int t, boolean is_end) {
            int currentPosition = horizontalScrollView.getProgress();
            if (!is_end) {
                if (videoPlayer != null) {
                    videoPlayer.pause();
                    videoPlayer.seekTo(currentPosition);
                }
                updateTimeDisplay(currentPosition);
                isResetPlayer = false;
            }
        }
    };
    /**
     * Registered in initSoundState and unregistered in closeSoundEditor.
     */
    private PlayerController.PlayerListener playerListener = new PlayerController.PlayerListener() {

        // At the end of playback the timeline goes to its end. If an edit is open, it is saved and
        // the playhead rewinds to 0.
        @Override
        public void onPlayerCompletion() {
            resetPlayback();
            if (button_add.getText().toString().equals(context5.getString(R.string.complete))) {
                finishEdit();
                videoPlayer.seekTo(0);
                updateProgress(0);
            }
        }

        // Each tick moves the selection and the timeline to the new position. While adding, the
        // new sound's span grows to end at the playhead once the playhead is past its start. In
        // COMPLETE_STATE the open edit is saved and playback continues. If the embedded picker is
        // visible during playback, it is closed through onLeftClick and playback is paused.
        @Override
        public void onProgress(int newCurrentPosition, int newCurrentPosition2) {
            updateProgress(newCurrentPosition);
            if (mode == ADDING && selectedSound != null
                    && selectedSound.getStart() < newCurrentPosition) {
                line_view.updateSubTime(selectedSound.getId(), selectedSound.getStart(),
                        newCurrentPosition);
            } else if (mode == COMPLETE_STATE) {
                finishEdit();
                videoPlayer.start();
            }

            if (videoPlayer.isPlaying()
                    && layout3 != null && layout3.getVisibility() == View.VISIBLE) {
                onLeftClick();
                pausePlayback();
            }
        }

        @Override
        public void onPrepared() {
        }

    };

    /**
     * Loads state from the player and EditDataManager: the saved position, the video view, the
     * duration and the stored sounds, which go into soundList. totalDuration is read before
     * setupTimeline sizes the strip. After registering playerListener, the player is refreshed and
     * sought back to savedPosition, and isResetPlayer marks that seek for startAddSound.
     */
    private void initSoundState() {
        savedPosition = videoPlayer.getCurrentPosition();
        videoView = videoPlayer.getVirtualVideoView();
        totalDuration = videoPlayer.getDuration();
        add_layout.setVisibility(View.VISIBLE);
        soundList.clear();
        ArrayList<SoundInfo> array =
                EditDataManager.getInstance().getSoundInfos();
        soundList.addAll(array);
        setupTimeline();
        setPlayIcon(R.drawable.edit_music_play);
        button_add.setText(R.string.add_sound);
        if (videoPlayer != null) {
            videoPlayer.registerPlayerListener(playerListener);
            videoPlayer.refresh(true);
            videoPlayer.seekTo(savedPosition);
            isResetPlayer = true;
        }
        line_view.setCantouch(true);
        line_view.setMoveItem(true);
        updateSoundCount();
        soundAdapter.setSounds(soundList, tvAdded, -1);
    }

    /**
     * Tells a VideoEditActivity host that editing has started; other hosts are ignored.
     */
    public void notifyEditorStart() {
        if (getHostActivity() instanceof VideoEditActivity) {
            ((VideoEditActivity) getHostActivity()).onEditorStart();
        }

    }

    private SoundSelectionFragment selectionFragment;

    /**
     * Back has three cases. If the embedded picker is showing, it is hidden, and the editor also
     * closes when setPendingExit was called and nothing changed. If there was a drag or any change
     * from the snapshot, the cancel dialog opens. Otherwise a cancel event is logged and the
     * editor closes, restoring the snapshot.
     */
    @Override
    public void onLeftClick() {
        if (layout3 != null && layout3.getVisibility() == View.VISIBLE) {
            layout3.setVisibility(View.GONE);
            if (isCompleteButtonVisible && !editFlag && isUnchanged()) {
                closeSoundEditor(false);
            }
        } else if (editFlag || !isUnchanged()) {
            showCancelDialog();
        } else {
            try {
                EventRecord recode = new EventRecord();
                recode.setScreenName("video_editor_activity");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("component_name", "audio");
                jsonObject.put("action", "cancel");
                jsonObject.put("component_category", "sfx");
                jsonObject.put("time_spent",
                        Calendar.getInstance().getTimeInMillis() - openTimeMillis);
                jsonObject.put("clip_index", Integer.toString(editActivity.getCurrentClipIndex()));
                recode.setProperties(jsonObject.toString());
                Log.e("LogEvent", jsonObject.toString());
                EventReporter.getInstance().logEvent(getContext(), recode);
            } catch (Exception ignored) {
            }
            closeSoundEditor(false);
        }
    }

    /**
     * With an add or edit open, the sure button only saves it and stays on this screen. In IDLE it
     * closes the editor and keeps the changes.
     */
    @Override
    public void onRightClick() {
        if (mode == COMPLETE_STATE || mode == ADDING) {
            if (videoPlayer != null && videoPlayer.isPlaying()) {
                pausePlayback();
            }
            finishEdit();
        } else {
            closeSoundEditor(true);
        }
    }

    public void restoreEditorPanel() {
        if (getHostActivity() instanceof VideoEditActivity) {
            ((VideoEditActivity) getHostActivity()).restoreEditorPanel();
        }
    }

    /**
     * Closes the editor keeping the changes, then logs a select event.
     */
    public void confirmSelection() {
        closeSoundEditor(true);
        try {
            EventRecord recode = new EventRecord();
            recode.setScreenName("video_editor_activity");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("component_name", "audio");
            jsonObject.put("action", "select");
            jsonObject.put("component_category", "sfx");
            jsonObject.put("time_spent",
                    Calendar.getInstance().getTimeInMillis() - openTimeMillis);
            jsonObject.put("clip_index", Integer.toString(editActivity.getCurrentClipIndex()));
            recode.setProperties(jsonObject.toString());
            Log.e("LogEvent", jsonObject.toString());
            EventReporter.getInstance().logEvent(getContext(), recode);
        } catch (Exception ignored) {
        }
    }

    /**
     * Looks up the soundSelect container inside the given layout. startAddSound embeds the picker
     * there, and while the container is null, picks go through MoreMusicActivity.
     */
    public void bindSelectionContainer(ViewGroup layout) {
        layout3 = (RelativeLayout) layout.findViewById(R.id.soundSelect);
    }

    public void setPendingExit() {
        isCompleteButtonVisible = true;
    }

    /**
     * The icon changes only while the inherited active flag is set and the view exists.
     */
    public void setPlayIcon(
            @DrawableRes int resourceId) {
        if (active) {
            if (iv_player_state != null) {
                iv_player_state.setImageResource(resourceId);
            }
        }
    }

}
