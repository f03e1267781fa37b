/*
 * Holds one caption's editable state and keeps its engine CaptionObject in step. Most look setters
 * pass the new value to the engine at once. Range and text are kept here in ms and given to the
 * engine in seconds. The changed flag tracks range and text edits since onBackup or resetChanged.
 * restoreBackup rolls the fields back and replays them onto the same engine caption. set, which
 * the copy constructor and clone use, makes the copies used for backups.
 */
package com.dordavia.model;

import android.graphics.PointF;

import com.alvaza.models.caption.CaptionAnimation;
import com.alvaza.models.caption.CaptionObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A caption on the timeline: its id and time range (ms), the text typed (horizontal and vertical
 * forms), the style it was made from and the looks set on it, and the engine caption that shows
 * it. onBackup keeps a copy of the looks that restoreBackup puts back.
 */
public class WordInfo extends TimelineClip implements Comparable<WordInfo> {

    public int id;
    private float start;
    private float end;
    /**
     * Starts with empty text; set replaces it with a clone of the other caption's engine object.
     */
    private CaptionObject captionObject = new CaptionObject("");
    private String text;
    private String inputText;
    private String inputTextHor;
    private String inputTextVer;
    private int styleId;
    private String sortId;
    /**
     * Defaults to 1.
     */
    private float disf = 1f;
    private boolean tencentAI;
    private List<PointF> list;
    private float rotateAngle;
    /**
     * -1 as an ARGB int is opaque white.
     */
    private int textColor = -1;
    private int inputTextColor = -1;
    private float inputTextColorAlpha = 1f;
    private String inputTTF;
    private String ttfLocalPath;
    private int background;
    private int strokeColor;
    private int shadowColor;
    private float shadowWidth;
    private float inputTextStrokeAlpha = 1f;
    private float inputTextStrokeWidth;
    private boolean bold;
    private boolean italic;
    private boolean shadow;
    private String icon;
    private CaptionAnimation captionAnimation;
    private int inId;
    private int outId;
    private int parentWidth;
    private int parentHeight;
    /**
     * set never copies this field, so a copy or backup carries no backup of its own.
     */
    private WordInfo backup;
    /**
     * Raised by range and text edits only, not by look setters.
     */
    private boolean changed;

    public WordInfo() {
    }

    public WordInfo(WordInfo other) {
        set(other);
    }

    /** Takes every value of other, with a copy of its engine caption. */
    public void set(WordInfo other) {
        id = other.id;
        start = other.start;
        end = other.end;
        // The engine caption is cloned rather than shared; restoreBackup puts its own caption back
        // after calling set.
        captionObject = other.captionObject.clone();
        text = other.text;
        inputText = other.inputText;
        inputTextHor = other.inputTextHor;
        inputTextVer = other.inputTextVer;
        styleId = other.styleId;
        sortId = other.sortId;
        disf = other.disf;
        tencentAI = other.tencentAI;
        // The list is new, but the PointF objects in it are shared with other.
        list = other.list == null ? null : new ArrayList<>(other.list);
        rotateAngle = other.rotateAngle;
        textColor = other.textColor;
        inputTextColor = other.inputTextColor;
        inputTextColorAlpha = other.inputTextColorAlpha;
        inputTTF = other.inputTTF;
        ttfLocalPath = other.ttfLocalPath;
        background = other.background;
        strokeColor = other.strokeColor;
        shadowColor = other.shadowColor;
        shadowWidth = other.shadowWidth;
        inputTextStrokeAlpha = other.inputTextStrokeAlpha;
        inputTextStrokeWidth = other.inputTextStrokeWidth;
        bold = other.bold;
        italic = other.italic;
        shadow = other.shadow;
        icon = other.icon;
        // The animation object is shared by reference.
        captionAnimation = other.captionAnimation;
        inId = other.inId;
        outId = other.outId;
        parentWidth = other.parentWidth;
        parentHeight = other.parentHeight;
        // changed is copied, but backup is not.
        changed = other.changed;
    }

    @Override
    public WordInfo clone() {
        return new WordInfo(this);
    }

