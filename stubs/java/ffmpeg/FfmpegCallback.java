// Stand-in for the EpMedia ffmpeg callback: the same three calls as OnEditorListener.
package ffmpeg;

import VideoHandle.OnEditorListener;

public interface FfmpegCallback extends OnEditorListener {
}
