// Stand-in for the EpMedia native ffmpeg: plain Java on the isoparser that cuts, joins, re-times (setpts) and
// muxes mp4/AAC/MP3 files as the command asks, reading each input's format from its content; copies a video where
// only pixel filters or scaling are asked; reports failure where an encoder would be needed; calls back on the
// calling thread.
package Jni;

import com.coremedia.iso.boxes.sampleentry.AbstractSampleEntry;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.googlecode.mp4parser.authoring.tracks.MP3TrackImpl;
import com.googlecode.mp4parser.boxes.mp4.ESDescriptorBox;
import com.googlecode.mp4parser.boxes.mp4.objectdescriptors.AudioSpecificConfig;
import com.googlecode.mp4parser.boxes.mp4.objectdescriptors.DecoderConfigDescriptor;
import com.googlecode.mp4parser.boxes.mp4.objectdescriptors.ESDescriptor;
import com.googlecode.mp4parser.boxes.mp4.objectdescriptors.ObjectDescriptorFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import VideoHandle.OnEditorListener;

public class FFmpegCmd {

    /**
     * -shortest is accepted here but does nothing, whereas ffmpeg ends the output when its
     * shortest stream ends.
     */
    private static final List<String> NO_VALUE = Arrays.asList("-y", "-n", "-an", "-vn", "-sn", "-shortest");
    /** A piece of a filter graph: trim=start:end, then setpts=F*... when it is re-timed. */
    private static final Pattern PIECE = Pattern.compile("trim=(?:start=)?([0-9.]+):(?:end=)?([0-9.]+)(?:,setpts=([0-9.]+)\\*)?");
    private static final Pattern SPEED = Pattern.compile("setpts=([0-9.]+)\\*PTS");
    private static final Pattern FILTER_INPUT = Pattern.compile("\\[(\\d+):");

    private static volatile boolean running;

    /** One -i with the input options before it. */
    private static class Input {
        String path;
        String format;
        double start;
        double end = Double.MAX_VALUE;
        Movie movie;
    }

    /** One output file with the output options before it. */
    private static class Output {
        String path;
        double start;
        double end = Double.MAX_VALUE;
        double duration = -1;
        boolean noAudio;
        boolean noVideo;
        final List<String> maps = new ArrayList<>();
        /** The setpts factor of -vf: 2 makes the video last twice as long. */
        double speed = 1;
        /** An audio filter other than atempo=1 (which changes nothing): it needs an encoder. */
        boolean audioFiltered;
    }

