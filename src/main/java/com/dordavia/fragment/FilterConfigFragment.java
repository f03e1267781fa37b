/*
 * Lets the user tune brightness, contrast, saturation, sharpness, white balance and vignette for
 * the media being edited, using radio buttons, a seek bar and a scale with a color group that all
 * write the same per-mode fields. Each parameter lives in a float field where NaN means unset.
 * updateModeValue maps a 0..1 control position into the field of the current mode, and
 * applyToningValue or commitChanges copy every field into the controller's current media
 * parameter. onAttach or setController must supply the controller before onViewCreated, which
 * loads the starting values. setActionCallback and setToningAllEnabled count only if called before
 * the view is created, because initViews reads them once.
 */
package com.dordavia.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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

import com.alvaza.base.lib.utils.LogUtil;
import com.dordavia.MediaFilterConfigActivity;
import com.dordavia.R;
import com.dordavia.ui.ExtFilterSeekBar;
import com.dordavia.ui.edit.ColorMatchingViewGroup;
import com.dordavia.ui.edit.HorizontalScaleView;
import com.dordavia.utils.DialogHelper;
import com.dordavia.utils.IMediaParamImp;
import com.dordavia.utils.MediaParamController;

import java.text.DecimalFormat;

/**
 * The fragment is itself the click listener for every mode button and for the reset button;
 * onClick tells them apart by view id.
 */
public class FilterConfigFragment extends BaseFragment implements View.OnClickListener {
    /**
     * A NaN in any of these fields means the parameter was never set or was reset, and it is
     * pushed to the editor as NaN.
     */
    private float brightness = Float.NaN; // [-1.0,1.0] 默认 0.0
    private float contrast = Float.NaN; // 对比度 可能的取值范围是[0.0,4.0] 默认值是1.0
    private float saturation = Float.NaN; // 饱和度 可能的取值范围是[0.0,2.0] 默认值是1.0
    private float sharpen = Float.NaN; // 锐度 可能的取值范围是[0.0,1.0] 默认值是0
    private float whiteBalance = Float.NaN;// 白平衡
    private float vignette = Float.NaN; //暗角
    /**
     * -1 means no vignette. setVignetteValue sets a fixed id when the vignette is in (0,1], and
     * the vignette branches use this id, not NaN, to decide whether the seek bar shows a hand-set
     * value.
     */
    private int vignetteId = -1; //暗角ID
    /**
     * These constants pick which field updateModeValue writes. Only modes 0 to 5 have a field, so
     * in tone, highlight and fade mode a seek bar move changes no parameter.
     */
    private final int brightnessMode = 0; //亮度
    private final int contrastMode = 1;//对比度
    private final int saturationMode = 2;//饱和度
    private final int sharpenMode = 3;//锐化
    private final int whiteBalanceMode = 4;;//白平衡
    private final int vignetteMode = 5;//暗角
    private final int toneMode = 6;//色调
    private final int highlightMode = 7;//高光
    private final int fadeMode = 8;//褪色
    private final int noMode = 100;
    /**
     * Starts at noMode, so the first button tap is never taken as a repeat tap on the selected
     * mode.
     */
    private int currentMode = noMode;
    private RadioButton brightnessButton, contrastButton, saturationButton, sharpenButton, temperatureButton, vignetteButton;
    private RadioButton toneButton, highlightButton, fadeButton;
    private ExtFilterSeekBar seekBar;
    private TextView resetButton, progressText;
    private LinearLayout bottomMenu;
    private ImageView brightnessIcon, contrastIcon, fadeIcon, highlightIcon, saturationIcon,
            sharpenIcon, temperatureIcon, vignetteIcon, toneIcon;

    /**
     * Source and sink of the edited parameters, set by onAttach or setController. onViewCreated
     * and the seek bar callbacks use it without a null check.
     */
    private MediaParamController controller;

    private ActionCallback actionCallback;

    /**
     * Double-tap window: a second tap on the already selected mode within 400 ms of the first
     * resets that parameter.
     */
    private static int resetDelayMs = 400;
    private long lastClickTime = 0L;

    /**
     * The reset button does nothing while this is false. applyToningValue sets it, and a confirmed
     * reset clears it.
     */
    private boolean resettable = false;

