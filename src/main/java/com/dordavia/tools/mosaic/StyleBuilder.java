package com.dordavia.tools.mosaic;

import android.graphics.RectF;

import com.alvaza.models.DewatermarkObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The mosaic panel's styles, in its tab order: blur, mosaic, logo removal. Each starts as a
 * square box in the middle of the preview, a third of its shorter side wide (0..1 of the frame).
 */
public class StyleBuilder {

    public static class StyleItem {
        private final DewatermarkObject.Type type;
        private final RectF rectF;

        StyleItem(DewatermarkObject.Type type, RectF rectF) {
            this.type = type;
            this.rectF = rectF;
        }

        public DewatermarkObject.Type getType() {
            return type;
        }

        /** The default box, 0..1 of the frame. */
        public RectF getRectF() {
            return rectF;
        }
    }

    private final int width;
    private final int height;

    public StyleBuilder(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public List<StyleItem> build() {
        float side = Math.min(width, height) / 3f;
        float w = width > 0 ? side / width : 1 / 3f;
        float h = height > 0 ? side / height : 1 / 3f;
        RectF box = new RectF(0.5f - w / 2, 0.5f - h / 2, 0.5f + w / 2, 0.5f + h / 2);
        List<StyleItem> styles = new ArrayList<>();
        styles.add(new StyleItem(DewatermarkObject.Type.blur, new RectF(box)));
        styles.add(new StyleItem(DewatermarkObject.Type.mosaic, new RectF(box)));
        styles.add(new StyleItem(DewatermarkObject.Type.watermark, new RectF(box)));
        return styles;
    }
}
