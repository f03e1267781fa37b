/*
 * Drives a text-style panel in which radio tabs choose which property the shared colour palette,
 * "none" button and seek bar edit: text colour, stroke, shadow, label colour or alpha. Every edit
 * updates a field and, when a listener is set, calls TextStyleListener with the new value. Stroke
 * width and shadow radius are held as 0..1 seek-bar fractions and are multiplied by 5 and 10 when
 * reported, and their setters divide by the same factors. Five presets are built in the
 * constructor. Applying one notifies the listener once and then copies the preset's values into
 * the fields without further calls.
 */
package com.dordavia.fragment.host;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordavia.R;
import com.dordavia.adapter.ColorPalatteAdapter;
import com.dordavia.listener.OnItemClickListener;

import java.util.ArrayList;

public class TextStylePanel implements View.OnClickListener {
    private TextStyleListener listener;
    private View rootView;
    private Context context;
    private RadioGroup menuGroup;
    /**
     * Holds the tab last handled by onMenuChecked, which uses it to drop a repeated callback for
     * the same tab.
     */
    private int checkedId;
    private RadioButton rbText;
    private RadioButton rbStroke;
    private RadioButton rbShadow;
    private RadioButton rbLabel;
    private RadioButton rbAlpha;
    private LinearLayout presetLayout;
    private LinearLayout colorLayout;
    private ImageView noneColorButton;
    private LinearLayout seekBarLayout;
    private RecyclerView colorRecycler;
    private ColorPalatteAdapter colorAdapter;
    /**
     * The value 0 does two jobs: it is the text-colour mode, and in the presets it serves as a
     * colour value of 0 for stroke, shadow and label.
     */
    private final int colorNone = 0;
    private final int modeStroke = 1;
    private final int modeShadow = 2;
    private final int modeLabel = 3;
    private final int modeAlpha = 4;
    /**
     * Decides which field the palette, the none button and the seek bar write. The palette and the
     * none button ignore modeAlpha, and the seek bar ignores colorNone and modeLabel.
     */
    private int mode = colorNone;
    private TextView boldButton;
    private TextView italicButton;
    private boolean bold = false;
    private boolean italic = false;
    private TextView barValueText;
    private SeekBar seekBar;
    private Drawable promptPoint;
    private ArrayList<Preset> presets;
    private int textColor;
    /**
     * Held as a fraction, progress / 100, and reported multiplied by strokeScale. Example:
     * progress 40 gives .4, which is reported as 2.0.
     */
    private float strokeWidth;
    private int strokeScale = 5;
    private int shadowScale = 10;
    private int strokeColor;
    private int shadowColor;
    /**
     * Held as a fraction, like strokeWidth, and reported multiplied by shadowScale. Example:
     * progress 30 gives .3, which is reported as 3.0.
     */
    private float shadowRadius;
    private int labelColor;
    /**
     * Held as a 0..1 fraction and reported without scaling.
     */
    private float alpha;