    private CheckBox toningAllCheckBox;
    private HorizontalScaleView scaleView;
    private ColorMatchingViewGroup colorGroup;
    /**
     * Set by every applyToningValue and cleared by setOriginalParam; it decides whether cancel
     * asks for confirmation first.
     */
    private boolean hasUnsavedChanges = false;
    /**
     * Read once in initViews, so setToningAllEnabled must be called before the view is created.
     */
    private boolean toningAllEnabled = true;
    /**
     * Baseline that confirmDiscard restores on cancel. When it is null, cancel resets every
     * parameter instead.
     */
    private IMediaParamImp originalParam;
    /**
     * Shows the value beside its label with two decimals, so 0.5 appears as 0.50.
     */
    private DecimalFormat valueFormat = new DecimalFormat("0.00");

    private IMediaParamImp backupParam = null; // 按下对比时备份的参数

    public FilterConfigFragment() {

    }

    /**
     * An icon is visible only when its parameter is set and away from its default: 0 for
     * brightness, sharpen, white balance and vignette, and 1 for contrast and saturation. The
     * fade, highlight and tone icons are not touched here.
     */
    private void updateResetIcons() {
        if (Float.isNaN(brightness) || brightness == 0.0f) {
            brightnessIcon.setVisibility(View.INVISIBLE);
        } else {
            brightnessIcon.setVisibility(View.VISIBLE);
        }
        if (Float.isNaN(contrast) || contrast == 1.0f) {
            contrastIcon.setVisibility(View.INVISIBLE);
        } else {
            contrastIcon.setVisibility(View.VISIBLE);
        }
        if (Float.isNaN(saturation) || saturation == 1.0f) {
            saturationIcon.setVisibility(View.INVISIBLE);
        } else {
            saturationIcon.setVisibility(View.VISIBLE);
        }
        if (Float.isNaN(sharpen) || sharpen == 0.0f) {
            sharpenIcon.setVisibility(View.INVISIBLE);
        } else {
            sharpenIcon.setVisibility(View.VISIBLE);
        }
        if (Float.isNaN(whiteBalance) || whiteBalance == 0.0f) {
            temperatureIcon.setVisibility(View.INVISIBLE);
        } else {
            temperatureIcon.setVisibility(View.VISIBLE);
        }
        if (Float.isNaN(vignette) || vignette == 0.0f) {
            vignetteIcon.setVisibility(View.INVISIBLE);
        } else {
            vignetteIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the vignette and keeps vignetteId in step. A value in (0,1] gets the fixed id, and 0,
     * a negative value or NaN gets -1. For example, 0.3 sets the id and 0 clears it.
     */
    private void setVignetteValue(float vignette) {
        this.vignette = vignette;
        if (vignette > 0 && vignette <= 1)
            vignetteId = 65553;
        else
            vignetteId = -1;
    }

    /**
     * Wires the horizontal scale and the color group, which give a second way to pick a mode and
     * set its value. Each position in the group mirrors one mode branch of onClick. It is called
     * from onCreateView after initViews.
     */
    private void setupScaleListeners() {
        scaleView = findView(R.id.hsView);
        colorGroup = findView(R.id.colorViewGroup);

        scaleView.setOnScrollListener(new HorizontalScaleView.OnScrollListener() {
            // res and value persist between scroll events; res holds the label of the last mode
            // that was updated.
            int res = R.string.filter_config_brightness;
            float value = 0f;

            @Override
            public void onScroll(int progress) {
                // Scale progress is divided by 100 and sent through the same mapping as the seek
                // bar. For example, progress 50 gives 0.5. Brightness, contrast and saturation
                // scroll -100..100, so their -1..1 is moved onto the bar with 0 at its default:
                // brightness -1..1, saturation 0..2 and contrast 0..2 (half the bar).
                value = progress * 1.0f / 100;
                // Traced example: progress 0 in brightness mode gives (0 + 1) / 2 = 0.5, which
                // updateModeValue turns back into brightness 0. In contrast mode the same progress
                // gives 0.25, which becomes contrast 1. Sharpen, white balance and vignette pass
                // the value through unchanged.
                if (currentMode == brightnessMode || currentMode == saturationMode) {
                    value = (value + 1) / 2;
                } else if (currentMode == contrastMode) {
                    value = (value + 1) / 4;
                }
                res = updateModeValue(value);
                applyToningValue(value);
                // Keeps the number shown by the color group in step with the scale.
                colorGroup.setCurrentNumber(progress);
            }
        });

        colorGroup.setOnClickListenner(new ColorMatchingViewGroup.OnColorSelectedListener() {
            @Override
            public void onSelected(int position, int number) {
                // A tap on the already selected mode with a non-default value only records the
                // time. A second tap within resetDelayMs sets the value to NaN and applies it,
                // then falls through and reselects the mode, so the seek bar returns to its
                // default position.
                if (position == 0) { //亮度
                    // Brightness, contrast and saturation give the scale a range spanning -100 to
                    // 100; sharpen, white balance and vignette use 0 to 100.
                    scaleView.setRange(100, -100);
                    if (currentMode == brightnessMode) {
                        if (Float.isNaN(brightness) || brightness == 0.0f) return;
                        if (System.currentTimeMillis() - lastClickTime < resetDelayMs) {
                            brightness = Float.NaN;
                            applyToningValue(brightness);
                            showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_brightness));
                        } else {
                            lastClickTime = System.currentTimeMillis();
                            return;
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                    currentMode = brightnessMode;
                    seekBar.setDefaultValue(50);
                    // Maps brightness -1..1 onto the bar. For example, brightness 0.5 with a max
                    // of 100 gives 100 * 1.5 / 2 = 75. A NaN brightness gives NaN here, so the bar
                    // goes to the middle and is marked as not set by hand.
                    float value = seekBar.getMax() * (brightness - -1.0f) / 2.0f;
                    if (Float.isNaN(value)) {
                        value = seekBar.getMax() / 2.0f;
                        seekBar.setChangedByHand(false);
                    } else {
                        seekBar.setChangedByHand(true);
                    }
                    seekBar.setProgress((int) value);
                } else if (position == 1) { //对比度
                    scaleView.setRange(100, -100);
                    if (currentMode == contrastMode) {
                        if (Float.isNaN(contrast) || contrast == 1f) return;
                        if (System.currentTimeMillis() - lastClickTime < resetDelayMs) {
                            contrast = Float.NaN;
                            applyToningValue(contrast);
                            showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_contrast));
                        } else {
                            lastClickTime = System.currentTimeMillis();
                            return;
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                    currentMode = contrastMode;
                    // 25 matches contrast 1 on a bar of 100, because updateModeValue computes
                    // contrast as progress / max * 4.
                    seekBar.setDefaultValue(25);
                    if (Float.isNaN(contrast)) {
                        seekBar.setChangedByHand(false);
                        seekBar.setProgress((int) (seekBar.getMax() * 1.0f / 4));
                    } else {
                        seekBar.setChangedByHand(true);
                        seekBar.setProgress((int) (seekBar.getMax() * contrast / 4));
                    }
                } else if (position == 2) { //饱和度
                    if (currentMode == saturationMode) {
                        if (Float.isNaN(saturation) || saturation == 1f) return;
                        if (System.currentTimeMillis() - lastClickTime < resetDelayMs) {
                            saturation = Float.NaN;
                            applyToningValue(saturation);
                            showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_saturation));
                        } else {
                            lastClickTime = System.currentTimeMillis();
                            return;
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                    currentMode = saturationMode;
                    seekBar.setDefaultValue(50);

                    if (Float.isNaN(saturation)) {
                        seekBar.setChangedByHand(false);
                        seekBar.setProgress((int) (seekBar.getMax() * 1 / 2.0f));
                    } else {
                        seekBar.setChangedByHand(true);
                        seekBar.setProgress((int) (seekBar.getMax() * saturation / 2.0f));
                    }
                    scaleView.setRange(100, -100);

                } else if (position == 3) {//锐化
                    if (currentMode == sharpenMode) {
                        if (Float.isNaN(sharpen) || sharpen == 0) return;
                        if (System.currentTimeMillis() - lastClickTime < resetDelayMs) {
                            sharpen = Float.NaN;
                            applyToningValue(sharpen);
                            showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_sharpness));
                        } else {
                            lastClickTime = System.currentTimeMillis();
                            return;
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                    currentMode = sharpenMode;
                    seekBar.setDefaultValue(0);
                    if (Float.isNaN(sharpen)) {
                        seekBar.setChangedByHand(false);
                    } else {
                        seekBar.setChangedByHand(true);
                    }
                    // In Java, casting NaN to int gives 0, so an unset sharpen puts the bar at 0.
                    seekBar.setProgress((int) (seekBar.getMax() * sharpen));
                    scaleView.setRange(100, 0);

                } else if (position == 4) {//白平衡
                    if (currentMode == whiteBalanceMode) {
                        if (Float.isNaN(whiteBalance) || whiteBalance == 0) return;
                        if (System.currentTimeMillis() - lastClickTime < resetDelayMs) {
                            whiteBalance = Float.NaN;
                            applyToningValue(whiteBalance);
                            showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_white_balance));
                        } else {
                            lastClickTime = System.currentTimeMillis();
                            return;
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                    currentMode = whiteBalanceMode;
                    seekBar.setDefaultValue(0);
                    if (Float.isNaN(whiteBalance)) {
                        seekBar.setChangedByHand(false);
                    } else {
                        seekBar.setChangedByHand(true);
                    }
                    seekBar.setProgress((int) (seekBar.getMax() * whiteBalance));
                    scaleView.setRange(100, 0);
                } else if (position == 5) {
                    if (currentMode == vignetteMode) {
                        if (Float.isNaN(vignette) || vignette == 0) return;
                        if (System.currentTimeMillis() - lastClickTime < resetDelayMs) {
                            vignetteId = -1;
                            vignette = Float.NaN;
                            applyToningValue(vignette);
                            showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_vignette));
                        } else {
                            lastClickTime = System.currentTimeMillis();
                            return;
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                    currentMode = vignetteMode;
                    seekBar.setDefaultValue(0);

                    // The vignette uses vignetteId rather than NaN to pick the hand-set flag, so a
                    // vignette of 0 counts as not set.
                    if (-1 == vignetteId) {
                        seekBar.setChangedByHand(false);
                    } else {
                        seekBar.setChangedByHand(true);
                    }
                    seekBar.setProgress((int) (seekBar.getMax() * vignette));
                    scaleView.setRange(100, 0);
                }

                // Moves the scale to the number the group reported for the chosen position.
                scaleView.setCurScale(number);
            }

        });

    }

    /**
     * Re-runs onClick for the current mode so the seek bar jumps to the stored value or to its
     * default. currentMode is cleared first so onClick does not take the call as a repeat tap,
     * which would return early or reset the value. setChecked keeps the radio button in step.
     * Fade, highlight, tone and noMode are left unchanged.
     */
    private void reselectCurrentMode() {
        if (currentMode == brightnessMode) {
            currentMode = noMode;
            onClick(brightnessButton);
            brightnessButton.setChecked(true);

        } else if (currentMode == contrastMode) {
            currentMode = noMode;
            onClick(contrastButton);
            contrastButton.setChecked(true);

        } else if (currentMode == saturationMode) {
            currentMode = noMode;
            onClick(saturationButton);
            saturationButton.setChecked(true);

        } else if (currentMode == sharpenMode) {
            currentMode = noMode;
            onClick(sharpenButton);
            sharpenButton.setChecked(true);

        } else if (currentMode == whiteBalanceMode) {
            currentMode = noMode;
            onClick(temperatureButton);
            temperatureButton.setChecked(true);
        }
        else if (currentMode == vignetteMode) {
            currentMode = noMode;
            onClick(vignetteButton);
            vignetteButton.setChecked(true);
        }
    }

    /**
     * Finds the views and attaches their listeners; it is called from onCreateView before
     * setupScaleListeners.
     */
    private void initViews() {
        toningAllCheckBox = findView(R.id.cbToningAll);
        if (!toningAllEnabled) {
            findView(R.id.line).setVisibility(View.GONE);
            toningAllCheckBox.setVisibility(View.GONE);
        }

        progressText = findView(R.id.tv_progress);
        resetButton = findView(R.id.btnReset);
        seekBar = findView(R.id.sbar_range);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int res = R.string.filter_config_brightness;
            float value = 0f;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user change parameters. The setProgress calls made on a mode
                // switch only refresh the label, using the res and value this listener last
                // stored.
                if (fromUser) {
                    // The bar position is normalized to 0..1 before updateModeValue maps it to the
                    // mode's range; for example, progress 30 of 100 gives 0.3.
                    value = progress * 1.0f / seekBar.getMax();
                    res = updateModeValue(value);
                    applyToningValue(value);
                }
                progressText.setText(getText(res) + " " + valueFormat.format(value));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Marks the bar as hand-set as soon as a drag starts, then reports the start and
                // the label of the current mode to the controller.
                FilterConfigFragment.this.seekBar.setChangedByHand(true);

                res = updateModeValue(seekBar.getProgress() * 1.0f / seekBar.getMax());
                controller.onToningStart(res, value);
                progressText.setVisibility(View.VISIBLE);
                progressText.setText(getText(res) + " " + valueFormat.format(value));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                value = seekBar.getProgress() * 1.0f / seekBar.getMax();
                res = updateModeValue(value);
                // Only the end of a drag commits. Moves during the drag go through
                // applyToningValue instead.
                commitChanges();
                progressText.setVisibility(View.INVISIBLE);
            }
        });

