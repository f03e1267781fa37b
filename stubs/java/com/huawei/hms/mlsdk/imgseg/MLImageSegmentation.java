package com.huawei.hms.mlsdk.imgseg;

import android.graphics.Bitmap;

/** Stand-in for Huawei ML Kit's segmentation result: the cut-out foreground. */
public class MLImageSegmentation {
    Bitmap foreground;

    public Bitmap getForeground() {
        return foreground;
    }
}
