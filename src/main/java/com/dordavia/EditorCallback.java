package com.dordavia;

/**
 * What the Quik theme panels ask of their host: apply a theme, the themes, and the preview's
 * aspect ratio (width / height).
 */
public interface EditorCallback {

    void onQuikSelected(Object theme);

    QuikHandler getQuikHandler();

    float getProportion();

    void setProportion(float proportion);
}
