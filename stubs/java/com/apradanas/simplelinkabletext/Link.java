// Stand-in for simplelinkabletext's Link (renamed): a pattern whose matches become clickable, with
// their colour, underline, text style and click callback.
package com.apradanas.simplelinkabletext;

import android.graphics.Typeface;

import java.util.regex.Pattern;

public class b_2 {

    final Pattern pattern;
    boolean underlined = true;
    int textColor;
    int textStyle = Typeface.NORMAL;
    a clickListener;

    public b_2(Pattern pattern) {
        this.pattern = pattern;
    }

    /** ≈ setUnderlined(boolean). */
    public b_2 k(boolean value) {
        underlined = value;
        return this;
    }

    /** ≈ setTextColor(int). */
    public b_2 i(int color) {
        textColor = color;
        return this;
    }

    /** ≈ setTextStyle(TextStyle). */
    public b_2 j(b_3 style) {
        textStyle = style.typefaceStyle;
        return this;
    }

    /** ≈ setClickListener(OnClickListener). */
    public b_2 g(a listener) {
        clickListener = listener;
        return this;
    }

    /** ≈ Link.OnClickListener: gets the text of the tapped match. */
    public interface a {
        void a(String clickedText);
    }

    /** ≈ Link.TextStyle. */
    public enum b_3 {
        NORMAL(Typeface.NORMAL);

        final int typefaceStyle;

        b_3(int typefaceStyle) {
            this.typefaceStyle = typefaceStyle;
        }
    }
}
