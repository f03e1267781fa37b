/*
 * Records voiceover clips over the video preview and manages them on a timeline strip. The host
 * supplies playback through PlayerController, and EditDataManager holds the stored audio list.
 * onCreateView loads a working copy of that list plus a baseline copy, then posts initRunnable to
 * draw the clips. A record tap goes through the permission and position checks to startRecording,
 * which mutes the music stream, starts AudioRecorder and plays the video while onProgress
 * stretches a placeholder clip. finishRecording is reached from the record, play and confirm
 * buttons, a cancelled drag, playback completion or the tail region; stopRecording then either
 * drops a too-short file or commits the clip. The flags recording and scrubbing gate selection
 * updates, and the selection is kept in selectedId and selectedIndex.
 */
package com.dordavia.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.alvaza.Music;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.utils.AudioRecorder;
import com.dordavia.EditDataManager;
import com.dordavia.EventReporter;
import com.dordavia.PlayerController;
import com.dordavia.R;
import com.dordavia.VideoEditActivity;
import com.dordavia.listener.SceneListProvider;
import com.dordavia.model.EventRecord;
import com.dordavia.ui.SubInfo;
import com.dordavia.ui.SubtitleThumbNailListener;
import com.dordavia.ui.edit.ThumbNailLines;
import com.dordavia.utils.DialogHelper;
import com.dordavia.utils.PathUtils;
import com.dordavia.utils.PlaybackUtils;
import com.dordavia.utils.TimeFormatter;
import com.dordavia.utils.TimeUtils;
import com.dordavia.videoeditor.widgets.TimelineHorizontalScrollView;
import com.dordavia.videoeditor.widgets.TimelineScrollListener;
import com.dordavia.videoeditor.widgets.TimelineTouchListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * The host context must implement PlayerController and the host activity must implement
 * SceneListProvider and be a VideoEditActivity, because onAttach and onCreateView cast to these
 * types. audioList is the working copy that edits change, and originalAudioList is the baseline
 * used by hasChanges, revertChanges and discardAudio.
 */
public class AudioFragment extends BaseFragment {
    /**
     * Static, so its value is shared by every instance. It holds the id of the placeholder clip
     * drawn while recording: startRecording sets it from TimeUtils.nextId(), onProgress and
     * onComplete stretch that clip, and cancelRecording removes it.
     */
    private static int recordingId = -1;
    private final int mode = 1;
    private AudioManager audioManager;
    /**
     * Cached mute state, so setMute only calls AudioManager when the requested state differs from
     * the current one.
     */
    private boolean muted;
    /**
     * One list instance that is cleared and refilled by syncMusicList, so callers of getMusicList
     * always get this same object back.
     */
    private ArrayList<Music> musicList = new ArrayList();
    /**
     * Built in startRecording with the temp file path and start time. It reaches audioList only
     * through addRecordedAudio, after stopRecording finds the file long enough.
     */
    private AudioInfo newRecording;
    private AppCompatButton recordButton;
    private AppCompatTextView tipText;
    private AppCompatButton deleteItemButton;
    private AppCompatButton deleteVolumeButton;
    /**
     * Playback position in ms at the moment recording began. It is forced to 0 when it lies within
     * 100 ms of the end.
     */
    private int recordStartTime = 0;
    /**
     * initialPosition is read once in onCreateView and duration is refreshed from the player
     * there. playbackPosition is written only by saveCurrentPosition and read by refreshPlayIcon.
     */
    private int initialPosition, duration, playbackPosition;
    /**
     * True from a successful audioRecorder.start() until stopRecording runs with a live recorder.
     * While it is true, updateSelectionAt returns at once and updateTimeDisplay does not move the
     * timeline.
     */
    private boolean recording = false;
    private ThumbNailLines thumbNailLines;
    /**
     * Working copy of the clips, kept sorted after adds and drags. Deletions change only this list
     * until saveAudioList or commitAudioList copies it into EditDataManager.
     */
    private ArrayList<AudioInfo> audioList = new ArrayList();
    /**
     * Baseline built in reloadAudioList from its own AudioInfo copies. No edit path writes to it.
     */
    private ArrayList<AudioInfo> originalAudioList = new ArrayList();
    private PlayerController playerController;
    protected SceneListProvider sceneListProvider;

    private ImageView playButton, fastStartButton, fastEndButton;
    private PlayerController.PlayerListener playerListener;
    private TimelineHorizontalScrollView timelineScrollView;
    private TextView totalDurationText;
    private LinearLayout timeLayout;
    /**
     * Stays false until initRunnable has pushed the clips to ThumbNailLines. Until then the scroll
     * listener ignores every event.
     */
    private boolean timelineReady = false;
    /**
     * Id of the clip currently highlighted on the strip, or -1 when none is.
     */
    private int selectedId = -1;
    /**
     * Wall-clock ms taken in onCreateView. Every reported event subtracts it to fill time_spent.
     */
    long startTime = 0;

    private VideoEditActivity editActivity;

    private TextView addProgressText;

    /**
     * Temp file for the current take, replaced by each prepareRecorder call. It is deleted when
     * the take is too short or when the view is destroyed during a recording.
     */
    private File recordFile = null;
    /**
     * Holds a clip id, not a list position. updateSelectionAt writes getId() into it, and
     * deleteSelectedAudio looks the clip up by that id. A value of -1 together with recording is
     * the test the finish paths use, and startRecording sets it to -1 for that reason.
     */
    private int selectedIndex = -1;

    private AudioRecorder audioRecorder = null;

    /**
     * Touch handling on the timeline strip: a press pauses playback and every phase seeks the
     * player to the strip's current progress, so the preview frame follows the finger.
     */
    private TimelineTouchListener viewTouchListener = new TimelineTouchListener() {
        boolean wasPlaying = false;

        @Override
        public void onActionDown() {
            // The playing state is read before pausePlayback runs. Reading it afterwards would
            // always give false.
            wasPlaying = playerController.isPlaying();
            pausePlayback();
            playerController.seekTo(timelineScrollView.getProgress());
        }

        @Override
        public void onActionMove() {
            playerController.seekTo(timelineScrollView.getProgress());
            updateTimeDisplay();
        }

        @Override
        public void onActionUp() {
            int position = timelineScrollView.getProgress();
            playerController.seekTo(position);
            updateTimeDisplay();
            if (wasPlaying) {
                wasPlaying = false;
            }
            // Called after the final seek and time update, so the strip is released only once the
            // player sits at the released position.
            timelineScrollView.releaseTouch();
        }
    };

