/*
 * Builds a video-editing toolbar fragment that shows, hides, enables and spaces its buttons from a
 * UIConfiguration and a current mode, and forwards each button press to an EditActionListener. The
 * configuration arrives through the newInstance arguments and is read in onCreate. onViewCreated
 * binds the views, applies the stored mode and sets button enablement from flags the host set
 * beforehand. setMode picks one of three layouts (2 preview, 3 audio, 4 edit); each layout returns
 * how many rb_ items it counts as visible, and setMode spreads them across the screen width with
 * computed left padding. Cancel clicks and handleBack both leave any other mode by returning to
 * mode 2.
 */
package com.dordavia.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvaza.base.lib.ui.ExtButton;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dordavia.R;
import com.dordavia.manager.UIConfiguration;

public class VideoEditFragmentNew extends BaseFragment {

    /**
     * Each button field is assigned in bindPreviewButtons and used directly by the layout and
     * enablement methods, so those methods need the view to have been bound first.
     */
    private ExtButton trim;
    private ExtButton filter;
    private ExtButton effect;
    private ExtButton split;
    private ExtButton speed;
    private ExtButton duration;
    private ExtButton text;
    private ExtButton edit;
    private ExtButton transitionMenu;
    private ExtButton volume;
    private ExtButton soundEffect;
    private ExtButton copy;
    private ExtButton reverse;
    private ExtButton toning;
    private ExtButton sort;
    private ExtButton rotate;
    private ExtButton flipVertical;
    private ExtButton flipHorizontal;
    private ExtButton delete;
    private ExtButton alpha;
    private ExtButton replace;
    private ExtButton kadian;
    private ExtButton beauty;
    private ExtButton dgEffect;
    private TextView titleText;

    /**
     * Left padding in pixels that setMode gives each rb_ item; never negative, because setMode
     * clamps it at zero.
     */
    private int itemPadding;
    /**
     * True only after setMode(4). rb_cancel and handleBack clear it, and while it is true they
     * call listener.onCancel before returning to mode 2.
     */
    private boolean editing = false;
    private boolean multiSelect;
    private boolean textSelected;
    /**
     * Id of the last clicked view, or -1 when there is none. setMode resets it to -1 at its end,
     * so a click that changes mode leaves no selection.
     */
    private int selectedId = -1;
    /**
     * Set by the host before the view exists. onViewCreated consumes it once, resetting it to
     * false before entering edit mode.
     */
    private boolean pendingEdit = false;
    /**
     * Measured width of rb_word, cached by the first setMode call; 0 means not yet measured.
     */
    private int buttonWidth = 0;
    /**
     * When true, onViewCreated uses enableAllButtons instead of setButtonsEnabled.
     */
    private boolean simpleMode;
    /**
     * Cached so applyPreviewVisibility can reapply the enabled state to kadian after a layout
     * change.
     */
    private boolean kadianEnabled = false;
    private UIConfiguration config;
    private EditActionListener listener;
    /**
     * Current layout mode. The initial 2 makes the first setMode call from bindViews show the
     * preview layout, and handleBack treats any other value as a state to leave.
     */
    private int mode = 2;

    /**
     * One listener serves every clickable item; onItemClick routes by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onItemClick(v.getId());
        }
    };
    private boolean unusedFlag = false;
    /**
     * Last value passed to setTransitionEnabled; applyPreviewVisibility reapplies it to
     * transitionMenu while editing.
     */
    private boolean transitionEnabled = false;

