/*
 * Lets the user choose a trim range for one media clip and reports it back in seconds. In
 * onCreateView, the clip read from the arguments in onAttach seeds the trim start and end, loads
 * the clip's thumbnails, and sets up a range seek bar in milliseconds over the clip's
 * speed-adjusted duration. Touches on the seek bar pause playback through the TrimListener, and
 * drags are forwarded as seek calls while the start, end and duration labels follow the selection.
 * Confirm passes the selection to onTrimConfirm, and cancel or back go through handleBack.
 * Analytics events record trim attempts, cancel and confirm, each with the time since the view was
 * created.
 */
package com.dordavia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dordavia.EventReporter;
import com.dordavia.R;
import com.dordavia.VideoEditActivity;
import com.dordavia.model.EventRecord;
import com.dordavia.ui.VideoThumbNailAlterView;
import com.dordavia.ui.extrangseekbar.RangSeekBarBase;
import com.dordavia.ui.extrangseekbar.TrimRangeSeekbarPlus;
import com.dordavia.utils.TimeFormatter;
import com.dordavia.utils.TimeUtils;

import java.util.Calendar;

import org.json.JSONObject;

public class MediaTrimFragment extends BaseFragment {

    private VideoThumbNailAlterView thumbnailView;
    private TrimRangeSeekbarPlus seekBar;
    private TextView startText;
    private TextView endText;
    private TextView durationText;

    private MediaObject mediaObject;
    private TrimListener listener;
    /**
     * Clip length in milliseconds after dividing by playback speed, set in initTrimRange and given
     * to the seek bar as its full range.
     */
    private int duration = 0;
    /**
     * Selected span in milliseconds at the last comparison, so reportTrimEvent can tell whether a
     * release widened or narrowed the selection.
     */
    private long lastDuration = 0;

    private float trimStart = 0;     // trim 起点（秒）
    private float trimEnd = 0;       // trime 终点（秒）
    private boolean isDragging;
    private VideoEditActivity editActivity;
    /**
     * Wall-clock milliseconds set in onViewCreated; every event's time_spent is measured from it.
     */
    long startTime = 0;

    /**
     * Compares the current span (max minus min, in ms) with lastDuration: a wider span logs
     * Trim_Out, a narrower one logs Trim_In, and an equal span logs nothing. Either logged case
     * moves the baseline to the new span. Example: a clip opened at 2000–8000 has baseline 6000,
     * so releasing at 1000–8000 gives 7000 > 6000, logs Trim_Out and stores 7000. Exceptions while
     * building or sending an event are swallowed, so a failed report never interrupts the drag
     * handling.
     */
    private void reportTrimEvent(){
        long value = seekBar.getSelectedMaxValue() - seekBar.getSelectedMinValue();
        if(lastDuration < value){
            lastDuration = value;

            try {
                EventRecord mEventRecord = new EventRecord();
                mEventRecord.setScreenName("video_editor_activity");
                JSONObject eventObject = new JSONObject();
                eventObject.put("component_name", "trim");
                eventObject.put("action", "try");
                eventObject.put("component_category", "Trim_Out");
                eventObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                eventObject.put("clip_index", Integer.toString(editActivity.getCurrentClipIndex()));
                mEventRecord.setParams(eventObject.toString());
                Log.e("LogEvent", eventObject.toString());
                EventReporter.getInstance().logEvent(getContext(), mEventRecord);
            } catch (Exception e) {
            }

            return;
        }

        if(lastDuration > value){
            try {
                EventRecord mEventRecord = new EventRecord();
                mEventRecord.setScreenName("video_editor_activity");
                JSONObject eventObject = new JSONObject();
                eventObject.put("component_name", "trim");
                eventObject.put("action", "try");
                eventObject.put("component_category", "Trim_In");
                eventObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                eventObject.put("clip_index", Integer.toString(editActivity.getCurrentClipIndex()));
                mEventRecord.setParams(eventObject.toString());
                Log.e("LogEvent", eventObject.toString());
                EventReporter.getInstance().logEvent(getContext(), mEventRecord);
            } catch (Exception e) {
            }


            lastDuration = value;
        }
    }

    /**
     * Callbacks to the host; onSeek takes milliseconds, while onTrimConfirm takes seconds.
     */
    public interface TrimListener {
        void onSeek(int millisecond);           // 通知外部 seekTo 指定时间戳进度
        void onTrimConfirm(float start, float end); // 通知外部裁剪完成，设置范围
        void onCancel();                        // 通知外部取消裁剪
        void onPause();                        // 通知外部暂停
    }

