// Stand-in for the EpMedia editor (EpEditor): merge(..) merges clips in order into the output
// file, through an ffmpeg concat list run by FFmpegCmd.
package VideoHandle;

import Jni.FFmpegCmd;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class EpEditor {

    /** Output options: the output path, frame size, output format and bit rate. */
    public static class OutputOption {
        final String outPath;
        int width;
        int height;
        public String outFormat;
        public int bitRate;

        public OutputOption(String outPath) {
            this.outPath = outPath;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    public static void merge(List<EpVideo> clips, OutputOption output, OnEditorListener listener) {
        File list = new File(output.outPath + ".concat.txt");
        try (FileWriter writer = new FileWriter(list)) {
            for (EpVideo clip : clips) {
                writer.write("file '" + clip.videoPath.replace("'", "'\\''") + "'\n");
            }
        } catch (IOException e) {
            listener.onFailure();
            return;
        }
        FFmpegCmd.exec(new String[]{"ffmpeg", "-y", "-f", "concat", "-safe", "0", "-i", list.getPath(),
                "-c", "copy", output.outPath}, 0L, listener);
        list.delete();
    }
}