    /**
     * Turns each AudioInfo into a SubInfo of start, end and id, in list order, and gives them to
     * ThumbNailLines. onCreateView posts it on the scroll view, so it runs on the UI thread after
     * onCreateView has returned, and only then does timelineReady become true.
     */
    private Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            ArrayList<SubInfo> subInfos = new ArrayList<>();
            final int count = audioList.size();
            for (int i = 0; i < count; i++) {
                AudioInfo audio = audioList.get(i);
                SubInfo subInfo = new SubInfo(audio.getStartRecordTime(),
                        audio.getEndRecordTime(),
                        audio.getId());
                subInfos.add(subInfo);
            }
            thumbNailLines.setSubInfos(subInfos);
            timelineReady = true;
        }
    };

    /**
     * Rebuilds musicList from the given list, skipping null entries. An empty input leaves
     * musicList empty, and each AudioInfo adds whatever getAudio() returns.
     */
    private void syncMusicList(ArrayList<AudioInfo> audioList) {
        if (musicList != null) {
            musicList.clear();
            int len = audioList.size();
            for (int i = 0; i < len; i++) {
                final AudioInfo _audioInfo = audioList.get(i);
                if (_audioInfo != null) {
                    musicList.add(_audioInfo.getAudio());
                }
            }
        }
    }

    /**
     * Hands EditDataManager a new ArrayList holding the same AudioInfo objects, so later adds or
     * removes on audioList don't change the stored list's size. The player timeline is then
     * refreshed so playback includes the new clip.
     */
    private void commitAudioList() {
        ArrayList<AudioInfo> localAudioList = new ArrayList<>();
        localAudioList.addAll(this.audioList);
        EditDataManager.getInstance().setAudioList(localAudioList);
        playerController.refreshTimeline(true);
    }

    private TimelineScrollListener scrollListener = new TimelineScrollListener() {

        @Override
        public void onScrollStart(View view, int x, int y, boolean scrolledByUser) {
            if (timelineReady) {
                // Because && binds tighter than ||, this seeks when the scroll was not made by the
                // user, or when a user scroll happens while ThumbNailLines reports an interaction
                // and the player is paused.
                if (!scrolledByUser || thumbNailLines.isInteracting()
                        && !playerController.isPlaying()) {
                    playerController.seekTo(getPlayheadPosition());
                }
                updateTimeDisplay();
            }
        }

        @Override
        public void onScrollEnd(View view, int x, int y, boolean scrolledByUser) {
            if (timelineReady) {
                // Same grouping as in onScrollStart, but the user case needs pressed thumb 0 (the
                // whole clip dragged) instead of an interaction.
                if (!scrolledByUser || thumbNailLines.getPressedThumb() == 0
                        && !playerController.isPlaying()) {
                    playerController.seekTo(getPlayheadPosition());
                }
                updateTimeDisplay();
            }

            // The first finished scroll flips dirty. From then on getPlayheadPosition trusts the
            // strip's progress rather than the player. onCreateView sets it back to false for each
            // new view.
            if (!dirty) {
                dirty = true;
            }
        }

        @Override
        public void onScroll(View view, int x, int y, boolean scrolledByUser) {
            // Only refreshes the time text and selection; no seek is made while the strip is
            // moving.
            if (timelineReady)
                updateTimeDisplay();
        }
    };


    public AudioFragment() {
    }

    /**
     * Packs the two flags into the argument Bundle under fixed string keys, so any reader has to
     * use the same key strings.
     */
    public static AudioFragment newInstance(boolean bottomMenuGone, boolean smallFunction) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("param_gone_bottom_menu", bottomMenuGone);
        bundle.putBoolean("Small_function", smallFunction);
        AudioFragment fragment = new AudioFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Wires every control and reads playerController and sceneListProvider. It must therefore run
     * after onAttach and after rootView is inflated, which is the order onCreateView uses.
     */
    private void initViews() {
        if (bottomMenuGone) {
            findView(R.id.rlBottomMenu).setVisibility(View.GONE);
            findView(R.id.btnRight).setVisibility(View.GONE);
        }
        tipText = (AppCompatTextView) findView(R.id.tv_audio_tip);
        findView(R.id.btn_edit_item).setVisibility(View.GONE);
        deleteVolumeButton = (AppCompatButton) findView(R.id.btn_del_volume);
        deleteVolumeButton.setVisibility(View.VISIBLE);
        deleteItemButton = (AppCompatButton) findView(R.id.btn_del_item);
        deleteItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is recomputed at the player position first, so the id in
                // selectedIndex matches the clip under the playhead. Both edit buttons are turned
                // off before deleting, and the selection updates that follow decide whether they
                // come back on.
                updateSelection(playerController.getCurrentPosition());
                if (selectedIndex != -1) {
                    deleteVolumeButton.setEnabled(false);
                    deleteItemButton.setEnabled(false);
                    deleteSelectedAudio();
                }
            }
        });

        timeLayout = (LinearLayout) findView(R.id.llTime);
        addProgressText = (TextView) findView(R.id.tvAddProgress);
        totalDurationText = (TextView) findView(R.id.tv_total_duration);
        fastStartButton = (ImageView) findView(R.id.btn_fast_start);
        fastEndButton = (ImageView) findView(R.id.btn_fast_end);

        // Shows the position captured when the view was created until onProgress or a scroll
        // replaces it.
        addProgressText.setText(formatTime(initialPosition));
        TextView tvBottomTitle = (TextView) findView(R.id.tvBottomTitle);
        tvBottomTitle.setText(tag);

        ImageView editAudioButton = (ImageView) findView(R.id.btnRight);
        editAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmEdit();
            }
        });
        editAudioButton.setImageResource(R.drawable.btn_bottom_sure_2);
        findView(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerController.onBack();
            }
        });
        recordButton = (AppCompatButton) findView(R.id.btn_add_item);
        {
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first; otherwise the icon would not show at its natural size.
            Drawable pdrawable = ContextCompat.getDrawable(context, R.drawable.ic_main_voiceover);
            pdrawable.setBounds(0, 0, pdrawable.getMinimumWidth(), pdrawable.getMinimumHeight());
            recordButton.setCompoundDrawables(null,
                    pdrawable, null,
                    null);
        }
        if (PlaybackUtils.isTipEnabled()) {
            // The 200 ms delay lets the button and tip be laid out, so the measured sizes and
            // screen positions read below are not zero.
            recordButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    int[] loc = new int[2];
                    recordButton.getLocationOnScreen(location);
                    rootView.getLocationOnScreen(loc);

                    DisplayMetrics metrics = CoreUtils.getMetrics();
                    // Centres the tip horizontally: on a 1080 px wide screen with a 400 px tip
                    // this gives 540 - 200 = 340.
                    int leftMargin = metrics.widthPixels / 2 - tipText.getMeasuredWidth() / 2;
                    // Places the tip above the button with a 5 dp gap; the multiplication binds
                    // first. Example: button top 1500, root top 100, tip height 60 and density 3
                    // give 1500 - 100 - 60 - 15 = 1325.
                    int topMargin = (int) (location[1] - loc[1] - tipText.getMeasuredHeight() - 5
                            * metrics.density);
                    ViewGroup.MarginLayoutParams layoutParams =
                            new ViewGroup.MarginLayoutParams(tipText.getLayoutParams());
                    layoutParams.setMargins(leftMargin, topMargin, leftMargin + layoutParams.width,
                            topMargin + layoutParams.height);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutParams);
                    tipText.setLayoutParams(params);
                }
            }, 200);
        } else {
            tipText.setVisibility(View.INVISIBLE);
        }

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // This event is reported on every tap, before the label is checked, and always
                    // carries the description "voice recording start", even for delete and stop
                    // taps.
                    EventRecord event = new EventRecord();
                    event.setPage("video_editor_activity");
                    JSONObject p_map = new JSONObject();
                    p_map.put("component_name", "audio");
                    p_map.put("component_action", "add_button_clicked");
                    p_map.put("action", "try");
                    p_map.put("description", "voice recording start");
                    p_map.put("component_category", "voiceover");
                    p_map.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                    p_map.put("clip_index", Integer.toString(editActivity.getClipIndex()));
                    event.setContent(p_map.toString());
                    Log.e("LogEvent", p_map.toString());
                    EventReporter.getInstance().report(getContext(), event);
                } catch (Exception ex) {
                }

                // The tap is routed by the button's current label, which setRecordButtonState
                // switches between start_recording and stop_recording. Any label other than start
                // and del falls through to the stop branch.
                String text = recordButton.getText().toString();

                if (text.equals(getString(R.string.start_recording))) {
                    // A third clip is refused: once audioList holds two items, the tap only shows
                    // a toast.
                    if (audioList != null && audioList.size() >= 2) {
                        showToast(getString(R.string.error_effect));
                        return;
                    }
                    // If checkPermissionAndRecord fails while a clip is selected, it turns the
                    // edit buttons back on through setRecordingUi(false).
                    deleteVolumeButton.setEnabled(false);
                    deleteItemButton.setEnabled(false);
                    checkPermissionAndRecord();
                } else if (text.equals(getString(R.string.del))) {
                    updateSelection(playerController.getCurrentPosition());
                    if (selectedIndex != -1) {
                        deleteVolumeButton.setEnabled(false);
                        deleteItemButton.setEnabled(false);
                        deleteSelectedAudio();
                    }
                } else {
                    // Finishes the take at the current player position, then reports the
                    // end-of-recording event.
                    if (selectedIndex == -1 && recording) {
                        int current = playerController.getCurrentPosition();
                        finishRecording(current);
                        try {
                            EventRecord event = new EventRecord();
                            event.setPage("video_editor_activity");
                            JSONObject p_map = new JSONObject();
                            p_map.put("component_name", "audio");
                            p_map.put("component_action", "add_button_clicked");
                            p_map.put("description", "voice recording over");
                            p_map.put("component_category", "voiceover");
                            p_map.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                            p_map.put("clip_index", Integer.toString(editActivity.getClipIndex()));
                            event.setContent(p_map.toString());
                            Log.e("LogEvent", p_map.toString());
                            EventReporter.getInstance().report(getContext(), event);
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        });
        playButton = (ImageView) findView(R.id.ivPlayerState);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing during a take first finishes it at the current position. finishRecording
                // already pauses, so pausePlayback then only repeats the pause and resets the
                // icon.
                if (playerController.isPlaying()) {
                    if (selectedIndex == -1 && recording) {
                        int current = playerController.getCurrentPosition();
                        finishRecording(current);
                    }
                    pausePlayback();
                } else {
                    startPlayback();
                }
            }
        });

        deleteVolumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button kept in deleteVolumeButton opens the volume editor for the clip at
                // the cursor; it does not delete anything.
                showVolumeEditor();
            }
        });

        timelineScrollView = (TimelineHorizontalScrollView) findView(R.id.priview_subtitle_line);
        timelineScrollView.setAutoSnap(true);
        timelineScrollView.addScrollListener(scrollListener);
        thumbNailLines = (ThumbNailLines) findView(R.id.subline_view);
        thumbNailLines.setScrollView(timelineScrollView);
        thumbNailLines.setMoveItem(true);
        thumbNailLines.setEnableAnim(false);
        thumbNailLines.setNeedOverall(true);
        thumbNailLines.setIsAudio(true);
        thumbNailLines.setMask(true);
        // The strip is given the host's scene list before any clips are added to it.
        thumbNailLines.setSceneList(sceneListProvider.getSceneList());
        if (smallFunction) {
            thumbNailLines.refreshScenes(); // 设置场景
            playButton.setVisibility(View.VISIBLE); // 显示播放按钮
        }
        // Drag state for one clip gesture: onPress captures the id and the new bounds, and
        // onRelease writes them back to the clip.
        thumbNailLines.setSubtitleThumbNailListener(new SubtitleThumbNailListener() {
            boolean isMove = false;
            int subId;
            int newStartTime;
            int oldStartTime;
            int newEndTime;
            AudioInfo selectedInfo;
            boolean adjusted = false;

            @Override
            public void onRelease() {
                timeLayout.setVisibility(View.VISIBLE);
                if (isMove) {
                    playerController.seekTo(timelineScrollView.getProgress());
                    findView(R.id.arrow_left).setVisibility(View.GONE);
                    findView(R.id.arrow_right).setVisibility(View.GONE);
                }
                // scrubbing is cleared before syncPosition and updateSelectionAt run below,
                // because updateSelectionAt returns without doing anything while it is still true.
                scrubbing = false;
                int position = playerController.getCurrentPosition();
                // The clip's index is looked up before the sort a few lines down.
                int index = TimeUtils.indexOfId(audioList, subId);
                viewTouchListener.onActionUp();
                // Writes the dragged range onto the clip, replacing the temporary 0-to-duration
                // range set in onPress, then resyncs its music line before the timeline refresh.
                if (selectedInfo != null) {
                    selectedInfo.setStartRecordTime(newStartTime);
                    selectedInfo.setEndRecordTime(newEndTime);
                    selectedInfo.syncMusicLine();
                }
                playerController.refreshTimeline(true);
                syncPosition(playerController.getCurrentPosition());
                // AudioInfo's own ordering re-sorts the list after a drag, since the moved clip
                // may now be out of order.
                Collections.sort(audioList);
                // subId and adjusted are cleared so the next press starts a fresh gesture.
                subId = 0;
                adjusted = false;
                if (index >= 0) {
                    updateSelectionAt(position, index);
                } else {
                    resetSelection();
                }
            }

            @Override
            public void onPress(int id, int left, int right) {
                // oldStartTime takes the left edge stored by the previous press, so the arrow
                // choice below compares against the last known position.
                oldStartTime = newStartTime;
                isMove = false;
                // The left pixel edge is mapped to a time by the timeline's getCorrectTimeStamp;
                // the right value is stored as given.
                int leftPos = playerController.getTimeline().getCorrectTimeStamp(left);
                int current = timelineScrollView.getProgress();
                int thumb = thumbNailLines.getPressedThumb();
                timeLayout.setVisibility(View.GONE);
                // 1 and 2 are the edge handles, 0 drags the whole item
                if (thumb == 1
                        || thumb == 2) {
                    // scrubbing stays true until onRelease. This keeps updateSelectionAt from
                    // changing the selection mid-drag.
                    scrubbing = true;
                    playerController.seekTo(current);
                    updateTimeText(current);
                } else {
                    scrubbing = true;
                    if (thumb == 0) {
                        playerController.seekTo(current);
                        updateTimeText(current);
                    }
                    isMove = true;
                }
                subId = id;
                newStartTime = leftPos;
                newEndTime = right;
                int index = TimeUtils.indexOfId(audioList, id);
                selectedInfo = null;
                if (index >= 0) {
                    selectedInfo = audioList.get(index);
                    // On the first press after a release, the clip is opened to the full
                    // 0-to-duration range and its music line is resynced. adjusted keeps this from
                    // happening again before onRelease.
                    if (selectedInfo != null && id == selectedInfo.getId() && !adjusted) {
                        selectedInfo.setStartRecordTime(0);
                        selectedInfo.setEndRecordTime(playerController.getDuration());
                        selectedInfo.syncMusicLine();
                        audioList.set(index, selectedInfo);
                        adjusted = true;
                    }
                }
                if (isMove) {
                    // Shows the right arrow when the clip moved later and the left arrow when it
                    // moved earlier. An unchanged start leaves both arrows as they were.
                    if (leftPos > oldStartTime) {
                        findView(R.id.arrow_left).setVisibility(View.GONE);
                        findView(R.id.arrow_right).setVisibility(View.VISIBLE);
                    } else if (leftPos < oldStartTime) {
                        findView(R.id.arrow_left).setVisibility(View.VISIBLE);
                        findView(R.id.arrow_right).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onCancel() {
                // A cancelled drag pauses playback and ends any take in progress at the current
                // player position.
                pausePlayback();
                if (selectedIndex == -1 && recording) {
                    int current = playerController.getCurrentPosition();
                    finishRecording(current);
                }
            }
        });
        totalDurationText.setText(TimeFormatter.format(playerController.getDuration(), true, true));
        fastStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pause() is called directly rather than through pausePlayback, so the play icon
                // is not reset here. syncPosition moves the strip and time text but does not call
                // seekTo itself.
                if (playerController.isPlaying()) {
                    playerController.pause();
                }
                syncPosition(0);
            }
        });
        fastEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerController.isPlaying()) {
                    playerController.pause();
                }
                syncPosition(duration);
            }
        });
    }


    /**
     * Runs from onCreate, before any view exists, yet the callbacks use playButton,
     * addProgressText and thumbNailLines. They therefore assume onCreateView has run by the time
     * playback reports.
     */
    private void initPlayerListener() {
        playerListener = new PlayerController.PlayerListener() {
            @Override
            public void onComplete() {
                // When playback reaches the end during a take, the placeholder is stretched to the
                // full duration and the take is closed at that same time.
                if (recording) {
                    if (thumbNailLines != null) {
                        thumbNailLines.updateSubTime(recordingId, recordStartTime, duration);
                    }
                    finishRecording(duration);
                }
                playButton.setImageResource(R.drawable.edit_music_play);
            }

            @Override
            public void onSeekDone() {
            }

            @Override
            public void onProgress(int currentPosition, int duration) {
                // Auto-stops a take once playback enters the tail region. With duration 30000 and
                // tail 2000, any progress above 28000 ends it. Here the duration parameter, not
                // the field, is used.
                if (currentPosition > duration - EditDataManager.getInstance().getTailDuration()) {
                    if (recording) {
                        finishRecording(currentPosition);
                    }
                }
                syncPosition(currentPosition);
                // finishRecording above clears recording when a recorder was running, so this
                // stretch is skipped on the frame that ended the take.
                if (recording) {
                    if (thumbNailLines != null) {
                        thumbNailLines.updateSubTime(recordingId, recordStartTime, currentPosition);
                    }
                }
                // Negative positions are shown as 0.
                int time = currentPosition;
                if (time < 0) {
                    time = 0;
                }
                addProgressText.setText(formatTime(time));
            }
        }
        ;
        playerController.addPlayerListener(playerListener);
        duration = playerController.getDuration();
    }

    public String formatTime(int milliseconds) {
        return TimeFormatter.format(milliseconds, true, true);
    }


    /**
     * Each take gets a new temp mp3 path and a recorder bound to that file. Earlier files are not
     * reused.
     */
    private void prepareRecorder() {
        recordFile = new File(PathUtils.getTempFilePath("recording", "mp3"));
        audioRecorder = new AudioRecorder(recordFile);
    }


    /**
     * Clears both selection fields and returns the UI to the no-selection state: start label,
     * audio_tip text, and both edit buttons off.
     */
    private void resetSelection() {
        selectedId = -1;
        selectedIndex = -1;
        setRecordingUi(true);
    }

    /**
     * Touch on the strip is enabled, then the lists are loaded; updateButtons has to run after
     * reloadAudioList because it reads audioList's size.
     */
    private void initTimeline() {
        thumbNailLines.setCantouch(true);
        reloadAudioList();
        updateButtons();
    }

    /**
     * The parameter names shadow the recording and startTime fields. The local start is always 0,
     * so endRecord is min(duration, endTime): duration 30000 and endTime 31200 give 30000. The
     * clip is committed to EditDataManager, the player is moved to its end, and it becomes the
     * selected clip while selectedIndex stays -1.
     */
    private void addRecordedAudio(AudioInfo recording, int endTime) {
        if (recording != null) {
            int startTime = 0;
            int startRecord = startTime;
            int endRecord = Math.min(duration, endTime + startRecord);
            recording.setEndRecordTime(endRecord);
            audioList.add(recording);
            Collections.sort(audioList);
            thumbNailLines.updateSubTime(recording.getId(), recording.getStartRecordTime(), recording.getEndRecordTime());
            commitAudioList();
            playerController.seekTo(endRecord);
            selectedId = recording.getId();
            selectedIndex = -1;
            updateButtons();
        }
    }

    private void setupTimeline() {
        timelineScrollView.setViewTouchListener(viewTouchListener);
        // Passes half the display width (540 on a 1080 px screen) and the duration to the
        // base-class layout helper, then loads data into the strip.
        int displayWidth = CoreUtils.getMetrics().widthPixels;
        setupThumbnailLayout(displayWidth / 2, thumbNailLines, duration, timelineScrollView);
        initTimeline();
    }

    /**
     * Only unmutes and removes the placeholder. newRecording was never added to audioList, so the
     * list needs no change.
     */
    private void cancelRecording() {
        setMute(false);
        int id = recordingId;
        thumbNailLines.removeSub(id);
    }

    private void updateTimeDisplay() {
        // During a take only the time text changes; the selection and scroll position are left
        // alone.
        int position = getPlayheadPosition();
        updateTimeText(position);
        if (!recording) {
            syncPosition(position);
        }
    }

    /**
     * Converts ms to strip pixels in proportion to the thumb width. With thumb width 3000 and
     * duration 60000, 15000 ms maps to 750 px. The multiplication is done in long before dividing,
     * and duration must be non-zero or the division throws.
     */
    private int timeToPx(long time) {
        return (int) (time * thumbNailLines.getThumbWidth() / duration);
    }

    /**
     * The selection is updated first, then the strip scrolls, then the time text changes. None of
     * these steps seeks the player.
     */
    private void syncPosition(int position) {
        updateSelection(position);
        scrollTo(timeToPx(position));
        updateProgress(position, false);
    }

    /**
     * updateSeekBar is not read, and negative positions are shown as 0.
     */
    void updateProgress(int pos, boolean updateSeekBar) {
        {
            if (pos < 0) {
                pos = 0;
            }
            updateTimeText(pos);
        }
    }

    private void updateSelection(int position) {
        // The current index of the selected id is passed as a hint to findAt.
        updateSelectionAt(position, indexOfAudio(selectedId));
    }

    private int indexOfAudio(int id) {
        return TimeUtils.indexOfId(audioList, id);
    }

    private void updateSelectionAt(int position, int index) {
        // Nothing changes during a drag or a take, so a moving playhead cannot swap the selection
        // mid-gesture.
        if (scrubbing || recording) {
            return;
        }
        recordButton.setEnabled(canStartRecording(position) ? false : true);
        // If a clip covers the position, its id goes into selectedIndex. Only when that id differs
        // from selectedId does the strip highlight it and switch the UI to edit mode. With no clip
        // there, editing is cancelled and the selection is cleared.
        AudioInfo audioInfo = TimeUtils.findAt(audioList, position, index);
        if (audioInfo != null) {
            selectedIndex = audioInfo.getId();
            if (audioInfo.getId() != selectedId) {
                thumbNailLines.selectSubSilently(audioInfo.getId());
                selectedId = audioInfo.getId();
                setRecordingUi(false);
            }
        } else {
            thumbNailLines.cancelEdit();
            resetSelection();
            selectedId = -1;
        }
    }

    /**
     * Returns false unless the button shows the start label, and otherwise returns the inverse of
     * the silent position check.
     */
    private boolean canStartRecording(int position) {
        if (!getString(R.string.start_recording).equals(recordButton.getText().toString())) {
            return false;
        }
        return !checkRecordPosition(position, false);
    }

    /**
     * true shows the stop label and icon and hides the host's bottom menu; false shows the start
     * label and icon and shows the menu.
     */
    private void setRecordButtonState(boolean addNew) {
        Drawable icon;
        if (addNew) {
            hideEditorMenu();
            icon = ContextCompat.getDrawable(context, R.drawable.ic_stop_record);
            recordButton.setText(R.string.stop_recording);
        } else {
            showEditorMenu();
            icon = ContextCompat.getDrawable(context, R.drawable.ic_main_voiceover);
            recordButton.setText(R.string.start_recording);
        }
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());

        recordButton.setCompoundDrawables(null,
                icon, null,
                null);

    }

    /**
     * true means no clip is selected: audio_tip text, start state, and both edit buttons off.
     * false means a clip is selected: the remove tip and both buttons on.
     */
    private void setRecordingUi(boolean deleting) {
        if (deleting) {
            tipText.setText(R.string.audio_tip);
            setRecordButtonState(false);
            deleteVolumeButton.setEnabled(false);
            deleteItemButton.setEnabled(false);
        } else {
            tipText.setText(R.string.audio_remove_tip);
            deleteVolumeButton.setEnabled(true);
            deleteItemButton.setEnabled(true);
        }
    }

    private int getPlayheadPosition() {
        // Before the first finished scroll the player position is used; after it, the strip's
        // progress is used.
        return dirty ? timelineScrollView.getProgress() : playerController
                .getCurrentPosition();
    }

    private void scrollTo(int pix) {
        timelineScrollView.scrollTo(pix, false);
    }


    private boolean checkPermissionAndRecord() {
        // On API 23 and above, a missing RECORD_AUDIO grant triggers a request with code 1 and
        // returns false. onRequestPermissionsResult re-enters this method after a grant. Older
        // versions go straight to the position check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int p = getHostActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            List<String> permissionList = new ArrayList<>();
            if (p != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.RECORD_AUDIO);
            }
            if (!permissionList.isEmpty()) {
                requestPermissions(permissionList.toArray(new String[permissionList.size()]), 1);
                return false;
            }
        }
        int position = playerController.getCurrentPosition();
        // The position is checked with toasts enabled, so a refusal tells the user why.
        if (checkRecordPosition(position, true)) {
            startRecording();
        } else {
            if (selectedId != -1) {
                setRecordingUi(false);
            }
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Only code 1 is handled. An empty grantResults array counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPermissionAndRecord();
                } else {
                    showToastRes(R.string.permission_audio_error_p_allow);
                    if (selectedId != -1) {
                        setRecordingUi(false);
                    }
                }
                break;
        }
    }

    /**
     * Decides whether a recording may start at position (ms, negatives treated as 0). It rejects
     * positions inside the head, past the head plus maxTime, and inside a closing margin of maxTime
     * / 20, capped at 500 ms. With a 60000 ms timeline and no head or tail, maxTime is 59990, the
     * margin is 500, and any start after 59490 is refused. The showToast flag only controls whether
     * the user sees the reason.
     */
    private boolean checkRecordPosition(int position, boolean showToast) {
        if (position < 0) {
            position = 0;
        }
        int minOffset;
        int headDuration = EditDataManager.getInstance().getHeadDuration();
        minOffset = headDuration;
        if (position < minOffset) {
            if (showToast) {
                showToastRes(R.string.add_video_head_failed);
            }
            return false;
        }
        int tailDuration = EditDataManager.getInstance().getTailDuration();
        int mMinTimeSpace = 10;
        int maxTime = playerController.getDuration() - mMinTimeSpace - tailDuration - minOffset;
        if (position > minOffset + maxTime) {
            if (showToast) {
                showToastRes(R.string.add_video_end_failed);
            }
            return false;
        }
        int twentieMin = 0;
        twentieMin = Math.min(maxTime / 20, 500);
        if (position > minOffset + maxTime - twentieMin) {
            if (showToast) {
                showToastRes(R.string.add_video_between_failed);
            }
            return false;
        }
        return true;
    }

    private void startRecording() {
        // Strip touch is locked and the player seeks to the strip's progress before recording
        // starts. The mute set next stays on until stopRecording, cancelRecording or onDestroyView
        // turns it off.
        timelineScrollView.setCanTouch(false);
        playerController.seekTo(timelineScrollView.getProgress());

        setMute(true);
        selectedIndex = -1;

        try {
            prepareRecorder();
            if (audioRecorder != null) {
                audioRecorder.start();
                recording = true;
                long start = System.currentTimeMillis();
            }
        } catch (Exception ex) {
            // On a failed start, everything is undone and recording is left false, so no
            // placeholder or button change follows.
            if (audioRecorder != null) {
                try {
                    audioRecorder.stop();
                } catch (Exception ignored) {
                }
                audioRecorder = null;
            }
            setMute(false);
            timelineScrollView.setCanTouch(true);
            showToastRes(R.string.error_record_audio_retry);
            return;
        }

        // Read before startPlayback, which would rewind to 0 if fewer than 50 ms remained.
        recordStartTime = playerController.getCurrentPosition();
        if (!playerController.isPlaying()) {
            startPlayback();
        }
        // A start within 100 ms of the end is moved to 0: with duration 30000, a position of 29950
        // becomes 0.
        if (Math.abs(recordStartTime - duration) < 100) {
            recordStartTime = 0;
        }
        recordingId = TimeUtils.nextId();
        newRecording = new AudioInfo(recordingId, recordFile.getAbsolutePath());
        newRecording.setStartRecordTime(recordStartTime);
        // The placeholder starts 10 ms wide; onProgress widens it as playback advances.
        int endRecordTime = recordStartTime + 10;
        thumbNailLines.addSub(recordStartTime, endRecordTime, "", recordingId);

        try {
            EventRecord event = new EventRecord();
            event.setPage("video_editor_activity");
            JSONObject p_map = new JSONObject();
            p_map.put("component_name", "audio");
            p_map.put("component_action", "add_button_clicked");
            p_map.put("description", "voice recording start");
            p_map.put("component_category", "voiceover");
            p_map.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
            p_map.put("clip_index", Integer.toString(editActivity.getClipIndex()));
            event.setContent(p_map.toString());
            Log.e("LogEvent", p_map.toString());
            EventReporter.getInstance().report(getContext(), event);
        } catch (Exception ex) {
        }

        setRecordButtonState(true);
    }

    /**
     * The button is restored and playback paused before the recorder stops and the file is
     * measured.
     */
    private void finishRecording(int endTime) {
        PlaybackUtils.stopPreview();
        tipText.setVisibility(View.INVISIBLE);
        setRecordButtonState(false);
        pausePlayback();
        stopRecording(endTime);
    }

    private void stopRecording(int endTime) {
        // Strip touch comes back even when no recorder is running, but recording is cleared only
        // inside the recorder branch.
        timelineScrollView.setCanTouch(true);

        if (audioRecorder != null) {
            try {
                audioRecorder.stop();
            } catch (Exception ignored) {
            }
            if (recordFile != null) {
                float audioLength = 0;
                // A missing file leaves the length at 0 and so takes the too-short branch.
                if (recordFile.exists()) {
                    audioLength = VirtualVideo.getMediaInfo(recordFile.getAbsolutePath(), null);
                }

                // A length of 0.1 or less, as returned by VirtualVideo.getMediaInfo, discards the
                // take: the placeholder goes and the file is deleted. A longer one is added
                // through addRecordedAudio.
                if (audioLength <= 0.1f) {
                    showToastRes(R.string.record_audio_too_short_retry);
                    cancelRecording();
                    recordFile.delete();
                } else {
                    addRecordedAudio(newRecording, endTime);
                }
            }
            audioRecorder = null;
            recording = false;

        }
        setMute(false);
    }

    private void pausePlayback() {
        playerController.pause();
        resetPlayIcon();
    }

    private void startPlayback() {
        // The local duration is the time remaining. Under 50 ms remaining restarts from 0: with
        // duration 30000 and position 29970, 30 ms remain, so it seeks to 0.
        int duration = playerController.getDuration() - playerController.getCurrentPosition();
        if (duration < 50) {
            playerController.seekTo(0);
        }
        playerController.start();
        playButton.setImageResource(R.drawable.edit_music_pause);
    }

    /**
     * true from a clip press in onPress until onRelease.
     */
    private boolean scrubbing = false;

    private void updateTimeText(int v) {
        int progress = v;
        if (progress < 0) {
            progress = 0;
        }
        addProgressText.setText(formatTime(progress));
    }

    /**
     * Non-null only while the volume editor is shown; handleBack sends back presses to it.
     */
    private AudioVolumeFragment volumeFragment;

    private void deleteSelectedAudio() {
        int cur;
        // selectedIndex is treated as a clip id, so -1 means there is nothing to delete.
        if (selectedIndex == -1) {
            return;
        }
        int index = TimeUtils.indexOfId(audioList, selectedIndex);
        if (index != -1) {
            audioList.remove(index);
        }
        thumbNailLines.removeSub(selectedIndex);
        selectedIndex = -1;

        cur = playerController.getCurrentPosition();
        // If no clip remains under the cursor, the buttons and selection go back to the empty
        // state.
        AudioInfo ai = TimeUtils.findAt(audioList, cur, -1);
        if (ai == null) {
            updateButtons();
            resetSelection();
        }
        // The playing state is read before refreshTimeline, so playback can be restarted after the
        // refresh and then moved back to the same position.
        boolean playing = playerController.isPlaying();
        playerController.refreshTimeline(true);
        if (playing) {
            startPlayback();
        }
        playerController.seekTo(cur);
        syncPosition(cur);
        try {
            EventRecord event = new EventRecord();
            event.setPage("video_editor_activity");
            JSONObject p_map = new JSONObject();
            p_map.put("component_name", "audio");
            p_map.put("component_action", "delete_button_clicked");
            p_map.put("description", "recording deleted");
            p_map.put("component_category", "voiceover");
            p_map.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
            p_map.put("clip_index", Integer.toString(editActivity.getClipIndex()));
            event.setContent(p_map.toString());
            Log.e("LogEvent", p_map.toString());
            EventReporter.getInstance().report(getContext(), event);
        } catch (Exception ex) {
        }
    }

    private void showVolumeEditor() {
        // The event is reported even when no clip is found, but the editor only opens for a clip.
        AudioInfo audioInfo = getAudioAtCursor();
        try {
            EventRecord event = new EventRecord();
            event.setPage("video_editor_activity");
            JSONObject p_map = new JSONObject();
            p_map.put("component_name", "audio");
            p_map.put("component_action", "volume_button_clicked");
            p_map.put("description", "volume icon selected");
            p_map.put("component_category", "voiceover");
            p_map.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
            p_map.put("clip_index", Integer.toString(editActivity.getClipIndex()));
            event.setContent(p_map.toString());
            Log.e("LogEvent", p_map.toString());
            EventReporter.getInstance().report(getContext(), event);
        } catch (Exception ex) {
        }
        if (audioInfo != null) {
            pausePlayback();
            // The child editor gets the category, start time and clip. Both the back and confirm
            // callbacks close it and differ only in the event they report.
            volumeFragment =
                    AudioVolumeFragment.newInstance();
            volumeFragment.setCategory("voiceover");
            volumeFragment.setStartTime(startTime);
            volumeFragment
                    .setCallback(new AudioVolumeFragment.VolumeListener() {

                        @Override
                        public void onBack() {
                            closeVolumeEditor();
                            try {
                                EventRecord event = new EventRecord();
                                event.setPage("video_editor_activity");
                                JSONObject p_map = new JSONObject();
                                p_map.put("component_name", "audio");
                                p_map.put("component_action", "volume_button_clicked");
                                p_map.put("action", "cancel");
                                p_map.put("description", "volume cancelled");
                                p_map.put("component_category", "voiceover");
                                p_map.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                                p_map.put("clip_index", Integer.toString(editActivity.getClipIndex()));
                                event.setContent(p_map.toString());
                                Log.e("LogEvent", p_map.toString());
                                EventReporter.getInstance().report(getContext(), event);
                            } catch (Exception ex) {
                            }


                        }

                        @Override
                        public void onSure() {
                            closeVolumeEditor();
                            try {
                                EventRecord event = new EventRecord();
                                event.setPage("video_editor_activity");
                                JSONObject p_map = new JSONObject();
                                p_map.put("component_name", "audio");
                                p_map.put("component_action", "volume_button_clicked");
                                p_map.put("action", "select");
                                p_map.put("description", "volume selected");
                                p_map.put("component_category", "voiceover");
                                p_map.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                                p_map.put("clip_index", Integer.toString(editActivity.getClipIndex()));
                                event.setContent(p_map.toString());
                                Log.e("LogEvent", p_map.toString());
                                EventReporter.getInstance().report(getContext(), event);
                            } catch (Exception ex) {
                            }


                        }
                    });
            volumeFragment.setAudioInfo(audioInfo);

            findView(R.id.audioVolumeParent).setVisibility(View.VISIBLE);
            // The child fragment is placed in the volume container and the audio layout is hidden,
            // so only one of the two panels is visible.
            replaceChildFragment(R.id.audioVolumeParent, volumeFragment);
            findView(R.id.audioLayout).setVisibility(View.GONE);
            hideEditorMenu();
        }
    }

    private void closeVolumeEditor() {
        // Undoes showVolumeEditor in reverse order and clears volumeFragment, so handleBack stops
        // sending back presses to it.
        findView(R.id.audioLayout).setVisibility(View.VISIBLE);
        removeChildFragment(volumeFragment);
        findView(R.id.audioVolumeParent).setVisibility(View.GONE);
        volumeFragment = null;
        showEditorMenu();
    }

    public void revertChanges() {
        // resumed is set false, so later getMusicList calls read EditDataManager; musicList is
        // rebuilt from the baseline now.
        resumed = false;
        syncMusicList(originalAudioList);
        playerController.pause();
    }

    private AudioInfo getAudioAtCursor() {
        int position = playerController.getCurrentPosition();
        // Looks 10 ms before the playhead, clamped at 0: a playhead at 5000 checks 4990 and one at
        // 4 checks 0.
        return TimeUtils.findAt(audioList, Math.max(0, position - 10), -1);
    }

    public void saveAudioList() {
        // Stores a new ArrayList of the same AudioInfo objects, without refreshing the player
        // timeline.
        ArrayList<AudioInfo> localAudioList = new ArrayList<>();
        localAudioList.addAll(audioList);
        EditDataManager.getInstance().setAudioList(localAudioList);
    }

    private void reloadAudioList() {
        // Each entry is copied twice through the AudioInfo copy constructor, so the working list
        // and the baseline hold different objects; hasChanges compares them with equals.
        originalAudioList.clear();
        audioList.clear();
        ArrayList<AudioInfo> localAudioList = EditDataManager.getInstance().getAudioList();
        final int count = localAudioList.size();
        for (int i = 0; i < count; i++) {
            AudioInfo audio = localAudioList.get(i);
            audioList.add(new AudioInfo(audio));
            originalAudioList.add(new AudioInfo(audio));
        }

    }

    public synchronized void setMute(boolean mute) {
        // synchronized, so concurrent callers cannot interleave the check and the update.
        if (muted != mute) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
            muted = mute;
        }
    }

    public void refreshPlayIcon() {
        // Any non-zero saved position shows the pause icon, and 0 shows play.
        if (playbackPosition != 0) {
            playButton.setImageResource(R.drawable.edit_music_pause);
        } else {
            playButton.setImageResource(R.drawable.edit_music_play);
        }
    }


    @Override
    public void onDestroyView() {
        // An unfinished take is dropped: the recorder is stopped and its file deleted without
        // adding a clip. Unmuting and listener removal happen before super.onDestroyView().
        if (recording && audioRecorder != null) {
            try {
                audioRecorder.stop();
            } catch (Exception ignored) {
            }
            audioRecorder = null;
            recording = false;
            if (recordFile != null) {
                recordFile.delete();
            }
        }
        setMute(false);
        timelineScrollView.removeScrollListener(scrollListener);
        timelineScrollView.setViewTouchListener(null);
        timelineScrollView.setLongListener(null);
        super.onDestroyView();
        resumed = false;
    }

    public void resetPlayIcon() {
        if (playButton != null) {
            playButton.setImageResource(R.drawable.edit_music_play);
        }
    }

    private boolean resumed;

    @Override
    public void onResume() {
        super.onResume();
        // Marks that getMusicList should read the working list.
        resumed = true;
    }

    public List<Music> getMusicList() {
        // Before onResume, or after revertChanges or discardAudio, the list comes from
        // EditDataManager rather than from audioList.
        if (resumed) {
            syncMusicList(audioList);
        } else {
            syncMusicList(EditDataManager.getInstance().getAudioList());
        }
        return musicList;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement these interfaces fails here with a ClassCastException.
        playerController = (PlayerController) context;
        sceneListProvider = (SceneListProvider) getHostActivity();
        audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = getString(R.string.audio);
        // The player listener lives from onCreate to onDestroy, so it outlasts any one view
        // created in between.
        initPlayerListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        editActivity = (VideoEditActivity) getHostActivity();
        startTime = Calendar.getInstance().getTimeInMillis();
        // Per-view state is reset, so a recreated view starts with no scroll override, no
        // selection and the strip not ready.
        dirty = false;
        timelineReady = false;
        selectedId = -1;
        rootView = inflater.inflate(R.layout.fragment_video_edit_audio, container, false);
        initialPosition = playerController.getCurrentPosition();
        duration = playerController.getDuration();
        Log.e(fragmentName, "onCreateView: " + initialPosition + "/" + duration);
        initViews();
        setupTimeline();
        setRecordButtonState(false);
        // The strip's starting scroll is set from the captured position before initRunnable is
        // queued.
        timelineScrollView.setPreScrollX(timeToPx(initialPosition));
        updateProgress(initialPosition, false);
        timelineScrollView.post(initRunnable);
        showEditorMenu();
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (playerController != null && playerListener != null) {
            // The listener is removed and cleared so a later onDestroy does not remove it twice.
            playerController.removePlayerListener(playerListener);
            playerListener = null;
        }
        if (thumbNailLines != null) {
            thumbNailLines.resetState(false);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        resetPlayIcon();
    }

    @Override
    public int handleBack() {
        {
            // While the volume editor is open, back goes to it and -1 is returned; the cancel
            // event is not reported.
            if (volumeFragment != null && volumeFragment.isAdded()) {
                volumeFragment.handleBack();
                return -1;
            }

        }
        try {
            EventRecord event = new EventRecord();
            event.setPage("video_editor_activity");
            JSONObject p_map = new JSONObject();
            p_map.put("component_name", "audio");
            p_map.put("action", "cancel");
            p_map.put("component_category", "voiceover");
            p_map.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
            p_map.put("clip_index", Integer.toString(editActivity.getClipIndex()));
            event.setContent(p_map.toString());
            Log.e("LogEvent", p_map.toString());
            EventReporter.getInstance().report(getContext(), event);
        } catch (Exception ex) {
        }
        return super.handleBack();
    }

    private void updateButtons() {
        // An empty list disables both edit buttons and puts the record button back to its start
        // state. Otherwise both buttons are enabled.
        if (audioList.size() == 0) {
            deleteVolumeButton.setEnabled(false);
            deleteItemButton.setEnabled(false);
            setRecordButtonState(false);
        } else {
            deleteVolumeButton.setEnabled(true);
            deleteItemButton.setEnabled(true);
        }
    }


    public void confirmEdit() {
        // During a take, the first confirm only finishes the recording. A second confirm hides the
        // menu and calls onSure.
        if (selectedIndex == -1 && recording) {
            int endTime = playerController.getCurrentPosition();
            finishRecording(endTime);
            return;
        }
        hideEditorMenu();
        playerController.onSure();
    }

    public void showEditorMenu() {
        if (getHostActivity() instanceof VideoEditActivity) {
            ((VideoEditActivity) getHostActivity()).showBottomMenu();
        }
    }

    public void hideEditorMenu() {
        if (getHostActivity() instanceof VideoEditActivity) {
            ((VideoEditActivity) getHostActivity()).hideBottomMenu();
        }
    }

    public void confirmCancelChanges(SureListener listener) {
        // Only the confirm button calls the listener. The cancel button has no listener, and a
        // null listener is skipped.
        DialogHelper.showConfirmDialog(getContext(), getString(R.string.dialog_tips),
                getString(R.string.cancel_all_changed), getString(R.string.cancel), null,
                getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onSure();
                        }
                    }
                });
    }

    public interface SureListener {
        void onSure();
    }

    public boolean hasChanges() {
        // Order matters: a size difference or any pair that is not equal at the same index counts
        // as a change, so the same clips in another order also count.
        int count = audioList.size();
        if (count != originalAudioList.size()) {
            return true;
        }

        for (int i = 0; i < count; i++) {
            if (!audioList.get(i).equals(originalAudioList.get(i))) {
                return true;
            }
        }

        return false;
    }

    public void saveCurrentPosition() {
        playbackPosition = playerController.getCurrentPosition();
    }

    public void discardAudio() {
        resumed = false;
        // EditDataManager receives the baseline list object itself, not a copy. The strip and the
        // working list are emptied, and the player is refreshed and moved back to where it was.
        EditDataManager.getInstance().setAudioList(originalAudioList);
        if (thumbNailLines != null) {
            thumbNailLines.clearSubs();
        }
        audioList.clear();
        int position = playerController.getCurrentPosition();
        playerController.refreshTimeline(true);
        playerController.seekTo(position);
        selectedIndex = -1;
    }

    public void confirmAdd() {
        // If a take is in progress, confirmEdit only finishes it, but the select event is reported
        // either way.
        hideEditorMenu();
        confirmEdit();
        try {
            EventRecord event = new EventRecord();
            event.setPage("video_editor_activity");
            JSONObject p_map = new JSONObject();
            p_map.put("component_name", "audio");
            p_map.put("component_action", "add_button_clicked");
            p_map.put("action", "select");
            p_map.put("component_category", "voiceover");
            p_map.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
            p_map.put("clip_index", Integer.toString(editActivity.getClipIndex()));
            event.setContent(p_map.toString());
            Log.e("LogEvent", p_map.toString());
            EventReporter.getInstance().report(getContext(), event);
        } catch (Exception ex) {
        }
    }
}
