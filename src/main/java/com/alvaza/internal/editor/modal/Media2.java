package com.alvaza.internal.editor.modal;

/**
 * A source-backed visual clip (image, video or MV layer).
 */
public abstract class Media2 extends VisualM {

    public Media2() {
        super();
    }

    public Media2(M other) {
        super(other);
    }

    public abstract Media2 copy();
}
