// Stand-in for CameraView's renamed VideoResult: the file that the recording went to.
package com.otaliastudios.cameraview;

import java.io.File;

public class g_2 {
    final File file;

    g_2(File file) {
        this.file = file;
    }
}
