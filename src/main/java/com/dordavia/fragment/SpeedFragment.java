/*
 * Drives the speed-and-reverse editing panel for one clip. A ruler seekbar maps its position to a
 * playback speed through four equal sections and previews it live through SpeedListener. The speed
 * is applied when the user confirms and restored when they cancel. Reversing takes the first media
 * of the scene given by setScene and exports a reversed copy through ExportUtils, with progress
 * and a cancel flag. The output path is cached in a static map, and a new Scene is handed to the
 * host VideoEditActivity. Each user action also logs an analytics event, and failures in that
 * logging are swallowed.
 */
package com.dordavia.fragment;

import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.alvaza.VirtualVideo;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.alvaza.utils.ExportUtils;
import com.dordavia.R;
import com.dordavia.EventReporter;
import com.dordavia.VideoEditActivity;
import com.dordavia.listener.callback.SceneCallback;
import com.dordavia.model.EventRecord;
import com.dordavia.model.VideoOb;
import com.dordavia.model.VideoObjectPack;
import com.dordavia.ui.ExportProgressDialog;
import com.dordavia.ui.RulerSeekbar;
import com.dordavia.utils.DialogHelper;
import com.dordavia.utils.PathUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 变速和倒放
 * 1.speed
 * 2.reverse
 */

public class SpeedFragment extends BaseFragment {
    private RulerSeekbar speedSeekbar;
    private TextView speedValueText;
    private TextView statusText;

    /*
        Listener
     */
    private SpeedListener listener;

    /**
     * previewSpeed is called during drags with fromUser false and at drag end with true.
     * applySpeed is called on confirm, and restoreSpeed is called on cancel with the speed that
     * setSpeed gave.
     */
    public interface SpeedListener {
        void applySpeed(float speed);
        void previewSpeed(float speed, boolean fromUser);
        void restoreSpeed(float speed);
    }



    /**
     * originalSpeed is the value from setSpeed; it is both the restore target and the logged
     * "before" value, while currentSpeed follows the seekbar.
     */
    private float originalSpeed;
    private float currentSpeed;
    VideoEditActivity activity;

    AppCompatRadioButton speedRadio;
    AppCompatRadioButton reverseRadio;

    /**
     * Set in onViewCreated; every logged time_spent is measured from it.
     */
    long startTime = 0;
    /**
     * mode selects the layout in onCreateView: a value equal to speedMode (1) gives the speed-only
     * view, and any other value, including the default 0, gives the reverse-capable view.
     */
    private int mode = 0;
    private int speedMode = 1;
    private int reverseMode = 0;
    /**
     * Compared with "PIP" ignoring case; any other value makes events log the activity's current
     * clip index instead.
     */
    String clipType = "MAIN";
    Scene scene;
    String reverseDoneMessage = "Your video has been reversed successfully.";
    String reversingMessage = "Reversing video...";

    /**
     * The mode goes into the arguments so that onCreate can read it back after the system
     * recreates the fragment. It also goes into the field for immediate use.
     */
    public static SpeedFragment newInstance(int mode) {
        final Bundle args = new Bundle();
        SpeedFragment fragment = new SpeedFragment();
        args.putInt("mode", mode);
        fragment.setArguments(args);
        fragment.mode = mode;
        return fragment;
    }

