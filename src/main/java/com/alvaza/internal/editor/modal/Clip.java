package com.alvaza.internal.editor.modal;

/**
 * A media item whose load state the editor reports.
 */
public interface Clip {
}
