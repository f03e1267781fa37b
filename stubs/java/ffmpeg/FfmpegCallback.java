package ffmpeg;

import VideoHandle.OnEditorListener;

/** Stand-in for the EpMedia ffmpeg callback: the same three calls as OnEditorListener. */
public interface FfmpegCallback extends OnEditorListener {
}
