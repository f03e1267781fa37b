/*
 * TextView that shows its text cut to trimLength characters plus a white, underlined Read More,
 * and switches to the full text when clicked. setText stores the original and precomputes the
 * trimmed copy, and setTrimLength recomputes that copy. Both paths end in updateDisplayedText,
 * which chooses a version from the expanded flag. After a click the view stays on the full text,
 * since nothing sets expanded back to true.
 */
package com.lantelix.tv.utilities;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.lantelix.tv.R;

public final class ExpandableTextView extends AppCompatTextView  {

    public static final Companion Companion = new Companion();

    private Listener listener;
    private CharSequence originalText;
    private CharSequence displayedText;
    // While true the trimmed text is shown; a click switches to the full text
    private boolean expanded;
    private android.widget.TextView.BufferType bufferType;
    private  int trimLength;


    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.expanded = true;
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        // Reads the first styleable attribute as the trim length, 70 when unset.
        trimLength = ta.getInt(0, 70);
        ta.recycle();
        this.setMovementMethod(LinkMovementMethod.getInstance());
        this.setOnClickListener(view -> {
            this.expanded = false;
            this.updateDisplayedText();
        });
    }


    public final void setListener(Listener var1) {
        this.listener = var1;
    }


    private CharSequence trimText(CharSequence originalText) {
        if (originalText != null && originalText.length() > trimLength) {
            // Keeps trimLength + 1 characters, so with the default 70 a 100-character text keeps
            // 71 before the suffix; null text, or text at or under the limit, is returned
            // unchanged.
            SpannableStringBuilder spannableStringBuilder = (new SpannableStringBuilder(originalText, 0, trimLength + 1)).append(" ... ").append("Read More");
            // The last 9 characters are exactly Read More, so only that label is coloured and
            // underlined.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.white)), spannableStringBuilder.length() - 9, spannableStringBuilder.length(), 18);
            spannableStringBuilder.setSpan(new UnderlineSpan(), spannableStringBuilder.length() - 9, spannableStringBuilder.length(), 18);
            return spannableStringBuilder;
        } else {
            return originalText;
        }
    }

    @Override
    public void setText(CharSequence text, android.widget.TextView.BufferType type) {

        // Overriding the two-argument overload routes the other setText variants through trimming;
        // the buffer type is kept for later redraws.
        this.originalText = text;
        this.displayedText = this.trimText(text);
        this.bufferType = type;
        this.updateDisplayedText();

    }

    private void updateDisplayedText() {
        // Calls the superclass directly so the chosen version is shown without being trimmed again
        // by the override.
        super.setText(this.getDisplayableText(), this.bufferType);
    }

    private final CharSequence getDisplayableText() {
        return this.expanded ? this.displayedText : this.originalText;
    }


    public final CharSequence getOriginalText() {
        return this.originalText;
    }

    public final Listener getListener() {
        return this.listener;
    }

    public final int getTrimLength() {
        return this.trimLength;
    }

    public final void setTrimLength(int var1) {
        this.trimLength = var1;
        this.displayedText = this.trimText(this.originalText);
        this.updateDisplayedText();
    }

    public interface Listener {
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
