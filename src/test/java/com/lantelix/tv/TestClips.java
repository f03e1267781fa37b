package com.lantelix.tv;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Small valid mp4 clips made by the tests: one video track of 30 frames a second. */
public final class TestClips {
    /** The size of a small clip (smallMp4): a phone's 360p portrait recording, within a full-screen thumbnail's 1024x786. */
    public static final int SMALL_WIDTH = 360;
    public static final int SMALL_HEIGHT = 640;

    private TestClips() {
    }

    /** Writes an mp4 of the given number of frames (30 a second, 720x1280) to file and returns it. */
    public static File mp4(File file, int frames) throws IOException {
        return mp4(file, frames, 720, 1280);
    }

    /** As mp4, at SMALL_WIDTH x SMALL_HEIGHT. */
    public static File smallMp4(File file, int frames) throws IOException {
        return mp4(file, frames, SMALL_WIDTH, SMALL_HEIGHT);
    }

    /**
     * Tells the host's media reader what a device reads from the small clip at path, which lasts
     * durationMs: its length, its size and its frame at the middle, which the host cannot decode.
     * From that frame ThumbnailUtils makes a clip's full-screen thumbnail; it takes it as it is
     * from a clip within 1024x786, as a small clip is (a larger one it has the reader scale, which
     * the host's reader does not do).
     */
    public static void describeToMediaReader(String path, long durationMs) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(SMALL_WIDTH));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(SMALL_HEIGHT));
        ShadowMediaMetadataRetriever.addFrame(path, durationMs * 1000 / 2, Bitmap.createBitmap(SMALL_WIDTH, SMALL_HEIGHT, Bitmap.Config.ARGB_8888));
    }

    private static File mp4(File file, int frames, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        Movie movie = new Movie();
        movie.addTrack(new FramesTrack(frames, width, height));
        try (FileOutputStream out = new FileOutputStream(file); FileChannel channel = out.getChannel()) {
            new DefaultMp4Builder().build(movie).writeContainer(channel);
        }
        return file;
    }

    /** Writes raw AAC (ADTS frames of 1024 samples, 44.1 kHz stereo): frames of frameSize bytes each. */
    public static File aac(File file, int frames, int frameSize) throws IOException {
        file.getParentFile().mkdirs();
        int length = 7 + frameSize;
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < frames; i++) {
                out.write(new byte[]{(byte) 0xFF, (byte) 0xF1, (byte) 0x50, (byte) (0x80 | length >> 11),
                        (byte) (length >> 3), (byte) ((length & 7) << 5 | 0x1F), (byte) 0xFC});
                out.write(new byte[frameSize]);
            }
        }
        return file;
    }

    /** Writes MP3 (MPEG-1 layer III frames of 1152 samples, 128 kbit/s, 44.1 kHz), of the given number of frames. */
    public static File mp3(File file, int frames) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < frames; i++) {
                byte[] frame = new byte[417];
                frame[0] = (byte) 0xFF;
                frame[1] = (byte) 0xFB;
                frame[2] = (byte) 0x90;
                frame[3] = (byte) 0x64;
                out.write(frame);
            }
        }
        return file;
    }

    /** As mp4, with an AAC sound track as long as the video beside it. */
    public static File mp4WithSound(File file, int frames) throws IOException {
        File sound = aac(new File(file.getPath() + ".aac"), frames * 44100 / 1024 / 30, 16);
        Movie movie = new Movie();
        movie.addTrack(new FramesTrack(frames, 720, 1280));
        try (FileDataSourceImpl soundData = new FileDataSourceImpl(sound)) {
            movie.addTrack(new AACTrackImpl(soundData));
            try (FileOutputStream out = new FileOutputStream(file); FileChannel channel = out.getChannel()) {
                new DefaultMp4Builder().build(movie).writeContainer(channel);
            }
        }
        sound.delete();
        return file;
    }

    private static final class FramesTrack extends AbstractTrack {
        private final List<Sample> samples = new ArrayList<>();
        private final long[] durations;
        private final TrackMetaData metaData = new TrackMetaData();
        private final SampleDescriptionBox description = new SampleDescriptionBox();

        FramesTrack(int frames, int width, int height) {
            super("test-clip");
            for (int i = 0; i < frames; i++) {
                byte[] frame = new byte[64];
                Arrays.fill(frame, (byte) i);
                samples.add(new SampleImpl(ByteBuffer.wrap(frame)));
            }
            durations = new long[frames];
            Arrays.fill(durations, 1);
            metaData.setTimescale(30);
            metaData.setWidth(width);
            metaData.setHeight(height);
            metaData.setCreationTime(new Date());
            metaData.setModificationTime(new Date());
            metaData.setLanguage("eng");
            VisualSampleEntry entry = new VisualSampleEntry(VisualSampleEntry.TYPE3);
            entry.setWidth(width);
            entry.setHeight(height);
            entry.setDataReferenceIndex(1);
            entry.setDepth(24);
            entry.setFrameCount(1);
            entry.setHorizresolution(72);
            entry.setVertresolution(72);
            description.addBox(entry);
        }

        @Override
        public SampleDescriptionBox getSampleDescriptionBox() {
            return description;
        }

        @Override
        public long[] getSampleDurations() {
            return durations;
        }

        @Override
        public TrackMetaData getTrackMetaData() {
            return metaData;
        }

        @Override
        public String getHandler() {
            return "vide";
        }

        @Override
        public List<Sample> getSamples() {
            return samples;
        }

        @Override
        public void close() {
        }
    }
}