    public static void exec(String[] cmd, long durationMs, OnEditorListener listener) {
        running = true;
        List<Input> inputs = new ArrayList<>();
        List<Output> outputs = new ArrayList<>();
        String filterGraph = null;
        boolean overwrite = false;
        try {
            Input nextInput = new Input();
            Output nextOutput = new Output();
            for (int i = cmd.length > 0 && cmd[0].equals("ffmpeg") ? 1 : 0; i < cmd.length; i++) {
                String arg = cmd[i];
                if (!arg.startsWith("-") || arg.equals("-")) {
                    nextOutput.path = stripFileScheme(arg);
                    outputs.add(nextOutput);
                    nextOutput = new Output();
                    nextInput = new Input();
                    continue;
                }
                if (NO_VALUE.contains(arg)) {
                    if (arg.equals("-y")) overwrite = true;
                    if (arg.equals("-an")) nextOutput.noAudio = true;
                    if (arg.equals("-vn")) nextOutput.noVideo = true;
                    continue;
                }
                String value = cmd[++i];
                switch (arg) {
                    case "-i":
                        nextInput.path = stripFileScheme(value);
                        inputs.add(nextInput);
                        nextInput = new Input();
                        nextOutput = new Output();
                        break;
                    // -f is only stored as an input's format here. Before an output it does not
                    // choose that output's muxer, as it does in ffmpeg; it carries over to the
                    // next -i instead.
                    case "-f":
                        nextInput.format = value;
                        break;
                    case "-ss":
                        nextInput.start = parseTime(value);
                        nextOutput.start = nextInput.start;
                        break;
                    case "-t":
                        nextInput.end = nextInput.start + parseTime(value);
                        nextOutput.duration = parseTime(value);
                        break;
                    case "-to":
                        nextInput.end = parseTime(value);
                        nextOutput.end = nextInput.end;
                        break;
                    case "-map":
                        nextOutput.maps.add(value);
                        break;
                    case "-filter_complex":
                        filterGraph = value;
                        break;
                    case "-vf":
                    case "-filter:v":
                        Matcher speed = SPEED.matcher(value);
                        if (speed.find()) nextOutput.speed = Double.parseDouble(speed.group(1));
                        break;
                    case "-af":
                    case "-filter:a":
                        nextOutput.audioFiltered = !value.matches("atempo=1(\\.0*)?");
                        break;
                    // Any other option is skipped together with its value. ffmpeg would instead
                    // apply it (a codec, bitrate, frame rate and the like) or reject it as
                    // unrecognized.
                    default:
                        break;
                }
            }
            if (inputs.isEmpty() || outputs.isEmpty()) {
                listener.onFailure();
                return;
            }
            for (Input input : inputs) {
                if (!new File(input.path).isFile()) {
                    listener.onFailure();
                    return;
                }
            }
            for (int o = 0; o < outputs.size(); o++) {
                if (!running) {
                    listener.onFailure();
                    return;
                }
                Output output = outputs.get(o);
                if (new File(output.path).exists() && !overwrite) {
                    listener.onFailure();
                    return;
                }
                write(inputs, output, filterGraph);
                listener.onProgress((o + 1f) / outputs.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
            closeAll(inputs);
            listener.onFailure();
            return;
        }
        closeAll(inputs);
        running = false;
        listener.onSuccess();
    }

    public static void exit() {
        running = false;
    }

    private static void write(List<Input> inputs, Output output, String filterGraph) throws IOException {
        // Only the first input's -ss, -t and -to shape the cut here, while ffmpeg applies each
        // input's own options to that input.
        Input first = inputs.get(0);
        double start = first.start;
        double end = first.end;
        if (output.start > 0) start = first.start + output.start;
        if (output.end != Double.MAX_VALUE) end = Math.min(end, first.start + output.end);
        if (output.duration >= 0) end = Math.min(end, start + output.duration);
        if (output.audioFiltered && !output.noAudio) {
            throw new IOException("cannot encode the filtered sound of " + output.path);
        }
        List<double[]> pieces = new ArrayList<>();
        // Only trim and setpts pieces are read from the filter graph. Any other filter in it
        // (scale, overlay, concat and so on) is not applied, where ffmpeg would run it.
        Matcher piece = PIECE.matcher(filterGraph == null ? "" : filterGraph);
        while (piece.find()) {
            pieces.add(new double[]{first.start + Double.parseDouble(piece.group(1)),
                    Math.min(end, first.start + Double.parseDouble(piece.group(2))),
                    piece.group(3) == null ? 1 : Double.parseDouble(piece.group(3))});
        }
        boolean cut = start > 0 || end != Double.MAX_VALUE;
        String lower = output.path.toLowerCase();
        // Only .aac and .mp3 are written as raw audio. Every other output name is written as an
        // mp4 container, while ffmpeg chooses the muxer from the extension.
        boolean audioOut = lower.endsWith(".aac") || lower.endsWith(".mp3");
        boolean plainCopy = !cut && pieces.isEmpty() && output.speed == 1 && !audioOut && inputs.size() == 1
                && first.format == null && output.maps.isEmpty() && !output.noAudio && !output.noVideo;
        if (plainCopy) {
            // Pixel filters and scaling are a renderer's work: the video is passed on as it is.
            Files.copy(new File(first.path).toPath(), new File(output.path).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return;
        }
        List<Track> tracks = selectTracks(inputs, output, filterGraph);
        if (!pieces.isEmpty()) {
            tracks = joinPieces(tracks, pieces);
        } else if (cut) {
            tracks = cutTracks(tracks, start, end, true);
        }
        if (tracks.isEmpty()) {
            throw new IOException("no stream to write to " + output.path);
        }
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getHandler().equals("vide")) tracks.set(i, retimed(tracks.get(i), output.speed));
        }
        if (audioOut) {
            writeRawAudio(tracks.get(0), output.path, lower.endsWith(".aac"));
            return;
        }
        Movie movie = new Movie();
        for (Track track : tracks) {
            movie.addTrack(track);
        }
        try (FileOutputStream out = new FileOutputStream(output.path)) {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
    }

    /** The tracks that go to one output: by -map, else the first video and the first audio. */
    private static List<Track> selectTracks(List<Input> inputs, Output output, String filterGraph) throws IOException {
        List<Track> tracks = new ArrayList<>();
        if (output.maps.isEmpty()) {
            Track video = null;
            Track audio = null;
            for (Input input : inputs) {
                for (Track track : movie(input).getTracks()) {
                    if (video == null && track.getHandler().equals("vide")) video = track;
                    if (audio == null && track.getHandler().equals("soun")) audio = track;
                }
            }
            if (video != null && !output.noVideo) tracks.add(video);
            if (audio != null && !output.noAudio) tracks.add(audio);
            return tracks;
        }
        for (String map : output.maps) {
            int index = 0;
            String kind = null;
            // A filter-output label maps to the unfiltered video of the first input the graph
            // reads, where ffmpeg would map the stream the filter produces.
            if (map.startsWith("[")) {
                // A filter's output: the video of the first input that the filter graph reads.
                Matcher m = FILTER_INPUT.matcher(filterGraph == null ? "" : filterGraph);
                index = m.find() ? Integer.parseInt(m.group(1)) : 0;
                kind = "vide";
            } else {
                String[] parts = map.split(":");
                index = Integer.parseInt(parts[0]);
                if (parts.length > 1) kind = parts[1].startsWith("a") ? "soun" : "vide";
            }
            for (Track track : movie(inputs.get(index)).getTracks()) {
                if (kind != null && !track.getHandler().equals(kind)) continue;
                if (output.noAudio && track.getHandler().equals("soun")) continue;
                if (output.noVideo && track.getHandler().equals("vide")) continue;
                if (!tracks.contains(track)) tracks.add(track);
                // A typed map such as 0:a stops at the first matching track here, while ffmpeg
                // maps every stream of that type from the input.
                if (kind != null) break;
            }
        }
        return tracks;
    }

    private static Movie movie(Input input) throws IOException {
        if (input.movie != null) {
            return input.movie;
        }
        if ("concat".equals(input.format)) {
            input.movie = concat(readConcatList(input.path));
        } else {
            input.movie = open(input.path);
        }
        return input.movie;
    }

    /** Opens a file by what it holds, whatever its name: raw AAC (ADTS), MP3 frames, else an mp4. */
    private static Movie open(String path) throws IOException {
        File file = new File(path);
        byte[] head = head(file);
        if (head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
            file = withoutId3(file, head);
            head = head(file);
        }
        if ((head[0] & 0xFF) != 0xFF || (head[1] & 0xE0) != 0xE0) {
            return MovieCreator.build(path);
        }
        Movie movie = new Movie();
        // After the sync bits, layer 0 marks an ADTS header; layers 1 to 3 an MPEG audio frame.
        movie.addTrack((head[1] & 0x06) == 0 ? new AACTrackImpl(new FileDataSourceImpl(file))
                : new MP3TrackImpl(new FileDataSourceImpl(file)));
        return movie;
    }

    private static byte[] head(File file) throws IOException {
        byte[] head = new byte[10];
        try (FileInputStream in = new FileInputStream(file)) {
            in.read(head);
        }
        return head;
    }

    /** The audio readers want the first frame at the start: an ID3v2 tag before it is left out. */
    private static File withoutId3(File file, byte[] head) throws IOException {
        int tagSize = 10 + ((head[6] & 0x7F) << 21 | (head[7] & 0x7F) << 14 | (head[8] & 0x7F) << 7 | (head[9] & 0x7F));
        byte[] bytes = Files.readAllBytes(file.toPath());
        File stripped = File.createTempFile("ffmpeg", ".audio");
        stripped.deleteOnExit();
        Files.write(stripped.toPath(), Arrays.copyOfRange(bytes, Math.min(tagSize, bytes.length), bytes.length));
        return stripped;
    }

    private static List<String> readConcatList(String listPath) throws IOException {
        List<String> files = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(listPath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.startsWith("file ")) continue;
                String name = line.substring(5).trim();
                if (name.startsWith("'") && name.endsWith("'") && name.length() > 1) {
                    name = name.substring(1, name.length() - 1).replace("'\\''", "'");
                }
                files.add(new File(name).isAbsolute() ? name : new File(new File(listPath).getParentFile(), name).getPath());
            }
        }
        return files;
    }

