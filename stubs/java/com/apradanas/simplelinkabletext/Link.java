// Stand-in for simplelinkabletext's Link: a pattern whose matches become clickable, with
// their colour, underline, text style and click callback.
package com.apradanas.simplelinkabletext;

import android.graphics.Typeface;

import java.util.regex.Pattern;

public class Link {

    final Pattern pattern;
    boolean underlined = true;
    int textColor;
    int textStyle = Typeface.NORMAL;
    OnClickListener clickListener;

    public Link(Pattern pattern) {
        this.pattern = pattern;
    }

    public Link setUnderlined(boolean value) {
        underlined = value;
        return this;
    }

    public Link setTextColor(int color) {
        textColor = color;
        return this;
    }

    public Link setTextStyle(TextStyle style) {
        textStyle = style.typefaceStyle;
        return this;
    }

    public Link setClickListener(OnClickListener listener) {
        clickListener = listener;
        return this;
    }

    /** Gets the text of the tapped match. */
    public interface OnClickListener {
        void onClick(String clickedText);
    }

    public enum TextStyle {
        NORMAL(Typeface.NORMAL);

        final int typefaceStyle;

        TextStyle(int typefaceStyle) {
            this.typefaceStyle = typefaceStyle;
        }
    }
}
