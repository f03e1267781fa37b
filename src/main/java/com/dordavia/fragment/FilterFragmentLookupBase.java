/*
 * An abstract fragment that edits one video clip's look across three tabs: a horizontal list of
 * lookup filters with a strength slider, an adjust panel for brightness, contrast, saturation,
 * sharpen, white balance and vignette, and an alpha slider. Filter picks go to the host through
 * LookupFilterCallback.changeFilterLookup and are committed into a FilterConfigStore. Adjust
 * values live in float fields where NaN means unset; applySliderValue maps slider positions into
 * them, and pushParamsToMedia copies them to the MediaParamController's current IMediaParamImp.
 * Hosts are wired in onAttach and the setters before onCreateView, which snapshots the starting
 * filter so the cancel dialog can restore it. onViewCreated then installs the strength listener
 * and syncs the adjust panel from the media, and each user action also logs a JSON event with the
 * time since startTime and the clip index or "PIP".
 */
package com.dordavia.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.VisualFilterConfig;
import com.dordavia.EventReporter;
import com.dordavia.MediaFilterConfigActivity;
import com.dordavia.PlayerHost;
import com.dordavia.R;
import com.dordavia.VideoEditActivity;
import com.dordavia.adapter.FilterLookupAdapter;
import com.dordavia.fragment.host.LookupFilterCallback;
import com.dordavia.listener.OnItemClickListener;
import com.dordavia.model.EventRecord;
import com.dordavia.model.FilterItem;
import com.dordavia.ui.ExtFilterSeekBar;
import com.dordavia.ui.edit.ColorMatchingViewGroup;
import com.dordavia.ui.edit.HorizontalScaleView;
import com.dordavia.utils.DialogHelper;
import com.dordavia.utils.EditorHost;
import com.dordavia.utils.FilterConfigStore;
import com.dordavia.utils.IMediaParamImp;
import com.dordavia.utils.MediaParamController;

import java.text.DecimalFormat;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Subclasses supply the layout through getLayoutResId and decide what a filter tap does in
 * applyFilterIndex; selectFilter holds the shared selection logic an implementation can call. The
 * class is itself the click listener for the adjust radio buttons and the reset button, and all of
 * them are routed through onClick.
 */
public abstract class FilterFragmentLookupBase extends BaseFragment implements View.OnClickListener {
    protected RecyclerView filterRecycler;
    protected FilterLookupAdapter lookupAdapter;
    protected LookupFilterCallback lookupHost;
    protected SeekBar strengthSeekBar;
    protected String filterName;
    /**
     * NaN means the strength slider has not been moved in this session. selectFilter and the
     * compare gesture pass this value unchanged to setDefaultValue, and the strength listener's
     * start handler treats NaN as 1 so the analytics "before" value reads 100.
     */
    protected float strengthValue = Float.NaN;
    protected boolean showApplyAll = false;
    /**
     * selectFilter copies this into currentFilterId, which applySelectionForTab then stores as the
     * filter id.
     */
    protected String initialFilterId;
    protected String currentFilterId;
    /**
     * The filter index in effect when the view opened, later the last index passed to
     * selectFilter. A value above 0 enables the strength slider; onCreateView forces 0 when the
     * store has no filter id.
     */
    protected int appliedFilterIndex = -1;
    protected PlayerHost sureBackListener;
    /**
     * Set by strength drags and by selectFilter with an index of 0 or more; cleared by confirming,
     * by selecting a negative index and by the cancel restore. While true, backing out shows the
     * discard dialog instead of leaving directly.
     */
    protected boolean hasChanges = false;
    /**
     * The lookup configuration currently shown in the preview. Strength drags change it in place
     * through setDefaultValue, and applySelectionForTab writes it to the store when the filter tab
     * is committed.
     */
    protected VisualFilterConfig previewConfig;
    protected int lookupIndex = -1;
    protected int selectedIndex = -1;
    /**
     * Snapshot of the store's filter index at onCreateView, passed back to the host and the store
     * by resetToOriginalFilter.
     */
    private int initialFilterIndex = -1;
    private SeekBar alphaSeekBar;
    /**
     * Filter id from the store at onCreateView, written back to the store when changes are
     * discarded.
     */
    private String pendingFilterId;
    private TextView alphaProgressText;
    /**
     * Index handed to changeFilterLookup for previews; falls back to 0 when the adapter has no
     * item at the chosen index.
     */
    private int filterIndex = -1;
    private TextView bottomTitle;
    protected String secondaryTitle;
    /**
     * Alpha supplied by setAlphaValue; the alpha slider is moved back to it on resume, during the
     * compare gesture, and the cancel path passes it to resetAlpha.
     */
    private float originalAlpha;
    /**
     * Alpha saved by saveBackup while the compare button is held, restored when it is released.
     */
    private float savedAlpha;
    private CheckBox applyAllCheck;
    /**
     * Alpha slider position as a fraction, progress / 100; 0 is also what the cancel restore sets,
     * and handleBack treats 0 as no alpha change.
     */
    private float currentAlpha;
    /**
     * Set by every adjust change through applyIntensity; cleared by setMediaParam and by the
     * cancel restore. The adjust-panel cancel path uses it to decide whether to ask before
     * discarding.
     */
    private boolean isDirty;
    /**
     * Clone of the media parameters taken in saveBackup so restoreBackup can put them back after
     * the compare gesture.
     */
    private IMediaParamImp savedParam = null;
    private boolean singleTabMode;
    private MediaParamController mediaController;
    private TextView progressText;
    private TextView adjustNameText;
    private ExtFilterSeekBar adjustSeekBar;
    private ImageView brightnessIcon;
    private ImageView contrastIcon;
    private ImageView fadeIcon;
    private ImageView highlightIcon;
    private ImageView saturationIcon;
    private ImageView sharpenIcon;
    private ImageView temperatureIcon;
    private ImageView toneIcon;
    private ImageView vignetteIcon;
    private TextView brightnessValueText;
    private TextView contrastValueText;
    private TextView fadeValueText;
    private TextView highlightValueText;
    private TextView saturationValueText;
    private TextView sharpenValueText;
    private TextView temperatureValueText;
    private TextView toneValueText;
    private CheckBox allCheck;
    private TextView vignetteValueText;
    private RadioButton brightnessButton;
    private RadioButton contrastButton;
    private RadioButton fadeButton;
    private RadioButton highlightButton;
    private RadioButton saturationButton;
    private RadioButton sharpenButton;
    private RadioButton temperatureButton;
    private RadioButton toneButton;
    private RadioButton vignetteButton;
    private TextView intensityText;
    private TextView intensityLabel;
    private TextView resetButton;
    private AlphaChangeListener alphaListener;
    private ColorMatchingViewGroup colorMatchingView;
    private HorizontalScaleView scaleView;
    private CheckBox toningAllCheck;
    private LinearLayout bottomMenu;
    private ConfirmListener confirmListener;
    private IMediaParamImp mediaParam;
    /**
     * Adjust values, NaN when unset. applySliderValue maps a slider fraction p in 0..1 as
     * brightness 2p-1 (neutral 0), contrast 4p (neutral 1), saturation 2p (neutral 1), and
     * sharpen, white balance and vignette as p (neutral 0); refreshIconVisibility uses those
     * neutrals.
     */
    private float brightness = Float.NaN;
    private float contrast = Float.NaN;
    private float saturation = Float.NaN;
    private float sharpen = Float.NaN;
    private float whiteBalance = Float.NaN;
    private float vignette = Float.NaN;
    /**
     * -1 means no vignette; applyVignette sets the other id only for a vignette value in (0, 1].
     */
    private int vignetteId = -1;
    private FilterConfigStore configProvider;
    /**
     * Mode codes kept in adjustMode; codes 0 to 5 match the type numbers ColorMatchingViewGroup
     * reports to onSelected. defaultMode (100) means none selected: setting adjustMode to 100
     * before calling onClick makes that click a fresh selection instead of a second tap on the
     * active item.
     */
    private final int brightnessMode = 0;
    private final int contrastMode = 1;
    private final int saturationMode = 2;
    private final int sharpenMode = 3;
    private final int temperatureMode = 4;
    private final int vignetteMode = 5;
    private final int toneMode = 6;
    private final int highlightMode = 7;
    private final int fadeMode = 8;
    private final int defaultMode = 100;
    private int adjustMode = 100;
    /**
     * Time of the last tap on an adjust item; a tap on the same active item within resetIntervalMs
     * of it resets that value.
     */
    private long lastChangeTime = 0;
    /**
     * Whether any adjust value may be set; the reset button does nothing while this is false.
     */
    private boolean hasAdjustment = false;
    private boolean showToningAll = true;
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");
    VideoEditActivity editActivity;
    private TextView switchFilterButton;
    private TextView switchAdjustButton;
    private TextView switchAlphaButton;
    /**
     * Set in onViewCreated; every analytics event reports now minus this as time_spent, e.g.
     * opened at 10,000 ms and tapped at 13,500 ms gives 3,500.
     */
    long startTime;
    /**
     * Compared case-insensitively with "PIP": a match reports clip_index as "PIP", anything else
     * reports the activity's current clip index.
     */
    String clipType = "MAIN";
    /**
     * Tab flags; switchTab leaves exactly one true. They pick the analytics category and what
     * applySelectionForTab commits.
     */
    boolean isFilterTab;
    boolean isAdjustTab;
    boolean isAlphaTab;
    // A second tap on the active adjustment within this interval resets it
    private static int resetIntervalMs = 400;

    /**
     * Sends a "try" event for the adjust category with the chosen item name. Any exception while
     * building or sending the event is caught and dropped, so a logging failure does not escape
     * into the click handler that called this.
     */
    private void logAdjustSelected(String itemName) {
        try {
            EventRecord i = new EventRecord();
            i.setScreenName("video_editor_activity");
            JSONObject jQ = new JSONObject();
            jQ.put("component_name", "filter");
            jQ.put("action", "try");
            jQ.put("component_category", "adjust");
            jQ.put("component_item_selected", itemName);
            long endTime = Calendar.getInstance().getTimeInMillis();
            long tSpent = endTime - startTime;
            jQ.put("time_spent", tSpent);
            // editActivity is assigned in onCreateView and onViewCreated, so this lookup only
            // works once the view exists; an exception here is caught by the surrounding try.
            if (clipType.equalsIgnoreCase("PIP"))
                jQ.put("clip_index", "PIP");
            else
                jQ.put("clip_index", Integer.toString(editActivity.getCurrentClipIndex()));
            i.setEventData(jQ.toString());
            Log.e("LogEvent", jQ.toString());
            EventReporter.getInstance().logEvent(getContext(), i);

        } catch (Exception e) {
        }
    }