    /**
     * Negative values are clamped to zero before formatting, so -500 is shown the same as 0.
     */
    private String formatTime(long ms) {
        return TimeFormatter.format(Math.max(0, ms), true, true);
    }

    /**
     * Needs initViews to have bound the views first. Without a media object the fragment leaves at
     * once through handleBack, and none of the seek bar setup runs.
     */
    private void initTrimRange() {
        if (mediaObject == null) {
            handleBack();
            return;
        }

        trimStart = mediaObject.getTrimStart();
        trimEnd = mediaObject.getTrimEnd();

        // Thumbnail loading is posted to the view's queue rather than run inside onCreateView, so
        // it happens after the view is attached.
        thumbnailView.post(new Runnable() {
            @Override
            public void run() {
                loadMedia(mediaObject);
            }
        });

        // 更新时间 UI
        updateTimeLabels(TimeUtils.secondsToMs(trimStart), TimeUtils.secondsToMs(trimEnd));

        // Example: a 10 s clip played at speed 2 lasts 5 s on screen, so the seek bar range is 5 s
        // converted to milliseconds.
        duration = TimeUtils.secondsToMs(mediaObject.getIntrinsicDuration() / mediaObject.getSpeed());

        // The span baseline starts at the current trimmed span, so the first drag is compared
        // against the selection the clip opened with.
        lastDuration = TimeUtils.secondsToMs(trimEnd) - TimeUtils.secondsToMs(trimStart);

        seekBar.setHorizontalFadingEdgeEnabled(false);
        seekBar.setMoveMode(true);

        // Touch handling is a small state machine: onTouchDown records which part was touched, and
        // the changing and changed callbacks act on that state until release resets it.
        seekBar.setOnRangSeekBarChangeListener(new RangSeekBarBase.OnRangeSeekBarChangeListener() {

            // 1、2：拖动左右滑块；3：拖动进度
            private int state;

            @Override
            public void onRangeChanging(long currentPlayTime) {
                // States 1 and 2 (a handle) seek to the reported play time and refresh the labels
                // from the live selection; state 3 (the playhead) only seeks; any other state does
                // nothing.
                switch (state) {
                    case 1:
                    case 2:
                        if (listener != null) {
                            final long currentPlayPstn = currentPlayTime;
                            listener.onSeek((int) currentPlayPstn);
                        }
                        final long selectedMinValue = seekBar.getSelectedMinValue();
                        final long selectedMaxValue = seekBar.getSelectedMaxValue();
                        updateTimeLabels(selectedMinValue, selectedMaxValue);
                        break;

                    case 3:

                        if (listener != null) {
                            listener.onSeek((int) (currentPlayTime));
                        }
                        break;
                }

            }

            @Override
            public void onRangeChanged(long minValue, long maxValue, long currentPlayTime) {
                switch (state) {
                    case 1:
                        reportTrimEvent();
                        if (listener != null) {
                            final long currentPlayPstn = minValue;
                            listener.onSeek((int) currentPlayPstn);
                        }
                        final long selectedMinValue = seekBar.getSelectedMinValue();
                        final long selectedMaxValue = seekBar.getSelectedMaxValue();
                        updateTimeLabels(selectedMinValue, selectedMaxValue);
                        break;
                    case 2:
                        reportTrimEvent();
                        isDragging = true;
                        if (listener != null) {
                            final long currentPlay = minValue;
                            listener.onSeek((int) currentPlay);
                        }
                        updateTimeLabels(seekBar.getSelectedMinValue(),
                                seekBar.getSelectedMaxValue());
                        break;
                    case 3:
                        isDragging = false;
                        if (listener != null) {
                            listener.onSeek((int) (currentPlayTime));
                        }
                        break;

                }
                // Resetting to 0 makes any later change event that is not preceded by a touch-down
                // do nothing.
                state = 0;
            }

            @Override
            public boolean onTouchDown(int state) {

                this.state = state;

                if (listener != null) {
                    // Playback is paused on every touch-down, even one whose state is 0.
                    listener.onPause();
                }
                // Returns true only when the touch hit a handle or the playhead, i.e. any nonzero
                // state.
                return this.state != 0;
            }
        });

        // Runs once the seek bar is attached: it sets the full range first, then the saved
        // selection, then places the playhead at the trim start.
        seekBar.post(new Runnable() {
            @Override
            public void run() {
                seekBar.setDuration(duration);
                seekBar.setSelectedValues(TimeUtils.secondsToMs(trimStart),
                        TimeUtils.secondsToMs(trimEnd));
                seekBar.setProgress(TimeUtils.secondsToMs(trimStart));
            }
        });
    }

