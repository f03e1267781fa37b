// Stand-in for the EpMedia ffmpeg wrapper's editor listener: the one type that FFmpegCmd.exec
// reports to. ffmpeg.FfmpegCallback is the other name the app uses for it.
package VideoHandle;

public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    void onProgress(float progress);
}
