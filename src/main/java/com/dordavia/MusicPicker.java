package com.dordavia;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import com.alvaza.VirtualVideo;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.VideoConfig;
import com.dordavia.api.SdkEntry;
import com.dordavia.utils.DialogHelper;
import com.dordavia.utils.PathUtils;

import java.io.File;

/**
 * Exports the GIF of the GIF screen: the screen fills the video (onPrepare), the engine writes it
 * at the given size into the SDK's save folder; the listener hears the file or that nothing came.
 */
public class MusicPicker {

    public interface Listener {
        void onPrepare(VirtualVideo virtualVideo);

        void onSuccess(String outputPath);

        void onCancel();
    }

    private final Activity activity;
    private final Listener listener;

    public MusicPicker(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * @param size        the longer side, px
     * @param aspectRatio width / height
     * @param frameRate   frames a second of the GIF (the engine's export config takes none)
     * @param showLoading whether a loading dialog shows while it exports
     */
    public void export(int size, float aspectRatio, int frameRate, boolean showLoading) {
        VirtualVideo video = new VirtualVideo();
        listener.onPrepare(video);
        VideoConfig config = new VideoConfig();
        if (aspectRatio >= 1) {
            config.setVideoSize(size, (int) (size / aspectRatio));
        } else {
            config.setVideoSize((int) (size * aspectRatio), size);
        }
        String dir = SdkEntry.getSdkService().getExportConfig().saveDir;
        final String path = new File(dir == null || dir.isEmpty() ? PathUtils.getDir() : dir,
                "gif_" + System.currentTimeMillis() + ".gif").getAbsolutePath();
        final Dialog loading = showLoading
                ? DialogHelper.showLoadingRes(activity, R.string.isloading) : null;
        video.export(activity, path, config, new ExportListener() {
            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int current, int total) {
                return true;
            }

            @Override
            public void onExportEnd(int result, int extra, String info) {
                if (loading != null) {
                    loading.dismiss();
                }
                if (result >= VirtualVideo.RESULT_SUCCESS) {
                    listener.onSuccess(path);
                } else {
                    new File(path).delete();
                    Toast.makeText(activity, R.string.export_failed, Toast.LENGTH_SHORT).show();
                    listener.onCancel();
                }
            }
        });
    }
}