    /**
     * Notified when the user confirms; onCancel is used by the adjust panel's cancel handler when
     * nothing is dirty.
     */
    public interface ConfirmListener {
        void onSure();
        void onCancel();
    }
    /**
     * The confirm button calls applyAlpha with false and confirmSelection with true; previewAlpha
     * runs during drags and the compare gesture, and resetAlpha receives originalAlpha when
     * changes are discarded.
     */
    public interface AlphaChangeListener {
        void applyAlpha(float eq, boolean preview);
        void previewAlpha(float value);
        void resetAlpha(float base);
    }
    /**
     * Common path after any adjust value changes: copy the fields to the media, mark the panel
     * adjusted and dirty, refresh the indicators, pass the slider fraction to the controller and
     * update the active mode's label. On a double-tap reset the argument is NaN; (int) of NaN is
     * 0, so a brightness label becomes "-50", but the indicator is hidden because the value is
     * NaN.
     */
    private void applyIntensity(float intensity) {
        pushParamsToMedia();
        hasAdjustment = true;
        refreshIconVisibility();
        isDirty = true;
        mediaController.onAdjustChanged(intensity);
        updateValueText(intensity);
    }

    /**
     * Asks before clearing every adjustment. Choosing cancel runs reselectMode to put the slider
     * and radio button back on the current mode; choosing sure clears all values.
     */
    private void confirmReset() {
        final String resetMsg = getString(R.string.toning_reset_msg);
        DialogHelper.showConfirmDialog(
                getContext(),
                "", resetMsg,
                getString(R.string.cancel),
                (v, which) -> reselectMode(),
                getString(R.string.sure),
                (v, which) -> {
                    // resetAdjustments ends in applyIntensity, which sets hasAdjustment to true,
                    // so the flag must be cleared after it, not before.
                    resetAdjustments();
                    hasAdjustment = false;
                }
        );
    }

    /**
     * Clears all six values and the vignette id, then lets reselectMode click the current mode's
     * button again so the slider returns to that mode's neutral position. applyIntensity(0) then
     * pushes the NaN values to the media and refreshes the indicators.
     */
    private void resetAdjustments() {
        brightness = contrast = saturation = sharpen = vignette = whiteBalance = Float.NaN;
        vignetteId = -1;
        reselectMode();
        applyIntensity(0);
    }

    /**
     * Asks whether to discard all changes; only the confirming button does anything, by calling
     * resetToOriginalFilter with the dialog.
     */
    private void showCancelDialog() {
        DialogHelper.createDialog(getHostActivity(), context.getString(R.string.dialog_tips), context.getString(R.string.cancel_all_changed)
                , context.getString(R.string.cancel), (v, which) -> {
                }, context.getString(R.string.sure), (dialog, which) -> resetToOriginalFilter(dialog), false, null).show();
    }

    /**
     * Discards every change: restores the lookup captured at onCreateView, writes the original id,
     * index and config back to the store, reloads or clears the adjustments, resets alpha, logs a
     * cancel event and closes the dialog.
     */
    private void resetToOriginalFilter(DialogInterface dialog) {

        // lookupConfig is null when there was no store or the store held no config; the
        // replacement is the same config selectFilter uses when no filter is chosen.
        if (lookupConfig == null) {
            lookupConfig = new VisualFilterConfig(0);
        }
        lookupHost.changeFilterLookup(lookupConfig,initialFilterIndex);
        if (configProvider != null) {
            configProvider.setFilterId(pendingFilterId);
            configProvider.setFilterIndex(initialFilterIndex);
            configProvider.setLookupConfig(lookupConfig);
        }
        // hasChanges is cleared here only when a PlayerHost is attached.
        if (sureBackListener != null) {
            hasChanges = false;
        }
        // mediaParam is the snapshot passed to setMediaParam; reapplying its values restores the
        // adjustments the clip had before editing, and without one they are cleared.
        if (mediaParam != null) {
            brightness = mediaParam.getBrightness();
            contrast = mediaParam.getContrast();
            saturation = mediaParam.getSaturation();
            sharpen = mediaParam.getSharpen();
            vignette = mediaParam.getVignette();
            whiteBalance = mediaParam.getWhite();
            vignetteId = mediaParam.getVignetteId();
            reselectMode();
            applyIntensity(0);
        } else {
            resetAdjustments();
        }
        // applyIntensity above sets isDirty, so it is cleared afterwards. currentAlpha is set to
        // 0, which handleBack treats as no alpha change.
        isDirty = false;
        currentAlpha = 0;

        if (alphaListener != null) {
            alphaListener.resetAlpha(originalAlpha);
        }

        // The event category follows the active tab; filter wins over adjust, and alpha is
        // reported when neither is set.
        try {
            EventRecord i = new EventRecord();
            i.setScreenName("video_editor_activity");
            JSONObject jQ = new JSONObject();
            jQ.put("component_name", "filter");
            jQ.put("action", "cancel");
            if(isFilterTab) {
                jQ.put("component_category", "filter");
            } else if(isAdjustTab) {
                jQ.put("component_category", "adjust");
            } else {
                jQ.put("component_category", "alpha");
            }
            long endTime = Calendar.getInstance().getTimeInMillis();
            long tSpent = endTime - startTime;
            jQ.put("time_spent", tSpent);
            if (clipType.equalsIgnoreCase("PIP"))
                jQ.put("clip_index", "PIP");
            else
                jQ.put("clip_index", Integer.toString(editActivity.getCurrentClipIndex()));
            i.setEventData(jQ.toString());
            Log.e("LogEvent", jQ.toString());
            EventReporter.getInstance().logEvent(getContext(), i);
        } catch (Exception e) {
        }
        // Reached after the restore and the logging, since any logging exception is caught above,
        // so the dialog closes even when the event fails.
        dialog.dismiss();
    }

    /**
     * Used at the end of a slider drag and after the compare gesture; unlike applyIntensity, which
     * reports each step through onAdjustChanged, this tells the controller the adjustment is
     * applied.
     */
    private void saveAdjustments() {
        pushParamsToMedia();
        mediaController.onAdjustApplied();
    }

    /**
     * Copies all six values and the vignette id, NaNs included, into the controller's current
     * media parameters; does nothing when the controller has none. mediaController must be set,
     * through onAttach or setMediaController, before this runs.
     */
    private void pushParamsToMedia() {
        IMediaParamImp media = mediaController.getMediaParam();
        if (media != null) {
            media.setBrightness(brightness);
            media.setContrast(contrast);
            media.setSaturation(saturation);
            media.setSharpen(sharpen);
            media.setWhite(whiteBalance);
            media.setVignette(vignette);
            media.setVignetteId(vignetteId);
        }
    }

    /**
     * Converts a slider fraction to 0..100 and subtracts the same offset as the mode's slider
     * default, so the neutral position reads 0. For example brightness at p = 0.75 gives 75 - 50 =
     * 25, and contrast at p = 0.25 gives 25 - 25 = 0; modes 6 to 8 change no label.
     */
    private void updateValueText(float p) {
        int pi = (int) (p * 100);
        if (adjustMode == brightnessMode) {
            brightnessValueText.setText(pi - 50 + "");
        } else if (adjustMode == contrastMode) {
            contrastValueText.setText(pi - 25 + "");
        } else if (adjustMode == saturationMode) {
            saturationValueText.setText(pi - 50 + "");
        } else if (adjustMode == sharpenMode) {
            sharpenValueText.setText(pi + "");
        } else if (adjustMode == temperatureMode) {
            temperatureValueText.setText(pi + "");
        } else if (adjustMode == vignetteMode) {
            vignetteValueText.setText(pi - 50 + "");
        }
    }
    /**
     * Maps the fraction into the active mode's field and returns that mode's title. Traced:
     * brightness at 0.5 gives 0, contrast at 0.25 gives 1, saturation at 0.5 gives 1. For modes 6
     * to 8 and 100 no field changes, and the brightness title is returned.
     */
    private int applySliderValue(float p) {
        int titleRes;

        if (adjustMode == brightnessMode) {
            brightness = 2f * p - 1f;
            titleRes = R.string.filter_config_brightness;
        } else if (adjustMode == contrastMode) {
            contrast = p * 4f;
            titleRes = R.string.filter_config_contrast;
        } else if (adjustMode == saturationMode) {
            saturation = p * 2f;
            titleRes = R.string.filter_config_saturation;
        } else if (adjustMode == sharpenMode) {
            sharpen = p;
            titleRes = R.string.filter_config_sharpness;
        } else if (adjustMode == temperatureMode) {
            whiteBalance = p;
            titleRes = R.string.filter_config_white_balance;
        } else if (adjustMode == vignetteMode) {
            // Routed through applyVignette so the vignette id is kept in step with the value.
            applyVignette(p);
            titleRes = R.string.filter_config_vignette;
        } else {
            titleRes = R.string.filter_config_brightness;
        }
        return titleRes;
    }
    /**
     * Shows one of the three layouts, highlights its button and sets the tab flags. filterTab is
     * checked first, then adjustTab, so a call with both false selects the alpha tab; every branch
     * sets edit mode 0 on the activity.
     */
    private void switchTab(boolean filterTab, boolean adjustTab, boolean alphaTab) {
        if (filterTab) {
            isFilterTab = true;
            isAdjustTab = false;
            isAlphaTab = false;
            findView(R.id.layoutFilter).setVisibility(View.VISIBLE);
            findView(R.id.layoutAdjust).setVisibility(View.GONE);
            findView(R.id.layoutAlpha).setVisibility(View.GONE);
            switchFilterButton.setTextColor(getResources().getColor(R.color.bg_editscreen));
            switchAdjustButton.setTextColor(getResources().getColor(R.color.white));
            switchAlphaButton.setTextColor(getResources().getColor(R.color.white));
            switchFilterButton.setBackground(getResources().getDrawable(R.drawable.ic_switch_btn_whitebg));
            switchAdjustButton.setBackground(null);
            switchAlphaButton.setBackground(null);
            editActivity.setEditMode(0);
        } else if(adjustTab) {
            isFilterTab = false;
            isAdjustTab = true;
            isAlphaTab = false;
            findView(R.id.layoutFilter).setVisibility(View.GONE);
            findView(R.id.layoutAdjust).setVisibility(View.VISIBLE);
            findView(R.id.layoutAlpha).setVisibility(View.GONE);
            switchFilterButton.setTextColor(getResources().getColor(R.color.white));
            switchAdjustButton.setTextColor(getResources().getColor(R.color.bg_editscreen));
            switchAlphaButton.setTextColor(getResources().getColor(R.color.white));
            switchFilterButton.setBackground(null);
            switchAdjustButton.setBackground(getResources().getDrawable(R.drawable.ic_switch_btn_whitebg));
            switchAlphaButton.setBackground(null);
            editActivity.setEditMode(0);
        } else {
            isFilterTab = false;
            isAdjustTab = false;
            isAlphaTab = true;
            findView(R.id.layoutFilter).setVisibility(View.GONE);
            findView(R.id.layoutAdjust).setVisibility(View.GONE);
            findView(R.id.layoutAlpha).setVisibility(View.VISIBLE);
            switchFilterButton.setTextColor(getResources().getColor(R.color.white));
            switchAdjustButton.setTextColor(getResources().getColor(R.color.white));
            switchAlphaButton.setTextColor(getResources().getColor(R.color.bg_editscreen));
            switchFilterButton.setBackground(null);
            switchAdjustButton.setBackground(null);
            switchAlphaButton.setBackground(getResources().getDrawable(R.drawable.ic_switch_btn_whitebg));
            editActivity.setEditMode(0);
        }
    }

