/*
 * Lets the user place, trim, delete and set the volume of background music clips on a video
 * timeline, keeping a working list, the timeline's music lines and the shared EditDataManager
 * music list in step. The host activity supplies playback through PlayerController and scene
 * thumbnails through SceneListProvider. onCreateView builds the views and attaches the player;
 * onViewCreated then copies the stored music list and queues loadSoundsTask, which snapshots the
 * list and draws each clip as a line. Scroll, touch and player-progress callbacks all lead to
 * seekTo, showProgress and updateSelection, which move the playhead and pick the clip under it. An
 * add goes through a picker launched with request code 1002 and finishes in onActivityResult;
 * closeEditor ends the session and, unless confirmed, writes the snapshot back.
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
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dordavia.EditDataManager;
import com.dordavia.EventReporter;
import com.dordavia.MoreMusicActivity;
import com.dordavia.PlayerController;
import com.dordavia.R;
import com.dordavia.VideoEditActivity;
import com.dordavia.adapter.SoundAdapter;
import com.dordavia.catalog.MusicPicker;
import com.dordavia.listener.OnItemClickListener;
import com.dordavia.listener.SceneListProvider;
import com.dordavia.model.AudioMusicInfo;
import com.dordavia.model.CloudAuthorizationInfo;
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
 * 多音乐编辑
 */
public class MusicManyFragment extends TitleBarFragment implements View.OnClickListener {


    private ImageView playerStateIcon;
    private ImageView fastStartButton, fastEndButton;

    /**
     * Host context stored in onAttach; used for strings, drawables and the discard dialog.
     */
    private Context context3;
    private ThumbNailLines subtitleLine;
    private RecyclerView soundRecyclerView;
    private SoundAdapter soundAdapter;
    /**
     * Host activity cast in onAttach; its scene list is handed to the timeline in initViews.
     */
    protected SceneListProvider sceneProvider;
    private boolean needOverall = true;
    private TextView addedCountText;
    private boolean cloudAuthorized;
    private VideoEditActivity editActivity;
    /**
     * Working list of music clips for this session. Every add, drag or delete changes it before it
     * is pushed to EditDataManager.
     */
    private ArrayList<SoundInfo> soundList = new ArrayList<>();
    /**
     * Snapshot filled by loadSoundsTask. isUnchanged compares against it, and closeEditor(false)
     * writes it back as the music list.
     */
    private ArrayList<SoundInfo> originalSoundList = new ArrayList<>();
    private PlayerController player;
    private TextView addProgressText;
    private LinearLayout timeLayout;
    private AppCompatButton delVolumeButton;
    private TextView totalDurationText;
    private TimelineHorizontalScrollView timelineScrollView;
    private View delItemButton;
    private AppCompatButton addItemButton;
    private View addLayout;
    private String titleText;
    /**
     * Either the clip being added (editMode 1) or a new SoundInfo built from the tapped clip
     * (editMode 2). updateSoundRange writes its timeline range into soundList by id, and
     * resetAddState then clears it.
     */
    private SoundInfo editingSound;
    private AudioVolumeFragment volumeFragment;
    /**
     * Wall-clock milliseconds taken in onViewCreated; every analytics event reports "now minus
     * this" as time_spent.
     */
    long startTime = 0L;

    /**
     * The null check lets this run before initViews has found the icon.
     */
    public void setPlayerStateIcon(@DrawableRes int resId) {
        if (playerStateIcon != null) {
            playerStateIcon.setImageResource(resId);
        }
    }

    /**
     * Keeps the player, the progress label and the selection following the timeline. The program
     * flag separates user drags from scrolls the code itself makes through moveTo.
     */
    private TimelineScrollListener timelineDragListener = new TimelineScrollListener() {
        @Override
        public void onScrollBegin(View v, int state, int position, boolean program) {
            int timelinePos = timelineScrollView.getProgress();
            // Because && binds tighter than ||, this runs for any user scroll. A programmatic
            // scroll only counts while the music line is being touched, nothing is playing, and
            // onViewCreated has cleared initialLoad.
            if (!program || subtitleLine.isInteracting() && !player.isPlaying() && !initialLoad) {
                player.seekTo(timelinePos);
                showProgress(timelinePos);
                updateSelection(timelinePos);
            }
        }


        @Override
        public void onScrolling(View v, int state, int position, boolean program) {
            int timelinePos = timelineScrollView.getProgress();
            // Only user scrolls seek the player; programmatic scrolls already follow a position
            // that the code or the player set.
            if (!program) {
                if (player != null) player.seekTo(timelinePos);
            }
            showProgress(timelinePos);
            // Any scroll lifts the hold set by tapping a list item, so updateSelectionAt goes back
            // to picking the clip under the playhead.
            suppressUpdate = false;
        }


        @Override
        public void onScrollEnd(View view, int state, int position, boolean program) {
            int timelinePos = timelineScrollView.getProgress();
            // When a user scroll ends, playback is left paused at the released time. wasPlaying is
            // cleared so startAddMusic uses the live position.
            if (!program) {
                if (player != null) {
                    player.pause(); //暂停
                    player.seekTo(timelinePos);
                }
                wasPlaying = false;
                showProgress(timelinePos);
            }
        }

    };

    private void showProgress(int time) {
        // Negative times are clamped to 0 before the same value goes to the label, the music line
        // and the adapter.
        if (time < 0) time = 0;
        addProgressText.setText(TimeFormatter.formatTime(time, true, true));
        subtitleLine.setDuration(time);
        soundAdapter.setProgress(time);
    }


    private boolean loaded = false;
    private String nameText;

    private int addPosition;
    private boolean modified = false;
    // 0：无编辑，1：新增音乐，2：编辑已选音乐
    private int editMode = 0;
    /**
     * Player callbacks for this session; registered in attachPlayer and removed in closeEditor.
     */
    private PlayerController.PlayerListener playerListener = new PlayerController.PlayerListener() {
        @Override
        public void onProgress(int current, int duration) {

            // Moves the timeline with playback and picks the clip under the playhead again.
            updatePosition(current);

            // While a clip is being added, its line is stretched to the current play position, but
            // only once playback has passed the clip's start.
            if (editMode == 1 && editingSound != null && editingSound.getStart() < current) {
                subtitleLine.updateSubTime(editingSound.getId(), editingSound.getStart(), current);
            } else if (editMode == 2) {
                resetAddState();
                player.start();
            }
        }

        @Override
        public void onPrepared() {
            // Until loadSoundsTask has run, a prepare clears wasPlaying so startAddMusic will not
            // fall back to savedPosition.
            if (!loaded) {
                wasPlaying = false;
            }
        }

        @Override
        public void onComplete() {
            resetPlaybackUi();

            // The complete label means an add is still open; the end of playback commits it and
            // rewinds the player and timeline to 0.
            String text = addItemButton.getText().toString();
            if (text.equals(context3.getString(R.string.complete))) {
                resetAddState();
                player.seekTo(0);
                updatePosition(0);
            }
        }
    };

