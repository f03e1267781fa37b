// Stand-in for Huawei ML Kit's image segmentation analyzer, an outside AI service: it finds no
// person, so every frame gives an empty result.
package com.huawei.hms.mlsdk.imgseg;

import android.util.SparseArray;

import com.huawei.hms.mlsdk.common.MLFrame;

import java.io.IOException;

public class MLImageSegmentationAnalyzer {
    final MLImageSegmentationSetting setting;

    public MLImageSegmentationAnalyzer(MLImageSegmentationSetting setting) {
        this.setting = setting;
    }

    public SparseArray<MLImageSegmentation> analyseFrame(MLFrame frame) {
        return new SparseArray<>();
    }

    public void stop() throws IOException {
    }
}
