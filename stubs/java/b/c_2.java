// Stand-in for the renamed EpMedia editor (EpEditor): b(..) merges clips in order into the output
// file, through an ffmpeg concat list run by FFmpegCmd.
package b;

import Jni.FFmpegCmd;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class c_2 {

    /** Renamed output options (OutputOption): the output path, frame size and the two settings. */
    public static class b_2 {
        final String path;
        int width;
        int height;
        public String b;
        public int c;

        public b_2(String path) {
            this.path = path;
        }

        public void h(int width) {
            this.width = width;
        }

        public void g(int height) {
            this.height = height;
        }
    }

    public static void b(List<d_2> clips, b_2 output, e_2 listener) {
        File list = new File(output.path + ".concat.txt");
        try (FileWriter writer = new FileWriter(list)) {
            for (d_2 clip : clips) {
                writer.write("file '" + clip.path.replace("'", "'\\''") + "'\n");
            }
        } catch (IOException e) {
            listener.onFailure();
            return;
        }
        FFmpegCmd.exec(new String[]{"ffmpeg", "-y", "-f", "concat", "-safe", "0", "-i", list.getPath(),
                "-c", "copy", output.path}, 0L, listener);
        list.delete();
    }
}