    /** Appends the video tracks and the audio tracks of the files in order. */
    private static Movie concat(List<String> files) throws IOException {
        List<Track> videos = new ArrayList<>();
        List<Track> audios = new ArrayList<>();
        for (String file : files) {
            for (Track track : open(file).getTracks()) {
                if (track.getHandler().equals("vide")) videos.add(track);
                if (track.getHandler().equals("soun")) audios.add(track);
            }
        }
        if (videos.isEmpty() && audios.isEmpty()) {
            throw new IOException("nothing to join");
        }
        Movie movie = new Movie();
        if (!videos.isEmpty()) movie.addTrack(new AppendTrack(videos.toArray(new Track[0])));
        if (!audios.isEmpty()) movie.addTrack(new AppendTrack(audios.toArray(new Track[0])));
        return movie;
    }

    /**
     * Crops every track to [start, end) seconds. Without re-encoding a video can only start on a
     * sync sample, so with toSync the start moves back to the one before it, for every track alike.
     */
    private static List<Track> cutTracks(List<Track> tracks, double start, double end, boolean toSync) {
        for (Track track : tracks) {
            long[] sync = track.getSyncSamples();
            if (toSync && track.getHandler().equals("vide") && sync != null && sync.length > 0) {
                double syncStart = 0;
                for (long s : sync) {
                    double t = sampleTime(track, s - 1);
                    if (t <= start) syncStart = t;
                }
                start = syncStart;
                break;
            }
        }
        List<Track> cut = new ArrayList<>();
        for (Track track : tracks) {
            long[] durations = track.getSampleDurations();
            double timescale = track.getTrackMetaData().getTimescale();
            long from = -1;
            long to = durations.length;
            double time = 0;
            for (int i = 0; i < durations.length; i++) {
                if (from < 0 && time >= start - 1e-6) from = i;
                if (time >= end - 1e-6) {
                    to = i;
                    break;
                }
                time += durations[i] / timescale;
            }
            if (from >= 0 && from < to) {
                cut.add(new CroppedTrack(track, from, to));
            }
        }
        return cut;
    }

