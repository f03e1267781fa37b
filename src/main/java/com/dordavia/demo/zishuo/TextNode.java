package com.dordavia.demo.zishuo;

/**
 * One line of an animated-lyrics text: its words, when it shows (seconds), how long its entry
 * animation runs, and its look (font file, colours as "#RRGGBB", shadow and stroke sizes).
 */
public class TextNode {

    private String text;
    private float begin;
    private float end;
    private float animDuration;
    private String fontPath;
    private String textColor = "#FFFFFF";
    private String strokeColor = "#000000";
    private float shadowSize;
    private float strokeWidth;

    public String getText() {
        return text;
    }

    public float getBegin() {
        return begin;
    }

    public float getEnd() {
        return end;
    }

    public float getAnimDuration() {
        return animDuration;
    }

    public String getFontPath() {
        return fontPath;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public float getShadowSize() {
        return shadowSize;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
