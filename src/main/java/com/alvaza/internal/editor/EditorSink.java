package com.alvaza.internal.editor;

import com.alvaza.internal.editor.modal.M;

/**
 * Something media items can be added to: the preview view or the export editor.
 */
public interface EditorSink {
    boolean addMedia(M item);
}