    /**
     * Colours the strength thumb both through a DrawableCompat tint and a SRC_ATOP colour filter,
     * and enables or disables the slider. Enabled state uses white labels and the accent progress
     * tint; disabled state uses the seekbar colour for the labels and a grey progress tint.
     */
    private void updateStrengthBar(int colorRes, boolean enabled) {
        Drawable watermark = DrawableCompat.wrap(strengthSeekBar.getThumb());
        DrawableCompat.setTint(watermark, getResources().getColor(colorRes));
        strengthSeekBar.getThumb().setColorFilter(getResources().getColor(colorRes), PorterDuff.Mode.SRC_ATOP);
        strengthSeekBar.setEnabled(enabled);
        if (enabled) {
            intensityText.setTextColor(getResources().getColor(R.color.white));
            intensityLabel.setTextColor(getResources().getColor(R.color.white));
            strengthSeekBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#E2485A")));
        } else {
            strengthSeekBar.setEnabled(false);
            intensityText.setTextColor(getResources().getColor(R.color.seekbar_color));
            intensityLabel.setTextColor(getResources().getColor(R.color.seekbar_color));
            strengthSeekBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#686868")));

        }
        strengthSeekBar.invalidate();
    }

    /**
     * Same two-step thumb colouring as updateStrengthBar, applied to the adjust slider.
     */
    private void tintAdjustThumb(int color) {
        Drawable watermark = DrawableCompat.wrap(adjustSeekBar.getThumb());
        DrawableCompat.setTint(watermark, getResources().getColor(color));
        adjustSeekBar.getThumb().setColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * The alpha thumb only gets the SRC_ATOP colour filter.
     */
    private void tintAlphaThumb(int color) {
        alphaSeekBar.getThumb().setColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Each indicator is shown only when its value is set and differs from its neutral: brightness
     * 0, contrast 1, saturation 1, sharpen 0, white balance 0, vignette 0. INVISIBLE keeps the
     * row's layout space. For white balance only the value text is toggled.
     */
    private void refreshIconVisibility() {
        if (Float.isNaN(brightness) || brightness == 0) {
            brightnessIcon.setVisibility(View.INVISIBLE);
            brightnessValueText.setVisibility(View.INVISIBLE);
        } else {
            brightnessIcon.setVisibility(View.VISIBLE);
            brightnessValueText.setVisibility(View.VISIBLE);
        }
        if (Float.isNaN(contrast) || contrast == 1) {
            contrastIcon.setVisibility(View.INVISIBLE);
            contrastValueText.setVisibility(View.INVISIBLE);
        } else {
            contrastIcon.setVisibility(View.VISIBLE);
            contrastValueText.setVisibility(View.VISIBLE);
        }
        if (Float.isNaN(saturation) || saturation == 1) {
            saturationIcon.setVisibility(View.INVISIBLE);
            saturationValueText.setVisibility(View.INVISIBLE);
        } else {
            saturationIcon.setVisibility(View.VISIBLE);
            saturationValueText.setVisibility(View.VISIBLE);
        }
        if (Float.isNaN(sharpen) || sharpen == 0) {
            sharpenIcon.setVisibility(View.INVISIBLE);
            sharpenValueText.setVisibility(View.INVISIBLE);
        } else {
            sharpenIcon.setVisibility(View.VISIBLE);
            sharpenValueText.setVisibility(View.VISIBLE);
        }
        if (Float.isNaN(whiteBalance) || whiteBalance == 0) {
            temperatureValueText.setVisibility(View.INVISIBLE);
        } else {
            temperatureValueText.setVisibility(View.VISIBLE);
        }
        if (Float.isNaN(vignette) || vignette == 0) {
            vignetteIcon.setVisibility(View.INVISIBLE);
            vignetteValueText.setVisibility(View.INVISIBLE);
        } else {
            vignetteIcon.setVisibility(View.VISIBLE);
            vignetteValueText.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Any value in (0, 1] selects the fixed vignette id, anything else gives -1. For example 0.5
     * sets the id and 0 clears it; NaN fails both comparisons and also gives -1.
     */
    private void applyVignette(float v) {
        vignette = v;
        if (vignette > 0 && vignette <= 1) {
            vignetteId = 65553;
        } else {
            vignetteId = -1;
        }
    }
    /**
     * Loads the adjust panel from the controller's current media. The media reference is read now,
     * while the field updates and view work run later inside the slider's post, on the main
     * thread's queue.
     */
    private void syncFromMedia() {
        IMediaParamImp media = mediaController.getMediaParam();
        adjustSeekBar.post(new Runnable() {
            @Override
            public void run() {
                if (null != media) {
                    brightness = media.getBrightness();
                    contrast = media.getContrast();
                    saturation = media.getSaturation();
                    sharpen = media.getSharpen();
                    vignette = media.getVignette();
                    whiteBalance = media.getWhite();
                    vignetteId = media.getVignetteId();
                    com.alvaza.base.lib.utils.LogUtil.e(fragmentName, "mBrightness==>" + brightness + "mContrast==>" + contrast + "mSaturation==>" + saturation + "mSharpen==>" + sharpen + "mVignette==>" + vignette + "mWhite==>" + whiteBalance + "vignettId==>" + vignetteId);
                    // Any set value counts as an adjustment, which enables the reset button.
                    hasAdjustment = (!Float.isNaN(brightness) || !Float.isNaN(contrast) || !Float.isNaN(saturation) || !Float.isNaN(sharpen) || !Float.isNaN(whiteBalance) || !Float.isNaN(vignette));
                }
                toningAllCheck.setChecked(false);
                // Inverts applySliderValue into slider progress; with a max of 100, brightness 0.5
                // gives 75 and a label of 25, contrast 1 gives 25 and a label of 0. Unset values
                // become (int) NaN = 0, so brightness reads "-50", but refreshIconVisibility hides
                // those labels.
                int brightnessProgress = (int) (adjustSeekBar.getMax() * (brightness - (-1)) / 2.0f);
                int contrastProgress = (int) (adjustSeekBar.getMax() * contrast / 4.0f);
                int saturationProgress = (int) (adjustSeekBar.getMax() * saturation / 2.0f);
                int sharpenProgress = (int) (adjustSeekBar.getMax() * sharpen);
                int temperatureProgress = (int) (adjustSeekBar.getMax() * whiteBalance);
                int vignetteProgress = (int) (adjustSeekBar.getMax() * vignette);
                brightnessValueText.setText(brightnessProgress - 50 + "");
                contrastValueText.setText(contrastProgress - 25 + "");
                saturationValueText.setText(saturationProgress - 50 + "");
                sharpenValueText.setText(sharpenProgress + "");
                temperatureValueText.setText(temperatureProgress + "");
                vignetteValueText.setText(vignetteProgress - 50 + "");
                refreshIconVisibility();
                // Restores the default mark and name for the current mode. When no mode is
                // selected yet (mode 100, and also modes 6 to 8) brightness is selected by a
                // direct onClick; unchecking and re-checking the radio makes sure it ends checked.
                if (adjustMode == 0) {
                    adjustSeekBar.setDefaultValue(50);
                    adjustNameText.setText(getResources().getString(R.string.filter_config_brightness));
                } else if (adjustMode == 1) {
                    adjustSeekBar.setDefaultValue(25);
                    adjustNameText.setText(getResources().getString(R.string.filter_config_contrast));
                    logAdjustSelected("Contrast");
                } else if (adjustMode == 2) {
                    adjustSeekBar.setDefaultValue(50);
                    adjustNameText.setText(getResources().getString(R.string.filter_config_saturation));
                } else if (adjustMode == 3) {
                    adjustSeekBar.setDefaultValue(0);
                    adjustNameText.setText(getResources().getString(R.string.filter_config_sharpness));
                } else if (adjustMode == 4) {
                    adjustSeekBar.setDefaultValue(0);
                    adjustNameText.setText(getResources().getString(R.string.filter_config_white_balance));
                } else if (adjustMode == 5) {
                    adjustSeekBar.setDefaultValue(50);
                    adjustNameText.setText(getResources().getString(R.string.filter_config_vignette));
                } else {
                    adjustMode = 100;
                    onClick(brightnessButton);
                    brightnessButton.setChecked(false);
                    brightnessButton.setChecked(true);
                }
                // The slider was moved programmatically here, so it is marked as not changed by
                // hand.
                adjustSeekBar.setChangedByHand(false);
                tintAdjustThumb(R.color.seekbar_progreess_color);
            }
        });
    }

    /**
     * Sets up the alpha slider, its analytics and the panel header. This runs last from
     * onCreateView; a view holds one click listener, so the handleBack listener set here replaces
     * the earlier ivCancel listeners, and the bottom title ends as the alpha subtitle.
     */
    private void initAlphaControls() {
        alphaSeekBar = (SeekBar) findView(R.id.sb_alpha);
        alphaProgressText = (TextView) findView(R.id.tvAlphaProgress);
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // currentAlpha follows every change, including programmatic ones from
                // setAlphaValue, onResume and onDiffTouch, while previews and the label update
                // only for user drags; those callers set the label themselves.
                currentAlpha = progress / 100f;
                if (fromUser && alphaListener != null) {
                    alphaListener.previewAlpha(currentAlpha);
                    alphaProgressText.setText(progress + "");
                }
            }

            // Position at touch start, reported as "before" with the final progress as "after".
            int seekStartProgress = 0;
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekStartProgress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    EventRecord i = new EventRecord();
                    i.setScreenName("video_editor_activity");
                    JSONObject jQ = new JSONObject();
                    jQ.put("component_name", "filter");
                    jQ.put("action", "try");
                    jQ.put("component_category", "alpha");
                    JSONObject jQ2 = new JSONObject();
                    jQ2.put("before", seekStartProgress);
                    jQ2.put("after", seekBar.getProgress());
                    jQ.put("adjustments", jQ2);
                    long endTime = Calendar.getInstance().getTimeInMillis();
                    long tSpent = endTime - startTime;
                    jQ.put("time_spent", tSpent);
                    if (clipType.equalsIgnoreCase("PIP"))
                        jQ.put("clip_index", "PIP");
                    else
                        jQ.put("clip_index", Integer.toString(editActivity.getCurrentClipIndex()));
                    i.setEventData(jQ.toString());
                    Log.e("LogEvent", jQ.toString());
                    EventReporter.getInstance().logEvent(getContext(), i);
                } catch (Exception e) {
                }
            }
        });
        TextView title = (TextView) findView(R.id.tvBottomTitle);
        title.setText(R.string.subtitle_alpha);
        allCheck = (CheckBox) findView(R.id.cb_All);
        findView(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        tintAlphaThumb(R.color.seekbar_progreess_color);
    }