    /*
        速度转换为进度位置，分段：
        0.25
        0.5
        1.0
        2.0
     */
    private float speedToPosition(float speed, int totalLength){
        // Each section spans a quarter of totalLength and is linear within it: 0.25–0.5, 0.5–1,
        // 1–2 and 2–4. With totalLength 100, 0.25 maps to 0, 0.5 to 25, 1 to 50, 2 to 75 and 4 to
        // 100. For example, 1.5 gives 50 + 0.5 * 25 = 62.5. Speeds outside 0.25–4 land outside
        // 0–totalLength.
        float speedMin = 0.25f;
        float speedMax = 0.5f;
        float speedDefault = 1f;
        float speedFast = 2f;

        float position = 0f;
        // totalLength/2 and totalLength*3/4 below also use integer division, so the section starts
        // are exact only when totalLength is a multiple of 4, as 100 is.
        int seek = totalLength/4;
        if(speed < speedMax){
            position = (speed - speedMin) * seek / (speedMax - speedMin);
        }else if(speed < speedDefault){
            position = seek + (speed - speedMax) * seek / (speedDefault-speedMax);
        }
        else if (speed < speedFast){
            position = totalLength/2 + (speed-speedDefault) * seek/(speedFast-speedDefault);
        }
        else{
            // The last section divides by speedFast (2), the width of the 2–4 range, so 3x gives
            // 75 + 1 * 25 / 2 = 87.5.
            position = totalLength*3/4 + (speed-speedFast) * seek/(speedFast * 1f);
        }
        return position;
    }

    /**
     * Inverse of speedToPosition. It finds the section, makes position relative to the section's
     * start, and applies speed = offset * lower / seek + lower. This works because each section's
     * speed range runs from its lower bound to twice that bound. With totalLength 100, position
     * 62.5 gives 12.5 * 1 / 25 + 1 = 1.5, and position 100 gives 25 * 2 / 25 + 2 = 4.
     */
    private float positionToSpeed(float position, int totalLength){
        float speedMin = 0.25f;
        float speedMax = 0.5f;
        float speedDefault = 1f;
        float speedFast = 2f;

        float speed = 1f;
        float leftOffset = 0f;

        int totalSection = 4;
        int seek = totalLength/totalSection;
        if(position < seek ){
            leftOffset = speedMin;
        }else if(position < totalLength/2){
            position -= seek;
            leftOffset = speedMax;
        } else if(position < totalLength*3/4){
            position -= totalLength/2;
            leftOffset = speedDefault;
        }else {
            position -= totalLength*3/4;
            leftOffset = speedFast;
        }
        speed = position * leftOffset/seek + leftOffset;
        return speed;
    }