    /**
     * The pieces of a filter graph, each cut from the tracks (one after the other, so the decoder
     * goes on from the piece before) and re-timed, then joined in order.
     */
    private static List<Track> joinPieces(List<Track> tracks, List<double[]> pieces) throws IOException {
        List<Track> joined = new ArrayList<>();
        for (Track track : tracks) {
            List<Track> parts = new ArrayList<>();
            for (double[] piece : pieces) {
                for (Track part : cutTracks(Arrays.asList(track), piece[0], piece[1], false)) {
                    parts.add(retimed(part, piece[2]));
                }
            }
            if (!parts.isEmpty()) joined.add(parts.size() == 1 ? parts.get(0) : new AppendTrack(parts.toArray(new Track[0])));
        }
        return joined;
    }

    /** setpts=F*PTS: every timestamp times F, on the track's own timescale. */
    private static Track retimed(Track track, double factor) {
        if (factor == 1) return track;
        long[] source = track.getSampleDurations();
        long[] durations = new long[source.length];
        long time = 0;
        long end = 0;
        for (int i = 0; i < source.length; i++) {
            time += source[i];
            long next = Math.round(time * factor);
            durations[i] = next - end;
            end = next;
        }
        return new CroppedTrack(track, 0, source.length) {
            @Override
            public synchronized long[] getSampleDurations() {
                return durations;
            }
        };
    }

