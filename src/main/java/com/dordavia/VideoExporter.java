package com.dordavia;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.alvaza.VirtualVideo;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.VideoConfig;
import com.dordavia.api.SdkEntry;
import com.dordavia.manager.ExportConfiguration;
import com.dordavia.ui.ExportProgressDialog;
import com.dordavia.utils.PathUtils;

import java.io.File;

/**
 * Exports an edit: the screen fills the video (ExportBuilder), the engine writes it at the
 * export configuration's size into the SDK's save folder, and the screen ends with the file's
 * path under "edit_result". When the engine refuses or fails, its message shows and the screen
 * stays.
 */
public class VideoExporter {

    public interface ExportBuilder {
        void configure(VirtualVideo edit);
    }

    private final Activity activity;
    private final ExportBuilder builder;
    private final ExportConfiguration exportConfig;
    private final String resultKey;

    public VideoExporter(Activity activity, ExportBuilder builder) {
        this(activity, builder, SdkEntry.getSdkService().getExportConfig(), "edit_result");
    }

    /** Writes at this configuration's size, and ends with the file's path under resultKey. */
    public VideoExporter(Activity activity, ExportBuilder builder, ExportConfiguration exportConfig,
                         String resultKey) {
        this.activity = activity;
        this.builder = builder;
        this.exportConfig = exportConfig;
        this.resultKey = resultKey;
    }

    /**
     * @param previewAspectRatio width / height of the output
     * @param showProgress       whether a progress dialog with a cancel button shows
     */
    public void open(float previewAspectRatio, boolean showProgress) {
        VirtualVideo video = new VirtualVideo();
        builder.configure(video);
        VirtualVideo.Size size = new VirtualVideo.Size(0, 0);
        exportConfig.getVideoOutputSize(previewAspectRatio, size);
        VideoConfig config = new VideoConfig();
        config.setVideoSize(size.width, size.height);
        String dir = TextUtils.isEmpty(exportConfig.saveDir) ? PathUtils.getDir() : exportConfig.saveDir;
        final String path = new File(dir, "video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        final boolean[] canceled = new boolean[1];
        final ExportProgressDialog progress = showProgress ? new ExportProgressDialog(activity) : null;
        if (progress != null) {
            progress.setMessage(activity.getString(R.string.export));
            progress.setProgressCancelListener(() -> canceled[0] = true);
            progress.show();
        }
        video.export(activity, path, config, new ExportListener() {
            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int current, int total) {
                if (progress != null) {
                    progress.setMax(total);
                    progress.setProgress(current);
                }
                return !canceled[0];
            }

            @Override
            public void onExportEnd(int result, int extra, String info) {
                if (progress != null) {
                    progress.dismiss();
                }
                if (result >= VirtualVideo.RESULT_SUCCESS) {
                    activity.setResult(Activity.RESULT_OK, new Intent().putExtra(resultKey, path));
                    activity.finish();
                    return;
                }
                new File(path).delete();
                Toast.makeText(activity, canceled[0] ? activity.getString(R.string.export_canceled)
                        : TextUtils.isEmpty(info) ? activity.getString(R.string.export_failed) : info,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
