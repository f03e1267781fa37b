// Stand-in for CameraView's preview filter, a renderer's shader: it only names its kind.
package com.otaliastudios.cameraview.filter;

public final class Filter {
    final Filters kind;

    public Filter(Filters kind) {
        this.kind = kind;
    }
}
