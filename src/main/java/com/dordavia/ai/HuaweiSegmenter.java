/*
 * Cuts the foreground person out of an image on the device with Huawei ML Kit image segmentation.
 * segmentForeground builds an analyzer and crops the decoded bitmap to the media's clip rectangle.
 * It runs a synchronous analysis and saves the first segmentation's foreground as a temporary PNG,
 * which it wraps in a new MediaObject. The analyzer is stopped on every path that reaches the end
 * of the method. Null is returned when decoding, segmentation or saving does not produce a result.
 */
package com.dordavia.ai;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.SparseArray;

import androidx.annotation.WorkerThread;

import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.MiscUtils;
import com.dordavia.utils.PathUtils;

import java.io.IOException;

public class HuaweiSegmenter {


    @WorkerThread
    public static MediaObject segmentForeground(MediaObject mediaObject, float clipRatio, String type) {
        // 初始化图像分割分析器。
        MLImageSegmentationSetting settingFactory = new MLImageSegmentationSetting.Factory()
                // 设置是否返回掩膜图（原图大小的单通道掩膜）的模式
                // true：是返回精细掩膜图像。也就是除了应用场景是正常的人像分割外，发丝和边缘都会优化。
                // false: 是返回二值化掩膜图像
                .setExact(false)
                // 设置人像分割的分析器类型
                .setAnalyzerType(0)
                // 设置应用场景类型
                .setScene(2)
                .create();
        // A new analyzer is created for every call and stopped before the method returns, so no
        // analyzer state is kept between calls.
        MLImageSegmentationAnalyzer analyzer = MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(settingFactory);

        // If the file cannot be decoded the method skips to stopping the analyzer and returns
        // null.
        Bitmap mBitmap = BitmapFactory.decodeFile(mediaObject.getMediaPath());
        if (mBitmap != null) {

            Rect rect = mediaObject.getClipRect();
            Rect clipRect = new Rect();
            // An empty clip means none was chosen, so one fitted to clipRatio over the full bitmap
            // is used.
            if (rect.isEmpty()) {
                MiscUtils.fixClipRect(clipRatio, mBitmap.getWidth(), mBitmap.getHeight(), clipRect);
            } else {
                clipRect.set(rect);
            }
            // Only the clipped region is analysed. The original bitmap is recycled when
            // createBitmap returned a distinct copy.
            Bitmap newBitmap = Bitmap.createBitmap(mBitmap, clipRect.left, clipRect.top, clipRect.width(), clipRect.height());
            if (newBitmap != null && newBitmap != mBitmap) {
                mBitmap.recycle();
                mBitmap = newBitmap;
            }
            MLFrame ml_frame = MLFrame.fromBitmap(mBitmap);
            // analyseFrame runs synchronously, which is why the method is marked for worker
            // threads.
            SparseArray<MLImageSegmentation> result = analyzer.analyseFrame(ml_frame);
            MediaObject mediaObject1 = null;
            // With no result, or an empty one, mediaObject1 stays null and the method returns null
            // after cleanup.
            if (result != null && result.size() > 0) {
                MLImageSegmentation image_seg = result.valueAt(0);// 如果检测到多个人像，则只取一个人像
                // 获取分割后的人像
                if (image_seg != null) {
                    Bitmap foreground = image_seg.getForeground();

                    if (foreground != null) {
                        // The temp name uses the MediaObject's hash and the type, so different
                        // calls on the same object and type reuse one file.
                        String targetPath = PathUtils.getTempFilePath("temp_hw_"+mediaObject.hashCode()+"_"+type,"png");


                        try {
                            BitmapUtils.saveBitmapToFile(foreground, true, 100, targetPath);
                            mediaObject1 = new MediaObject(targetPath);
                            // The clip takes its width from the foreground bitmap and its height
                            // from the cropped input bitmap. A save failure leaves mediaObject1
                            // null.
                            mediaObject1.setClipRect(new Rect(0, 0, foreground.getWidth(), mBitmap.getHeight()));
                            mediaObject1.setAngle(mediaObject.getAngle());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        foreground.recycle();
                    }
                }
            }


            // An IOException from stop is ignored, so a cleanup failure does not discard a
            // successful result.
            try {
                // 调用stop()方法释放检测引擎资源
                analyzer.stop();
            } catch (IOException e) {
            }
            mBitmap.recycle();
            return mediaObject1;
        }

        // Path for an undecodable file: the analyzer is still stopped before returning null.
        try {
            analyzer.stop();
        } catch (IOException e) {
        }
        return null;

    }
}