    /**
     * Connects the scale view and the colour-matching group, an alternative control surface for
     * the same adjust values. Scrolling the scale gives a position p that is treated as a slider
     * fraction p / 100; selecting a type in the group mirrors the radio-button logic in onClick.
     */
    private void initColorControls() {
        scaleView = (HorizontalScaleView) findView(R.id.hsView);
        colorMatchingView = (ColorMatchingViewGroup) findView(R.id.colorViewGroup);
        scaleView.setOnScrollListener(new HorizontalScaleView.OnScrollListener() {
            float value = 0f;
            int titleRes = R.string.filter_config_brightness;

            @Override
            public void onScroll(int p) {
                // For example p = 75 gives 0.75, which in brightness mode becomes 2 * 0.75 - 1 =
                // 0.5.
                value = p * 1f / 100;
                titleRes = applySliderValue(value);

                applyIntensity(value);
                colorMatchingView.setCurrentNumber(p);
            }
        });
        colorMatchingView.setOnClickListenner(new ColorMatchingViewGroup.OnColorSelectedListener() {
            @Override
            public void onSelected(int type, int curScale) {
                // Type numbers 0 to 5 match the mode constants. Sharpen and white balance use the
                // scale range (100, 0), the others (100, -100). Other type numbers only move the
                // scale.
                switch (type) {
                    case 0:
                        scaleView.setScaleRange(100, -100);
                        if (adjustMode == brightnessMode) {
                            // Selecting the active item when its value is unset or neutral does
                            // nothing. These early returns also skip setCurScale at the end.
                            if (Float.isNaN(brightness) || brightness == 0) {
                                return;
                            }
                            // A second selection of the active item within resetIntervalMs clears
                            // it to NaN and falls through to reposition the slider at neutral; a
                            // slower one only restarts the timer.
                            if (System.currentTimeMillis() - lastChangeTime < resetIntervalMs) {
                                brightness = Float.NaN;
                                applyIntensity(brightness);
                                showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_brightness));
                            } else {
                                lastChangeTime = System.currentTimeMillis();
                                return;
                            }
                        }
                        lastChangeTime = System.currentTimeMillis();
                        adjustMode = brightnessMode;
                        adjustSeekBar.setDefaultValue(50);
                        // Progress (b + 1) / 2 * max; with a max of 100, brightness -0.4 gives 30.
                        // NaN yields NaN, which is replaced by the middle and marked as not
                        // changed by hand.
                        float brightnessProgress = adjustSeekBar.getMax() * (brightness - (-1)) / 2.0f;
                        if (Float.isNaN(brightnessProgress)) {
                            brightnessProgress = adjustSeekBar.getMax() / 2.0f;
                            adjustSeekBar.setChangedByHand(false);
                        } else {
                            adjustSeekBar.setChangedByHand(true);
                        }
                        adjustSeekBar.setProgress((int) brightnessProgress);
                        break;
                    case 1:
                        scaleView.setScaleRange(100, -100);
                        if (adjustMode == contrastMode) {
                            if (Float.isNaN(contrast) || contrast == 1) {
                                return;
                            }
                            if (System.currentTimeMillis() - lastChangeTime < resetIntervalMs) {
                                contrast = Float.NaN;
                                applyIntensity(contrast);
                                showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_contrast));
                            } else {
                                lastChangeTime = System.currentTimeMillis();
                                return;
                            }
                        }
                        lastChangeTime = System.currentTimeMillis();
                        adjustMode = contrastMode;
                        adjustSeekBar.setDefaultValue(25);
                        // Unset contrast goes to a quarter of the range, matching the neutral
                        // contrast of 1 on the 0..4 scale.
                        if (Float.isNaN(contrast)) {
                            adjustSeekBar.setChangedByHand(false);
                            adjustSeekBar.setProgress((int) (adjustSeekBar.getMax() * 1.0F / 4.0F));
                        } else {
                            adjustSeekBar.setChangedByHand(true);
                            adjustSeekBar.setProgress((int) (adjustSeekBar.getMax() * contrast / 4.0F));
                        }
                        break;
                    case 2:
                        if (adjustMode == saturationMode) {
                            if (Float.isNaN(saturation) || saturation == 1) {
                                return;
                            }
                            if (System.currentTimeMillis() - lastChangeTime < resetIntervalMs) {
                                saturation = Float.NaN;
                                applyIntensity(saturation);
                                showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_saturation));
                            } else {
                                lastChangeTime = System.currentTimeMillis();
                                return;
                            }
                        }
                        lastChangeTime = System.currentTimeMillis();
                        adjustMode = saturationMode;
                        adjustSeekBar.setDefaultValue(50);
                        // Unset saturation goes to half the range, the neutral 1 on the 0..2
                        // scale.
                        if (Float.isNaN(saturation)) {
                            adjustSeekBar.setChangedByHand(false);
                            adjustSeekBar.setProgress((int) (adjustSeekBar.getMax() * 1 / 2.0F));
                        } else {
                            adjustSeekBar.setChangedByHand(true);
                            adjustSeekBar.setProgress((int) (adjustSeekBar.getMax() * saturation / 2.0F));
                        }
                        scaleView.setScaleRange(100, -100);
                        break;
                    case 3:
                        if (adjustMode == sharpenMode) {
                            if (Float.isNaN(sharpen) || sharpen == 0) {
                                return;
                            }
                            if (System.currentTimeMillis() - lastChangeTime < resetIntervalMs) {
                                sharpen = Float.NaN;
                                applyIntensity(sharpen);
                                showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_sharpness));
                            } else {
                                lastChangeTime = System.currentTimeMillis();
                                return;
                            }
                        }
                        lastChangeTime = System.currentTimeMillis();
                        adjustMode = sharpenMode;
                        adjustSeekBar.setDefaultValue(0);
                        if (Float.isNaN(sharpen)) {
                            adjustSeekBar.setChangedByHand(false);
                        } else {
                            adjustSeekBar.setChangedByHand(true);
                        }
                        // An unset sharpen gives (int) NaN = 0, which is also the default
                        // position.
                        adjustSeekBar.setProgress((int) (adjustSeekBar.getMax() * sharpen));
                        scaleView.setScaleRange(100, 0);
                        break;
                    case 4:
                        if (adjustMode == temperatureMode) {
                            if (Float.isNaN(whiteBalance) || whiteBalance == 0) {
                                return;
                            }
                            if (System.currentTimeMillis() - lastChangeTime < resetIntervalMs) {
                                whiteBalance = Float.NaN;
                                applyIntensity(whiteBalance);
                                showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_white_balance));
                            } else {
                                lastChangeTime = System.currentTimeMillis();
                                return;
                            }
                        }
                        lastChangeTime = System.currentTimeMillis();
                        adjustMode = temperatureMode;
                        adjustSeekBar.setDefaultValue(0);
                        if (Float.isNaN(whiteBalance)) {
                            adjustSeekBar.setChangedByHand(false);
                        } else {
                            adjustSeekBar.setChangedByHand(true);
                        }
                        // As with sharpen, an unset white balance lands at 0.
                        adjustSeekBar.setProgress((int) (adjustSeekBar.getMax() * whiteBalance));
                        scaleView.setScaleRange(100, 0);
                        break;
                    case 5:
                        scaleView.setScaleRange(100, -100);
                        if (adjustMode == vignetteMode) {
                            if (Float.isNaN(vignette) || vignette == 0) {
                                return;
                            }
                            if (System.currentTimeMillis() - lastChangeTime < resetIntervalMs) {
                                vignette = Float.NaN;
                                applyIntensity(vignette);
                                showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_vignette));
                            } else {
                                lastChangeTime = System.currentTimeMillis();
                                return;
                            }
                        }
                        lastChangeTime = System.currentTimeMillis();
                        adjustMode = vignetteMode;
                        adjustSeekBar.setDefaultValue(50);
                        // Unlike onClick, which tests the vignette id, this branch tests the value
                        // itself for NaN to choose the middle position.
                        float vignetteProgress = adjustSeekBar.getMax() * vignette;
                        if (Float.isNaN(vignetteProgress)) {
                            vignetteProgress = adjustSeekBar.getMax() / 2.0f;
                            adjustSeekBar.setChangedByHand(false);
                        } else {
                            adjustSeekBar.setChangedByHand(true);
                        }
                        adjustSeekBar.setProgress((int) vignetteProgress);
                        break;
                }
                // Moves the scale to the position reported with the selection.
                scaleView.setCurScale(curScale);
            }
        });
    }
    /**
     * Re-selects the current mode through onClick after setting adjustMode to 100, so the click is
     * handled as a fresh selection and cannot trigger the double-tap reset or the early return.
     * Does nothing when no mode or modes 6 to 8 are active.
     */
    private void reselectMode() {
        if (adjustMode == brightnessMode) {
            adjustMode = 100;
            onClick(brightnessButton);
            brightnessButton.setChecked(true);
        } else if (adjustMode == contrastMode) {
            adjustMode = 100;
            onClick(contrastButton);
            logAdjustSelected("Contrast");
            contrastButton.setChecked(true);
        } else if (adjustMode == saturationMode) {
            adjustMode = 100;
            onClick(saturationButton);
            logAdjustSelected("Saturate");
            saturationButton.setChecked(true);
        } else if (adjustMode == sharpenMode) {
            adjustMode = 100;
            onClick(sharpenButton);
            logAdjustSelected("Sharpen");
            sharpenButton.setChecked(true);
        } else if (adjustMode == temperatureMode) {
            adjustMode = 100;
            onClick(temperatureButton);
            logAdjustSelected("Temperature");
            temperatureButton.setChecked(true);
        } else if (adjustMode == vignetteMode) {
            adjustMode = 100;
            onClick(vignetteButton);
            logAdjustSelected("Vignette");
            vignetteButton.setChecked(true);
        }
    }
    /**
     * Finds the adjust panel's views and installs the adjust slider listener, the compare-button
     * touch handler and the radio and reset click handlers. showToningAll and confirmListener must
     * already be set, since they are read here.
     */
    private void initAdjustControls() {
        toningAllCheck = (CheckBox) findView(R.id.cbToningAll);
        if (!showToningAll) {
            findView(R.id.line).setVisibility(View.GONE);
            toningAllCheck.setVisibility(View.GONE);
        }
        adjustNameText = (TextView) findView(R.id.tvAdjName);
        progressText = (TextView) findView(R.id.tv_progress);
        resetButton = (TextView) findView(R.id.btnReset);
        adjustSeekBar = (ExtFilterSeekBar) findView(R.id.sbarAdjustrange);
        adjustSeekBar.setDefaultValue(50);
        adjustSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            float value = 0f;
            int titleRes = R.string.filter_config_brightness;
            int startProgress;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // With a max of 100, progress 30 gives 0.3, which sets brightness to -0.4 and
                    // shows a label of -20.
                    value = progress * 1f / seekBar.getMax();
                    titleRes = applySliderValue(value);

                    applyIntensity(value);
                }
                // Runs for programmatic changes too, using the title from the last user
                // interaction, which is brightness until the first one.
                adjustNameText.setText(getText(titleRes));

                // Same offsets as the slider defaults: 50 for brightness, saturation and vignette,
                // 25 for contrast, none for the rest.
                if(adjustMode == vignetteMode || adjustMode == brightnessMode || adjustMode == saturationMode) {
                    progressText.setText((progress - 50) + "");
                } else if (adjustMode == contrastMode) {
                    progressText.setText((progress - 25) + "");
                } else {
                    progressText.setText(progress + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The current position is written into the active field at touch start, so even a
                // touch without movement commits it; the controller learns the title and starting
                // value through onAdjustStart.
                adjustSeekBar.setChangedByHand(true);
                value = seekBar.getProgress() * 1f / seekBar.getMax();
                titleRes = applySliderValue(value);

                mediaController.onAdjustStart(titleRes, value);
                adjustNameText.setText(getText(titleRes));

                startProgress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The final position is written once more before saveAdjustments commits it, and
                // before and after are logged.
                value = seekBar.getProgress() * 1f / seekBar.getMax();
                titleRes = applySliderValue(value);
                saveAdjustments();

                try {
                    EventRecord i = new EventRecord();
                    i.setScreenName("video_editor_activity");
                    JSONObject jQ = new JSONObject();
                    jQ.put("component_name", "filter");
                    jQ.put("action", "try");
                    jQ.put("component_category", "adjust");
                    jQ.put("component_item_selected", getText(titleRes));
                    JSONObject jQ2 = new JSONObject();
                    jQ2.put("before", startProgress);
                    jQ2.put("after", seekBar.getProgress());
                    jQ.put("adjustments", jQ2);
                    long endTime = Calendar.getInstance().getTimeInMillis();
                    long tSpent = endTime - startTime;
                    jQ.put("time_spent", tSpent);
                    if (clipType.equalsIgnoreCase("PIP"))
                        jQ.put("clip_index", "PIP");
                    else
                        jQ.put("clip_index", Integer.toString(editActivity.getCurrentClipIndex()));
                    i.setEventData(jQ.toString());
                    Log.e("LogEvent", jQ.toString());
                    EventReporter.getInstance().logEvent(getContext(), i);

                } catch (Exception e) {
                }
            }
        });
        brightnessIcon = (ImageView) findView(R.id.iv_brightness);
        contrastIcon = (ImageView) findView(R.id.iv_contrast);
        fadeIcon = (ImageView) findView(R.id.iv_fade);
        highlightIcon = (ImageView) findView(R.id.iv_hightlight);
        saturationIcon = (ImageView) findView(R.id.iv_saturation);
        sharpenIcon = (ImageView) findView(R.id.iv_sharpen);
        temperatureIcon = (ImageView) findView(R.id.iv_temperature);
        toneIcon = (ImageView) findView(R.id.iv_tone);
        vignetteIcon = (ImageView) findView(R.id.iv_vignette);
        brightnessValueText = (TextView) findView(R.id.tv_brightness);
        contrastValueText = (TextView) findView(R.id.tv_contrast);
        fadeValueText = (TextView) findView(R.id.tv_fade);
        highlightValueText = (TextView) findView(R.id.tv_hightlight);
        saturationValueText = (TextView) findView(R.id.tv_saturation);
        sharpenValueText = (TextView) findView(R.id.tv_sharpen);
        temperatureValueText = (TextView) findView(R.id.tv_temperature);
        toneValueText = (TextView) findView(R.id.tv_tone);
        vignetteValueText = (TextView) findView(R.id.tv_vignette);
        brightnessButton = (RadioButton) findView(R.id.btn_brightness);
        contrastButton = (RadioButton) findView(R.id.btn_contrast);
        fadeButton = (RadioButton) findView(R.id.btn_fade);
        highlightButton = (RadioButton) findView(R.id.btn_hightlight);
        saturationButton = (RadioButton) findView(R.id.btn_saturation);
        sharpenButton = (RadioButton) findView(R.id.btn_sharpen);
        temperatureButton = (RadioButton) findView(R.id.btn_temperature);
        toneButton = (RadioButton) findView(R.id.btn_tone);
        vignetteButton = (RadioButton) findView(R.id.btn_vignette);

        // The handler returns true to consume the touch, so the button also receives the UP or
        // CANCEL that ends the compare.
        findView(R.id.btnDiff).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onDiffTouch(v, event);
                return true;
            }
        });

        brightnessButton.setOnClickListener(this);
        contrastButton.setOnClickListener(this);
        fadeButton.setOnClickListener(this);
        highlightButton.setOnClickListener(this);
        saturationButton.setOnClickListener(this);
        sharpenButton.setOnClickListener(this);
        temperatureButton.setOnClickListener(this);
        toneButton.setOnClickListener(this);
        vignetteButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        bottomMenu = (LinearLayout) findView(R.id.bottom_menu);
        // With a ConfirmListener the adjust panel's cancel asks before discarding only when an
        // adjustment is dirty, and otherwise calls onCancel directly.
        if (confirmListener != null) {
            findView(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isDirty) {
                        showCancelDialog();
                    } else {
                        confirmListener.onCancel();
                    }
                }
            });
            TextView title = (TextView) findView(R.id.tvBottomTitle);
            title.setText(getString(R.string.toning));
        }
    }
    /**
     * Starts the compare view: saves alpha and a clone of the current media parameters, then
     * clears the adjustments so the preview shows the clip without them. The controller must have
     * media parameters, as clone is called on them.
     */
    public void saveBackup() {
        savedAlpha = currentAlpha;
        savedParam = mediaController.getMediaParam().clone();
        resetAdjustments();
    }

    /**
     * Ends the compare view by copying the cloned values back and committing them. Without a clone
     * the values stay as saveBackup left them, cleared.
     */
    public void restoreBackup() {
        if (savedParam != null) {
            brightness = savedParam.getBrightness();
            contrast = savedParam.getContrast();
            saturation = savedParam.getSaturation();
            sharpen = savedParam.getSharpen();
            vignette = savedParam.getVignette();
            whiteBalance = savedParam.getWhite();
            vignetteId = savedParam.getVignetteId();
        }
        reselectMode();
        refreshIconVisibility();
        saveAdjustments();
    }

    /**
     * Press-and-hold compare: on press the adjustments are cleared, alpha goes back to
     * originalAlpha and the neutral lookup is shown; on release or cancel everything returns. The
     * slider moves are programmatic, so previewAlpha is called directly. Release rebuilds the
     * lookup from the adapter item at filterIndex with strengthValue, or falls back to index 0 and
     * the neutral config.
     */
    public void onDiffTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            saveBackup();
            alphaSeekBar.setProgress((int) (originalAlpha * 100));
            alphaProgressText.setText(alphaSeekBar.getProgress() + "");
            alphaListener.previewAlpha(originalAlpha);
            previewConfig = new VisualFilterConfig(0);
            lookupHost.changeFilterLookup(previewConfig, filterIndex);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            restoreBackup();
            alphaSeekBar.setProgress((int) (savedAlpha * 100));
            alphaProgressText.setText(alphaSeekBar.getProgress() + "");
            alphaListener.previewAlpha(savedAlpha);
            FilterItem fi = lookupAdapter.getFilterAt(filterIndex);
            if (fi != null) {
                previewConfig = new VisualFilterConfig(fi.getLookup());
                previewConfig.setDefaultValue(strengthValue);
                lookupHost.changeFilterLookup(previewConfig, filterIndex);
            } else {
                filterIndex = 0;
                previewConfig = new VisualFilterConfig(0);
                lookupHost.changeFilterLookup(previewConfig, 0);
            }
        }
    }
    /**
     * Commits the active tab and returns whether its apply-to-all box is checked. The filter tab
     * writes index, id, config and filter type 0 to the store; the adjust tab pushes the values to
     * the media; the alpha tab commits nothing and returns false.
     */
    public boolean applySelectionForTab() {
        if (isFilterTab) {
            if (configProvider != null) {
                configProvider.setFilterIndex(this.filterIndex);
                configProvider.setFilterId(this.currentFilterId);
                configProvider.setLookupConfig(this.previewConfig);
                configProvider.setCurrentFilterType(0);
            }
            return applyAllCheck.isChecked();
        } else if (isAdjustTab){
            pushParamsToMedia();
            return toningAllCheck.isChecked();
        } else {
            return false;
        }
    }

    /**
     * Read in initAdjustControls, so it takes effect only when set before the view is created.
     */
    public void setShowToningAll(boolean userVisible) {
        showToningAll = userVisible;
    }
    /**
     * Remembered so onCreateView can hide the menu when the request came before the view existed;
     * once the view exists the menu is hidden at once.
     */
    private boolean bottomMenuHidden = false;
    public void hideBottomMenu() {
        bottomMenuHidden = true;
        if (rootView != null) {
            findView(R.id.rlBottomMenu).setVisibility(View.GONE);
        }
    }

    public void setSingleTabMode(boolean singleTab) {
        singleTabMode = singleTab;
    }

    public void setMediaController(MediaParamController value) {
        mediaController = value;
    }

    public void setConfigProvider(FilterConfigStore provider) {
        configProvider = provider;
    }

    public void setAlphaListener(AlphaChangeListener listener) {
        alphaListener = listener;
    }

    public void setConfirmListener(ConfirmListener listener) {
        confirmListener = listener;
    }

    /**
     * Snapshot used by the cancel path to restore the clip's previous adjustments; setting it also
     * clears the dirty flag.
     */
    public void setMediaParam(IMediaParamImp param) {
        mediaParam = param;
        isDirty = false;
    }
    /**
     * Before the view exists only originalAlpha is stored, and onResume moves the slider later.
     * Otherwise progress is value times max, e.g. 0.6 with a max of 100 gives 60.
     */
    public void setAlphaValue(float value) {
        originalAlpha = value;
        if (alphaSeekBar != null) {
            alphaSeekBar.setProgress((int) (value * alphaSeekBar.getMax()));
            alphaProgressText.setText(alphaSeekBar.getProgress() + "");
        }
    }
    /**
     * Read in onCreateView to show or hide the apply-to-all box, so it must be set before the view
     * is created.
     */
    public void setShowApplyAll(boolean value) {
        showApplyAll = value;
    }
    public void setFilterTitles(String primary, String secondary) {
        filterName = primary;
        secondaryTitle = secondary;
    }

    /**
     * The host context must implement LookupFilterCallback, as the cast throws ClassCastException
     * otherwise; a PlayerHost is optional. The store comes from the context itself or from an
     * EditorHost, and a MediaFilterConfigActivity host also serves as the media controller; other
     * hosts must call setMediaController.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        lookupHost = (LookupFilterCallback) context;
        if (context instanceof PlayerHost) {
            sureBackListener = (PlayerHost) context;
        }
        if (context instanceof FilterConfigStore) {
            configProvider = (FilterConfigStore) context;
        } else if (context instanceof EditorHost) {
            configProvider = ((EditorHost) context).getFilterConfigStore();
        }
        if (getHostActivity() instanceof MediaFilterConfigActivity) {
            mediaController = (MediaParamController) getHostActivity();
        }
    }

    /**
     * Shared handler for the reset button and the radio buttons. Tapping a different item selects
     * it and positions the slider from its value; tapping the active item when set resets it
     * within resetIntervalMs and otherwise only restarts the timer; tapping it when unset or
     * neutral does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnReset) {
            if (!hasAdjustment) {
                return;
            }
            // Reset is ignored until something was adjusted; the toning-all box is unchecked
            // before the confirmation dialog opens.
            toningAllCheck.setChecked(false);
            confirmReset();
        } else {
            adjustSeekBar.setVisibility(View.VISIBLE);
            if (id == R.id.btn_brightness) {
                if (adjustMode == brightnessMode) {
                    if (Float.isNaN(brightness) || brightness == 0) {
                        return;
                    }
                    if (System.currentTimeMillis() - lastChangeTime < resetIntervalMs) {
                        brightness = Float.NaN;
                        applyIntensity(brightness);
                        Toast.makeText(getContext(), getString(R.string.toning_reset) + getString(R.string.filter_config_brightness), Toast.LENGTH_SHORT).show();
                    } else {
                        lastChangeTime = System.currentTimeMillis();
                        return;
                    }
                }
                lastChangeTime = System.currentTimeMillis();
                adjustMode = brightnessMode;
                adjustSeekBar.setDefaultValue(50);
                // With a max of 100, unset brightness gives 50 and a label of 0; brightness 0.2
                // gives 60 and a label of 10.
                float brightnessProgress = adjustSeekBar.getMax() * (brightness - (-1)) / 2.0f;
                if (Float.isNaN(brightnessProgress)) {
                    brightnessProgress = adjustSeekBar.getMax() / 2.0f;
                    adjustSeekBar.setChangedByHand(false);
                } else {
                    adjustSeekBar.setChangedByHand(true);
                }
                adjustSeekBar.setProgress((int) brightnessProgress);
                progressText.setText((int) (brightnessProgress - 50) + "");

                adjustNameText.setText(getResources().getString(R.string.filter_config_brightness));
            } else if (id == R.id.btn_contrast) {
                if (adjustMode == contrastMode) {
                    if (Float.isNaN(contrast) || contrast == 1) {
                        return;
                    }
                    if (System.currentTimeMillis() - lastChangeTime < resetIntervalMs) {
                        contrast = Float.NaN;
                        applyIntensity(contrast);
                        Toast.makeText(getContext(), getString(R.string.toning_reset) + getString(R.string.filter_config_contrast), Toast.LENGTH_SHORT).show();
                    } else {
                        lastChangeTime = System.currentTimeMillis();
                        return;
                    }
                }
                lastChangeTime = System.currentTimeMillis();
                adjustMode = contrastMode;
                adjustSeekBar.setDefaultValue(25);
                if (Float.isNaN(contrast)) {
                    adjustSeekBar.setChangedByHand(false);
                    // Unset contrast sits at a quarter of the range, so with a max of 100 the
                    // label reads 25 - 25 = 0.
                    adjustSeekBar.setProgress((int) (adjustSeekBar.getMax() * 1.0F / 4.0F));
                    progressText.setText((int)(adjustSeekBar.getMax() * 1.0F / 4.0F - 25)  + "");
                } else {
                    adjustSeekBar.setChangedByHand(true);
                    adjustSeekBar.setProgress((int) (adjustSeekBar.getMax() * contrast / 4.0F));
                    progressText.setText((int)(adjustSeekBar.getMax() * contrast / 4.0F - 25)  + "");
                }
                adjustNameText.setText(getResources().getString(R.string.filter_config_contrast));

                logAdjustSelected("Contrast");
            } else if (id == R.id.btn_saturation) {
                if (adjustMode == saturationMode) {
                    if (Float.isNaN(saturation) || saturation == 1) {
                        return;
                    }
                    if (System.currentTimeMillis() - lastChangeTime < resetIntervalMs) {
                        saturation = Float.NaN;
                        applyIntensity(saturation);
                        Toast.makeText(getContext(), getString(R.string.toning_reset) + getString(R.string.filter_config_saturation), Toast.LENGTH_SHORT).show();
                    } else {
                        lastChangeTime = System.currentTimeMillis();
                        return;
                    }
                }
                lastChangeTime = System.currentTimeMillis();
                adjustMode = saturationMode;
                adjustSeekBar.setDefaultValue(50);
                if (Float.isNaN(saturation)) {
                    adjustSeekBar.setChangedByHand(false);
                    adjustSeekBar.setProgress((int) (adjustSeekBar.getMax() * 1 / 2.0F));
                    progressText.setText((int)(adjustSeekBar.getMax() * 1 / 2.0F - 50)  + "");
                } else {
                    adjustSeekBar.setChangedByHand(true);
                    adjustSeekBar.setProgress((int) (adjustSeekBar.getMax() * saturation / 2.0F));
                    progressText.setText((int)(adjustSeekBar.getMax() * saturation / 2.0F - 50)  + "");
                }
                adjustNameText.setText(getResources().getString(R.string.filter_config_saturation));
                logAdjustSelected("Saturate");
            } else if (id == R.id.btn_sharpen) {
                if (adjustMode == sharpenMode) {
                    if (Float.isNaN(sharpen) || sharpen == 0) {
                        return;
                    }
                    if (System.currentTimeMillis() - lastChangeTime < resetIntervalMs) {
                        sharpen = Float.NaN;
                        applyIntensity(sharpen);
                        Toast.makeText(getContext(), getString(R.string.toning_reset) + getString(R.string.filter_config_sharpness), Toast.LENGTH_SHORT).show();
                    } else {
                        lastChangeTime = System.currentTimeMillis();
                        return;
                    }
                }
                lastChangeTime = System.currentTimeMillis();
                adjustMode = sharpenMode;
                adjustSeekBar.setDefaultValue(0);
                if (Float.isNaN(sharpen)) {
                    adjustSeekBar.setChangedByHand(false);
                } else {
                    adjustSeekBar.setChangedByHand(true);
                }
                // An unset sharpen gives (int) NaN = 0 for both the slider and the label.
                adjustSeekBar.setProgress((int) (adjustSeekBar.getMax() * sharpen));
                progressText.setText((int)(adjustSeekBar.getMax() * sharpen)  + "");
                adjustNameText.setText(getResources().getString(R.string.filter_config_sharpness));
                logAdjustSelected("Sharpen");
            } else if (id == R.id.btn_temperature) {
                if (adjustMode == temperatureMode) {
                    if (Float.isNaN(whiteBalance) || whiteBalance == 0) {
                        return;
                    }
                    if (System.currentTimeMillis() - lastChangeTime < resetIntervalMs) {
                        whiteBalance = Float.NaN;
                        applyIntensity(whiteBalance);
                        Toast.makeText(getContext(), getString(R.string.toning_reset) + getString(R.string.filter_config_white_balance), Toast.LENGTH_SHORT).show();
                    } else {
                        lastChangeTime = System.currentTimeMillis();
                        return;
                    }
                }
                lastChangeTime = System.currentTimeMillis();
                adjustMode = temperatureMode;
                adjustSeekBar.setDefaultValue(0);
                if (Float.isNaN(whiteBalance)) {
                    adjustSeekBar.setChangedByHand(false);
                } else {
                    adjustSeekBar.setChangedByHand(true);
                }
                adjustSeekBar.setProgress((int) (adjustSeekBar.getMax() * whiteBalance));
                progressText.setText((int)(adjustSeekBar.getMax() * whiteBalance)  + "");
                adjustNameText.setText(getResources().getString(R.string.filter_config_white_balance));
                logAdjustSelected("Temperature");
            } else if (id == R.id.btn_vignette) {
                if (adjustMode == vignetteMode) {
                    if (Float.isNaN(vignette) || vignette == 0) {
                        return;
                    }
                    if (System.currentTimeMillis() - lastChangeTime < resetIntervalMs) {
                        vignette = Float.NaN;
                        applyIntensity(vignette);
                        Toast.makeText(getContext(), getString(R.string.toning_reset) + getString(R.string.filter_config_vignette), Toast.LENGTH_SHORT).show();
                    } else {
                        lastChangeTime = System.currentTimeMillis();
                        return;
                    }
                }
                lastChangeTime = System.currentTimeMillis();
                adjustMode = vignetteMode;
                adjustSeekBar.setDefaultValue(50);
                // The vignette id, not the value, decides the position: with id -1, for example
                // after a value of 0, the slider goes to the middle.
                float vignetteProgress = adjustSeekBar.getMax() * vignette;
                if (-1 != vignetteId) {
                    adjustSeekBar.setChangedByHand(true);
                } else {
                    vignetteProgress = adjustSeekBar.getMax() / 2.0f;
                    adjustSeekBar.setChangedByHand(false);
                }
                adjustSeekBar.setProgress((int) vignetteProgress);
                progressText.setText((int)(vignetteProgress - 50)  + "");
                adjustNameText.setText(getResources().getString(R.string.filter_config_vignette));
                logAdjustSelected("Vignette");
            } else if (id == R.id.btn_fade) {
                // Fade, highlight and tone only change the mode; applySliderValue then writes no
                // field for them and returns the brightness title, and the label shows raw
                // progress.
                adjustMode = fadeMode;
            } else if (id == R.id.btn_hightlight) {
                adjustMode = highlightMode;
            } else if (id == R.id.btn_tone) {
                adjustMode = toneMode;
            }
        }
    }

    /**
     * The layout must contain every view id this class looks up.
     */
    protected abstract int getLayoutResId();

    /**
     * The host was set in onAttach, which runs before onCreate, so it can be asked for the current
     * lookup index here.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lookupIndex = lookupHost.getCurrentLookupIndex();
    }
    private VisualFilterConfig lookupConfig;
    /**
     * Snapshots the starting filter from the store, inflates the layout, sets up the filter list,
     * strength slider, action and tab buttons, then the adjust, colour and alpha controls. The
     * alpha setup must come last because it sets the final ivCancel listener and bottom title.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        editActivity = (VideoEditActivity)getHostActivity();
        if (configProvider != null) {
            lookupIndex = lookupHost.getCurrentLookupIndex();
            filterIndex = configProvider.getFilterIndex();
            initialFilterIndex = filterIndex;
            appliedFilterIndex = filterIndex;
            // Both fields refer to the same object until selectFilter or the compare gesture
            // assigns a new previewConfig.
            lookupConfig = previewConfig = configProvider.getLookupConfig();
            currentFilterId = configProvider.getFilterId();
            pendingFilterId = currentFilterId;
            // With no stored filter id the applied index is 0, which keeps the strength slider
            // disabled.
            if (TextUtils.isEmpty(currentFilterId)) {
                appliedFilterIndex = 0;
            }
        }
        rootView = inflater.inflate(getLayoutResId(), container, false);
        if (bottomMenuGone) {
            findView(R.id.rlBottomMenu).setVisibility(View.INVISIBLE);
        } else {
            TextView title = (TextView) findView(R.id.tvBottomTitle);
            title.setText(R.string.filter);
        }
        switchFilterButton = (TextView) findView(R.id.btnSwitchFilter);
        switchAdjustButton = (TextView) findView(R.id.btnSwitchAdjust);
        switchAlphaButton = (TextView) findView(R.id.btnSwitchAlpha);
        bottomTitle = (TextView) findView(R.id.tvBottomTitle);
        applyAllCheck = (CheckBox) findView(R.id.cbApplyToAll);
        filterRecycler = (RecyclerView) findView(R.id.recyclerViewFilter);
        filterRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        filterRecycler.setItemAnimator(new DefaultItemAnimator());
        lookupAdapter = new FilterLookupAdapter(getContext());
        filterRecycler.setAdapter(lookupAdapter);
        bottomTitle.setText(R.string.filter);

        bottomTitle.setTextColor(getResources().getColor(R.color.transparent_white));
        lookupAdapter.setItemClickEnabled(true);
        lookupAdapter.setOnItemClickListener(new OnItemClickListener<Object>() {
            @Override
            public void onItemClick(int index, Object o) {
                // Indexes above 0 enable the strength slider, apply the filter and log it; index 0
                // clears the filter through applyFilterIndex(-1) and disables the slider.
                if (index > 0) {
                    updateStrengthBar(R.color.seekbar_progreess_color, true);

                    applyFilterIndex(index);
                    try {
                        EventRecord i = new EventRecord();
                        i.setScreenName("video_editor_activity");
                        JSONObject jQ = new JSONObject();
                        jQ.put("component_name", "filter");
                        jQ.put("action", "try");
                        jQ.put("component_category", "filter");
                        jQ.put("component_item_selected", lookupAdapter.getFilterAt(index).getName());
                        long endTime = Calendar.getInstance().getTimeInMillis();
                        long tSpent = endTime - startTime;
                        jQ.put("time_spent", tSpent);
                        if (clipType.equalsIgnoreCase("PIP"))
                            jQ.put("clip_index", "PIP");
                        else
                            jQ.put("clip_index", Integer.toString(editActivity.getCurrentClipIndex()));
                        i.setEventData(jQ.toString());
                        Log.e("LogEvent", jQ.toString());
                        EventReporter.getInstance().logEvent(getContext(), i);
                    } catch (Exception e) {
                    }
                } else {
                    selectedIndex = -1;
                    applyFilterIndex(-1);
                    updateStrengthBar(R.color.seekbar_color, false);
                }
            }
        });
        strengthSeekBar = (SeekBar) findView(R.id.sbarStrength);
        intensityText = (TextView) findView(R.id.tvIntensityProgress);
        intensityLabel = (TextView) findView(R.id.txtIntensity);

        // Strength is read from the config's getSharpen as a fraction; onViewCreated sets the same
        // values again with a fallback of 100 when it is NaN.
        if (previewConfig != null) {
            strengthSeekBar.setProgress((int) (previewConfig.getSharpen() * 100));
            intensityText.setText((int) (previewConfig.getSharpen() * 100) + " %");
        }
        strengthSeekBar.setEnabled(appliedFilterIndex > 0);

        applyAllCheck.setVisibility(showApplyAll ? View.VISIBLE : View.GONE);
        // Discards with a dialog when filter changes exist, otherwise leaves through onBack;
        // initAlphaControls later installs the listener that stays on this button.
        findView(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasChanges) {
                    showCancelDialog();
                } else if (sureBackListener != null) {
                    sureBackListener.onBack();
                }
            }
        });

        // Confirms every tab: clears hasChanges, notifies both listeners, applies the current
        // alpha with false, and logs a select event for the active tab.
        findView(R.id.btnRightMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sureBackListener != null) {
                    hasChanges = false;
                    sureBackListener.onSure();
                }
                if (confirmListener != null) {
                    confirmListener.onSure();
                }
                if (alphaListener != null) {
                    alphaListener.applyAlpha(currentAlpha, false);
                }

                try {
                    EventRecord i = new EventRecord();
                    i.setScreenName("video_editor_activity");
                    JSONObject jQ = new JSONObject();
                    jQ.put("component_name", "filter");
                    jQ.put("action", "select");
                    if(isFilterTab) {
                        jQ.put("component_category", "filter");
                    }
                    else if(isAdjustTab) {
                        jQ.put("component_category", "adjust");
                    } else {
                        jQ.put("component_category", "alpha");
                    }
                    long endTime = Calendar.getInstance().getTimeInMillis();
                    long tSpent = endTime - startTime;
                    jQ.put("time_spent", tSpent);
                    if (clipType.equalsIgnoreCase("PIP"))
                        jQ.put("clip_index", "PIP");
                    else
                        jQ.put("clip_index", Integer.toString(editActivity.getCurrentClipIndex()));
                    i.setEventData(jQ.toString());
                    Log.e("LogEvent", jQ.toString());
                    EventReporter.getInstance().logEvent(getContext(), i);
                } catch (Exception e) {
                }
            }
        });

        // Closes the filter menu and returns the activity to main menu 0 without committing or
        // discarding anything here.
        findView(R.id.btnLeftMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editActivity.closeFilterMenu();
                editActivity.selectMainMenu(0);
            }
        });

        // Applies a hideBottomMenu request made before the view existed.
        if (bottomMenuHidden) {
            findView(R.id.rlBottomMenu).setVisibility(View.GONE);
        }
        // Each tab button switches the layout and logs a "try" event for that tab.
        switchFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(true,false,false);
                try {
                    EventRecord i = new EventRecord();
                    i.setScreenName("video_editor_activity");
                    JSONObject jQ = new JSONObject();
                    jQ.put("component_name", "filter");
                    jQ.put("action", "try");
                    jQ.put("component_category", "filter");
                    long endTime = Calendar.getInstance().getTimeInMillis();
                    long tSpent = endTime - startTime;
                    jQ.put("time_spent", tSpent);
                    if (clipType.equalsIgnoreCase("PIP"))
                        jQ.put("clip_index", "PIP");
                    else
                        jQ.put("clip_index", Integer.toString(editActivity.getCurrentClipIndex()));
                    i.setEventData(jQ.toString());
                    Log.e("LogEvent", jQ.toString());
                    EventReporter.getInstance().logEvent(getContext(), i);
                } catch (Exception e) {
                }
            }
        });
        switchAdjustButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(false,true,false);
                try {
                    EventRecord i = new EventRecord();
                    i.setScreenName("video_editor_activity");
                    JSONObject jQ = new JSONObject();
                    jQ.put("component_name", "filter");
                    jQ.put("action", "try");
                    jQ.put("component_category", "adjust");
                    long endTime = Calendar.getInstance().getTimeInMillis();
                    long tSpent = endTime - startTime;
                    jQ.put("time_spent", tSpent);
                    if (clipType.equalsIgnoreCase("PIP"))
                        jQ.put("clip_index", "PIP");
                    else
                        jQ.put("clip_index", Integer.toString(editActivity.getCurrentClipIndex()));
                    i.setEventData(jQ.toString());
                    Log.e("LogEvent", jQ.toString());
                    EventReporter.getInstance().logEvent(getContext(), i);
                } catch (Exception e) {
                }
            }
        });
        switchAlphaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(false,false,true);
                try {
                    EventRecord i = new EventRecord();
                    i.setScreenName("video_editor_activity");
                    JSONObject jQ = new JSONObject();
                    jQ.put("component_name", "filter");
                    jQ.put("action", "try");
                    jQ.put("component_category", "alpha");
                    long endTime = Calendar.getInstance().getTimeInMillis();
                    long tSpent = endTime - startTime;
                    jQ.put("time_spent", tSpent);
                    if (clipType.equalsIgnoreCase("PIP"))
                        jQ.put("clip_index", "PIP");
                    else
                        jQ.put("clip_index", Integer.toString(editActivity.getCurrentClipIndex()));
                    i.setEventData(jQ.toString());
                    Log.e("LogEvent", jQ.toString());
                    EventReporter.getInstance().logEvent(getContext(), i);
                } catch (Exception e) {
                }
            }
        });

        // Enabled only when a filter is already applied; onItemClick updates it on selection.
        updateStrengthBar(appliedFilterIndex > 0 ? R.color.seekbar_progreess_color : R.color.seekbar_color, appliedFilterIndex > 0);
        initAdjustControls();
        initColorControls();
        initAlphaControls();
        return rootView;
    }
    /**
     * Moves the alpha slider back to originalAlpha on every resume; this also shows a value given
     * to setAlphaValue before the view existed. The move is programmatic, so no preview is sent.
     */
    @Override
    public void onResume() {
        super.onResume();
        alphaSeekBar.setProgress((int) (originalAlpha * 100));
        alphaProgressText.setText(alphaSeekBar.getProgress() + "");
    }

    /**
     * Records the start time, opens the filter tab, sets the strength slider and its listener,
     * then syncs the adjust panel from the media; syncFromMedia runs last because it needs the
     * adjust views created in onCreateView.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editActivity = (VideoEditActivity)getHostActivity();
        startTime = Calendar.getInstance().getTimeInMillis();

        switchTab(true, false,false);
        float strengthPercent = previewConfig != null ? previewConfig.getSharpen() : Float.NaN;
        // An unset strength shows as 100; for example 0.8 shows as 80 and "80 %".
        int progress = Float.isNaN(strengthPercent) ? 100 : (int) (strengthPercent * 100);
        strengthSeekBar.setProgress(progress);
        intensityText.setText(progress + " %");
        strengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // User drags store the fraction, reapply it to the preview config at filterIndex
                // and mark the filter tab changed.
                if (fromUser) {
                    intensityText.setText(progress + " %");
                    strengthValue = progress / 100f;
                    if (previewConfig != null) {
                        previewConfig.setDefaultValue(strengthValue);
                        lookupHost.changeFilterLookup(previewConfig, filterIndex);
                    }
                    hasChanges = true;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A strength never set in this session counts as 1, so the logged "before" reads
                // 100.
                startIntensity = strengthValue;
                if (Float.isNaN(startIntensity)) {
                    startIntensity = 1f;
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    EventRecord i = new EventRecord();
                    i.setScreenName("video_editor_activity");
                    JSONObject jQ = new JSONObject();
                    jQ.put("component_name", "filter");
                    jQ.put("action", "try");
                    jQ.put("component_category", "filter");
                    FilterLookupAdapter filterLookupAdapter = lookupAdapter;
                    // The logged name comes from the adapter's checked index; any exception while
                    // looking it up is caught with the rest of the event.
                    jQ.put("component_item_selected", filterLookupAdapter.getFilterAt(filterLookupAdapter.getCheckedIndex()).getName());
                    JSONObject jQ2 = new JSONObject();
                    jQ2.put("before",startIntensity * 100);
                    jQ2.put("after", strengthValue * 100);
                    jQ.put("adjustments", jQ2);
                    long endTime = Calendar.getInstance().getTimeInMillis();
                    long tSpent = endTime - startTime;
                    jQ.put("time_spent", tSpent);
                    if (clipType.equalsIgnoreCase("PIP"))
                        jQ.put("clip_index", "PIP");
                    else
                        jQ.put("clip_index", Integer.toString(editActivity.getCurrentClipIndex()));
                    i.setEventData(jQ.toString());
                    Log.e("LogEvent", jQ.toString());
                    EventReporter.getInstance().logEvent(getContext(), i);
                } catch (Exception e) {
                }
            }
        });

        // Deferred inside syncFromMedia through the slider's post, so it completes after this
        // method returns.
        syncFromMedia();
    }

    /**
     * Called with the tapped index, or with -1 when the first entry is tapped.
     */
    public abstract void applyFilterIndex(int index);

    /**
     * Applies a filter index to the preview. A negative index shows the neutral config and clears
     * hasChanges; an index with no adapter item falls back to index 0 and the neutral config while
     * appliedFilterIndex keeps the requested index. The new config takes strengthValue, NaN if the
     * slider was never moved.
     */
    void selectFilter(int index) {
        hasChanges = true;
        currentFilterId = initialFilterId;
        appliedFilterIndex = index;
        filterIndex = index;
        if (index >= 0) {
            FilterItem filterItem = lookupAdapter.getFilterAt(index);
            if (filterItem != null) {
                previewConfig = new VisualFilterConfig(filterItem.getLookup());
                previewConfig.setDefaultValue(strengthValue);
                lookupHost.changeFilterLookup(previewConfig, index);
            } else {
                filterIndex = 0;
                previewConfig = new VisualFilterConfig(0);
                lookupHost.changeFilterLookup(previewConfig, 0);
            }
        } else {
            hasChanges = false;
            previewConfig = new VisualFilterConfig(0);
            lookupHost.changeFilterLookup(previewConfig, index);
        }
    }

    /**
     * Returns the live object, so later strength drags change what the caller holds.
     */
    public VisualFilterConfig getPreviewConfig() {
        return previewConfig;
    }

    /**
     * When inactive the base class handles back. Otherwise a dialog opens if the filter or
     * adjustments changed, or if alpha moved away from originalAlpha; a currentAlpha of 0 counts
     * as unchanged. For example original 1.0 and slider at 0.4 opens the dialog. Without changes a
     * cancel event is logged and onBack is called when a PlayerHost exists.
     */
    @Override
    public int handleBack() {
        if (!active) {
            return super.handleBack();
        }
        if (hasChanges || isDirty || (currentAlpha != 0 && originalAlpha != currentAlpha)) {
            showCancelDialog();
        } else if (sureBackListener != null) {

            try {
                EventRecord i = new EventRecord();
                i.setScreenName("video_editor_activity");
                JSONObject jQ = new JSONObject();
                jQ.put("component_name", "filter");
                jQ.put("action", "cancel");
                if(isFilterTab) {
                    jQ.put("component_category", "filter");
                }
                else if(isAdjustTab) {
                    jQ.put("component_category", "adjust");
                } else {
                    jQ.put("component_category", "alpha");
                }
                long endTime = Calendar.getInstance().getTimeInMillis();
                long tSpent = endTime - startTime;
                jQ.put("time_spent", tSpent);
                if (clipType.equalsIgnoreCase("PIP"))
                    jQ.put("clip_index", "PIP");
                else
                    jQ.put("clip_index", Integer.toString(editActivity.getCurrentClipIndex()));
                i.setEventData(jQ.toString());
                Log.e("LogEvent", jQ.toString());
                EventReporter.getInstance().logEvent(getContext(), i);
            } catch (Exception e) {
            }
            sureBackListener.onBack();
        }
        return 1;
    }

    /**
     * Same steps as the confirm button, except the current alpha is applied with true instead of
     * false.
     */
    public void confirmSelection() {
        if (sureBackListener != null) {
            hasChanges = false;
            sureBackListener.onSure();
        }
        if (confirmListener != null) {
            confirmListener.onSure();
        }
        if (alphaListener != null) {
            alphaListener.applyAlpha(currentAlpha, true);
        }
        try {
            EventRecord i = new EventRecord();
            i.setScreenName("video_editor_activity");
            JSONObject jQ = new JSONObject();
            jQ.put("component_name", "filter");
            jQ.put("action", "select");
            if(isFilterTab) {
                jQ.put("component_category", "filter");
            }
            else if(isAdjustTab) {
                jQ.put("component_category", "adjust");
            } else {
                jQ.put("component_category", "alpha");
            }
            long endTime = Calendar.getInstance().getTimeInMillis();
            long tSpent = endTime - startTime;
            jQ.put("time_spent", tSpent);
            if (clipType.equalsIgnoreCase("PIP"))
                jQ.put("clip_index", "PIP");
            else
                jQ.put("clip_index", Integer.toString(editActivity.getCurrentClipIndex()));
            i.setEventData(jQ.toString());
            Log.e("LogEvent", jQ.toString());
            EventReporter.getInstance().logEvent(getContext(), i);
        } catch (Exception e) {
        }
    }

    /**
     * Empty hook a subclass can override.
     */
    public void onFilterChanged(int index) {
    }

    /**
     * Only "PIP", in any letter case, changes how clip_index is reported.
     */
    public void setClipType(String type) {
        this.clipType=type;
    }
    private float startIntensity;

    /** The camera's filter list: the lookups alone, without the adjust tab. */
    public void prepare() {
        setSingleTabMode(true);
    }

    /**
     * Forwards the two strings as the primary and secondary filter titles.
     */
    public void setUrl(String typeUrl, String dataUrl) {
        setFilterTitles(typeUrl, dataUrl);
    }
}
