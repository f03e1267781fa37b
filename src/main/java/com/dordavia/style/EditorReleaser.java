package com.dordavia.style;

import android.util.SparseArray;

import com.dordavia.model.MaterialItem;

/**
 * The caption styles loaded in the editor, by style id: the style pages register what they load,
 * the caption panel looks a caption's style up here.
 */
public class EditorReleaser {

    /** Id of the special style that keeps the text as typed (line breaks and all). */
    public static final int TYPE_SPECIAL = -1;

    private static final EditorReleaser instance = new EditorReleaser();
    private final SparseArray<MaterialItem> styles = new SparseArray<>();

    public static EditorReleaser getInstance() {
        return instance;
    }

    public void register(MaterialItem item) {
        styles.put(item.id, item);
    }

    /** null when no style has this id. */
    public MaterialItem findStyle(int styleId) {
        return styles.get(styleId);
    }

    public void reset() {
        styles.clear();
    }
}
