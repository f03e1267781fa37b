// Stand-in for simplelinkabletext's LinkableTextView: a TextView whose text gets a ClickableSpan over
// every match of its links' patterns; tapping one calls that link's callback with the matched text.
package com.apradanas.simplelinkabletext;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class LinkableTextView extends AppCompatTextView {

    private String source = "";
    private final List<Link> links = new ArrayList<>();

    public LinkableTextView(Context context) {
        super(context);
    }

    public LinkableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The text that build() makes linkable; links added before are dropped. */
    public LinkableTextView setText(String text) {
        source = text == null ? "" : text;
        links.clear();
        super.setText(source);
        return this;
    }

    public LinkableTextView addLinks(List<Link> newLinks) {
        links.addAll(newLinks);
        return this;
    }

    /** Applies the links to the text. */
    public LinkableTextView build() {
        SpannableString text = new SpannableString(source);
        for (Link link : links) {
            Matcher matcher = link.pattern.matcher(source);
            while (matcher.find()) {
                String match = matcher.group();
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (link.clickListener != null) {
                            link.clickListener.onClick(match);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint paint) {
                        paint.setUnderlineText(link.underlined);
                        if (link.textColor != 0) {
                            paint.setColor(link.textColor);
                        }
                    }
                }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (link.textStyle != Typeface.NORMAL) {
                    text.setSpan(new StyleSpan(link.textStyle), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        setText(text);
        setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }
}
