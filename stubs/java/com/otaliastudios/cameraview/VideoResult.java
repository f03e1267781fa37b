// Stand-in for CameraView's VideoResult: the file that the recording went to.
package com.otaliastudios.cameraview;

import java.io.File;

public class VideoResult {
    final File file;

    VideoResult(File file) {
        this.file = file;
    }
}
