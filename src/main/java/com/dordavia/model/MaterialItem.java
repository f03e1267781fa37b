package com.dordavia.model;

import android.graphics.RectF;
import android.util.SparseArray;

/**
 * A caption or sticker style from the style catalogue: its look (frames, text colour, font key,
 * where the text sits), whether it is downloaded and where it is stored.
 */
public class MaterialItem {

    public int id;
    /** The style's kind as the engine's caption frames know it. */
    public int type;
    public boolean isVertical;
    public boolean singleLine;
    public boolean downloaded;
    /** Key of the style's font in the font list. */
    public String ttfKey;
    /** Where the text sits, in the preview's fractions. */
    public RectF showRect = new RectF();
    /** The style's frames by frame id. */
    public SparseArray<FrameInfo> frameArray = new SparseArray<>();
    /** Interval between the style's frames, ms. */
    public int frameValue;
    public float disf = 1f;
    public float angle;
    /** Local folder of the downloaded style. */
    public String path;
    public String icon;

    private String text;
    private int textColor;
    private int frameId;
    private int layoutMode;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getFrameId() {
        return frameId;
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    /** Where the style's file is downloaded from; empty when it has none. */
    public String url;

    /**
     * A style of the catalogue: {id, type, vertical, singleLine, ttfKey, showRect: [l, t, r, b],
     * frameValue, disf, angle, icon, text, textColor (#rrggbb), url (its frame image, if any)}. A
     * style without a file is ready; one with a file is once it is downloaded.
     */
    public static MaterialItem fromJson(org.json.JSONObject json) {
        MaterialItem item = new MaterialItem();
        item.id = json.optInt("id");
        item.type = json.optInt("type");
        item.isVertical = json.optBoolean("vertical");
        item.singleLine = json.optBoolean("singleLine");
        item.ttfKey = json.optString("ttfKey", null);
        org.json.JSONArray rect = json.optJSONArray("showRect");
        if (rect != null && rect.length() == 4) {
            item.showRect = new RectF((float) rect.optDouble(0), (float) rect.optDouble(1),
                    (float) rect.optDouble(2), (float) rect.optDouble(3));
        } else {
            item.showRect = new RectF(0.1f, 0.4f, 0.9f, 0.6f);
        }
        item.frameValue = json.optInt("frameValue");
        item.disf = (float) json.optDouble("disf", 1);
        item.angle = (float) json.optDouble("angle", 0);
        item.icon = json.optString("icon");
        item.text = json.optString("text");
        item.textColor = android.graphics.Color.parseColor(json.optString("textColor", "#ffffff"));
        item.url = json.optString("url");
        item.path = "";
        item.frameArray.put(0, new FrameInfo());
        item.downloaded = item.url.isEmpty();
        return item;
    }
}