    private static double sampleTime(Track track, long sample) {
        long[] durations = track.getSampleDurations();
        long sum = 0;
        for (int i = 0; i < sample && i < durations.length; i++) {
            sum += durations[i];
        }
        return sum / (double) track.getTrackMetaData().getTimescale();
    }

    /**
     * Writes an audio track as a raw stream: AAC as ADTS, a 7-byte header before each frame; MP3
     * frames as they are. Another codec would need an encoder, and fails.
     */
    private static void writeRawAudio(Track track, String path, boolean adts) throws IOException {
        AbstractSampleEntry entry = track.getSampleDescriptionBox().getSampleEntry();
        List<ESDescriptorBox> esds = entry.getBoxes(ESDescriptorBox.class);
        ESDescriptor es = esds.isEmpty() ? null : esds.get(0).getEsDescriptor();
        if (es == null && !esds.isEmpty() && esds.get(0).getData() != null) {
            // The MP3 reader keeps its descriptor as bytes.
            ByteBuffer data = esds.get(0).getData().duplicate();
            data.rewind();
            es = (ESDescriptor) ObjectDescriptorFactory.createFrom(-1, data);
        }
        DecoderConfigDescriptor decoder = es == null ? null : es.getDecoderConfigDescriptor();
        int objectType = decoder == null ? 0 : decoder.getObjectTypeIndication();
        AudioSpecificConfig config = decoder == null ? null : decoder.getAudioSpecificInfo();
        if (adts ? objectType != 0x40 || config == null : objectType != 0x69 && objectType != 0x6B) {
            throw new IOException("cannot encode to " + path);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            FileChannel channel = out.getChannel();
            for (Sample sample : track.getSamples()) {
                if (!adts) {
                    sample.writeTo(channel);
                    continue;
                }
                int length = (int) sample.getSize() + 7;
                byte[] header = new byte[]{
                        (byte) 0xFF, (byte) 0xF1,
                        (byte) (((config.audioObjectType - 1) << 6) | (config.samplingFrequencyIndex << 2) | (config.channelConfiguration >> 2)),
                        (byte) (((config.channelConfiguration & 3) << 6) | (length >> 11)),
                        (byte) ((length >> 3) & 0xFF),
                        (byte) (((length & 7) << 5) | 0x1F),
                        (byte) 0xFC};
                out.write(header);
                sample.writeTo(channel);
            }
        }
    }

    /** Reads [-][HH:]MM:SS[.frac] or plain seconds. */
    static double parseTime(String value) {
        double seconds = 0;
        for (String part : value.trim().split(":")) {
            seconds = seconds * 60 + Double.parseDouble(part);
        }
        return seconds;
    }

    private static String stripFileScheme(String path) {
        return path.startsWith("file://") ? path.substring(7) : path;
    }

    private static void closeAll(List<Input> inputs) {
        for (Input input : inputs) {
            if (input.movie == null) continue;
            for (Track track : input.movie.getTracks()) {
                try {
                    track.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