    /**
     * Re-enables delete and volume after startAddMusic or resetAddButton disabled them.
     */
    private void enableActions() {

        delItemButton.setEnabled(true);
        delVolumeButton.setEnabled(true);
    }

    /**
     * Undoes showVolumeEditor: shows the music controls again, removes the panel and hides the
     * host toolbar.
     */
    private void closeVolumePanel() {
        findView(R.id.audioLayout).setVisibility(View.VISIBLE);
        removeChildFragment(volumeFragment);
        findView(R.id.audioVolumeParent).setVisibility(View.GONE);
        hideActivityToolbar();
    }

    //根据 id 查找音乐在列表中的索引
    private int findSoundIndex(int id) {
        // The index is used by updateSelection as the search hint for TimeUtils.findSoundAt.
        return TimeUtils.indexOfId(soundList, id);
    }

    /**
     * Scales a millisecond time to a scroll offset by the thumb line's width per totalDuration.
     * totalDuration is 1000 until attachPlayer reads the player's real duration.
     */
    private int timeToPixel(long time) {
        return (int) (time * (subtitleLine.getThumbWidth() / totalDuration));
    }

    /**
     * Called from onCreateView right after initViews. It remembers the playhead, sizes the
     * timeline from the player's duration, registers playerListener, then reloads and seeks back
     * to the remembered position.
     */
    private void attachPlayer() {
        savedPosition = player.getCurrentPosition();
        totalDuration = player.getDuration();
        addLayout.setVisibility(View.VISIBLE);
        setupScroll();

        setPlayerStateIcon(R.drawable.edit_music_play);
        if (player != null) {
            player.addPlayerListener(playerListener);
            player.reload(true);
            player.seekTo(savedPosition);
            // Setting wasPlaying to true here lets startAddMusic fall back to savedPosition if the
            // player reports 0 after the reload.
            wasPlaying = true;
        }
        // Lets the user touch and move the music lines.
        subtitleLine.setCantouch(true);
        subtitleLine.setMoveItem(true);
        soundAdapter.setData(soundList, addedCountText, -1);
    }