    /**
     * Binds the title and both buttons, then the view fields that initTrimRange reads, so it must
     * run before initTrimRange.
     */
    private void initViews() {
        TextView tvTitle = (TextView) findView(R.id.tvBottomTitle);
        tvTitle.setText(getString(R.string.preview_trim));
        findView(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the screen comes first, and the cancel event is logged afterwards.
                handleBack();
                try {
                    EventRecord mEventRecord = new EventRecord();
                    mEventRecord.setScreenName("video_editor_activity");
                    JSONObject eventObject = new JSONObject();
                    eventObject.put("component_name", "trim");
                    eventObject.put("action", "cancel");
                    /* total time */
                    eventObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                    eventObject.put("clip_index", Integer.toString(editActivity.getCurrentClipIndex()));
                    mEventRecord.setParams(eventObject.toString());
                    Log.e("LogEvent", eventObject.toString());
                    EventReporter.getInstance().logEvent(getContext(), mEventRecord);
                } catch (Exception e) {
                }
            }
        });
        findView(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, confirm does nothing, and no event is logged either.
                if (listener != null) {
                    // The selection is kept in milliseconds by the seek bar and converted back to
                    // seconds here, replacing the values read from the clip.
                    trimStart = TimeUtils.msToSeconds(seekBar.getSelectedMinValue());
                    trimEnd = TimeUtils.msToSeconds(seekBar.getSelectedMaxValue());
                    listener.onTrimConfirm(trimStart, trimEnd);
                    try {
                        EventRecord mEventRecord = new EventRecord();
                        mEventRecord.setScreenName("video_editor_activity");
                        JSONObject eventObject = new JSONObject();
                        eventObject.put("component_name", "trim");
                        eventObject.put("action", "select");
                        /* total time */
                        eventObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                        eventObject.put("clip_index", Integer.toString(editActivity.getCurrentClipIndex()));
                        mEventRecord.setParams(eventObject.toString());
                        Log.e("LogEvent", eventObject.toString());
                        EventReporter.getInstance().logEvent(getContext(), mEventRecord);
                    } catch (Exception e) {
                    }
                }
            }
        });

        startText = (TextView) findView(R.id.tv_start);
        endText = (TextView) findView(R.id.tv_end);
        durationText = (TextView) findView(R.id.tv_duration);
        thumbnailView = (VideoThumbNailAlterView) findView(R.id.split_videoview);
        seekBar = (TrimRangeSeekbarPlus) findView(R.id.m_extRangeSeekBar);

    }

    /**
     * The clip travels as a Parcelable under "object" and is read back in onAttach.
     */
    public static MediaTrimFragment newInstance(MediaObject mediaObject) {
        Bundle args = new Bundle();
        MediaTrimFragment fragment = new MediaTrimFragment();
        args.putParcelable("object", mediaObject);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Wraps the single clip in a one-scene VirtualVideo for the thumbnail strip, recycling any
     * previous thumbnails before the new video is set and loaded.
     */
    private void loadMedia(MediaObject mediaObject) {
        VirtualVideo virtualVideo = new VirtualVideo();
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(mediaObject);
        virtualVideo.addScene(scene);
        thumbnailView.recycle();
        thumbnailView.setVirtualVideo(1f, virtualVideo);
        thumbnailView.load();
    }

    /**
     * Takes milliseconds; the duration label is end minus start, so 2000 and 8000 show a 6000 ms
     * span.
     */
    public void updateTimeLabels(long startTime, long endTime) {
        startText.setText(formatTime(startTime));
        endText.setText(formatTime(endTime));
        durationText.setText(formatTime(endTime - startTime));
    }

    public void setTrimListener(TrimListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without arguments mediaObject stays null, and initTrimRange then exits through
        // handleBack.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mediaObject = arguments.getParcelable("object");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_media_trim, parent, false);
        // The host must be a VideoEditActivity; this reference supplies the clip index for every
        // analytics event.
        editActivity = (VideoEditActivity) getHostActivity();
        initViews();
        initTrimRange();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Thumbnails are released and the field cleared when the view goes away, and a later
        // onCreateView binds a fresh view.
        if (thumbnailView != null) {
            thumbnailView.recycle();
            thumbnailView = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset on every view creation, so time_spent counts from the latest opening of this
        // screen.
        startTime = Calendar.getInstance().getTimeInMillis();

    }

    /**
     * Notifies the listener of the cancel, tells the host activity the edit fragment is exiting,
     * then returns the base class result.
     */
    @Override
    public int handleBack() {

        if(listener != null){
            listener.onCancel();
        }
        ((VideoEditActivity)getHostActivity()).onEditFragmentExit();

        return super.handleBack();
    }
}
