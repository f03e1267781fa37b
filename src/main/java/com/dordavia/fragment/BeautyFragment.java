/*
 * Edits the four skin-beauty levels of a video clip and reports them to a BeautyListener.
 * setConfig loads the starting levels and keeps the incoming SkinBeauty. Every user drag of the
 * seek bar rebuilds a config and passes it to onApply for preview. The right button and confirm
 * send the current config to onSelect. Back either restores the kept SkinBeauty through onCancel
 * or, when the levels differ from it, first asks for confirmation. Tab clicks, drags, selects and
 * cancels are also reported as JSON events.
 */
package com.dordavia.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvaza.models.VisualFilterConfig;
import com.dordavia.EventReporter;
import com.dordavia.R;
import com.dordavia.VideoEditActivity;
import com.dordavia.model.EventRecord;
import com.dordavia.utils.DialogHelper;

import java.util.Calendar;

import org.json.JSONObject;

public class BeautyFragment extends BaseFragment {

    /**
     * Working levels as fractions of the seek bar's range. setConfig fills them and the seek bar
     * listener changes them, and buildConfig reads all four.
     */
    private float beautyLevel;
    private float whitenLevel;
    private float ruddyLevel;
    private float detailLevel;
    public BeautyListener listener;


    private SeekBar seekBar;

    private TextView progressText;

    private TextView smoothButton;
    private TextView brightButton;
    private TextView toneButton;
    private TextView hintText;

    /**
     * Seek bar progress captured as text when a drag starts and ends. The event log puts them
     * under "adjustments" only when both are non-empty.
     */
    String progressAtStart = "",progressAtStop = "";

    private CheckBox applyToAllBox;


    /**
     * The config passed to setConfig, kept unchanged so handleBack can compare against it and
     * onCancel can restore it. It is null when setConfig got null.
     */
    private VisualFilterConfig.SkinBeauty skinBeauty;

    private boolean locked = false;

    /**
     * Selects which level the seek bar edits: 1 smooth, 2 bright, 3 tone, 4 detail. The three tab
     * buttons set only 1 to 3.
     */
    private int currentMode = 1;

    VideoEditActivity activity;
    /**
     * Time in milliseconds taken in onViewCreated. Each logged event reports the time elapsed
     * since then as time_spent.
     */
    long startTime = 0;

    /**
     * Compared case-insensitively with "PIP" in logEvent to choose the clip_index value. It is
     * changed through setCategory.
     */
    String category = "MAIN";

    /**
     * Starts from the beauty level and sets whitening, ruddy and detail on top, so a NaN level
     * from a null setConfig is passed on unchanged.
     */
    private VisualFilterConfig buildConfig() {
        VisualFilterConfig.SkinBeauty sb = new VisualFilterConfig.SkinBeauty(this.beautyLevel);
        sb.setWhitening(this.whitenLevel);
        sb.setRuddy(this.ruddyLevel);
        sb.setBeautyDetail(this.detailLevel);
        return sb;
    }

