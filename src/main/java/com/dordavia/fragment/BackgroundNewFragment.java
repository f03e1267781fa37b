/*
 * Edits one scene's canvas in the video editor. The user picks an aspect ratio for the editor
 * canvas, picks a scene background (a palette color, a style image or a picked photo, or a
 * filtered copy of the clip), and moves, rotates and scales the clip through a MediaTransformView
 * overlay added to the preview container. The host must call setScene and setContainer before the
 * view is created, and its Context must implement PlayerController and EditorHost. Edits go live
 * onto the scene through updateScene. pendingType records which background kind was touched last,
 * so applyChanges reports only that kind to the BackgroundChangeListener, and cancelChanges
 * compares against the clone taken in setScene. Nearly every user action also logs an analytics
 * event whose properties are built as JSON.
 */
package com.dordavia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.utils.MiscUtils;
import com.dordavia.R;
import com.dordavia.SelectMediaActivity;
import com.dordavia.VideoEditActivity;
import com.dordavia.adapter.ColorPalatteAdapter;
import com.dordavia.adapter.ImageAdapter;
import com.dordavia.EventReporter;
import com.dordavia.PlayerController;
import com.dordavia.listener.OnItemClickListener;
import com.dordavia.model.ExtSceneParam;
import com.dordavia.model.MediaAnimParam;
import com.dordavia.model.VideoOb;
import com.dordavia.model.EventRecord;
import com.dordavia.model.BackgroundItem;
import com.dordavia.ui.ColorDragScrollView;
import com.dordavia.ui.ColorPicker;
import com.dordavia.ui.DragBorderLineView;
import com.dordavia.ui.MediaTransformView;
import com.dordavia.utils.EditorHost;
import com.dordavia.utils.AnimationMathUtils;
import com.dordavia.utils.DialogHelper;
import com.dordavia.utils.PlaybackUtils;
import com.dordavia.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Registered as the click listener of each ratio button, but its onClick body is empty; ratio
 * changes are handled by the RadioGroup's checked-change listener set up in initRatioControls.
 */
public class BackgroundNewFragment extends BaseFragment implements View.OnClickListener {
    private TextView titleView;
    private CheckBox selectAllCheck;
    private ColorDragScrollView colorScrollView;
    private RecyclerView styleRecycler;
    private SeekBar blurSeekBar;
    private RadioGroup proportionGroup;
    private DragBorderLineView borderLineView;
    /**
     * Index 0 is the "none" entry and index 1 opens the media picker; asset styles follow from
     * index 2. A photo picked in onActivityResult is inserted at, or replaces, index 2.
     */
    private ArrayList<BackgroundItem> styleItems = new ArrayList<>();
    private ImageAdapter styleAdapter;
    private PlayerController editorController;
    private EditorHost canvasHost;
    private ExtSceneParam sceneParam;
    /**
     * Last color applied by setColorBackground. It is sent to the listener when a color change is
     * saved, and cancelChanges compares it with the color stored in sceneParam.
     */
    private int currentColor;
    private RecyclerView paletteRecycler;
    private ColorPalatteAdapter paletteAdapter;
    /**
     * Palette position of the chosen color, -1 when none is chosen. applyMode(1) falls back to
     * position 1, and the save log reads ColorPalatteAdapter.colors at this index inside its try
     * block.
     */
    private int paletteIndex = -1;
    /**
     * -2 is the "no color picked" sentinel: applyMode(1) re-applies the color only when it differs
     * from -2, and saving another background kind resets it to -2.
     */
    private int selectedColor = -2;
    /**
     * Blur strength as seek bar progress divided by 100; for example, progress 35 gives 0.35.
     */
    private float blurAmount;
    /**
     * Blur value when the fragment opened. restoreBlurBackground moves the seek bar back to it,
     * and saving a color or an image resets it to 0.
     */
    private float initialBlur;
    /**
     * Style list position to restore in applyMode(2); -1 means none. Position 1 is the picker
     * entry, so applyMode maps it to 2, where a picked photo is stored.
     */
    private int styleIndex = -1;
    /**
     * Background kind shown on entry and restored on cancel: 1 color, 2 image, 3 blur.
     * onCreateView turns 0 into 1, and applyChanges overwrites it with pendingType, which can be
     * -1.
     */
    private int currentMode = 0;
    /**
     * Kind of the last background edit: 1 after a palette tap or color drag, 2 after a style tap,
     * 3 when the blur slider is released, -1 before any edit. applyChanges branches on it.
     */
    private int pendingType = -1;
    /**
     * Canvas width
     */
    private int canvasWidth;
    /**
     * Canvas height
     */
    private int canvasHeight;
    /**
     * Preview container
     */
    protected FrameLayout container;

    /**
     * The overlay currently in the container, or null after removeTransformView. Touch callbacks
     * check it for null because the overlay can be removed while they are pending.
     */
    private MediaTransformView transformView;
    private Scene scene;
    /**
     * Snapshot cloned in setScene. cancelChanges compares the live scene's background against it,
     * and restoreSceneState copies its background back.
     */
    private Scene originalScene;
    private BackgroundChangeListener changeListener;
    private String imagePath;
    /**
     * First media of the scene. Overlay drags write to its show rect and angle, or to its
     * animation list when it has keyframes.
     */
    private MediaObject media;
    /**
     * Negation of the overlay's rotation, which is the sign convention of the media's show angle;
     * createStaticTransformView likewise passes -getShowAngle() to the overlay.
     */
    private float currentAngle;
    /**
     * Last normalized display rect reported by the overlay. It stays null while the user has not
     * moved the clip, and cancelChanges uses that to skip the dialog.
     */
    private RectF mediaShowRect;

    /**
     * Retain the last ratio id.
     */
    private int ratioId;
    /**
     * Retain the previous ratio id.
     */
    private int prevRatioId = ratioId = R.id.rbProportionOri;
    /**
     * Retain the New ratio id
     */
    private int newRatioId;
    /**
     * Ratio and background tab buttons
     */
    RadioButton ratioTab, backgroundTab;
    /**
     * Time when the view was created
     */
    long startTime = 0;
    /**
     * Set in onViewCreated and read by every log block for the current clip index, so the logging
     * assumes the host activity is a VideoEditActivity.
     */
    VideoEditActivity activity;
    /**
     * Pixel width of the reference keyframe's unrotated rect, set in createAnimatedTransformView;
     * updateAnimationPoints divides the new width by it to get the scale ratio.
     */
    private float animRectWidth = 0;
    /**
     * Index of the reference keyframe chosen for the playback position in
     * createAnimatedTransformView; updateAnimationPoints measures the user's move relative to this
     * frame.
     */
    private int frameIndex = 0;
    /**
     * True while initRatioControls programmatically checks the saved ratio, so that one
     * checked-change callback returns early without applying a ratio; the listener clears it on
     * that first skip.
     */
    private boolean ignoreCheckChange;
    /**
     * Runs the delayed overlay rebuild after a ratio change.
     */
    private final Handler setupHandler = new Handler(Looper.getMainLooper());

    /**
     * Before/after pairs for analytics. On each change the old "after" becomes "before" when the
     * two differ, then "after" takes the new value. For example, with blur 0/0, releasing at 0.4
     * logs 0 to 0.4; releasing next at 0.7 logs 0.4 to 0.7.
     */
    float blurBefore = 0, blurAfter = 0;
    int colorBefore = 0, colorAfter = 0;
    String styleBefore = "", styleAfter = "";
    /**
     * Offset in ms subtracted from the player position before it is converted to seconds and
     * matched against keyframe times.
     */
    private int startOffset = 0;