    /**
     * Expects the panel to contain every id looked up below. No listener is set here, so until
     * setListener is called, edits change only the fields and presets do nothing.
     */
    public TextStylePanel(Context context, View panel) {
        this.context = context;
        this.rootView = panel;
        promptPoint = context.getResources().getDrawable(R.drawable.prompt_point_white);
        // setCompoundDrawables draws a drawable at its own bounds, so the bounds are fixed here to
        // its minimum size.
        promptPoint.setBounds(0, 0, promptPoint.getMinimumWidth(), promptPoint.getMinimumHeight());
        menuGroup = (RadioGroup) panel.findViewById(R.id.rg_menu);
        rbText = (RadioButton) panel.findViewById(R.id.rb_text);
        rbStroke = (RadioButton) panel.findViewById(R.id.rb_stroke);
        rbShadow = (RadioButton) panel.findViewById(R.id.rb_shadow);
        rbLabel = (RadioButton) panel.findViewById(R.id.rb_label);
        rbAlpha = (RadioButton) panel.findViewById(R.id.rb_alpha);
        rbText.setOnClickListener(this);
        rbStroke.setOnClickListener(this);
        rbShadow.setOnClickListener(this);
        rbLabel.setOnClickListener(this);
        rbAlpha.setOnClickListener(this);
        // The text tab is checked before the group listener is attached below, so onMenuChecked
        // does not run for the starting tab. Setting checkedId to match also makes a first tap on
        // the text tab a no-op.
        rbText.setChecked(true);
        checkedId = R.id.rb_text;

        menuGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onMenuChecked(checkedId);
            }

        });
        presetLayout = (LinearLayout) panel.findViewById(R.id.ll_preset);
        colorLayout = (LinearLayout) panel.findViewById(R.id.ll_color);
        noneColorButton = (ImageView) panel.findViewById(R.id.btn_color_none);
        // Sets the colour for the current mode to 0 and reports it. Stroke and shadow report their
        // current scaled width or radius along with it, and alpha mode does nothing.
        noneColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == colorNone) {
                    textColor = 0;
                    if (listener != null) {
                        listener.onTextColorChanged(textColor);
                    }
                } else if (mode == modeStroke) {
                    strokeColor = 0;
                    if (listener != null) {
                        listener.onStrokeChanged(strokeColor, strokeWidth * strokeScale);
                    }
                } else if (mode == modeShadow) {
                    shadowColor = 0;
                    if (listener != null) {
                        listener.onShadowChanged(shadowColor, shadowRadius * shadowScale);
                    }
                } else if (mode == modeLabel) {
                    labelColor = 0;
                    if (listener != null) {
                        listener.onLabelColorChanged(labelColor);
                    }
                }
            }
        });
        // Buttons 1 to 5 map to preset list entries 0 to 4 through the index - 1 in applyPreset.
        panel.findViewById(R.id.btn_preset_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyPreset(1);
            }
        });
        panel.findViewById(R.id.btn_preset_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyPreset(2);
            }
        });
        panel.findViewById(R.id.btn_preset_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyPreset(3);
            }
        });
        panel.findViewById(R.id.btn_preset_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyPreset(4);
            }
        });
        panel.findViewById(R.id.btn_preset_5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyPreset(5);
            }
        });
        boldButton = (TextView) panel.findViewById(R.id.btn_bold);
        italicButton = (TextView) panel.findViewById(R.id.btn_italic);
        boldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the flag and colours the button orange when it is on and white when it
                // is off, then reports the change.
                bold = !bold;
                boldButton.setTextColor(ContextCompat.getColor(TextStylePanel.this.context, bold ? R.color.main_orange : R.color.white));
                if (listener != null) {
                    listener.onBoldChanged(bold);
                }
            }
        });
        italicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                italic = !italic;
                italicButton.setTextColor(ContextCompat.getColor(TextStylePanel.this.context, italic ? R.color.main_orange : R.color.white));
                if (listener != null) {
                    listener.onItalicChanged(italic);
                }
            }
        });
        seekBarLayout = (LinearLayout) panel.findViewById(R.id.ll_seekbar);
        barValueText = (TextView) panel.findViewById(R.id.tv_bar_value);
        seekBar = (SeekBar) panel.findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The percentage label updates on every change, including setProgress calls from
                // onMenuChecked, but the listener is called only for user drags.
                barValueText.setText(progress + "%");
                if (fromUser) {
                    float value = progress / 100f;
                    if (mode == modeStroke) {
                        strokeWidth = value;
                        // keep the stroke width above zero
                        strokeWidth = strokeWidth == 0 ? .0001f : strokeWidth;
                        if (listener != null) {
                            // Progress 0 is therefore reported as .0001 × 5 = .0005.
                            listener.onStrokeChanged(strokeColor, strokeWidth * strokeScale);
                        }
                    } else if (mode == modeShadow) {
                        // Unlike stroke, a shadow radius of 0 is stored and reported as 0.
                        shadowRadius = value;
                        if (listener != null) {
                            listener.onShadowChanged(shadowColor, shadowRadius * shadowScale);
                        }
                    } else if (mode == modeAlpha) {
                        alpha = value;
                        if (listener != null) {
                            listener.onAlphaChanged(alpha);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        colorRecycler = (RecyclerView) panel.findViewById(R.id.mRvColourPalate);
        colorAdapter = new ColorPalatteAdapter(context);
        colorAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object object) {
                // The adapter position indexes the adapter's static colour list directly.
                int color = ColorPalatteAdapter.colors.get(position);
                // The colour goes to the field for the current mode, and the matching listener
                // call reports it; stroke and shadow send their current scaled size with it.
                if (mode == colorNone) {
                    textColor = color;
                    if (listener != null) {
                        listener.onTextColorChanged(textColor);
                    }
                } else if (mode == modeStroke) {
                    strokeColor = color;
                    if (listener != null) {
                        listener.onStrokeChanged(strokeColor, strokeWidth * strokeScale);
                    }
                } else if (mode == modeShadow) {
                    shadowColor = color;
                    if (listener != null) {
                        listener.onShadowChanged(shadowColor, shadowRadius * shadowScale);
                    }
                } else if (mode == modeLabel) {
                    labelColor = color;
                    if (listener != null) {
                        listener.onLabelColorChanged(labelColor);
                    }
                }
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorRecycler.setLayoutManager(linearLayoutManager);
        colorRecycler.setAdapter(colorAdapter);
        int black = 0xff000000;
        int white = 0xFFFFFFFF;
        int PERIOD_COLOR = 0xFFFF0016;
        int clickAudioTrackColor = 0xFFFEE969;
        int timeLineTransitionColor = 0xFF17B49F;
        presets = new ArrayList<>();
        // Arguments in order are text colour, stroke colour, stroke width, shadow colour, shadow
        // radius, label colour, alpha, bold and italic. Widths and radii are given at the reported
        // scale, so this preset's stroke width of 2 is stored by setStrokeWidth as 2 / 5 = .4, and
        // the stroke tab then shows 40%. Every preset has alpha 1, no shadow and neither bold nor
        // italic.
        presets.add(new Preset(white, colorNone, .0f, colorNone, .0f, colorNone, 1, false, false));
        presets.add(new Preset(black, white, 2f, colorNone, .0f, colorNone, 1, false, false));
        presets.add(new Preset(white, PERIOD_COLOR, 2f, colorNone, .0f, colorNone, 1, false, false));
        presets.add(new Preset(black, colorNone, .0f, colorNone, .0f, clickAudioTrackColor, 1, false, false));
        presets.add(new Preset(timeLineTransitionColor, colorNone, .0f, colorNone, .0f, white, 1, false, false));
    }

    /**
     * Takes a 1-based index, and an index out of range is ignored. With no listener it returns
     * before touching any field. Otherwise the listener receives the whole preset first, and the
     * setters that follow store values without notifying it again. Only the bold and italic
     * setters also recolour their buttons.
     */
    private void applyPreset(int index) {
        if (index > 0 && index <= presets.size()) {
            if (listener == null) {
                return;
            }
            Preset preset = presets.get(index - 1);
            listener.onPresetApplied(preset);
            setTextColor(preset.getTextColor());
            setStrokeColor(preset.getStrokeColor());
            setStrokeWidth(preset.getStrokeWidth());
            setShadowColor(preset.getShadowColor());
            setShadowRadius(preset.getShadowRadius());
            setLabelColor(preset.getLabelColor());
            setAlpha(preset.alpha);
            setBold(preset.isBold());
            setItalic(preset.isItalic());
        }

    }

    /**
     * The id is stored before the setChecked calls below, so any callback they raise for this same
     * tab returns at the check above.
     */
    private void onMenuChecked(int checkedId) {
        if (this.checkedId == checkedId) {
            return;
        } else {
            this.checkedId = checkedId;
        }

        // All tabs are reset before one is chosen, so at most one of them stays checked.
        rbText.setChecked(false);
        rbStroke.setChecked(false);
        rbShadow.setChecked(false);
        rbLabel.setChecked(false);
        rbAlpha.setChecked(false);
        rbText.setCompoundDrawables(null, null, null, null);
        rbStroke.setCompoundDrawables(null, null, null, null);
        rbShadow.setCompoundDrawables(null, null, null, null);
        rbLabel.setCompoundDrawables(null, null, null, null);
        rbAlpha.setCompoundDrawables(null, null, null, null);

        // Layouts per tab: text shows colour and presets, stroke and shadow show colour and seek
        // bar, label shows colour only, and alpha shows the seek bar only.
        colorLayout.setVisibility(View.GONE);
        presetLayout.setVisibility(View.GONE);
        seekBarLayout.setVisibility(View.GONE);
        if (checkedId == R.id.rb_text) {
            mode = colorNone;
            colorLayout.setVisibility(View.VISIBLE);
            presetLayout.setVisibility(View.VISIBLE);
            rbText.setChecked(true);

        } else if (checkedId == R.id.rb_stroke) {
            mode = modeStroke;
            colorLayout.setVisibility(View.VISIBLE);
            seekBarLayout.setVisibility(View.VISIBLE);
            // Restores the bar from the stored fraction, so .4 becomes progress 40; the int cast
            // truncates, so .0001 becomes 0. Because this change is not from the user, the bar's
            // listener only updates the label.
            seekBar.setProgress((int) (strokeWidth * 100));
            rbStroke.setChecked(true);
        } else if (checkedId == R.id.rb_shadow) {
            mode = modeShadow;
            colorLayout.setVisibility(View.VISIBLE);
            seekBarLayout.setVisibility(View.VISIBLE);
            seekBar.setProgress((int) (shadowRadius * 100));
            rbShadow.setChecked(true);
        } else if (checkedId == R.id.rb_label) {
            mode = modeLabel;
            colorLayout.setVisibility(View.VISIBLE);
            rbLabel.setChecked(true);
        } else if (checkedId == R.id.rb_alpha) {
            mode = modeAlpha;
            seekBarLayout.setVisibility(View.VISIBLE);
            seekBar.setProgress((int) (alpha * 100));
            rbAlpha.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The plain setters store a value without notifying the listener or moving the seek bar, which
     * picks up the value the next time its tab is chosen.
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        boldButton.setTextColor(ContextCompat.getColor(TextStylePanel.this.context, bold ? R.color.main_orange : R.color.white));
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
        italicButton.setTextColor(ContextCompat.getColor(TextStylePanel.this.context, italic ? R.color.main_orange : R.color.white));
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
    }

    public void setListener(TextStyleListener listener) {
        this.listener = listener;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    /**
     * Takes the reported scale and stores a fraction, so 3 becomes 3 / 10 = .3.
     */
    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius / shadowScale;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    /**
     * Takes the reported scale and stores a fraction, so 2 becomes 2 / 5 = .4.
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth / strokeScale;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * The panel calls onLabelColorChanged, onAlphaChanged and onPresetApplied, and each of them
     * forwards by default to the alias below it. An implementer may therefore override either name
     * of each pair, and the other five methods must be implemented.
     */
    public interface TextStyleListener {
        void onTextColorChanged(int textColor);

        void onStrokeChanged(int strokeColor, float strokeWidth);

        void onShadowChanged(int shadowColor, float shadowRadius);

        /**
         * If this method is overridden, onBackgroundChanged runs only when the override calls it.
         */
        default void onLabelColorChanged(int labelColor) {
            onBackgroundChanged(labelColor);
        }

        /** Same call as onLabelColorChanged. */
        default void onBackgroundChanged(int labelColor) {
        }

        default void onAlphaChanged(float alpha) {
            onTextAlphaChanged(alpha);
        }

        /** Same call as onAlphaChanged. */
        default void onTextAlphaChanged(float alpha) {
        }

        void onBoldChanged(boolean bold);

        void onItalicChanged(boolean italic);

        default void onPresetApplied(Preset preset) {
            onPresetSelected(preset);
        }

        /** Same call as onPresetApplied. */
        default void onPresetSelected(Preset preset) {
        }
    }

    /**
     * An inner, non-static class, so each Preset belongs to a panel. Its values are fixed at
     * construction and held at the reported scale, such as a stroke width of 2 rather than .4.
     */
    public class Preset {
        private int textColor;
        private int strokeColor;
        private float strokeWidth;
        private int shadowColor;
        private float shadowRadius;
        private int labelColor;
        private float alpha;
        private boolean bold;
        private boolean italic;

        public Preset(int textColor, int strokeColor, float strokeWidth, int shadowColor, float shadowRadius, int labelColor, float alpha, boolean bold, boolean italic) {
            this.textColor = textColor;
            this.strokeColor = strokeColor;
            this.strokeWidth = strokeWidth;
            this.shadowColor = shadowColor;
            this.shadowRadius = shadowRadius;
            this.labelColor = labelColor;
            this.alpha = alpha;
            this.bold = bold;
            this.italic = italic;
        }

        public float getAlpha() {
            return alpha;
        }

        public int getLabelColor() {
            return labelColor;
        }

        public int getShadowColor() {
            return shadowColor;
        }

        public float getShadowRadius() {
            return shadowRadius;
        }

        public int getStrokeColor() {
            return strokeColor;
        }

        public float getStrokeWidth() {
            return strokeWidth;
        }

        public int getTextColor() {
            return textColor;
        }

        public boolean isBold() {
            return bold;
        }

        public boolean isItalic() {
            return italic;
        }

        /** The names the caption panel reads these by. */
        public float getTextAlpha() {
            return alpha;
        }

        /**
         * Returns the radius under a second name.
         */
        public float getShadowWidth() {
            return shadowRadius;
        }

        /**
         * Returns the label colour under a second name.
         */
        public int getBackground() {
            return labelColor;
        }
    }

    /**
     * Forwards to setAlpha, so it only stores the value and does not notify the listener.
     */
    public void setTextAlpha(float alpha) {
        setAlpha(alpha);
    }
}
