package com.alvaza.internal.editor.modal;

import com.alvaza.internal.editor.EnhanceVideoEditor;

/**
 * A visual prepared by the editor before it is drawn.
 */
public interface Transformable {
    void prepare(int paramType, int extra, EnhanceVideoEditor owner);
}