    /**
     * Filtered copy of the clip that serves as the blur background. While it is null, the next
     * applyBlur builds a new copy and installs it on the scene; style taps and applyMode(3) clear
     * it.
     */
    private MediaObject filteredMedia;

    /**
     * Re-enables the ratio group and all six buttons. It is posted 500 ms after a ratio change,
     * mirroring disableRatioControls.
     */
    private Runnable enableRunnable = new Runnable() {
        @Override
        public void run() {
            proportionGroup.setEnabled(true);
            findView(R.id.rbProportionOri).setEnabled(true);
            findView(R.id.rbProportion1x1).setEnabled(true);
            findView(R.id.rbProportion43).setEnabled(true);
            findView(R.id.rbProportion34).setEnabled(true);
            findView(R.id.rbProportion169).setEnabled(true);
            findView(R.id.rbProportion916).setEnabled(true);
        }
    };

    /**
     * The Bundle is empty; scene, container and listener are passed through setters, not
     * arguments.
     */
    public static BackgroundNewFragment newInstance() {
        Bundle args = new Bundle();
        BackgroundNewFragment fragment = new BackgroundNewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Order matters: initRatioControls needs canvasHost from onAttach, initControls needs the
     * scene from setScene and the views from bindViews, and setupTransformView needs the container
     * and media.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_background_new, container, false);
        ratioTab = (RadioButton) findView(R.id.rdCanvasRatio);
        backgroundTab = (RadioButton) findView(R.id.rdCanvasBackground);
        ratioTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two tabs switch between the ratio panel and the background panel by
                // visibility only; they do not change any scene state.
                ratioTab.setChecked(true);
                findView(R.id.layCanvRatio).setVisibility(View.VISIBLE);
                findView(R.id.layCanvBackground).setVisibility(View.GONE);
                try {
                    EventRecord eventRecord = new EventRecord();
                    eventRecord.setEventName("video_editor_activity");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("component_name", "canvas");
                    jsonObject.put("action", "select");
                    jsonObject.put("component_category", "ratio");
                    // Milliseconds since onViewCreated stamped startTime.
                    jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                    jsonObject.put("clip_index", Integer.toString(activity.getCurrentClipIndex()));
                    eventRecord.setProperties(jsonObject.toString());

                    Log.e("LogEvent", jsonObject.toString());
                    EventReporter.getInstance().logEvent(getContext(), eventRecord);
                } catch (Exception ignored) {
                }
            }
        });
        backgroundTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backgroundTab.setChecked(true);
                findView(R.id.layCanvRatio).setVisibility(View.GONE);
                findView(R.id.layCanvBackground).setVisibility(View.VISIBLE);
                try {
                    EventRecord eventRecord = new EventRecord();
                    eventRecord.setEventName("video_editor_activity");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("component_name", "canvas");
                    jsonObject.put("action", "select");
                    jsonObject.put("component_category", "background");
                    jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                    jsonObject.put("clip_index", Integer.toString(activity.getCurrentClipIndex()));
                    eventRecord.setProperties(jsonObject.toString());

                    Log.e("LogEvent", jsonObject.toString());
                    EventReporter.getInstance().logEvent(getContext(), eventRecord);
                } catch (Exception ignored) {
                }
            }
        });
        // initRatioControls sets the bottom title to the orientation string, and bindViews then
        // replaces it with the canvas title.
        initRatioControls();
        bindViews();
        initControls();
        // An unset mode defaults to 1, so the color palette is the selection restored on first
        // open.
        if (currentMode == 0) {
            currentMode = 1;
        }
        applyMode(currentMode);
        // Builds the first overlay from the container's current width and height.
        setupTransformView();

        findView(R.id.btnRightMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exceptions in this logging block are swallowed, so a failed log never stops
                // saveChanges below.
                try {
                    EventRecord eventRecord = new EventRecord();
                    eventRecord.setEventName("video_editor_activity");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("component_name", "canvas");
                    jsonObject.put("action", "select");
                    jsonObject.put("canvas_background_color", ColorPalatteAdapter.colors.get(paletteIndex));
                    jsonObject.put("canvas_background_style", Float.toString(blurAmount * 100));

                    JSONObject jsonAdjustments = new JSONObject();
                    jsonAdjustments.put("before", getRatioName(prevRatioId));
                    jsonAdjustments.put("after", getRatioName(newRatioId));

                    jsonObject.put("adjustments", jsonAdjustments);

                    jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                    jsonObject.put("clip_index", Integer.toString(activity.getCurrentClipIndex()));
                    eventRecord.setProperties(jsonObject.toString());

                    Log.e("LogEvent", jsonObject.toString());
                    EventReporter.getInstance().logEvent(getContext(), eventRecord);
                } catch (Exception ignored) {
                }
                saveChanges();
            }
        });
        findView(R.id.btnLeftMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without calling applyChanges or any restore, so live edits already pushed
                // to the scene are not reverted here.
                activity.closeFragment();
                activity.switchMenu(0);
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // startTime is taken after onCreateView has run, so time_spent is measured from this
        // point.
        activity = (VideoEditActivity) getSafeActivity();
        startTime = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Wires the ratio group and the sure/cancel buttons, then checks the button that matches the
     * editor's current proportion.
     */
    private void initRatioControls() {
        ignoreCheckChange = true;
        proportionGroup = (RadioGroup) findView(R.id.rgProportionLine1);
        TextView textView = (TextView) findView(R.id.tvBottomTitle);
        textView.setText(R.string.more_orientation);
        findView(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the checked ratio as the one to restore on cancel and confirms through
                // the controller; background edits are not sent to the listener on this path.
                ratioId = proportionGroup.getCheckedRadioButtonId();
                editorController.onSure();
            }
        });
        findView(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelChanges();
            }
        });
        findView(R.id.rbProportionOri).setOnClickListener(this);
        findView(R.id.rbProportion1x1).setOnClickListener(this);
        findView(R.id.rbProportion43).setOnClickListener(this);
        findView(R.id.rbProportion34).setOnClickListener(this);
        findView(R.id.rbProportion169).setOnClickListener(this);
        findView(R.id.rbProportion916).setOnClickListener(this);

        // Fires on both user taps and programmatic setChecked calls, including those made in
        // cancelChanges and the dialog.
        proportionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Removes the overlay first, even on skipped callbacks, so it is rebuilt for the
                // new canvas size rather than left with stale geometry.
                removeTransformView();
                if (ignoreCheckChange || checkedId == -1) {
                    ignoreCheckChange = false;
                    return;
                }
                // prevRatioId takes the previous newRatioId. For example, opening on Original and
                // choosing 1:1 logs Original to 1:1 (newRatioId starts at 0, which getRatioName
                // reports as Original); choosing 16:9 next logs 1:1 to 16:9.
                if (prevRatioId != checkedId) {
                    prevRatioId = newRatioId;
                    newRatioId = checkedId;
                    Log.e("Before", getRatioName(prevRatioId));
                    Log.e("After", getRatioName(newRatioId));
                }

                // All ratio buttons stay disabled until enableRunnable runs 500 ms later, so taps
                // in that window are ignored.
                disableRatioControls();

                // The ratio is applied only when the reported button is actually in checked state.
                if (((RadioButton) findView(checkedId)).isChecked()) {
                    applyRatio(checkedId);
                }
                // setupTransformView reads the container size when it runs, so the overlay is
                // built from the size 400 ms after the change. removeTransformView cancels this
                // pending rebuild if it runs first.
                setupHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        setupTransformView();

                    }
                }, 400);
                proportionGroup.postDelayed(enableRunnable, 500);
                try {
                    EventRecord eventRecord = new EventRecord();
                    eventRecord.setEventName("video_editor_activity");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("component_name", "canvas");
                    jsonObject.put("action", "try");
                    jsonObject.put("component_category", "ratio");
                    JSONObject jsonAdjustments = new JSONObject();
                    jsonAdjustments.put("before", getRatioName(prevRatioId));
                    jsonAdjustments.put("after", getRatioName(newRatioId));
                    jsonObject.put("adjustments", jsonAdjustments);
                    jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                    jsonObject.put("clip_index", Integer.toString(activity.getCurrentClipIndex()));
                    eventRecord.setProperties(jsonObject.toString());

                    Log.e("LogEvent", jsonObject.toString());
                    EventReporter.getInstance().logEvent(getContext(), eventRecord);
                } catch (Exception ignored) {
                }
            }
        });
        // Zero means Original. The other values are compared with the same float expressions that
        // applyRatio uses, so exact equality holds; any other proportion falls back to Original.
        final float prevProportion = canvasHost.getEditorConfig().getProportionAsp();
        if (prevProportion == 0) {
            ratioId = R.id.rbProportionOri;
            ((RadioButton) findView(ratioId)).setSelected(true);
        } else if (prevProportion == 1.0f) {
            ratioId = R.id.rbProportion1x1;
            ((RadioButton) findView(ratioId)).setSelected(true);
        } else if (prevProportion == 16.0f / 9) {
            ratioId = R.id.rbProportion169;
            ((RadioButton) findView(ratioId)).setSelected(true);
        } else if (prevProportion == 9.0f / 16) {
            ratioId = R.id.rbProportion916;
            ((RadioButton) findView(ratioId)).setSelected(true);
        } else if (prevProportion == 3.0f / 4) {
            ratioId = R.id.rbProportion34;
            ((RadioButton) findView(ratioId)).setSelected(true);
        } else if (prevProportion == 4.0f / 3) {
            ratioId = R.id.rbProportion43;
            ((RadioButton) findView(ratioId)).setSelected(true);
        } else {
            findView(R.id.rbProportionOri).setSelected(true);
            ratioId = R.id.rbProportionOri;
        }
        ((RadioButton) findView(ratioId)).setChecked(true);
        // Baseline for the before/after ratio logs.
        prevRatioId = ratioId;
    }

    private void bindViews() {
        titleView = (TextView) findView(R.id.tvBottomTitle);
        titleView.setText(getString(R.string.canvas));
        selectAllCheck = (CheckBox) findView(R.id.cb_All);
        colorScrollView = (ColorDragScrollView) findView(R.id.cds_color);
        styleRecycler = (RecyclerView) findView(R.id.rv_style);
        blurSeekBar = (SeekBar) findView(R.id.sb_blur);

        paletteRecycler = (RecyclerView) findView(R.id.mRvColourPalate);

    }

    /**
     * Reuses the ExtSceneParam kept as the scene's tag, or attaches a new one, so sceneParam is
     * set for the rest of the fragment; the blur stored there seeds the slider.
     */
    private void initControls() {
        Object tag = scene.getTag();
        if (tag instanceof ExtSceneParam) {
            sceneParam = (ExtSceneParam) tag;
        } else {
            sceneParam = new ExtSceneParam();
            scene.setTag(sceneParam);
        }
        blurAmount = sceneParam.getBgBlur();
        initialBlur = blurAmount;

        // A drag on the color scroller applies the color live like a palette tap, but logs no
        // event.
        colorScrollView.setColorChangedListener(new ColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color, int pos) {
                pendingType = 1;
                paletteIndex = pos;
                selectedColor = color;
                setColorBackground(color);
            }
        });

        LinearLayoutManager styleLayoutManager = new LinearLayoutManager(getContext());
        styleLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        styleRecycler.setLayoutManager(styleLayoutManager);

        paletteAdapter = new ColorPalatteAdapter(getContext());
        paletteAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int pos, Object obj) {
                pendingType = 1;
                paletteIndex = pos;
                // The color comes from the adapter's static palette list, indexed by the tapped
                // position.
                selectedColor = ColorPalatteAdapter.colors.get(pos);
                setColorBackground(selectedColor);

                if (colorBefore != colorAfter) {
                    colorBefore = colorAfter;
                }
                colorAfter = selectedColor;

                try {
                    EventRecord eventRecord = new EventRecord();
                    eventRecord.setEventName("video_editor_activity");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("component_name", "canvas");
                    jsonObject.put("action", "try");
                    jsonObject.put("component_category", "background");
                    jsonObject.put("component_item_selected", "color");
                    JSONObject jsonAdjustments = new JSONObject();
                    jsonAdjustments.put("before", colorBefore);
                    jsonAdjustments.put("after", colorAfter);
                    jsonObject.put("adjustments", jsonAdjustments);
                    jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                    jsonObject.put("clip_index", Integer.toString(activity.getCurrentClipIndex()));
                    eventRecord.setProperties(jsonObject.toString());

                    Log.e("LogEvent", jsonObject.toString());
                    EventReporter.getInstance().logEvent(getContext(), eventRecord);
                } catch (Exception ignored) {
                }
            }
        });
        LinearLayoutManager paletteLayoutManager = new LinearLayoutManager(getContext());
        paletteLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        paletteRecycler.setLayoutManager(paletteLayoutManager);
        paletteRecycler.setAdapter(paletteAdapter);


        styleAdapter = new ImageAdapter(getContext());
        // Position 0 clears the image background, position 1 starts the media picker (the result
        // arrives in onActivityResult), and later positions apply the item's path. filteredMedia
        // is cleared so a later blur builds a fresh copy.
        styleAdapter.setOnItemClickListener(new OnItemClickListener<BackgroundItem>() {
            @Override
            public void onItemClick(int pos, BackgroundItem obj) {
                filteredMedia = null;
                pendingType = 2;
                styleIndex = pos;
                if (pos == 0) {
                    setImageBackground(null);
                } else if (pos == 1) {
                    SelectMediaActivity.selectMedia(getContext(), true, 2, 1, 878);
                } else {
                    setImageBackground(obj.getPath());
                }

                // The picker entry logs nothing here; its log is written in onActivityResult once
                // a photo comes back. Positions below 2 are logged as "None".
                if (pos != 1) {
                    String s;
                    if (styleAdapter.getChecked() >= 2) {
                        s = styleItems.get(styleAdapter.getChecked()).getPath();
                    } else {
                        s = "None";
                    }

                    if (styleBefore != styleAfter) {
                        styleBefore = styleAfter;
                    }
                    styleAfter = s;
                    try {
                        EventRecord eventRecord = new EventRecord();
                        eventRecord.setEventName("video_editor_activity");
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("component_name", "canvas");
                        jsonObject.put("action", "try");
                        jsonObject.put("component_category", "background");
                        jsonObject.put("component_item_selected", "style");
                        JSONObject jsonAdjustments = new JSONObject();
                        jsonAdjustments.put("before", styleBefore);
                        jsonAdjustments.put("after", styleAfter);
                        jsonObject.put("adjustments", jsonAdjustments);
                        jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                        jsonObject.put("clip_index", Integer.toString(activity.getCurrentClipIndex()));
                        eventRecord.setProperties(jsonObject.toString());

                        Log.e("LogEvent", jsonObject.toString());
                        EventReporter.getInstance().logEvent(getContext(), eventRecord);
                    } catch (Exception ignored) {
                    }
                }
            }
        });
        styleRecycler.setAdapter(styleAdapter);

        // Fills the list only after the adapter is attached, since loadBackgroundStyles hands the
        // items to styleAdapter.
        loadBackgroundStyles();

        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for programmatic progress changes too, so setProgress below also updates
                // blurAmount.
                blurAmount = (float) progress / 100;
                if (fromUser) {
                    // Only user drags apply the blur live and switch the style list to its "none"
                    // entry.
                    styleAdapter.setChecked(0);
                    applyBlur(blurAmount);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the blur is committed to sceneParam and the color is marked unused
                // (-1); the image path field is left as it is.
                pendingType = 3;
                blurAmount = (float) seekBar.getProgress() / 100;
                sceneParam.setColor(-1);
                sceneParam.setBgBlur(blurAmount);

                if (blurBefore != blurAfter) {
                    blurBefore = blurAfter;
                }
                blurAfter = blurAmount;

                try {
                    EventRecord eventRecord = new EventRecord();
                    eventRecord.setEventName("video_editor_activity");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("component_name", "canvas");
                    jsonObject.put("action", "try");
                    jsonObject.put("component_category", "background");
                    jsonObject.put("component_item_selected", "blur");
                    JSONObject jsonAdjustments = new JSONObject();
                    jsonAdjustments.put("before", blurBefore);
                    jsonAdjustments.put("after", blurAfter);
                    jsonObject.put("adjustments", jsonAdjustments);
                    jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                    jsonObject.put("clip_index", Integer.toString(activity.getCurrentClipIndex()));
                    eventRecord.setProperties(jsonObject.toString());

                    Log.e("LogEvent", jsonObject.toString());
                    EventReporter.getInstance().logEvent(getContext(), eventRecord);
                } catch (Exception ignored) {
                }
            }
        });
        // Moves the slider to the stored blur, for example 0.35 to 35. As fromUser is false, no
        // blur is applied.
        blurSeekBar.setProgress((int) (blurAmount * 100));
    }

    /**
     * Any id not matched, including the initial 0 of newRatioId, is reported as Original.
     */
    private String getRatioName(int ratioId) {
        if (ratioId == R.id.rbProportionOri) {
            return "Original";
        } else if (ratioId == R.id.rbProportion1x1) {
            return "1:1";
        } else if (ratioId == R.id.rbProportion169) {
            return "16:9";
        } else if (ratioId == R.id.rbProportion916) {
            return "9:16";
        } else if (ratioId == R.id.rbProportion34) {
            return "3:4";
        } else if (ratioId == R.id.rbProportion43) {
            return "4:3";
        }
        return "Original";
    }

    /**
     * Measures the container, builds the keyframed or the static overlay, enables its move and
     * delete controls with flipping off, wires deletion and touch callbacks, and adds it to the
     * container.
     */
    private void setupTransformView() {
        canvasWidth = container.getWidth();
        canvasHeight = container.getHeight();
        int[] parent = new int[]{canvasWidth, canvasHeight};
        // The media has keyframe animation.
        List<AnimationGroup> animGroupList = media.getAnimGroupList();
        if (animGroupList != null && animGroupList.size() > 0) {
            createAnimatedTransformView(parent);
        } else {
            createStaticTransformView(parent);
        }
        transformView.setControl(true);
        transformView.setFlipControl(false);
        transformView.setDeleteControl(true);
        // Deleting the overlay only removes it; the media keeps the last rect written by
        // onRectChanged.
        transformView.setDelListener(new MediaTransformView.DeleteListener() {
            @Override
            public void onDelete(MediaTransformView mPath) {
                removeTransformView();
            }
        });
        transformView.setTouchListener(new MediaTransformView.TouchListener() {
            private long lastVibrateTime = 0;
            private int lastX = 0;
            private int lastY = 0;

            // Snap distance in pixels, derived from 20 dp at the device density.
            private final int threshold = CoreUtils.dpToPixel(20.0f);

            @Override
            public void onTouchUp() {
                // Hides both centering guides once the finger lifts.
                if (borderLineView != null) {
                    borderLineView.showVerticalLine(false);
                    borderLineView.showHorizontalLine(false);
                }

            }

            @Override
            public void onRectChanged() {
                if (transformView == null) {
                    return;
                }
                RectF rect = transformView.getSrcRectF();

                if (rect == null) {
                    return;
                }
                if (borderLineView != null) {
                    int w = container.getWidth();

                    Point center = transformView.getCenter();
                    // A guide shows when the overlay center is within the threshold of the
                    // container center. For example, with width 1080 and a 60 px threshold,
                    // center.x 530 is 10 px off 540, so the vertical line shows.
                    boolean cx = Math.abs(center.x - w / 2) < threshold;
                    borderLineView.showVerticalLine(cx);
                    boolean cy = Math.abs(center.y - container.getHeight() / 2) < threshold;
                    borderLineView.showHorizontalLine(cy);
                    if (cx || cy) {
                        // Vibrates at most once per second, and only if the center has moved more
                        // than the threshold since the last vibration, so holding still on a guide
                        // does not buzz repeatedly.
                        if ((System.currentTimeMillis() - lastVibrateTime) > 1000) {
                            if (Math.abs(lastX - center.x) > threshold || Math.abs(lastY - center.y) > threshold) {
                                lastVibrateTime = System.currentTimeMillis();
                                lastX = center.x;
                                lastY = center.y;
                                Vibrator v = (Vibrator) getSafeActivity().getSystemService(Context.VIBRATOR_SERVICE);
                                v.vibrate(50);
                            }

                        }
                    }
                }
                // Keeps the rect and negated angle for applyChanges and cancelChanges before
                // pushing them to the media.
                mediaShowRect = rect;
                int angle = (int) transformView.getRotateAngle();
                currentAngle = -angle;
                // Animated media: move every keyframe.
                List<AnimationGroup> animGroupList = media.getAnimGroupList();
                // With keyframes, every frame is moved through updateAnimationPoints; otherwise
                // the single show angle and rect are written and the media is refreshed.
                if (animGroupList != null && animGroupList.size() > 0) {
                    updateAnimationPoints(angle, rect);
                } else {
                    media.setShowAngle((int) currentAngle);
                    // The display area.
                    media.setShowRectF(rect);
                    media.refresh();

                }
            }
        });
        transformView.setId(scene.hashCode());
        container.addView(transformView);
    }

    /**
     * Picks the keyframe in effect at the playback position and builds the overlay from that
     * frame's unrotated rect. For example, with keyframes at 0, 2 and 5 s and position 3 s, the
     * loop stops at index 2 and frameIndex becomes 1; a position before every keyframe clamps to
     * 0.
     */
    private void createAnimatedTransformView(int[] parent) {
        float mTimePointMs = MiscUtils.ms2s(editorController.getCurrentPosition() - startOffset);
        MediaAnimParam param = ((VideoOb) media.getTag()).getAnimParam();
        int size = param.getList().size();
        frameIndex = 0;
        while (frameIndex < size
                && param.getList().get(frameIndex).getAnimationObject().getAtTime() <= mTimePointMs) {
            frameIndex++;
        }
        // Last frame that starts at or before the current time.
        frameIndex = Math.max(0, Math.min(size - 1, frameIndex - 1));
        MediaAnimParam.IFrame item = param.getList().get(frameIndex);
        // The overlay starts at the frame's destination angle.
        float angle = item.getDstAngle();
        AnimationGroup group = media.getAnimGroupList().get(0);
        // Takes the object at the same index from the first animation group, so that group's list
        // is expected to line up with the param's frame list.
        AnimationObject animationObject = group.getAnimationObjectList().get(frameIndex);
        // Get the upper left corner.
        PointF lt = new PointF(animationObject.getLt().x * canvasWidth, animationObject.getLt().y * canvasHeight);
        // Get the bottom right corner.
        PointF rb = new PointF(animationObject.getRb().x * canvasWidth, animationObject.getRb().y * canvasHeight);
        // Calculate the coordinates of the center point.
        PointF center = new PointF((lt.x + rb.x) * 0.5f, (lt.y + rb.y) * 0.5f);
        // Preset a matrix.
        Matrix matrix = new Matrix();
        // Rotate the Angle of the matrix at the center point.
        matrix.setRotate(-angle, center.x, center.y);
        float[] outPutLt = new float[2];
        float[] outPutRb = new float[2];
        // The upper left point.
        float[] ltp = new float[]{lt.x, lt.y};
        // The bottom right point.
        float[] rbp = new float[]{rb.x, rb.y};
        // Map the corners back to the unrotated position.
        matrix.mapPoints(outPutLt, ltp);
        matrix.mapPoints(outPutRb, rbp);
        // Use the translated upper-left point and bottom right to generate a rect.
        Rect rect = new Rect((int) outPutLt[0], (int) outPutLt[1], (int) outPutRb[0], (int) outPutRb[1]);
        // The frame's own animation object.
        AnimationObject animoj = item.getAnimationObject();
        // Same as above, save the initial rectangle.
        // Get the upper left corner.
        PointF lt2 = new PointF(animoj.getLt().x * canvasWidth, animoj.getLt().y * canvasHeight);
        // Get the bottom right corner.
        PointF rb2 = new PointF(animoj.getRb().x * canvasWidth, animoj.getRb().y * canvasHeight);
        // Get the central point.
        PointF center2 = new PointF((lt2.x + rb2.x) * 0.5f, (lt2.y + rb2.y) * 0.5f);
        // Preset a matrix.
        Matrix matrix2 = new Matrix();
        // Rotate by the frame's own angle.
        matrix2.setRotate(-item.getAngle(), center2.x, center2.y);

        float[] outPutLt2 = new float[2];
        float[] outPutRb2 = new float[2];
        // The upper left point.
        float[] ltp2 = new float[]{lt2.x, lt2.y};
        // The bottom right point.
        float[] rbp2 = new float[]{rb2.x, rb2.y};
        // Calculate the initial rectangle coordinates.
        matrix2.mapPoints(outPutLt2, ltp2);
        matrix2.mapPoints(outPutRb2, rbp2);
        // Generate initial rectangles.
        Rect rect2 = new Rect((int) outPutLt2[0], (int) outPutLt2[1], (int) outPutRb2[0], (int) outPutRb2[1]);
        // Gets the width of the rectangle.
        animRectWidth = rect2.width();

        // Generated 'MediaTransformView'.
        transformView = new MediaTransformView(container.getContext(), angle, parent, rect, FlipType.FLIP_TYPE_NONE);
    }

    /**
     * Builds the overlay from the media's normalized show rect. An empty rect, or one exactly 1 by
     * 1 (the full canvas), is replaced by the unit rect zoomed by 0.8 and saved to the media;
     * otherwise a non-empty stored show rect takes precedence.
     */
    private void createStaticTransformView(int[] parent) {
        RectF rectF = AnimationMathUtils.getShowRect(media, canvasWidth, canvasHeight);
        if (rectF.isEmpty() || (rectF.width() == rectF.height() && rectF.width() == 1f)) {
            rectF = new RectF(0, 0, 1, 1);
            rectF = MiscUtils.zoomRectF(rectF, 0.8f, 0.8f);
            media.setShowRectF(rectF);
            media.refresh();
        } else {
            RectF tmp = media.getShowRectF();
            if (tmp != null && !tmp.isEmpty())
                rectF = tmp;
        }

        // Converts the normalized rect to canvas pixels for the overlay.
        Rect rect = toRect(rectF, canvasWidth, canvasHeight);

        transformView = new MediaTransformView(container.getContext(), -media.getShowAngle(), parent, rect, FlipType.FLIP_TYPE_NONE);
    }

    /**
     * Scales a normalized rect to pixels and truncates. For example, (0.1, 0.2, 0.9, 0.8) on a
     * 1000 by 500 canvas gives (100, 100, 900, 400).
     */
    private Rect toRect(RectF rectF, int w, int h) {
        int left = (int) (rectF.left * w);
        int top = (int) (rectF.top * h);
        int right = (int) (rectF.right * w);
        int bottom = (int) (rectF.bottom * h);
        return new Rect(left, top, right, bottom);
    }

    /**
     * Clears the "selected" state, which is separate from the RadioButton checked state, on all
     * six ratio buttons.
     */
    private void clearRatioSelection() {
        ((RadioButton) findView(R.id.rbProportionOri)).setSelected(false);
        ((RadioButton) findView(R.id.rbProportion1x1)).setSelected(false);
        ((RadioButton) findView(R.id.rbProportion169)).setSelected(false);
        ((RadioButton) findView(R.id.rbProportion916)).setSelected(false);
        ((RadioButton) findView(R.id.rbProportion34)).setSelected(false);
        ((RadioButton) findView(R.id.rbProportion43)).setSelected(false);
    }

    private void disableRatioControls() {
        proportionGroup.setEnabled(false);
        findView(R.id.rbProportionOri).setEnabled(false);
        findView(R.id.rbProportion1x1).setEnabled(false);
        findView(R.id.rbProportion43).setEnabled(false);
        findView(R.id.rbProportion34).setEnabled(false);
        findView(R.id.rbProportion169).setEnabled(false);
        findView(R.id.rbProportion916).setEnabled(false);
    }

    /**
     * Maps the button id to a width-to-height proportion, with 0 meaning the original shape, marks
     * that button selected and sends the proportion to the controller. An unknown id sends 0 and
     * leaves no button selected.
     */
    private void applyRatio(int ratioId) {
        clearRatioSelection();
        float proportion = 0;
        if (ratioId == R.id.rbProportionOri) {
            proportion = 0;
            ((RadioButton) findView(R.id.rbProportionOri)).setSelected(true);
        } else if (ratioId == R.id.rbProportion1x1) {
            proportion = 1.0f;
            ((RadioButton) findView(R.id.rbProportion1x1)).setSelected(true);
        } else if (ratioId == R.id.rbProportion169) {
            proportion = 16.0f / 9;
            ((RadioButton) findView(R.id.rbProportion169)).setSelected(true);
        } else if (ratioId == R.id.rbProportion916) {
            proportion = 9.0f / 16;
            ((RadioButton) findView(R.id.rbProportion916)).setSelected(true);
        } else if (ratioId == R.id.rbProportion34) {
            proportion = 3.0f / 4;
            ((RadioButton) findView(R.id.rbProportion34)).setSelected(true);
        } else if (ratioId == R.id.rbProportion43) {
            proportion = 4.0f / 3;
            ((RadioButton) findView(R.id.rbProportion43)).setSelected(true);
        }
        editorController.setProportion(proportion);
        // After a ratio change, playback is reset to position 0.
        PlaybackUtils.getInstance().setPosition(0);
        PlaybackUtils.reset();
    }

    /**
     * Lets the host toggle overlay interaction while keeping flipping off and delete on, as in
     * setupTransformView.
     */
    public void setControlEnabled(boolean enabled) {
        if (transformView != null) {
            transformView.setControl(enabled);
            transformView.setFlipControl(false);
            transformView.setDeleteControl(true);
        }
    }

    /**
     * Restores the UI and scene for a background kind. Mode 1 selects the palette item and
     * re-applies a chosen color; mode 2 maps the picker entry to index 2 and re-applies imagePath
     * (null clears it); mode 3 applies the blur and clears filteredMedia so the next blur builds a
     * fresh copy. Playback is paused in every case.
     */
    private void applyMode(int mode) {
        currentMode = mode;
        if (mode == 1) {
            if (paletteIndex < 0) {
                paletteIndex = 1;
            }
            paletteAdapter.setChecked(paletteIndex);
            if (selectedColor != -2) {
                setColorBackground(selectedColor);
            }
        } else if (mode == 2) {
            if (styleIndex == 1) {
                styleIndex = 2;
            }
            styleAdapter.setChecked(styleIndex);
            setImageBackground(imagePath);
        } else if (mode == 3) {
            applyBlur(blurAmount);
            filteredMedia = null;
        }
        editorController.getPlayer().pause();
    }

    /**
     * On the first call, copies the clip's source with its trim range, crop rect and rotation,
     * fits it by expanding, converts its show angle, applies the filter at strength t, sets it as
     * the scene background and pushes the scene. Later calls only change the filter strength on
     * that copy, without updateScene.
     */
    private void applyBlur(float t) {
        try {
            if (filteredMedia == null) {
                filteredMedia = new MediaObject(getContext(), media.getMediaPath());
                filteredMedia.setTimeRange(media.getTrimStart(), media.getTrimEnd());
                filteredMedia.setClipRectF(media.getClipRectF());
                filteredMedia.setAngle(media.getAngle());
                filteredMedia.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                filteredMedia.setShowAngle(TimeUtils.convertAngle(media.getShowAngle()));
                // Set the filter.
                filteredMedia.changeFilter(65548, t);
                scene.setBackground(filteredMedia);
                editorController.getEditorVideo().updateScene(scene);
            } else {
                // Update the filter.
                filteredMedia.changeFilter(65548, t);
            }
        } catch (InvalidArgumentException e) {
            // On failure the error is printed and the background stays as it was.
            e.printStackTrace();
        }
    }

    /**
     * The blur and path fields are set to -1 and null so sceneParam records a color background
     * only.
     */
    private void setColorBackground(int color) {
        currentColor = color;
        sceneParam.setColor(color);

        sceneParam.setBgBlur(-1);
        sceneParam.setBgPath(null);
        scene.setBackground(color);
        editorController.getEditorVideo().updateScene(scene);
    }

    /**
     * A null or empty path clears the background media. Otherwise a new MediaObject is fitted by
     * expanding and installed. If construction throws, the method returns after the color and blur
     * fields are already -1, without pushing the scene.
     */
    private void setImageBackground(String path) {
        imagePath = path;
        sceneParam.setColor(-1);
        sceneParam.setBgBlur(-1);
        if (TextUtils.isEmpty(path)) {
            scene.setBackground((MediaObject) null);
            sceneParam.setBgPath(null);
        } else {
            MediaObject bg = null;
            try {
                bg = new MediaObject(getContext(), path);
                bg.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
                return;
            }
            scene.setBackground(bg);
            sceneParam.setBgPath(bg.getMediaPath());
        }
        editorController.getEditorVideo().updateScene(scene);
    }

    /**
     * Builds 23 entries: the "none" and picker entries from drawable resources (their URIs embed
     * the numeric resource id), then 21 asset images, and hands them to the adapter.
     */
    private void loadBackgroundStyles() {
        styleItems.clear();
        styleItems.add(new BackgroundItem("res://drawable-xhdpi/" + R.drawable.ic_none_rectgrey, R.drawable.ic_none_rectwhite));
        styleItems.add(new BackgroundItem("res://drawable-xhdpi/" + R.drawable.ic_photo_grey, R.drawable.ic_photo_white));
        styleItems.add(createAssetItem("background/bg_style_1.png"));
        styleItems.add(createAssetItem("background/bg_style_2.png"));
        styleItems.add(createAssetItem("background/bg_style_3.png"));
        styleItems.add(createAssetItem("background/bg_style_4.png"));
        styleItems.add(createAssetItem("background/bg_style_5.png"));
        styleItems.add(createAssetItem("background/bg_style_6.png"));
        styleItems.add(createAssetItem("background/bg_style_7.png"));
        styleItems.add(createAssetItem("background/bg_style_8.png"));
        styleItems.add(createAssetItem("background/bg_style_9.png"));
        styleItems.add(createAssetItem("background/bg_style_10.png"));
        styleItems.add(createAssetItem("background/bg_style_11.png"));
        styleItems.add(createAssetItem("background/bg_style_12.png"));
        styleItems.add(createAssetItem("background/bg_style_13.png"));
        styleItems.add(createAssetItem("background/bg_style_14.png"));
        styleItems.add(createAssetItem("background/bg_style_15.png"));
        styleItems.add(createAssetItem("background/bg_style_16.png"));
        styleItems.add(createAssetItem("background/bg_style_17.png"));
        styleItems.add(createAssetItem("background/bg_style_18.png"));
        styleItems.add(createAssetItem("background/bg_style_19.png"));
        styleItems.add(createAssetItem("background/bg_style_20.png"));
        styleItems.add(createAssetItem("background/bg_style_21.png"));
        styleAdapter.addAll(styleItems, 0);
    }

    private BackgroundItem createAssetItem(String assetName) {
        return new BackgroundItem("asset:///" + assetName, "file:///android_asset/" + assetName);
    }

    public void setContainer(FrameLayout container) {
        this.container = container;
    }


    public void setChangeListener(BackgroundChangeListener listener) {
        changeListener = listener;
    }

    /**
     * Must run before onCreateView. The clone is the baseline for cancel, the first media is the
     * one edited, and the offset aligns the player position with keyframe times.
     */
    public void setScene(Scene scene, int offset) {
        this.scene = scene;
        startOffset = offset;
        originalScene = scene.clone();
        media = this.scene.getAllMedia().get(0);
        media.setClearImageDefaultAnimation(true);
    }

    /**
     * Clears every pending message on setupHandler first, so a delayed setupTransformView cannot
     * re-add an overlay after this removal.
     */
    private void removeTransformView() {
        setupHandler.removeCallbacksAndMessages(null);
        if (container != null && transformView != null) {
            container.removeView(transformView);
            transformView = null;
        }
    }

    private void saveChanges() {
        applyChanges(false);
    }

    /**
     * Writes the overlay angle and rect into sceneParam and reports only the last-touched kind to
     * the listener, passing saveAsIs as its update flag. It then resets the other kinds' state so
     * applyMode will not revive them; for example, after an image save the color sentinels return
     * to -2 and -1 and initialBlur to 0.
     */
    private void applyChanges(boolean saveAsIs) {
        // Stored as the ratio to restore on a later cancel.
        ratioId = proportionGroup.getCheckedRadioButtonId();
        if (changeListener != null) {
            sceneParam.setAngle((int) currentAngle);
            sceneParam.setMediaShowRectF(mediaShowRect);
            if (pendingType == 1) {
                changeListener.setColorBackground(scene, currentColor, saveAsIs);
            } else if (pendingType == 2) {
                // Only positions 2 and up hold an image path; the "none" and picker entries report
                // null.
                String path = styleAdapter.getChecked() >= 2 ? styleItems.get(styleAdapter.getChecked()).getPath() : null;
                sceneParam.setBgPath(path);
                changeListener.setImageBackground(scene, path, saveAsIs);
            } else if (pendingType == 3) {
                changeListener.setBlurBackground(scene, blurAmount, saveAsIs);
            }
        }
        if (pendingType == 1) {
            styleIndex = 0;
            imagePath = null;
            initialBlur = 0;
        }
        if (pendingType == 2) {
            initialBlur = 0;
            selectedColor = -2;
            paletteIndex = -1;
        }
        if (pendingType == 3) {
            styleIndex = 0;
            selectedColor = -2;
            paletteIndex = -1;
            imagePath = null;
        }
        // The saved kind becomes the mode that the cancel dialog restores; with no edit this
        // becomes -1, which matches no restore branch.
        currentMode = pendingType;
        removeTransformView();
        ratioTab.setChecked(true);
        editorController.onSure();
    }

    /**
     * Same log as the right-hand button, but applies with the update flag true.
     */
    public void confirmSelection() {
        try {
            EventRecord eventRecord = new EventRecord();
            eventRecord.setEventName("video_editor_activity");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("component_name", "canvas");
            jsonObject.put("action", "select");
            jsonObject.put("canvas_background_color", ColorPalatteAdapter.colors.get(paletteIndex));
            jsonObject.put("canvas_background_style", Float.toString(blurAmount * 100));

            JSONObject jsonAdjustments = new JSONObject();
            jsonAdjustments.put("before", getRatioName(prevRatioId));
            jsonAdjustments.put("after", getRatioName(newRatioId));

            jsonObject.put("adjustments", jsonAdjustments);

            jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
            jsonObject.put("clip_index", Integer.toString(activity.getCurrentClipIndex()));
            eventRecord.setProperties(jsonObject.toString());

            Log.e("LogEvent", jsonObject.toString());
            EventReporter.getInstance().logEvent(getContext(), eventRecord);
        } catch (Exception ignored) {
        }
        applyChanges(true);
    }

    /**
     * Returns without a dialog only when the background media path matches sceneParam and the
     * original scene, the background color is unchanged, the angle and color match sceneParam, and
     * the overlay rect is unchanged or was never set; any difference asks for confirmation.
     */
    public void cancelChanges() {
        boolean equals = true;
        MediaObject bg = scene.getBackground();
        String s = null;
        if (bg != null)
            s = bg.getMediaPath();
        // A background with no media path skips the path check, so only the comparisons below
        // decide.
        if (!TextUtils.isEmpty(s)) {
            equals = TextUtils.equals(sceneParam.getBgPath(), s);
        }
        MediaObject originalBg = originalScene.getBackground();
        if (equals && TextUtils.equals(s, originalBg == null ? null : originalBg.getMediaPath())
                && scene.getBackgroundColor() == originalScene.getBackgroundColor()) {
            // The float currentAngle is compared with the int angle stored in sceneParam.
            if (sceneParam.getAngle() == currentAngle && sceneParam.getColor() == currentColor) {
                if (mediaShowRect != null && !mediaShowRect.equals(sceneParam.getMediaShowRectF())) {
                    showCancelDialog();
                } else {
                    // A null rect means the overlay was never moved, so the media and background
                    // are reset from sceneParam and originalScene before leaving.
                    if (mediaShowRect == null) {
                        removeTransformView();
                        restoreSceneState();
                    }
                    removeTransformView();
                    ((RadioButton) findView(ratioId)).setChecked(true);
                    // Checking the saved ratio can fire the group listener, which posts a delayed
                    // overlay rebuild; clearing the handler here cancels it.
                    setupHandler.removeCallbacksAndMessages(null);
                    try {
                        EventRecord eventRecord = new EventRecord();
                        eventRecord.setEventName("video_editor_activity");
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("component_name", "canvas");
                        jsonObject.put("action", "cancel");
                        jsonObject.put("component_category", "background");
                        jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                        jsonObject.put("clip_index", Integer.toString(activity.getCurrentClipIndex()));
                        eventRecord.setProperties(jsonObject.toString());

                        Log.e("LogEvent", jsonObject.toString());
                        EventReporter.getInstance().logEvent(getContext(), eventRecord);
                    } catch (Exception ignored) {
                    }
                    editorController.onBack();
                }
            } else {
                showCancelDialog();
            }
        } else {
            showCancelDialog();
        }
    }

    /**
     * Dialog whose negative button does nothing in its handler. The positive button restores
     * according to currentMode, re-checks the saved ratio, removes the overlay, logs and goes
     * back.
     */
    private void showCancelDialog() {
        DialogHelper.createDialog(getSafeActivity(), context.getString(R.string.dialog_tips),
                context.getString(R.string.cancel_all_changed),
                context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, context.getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // currentMode holds the kind last saved, or the initial mode; any other
                        // value restores nothing here.
                        if (currentMode == 1) {
                            restoreColorBackground();
                        } else if (currentMode == 2) {
                            restoreImageBackground();
                        } else if (currentMode == 3) {
                            restoreBlurBackground();
                        }
                        ((RadioButton) findView(ratioId)).setChecked(true);
                        removeTransformView();
                        try {
                            EventRecord eventRecord = new EventRecord();
                            eventRecord.setEventName("video_editor_activity");
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("component_name", "canvas");
                            jsonObject.put("action", "cancel");
                            jsonObject.put("component_category", "background");
                            jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                            jsonObject.put("clip_index", Integer.toString(activity.getCurrentClipIndex()));
                            eventRecord.setProperties(jsonObject.toString());

                            Log.e("LogEvent", jsonObject.toString());
                            EventReporter.getInstance().logEvent(getContext(), eventRecord);
                        } catch (Exception ignored) {
                        }
                        editorController.onBack();
                    }
                }, false, null).show();
    }

    /**
     * restoreSceneState runs first, so the listener sees the original background already in place;
     * Integer.MIN_VALUE goes in place of a palette color.
     */
    private void restoreColorBackground() {
        restoreSceneState();
        if (changeListener != null) {
            changeListener.setColorBackground(scene, Integer.MIN_VALUE, false);
        }
    }

    /**
     * Reverts the scene, then reports a null path with the update flag false.
     */
    private void restoreImageBackground() {
        restoreSceneState();
        if (changeListener != null) {
            changeListener.setImageBackground(scene, null, false);
        }
    }

    /**
     * The seek bar reset is programmatic, so onProgressChanged only updates blurAmount without
     * applying a blur; the listener receives blur 0.
     */
    private void restoreBlurBackground() {
        restoreSceneState();
        blurSeekBar.setProgress((int) (initialBlur * 100));
        if (changeListener != null) {
            changeListener.setBlurBackground(scene, 0, false);
        }
    }

    /**
     * Puts the angle and show rect stored in sceneParam back on the media and copies the original
     * scene's background: its media if it has one, else its color. Then it reloads the color, blur
     * and angle fields from sceneParam so later cancel comparisons match.
     */
    private void restoreSceneState() {
        RectF showRectF = sceneParam.getMediaShowRectF();
        //Restore angle
        media.setShowAngle(sceneParam.getAngle());
        media.setShowRectF(showRectF);
        media.refresh();
        MediaObject background = originalScene.getBackground();
        if (background != null) {
            scene.setBackground(background);
        } else {
            scene.setBackground(originalScene.getBackgroundColor());
        }
        editorController.getEditorVideo().updateScene(scene);
        currentColor = sceneParam.getColor();
        blurAmount = sceneParam.getBgBlur();
        currentAngle = sceneParam.getAngle();
    }

    public void setBorderLineView(DragBorderLineView mBorderLineView) {
        this.borderLineView = mBorderLineView;
    }

    /**
     * Handles the picked photo from the picker entry; the request code is not checked. The first
     * returned path is used.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ArrayList<String> pathList = data.getStringArrayListExtra("album_result");
                if (pathList != null && pathList.size() > 0) {
                    String s = pathList.get(0);
                    // A path starting with "/" at index 2 is an earlier picked photo, so it is
                    // replaced; otherwise the photo is inserted at 2, moving the assets right. For
                    // example, the first pick grows the list from 23 to 24 items and a second pick
                    // replaces the same slot.
                    if (styleItems.get(2).getPath().startsWith("/")) {
                        styleItems.set(2, new BackgroundItem(s, s));
                    } else {
                        styleItems.add(2, new BackgroundItem(s, s));
                    }

                    // The list is handed to the adapter again with 2, the picked photo's position.
                    styleAdapter.addAll(styleItems, 2);

                    setImageBackground(pathList.get(0));

                    if (styleBefore != styleAfter) {
                        styleBefore = styleAfter;
                    }
                    styleAfter = s;

                    try {
                        EventRecord eventRecord = new EventRecord();
                        eventRecord.setEventName("video_editor_activity");
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("component_name", "canvas");
                        jsonObject.put("action", "try");
                        jsonObject.put("component_category", "background");
                        jsonObject.put("component_item_selected", "style");

                        JSONObject jsonAdjustments = new JSONObject();
                        jsonAdjustments.put("before", styleBefore);
                        jsonAdjustments.put("after", styleAfter);

                        jsonObject.put("adjustments", jsonAdjustments);
                        jsonObject.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
                        jsonObject.put("clip_index", Integer.toString(activity.getCurrentClipIndex()));
                        eventRecord.setProperties(jsonObject.toString());

                        Log.e("LogEvent", jsonObject.toString());
                        EventReporter.getInstance().logEvent(getContext(), eventRecord);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    /**
     * The host Context must implement both interfaces; otherwise the casts throw
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        editorController = (PlayerController) context;
        canvasHost = (EditorHost) context;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Moves, rotates and scales every animation frame after the user changed the display area.
     *
     * @param deltaAngle   rotation angle of the transform view
     * @param standardRect new display area, normalized to the canvas
     */
    private void updateAnimationPoints(int deltaAngle, RectF standardRect) {
        // Finds the reference keyframe's unrotated pixel rect, as createAnimatedTransformView
        // does, then derives the user's rotation, scale and offset against it and applies them to
        // a clone of every frame. The param's own objects are only read, so each drag recomputes
        // from them instead of stacking on the previous result.
        MediaAnimParam param = ((VideoOb) media.getTag()).getAnimParam();
        List<MediaAnimParam.IFrame> list = param.getList();
        int size = list.size();
        MediaAnimParam.IFrame animFrame = list.get(frameIndex);
        //the first absolute coordinates
        AnimationObject ao = animFrame.getAnimationObject().clone();
        Point lt = new Point((int) (ao.getLt().x * canvasWidth), (int) (ao.getLt().y * canvasHeight));
        Point rt = new Point((int) (ao.getRt().x * canvasWidth), (int) (ao.getRt().y * canvasHeight));
        Point rb = new Point((int) (ao.getRb().x * canvasWidth), (int) (ao.getRb().y * canvasHeight));
        Point lb = new Point((int) (ao.getLb().x * canvasWidth), (int) (ao.getLb().y * canvasHeight));

        float preAngle = animFrame.getAngle();
        PointF preCenter = new PointF((lt.x + rb.x) * 0.5f, (lt.y + rb.y) * 0.5f);
        Matrix matrix = new Matrix();
        matrix.setRotate(-preAngle, preCenter.x, preCenter.y);
        float[] out1 = new float[2];
        float[] in1 = new float[]{lt.x, lt.y};
        matrix.mapPoints(out1, in1);

        float[] out2 = new float[2];
        float[] in2 = new float[]{rb.x, rb.y};
        matrix.mapPoints(out2, in2);

        Rect objectRect = new Rect((int) out1[0], (int) out1[1], (int) out2[0], (int) out2[1]);

        //new total rotation
        float angle = deltaAngle - preAngle;
        // Adjust the ratio.
        float sizeRatio = standardRect.width() * canvasWidth / animRectWidth;
        //the first current center position
        int offsetX = (int) (standardRect.centerX() * canvasWidth - objectRect.centerX());
        int offsetY = (int) (standardRect.centerY() * canvasHeight - objectRect.centerY());
        List<AnimationObject> tempAnimationObjectList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            MediaAnimParam.IFrame item = param.getList().get(i);
            AnimationObject animationObject = item.getAnimationObject().clone();
            // transformFrame moves the cloned object and returns the frame's new destination
            // angle, which createAnimatedTransformView later uses to rotate the overlay.
            item.setDstAngle(AnimationMathUtils.transformFrame(i, animationObject, offsetX, offsetY, canvasWidth, canvasHeight, angle, item.getAngle(), sizeRatio));
            tempAnimationObjectList.add(animationObject);
        }
        // The transformed clones replace the media's animation list as one batch before the
        // refresh.
        media.setAnimationList_2(tempAnimationObjectList);
        media.refresh();
    }

    /**
     * Callbacks for applying the chosen background.
     */
    public interface BackgroundChangeListener {
        /**
         * path is null for the "none" entry and on restore; update is true only when applied
         * through confirmSelection.
         */
        void setImageBackground(Scene scene, String path, boolean update);

        /**
         * color is the last applied color, or Integer.MIN_VALUE when restoreColorBackground
         * reverts.
         */
        void setColorBackground(Scene scene, int color, boolean update);

        /**
         * blur is the slider value from 0 to 1, or 0 when restoreBlurBackground reverts.
         */
        void setBlurBackground(Scene scene, float blur, boolean update);
    }
}