        brightnessIcon = findView(R.id.iv_brightness);
        contrastIcon = findView(R.id.iv_contrast);
        fadeIcon = findView(R.id.iv_fade);
        highlightIcon = findView(R.id.iv_hightlight);
        saturationIcon = findView(R.id.iv_saturation);
        sharpenIcon = findView(R.id.iv_sharpen);
        temperatureIcon = findView(R.id.iv_temperature);
        toneIcon = findView(R.id.iv_tone);
        vignetteIcon = findView(R.id.iv_vignette);

        brightnessButton = findView(R.id.btn_brightness);
        contrastButton = findView(R.id.btn_contrast);
        fadeButton= findView(R.id.btn_fade);
        highlightButton= findView(R.id.btn_hightlight);
        saturationButton= findView(R.id.btn_saturation);
        sharpenButton= findView(R.id.btn_sharpen);
        temperatureButton= findView(R.id.btn_temperature);
        toneButton= findView(R.id.btn_tone);
        vignetteButton= findView(R.id.btn_vignette);

        // Press-and-hold comparison. On press the current values are backed up and every parameter
        // is reset, so the unedited media shows; on release or cancel the backup is restored.
        // Returning true keeps the touch stream, so the up event reaches this listener.
        findView(R.id.btnDiff).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    backupParams();
                    progressText.setVisibility(View.VISIBLE);
                    progressText.setText(getText(R.string.toning_diff_msg));
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    restoreBackup();
                    progressText.setVisibility(View.INVISIBLE);
                }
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

        bottomMenu = findView(R.id.bottom_menu);
        // The cancel and confirm bar appears only when setActionCallback was called before the
        // view was built.
        if (actionCallback == null) {
            bottomMenu.setVisibility(View.GONE);
        } else {
            bottomMenu.setVisibility(View.VISIBLE);
            findView(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With unsaved edits, cancel goes through a confirmation dialog that also
                    // rolls the values back.
                    if (hasUnsavedChanges) {
                        confirmDiscard();
                    } else {
                        actionCallback.onCancel();
                    }
                }
            });
            findView(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionCallback.onSure();
                }
            });

            TextView tvTitle = findView(R.id.tvBottomTitle);
            tvTitle.setText(getString(R.string.toning));
        }
    }

    /**
     * Takes no arguments. setController, setActionCallback and setToningAllEnabled are how a
     * caller configures the fragment.
     */
    public static FilterConfigFragment newInstance() {
        FilterConfigFragment f = new FilterConfigFragment();
        return f;
    }

    /**
     * 应用调色视图
     *
     * @param paramValue 所设置的值
     */
    private void applyToningValue(float paramValue) {
        // The fields are written to the editor's parameter before onToningChanged is called, and
        // paramValue goes only to the controller. resettable is set even when the values were just
        // cleared, which is why a confirmed reset clears it again afterwards.
        pushParamsToEditor();
        hasUnsavedChanges = true;
        updateResetIcons();
        resettable = true;
        controller.onToningChanged(paramValue);
    }

    private void showResetDialog() {
        // Cancel only moves the seek bar back to the stored value; confirm clears every parameter.
        String msg = getString(R.string.toning_reset_msg);
        DialogHelper.showAlertDialog(getContext(), "", msg,
                getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        reselectCurrentMode();
                    }
                }, getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        resetAllValues();
                        // resetAllValues ends in applyToningValue, which sets resettable, so it
                        // has to be cleared after the call.
                        resettable = false;
                    }
                });
    }

    private void resetAllValues() { // 全部重置

        // Every parameter goes back to NaN, and vignetteId goes back to -1 to match.
        brightness = Float.NaN;
        contrast = Float.NaN;
        saturation = Float.NaN;
        sharpen = Float.NaN;
        vignette = Float.NaN;
        whiteBalance = Float.NaN;
        vignetteId = -1;

        // reselectCurrentMode runs first so the seek bar moves to the default position of the
        // selected mode. applyToningValue then pushes the NaN fields to the editor and refreshes
        // the icons; the 0 goes only to onToningChanged.
        reselectCurrentMode();
        applyToningValue(0f);

    }

    private void commitChanges() {
        // Writes the fields and then asks the controller to commit them. This happens at the end
        // of a drag and after a restore.
        pushParamsToEditor();
        controller.onToningCommit();
    }

    private void pushParamsToEditor() {
        // Copies all seven fields, NaNs included, into the controller's current parameter. When
        // there is no current parameter, nothing is written.
        IMediaParamImp editModeParam = controller.getCurrentMediaParam();
        if (null != editModeParam) {
            editModeParam.setBrightness(brightness);
            editModeParam.setContrast(contrast);
            editModeParam.setSaturation(saturation);
            editModeParam.setSharpen(sharpen);
            editModeParam.setWhite(whiteBalance);
            editModeParam.setVignette(vignette);
            editModeParam.setVignetteId(vignetteId);
        }
    }

    /**
     * Maps a normalized 0..1 position onto the current mode's field and returns that mode's label.
     * For 0.75: brightness -1 + 1.5 = 0.5, contrast 3.0, saturation 1.5, and sharpen, white
     * balance and vignette 0.75. For fade, highlight, tone or noMode no field changes, and the
     * brightness label is returned.
     */
    private int updateModeValue(float value) {
        int promptRes = R.string.filter_config_brightness;

        if (currentMode == brightnessMode) {
            brightness = -1.0f + (value) * 2.0f;
            promptRes = R.string.filter_config_brightness;
        } else if (currentMode == contrastMode) {
            contrast = value * 4.0f;
            promptRes = R.string.filter_config_contrast;
        } else if (currentMode == saturationMode) {
            saturation = value * 2.0f;
            promptRes = R.string.filter_config_saturation;
        } else if (currentMode == sharpenMode) {
            sharpen = value;
            promptRes = R.string.filter_config_sharpness;
        } else if (currentMode == whiteBalanceMode) {
            whiteBalance = value;
            promptRes = R.string.filter_config_white_balance;
        }
        else if (currentMode == vignetteMode) {
            setVignetteValue(value);
            promptRes = R.string.filter_config_vignette;
        }

        return promptRes;
    }

    /**
     * 是否选中“调色全部”
     */
    public boolean isToningAllChecked() {
        // Pushes the fields first, so a caller acting on the answer finds the editor's parameter
        // up to date.
        pushParamsToEditor();
        return toningAllCheckBox.isChecked();
    }

    public void setToningAllEnabled(boolean enabled) {
        this.toningAllEnabled = enabled;
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();


        if (vid == R.id.btnReset) {
            // The reset button is ignored until some parameter has been set; it unchecks
            // toning-all before asking for confirmation.
            if (!resettable) return;
            toningAllCheckBox.setChecked(false);
            showResetDialog();
        }  else {
            // Any mode button reveals the seek bar, which onViewCreated hides at the start.
            seekBar.setVisibility(View.VISIBLE);
            if (vid == R.id.btn_brightness) {
                if (currentMode == brightnessMode) {  //如果短时间内再次单击已经选中按钮，则把值重置为默认
                    if (Float.isNaN(brightness) || brightness == 0.0f) return;
                    if (System.currentTimeMillis() - lastClickTime < resetDelayMs) {
                        brightness = Float.NaN;
                        applyToningValue(Float.NaN);
                        Toast.makeText(getContext(), getString(R.string.toning_reset) + getString(R.string.filter_config_brightness), Toast.LENGTH_SHORT).show();
                    } else {
                        lastClickTime = System.currentTimeMillis();
                        return;
                    }
                }
                lastClickTime = System.currentTimeMillis();
                currentMode = brightnessMode;
                seekBar.setDefaultValue(50);
                // Same mapping as in the color group: an unset brightness gives NaN here, and the
                // bar goes to the middle.
                float value = seekBar.getMax() * (brightness - -1.0f) / 2.0f;
                if (Float.isNaN(value)) {
                    value = seekBar.getMax() / 2.0f;
                    seekBar.setChangedByHand(false);
                } else {
                    seekBar.setChangedByHand(true);
                }
                seekBar.setProgress((int) value);

            } else if (vid == R.id.btn_contrast) {
                if (currentMode == contrastMode) {
                    if (Float.isNaN(contrast) || contrast == 1f) return;
                    if (System.currentTimeMillis() - lastClickTime < resetDelayMs) {
                        contrast = Float.NaN;
                        applyToningValue(Float.NaN);
                        Toast.makeText(getContext(), getString(R.string.toning_reset) + getString(R.string.filter_config_contrast), Toast.LENGTH_SHORT).show();
                    } else {
                        lastClickTime = System.currentTimeMillis();
                        return;
                    }
                }
                lastClickTime = System.currentTimeMillis();
                currentMode = contrastMode;
                seekBar.setDefaultValue(25);
                if (Float.isNaN(contrast)) {
                    seekBar.setChangedByHand(false);
                    seekBar.setProgress((int) (seekBar.getMax() * 1.0f / 4));
                } else {
                    seekBar.setChangedByHand(true);
                    // For example, contrast 2 on a bar of 100 gives progress 50.
                    seekBar.setProgress((int) (seekBar.getMax() * contrast / 4));
                }
            } else if (vid == R.id.btn_saturation) {
                if (currentMode == saturationMode) {
                    if (Float.isNaN(saturation) || saturation == 1f) return;
                    if (System.currentTimeMillis() - lastClickTime < resetDelayMs) {
                        saturation = Float.NaN;
                        applyToningValue(Float.NaN);
                        Toast.makeText(getContext(), getString(R.string.toning_reset) + getString(R.string.filter_config_saturation), Toast.LENGTH_SHORT).show();
                    } else {
                        lastClickTime = System.currentTimeMillis();
                        return;
                    }
                }
                lastClickTime = System.currentTimeMillis();
                currentMode = saturationMode;
                seekBar.setDefaultValue(50);

                if (Float.isNaN(saturation)) {
                    seekBar.setChangedByHand(false);
                    seekBar.setProgress((int) (seekBar.getMax() * 1 / 2.0f));
                } else {
                    seekBar.setChangedByHand(true);
                    // For example, saturation 1.5 on a bar of 100 gives progress 75.
                    seekBar.setProgress((int) (seekBar.getMax() * saturation / 2.0f));
                }
            } else if (vid == R.id.btn_sharpen) {
                if (currentMode == sharpenMode) {
                    if (Float.isNaN(sharpen) || sharpen == 0) return;
                    if (System.currentTimeMillis() - lastClickTime < resetDelayMs) {
                        sharpen = Float.NaN;
                        applyToningValue(Float.NaN);
                        Toast.makeText(getContext(), getString(R.string.toning_reset) + getString(R.string.filter_config_sharpness), Toast.LENGTH_SHORT).show();
                    } else {
                        lastClickTime = System.currentTimeMillis();
                        return;
                    }
                }
                lastClickTime = System.currentTimeMillis();
                currentMode = sharpenMode;
                seekBar.setDefaultValue(0);
                if (Float.isNaN(sharpen)) {
                    seekBar.setChangedByHand(false);
                } else {
                    seekBar.setChangedByHand(true);
                }
                // In Java, casting NaN to int gives 0, so an unset sharpen starts the bar at 0.
                seekBar.setProgress((int) (seekBar.getMax() * sharpen));
            } else if (vid == R.id.btn_temperature) {
                if (currentMode == whiteBalanceMode) {
                    if (Float.isNaN(whiteBalance) || whiteBalance == 0) return;
                    if (System.currentTimeMillis() - lastClickTime < resetDelayMs) {
                        whiteBalance = Float.NaN;
                        applyToningValue(Float.NaN);
                        Toast.makeText(getContext(), getString(R.string.toning_reset) + getString(R.string.filter_config_white_balance), Toast.LENGTH_SHORT).show();
                    } else {
                        lastClickTime = System.currentTimeMillis();
                        return;
                    }
                }
                lastClickTime = System.currentTimeMillis();
                currentMode = whiteBalanceMode;
                seekBar.setDefaultValue(0);
                if (Float.isNaN(whiteBalance)) {
                    seekBar.setChangedByHand(false);
                } else {
                    seekBar.setChangedByHand(true);
                }
                seekBar.setProgress((int) (seekBar.getMax() * whiteBalance));
            } else  if (vid == R.id.btn_vignette) { //暗角

                if (currentMode == vignetteMode) {
                    if (Float.isNaN(vignette) || vignette == 0) return;
                    if (System.currentTimeMillis() - lastClickTime < resetDelayMs) {
                        vignetteId = -1;
                        vignette = Float.NaN;
                        applyToningValue(Float.NaN);
                        Toast.makeText(getContext(), getString(R.string.toning_reset) + getString(R.string.filter_config_vignette), Toast.LENGTH_SHORT).show();
                    } else {
                        lastClickTime = System.currentTimeMillis();
                        return;
                    }
                }
                lastClickTime = System.currentTimeMillis();
                currentMode = vignetteMode;
                seekBar.setDefaultValue(0);
                // The hand-set flag follows vignetteId, so a vignette of 0 (id -1) is shown as not
                // set.
                if (-1 != vignetteId) {
                    seekBar.setChangedByHand(true);
                } else {
                    seekBar.setChangedByHand(false);
                }
                seekBar.setProgress((int) (seekBar.getMax() * vignette));
            } else if (vid == R.id.btn_fade) {
                // These modes have no field in updateModeValue, so the bar keeps its last position
                // and moving it changes no parameter, though each move still reaches
                // applyToningValue.
                currentMode = fadeMode;
            } else if (vid == R.id.btn_hightlight) {
                currentMode = highlightMode;
            } else if (vid == R.id.btn_tone) {
                currentMode = toneMode;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The controller comes from the host only when the host is a MediaFilterConfigActivity.
        // Any other host must call setController before onViewCreated, which uses it without a
        // null check.
        if (getSafeActivity() instanceof MediaFilterConfigActivity) {
            controller = (MediaParamController) getSafeActivity();
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_filter_config_layout, container, false);
        initViews();
        setupScaleListeners();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parameter is fetched now but copied into the fields inside post, which runs in a
        // later main-thread message.
        IMediaParamImp matchParam = controller.getCurrentMediaParam();
        seekBar.post(new Runnable() {
            @Override
            public void run() {
                if (null != matchParam) {
                    brightness = matchParam.getBrightness();
                    contrast = matchParam.getContrast();
                    saturation = matchParam.getSaturation();
                    sharpen = matchParam.getSharpen();
                    vignette = matchParam.getVignette();
                    whiteBalance = matchParam.getWhite();
                    vignetteId = matchParam.getVignetteId();

                    LogUtil.e(fragmentName, "mBrightness==>" + brightness + "mContrast==>" + contrast + "mSaturation==>" + saturation
                            + "mSharpen==>" + sharpen + "mVignette==>" + vignette + "mWhite==>" + whiteBalance + "vignettId==>" + vignetteId);
                    // Reset is offered when any loaded parameter is set, even if it equals its
                    // default.
                    resettable = (!Float.isNaN(brightness) || !Float.isNaN(contrast) || !Float.isNaN(saturation) || !Float.isNaN(sharpen)
                            || !Float.isNaN(whiteBalance) || !Float.isNaN(vignette));
                }

                // The seek bar stays hidden until a mode is chosen, and the icons reflect the
                // loaded values.
                seekBar.setVisibility(View.INVISIBLE);
                toningAllCheckBox.setChecked(false);
                updateResetIcons();
            }
        });
    }

    public void setController(MediaParamController controller) {
        this.controller = controller;
    }

    public interface ActionCallback {
        void onCancel();

        void onSure();
    }

    public void setActionCallback(ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    /**
     * A new baseline also clears the unsaved flag, so cancel closes without asking until the next
     * change.
     */
    public void setOriginalParam(IMediaParamImp param) {
        this.originalParam = param;
        hasUnsavedChanges = false;
    }

    public void backupParams() {
        // The clone is taken before resetAllValues clears the fields and pushes them to the
        // editor. resetAllValues marks changes as unsaved through applyToningValue, so the flag
        // from before the press is put back afterwards.
        backupParam = controller.getCurrentMediaParam().clone();
        boolean unsaved = hasUnsavedChanges;
        resetAllValues();
        hasUnsavedChanges = unsaved;
    }

    public void restoreBackup() {
        // Without a backup, the fields keep their reset values, and those are what gets committed.
        if (null != backupParam) {
            brightness = backupParam.getBrightness();
            contrast = backupParam.getContrast();
            saturation = backupParam.getSaturation();
            sharpen = backupParam.getSharpen();
            vignette = backupParam.getVignette();
            whiteBalance = backupParam.getWhite();;
            vignetteId = backupParam.getVignetteId();
        }
        // Moves the seek bar and icons back to the restored values, then commits them.
        // commitChanges leaves hasUnsavedChanges untouched.
        reselectCurrentMode();
        updateResetIcons();
        commitChanges();
    }

    /**
     * Confirming restores the baseline from setOriginalParam, or clears every parameter when there
     * is none, then calls onCancel and dismisses the dialog. The left button's listener does
     * nothing.
     */
    public void confirmDiscard() {
        DialogInterface.OnClickListener com =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != originalParam) {
                            brightness = originalParam.getBrightness();
                            contrast = originalParam.getContrast();
                            saturation = originalParam.getSaturation();
                            sharpen = originalParam.getSharpen();
                            vignette = originalParam.getVignette();
                            whiteBalance = originalParam.getWhite();
                            vignetteId = originalParam.getVignetteId();
                            // reselectCurrentMode moves the bar to the restored value before
                            // applyToningValue pushes the fields; the 0f goes only to the
                            // controller.
                            reselectCurrentMode();
                            applyToningValue(0f);
                        } else {
                            resetAllValues();
                        }
                        actionCallback.onCancel();
                        dialog.dismiss();
                    }
                };
        String s = context.getString(R.string.dialog_tips);
        String title = context.getString(R.string.cancel_all_changed);
        DialogInterface.OnClickListener leftButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        };
        DialogHelper.createDialog(context, s, title,
                context.getString(R.string.cancel), leftButtonListener,
                context.getString(R.string.sure), com,
                false, null).show();
    }

}
