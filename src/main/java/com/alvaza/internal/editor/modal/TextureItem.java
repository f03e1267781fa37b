package com.alvaza.internal.editor.modal;

/**
 * A texture (mask or image) shared by visuals through its handle.
 */
public class TextureItem extends M {

    public TextureItem(String path) {
        super();
        applyPath(path);
    }
}