    /** Earlier start first. */
    @Override
    public int compareTo(WordInfo other) {
        // Two captions with the same start compare as 0 even when equals is false.
        return Float.compare(start, other.start);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public float getStart() {
        return start;
    }

    public float getEnd() {
        return end;
    }

    /**
     * end is truncated to whole ms and raised to start if it lies before it; for example, start
     * 4000 with end 3000 gives 4000..4000.
     */
    public void setStart(int start) {
        setTimelineRange(start, Math.max(start, (int) end));
    }

    /**
     * An end before start collapses to start: with start 1500, setEnd(1000) gives 1500..1500.
     */
    public void setEnd(int end) {
        setTimelineRange((int) start, end);
    }

    /** ms; the engine caption shows over the same range. */
    public void setTimelineRange(int start, int end) {
        // A negative start clamps to 0 and end never falls before start; the engine gets seconds,
        // so 2500 ms becomes 2.5.
        this.start = Math.max(0, start);
        this.end = Math.max(this.start, end);
        captionObject.setTimelineRange(this.start / 1000f, this.end / 1000f);
        changed = true;
    }

    public CaptionObject getCaptionObject() {
        return captionObject;
    }

    public String getText() {
        return text;
    }

    /** The text the caption shows. */
    public void setText(String text) {
        // Also marks the caption changed, as setInputText(text) does through this call.
        this.text = text;
        captionObject.setText(text);
        changed = true;
    }

    public void setInputText(String hor, String ver) {
        // Only stored: the engine text and the changed flag stay as they are.
        inputTextHor = hor;
        inputTextVer = ver;
    }

    /** The text as shown for the style (vertical, one line…): the caption's text too. */
    public void setInputText(String text) {
        inputText = text;
        setText(text);
    }

    public String getInputText() {
        return inputText;
    }

    public String getInputTextHor() {
        return inputTextHor;
    }

    public String getInputTextVer() {
        return inputTextVer;
    }

    public int getStyleId() {
        return styleId;
    }

    public void setStyleId(int styleId) {
        this.styleId = styleId;
    }

    public String getSortId() {
        return sortId;
    }

    public void setSortId(String sortId) {
        this.sortId = sortId;
    }

    public float getDisf() {
        return disf;
    }

    public void setDisf(float disf) {
        this.disf = disf;
    }

    public boolean isTencentAI() {
        return tencentAI;
    }

    public void setTencentAI(boolean tencentAI) {
        this.tencentAI = tencentAI;
    }

    /** The caption's four corners on the preview (px). */
    public void setList(List<PointF> list) {
        this.list = list == null ? null : new ArrayList<>(list);
    }

    public List<PointF> getListPointF() {
        // Falls back to the engine caption's corners when no list is set, including after recycle.
        return list == null ? captionObject.getListPoint() : list;
    }

    /** The centre of the caption (fractions of the frame). */
    public float[] getCenterxy() {
        android.graphics.RectF r = captionObject.getCaptionDisplayRectF();
        return new float[]{r.centerX(), r.centerY()};
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float angle) {
        // The engine rotates by the difference, so rotateAngle must match the engine's current
        // angle; going from 30 to 45 turns it 15 more.
        captionObject.rotateCaption(angle - rotateAngle);
        rotateAngle = angle;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        textColor = color;
        captionObject.setTextColor(color);
    }

    public int getInputTextColor() {
        return inputTextColor;
    }

    public void setInputTextColor(int color) {
        // Updates both inputTextColor and textColor, and through them the engine.
        inputTextColor = color;
        setTextColor(color);
    }

    public float getInputTextColorAlpha() {
        return inputTextColorAlpha;
    }

    public void setInputTextColorAlpha(float alpha) {
        inputTextColorAlpha = alpha;
        captionObject.setTextAlpha(alpha);
    }

    public String getInputTTF() {
        return inputTTF;
    }

    public void setInputTTF(String path) {
        inputTTF = path;
        // setTtfLocalPath also sets the engine font, so whichever of the two is called last
        // decides the face.
        captionObject.setFontByFilePath(path);
    }

    public String getTtfLocalPath() {
        return ttfLocalPath;
    }

    public void setTtfLocalPath(String path) {
        ttfLocalPath = path;
        captionObject.setFontByFilePath(path);
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int color) {
        background = color;
        captionObject.setBackgroundColor(color);
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        // Sent together with the current stroke width; setInputTextStrokeWidth likewise sends the
        // current colour.
        captionObject.setStroke(color, inputTextStrokeWidth);
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int color) {
        shadowColor = color;
        // While shadow is off, the engine gets colour 0, but the colour is still stored and takes
        // effect on setShadow(true).
        captionObject.setShadow(shadow ? color : 0, shadowWidth);
    }

    public void setShadowWidth(float width) {
        shadowWidth = width;
        captionObject.setShadow(shadow ? shadowColor : 0, width);
    }

    public float getInputTextStrokeAlpha() {
        return inputTextStrokeAlpha;
    }

    public void setInputTextStrokeAlpha(float alpha) {
        inputTextStrokeAlpha = alpha;
    }

    public float getInputTextStrokeWidth() {
        return inputTextStrokeWidth;
    }

    public float getTextStrokeWidth() {
        return inputTextStrokeWidth;
    }

    public void setInputTextStrokeWidth(float width) {
        inputTextStrokeWidth = width;
        captionObject.setStroke(strokeColor, width);
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        captionObject.setBold(bold);
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
        captionObject.setItalic(italic);
    }

    public boolean isShadow() {
        return shadow;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
        captionObject.setShadow(shadow ? shadowColor : 0, shadowWidth);
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setAnimType(CaptionAnimation animation, int inId, int outId) {
        // Only stored here; the engine caption is not told.
        captionAnimation = animation;
        this.inId = inId;
        this.outId = outId;
    }

    public CaptionAnimation getCaptionAnimation() {
        return captionAnimation;
    }

    public int getInID() {
        return inId;
    }

    public int getOutID() {
        return outId;
    }

    /** The size (px) of the preview the caption was placed on. */
    public void setParent(int width, int height) {
        parentWidth = width;
        parentHeight = height;
    }

    /** Keeps the current values for restoreBackup. */
    public void onBackup() {
        // The backup is taken before changed is cleared, so it holds the flag as it was at that
        // time.
        backup = new WordInfo(this);
        changed = false;
    }

    /** Back to the values kept by onBackup (none kept: nothing changes). */
    public void restoreBackup() {
        if (backup != null) {
            WordInfo kept = backup;
            // Keeps this engine caption, because set would swap in a clone of the backup's.
            CaptionObject caption = captionObject;
            // The angle before restoring, used to turn the engine by the difference.
            float angle = rotateAngle;
            set(kept);
            captionObject = caption;
            backup = kept;
            // set only restored the fields, so each look is now replayed onto the kept engine
            // caption.
            captionObject.setTimelineRange(start / 1000f, end / 1000f);
            captionObject.setText(text);
            captionObject.setTextColor(textColor);
            captionObject.setTextAlpha(inputTextColorAlpha);
            captionObject.setBackgroundColor(background);
            captionObject.setStroke(strokeColor, inputTextStrokeWidth);
            captionObject.setShadow(shadow ? shadowColor : 0, shadowWidth);
            captionObject.setBold(bold);
            captionObject.setItalic(italic);
            // For example, at 90 now with 30 kept, the engine turns by -60.
            captionObject.rotateCaption(rotateAngle - angle);
        }
    }

    public void resetChanged() {
        changed = false;
    }

    public boolean isChanged() {
        return changed;
    }

    /** Lets go of the point list and the engine caption's images. */
    public void recycle() {
        // Once cleared, getListPointF reads the engine caption's points again.
        list = null;
        captionObject.removeCaption();
    }

    /** Same caption: same id, range, text and style. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WordInfo)) {
            return false;
        }
        WordInfo w = (WordInfo) o;
        // Times are compared exactly as floats.
        return id == w.id && start == w.start && end == w.end && styleId == w.styleId
                && android.text.TextUtils.equals(text, w.text);
    }

    @Override
    public int hashCode() {
        // Only id is used, which stays consistent with equals because equal captions share an id.
        return id;
    }
}
