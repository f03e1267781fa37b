// Stand-in for Huawei ML Kit's segmentation result: the cut-out foreground.
package com.huawei.hms.mlsdk.imgseg;

import android.graphics.Bitmap;

public class MLImageSegmentation {
    Bitmap foreground;

    public Bitmap getForeground() {
        return foreground;
    }
}