    private void initSeekbar(){
        // Max 100 matches the totalLength passed to speedToPosition here and in setSpeed.
        speedSeekbar.setMax(100);
        // Runs 200 ms later and reads originalSpeed only at that point, so a setSpeed call made
        // before then still places the thumb correctly.
        speedSeekbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateSpeedText();
                speedSeekbar.setProgress(speedToPosition(originalSpeed, 100));
            }
        }, 200);

        speedSeekbar.setOnSeekListener(new RulerSeekbar.OnSeekListener() {
            
            // Speed at the start of the current drag; it is logged as "before", next to the speed
            // where the drag ends.
            private float beforeSpeed;
            
            @Override
            public void onSeeking(float progress, int progressBound) {
                // Every callback recomputes currentSpeed from the bound the seekbar reports, so a
                // later confirm or cancel sees the last dragged value.
                currentSpeed = positionToSpeed(progress, progressBound);
                updateSpeedText();
                if (listener != null) {
                    listener.previewSpeed(currentSpeed, false);
                }
            }

            @Override
            public void onSeekStart(float progress, int progressBound) {
                currentSpeed = positionToSpeed(progress, progressBound);
                beforeSpeed = currentSpeed;
                updateSpeedText();
            }

            @Override
            public void onSeekEnd(float progress, int progressBound) {
                currentSpeed = positionToSpeed(progress, progressBound);
                updateSpeedText();
                if (listener != null) {
                    listener.previewSpeed(currentSpeed, true);
                }

                // Logging runs inside a try that ignores every exception, so a failed event never
                // affects the preview.
                try {
                    EventRecord eventRecord = new EventRecord();
                    eventRecord.setEventName("video_editor_activity");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("component_name", "speed");
                    jsonObject.put("action", "try");
                    jsonObject.put("component_category", "speed");

                    JSONObject adjustments = new JSONObject();
                    adjustments.put("before", beforeSpeed);
                    adjustments.put("after", currentSpeed);
                    jsonObject.put("adjustments", adjustments);

                    jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                    // PIP clips log the literal "PIP"; other clips log the activity's current clip
                    // index as a string.
                    if (clipType.equalsIgnoreCase("PIP")) {
                        jsonObject.put("clip_index", "PIP");
                    } else {
                        jsonObject.put("clip_index", Integer.toString(activity.getCurrentClipIndex()));
                    }

                    eventRecord.setEventData(jsonObject.toString());
                    Log.e("LogEvent", jsonObject.toString());
                    EventReporter.getInstance().logEvent(getContext(), eventRecord);
                } catch (Exception ignored) {
                }
            }
        });
    }

    private void initButtons() {
        speedSeekbar = (RulerSeekbar) findView(R.id.rs_speed);
        speedValueText = (TextView) findView(R.id.tv_speed);
        statusText = (TextView) findView(R.id.txtSpeedStatus);


        // Update title
        TextView title = (TextView) findView(R.id.tvBottomTitle);
        title.setText(getString(R.string.preview_speed));

        // Back only closes the panel and resets the menu index; it neither applies nor restores a
        // speed.
        findView(R.id.btnLeftMain).setOnClickListener(v -> {
            activity.closeSpeedPanel();
            activity.setMenuIndex(0);
        });

        // Confirm does nothing without a listener. Otherwise the event is logged first and the
        // speed applied afterwards; logging failures are swallowed, so the apply always follows.
        findView(R.id.btnRightMain).setOnClickListener(v -> {
            if (listener != null) {
                try {
                    EventRecord eventRecord = new EventRecord();
                    eventRecord.setEventName("video_editor_activity");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("component_name", "speed");
                    jsonObject.put("action", "select");

                    JSONObject adjustments = new JSONObject();
                    adjustments.put("before", originalSpeed);
                    adjustments.put("after", currentSpeed);
                    jsonObject.put("adjustments", adjustments);

                    jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                    if (clipType.equalsIgnoreCase("PIP")) {
                        jsonObject.put("clip_index", "PIP");
                    } else {
                        jsonObject.put("clip_index", Integer.toString(activity.getCurrentClipIndex()));
                    }

                    eventRecord.setEventData(jsonObject.toString());
                    Log.e("LogEvent", jsonObject.toString());
                    EventReporter.getInstance().logEvent(getContext(), eventRecord);
                } catch (Exception e) {
                }
                listener.applySpeed(currentSpeed);
                speedRadio.setChecked(true);
            }
        });

        findView(R.id.btnReverse).setOnClickListener(v -> {
            try {
                EventRecord eventRecord = new EventRecord();
                eventRecord.setEventName("video_editor_activity");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("component_name", "speed");
                jsonObject.put("action", "try");
                jsonObject.put("component_category", "reverse");
                jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                if (clipType.equalsIgnoreCase("PIP")) {
                    jsonObject.put("clip_index", "PIP");
                } else {
                    jsonObject.put("clip_index", Integer.toString(activity.getCurrentClipIndex()));
                }

                eventRecord.setEventData(jsonObject.toString());
                Log.e("LogEvent", jsonObject.toString());
                EventReporter.getInstance().logEvent(getContext(), eventRecord);
            } catch (Exception e) {
            }
            // The button is hidden and cancelled is reset before any export starts, so a cancel
            // from an earlier run cannot stop this one.
            activity.setReversing(true);
            findView(R.id.btnReverse).setVisibility(View.GONE);
            statusText.setText(reversingMessage);
            statusText.setVisibility(View.VISIBLE);
            cancelled = false;

            // Only the scene's first media is reversed, and only when it is a video. The scene
            // must have been given through setScene before this tap.
            MediaObject media = scene.getAllMedia().get(0);
            if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                // applyReversedMedia attaches a VideoObjectPack to reversed media. No pack means
                // this clip has not been reversed yet, so an export starts. A pack means the
                // current clip is already the reversed copy, and restoreReversedScene handles it
                // without exporting.
                if (((VideoOb) media.getTag()).getVideoObjectPack() == null) {
                    // Mode 2 is passed on to ExportUtils.reverseExport and also becomes part of
                    // the cache key.
                    startReverse(scene, 2, new SceneCallback() {
                        @Override
                        public void onComplete(Scene reversedScene) {
                            activity.onReverseSceneReady(reversedScene);
                        }
                    });
                } else {
                    findView(R.id.btnReverse).setVisibility(View.GONE);
                    findView(R.id.btnCancel).setVisibility(View.GONE);
                    statusText.setText(reverseDoneMessage);
                    activity.restoreReversedScene();
                }
            }
        });

        findView(R.id.btnCancel).setOnClickListener(v -> {
            // Cancelling takes effect only after the user confirms; the "no" button has no
            // listener.
            DialogHelper.showConfirmDialog(getHostActivity(), "",
                    getHostActivity().getString(R.string.reverse_cancel),

                    getHostActivity().getString(R.string.no),
                    null,

                    getHostActivity().getString(R.string.yes),
                    (dialog, which) -> {
                        findView(R.id.btnCancel).setVisibility(View.VISIBLE);
                        findView(R.id.btnReverse).setVisibility(View.VISIBLE);
                        statusText.setVisibility(View.GONE);
                        // Setting cancelled makes onExporting return false at its next progress
                        // report. The re-shown buttons let the user start the reverse again.
                        cancelled = true;

                        try {
                            EventRecord eventRecord = new EventRecord();
                            eventRecord.setEventName("video_editor_activity");
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("component_name", "speed");
                            jsonObject.put("action", "cancel");
                            jsonObject.put("component_category", "reverse");

                            jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                            if (clipType.equalsIgnoreCase("PIP")) {
                                jsonObject.put("clip_index", "PIP");
                            } else {
                                jsonObject.put("clip_index", Integer.toString(activity.getCurrentClipIndex()));
                            }

                            eventRecord.setEventData(jsonObject.toString());
                            Log.e("LogEvent", jsonObject.toString());
                            EventReporter.getInstance().logEvent(getContext(), eventRecord);
                        } catch (Exception e) {
                        }
                    });
        });
    }

    public void setScene(Scene scene) {
        this.scene = scene;
    }

    /**
     * 复制源媒体的角度、裁剪区域、显示区域、静音、混音、速度和翻转状态
     */
    public static void copyMediaState(MediaObject targetMedia, MediaObject fromMedia){
        // The clip rectangle is in source pixels and is rescaled to the target's size, rounding
        // up. With a 1920x1080 source and a 960x540 target, a right edge of 1920 becomes ceil(1920
        // * 960 / 1920) = 960, and a left edge of 101 becomes ceil(50.5) = 51.
        int targetW = targetMedia.getWidth();
        int targetH = targetMedia.getHeight();

        int originW = fromMedia.getWidth();
        int originH = fromMedia.getHeight();

        int angle = fromMedia.getAngle();
        RectF clipRect = fromMedia.getClipRectF();
        RectF showRect = fromMedia.getShowRectF();
        //默认值
        if(clipRect.left == 0 & clipRect.right == 0 &
                clipRect.top == 0 & clipRect.bottom == 0){
            // An all-zero clip rectangle stands for the whole source frame, so it is widened to
            // the source size before scaling.
            clipRect.right = originW;
            clipRect.bottom = originH;
        }

        RectF clipRectTrans = new RectF();
        clipRectTrans.left = (int)Math.ceil(clipRect.left*targetW / (float) originW);
        clipRectTrans.right = (int)Math.ceil(clipRect.right*targetW / (float) originW);
        clipRectTrans.top = (int)Math.ceil(clipRect.top*targetH / (float) originH);
        clipRectTrans.bottom = (int)Math.ceil(clipRect.bottom*targetH / (float) originH);


        targetMedia.setAngle(angle);
        targetMedia.setAudioMute(fromMedia.isAudioMute());
        targetMedia.setMixFactor(fromMedia.getMixFactor());
        targetMedia.setSpeed(fromMedia.getSpeed());
        targetMedia.setFlipType(fromMedia.getFlipType());
        // The show rectangle is passed over unscaled, unlike the clip rectangle.
        targetMedia.setShowRectF(showRect);
        targetMedia.setClipRectF(clipRectTrans);
    }

    /**
     * Static, so entries outlive this fragment. Keys are the MD5 of the source path followed by
     * the reverse mode, and values are output file paths.
     */
    private static HashMap<String, String> reversedPathCache = new HashMap<>();

    /**
     * 倒放视频
     */
    private void startReverse(final Scene scene, final int mode,
                               final SceneCallback cd) {
        // Reuses an earlier output when its file still exists, which skips the export. Otherwise
        // it exports to a new temporary mp4 and caches that path only after a successful export.
        final MediaObject opsMedia = scene.getAllMedia().get(0);
        String clipPath = opsMedia.getMediaPath();

        String key = MD5.getMD5(clipPath) + mode;
        String cachePath = reversedPathCache.get(key);
        if (FileUtils.isExist(cachePath)) {
            applyReversedMedia(cachePath, opsMedia, scene, cd);
            return;
        }

        String reverseVideoPath = PathUtils.createTempFilePath("reverse", "mp4");
        VideoConfig videoConfig = new VideoConfig();
        // Fills videoConfig with the source's media info, which reverseExport then receives.
        VirtualVideo.getMediaInfo(clipPath, videoConfig, true);
        ExportUtils.reverseExport(getHostActivity().getApplicationContext(), clipPath, reverseVideoPath, videoConfig, mode, new ExportListener() {

            private ExportProgressDialog pdialog = null;

            @Override
            public void onExportStart() {
                // The progress bar and the keep-screen-on flag are set at start, and onExportEnd
                // clears both on success and on failure.
                reverseProgress.setProgress(0);
                reverseProgress.setVisibility(View.VISIBLE);
                getHostActivity().getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            @Override
            public boolean onExporting(int progress, int max) {
                onExportProgress(progress, max);
                // Returns false once the user has confirmed the cancel dialog.
                return !cancelled;
            }

            @Override
            public void onExportEnd(int error, int subCode, String filePath) {
                reverseProgress.setVisibility(View.GONE);
                getHostActivity().getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // A result below RESULT_SUCCESS caches nothing and reports a null scene to the
                // callback.
                if (error >= VirtualVideo.RESULT_SUCCESS) {
                    reversedPathCache.put(key, reverseVideoPath);
                    applyReversedMedia(reverseVideoPath, opsMedia, scene, cd);
                } else {
                    if (cd != null) {
                        cd.onComplete(null);
                    }
                }
            }
        });
    }

    private void applyReversedMedia(String reversedPath,
                                    final MediaObject srcMedia, Scene srcScene,
                                    SceneCallback cd) {
        // Builds a new one-media Scene from the reversed file and copies the source's state onto
        // it. The source's tag loses any pack, while the new media's VideoOb gets a pack pointing
        // back at the source. That pack is how the reverse button later recognises a reversed
        // clip.
        Scene createScene = VirtualVideo.createScene();
        try {
            MediaObject mediaObject = createScene.addMedia(reversedPath);
            copyMediaState(mediaObject, srcMedia);
            VideoOb ot = (VideoOb) srcMedia
                    .getTag();
            ot.setVideoObjectPack(null);
            // The new tag is built from 0 and the reversed media's trim end, and keeps the source
            // tag's crop mode.
            VideoOb ot2 = new VideoOb(0f,
                    mediaObject.getTrimEnd(), 0f, mediaObject.getTrimEnd(),
                    0f, mediaObject.getTrimEnd(), 0, null, ot.getCropMode());
            srcMedia.setTag(ot);

            // The pack range starts at the source tag's rStart and spans the reversed media's trim
            // end; rStart 2 with trim end 5 gives 2 to 7.
            ot2.setVideoObjectPack(new VideoObjectPack(srcMedia, true, ot.rStart,
                    mediaObject.getTrimEnd() + ot.rStart));
            mediaObject.setTag(ot2);
            createScene.setTransition(srcScene.getTransition());
            // The panel switches to its done state only when a callback is given.
            if (cd != null) {
                findView(R.id.btnReverse).setVisibility(View.GONE);
                findView(R.id.btnCancel).setVisibility(View.GONE);
                statusText.setText(reverseDoneMessage);
                cd.onComplete(createScene);
            }

        } catch (InvalidArgumentException e1) {
            // If the reversed file cannot be added, the error is printed and the callback
            // receives a null scene.
            e1.printStackTrace();
            if (cd != null) {
                cd.onComplete(null);
            }
        }
    }

    private void updateSpeedText(){
        // For example, currentSpeed 1.5 is shown as x1.50 and 0.25 as x0.25.
        DecimalFormat decimalFormat=new DecimalFormat("##0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
        String speedText = decimalFormat.format(currentSpeed);
        speedValueText.setText("x" + speedText);
    }

    public void setListener(SpeedListener listener) {
        this.listener = listener;
    }

    /**
     * Sets both speeds, so cancelEdit sees no change until the user drags. Before the view exists
     * the seekbar is null and only the fields change; the delayed setup in initSeekbar positions
     * the thumb later.
     */
    public void setSpeed(float speed) {
        this.originalSpeed = speed;
        this.currentSpeed = speed;
        if(speedSeekbar != null){
            speedSeekbar.setProgress(speedToPosition(speed, 100));
            updateSpeedText();
        }
    }
    private int maxProgress = 100;
    public void onExportProgress(int progress, int maxProgress) {

        // Progress is clamped to 0..maxProgress and turned into a whole percent by truncation: 37
        // of 80 is 46.25, which is shown as 46%.
        progress = Math.max(0, Math.min(maxProgress, progress));
        this.exportProgress = progress;
        BigDecimal promiseAll = new BigDecimal(progress / (double) maxProgress * 100);
        statusText.setText(
                reversingMessage + " " + promiseAll.intValue() + "%");
        reverseProgress.setProgress(promiseAll.intValue());
    }

    /**
     * Same effect as the confirm button, for callers outside the fragment; without a listener
     * nothing happens.
     */
    public void confirmSpeed(){
        if (listener != null) {
            speedRadio.setChecked(true);
            try {
                EventRecord eventRecord = new EventRecord();
                eventRecord.setEventName("video_editor_activity");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("component_name", "speed");
                jsonObject.put("action", "select");

                JSONObject adjustments = new JSONObject();
                adjustments.put("before", originalSpeed);
                adjustments.put("after", currentSpeed);
                jsonObject.put("adjustments", adjustments);

                jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                if (clipType.equalsIgnoreCase("PIP")) {
                    jsonObject.put("clip_index", "PIP");
                } else {
                    jsonObject.put("clip_index", Integer.toString(activity.getCurrentClipIndex()));
                }

                eventRecord.setEventData(jsonObject.toString());
                Log.e("LogEvent", jsonObject.toString());
                EventReporter.getInstance().logEvent(getContext(), eventRecord);
            } catch (Exception e) {
            }
            listener.applySpeed(currentSpeed);
        }
    }

    /**
     * Reset on each reverse tap, set by the confirmed cancel dialog, and polled by the export
     * listener on every progress report.
     */
    private boolean cancelled = false;
    private ProgressBar reverseProgress;
    private int exportProgress = 0;
    private TextView pipSpeedText;

    public void setClipType(String clipType) {
        this.clipType = clipType;
    }

    public void showSpeedMode() {
        // Speed-only view: both radio buttons are hidden and the separate speed text is shown in
        // their place.
        mode = speedMode;
        reverseRadio.setVisibility(View.GONE);
        speedRadio.setVisibility(View.GONE);
        pipSpeedText.setVisibility(View.VISIBLE);
    }

    public void showReverseMode() {
        pipSpeedText.setVisibility(View.GONE);
        // Only sets the radio state. The laySpeed and layReverse visibility changes only in the
        // radio click handlers.
        mode = reverseMode;
        reverseRadio.setVisibility(View.VISIBLE);
        speedRadio.setChecked(true);
        reverseRadio.setChecked(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_speed, container, false);

        speedRadio = (AppCompatRadioButton) findView(R.id.rdSpeed);
        reverseRadio = (AppCompatRadioButton) findView(R.id.rdReverse);
        reverseProgress = (ProgressBar) findView(R.id.sbRevPerc);
        pipSpeedText = (TextView) findView(R.id.tv_speed_pip);

        // The host must be a VideoEditActivity, or this cast throws ClassCastException.
        activity = (VideoEditActivity) getHostActivity();

        // The two radios act as tabs: each checks itself, unchecks the other, shows its own layout
        // and hides the other layout.
        speedRadio.setOnClickListener(v -> {
            speedRadio.setChecked(true);
            reverseRadio.setChecked(false);
            findView(R.id.laySpeed).setVisibility(View.VISIBLE);
            findView(R.id.layReverse).setVisibility(View.GONE);
        });

        reverseRadio.setOnClickListener(v -> {
            speedRadio.setChecked(false);
            reverseRadio.setChecked(true);
            findView(R.id.laySpeed).setVisibility(View.GONE);
            findView(R.id.layReverse).setVisibility(View.VISIBLE);
        });

        // initButtons must run before initSeekbar, because it assigns speedSeekbar and the text
        // views that initSeekbar uses.
        initButtons();
        initSeekbar();

        if (mode == speedMode) {
            showSpeedMode();
        } else {
            showReverseMode();
        }

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Reads back the mode stored by newInstance, keeping the current field value as the
            // fallback.
            mode = getArguments().getInt("mode", mode);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startTime = Calendar.getInstance().getTimeInMillis();
    }

    public void cancelEdit() {
        // Exact float comparison: any drag that ended on a different value asks for confirmation.
        // Otherwise the original speed is restored at once and a cancel is logged, but only when a
        // listener is set.
        if (originalSpeed != currentSpeed) {
            showCancelConfirm();
        } else {
            if (listener != null) {
                speedRadio.setChecked(true);
                listener.restoreSpeed(originalSpeed);

                try {
                    EventRecord eventRecord = new EventRecord();
                    eventRecord.setEventName("video_editor_activity");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("component_name", "speed");
                    jsonObject.put("action", "cancel");
                    jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);

                    if (clipType.equalsIgnoreCase("PIP")) {
                        jsonObject.put("clip_index", "PIP");
                    } else {
                        jsonObject.put("clip_index", Integer.toString(activity.getCurrentClipIndex()));
                    }

                    eventRecord.setEventData(jsonObject.toString());
                    Log.e("LogEvent", jsonObject.toString());
                    EventReporter.getInstance().logEvent(getContext(), eventRecord);
                } catch (Exception e) {
                }
            }
        }
    }

    public void showCancelConfirm() {
        // The negative button does nothing. The positive one logs the cancel and restores the
        // original speed when a listener is set, then dismisses the dialog either way.
        DialogHelper.createDialog(context,
                context.getString(R.string.dialog_tips),
                context.getString(R.string.cancel_all_changed),
                context.getString(R.string.cancel), (dialog, which) -> {
                }, context.getString(R.string.sure),
                (dialog, which) -> {
                    if (listener != null) {
                        try {
                            EventRecord eventRecord = new EventRecord();
                            eventRecord.setEventName("video_editor_activity");
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("component_name", "speed");
                            jsonObject.put("action", "cancel");
                            jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);

                            if (clipType.equalsIgnoreCase("PIP")) {
                                jsonObject.put("clip_index", "PIP");
                            } else {
                                jsonObject.put("clip_index", Integer.toString(activity.getCurrentClipIndex()));
                            }

                            eventRecord.setEventData(jsonObject.toString());
                            Log.e("LogEvent", jsonObject.toString());
                            EventReporter.getInstance().logEvent(getContext(), eventRecord);
                        } catch (Exception e) {
                        }
                        speedRadio.setChecked(true);
                        listener.restoreSpeed(originalSpeed);
                    }
                    dialog.dismiss();
                }, false, null).show();
    }
}