    /**
     * Looks up views through rootView, so onCreateView must assign rootView before calling it.
     */
    private void initViews() {
        this.applyToAllBox = findView(R.id.cbVolumeApplyToAll);
        this.seekBar = findView(R.id.sb_degree);
        this.progressText = findView(R.id.beautifyProgress);


        TextView textView = (TextView) findView(R.id.tvBottomTitle);
        textView.setText(getString(R.string.camare_fu_beauty));


        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {

                    // Converts progress to a fraction of the bar's max. For example, progress 35
                    // with max 100 gives 0.35 and the text "35 %".
                    float p = progress / (0.00f + seekBar.getMax());
                    if (currentMode == 1) {
                        beautyLevel = p;
                        progressText.setText(Integer.toString((int)(beautyLevel * 100)) + " %");
                    } else if (currentMode == 2) {
                        whitenLevel = p;
                        progressText.setText(Integer.toString((int)(whitenLevel * 100)) + " %");
                    } else if (currentMode == 3) {
                        ruddyLevel =p;
                        progressText.setText(Integer.toString((int)(ruddyLevel * 100)) + " %");
                    } else if (currentMode == 4) {
                        // Detail is centred on zero. Progress 35 of 100 gives -0.15, and half of
                        // max gives 0. No percent text is shown for this mode.
                        detailLevel=p-0.5f;
                    }
                    if (listener != null) {
                        listener.onApply(buildConfig());
                    }

                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                progressAtStart = ""+ seekBar.getProgress();

            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                progressAtStop = "" + seekBar.getProgress();

                // Any mode other than 1 and 2, detail included, is logged as "tone".
                if (currentMode == 1) {
                    logEvent("try", "smooth", "", progressAtStart, progressAtStop);
                } else if (currentMode == 2) {
                    logEvent("try", "bright", "", progressAtStart, progressAtStop);
                } else  {
                    logEvent("try", "tone", "", progressAtStart, progressAtStop);
                }

            }
        });


        this.smoothButton = findView(R.id.btnSwitchSmooth);
        this.brightButton = findView(R.id.btnSwitchBright);
        this.toneButton = findView(R.id.btnSwitchTone);
        this.hintText = findView(R.id.beautifyText);

        this.smoothButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentMode = 1;
                // Moves the bar to the stored level. Because the change is not from the user,
                // onProgressChanged skips onApply. A NaN level casts to 0, so both the bar and the
                // text show 0.
                seekBar.setProgress((int) (beautyLevel * seekBar.getMax()));
                progressText.setText(Integer.toString((int)(beautyLevel * 100))+ " %");
                updateTabs(true, false, false);

                logEvent("try", "smooth", "", "", "");


            }
        });

        this.brightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentMode = 2;
                seekBar.setProgress((int) (whitenLevel * seekBar.getMax()));
                progressText.setText(Integer.toString((int)(whitenLevel * 100)) + " %");
                updateTabs(false, true, false);
                logEvent("try", "bright", "", "", "");
            }
        });

        this.toneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentMode = 3;
                seekBar.setProgress((int) (ruddyLevel * seekBar.getMax()));
                progressText.setText(Integer.toString((int)(ruddyLevel * 100)) + " %");
                updateTabs(false, false, true);
                logEvent("try", "tone", "", "", "");
            }
        });


        // Starts with the smooth tab highlighted, matching currentMode 1 set below.
        updateTabs(true, false, false);

        findView(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                handleBack();
            }
        });
        // Sends the current config with close set to false. confirm() sends the same config with
        // close set to true.
        findView(R.id.btnRightMain).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                if (listener != null) {
                    listener.onSelect(false, buildConfig());
                    logEvent("select","","",progressAtStart,progressAtStop);

                }
            }
        });
        // Casts the host to VideoEditActivity, returns to its main menu and selects tab 0.
        findView(R.id.btnLeftMain).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VideoEditActivity videoEditActivity = (VideoEditActivity) getActivity();
                videoEditActivity.returnToMainMenu();
                videoEditActivity.selectMenuTab(0);

            }
        });


        currentMode = 1;
        // Posted to the view's queue so the initial progress is set after the current pass. As a
        // programmatic change, it does not trigger onApply.
        this.seekBar.post(new Runnable() {
            public void run() {

                seekBar.setProgress((int) (beautyLevel * seekBar.getMax()));
                progressText.setText(Integer.toString((int)(beautyLevel * 100)) + " %");

            }
        });


    }

    public static BeautyFragment newInstance() {
        return new BeautyFragment();
    }

    private void showCancelDialog() {
        DialogHelper.createDialog(context, context.getString(R.string.dialog_tips), context.getString(R.string.cancel_all_changed), context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }, context.getString(R.string.sure), new DialogInterface.OnClickListener() {
            // The positive button hands the original SkinBeauty back through onCancel, dropping
            // the edited levels. The negative button's handler does nothing.
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    logEvent("cancel","","","","");
                    listener.onCancel(skinBeauty);
                }
            }
        }, false, null).show();
    }

    /**
     * The category parameter is the event's component_category. The field this.category only
     * decides clip_index. Any failure while building or sending the event, such as activity not
     * yet set in onViewCreated, is caught and ignored.
     */
    private void logEvent (String action , String category , String item , String before ,String after){
        try {
            EventRecord eventRecord = new EventRecord();
            eventRecord.setPageName("video_editor_activity");
            JSONObject jsonNodeRoot = new JSONObject();
            jsonNodeRoot.put("component_name","beauty");
            if(!action.equalsIgnoreCase(""))
                jsonNodeRoot.put("action",action);
            if(!category.equalsIgnoreCase(""))
                jsonNodeRoot.put("component_category",category);

            if(!item.equalsIgnoreCase(""))
                jsonNodeRoot.put("component_item_selected",item);

            // Adjustments are written only when both values are non-empty. Tab clicks and cancels
            // pass empty strings and so have none.
            if((!before.equalsIgnoreCase(""))&&(!after.equalsIgnoreCase(""))){
                JSONObject jsonTrimRoot = new JSONObject();
                jsonTrimRoot.put("before", before);
                jsonTrimRoot.put("after", after);
                jsonNodeRoot.put("adjustments",jsonTrimRoot);
            }
            jsonNodeRoot.put("time_spent", Calendar.getInstance().getTimeInMillis() - startTime);
            // Any category other than "PIP" logs the host activity's current clip index as a
            // string.
            if (this.category.equalsIgnoreCase("PIP")) {
                jsonNodeRoot.put("clip_index", "PIP");
            } else {
                jsonNodeRoot.put("clip_index", Integer.toString(activity.getCurrentClipIndex()));
            }

            eventRecord.setData(jsonNodeRoot.toString());
            Log.e("LogEvent",jsonNodeRoot.toString() );
            EventReporter.getInstance().log(getContext(), eventRecord);

        } catch (Exception e) {

        }
    }

    /**
     * highlight the selected tab and update the hint text
     */
    private void updateTabs(boolean bl1, boolean bl2, boolean bl3) {

        // The first true flag wins. When all three are false, the tone tab is highlighted.
        if (bl1) {
            smoothButton.setTextColor(getResources().getColor(R.color.bg_editscreen));
            brightButton.setTextColor(getResources().getColor(R.color.white));
            toneButton.setTextColor(getResources().getColor(R.color.white));
            smoothButton.setBackground(getResources().getDrawable(R.drawable.ic_switch_btn_whitebg));
            brightButton.setBackground(null);
            toneButton.setBackground(null);
            hintText.setText("Smoothness");
        } else if (bl2) {
            smoothButton.setTextColor(getResources().getColor(R.color.white));
            brightButton.setTextColor(getResources().getColor(R.color.bg_editscreen));
            toneButton.setTextColor(getResources().getColor(R.color.white));
            smoothButton.setBackground(null);
            brightButton.setBackground(getResources().getDrawable(R.drawable.ic_switch_btn_whitebg));
            toneButton.setBackground(null);
            hintText.setText("Brightness");
        } else {

            smoothButton.setTextColor(getResources().getColor(R.color.white));
            brightButton.setTextColor(getResources().getColor(R.color.white));
            toneButton.setTextColor(getResources().getColor(R.color.bg_editscreen));
            smoothButton.setBackground(null);
            brightButton.setBackground(null);
            toneButton.setBackground(getResources().getDrawable(R.drawable.ic_switch_btn_whitebg));
            hintText.setText("Tone");
        }
    }

    /**
     * Same as the right button, except that close is true.
     */
    public void confirm() {
        if (listener != null) {
            listener.onSelect(true, buildConfig());
            logEvent("select","","",progressAtStart,progressAtStop);
        }
    }

    public void setCategory (String category){
        this.category = category;
    }

    /**
     * Must be called before the view is built for the seek bar to start at the given levels. The
     * levels are copied out, so later drags never change skinBeauty.
     */
    public void setConfig(VisualFilterConfig config) {
        if (config == null) {
            this.skinBeauty = null;
            this.beautyLevel = 0.0f;
            // With no config, beauty starts at 0 and the other levels are NaN. handleBack then
            // reports no change because skinBeauty is null.
            this.whitenLevel = Float.NaN;
            this.ruddyLevel = Float.NaN;
            this.detailLevel = Float.NaN;

        } else {
            if (config instanceof VisualFilterConfig.SkinBeauty) {
                this.skinBeauty = (VisualFilterConfig.SkinBeauty) config;
            } else {
                // A config of another kind is replaced by a SkinBeauty built from its default
                // value.
                this.skinBeauty = new VisualFilterConfig.SkinBeauty(config.getDefaultValue());
            }
            this.beautyLevel = skinBeauty.getBeauty();
            this.whitenLevel = skinBeauty.getWhitening();
            this.ruddyLevel = skinBeauty.getRuddy();
            this.detailLevel = skinBeauty.getBeautyDetail();


        }



    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // rootView is set before initViews, which finds every view through it.
        rootView = inflater.inflate(R.layout.fragment_beauty, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cast to VideoEditActivity; logEvent reads the current clip index from it.
        activity = (VideoEditActivity) getActivity();
        startTime = Calendar.getInstance().getTimeInMillis();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setListener(BeautyListener l) {
        this.listener = l;
    }

    @Override
    public int handleBack() {


        // A change counts only when an original SkinBeauty exists. Whitening, ruddy and detail are
        // compared with Float.compare, under which two NaN values are equal. Beauty is compared
        // with !=.
        boolean changed = skinBeauty != null
                && (beautyLevel != skinBeauty.getBeauty()
                || Float.compare(whitenLevel, skinBeauty.getWhitening()) != 0
                || Float.compare(ruddyLevel, skinBeauty.getRuddy()) != 0
                || Float.compare(detailLevel, skinBeauty.getBeautyDetail()) != 0
        );


        // Returning -1 consumes the back press while the confirmation dialog decides whether to
        // discard.
        if (changed) {
            showCancelDialog();
            return -1;
        }

        // With no change, the original config is restored at once and the base result, 0, lets
        // back processing continue.
        if (listener != null) {
            logEvent("cancel","","","","");
            listener.onCancel(skinBeauty);
        }
        return super.handleBack();
    }

    /**
     * onApply previews a level change during dragging. onCancel receives the config from
     * setConfig, which may be null. onSelect commits, and its flag tells whether to close.
     */
    public interface BeautyListener {
        void onApply(VisualFilterConfig config);

        void onCancel(VisualFilterConfig config);

        void onSelect(boolean close, VisualFilterConfig config);
    }
}