    /**
     * Finds and sets up the views. onAttach must already have set player and sceneProvider,
     * because the timeline and the duration label read from them here.
     */
    private void initViews() {
        hideActivityToolbar();

        titleView = (TextView) findView(R.id.tvTitle);

        findView(R.id.btn_edit_item).setVisibility(View.GONE);

        delVolumeButton = (AppCompatButton) findView(R.id.btn_del_volume);
        delVolumeButton.setOnClickListener(MusicManyFragment.this);
        delVolumeButton.setVisibility(View.VISIBLE);

        ImageView confirmButton = (ImageView) findView(R.id.btnRight);
        confirmButton.setImageResource(R.drawable.btn_bottom_sure_2);


        addedCountText = (TextView) findView(R.id.tvAdded);

        soundRecyclerView = (RecyclerView) findView(R.id.recyclerView);
        soundRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        soundRecyclerView.setItemAnimator(new DefaultItemAnimator());
        soundAdapter = new SoundAdapter();
        // Tapping a clip in the list moves the player, timeline and label to the clip's start and
        // selects it for editing.
        soundAdapter.setOnItemClickListener(new OnItemClickListener<SoundInfo>() {
            @Override
            public void onItemClick(int index, SoundInfo sound) {
                int time = sound.getStart();
                // Holds updateSelectionAt off so that the seek below cannot replace the tapped
                // selection. The next scroll, touch or delete clears the hold.
                suppressUpdate = true; //禁止更新UI
                if (player.isPlaying()) pausePlayback();
                selectedSoundId = sound.getId(); //记录id
                player.seekTo(time); //视频的时间滚动到此时间
                scrollTo(timeToPixel(time)); //横向滚动条的位置移动到对应时间
                showProgress(time); //视频的时长  和  进度条的时常 更新
                // Enters editMode 2 with a new SoundInfo built from the tapped clip.
                selectSound(sound);
                subtitleLine.highlightSub(selectedSoundId);
                subtitleLine.selectSubSilently(selectedSoundId);
            }
        });
        soundRecyclerView.setAdapter(soundAdapter);


        // The label of this button also carries state: the add label means ready to add, and the
        // complete label means an add is open. Several methods compare against these two strings.
        addItemButton = (AppCompatButton) findView(R.id.btn_add_item);
        addItemButton.setText(context3.getString(R.string.add_item_network_music));
        Drawable networkDraw = ContextCompat.getDrawable(context3, R.drawable.ic_main_music);
        networkDraw.setBounds(0, 0, networkDraw.getMinimumWidth(), networkDraw.getMinimumHeight());
        addItemButton.setCompoundDrawables(null, networkDraw, null, null);

        Drawable localDraw = ContextCompat.getDrawable(context3, R.drawable.ic_local_music);
        localDraw.setBounds(0, 0, networkDraw.getMinimumWidth(), networkDraw.getMinimumHeight());
        delItemButton = findView(R.id.btn_del_item);
        timeLayout = (LinearLayout) findView(R.id.llTime);
        addProgressText = (TextView) findView(R.id.tvAddProgress);
        fastStartButton = (ImageView) findView(R.id.btn_fast_start);
        fastEndButton = (ImageView) findView(R.id.btn_fast_end);
        totalDurationText = (TextView) findView(R.id.tv_total_duration);

        addLayout = findView(R.id.add_layout);

        playerStateIcon = (ImageView) findView(R.id.ivPlayerState);

        timelineScrollView = (TimelineHorizontalScrollView) findView(R.id.priview_subtitle_line);
        timelineScrollView.setScrollEnabled(true);
        subtitleLine = (ThumbNailLines) findView(R.id.subline_view);

        // The timeline draws the clips as lines over the scene thumbnails and scrolls through
        // timelineScrollView.
        subtitleLine.setEnableRepeat(true);
        subtitleLine.setScrollView(timelineScrollView);
        subtitleLine.setNeedOverall(true);
        subtitleLine.setEnableAnim(false);
        subtitleLine.setSceneList(sceneProvider.getSceneList());
        // The listener's fields keep the last dragged clip and its line range between onDragging
        // and onDragEnd.
        subtitleLine.setSubtitleThumbNailListener(new SubtitleThumbNailListener() {
            SoundInfo sound;
            boolean armed;
            int startMs;
            int endMs;
            int lastStart; //上一次拖拽时的开始时间
            boolean startDragged = false;
            boolean endDragged = false;

            @Override
            public void onDragEnd() {
                timeLayout.setVisibility(View.VISIBLE);
                // armed is set at the end of each onDragging pass. Once set, the player moves to
                // the timeline position and the direction arrows are hidden.
                if (armed) {
                    player.seekTo(timelineScrollView.getProgress());
                    findView(R.id.arrow_left).setVisibility(View.GONE);
                    findView(R.id.arrow_right).setVisibility(View.GONE);
                }
                if (player != null) {
                    player.pause(); //停止播放
                }
                // sound still holds the clip from the latest onDragging, even when the last
                // gesture was on another clip.
                if (sound != null) {
                    if (startDragged) {
                        sound.setTrmeStart(sound.getTrmeEnd() - endMs + startMs);
                        startDragged = false;
                    }
                    if (endDragged) {
                        sound.setTrmeEnd(endMs - startMs + sound.getTrmeStart());
                        endDragged = false;
                    }
                    sound.setStart(startMs); //此音乐的实际开始时间
                    sound.setEnd(endMs); //此音乐的实际结束时间
                    sound.syncMusicLine();//同步音乐线的内容
                }
                // The position is read before the reload so that the timeline and the selection
                // can return to it afterwards.
                final int previewTime = player.getCurrentPosition(); //获取视频播放的时间
                player.reload(true);
                updatePosition(previewTime);
                updateSelection(previewTime);
            }

            @Override
            public void onDragging(int subId, int lineStart, int lineEnd) {
                if (player == null) return;

                // Each drag pass pauses playback so the line and the preview do not move apart.
                player.pause(); //停止播放

                int soundIndex = TimeUtils.indexOfId(soundList, subId); //得到音乐的索引位置

                timeLayout.setVisibility(View.GONE);

                // Drags change SoundInfo objects in soundList in place. This flag records the
                // change as well.
                modified = true;

                // Saved before startMs is overwritten, so it holds the previous pass's start; it
                // is used below to pick the arrow direction.
                lastStart = startMs;

                // Cleared for the length of the pass and set again at its end, so onDragEnd only
                // acts on a pass that finished.
                armed = false;

                sound = soundList.get(soundIndex); //得到拖拽和选择的音乐
                startMs = lineStart; //此音乐的实际开始时间
                endMs = lineEnd;  //此音乐的实际结束时间


                int timelinePos = timelineScrollView.getProgress(); //当前时间进度条的位置
                // Value 2 is handled as the end edge and value 1 as the start edge; for any other
                // value only the direction arrows update.
                if (subtitleLine.getPressedThumb() == 2) {
                    endDragged = true;
                    // 结束时间不能超过音乐剩余的长度
                    if (endMs - sound.getEnd() > sound.getDuration() - sound.getTrmeEnd()) {
                        // Example: duration 30000, trimEnd 20000, end 50000 gives a maximum endMs
                        // of 60000. The line is redrawn at that limit and fast moving is switched
                        // off.
                        endMs = sound.getDuration() - sound.getTrmeEnd() + sound.getEnd();
                        subtitleLine.setCanFastMove(false);
                        subtitleLine.updateSubTime(sound.getId(), sound.getStart(), endMs);
                    } else {
                        subtitleLine.setCanFastMove(true);
                    }
                    player.seekTo(timelinePos);
                } else if (subtitleLine.getPressedThumb() == 1) {
                    startDragged = true;
                    if (startMs - sound.getStart() + sound.getTrmeStart() < 0) {//视频开始时间超出音乐的开始时间
                        // Example: start 10000 with trimStart 3000 puts the floor at 7000, the
                        // point where the audio's first millisecond would land.
                        startMs = -sound.getTrmeStart() + sound.getStart();
                        subtitleLine.setCanFastMove(false);
                        subtitleLine.updateSubTime(sound.getId(), startMs, sound.getEnd());
                    } else {
                        subtitleLine.setCanFastMove(true);
                    }
                    // A start drag seeks to the raw line start; an end drag seeks to the timeline
                    // position.
                    player.seekTo(lineStart);
                }
                armed = true;

                // The arrows show which way the start edge moved since the last pass. An equal
                // start leaves them as they were.
                if (lineStart > lastStart) {
                    findView(R.id.arrow_left).setVisibility(View.GONE);
                    findView(R.id.arrow_right).setVisibility(View.VISIBLE);
                } else if (lineStart < lastStart) {
                    findView(R.id.arrow_left).setVisibility(View.VISIBLE);
                    findView(R.id.arrow_right).setVisibility(View.GONE);
                }
            }

            @Override
            public void onTouchDown() {
                // Touching the music line pauses playback, lifts the tap hold and commits any add
                // still open.
                pausePlayback();
                suppressUpdate = false;
                String text = addItemButton.getText().toString();
                if (text.equals(context3.getString(R.string.complete))) resetAddState();
            }
        });

        totalDurationText.setText(TimeFormatter.formatTime(player.getDuration(), true, true));

        // Scrolls the timeline to 50 ms and labels it there. The player is only paused, not
        // seeked.
        fastStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.pause();
                }
                scrollTo(timeToPixel(50));
                showProgress(50);
            }
        });

        // Scrolls to the full duration but labels 50 ms earlier; the player is not seeked.
        fastEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.pause();
                }
                scrollTo(timeToPixel(totalDuration));
                showProgress(totalDuration - 50);
            }
        });
    }

    /**
     * The two constants set a margin before the usable end where no clip may start: min(span / 20,
     * 500) ms. Spans below 10000 ms get a proportional gap, and longer spans get 500 ms.
     */
    private static final int MAX_PLACE_RATIO = 20;
    private static final int MAX_PLACE_SIZE = 500;

    /**
     * Returns true only when the add label is showing and checkPosition rejects previewTime.
     * updateSelectionAt disables the add button in exactly that case.
     */
    private boolean canAddAt(int previewTime) {
        String text = addItemButton.getText().toString();
        return getString(R.string.add_item_network_music).equals(text) && !checkPosition(previewTime, false);
    }

    /**
     * True when a clip may start at position. Example: duration 60000, head 2000, tail 3000 gives
     * maxTime 54990 and a margin of min(2749, 500) = 500, so 2000..56490 passes. When verbose is
     * set, each failure shows its own toast.
     */
    private boolean checkPosition(int position, boolean verbose) {
        int currentPosition = Math.max(0, position); //播放的进度时间
        int headDuration = EditDataManager.getInstance().getHeadDuration(); //去掉头部的时间
        if (currentPosition < headDuration) {
            if (verbose) showToastRes(R.string.add_video_head_failed);
            return false;
        }
        int tailDuration = EditDataManager.getInstance().getTailDuration(); //去掉尾部的时间
        final int maxTime = player.getDuration() - 10 - tailDuration - headDuration;
        if (currentPosition > headDuration + maxTime) {
            if (verbose) showToastRes(R.string.add_video_end_failed);
            return false;
        }
        if (currentPosition > headDuration + maxTime - Math.min(maxTime / MAX_PLACE_RATIO, MAX_PLACE_SIZE)) {
            if (verbose) showToastRes(R.string.add_video_between_failed);
            return false;
        }
        return true;
    }

    /**
     * True when both lists have the same size and SoundInfo.equals holds pair by pair in order.
     * Callers also check modified, because drags change soundList objects in place.
     */
    private boolean isUnchanged() {
        if (soundList.size() != originalSoundList.size()) {
            return false;
        }
        int count = soundList.size();
        for (int i = 0; i < count; i++) {
            SoundInfo current = soundList.get(i);
            SoundInfo original = originalSoundList.get(i);
            if (!current.equals(original)) {
                return false;
            }
        }
        return true;
    }


    public static MusicManyFragment newInstance() {
        return new MusicManyFragment();
    }

    /**
     * 添加背景音乐
     */
    private void onAddClicked() {
        // Pauses first so the playhead stays where the user stopped it, since startAddMusic reads
        // that position.
        if (player != null) {
            //判断播放的时候点的播放
            if (player.isPlaying()) {
                pausePlayback();
            }
        }
        String btnName = addItemButton.getText().toString();
        try {
            EventRecord event = new EventRecord();
            event.setScreenName("video_editor_activity");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("component_name", "audio");
            jsonObject.put("component_action", "add_button_clicked");
            jsonObject.put("action", "try");
            jsonObject.put("description", "music selection");
            jsonObject.put("component_category", "music");
            jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
            jsonObject.put("clip_index", Integer.toString(editActivity.getClipIndex()));
            event.setData(jsonObject.toString());
            Log.e("LogEvent", jsonObject.toString());
            EventReporter.getInstance().report(getContext(), event);
        } catch (Exception e) {

        }
        // With the add label, a third clip is refused (the cap is two) and otherwise an add
        // starts; with the complete label, the open add is committed.
        if (btnName.equals(context3.getString(R.string.add_item_network_music))) {
            if (soundList != null && soundList.size() >= 2) {
                showToast(getString(R.string.error_music));
            } else {
                startAddMusic();
            }
        } else if (btnName.equals(context3.getString(R.string.complete))) {
            resetAddState();
        }
    }

    /**
     * Ends the session. Unconfirmed exits write the snapshot back to EditDataManager. The listener
     * is removed before the reload, and the playhead is kept across the reload.
     */
    private void closeEditor(boolean confirmed) {
        modified = false;
        showActivityToolbar();
        if (!confirmed) {//取消修改数据
            EditDataManager.getInstance().setMusicList(originalSoundList);
        }
        soundList.clear();
        originalSoundList.clear();
        editingSound = null;
        addLayout.setVisibility(View.GONE);
        if (subtitleLine != null) {
            subtitleLine.reset();
        }
        // The position is saved before the reload and restored right after it.
        savedPosition = player.getCurrentPosition();
        player.removePlayerListener(playerListener);
        player.reload(true);
        player.seekTo(savedPosition);
        subtitleLine.clearSubs();
        player.onBack();
        // With loaded false, the next onPrepared clears wasPlaying again.
        loaded = false;
    }

    /**
     * Removes the selected clip, or the clip under the playhead when nothing is selected. It then
     * pushes the list, reloads and seeks back to where the playhead was.
     */
    private void deleteSelected() {
        pausePlayback();
        int previewTime = player.getCurrentPosition();
        // An id of -1 means no clip is selected.
        if (selectedSoundId != -1) {
            for (int i = 0; i < soundList.size(); i++) {
                SoundInfo soundInfo = soundList.get(i);
                int trackId = soundInfo.getId();
                if (trackId == selectedSoundId) {
                    try {
                        EventRecord event = new EventRecord();
                        event.setScreenName("video_editor_activity");
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("component_name", "audio");
                        jsonObject.put("component_action", "delete_button_clicked");
                        jsonObject.put("description", "music deleted");
                        jsonObject.put("component_category", "music");
                        jsonObject.put("component_item_selected", soundList.get(i).getName());
                        jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                        jsonObject.put("clip_index", Integer.toString(editActivity.getClipIndex()));
                        event.setData(jsonObject.toString());
                        Log.e("LogEvent", jsonObject.toString());
                        EventReporter.getInstance().report(getContext(), event);
                    } catch (Exception e) {
                    }
                    soundList.remove(i);
                    subtitleLine.removeSub(selectedSoundId);
                    selectedSoundId = -1;
                    break;
                }
            }

        } else {
            // Hint -1 makes findSoundAt search without a starting index.
            SoundInfo sound = TimeUtils.findSoundAt(soundList, previewTime, -1);
            if (sound != null) {
                for (int i = 0; i < soundList.size(); i++) {
                    SoundInfo sound1 = soundList.get(i);
                    if (sound1.getId() == sound.getId()) {
                        try {
                            EventRecord event = new EventRecord();
                            event.setScreenName("video_editor_activity");
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("component_name", "audio");
                            jsonObject.put("component_action", "delete_button_clicked");
                            jsonObject.put("description", "music deleted");
                            jsonObject.put("component_category", "music");
                            jsonObject.put("component_item_selected", soundList.get(i).getName());
                            jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                            jsonObject.put("clip_index", Integer.toString(editActivity.getClipIndex()));
                            event.setData(jsonObject.toString());
                            Log.e("LogEvent", jsonObject.toString());
                            EventReporter.getInstance().report(getContext(), event);
                        } catch (Exception e) {
                        }
                        soundList.remove(i);
                        subtitleLine.removeSub(sound.getId());
                        break;
                    }
                }
            }
        }
        // Any open add or edit ends here; the list below is pushed without going through
        // updateSoundRange.
        editMode = 0;
        EditDataManager.getInstance().setMusicList(soundList);
        player.reload(true);
        subtitleLine.cancelEdit();
        player.seekTo(previewTime);
        resetAddButton();

        // Clears the tap hold so the following updateSelection can pick the clip now under the
        // playhead.
        suppressUpdate = false;
        soundAdapter.setData(soundList, addedCountText, -1);
        updateSelection(previewTime);
    }

    /**
     * A null clip leaves the mode and buttons unchanged.
     */
    private void selectSound(SoundInfo sound) {
        if (sound != null) {
            editMode = 2;
            editingSound = new SoundInfo(sound);
            enableActions();
        }
    }


    private void setupScroll() {
        // Half of the screen width in pixels is passed along with the duration to lay out the
        // thumbnail line.
        int totalWidth = CoreUtils.getMetrics().widthPixels / 2;
        setupThumbnailLayout(totalWidth, subtitleLine, totalDuration, timelineScrollView);
    }

    private void openLocalMusic() {
        // The picker is started through the host activity with request code 1002.
        MusicPicker.getInstance().init(context3);
        MoreMusicActivity.startForResult(getActivity(), true, 1002);
    }

    /**
     * Commits the open add or edit: updateSoundRange stores its range, editingSound is cleared,
     * the add label comes back, and the mode returns to 0.
     */
    private void resetAddState() {
        delItemButton.setEnabled(true);
        delVolumeButton.setEnabled(true);
        if (editMode == 1 || editMode == 2) {
            updateSoundRange();
        }
        editingSound = null;
        // resetAddButton disables delete and volume again, right after the two lines above enabled
        // them.
        resetAddButton();
        soundAdapter.setData(soundList, addedCountText, -1);
        editMode = 0;
        player.reload(true);
    }

    /**
     * Shown when playback completes: the timeline is pinned to its end with the full duration and
     * the play icon.
     */
    private void resetPlaybackUi() {
        int val = (int) subtitleLine.getThumbWidth();
        scrollTo(val);
        showProgress(totalDuration);
        playerStateIcon.setImageResource(R.drawable.edit_music_play);
    }

    //根据播放进度更新进度条和声音线
    private void updatePosition(int previewTime) {
        // The selection is updated before the scroll, so the scroll callbacks already see the new
        // selection.
        updateSelection(previewTime);
        scrollTo(timeToPixel(previewTime));
        showProgress(previewTime);
    }

    /**
     * The last selected clip's index is passed as the search hint.
     */
    private void updateSelection(int previewTime) {
        int lastIndex = findSoundIndex(selectedSoundId);
        updateSelectionAt(previewTime, lastIndex);
    }

    /**
     * 更新继承进度条的指定音乐线
     */
    private void updateSelectionAt(int previewTime, int index) {
        // While a tapped list item holds the selection, no automatic reselection happens.
        if (suppressUpdate) return;

        addItemButton.setEnabled(!canAddAt(previewTime));
        SoundInfo soundInfo = TimeUtils.findSoundAt(soundList, previewTime, index);
        if (soundInfo != null) {
            soundAdapter.setSelected(soundInfo);
            int currentIndex = soundInfo.getId();
            // The line is only highlighted again and the adapter only refreshed when a different
            // clip comes under the playhead.
            if (currentIndex != selectedSoundId) {
                subtitleLine.highlightSub(currentIndex);
                subtitleLine.selectSubSilently(currentIndex);
                selectedSoundId = currentIndex;
                soundAdapter.refresh();
            }
            delVolumeButton.setEnabled(true);
            delItemButton.setEnabled(true);
        } else {
            // With no clip under the playhead, delete and volume are disabled and the selection
            // becomes -1.
            delVolumeButton.setEnabled(false);
            delItemButton.setEnabled(false);
            subtitleLine.cancelEdit();
            selectedSoundId = -1;
            soundAdapter.refresh();
        }
    }

    private void scrollTo(int scrollValue) { //横向滚动的位置
        timelineScrollView.moveTo(scrollValue, true);
    }

    private CloudAuthorizationInfo cloudAuth = null;

    /**
     * A null or empty title or name is stored as "".
     */
    public void setCloudInfo(String title, String name, boolean authorized, CloudAuthorizationInfo info) {
        nameText = TextUtils.isEmpty(name) ? "" : name;
        titleText = TextUtils.isEmpty(title) ? "" : title;
        cloudAuthorized = authorized;
        cloudAuth = info;
    }

    /**
     * Handles only request 1002. A returned pick becomes a clip at the playhead unless the
     * playhead is too near the end. A cancel either closes the session (forced exit with no
     * changes) or restores the timeline.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                // wasPlaying is cleared so later adds use the live position.
                wasPlaying = false;
                int previewTime = player.getCurrentPosition();
                int headDuration = EditDataManager.getInstance().getHeadDuration();
                int tailDuration = EditDataManager.getInstance().getTailDuration();
                // Same end margin as checkPosition, but from totalDuration. Example: 60000 total,
                // head 2000, tail 3000 gives leave 55000, margin min(2750, 500) = 500, and limit
                // 56500.
                int leaveDuration = totalDuration - headDuration - tailDuration;
                int val = headDuration + (leaveDuration - Math.min(leaveDuration / MAX_PLACE_RATIO, MAX_PLACE_SIZE));
                boolean out = previewTime > val;
                if (out) {
                    enableActions();
                    addItemButton.setText(R.string.complete);
                    playerStateIcon.setImageResource(R.drawable.edit_music_play);
                } else if (data.hasExtra("musicinfo.....") && data.getParcelableExtra("musicinfo.....") != null) {
                    try {
                        AudioMusicInfo audioMusicInfo = data.getParcelableExtra("musicinfo.....");
                        String name = audioMusicInfo.getName();
                        addPosition = previewTime;

                        editingSound = new SoundInfo();
                        editingSound.setName(name);
                        editingSound.setStart(previewTime);
                        // The clip's end is its start plus its trimmed length. Example: trim
                        // 5000..20000 picked at 10000 gives end 25000.
                        int endTime = audioMusicInfo.getTrimEnd() - audioMusicInfo.getTrimStart() + previewTime;
                        editingSound.setEnd(endTime); //设置视频的实际的结束时间
                        editingSound.setTrmeStart(audioMusicInfo.getTrimStart());
                        editingSound.setTrmeEnd(audioMusicInfo.getTrimEnd());
                        editingSound.setDuration(audioMusicInfo.getDuration());
                        // A fresh id ties the clip to its timeline line; deletes and drags look
                        // clips up by this id.
                        int id = TimeUtils.newId();
                        editingSound.setId(id);
                        editingSound.setPath(audioMusicInfo.getPath());
                        editingSound.setSoundId(audioMusicInfo.getSoundId());
                        editingSound.setSoundLanguage(audioMusicInfo.getLanguage());

                        // Every new clip gets the current mixFactor, which is 50 unless changed.
                        editingSound.setMixFactor(mixFactor); //设置音乐的原声的音量
                        //音乐线
                        subtitleLine.addSub(editingSound.getStart(), editingSound.getEnd(), "", editingSound.getId());
                        delItemButton.setEnabled(true);
                        delVolumeButton.setEnabled(true);

                        // The new clip is added to the working list, shown in the adapter and
                        // pushed to EditDataManager right away.
                        soundList.add(editingSound);

                        soundAdapter.setData(soundList, addedCountText, -1);

                        EditDataManager.getInstance().setMusicList(soundList);
                        enableActions();
                        addItemButton.setText(R.string.complete);
                        // editMode 1 makes the resetAddState call below commit the line range
                        // through updateSoundRange. That call also restores the add label and mode
                        // 0.
                        editMode = 1;

                        try {
                            EventRecord event = new EventRecord();
                            event.setScreenName("video_editor_activity");
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("component_name", "audio");
                            jsonObject.put("action", "select");
                            jsonObject.put("description", "music added");
                            jsonObject.put("component_category", "music");
                            jsonObject.put("component_item_selected", name);
                            jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                            jsonObject.put("clip_index", Integer.toString(editActivity.getClipIndex()));
                            event.setData(jsonObject.toString());
                            Log.e("LogEvent", jsonObject.toString());
                            EventReporter.getInstance().report(getContext(), event);
                        } catch (Exception e) {
                        }

                        resetAddState();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else if (forceExit && !modified && isUnchanged()) {
                // Reached when the picker returned no result after markForceExit, with nothing
                // changed; the session closes with the snapshot.
                closeEditor(false);
            } else {
                player.reload(true);
                if (addLayout.getVisibility() == View.GONE) {
                    // Posted so the scroll back to savedPosition runs after the view has handled
                    // its pending work.
                    timelineScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            timelineScrollView.moveTo(timeToPixel(savedPosition), false);
                        }
                    });
                }
                editMode = 0;
            }
            // The add controls are shown again after every 1002 result.
            addLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only a VideoEditActivity host has its toolbar hidden.
     */
    public void hideActivityToolbar() {
        Activity act = getActivity();
        if (act instanceof VideoEditActivity) {
            ((VideoEditActivity) act).hideToolbar();
        }
    }

    /**
     * Back first closes an open volume panel. With no changes, it reports a cancel and closes.
     * Otherwise it asks before discarding.
     */
    @Override
    public void onLeftClick() {
        View backView = findView(R.id.audioVolumeParent);
        if (backView != null && backView.getVisibility() == View.VISIBLE) {
            closeVolumePanel();
        } else if (!modified && isUnchanged()) {
            try {
                EventRecord event = new EventRecord();
                event.setScreenName("video_editor_activity");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("component_name", "audio");
                jsonObject.put("action", "cancel");
                jsonObject.put("component_category", "music");
                jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                jsonObject.put("clip_index", Integer.toString(editActivity.getClipIndex()));
                event.setData(jsonObject.toString());
                Log.e("LogEvent", jsonObject.toString());
                EventReporter.getInstance().report(getContext(), event);
            } catch (Exception e) {
            }
            closeEditor(false);
        } else {
            confirmDiscard();
        }
    }

    @Override
    public void onRightClick() {
        // In modes 1 and 2 the confirm button only commits the open edit; it closes the session,
        // keeping changes, only in mode 0.
        if (editMode == 2 || editMode == 1) {
            if (player != null) {
                //判断播放的时候点的播放
                if (player.isPlaying()) {
                    pausePlayback();
                }
            }
            resetAddState();
        } else {
            closeEditor(true);
        }
    }

    /**
     * The cancel choice does nothing; the confirm choice reports a cancel, closes without saving
     * and dismisses the dialog.
     */
    private void confirmDiscard() {
        DialogHelper.createDialog(context3,
                context3.getString(R.string.dialog_tips), context3.getString(R.string.cancel_all_changed),
                context3.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                },
                context3.getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            EventRecord event = new EventRecord();
                            event.setScreenName("video_editor_activity");
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("component_name", "audio");
                            jsonObject.put("action", "cancel");
                            jsonObject.put("component_category", "music");
                            jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                            jsonObject.put("clip_index", Integer.toString(editActivity.getClipIndex()));
                            event.setData(jsonObject.toString());
                            Log.e("LogEvent", jsonObject.toString());
                            EventReporter.getInstance().report(getContext(), event);
                        } catch (Exception e) {
                        }
                        closeEditor(false);
                        dialog.dismiss();
                    }
                }, false, null).show();
    }


    /**
     * Starts an add at the playhead. It refuses positions that checkPosition rejects, and
     * otherwise enters mode 1 and opens a music picker with request code 1002.
     */
    private void startAddMusic() {
        addPosition = player.getCurrentPosition();
        // The player can report 0 right after attachPlayer's reload; while wasPlaying is still
        // set, savedPosition is used instead.
        if (addPosition == 0 && wasPlaying) {
            addPosition = savedPosition;
        }
        // On rejection a toast explains why, and the mode and buttons stay unchanged.
        if (!checkPosition(addPosition, true)) {

            addLayout.setVisibility(View.VISIBLE);
            return;
        }
        // Delete and volume stay disabled until the add is committed or a clip is selected.
        delItemButton.setEnabled(false);
        delVolumeButton.setEnabled(false);
        wasPlaying = false;
        editMode = 1;

        try {
            // With the music module present, the local picker is used; otherwise a gallery
            // activity is loaded by class name.
            boolean isExistMusicModule = TimeUtils.hasMusicModule(getContext());
            if (isExistMusicModule) {
                openLocalMusic();
            } else {
                Intent intent = new Intent(getActivity(), Class.forName("com.lantelix.tv.audioGallery.AudioListingActivity"));
                intent.putExtra("sources", "VideoEditorActivity");
                intent.putExtra("from", "verysdk");
                startActivityForResult(intent, 1002);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        context3 = context;
        player = (PlayerController) context;
        sceneProvider = (SceneListProvider) getActivity();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_add_item) {
            onAddClicked();
        } else if (id == R.id.btn_del_volume) {
            showVolumeEditor();
        } else if (id == R.id.btn_del_item) {
            deleteSelected();
        } else if (id == R.id.ivPlayerState) {
            togglePlay();
        } else if (id == R.id.btn_add_local_music) {
            openLocalMusic();
        }
    }

    /**
     * Toggles playback and the state icon.
     */
    private void togglePlay() { //控制音乐状态的播放和暂停
        if (player.isPlaying()) {
            pausePlayback();
        } else {
            // Within 300 ms of the end, playback restarts from 0 instead of completing at once.
            if (Math.abs(player.getCurrentPosition() - player.getDuration()) < 300) {
                player.seekTo(0);
            }

            player.start();
            setPlayerStateIcon(R.drawable.edit_music_pause);
        }
    }

    /**
     * Opens the volume panel for the clip under the playhead. Without a clip there, only the icon
     * changes and the analytics attempt runs.
     */
    private void showVolumeEditor() {
        playerStateIcon.setImageResource(R.drawable.edit_music_play);
        int previewTime = player.getCurrentPosition();
        int safeTime = Math.max(0, previewTime); //视频播放的时间
        SoundInfo sound = TimeUtils.findSoundAt(soundList, safeTime, -1);
        try {
            EventRecord event = new EventRecord();
            event.setScreenName("video_editor_activity");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("component_name", "audio");
            jsonObject.put("component_action", "volume_button_clicked");
            jsonObject.put("description", "volume icon selected");
            jsonObject.put("component_category", "music");
            jsonObject.put("component_item_selected", sound.getName());
            jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
            jsonObject.put("clip_index", Integer.toString(editActivity.getClipIndex()));
            event.setData(jsonObject.toString());
            Log.e("LogEvent", jsonObject.toString());
            EventReporter.getInstance().report(getContext(), event);
        } catch (Exception e) {
        }
        if (sound != null) {
            player.pause();
            // The panel is created once and reused; both callbacks null it, so the next opening
            // builds a fresh one.
            if (volumeFragment == null) {
                volumeFragment = AudioVolumeFragment.newInstance();
                volumeFragment.setCategory("music");
                volumeFragment.setStartTime(startTime);
                volumeFragment.setCallback(new AudioVolumeFragment.VolumeListener() {
                    @Override
                    public void onBack() {
                        closeVolumePanel();
                        volumeFragment = null;
                        try {
                            EventRecord event = new EventRecord();
                            event.setScreenName("video_editor_activity");
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("component_name", "audio");
                            jsonObject.put("component_action", "volume_button_clicked");
                            jsonObject.put("action", "cancel");
                            jsonObject.put("description", "volume cancelled");
                            jsonObject.put("component_category", "music");
                            jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                            jsonObject.put("clip_index", Integer.toString(editActivity.getClipIndex()));
                            event.setData(jsonObject.toString());
                            Log.e("LogEvent", jsonObject.toString());
                            EventReporter.getInstance().report(getContext(), event);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onSure() {
                        closeVolumePanel();
                        volumeFragment = null;
                        try {
                            EventRecord event = new EventRecord();
                            event.setScreenName("video_editor_activity");
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("component_name", "audio");
                            jsonObject.put("component_action", "volume_button_clicked");
                            jsonObject.put("action", "select");
                            jsonObject.put("description", "volume selected");
                            jsonObject.put("component_category", "music");
                            jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                            jsonObject.put("clip_index", Integer.toString(editActivity.getClipIndex()));
                            event.setData(jsonObject.toString());
                            Log.e("LogEvent", jsonObject.toString());
                            EventReporter.getInstance().report(getContext(), event);
                        } catch (Exception e) {
                        }
                    }
                });
            }
            // The clip and settings are set again on every opening because a reused panel may have
            // shown another clip.
            volumeFragment.setSoundInfo(sound);
            volumeFragment.setCategory("music");
            volumeFragment.setStartTime(startTime);

            final int parent = R.id.audioVolumeParent;
            findView(parent).setVisibility(View.VISIBLE);
            replaceChildFragment(parent, volumeFragment);
            showActivityToolbar();
            findView(R.id.audioLayout).setVisibility(View.GONE);
        }
    }

    /**
     * True after attachPlayer until a seek, scroll or add clears it; lets startAddMusic fall back
     * to savedPosition.
     */
    private boolean wasPlaying = false;
    /**
     * True until onViewCreated, which keeps programmatic scrolls from seeking during setup.
     */
    private boolean initialLoad = true;
    /**
     * Playhead saved by attachPlayer and closeEditor; used to restore the player and timeline.
     */
    private int savedPosition = 0;
    /**
     * Set by markForceExit and reset in onViewCreated; lets a cancelled pick close the session.
     */
    private boolean forceExit = false;
    /**
     * Set by tapping a list item to hold off updateSelectionAt; scrolls, touches and deletes clear
     * it.
     */
    private boolean suppressUpdate = false;
    /**
     * Id of the selected clip, or -1 for none.
     */
    private int selectedSoundId = -1;

    public void showActivityToolbar() {
        Activity act = getActivity();
        if (act instanceof VideoEditActivity) {
            ((VideoEditActivity) act).showToolbar();
        }
    }

    /**
     * Closes the session keeping changes, then reports the select event.
     */
    public void finishSelect() {
        closeEditor(true);
        try {
            EventRecord event = new EventRecord();
            event.setScreenName("video_editor_activity");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("component_name", "audio");
            jsonObject.put("action", "select");
            jsonObject.put("component_category", "music");
            jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
            jsonObject.put("clip_index", Integer.toString(editActivity.getClipIndex()));
            event.setData(jsonObject.toString());
            Log.e("LogEvent", jsonObject.toString());
            EventReporter.getInstance().report(getContext(), event);
        } catch (Exception e) {
        }
    }

    /**
     * Pauses playback and switches the state icon to play.
     */
    private void pausePlayback() {
        player.pause();
        showPlayIcon();
    }

    public void showPlayIcon() {
        setPlayerStateIcon(R.drawable.edit_music_play);
    }

    /**
     * Restores the add label and disables delete and volume until a clip is selected again.
     */
    private void resetAddButton() { //重置底部的item的
        addItemButton.setText(context3.getString(R.string.add_item_network_music));
        delItemButton.setEnabled(false); //设置删除的选中状态
        delVolumeButton.setEnabled(false); //设置声音的选中状态
    }

    /**
     * Fallback used by timeToPixel until attachPlayer reads the player's duration.
     */
    private int totalDuration = 1000;
    private int mixFactor = 50; //最终返回的音乐的声音大小

    /**
     * Copies the edited clip's current line range from the timeline into its start, end and trim
     * end, then replaces the list entry with the same id. Without a line for the clip, only the
     * list push at the end happens.
     */
    private void updateSoundRange() {
        if (editingSound == null) {
            return;
        }
        editingSound.setMixFactor(mixFactor); //视频的和音乐混合的audio因子
        int range[] = subtitleLine.getSubTimeRange(editingSound.getId());
        if (range != null) {
            int length = range[1] - range[0];
            int duration = TimeUtils.toMilliseconds(editingSound.getmMusic().getIntrinsicDuration()); //真实的长度
            // The trim end is capped at the audio's real length. Example: length 30000, trimStart
            // 5000, span 28000 gives trimEnd 30000; a span of 10000 gives 15000.
            if (length > duration - editingSound.getTrmeStart()) {
                editingSound.setTrmeEnd(duration);
            } else {
                editingSound.setTrmeEnd(editingSound.getTrmeStart() + length);
            }
            editingSound.setStart(range[0]);
            editingSound.setEnd(range[1]);
            for (int i = 0; i < soundList.size(); i++) {
                if (soundList.get(i).getId() == editingSound.getId()) {
                    soundList.set(i, editingSound);
                    break;
                }
            }
        }
        EditDataManager.getInstance().setMusicList(soundList); //设置临时的音乐的数据
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Names the fragment and its tag for the base class.
        this.fragmentName = "MusicManyFragment";
        tag = getString(R.string.music_many);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initViews finds the views that attachPlayer configures. editActivity is
        // set last, and only the analytics events read it.
        rootView = inflater.inflate(R.layout.fragment_music_many_layout, container, false);
        initViews();
        attachPlayer();
        editActivity = (VideoEditActivity) getActivity();
        return rootView;
    }

    /**
     * Snapshots soundList, hands every clip to the timeline as a line, clears the selection and
     * marks the fragment loaded.
     */
    private Runnable loadSoundsTask = new Runnable() {
        @Override
        public void run() {
            originalSoundList.clear();
            ArrayList<SubInfo> subInfos = new ArrayList<>();
            for (int i = 0; i < soundList.size(); i++) {
                SoundInfo sound = soundList.get(i);
                // The snapshot holds copies of the SoundInfo objects in soundList. Later in-place
                // edits do not show up in it.
                originalSoundList.add(new SoundInfo(sound));
                subInfos.add(new SubInfo(sound.getStart(), sound.getEnd(), sound.getId()));
            }
            subtitleLine.setSubInfos(subInfos);
            // Cleared so that updateSelection reselects from scratch and highlights the clip at
            // savedPosition.
            selectedSoundId = -1;
            updateSelection(savedPosition);
            soundAdapter.setData(soundList, addedCountText, -1);
            resetAddButton();
            loaded = true;
        }
    };

    @Override
    public void onDestroyView() {
        timelineScrollView.removeScrollListener(timelineDragListener);
        timelineScrollView.setViewTouchListener(null);
        super.onDestroyView();
        loaded = false;
    }

    @Override
    public void onDestroy() {
        // Releases the timeline, player and provider references once the fragment is destroyed.
        super.onDestroy();

        if (subtitleLine != null) {
            subtitleLine.resetState(true);
            subtitleLine = null;
        }

        rootView = null;
        loaded = false;
        sceneProvider = null;
        player = null;
        timelineScrollView = null;
    }

    @Override
    public void onPause() {
        // The play icon is shown again whenever the fragment pauses.
        super.onPause();
        showPlayIcon();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addItemButton.setOnClickListener(this);
        delItemButton.setOnClickListener(this);
        playerStateIcon.setOnClickListener(this); //视频播放的状态管理
        timelineScrollView.addScrollListener(timelineDragListener);

        startTime = Calendar.getInstance().getTimeInMillis();

        timelineScrollView.setViewTouchListener(new TimelineTouchListener() {
            // On release, the scroll state is reset and the progress and selection are refreshed.
            @Override
            public void onActionUp() {
                timelineScrollView.resetScrollState();
                int previewTime = timelineScrollView.getProgress();
                showProgress(previewTime);
                updateSelection(previewTime);
            }

            @Override
            public void onActionDown() {//手指按下的回调
                suppressUpdate = false;
                pausePlayback();
                int previewTime = timelineScrollView.getProgress();
                player.seekTo(previewTime); //视频更新时间
                showProgress(previewTime);
                updateSelection(previewTime);
                wasPlaying = false;
            }

            @Override
            public void onActionMove() {
                int previewTime = timelineScrollView.getProgress();//当前视频位置的时间点
                player.seekTo(previewTime); //更新视频的播放时间点
                showProgress(previewTime); //更新底部进度条和背景音乐线的位置
                updateSelection(previewTime);
            }
        });


        // The timeline's initial offset is set to savedPosition before the clips are drawn.
        timelineScrollView.setPreScrollX(timeToPixel(savedPosition));
        showProgress(savedPosition);

        ArrayList<SoundInfo> sounds = EditDataManager.getInstance().getMusicList();

        // The stored clips are appended to the working list; loadSoundsTask snapshots them after
        // this method returns.
        soundList.addAll(sounds);
        forceExit = false;
        initialLoad = false;
        // Queued on the view so the snapshot and lines are built once the view has finished this
        // setup.
        timelineScrollView.post(loadSoundsTask);
    }

    /**
     * Makes a cancelled pick with no changes close the whole session.
     */
    public void markForceExit() {
        forceExit = true;
    }

    /**
     * Stores the flag in needOverall.
     */
    public void setNeedOverall(boolean overall) {
        needOverall = overall;
    }
}
