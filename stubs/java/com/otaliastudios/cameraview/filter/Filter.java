// Stand-in for CameraView's preview filter, a renderer's shader: it only names its kind.
package com.otaliastudios.cameraview.filter;

import com.otaliastudios.cameraview.j.d_2;

public final class Filter {
    final d_2 kind;

    public Filter(d_2 kind) {
        this.kind = kind;
    }
}
