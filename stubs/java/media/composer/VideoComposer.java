// Stand-in for Media for Mobile's video composer: start() joins the source files in order into the output
// with the isoparser, without re-encoding, and reports on the calling thread.
package media.composer;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import org.m4m.android.AndroidMediaObjectFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.m4m.MediaComposer;

public class VideoComposer extends MediaComposer {
    private final AndroidMediaObjectFactory factory;
    private final ComposerProgressListener listener;
    private final List<String> sources = new ArrayList<>();
    private String outputPath;

    public VideoComposer(AndroidMediaObjectFactory factory, ComposerProgressListener listener) {
        this.factory = factory;
        this.listener = listener;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void addSourceFile(String path) {
        sources.add(path);
    }

    /**
     * The target video format set on the composer is ignored, and progress is reported only once,
     * as 1, after writing; Media for Mobile's composer transcodes to that format and reports
     * progress as it goes.
     */
    public void start() {
        listener.onMediaStart();
        List<Track> videos = new ArrayList<>();
        List<Track> audios = new ArrayList<>();
        try {
            for (String source : sources) {
                for (Track track : MovieCreator.build(source).getTracks()) {
                    if (track.getHandler().equals("vide")) videos.add(track);
                    if (track.getHandler().equals("soun")) audios.add(track);
                }
            }
            if (videos.isEmpty() && audios.isEmpty()) {
                throw new IOException("no source to compose");
            }
            Movie movie = new Movie();
            if (!videos.isEmpty()) movie.addTrack(new AppendTrack(videos.toArray(new Track[0])));
            if (!audios.isEmpty()) movie.addTrack(new AppendTrack(audios.toArray(new Track[0])));
            try (FileOutputStream out = new FileOutputStream(outputPath)) {
                new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
            }
        } catch (Exception e) {
            listener.onError(e);
            return;
        } finally {
            for (Track track : videos) close(track);
            for (Track track : audios) close(track);
        }
        listener.onMediaProgress(1f);
        listener.onMediaDone();
    }

    private static void close(Track track) {
        try {
            track.close();
        } catch (IOException ignored) {
        }
    }
}