    /**
     * Create the fragment through this method: onCreate reads the configuration back from the
     * "ui_config" argument and would fail if no arguments were set. UIConfiguration has to be
     * Parcelable for putParcelable.
     */
    public static VideoEditFragmentNew newInstance(UIConfiguration config) {
        VideoEditFragmentNew frag = new VideoEditFragmentNew();
        Bundle args = new Bundle();
        args.putParcelable("ui_config", config);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every layout method reads config, so it has to be loaded here before onViewCreated calls
        // bindViews.
        config = getArguments().getParcelable("ui_config");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in the inherited rootView field. attachToRoot is false because the fragment
        // manager adds the view to the container itself.
        rootView = inflater.inflate(R.layout.fragment_video_edit_new, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the inherited context reference after the base class has finished its teardown.
        context = null;
    }

    /**
     * Looks up every preview_ button into its field and attaches the shared click listener. This
     * has to run before any layout or enablement method, because those dereference the fields
     * directly.
     */
    private void bindPreviewButtons() {
        trim = (ExtButton) findView(R.id.preview_trim);
        filter = (ExtButton) findView(R.id.preview_filter);
        effect = (ExtButton) findView(R.id.preview_effect);
        split = (ExtButton) findView(R.id.preview_spilt);
        speed = (ExtButton) findView(R.id.preview_speed);
        duration = (ExtButton) findView(R.id.preview_duration);
        text = (ExtButton) findView(R.id.preview_text);
        edit = (ExtButton) findView(R.id.preview_edit);
        reverse = (ExtButton) findView(R.id.preview_reverse);
        transitionMenu = (ExtButton) findView(R.id.preview_transition_menu);
        copy = (ExtButton) findView(R.id.preview_copy);
        sort = (ExtButton) findView(R.id.preview_sort);
        toning = (ExtButton) findView(R.id.preview_toning);
        rotate = (ExtButton) findView(R.id.preview_rotate);
        flipVertical = (ExtButton) findView(R.id.preview_flip_vertical);
        flipHorizontal = (ExtButton) findView(R.id.preview_flip_horizontal);
        volume = (ExtButton) findView(R.id.preview_volume);
        delete = (ExtButton) findView(R.id.preview_delete);
        alpha = (ExtButton) findView(R.id.preview_alpha);
        replace = (ExtButton) findView(R.id.preview_replace);
        kadian = (ExtButton) findView(R.id.preview_kadian);
        beauty = (ExtButton) findView(R.id.preview_beauty);
        dgEffect = (ExtButton) findView(R.id.preview_dg_effect);
        soundEffect = (ExtButton) findView(R.id.preview_sound_effect);
        trim.setOnClickListener(clickListener);
        split.setOnClickListener(clickListener);
        speed.setOnClickListener(clickListener);
        duration.setOnClickListener(clickListener);
        text.setOnClickListener(clickListener);
        edit.setOnClickListener(clickListener);
        reverse.setOnClickListener(clickListener);
        transitionMenu.setOnClickListener(clickListener);
        filter.setOnClickListener(clickListener);
        copy.setOnClickListener(clickListener);
        toning.setOnClickListener(clickListener);
        effect.setOnClickListener(clickListener);
        sort.setOnClickListener(clickListener);
        rotate.setOnClickListener(clickListener);
        flipVertical.setOnClickListener(clickListener);
        flipHorizontal.setOnClickListener(clickListener);
        volume.setOnClickListener(clickListener);
        volume.setOnClickListener(clickListener);
        delete.setOnClickListener(clickListener);
        alpha.setOnClickListener(clickListener);
        replace.setOnClickListener(clickListener);
        kadian.setOnClickListener(clickListener);
        beauty.setOnClickListener(clickListener);
        dgEffect.setOnClickListener(clickListener);
        soundEffect.setOnClickListener(clickListener);
    }

    /**
     * Attaches the shared click listener to each rb_ item, binds the preview buttons, then applies
     * the stored mode. The order matters because the layouts in setMode touch the button fields
     * bound just before.
     */
    private void bindViews() {
        findView(R.id.rb_theme).setOnClickListener(clickListener);
        findView(R.id.rb_graffiti).setOnClickListener(clickListener);
        findView(R.id.rb_music).setOnClickListener(clickListener);
        findView(R.id.rb_volume).setOnClickListener(clickListener);
        findView(R.id.rb_audio).setOnClickListener(clickListener);
        findView(R.id.rb_word).setOnClickListener(clickListener);
        findView(R.id.rb_filter).setOnClickListener(clickListener);
        findView(R.id.rb_sticker).setOnClickListener(clickListener);
        findView(R.id.rb_effect).setOnClickListener(clickListener);
        findView(R.id.rb_collage).setOnClickListener(clickListener);
        findView(R.id.rb_mv).setOnClickListener(clickListener);
        findView(R.id.rb_osd).setOnClickListener(clickListener);
        findView(R.id.rb_background).setOnClickListener(clickListener);
        findView(R.id.preview_speed).setOnClickListener(clickListener);
        findView(R.id.rb_sound).setOnClickListener(clickListener);
        findView(R.id.rb_music_many).setOnClickListener(clickListener);
        findView(R.id.rb_voice).setOnClickListener(clickListener);
        findView(R.id.rb_cancel).setOnClickListener(clickListener);
        findView(R.id.rb_mosaic).setOnClickListener(clickListener);
        findView(R.id.rb_watermark).setOnClickListener(clickListener);

        bindPreviewButtons();
        setMode(mode);
    }

    /**
     * Every click is bracketed by listener.beginAction and listener.endAction, even for rb_theme
     * and unmatched ids, and selectedId records the id before dispatch. Some items share a
     * callback: preview_filter and rb_filter both call onFilter, preview_effect and rb_effect both
     * call onEffect, and preview_volume and rb_volume both call onVolume. The listener must be set
     * before the first click, because it is dereferenced at once.
     */
    private void onItemClick(int id) {
        listener.beginAction();
        selectedId = id;
        if (id == R.id.preview_toning) {
            listener.onToning();
        } else if (id == R.id.preview_filter) {
            listener.onFilter();
        } else if (id == R.id.preview_effect) {
            listener.onEffect();
        } else if (id == R.id.preview_spilt) {
            listener.onSplit();
        } else if (id == R.id.preview_edit) {
            listener.onEdit();
        } else if (id == R.id.preview_speed) {
            listener.onSpeed();
        } else if (id == R.id.preview_reverse) {
            listener.onReverse();
        } else if (id == R.id.preview_duration) {
            listener.onDuration();
        } else if (id == R.id.preview_text) {
            listener.onText();
        } else if (id == R.id.preview_trim) {
            listener.onTrim();
        } else if (id == R.id.preview_sort) {
            listener.onSort();
        } else if (id == R.id.preview_transition_menu) {
            listener.onTransition();
        } else if (id == R.id.preview_volume) {
            listener.onVolume();
        } else if (id == R.id.preview_copy) {
            listener.onCopy();
        } else if (id == R.id.preview_rotate) {
            listener.onRotate();
        } else if (id == R.id.preview_flip_vertical) {
            listener.onFlipVertical();
        } else if (id == R.id.preview_flip_horizontal) {
            listener.onFlipHorizontal();
        } else if (id == R.id.preview_delete) {
            listener.onDelete();
        } else if (id == R.id.preview_alpha) {
            listener.onAlpha();
        } else if (id == R.id.preview_replace) {
            listener.onReplace();
        } else if (id == R.id.preview_kadian) {
            listener.onKadian();
        } else if (id == R.id.preview_beauty) {
            listener.onBeauty();
        } else if (id == R.id.rb_graffiti) {
            listener.onGraffiti();
        } else if (id == R.id.rb_music) {
            listener.onMusic();
        } else if (id == R.id.rb_theme) {
            // theme has no action
        } else if (id == R.id.rb_mv) {
            listener.onMV();
        } else if (id == R.id.rb_background) {
            listener.onBackground();
        } else if (id == R.id.rb_audio) {
            listener.onAudio();
        } else if (id == R.id.rb_word) {
            listener.onWord();
        } else if (id == R.id.rb_osd) {
            listener.onOsd();
        } else if (id == R.id.rb_mosaic) {
            listener.onMosaic();
        } else if (id == R.id.rb_watermark) {
            listener.onWatermark();
        } else if (id == R.id.preview_dg_effect) {
            listener.onDgEffect();
        } else if (id == R.id.rb_collage) {
            listener.onCollage();
        } else if (id == R.id.rb_filter) {
            listener.onFilter();
        } else if (id == R.id.rb_sticker) {
            listener.onSticker();
        } else if (id == R.id.rb_effect) {
            listener.onEffect();
        } else if (id == R.id.rb_sound) {
            listener.onSound();
        } else if (id == R.id.rb_music_many) {
            listener.onMusicMany();
        } else if (id == R.id.rb_volume) {
            listener.onVolume();
        } else if (id == R.id.preview_sound_effect) {
            listener.onSoundEffect();
        } else if (id == R.id.rb_voice) {
            listener.onVoice();
        } else if (id == R.id.rb_cancel) {
            // onCancel fires only when an edit session is open. In either case the fragment leaves
            // edit state and returns to the preview layout, where setMode resets selectedId to -1.
            if (editing) {
                listener.onCancel();
            }
            editing = false;
            setMode(2);
        } else {
            // Unmatched ids are only logged; endAction still runs afterwards.
            Log.e(fragmentName, "onCheckItem: other ");
        }
        listener.endAction();
    }

    /**
     * Sets a fixed set of preview-button visibilities, then shows the rb_ items the configuration
     * allows and counts them for the spacing in setMode. rb_background and rb_mosaic are always
     * shown and counted. Example: enableMV true and every hide flag false give 11, namely mv,
     * word, filter, sticker, collage, effect, graffiti, voice, background, mosaic and watermark.
     */
    private int applyPreviewLayout() {
        int visibleCount = 0;
        filter.setVisibility(View.GONE);
        effect.setVisibility(View.GONE);
        toning.setVisibility(View.GONE);
        speed.setVisibility(View.VISIBLE);
        edit.setVisibility(View.VISIBLE);
        trim.setVisibility(View.VISIBLE);
        split.setVisibility(View.VISIBLE);
        reverse.setVisibility(View.GONE);
        copy.setVisibility(View.VISIBLE);
        sort.setVisibility(View.VISIBLE);
        volume.setVisibility(View.VISIBLE);
        rotate.setVisibility(View.VISIBLE);
        flipVertical.setVisibility(View.GONE);
        flipHorizontal.setVisibility(View.GONE);
        text.setVisibility(View.GONE);
        transitionMenu.setVisibility(View.GONE);
        soundEffect.setVisibility(View.GONE);
        delete.setVisibility(View.GONE);
        alpha.setVisibility(View.GONE);
        replace.setVisibility(View.GONE);
        kadian.setVisibility(View.GONE);
        dgEffect.setVisibility(View.VISIBLE);
        beauty.setVisibility(View.VISIBLE);
        delete.setVisibility(View.VISIBLE);
        setViewShown(R.id.preview_edit, true);
        setViewShown(R.id.preview_copy, true);
        setViewShown(R.id.preview_volume, true);
        setViewShown(R.id.rb_mosaic, true);
        setViewShown(R.id.rb_music, false);
        setViewShown(R.id.rb_background, false);
        setViewShown(R.id.rb_audio, false);
        setViewShown(R.id.rb_sound, false);
        setViewShown(R.id.rb_music_many, false);
        setViewShown(R.id.rb_volume, false);
        setViewShown(R.id.rb_cancel, false);

        if (config.enableMV) {
            visibleCount++;
        }
        setViewShown(R.id.rb_mv, config.enableMV);
        if (!config.isHideTitling()) {
            visibleCount++;
        }
        setViewShown(R.id.rb_word, !config.isHideTitling());
        if (!config.isHideFilter()) {
            visibleCount++;
        }
        setViewShown(R.id.rb_filter, !config.isHideFilter());
        if (!config.isHideSpecialEffects()) {
            visibleCount++;
        }
        setViewShown(R.id.rb_sticker, !config.isHideSpecialEffects());
        if (!config.isHideCollage()) {
            visibleCount++;
        }
        setViewShown(R.id.rb_collage, !config.isHideCollage());
        if (!config.isHideEffects()) {
            visibleCount++;
        }
        setViewShown(R.id.rb_effect, !config.isHideEffects());
        if (!config.isHideGraffiti()) {
            visibleCount++;
        }
        setViewShown(R.id.rb_graffiti, !config.isHideGraffiti());
        // In this layout rb_voice follows the isHideMusicMany flag, and that same flag decides
        // whether it is counted.
        setViewShown(R.id.rb_voice, !config.isHideMusicMany());
        if (!config.isHideMusicMany()) {
            visibleCount++;
        }
        // Shown and counted whatever the configuration says; this later call decides over the hide
        // at the start of the method.
        setViewShown(R.id.rb_background, true);
        visibleCount++;
        setViewShown(R.id.rb_mosaic, true);
        visibleCount++;
        setViewShown(R.id.rb_watermark, !config.isHideDewatermark());
        if (!config.isHideDewatermark()) {
            visibleCount++;
        }
        return visibleCount;
    }

    /**
     * Hides the editing and preview items and shows only the audio rb_ items the configuration
     * allows, plus rb_cancel. The final +1 counts rb_cancel. Example: dubbing not hidden with
     * voiceLayoutTpye 1 and the sound track shown, while sound, multi-music and volume are hidden,
     * gives 2 + 1 = 3.
     */
    private int applyAudioLayout() {
        setViewShown(R.id.rb_graffiti, false);
        setViewShown(R.id.rb_effect, false);
        setViewShown(R.id.rb_mv, false);
        setViewShown(R.id.rb_word, false);
        setViewShown(R.id.rb_filter, false);
        setViewShown(R.id.rb_sticker, false);
        setViewShown(R.id.rb_osd, false);
        setViewShown(R.id.rb_voice, false);
        setViewShown(R.id.rb_watermark, false);
        setViewShown(R.id.rb_collage, false);
        setViewShown(R.id.rb_background, false);
        setViewShown(R.id.preview_trim, false);
        setViewShown(R.id.preview_toning, false);
        setViewShown(R.id.preview_speed, false);
        setViewShown(R.id.preview_spilt, false);
        setViewShown(R.id.preview_beauty, false);
        setViewShown(R.id.preview_dg_effect, false);
        setViewShown(R.id.preview_rotate, false);
        setViewShown(R.id.preview_sort, false);
        setViewShown(R.id.preview_delete, false);
        setViewShown(R.id.preview_edit, false);
        setViewShown(R.id.preview_copy, false);
        setViewShown(R.id.preview_volume, false);
        setViewShown(R.id.rb_mosaic, false);
        int visibleCount = 0;
        dgEffect.setVisibility(View.GONE);
        // rb_audio is shown and counted only when dubbing is not hidden and voiceLayoutTpye is
        // anything but 2; the two other cases hide it without counting it.
        if (config.isHideDubbing()) {
            setViewShown(R.id.rb_audio, false);
        } else if (config.voiceLayoutTpye != 2) {
            setViewShown(R.id.rb_audio, true);
            visibleCount++;
        } else {
            setViewShown(R.id.rb_audio, false);
        }
        if (!config.isHideSoundTrack()) {
            visibleCount++;
        }
        setViewShown(R.id.rb_music, !config.isHideSoundTrack());
        if (!config.isHideSound()) {
            visibleCount++;
        }
        setViewShown(R.id.rb_sound, !config.isHideSound());
        if (!config.isHideMusicMany()) {
            visibleCount++;
        }
        setViewShown(R.id.rb_music_many, !config.isHideMusicMany());
        if (!config.isHideVolume()) {
            visibleCount++;
        }
        setViewShown(R.id.rb_volume, !config.isHideVolume());
        setViewShown(R.id.rb_cancel, true);
        return visibleCount+1;
    }

    /**
     * Sets the preview-button visibility for edit mode, mostly from the per-button hide flags.
     * trim, duration, effect, toning and transitionMenu are always hidden, while delete, alpha,
     * replace, kadian, beauty and dgEffect are always shown.
     */
    private void applyPreviewVisibility() {
        filter.setVisibility(config.isHideFilter() ? View.GONE : View.VISIBLE);
        effect.setVisibility(View.GONE);
        toning.setVisibility(View.GONE);
        speed.setVisibility(config.isHideSpeed() ? View.GONE : View.VISIBLE);
        edit.setVisibility(config.isHideEdit() ? View.GONE : View.VISIBLE);
        trim.setVisibility(View.GONE);
        split.setVisibility(config.isHideSplit() ? View.GONE : View.VISIBLE);
        reverse.setVisibility(config.isHideReverse() ? View.GONE : View.VISIBLE);
        copy.setVisibility(config.isHideCopy() ? View.GONE : View.VISIBLE);
        sort.setVisibility(config.isHideSort() ? View.GONE : View.VISIBLE);
        volume.setVisibility(config.isHideEditVolume() ? View.GONE : View.VISIBLE);
        soundEffect.setVisibility(config.isHideSoundEffect() ? View.GONE : View.VISIBLE);
        rotate.setVisibility(config.isHideRotate() ? View.GONE : View.VISIBLE);
        flipVertical.setVisibility(config.isHideFlipVertical() ? View.GONE : View.VISIBLE);
        flipHorizontal.setVisibility(config.isHideFlipHorizontal() ? View.GONE : View.VISIBLE);
        duration.setVisibility(View.GONE);
        text.setVisibility(config.isHideText() ? View.GONE : View.VISIBLE);
        transitionMenu.setVisibility(View.GONE);
        // Reapplies the cached transition state only during an edit session. setMode(4) sets
        // editing before reaching here, so on the edit path this always runs.
        if (editing) {
            transitionMenu.setEnabled(transitionEnabled);
        }
        delete.setVisibility(View.VISIBLE);
        alpha.setVisibility(View.VISIBLE);
        replace.setVisibility(View.VISIBLE);
        kadian.setVisibility(View.VISIBLE);
        beauty.setVisibility(View.VISIBLE);
        delete.setVisibility(View.VISIBLE);
        // Restores the state cached by setKadianEnabled, which may have been set before the view
        // existed.
        kadian.setEnabled(kadianEnabled);
        dgEffect.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the edit-mode preview buttons and hides every rb_ item except rb_cancel. It returns 1
     * because only rb_cancel counts toward the spacing in setMode.
     */
    private int applyEditLayout() {
        applyPreviewVisibility();
        setViewShown(R.id.rb_graffiti, false);
        setViewShown(R.id.rb_effect, false);
        setViewShown(R.id.rb_mv, false);
        setViewShown(R.id.rb_word, false);
        setViewShown(R.id.rb_filter, false);
        setViewShown(R.id.rb_sticker, false);
        setViewShown(R.id.rb_osd, false);
        setViewShown(R.id.rb_background, false);
        setViewShown(R.id.rb_voice, false);
        setViewShown(R.id.rb_watermark, false);
        setViewShown(R.id.rb_collage, false);
        setViewShown(R.id.rb_mosaic, false);
        setViewShown(R.id.rb_audio, false);
        setViewShown(R.id.rb_music, false);
        setViewShown(R.id.rb_sound, false);
        setViewShown(R.id.rb_music_many, false);
        setViewShown(R.id.rb_volume, false);
        setViewShown(R.id.rb_cancel, true);
        return 1;
    }

    /**
     * Returns -1 after any setMode or clearSelection call. Otherwise it returns the id of the last
     * clicked view or the value given to setSelectedId.
     */
    public int getSelectedId() {
        return selectedId;
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * Lets the listener prepare before switching to mode 4, which sets editing to true; the
     * listener must already be set.
     */
    public void onStartEdit() {
        listener.prepareEdit();
        setMode(4);
    }

    /**
     * onViewCreated passes the multiSelect flag as enable. trim, split and speed end up enabled in
     * both branches. Whether a text item is selected decides the rest: text is enabled only when
     * one is selected, while duration, filter, edit, toning, rotate, both flips and replace are
     * enabled only when none is. volume and dgEffect are always enabled, and soundEffect and
     * reverse are always disabled.
     */
    public void setButtonsEnabled(boolean textSelected, boolean enable) {
        if (enable) {
            speed.setEnabled(true);
            trim.setEnabled(true);
            split.setEnabled(true);
            duration.setEnabled(false);
        } else {
            trim.setEnabled(true);
            split.setEnabled(true);
            speed.setEnabled(true);
        }
        text.setEnabled(textSelected);
        duration.setEnabled(!textSelected);
        filter.setEnabled(!textSelected);
        edit.setEnabled(!textSelected);
        toning.setEnabled(!textSelected);
        rotate.setEnabled(!textSelected);
        flipVertical.setEnabled(!textSelected);
        flipHorizontal.setEnabled(!textSelected);
        replace.setEnabled(!textSelected);
        volume.setEnabled(true);
        soundEffect.setEnabled(false);
        reverse.setEnabled(false);
        dgEffect.setEnabled(true);
    }

    /**
     * Used in simple mode. It enables most preview buttons but keeps toning, duration and text
     * disabled, and it reapplies the speed button's visibility from the configuration.
     */
    public void enableAllButtons() {
        speed.setEnabled(true);
        trim.setEnabled(true);
        split.setEnabled(true);
        volume.setEnabled(true);
        soundEffect.setEnabled(true);
        reverse.setEnabled(true);
        filter.setEnabled(true);
        edit.setEnabled(true);
        toning.setEnabled(false);
        rotate.setEnabled(true);
        flipVertical.setEnabled(true);
        flipHorizontal.setEnabled(true);
        replace.setEnabled(true);
        dgEffect.setEnabled(true);
        duration.setEnabled(false);
        text.setEnabled(false);
        speed.setVisibility(config.isHideSpeed() ? View.GONE : View.VISIBLE);
    }

    public void clearSelection() {
        selectedId = -1;
    }

    /**
     * Applies the layout for mode 2, 3 or 4 and spaces the counted rb_ items evenly across the
     * screen width. Any other value changes no visibility and leaves visibleCount at 0, so the
     * padding is computed for zero items. It needs config and the bound buttons, so it can only
     * run after bindViews.
     */
    public void setMode(int mode) {
        int visibleCount = 0;
        this.mode = mode;

        switch (mode) {
            case 2:
                visibleCount = applyPreviewLayout();
                break;
            case 3:
                visibleCount = applyAudioLayout();
                break;
            case 4:
                // editing is set before the layout is applied so that applyPreviewVisibility sees
                // it.
                editing = true;
                visibleCount = applyEditLayout();
                break;
        }
        // Measures rb_word with unspecified specs to get its natural width, which then stands for
        // the width of every counted item.
        findView(R.id.rb_word).measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        // Only the first measurement is kept; later calls reuse it.
        if (buttonWidth == 0) {
            buttonWidth = findView(R.id.rb_word).getMeasuredWidth();
        }
        // Example: a 1080-pixel screen, buttonWidth 120 and 5 items leave 1080 - 600 = 480 pixels.
        // If dpToPixel(15) returns 45, the padding is (480 - 45 * 6) / 6 = 35 with integer
        // division.
        int availableWidth = CoreUtils.getMetrics().widthPixels - buttonWidth
                * visibleCount;
        itemPadding = (availableWidth - CoreUtils.dpToPixel(15) * (visibleCount + 1))
                / (visibleCount + 1);//自适应间隔padding
        // Too many items for the width make the result negative, and clamping gives a left padding
        // of 0 instead.
        itemPadding = Math.max(0, itemPadding);
        // Only the left padding changes. rb_voice, rb_mosaic, rb_watermark and rb_cancel are not
        // in this list and keep the padding they already have.
        findView(R.id.rb_graffiti).setPadding(itemPadding, 0, 0, 0);
        findView(R.id.rb_word).setPadding(itemPadding, 0, 0, 0);
        findView(R.id.rb_filter).setPadding(itemPadding, 0, 0, 0);
        findView(R.id.rb_sticker).setPadding(itemPadding, 0, 0, 0);
        findView(R.id.rb_effect).setPadding(itemPadding, 0, 0, 0);
        findView(R.id.rb_music).setPadding(itemPadding, 0, 0, 0);
        findView(R.id.rb_osd).setPadding(itemPadding, 0, 0, 0);
        findView(R.id.rb_audio).setPadding(itemPadding, 0, 0, 0);
        findView(R.id.rb_mv).setPadding(itemPadding, 0, 0, 0);
        findView(R.id.rb_collage).setPadding(itemPadding, 0, 0, 0);
        findView(R.id.rb_background).setPadding(itemPadding, 0, 0, 0);
        findView(R.id.rb_sound).setPadding(itemPadding, 0, 0, 0);
        findView(R.id.rb_music_many).setPadding(itemPadding, 0, 0, 0);
        findView(R.id.rb_volume).setPadding(itemPadding, 0, 0, 0);
        // Every mode change ends with no selection.
        clearSelection();
    }

    public void setSelectedId(int id) {
        selectedId = id;
    }

    public void setPendingEdit(boolean enter) {
        this.pendingEdit = enter;
    }

    public void setTextSelected(boolean textSelected) {
        this.textSelected = textSelected;
    }

    /**
     * Caches the flag and applies it at once. It dereferences transitionMenu directly, so the
     * views must already be bound.
     */
    public void setTransitionEnabled(boolean enabled) {
        transitionEnabled = enabled;
        transitionMenu.setEnabled(enabled);
    }

    /**
     * Can be called before the view exists: the flag is cached and applyPreviewVisibility applies
     * it once kadian is bound.
     */
    public void setKadianEnabled(boolean enabled) {
        kadianEnabled = enabled;
        if (kadian != null) {
            kadian.setEnabled(enabled);
        }
    }

    /**
     * Must be called before any click, and before the view is created when pendingEdit is set,
     * because onItemClick and the pending-edit path in onViewCreated use the listener without a
     * null check.
     */
    public void setListener(EditActionListener listener) {
        this.listener = listener;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /**
     * Does nothing while titleText is null.
     */
    public void setTitle(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    /**
     * Applies the flags the host set before the view existed (simpleMode, textSelected,
     * multiSelect, pendingEdit), after bindViews has bound all buttons and applied the stored
     * mode.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        if (listener != null) {
            setTitle(listener.getTitle());
        }
        if (simpleMode) {
            enableAllButtons();
        } else {
            setButtonsEnabled(textSelected, multiSelect);
        }

        // A pending edit is started inside beginAction and endAction, like a click. The flag is
        // cleared first, so a later onViewCreated on the same instance does not start it again.
        if (pendingEdit) {
            pendingEdit = false;
            listener.beginAction();
            onStartEdit();
            listener.endAction();
        }
    }

    public void setSimpleMode(boolean simpleMode) {
        this.simpleMode = simpleMode;
    }

    /**
     * In any mode other than 2, back returns to the preview layout, calling onCancel first only
     * while editing, and returns -1 without consulting the base class. In mode 2 the base class
     * decides.
     */
    @Override
    public int handleBack() {
        if (mode != 2) {
            if (editing) {
                listener.onCancel();
            }
            editing = false;
            setMode(2);
            return -1;
        } else {
            return super.handleBack();
        }
    }

    /**
     * Receives every action from the fragment. beginAction and endAction bracket each click
     * dispatch and the start of a pending edit. getTitle is read once in onViewCreated,
     * prepareEdit runs before edit mode is entered, and onCancel runs only when an open edit is
     * left through rb_cancel or back.
     */
    public interface EditActionListener {
        String getTitle();
        void beginAction();
        void endAction();

        void prepareEdit();

        void onCancel();

        void onToning();

        void onFilter();

        void onMusic();

        void onRotate();

        void onReverse();

        void onFlipVertical();

        void onFlipHorizontal();

        void onReplace();

        void onEdit();

        void onSticker();

        void onTrim();

        void onBackground();

        void onAlpha();

        void onSpeed();

        void onVolume();

        void onText();

        void onBeauty();

        void onCopy();

        void onMosaic();

        void onTransition();

        void onWatermark();

        void onEffect();

        void onKadian();

        void onDgEffect();

        void onAudio();

        void onWord();

        void onOsd();

        void onDelete();

        void onMusicMany();

        void onSound();

        void onCollage();

        void onDuration();

        void onSplit();

        void onSoundEffect();

        void onGraffiti();

        void onSort();

        void onVoice();

        void onMV();
    }
}
