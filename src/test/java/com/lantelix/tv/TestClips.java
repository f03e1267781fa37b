package com.lantelix.tv;

import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;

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
    private TestClips() {
    }

    /** Writes an mp4 of the given number of frames (30 a second) to file and returns it. */
    public static File mp4(File file, int frames) throws IOException {
        file.getParentFile().mkdirs();
        Movie movie = new Movie();
        movie.addTrack(new FramesTrack(frames));
        try (FileOutputStream out = new FileOutputStream(file); FileChannel channel = out.getChannel()) {
            new DefaultMp4Builder().build(movie).writeContainer(channel);
        }
        return file;
    }

    /** As mp4, with a sound track of the same length beside the video. */
    public static File mp4WithSound(File file, int frames) throws IOException {
        file.getParentFile().mkdirs();
        Movie movie = new Movie();
        movie.addTrack(new FramesTrack(frames));
        movie.addTrack(new FramesTrack(frames, "soun"));
        try (FileOutputStream out = new FileOutputStream(file); FileChannel channel = out.getChannel()) {
            new DefaultMp4Builder().build(movie).writeContainer(channel);
        }
        return file;
    }

    private static final class FramesTrack extends AbstractTrack {
        private final List<Sample> samples = new ArrayList<>();
        private final long[] durations;
        private final TrackMetaData metaData = new TrackMetaData();
        private final SampleDescriptionBox description = new SampleDescriptionBox();

        private final String handler;

        FramesTrack(int frames) {
            this(frames, "vide");
        }

        FramesTrack(int frames, String handler) {
            super("test-clip");
            this.handler = handler;
            for (int i = 0; i < frames; i++) {
                byte[] frame = new byte[64];
                Arrays.fill(frame, (byte) i);
                samples.add(new SampleImpl(ByteBuffer.wrap(frame)));
            }
            durations = new long[frames];
            Arrays.fill(durations, 1);
            metaData.setTimescale(30);
            metaData.setWidth(720);
            metaData.setHeight(1280);
            metaData.setCreationTime(new Date());
            metaData.setModificationTime(new Date());
            metaData.setLanguage("eng");
            if (handler.equals("soun")) {
                AudioSampleEntry sound = new AudioSampleEntry(AudioSampleEntry.TYPE3);
                sound.setChannelCount(1);
                sound.setSampleRate(30);
                sound.setSampleSize(16);
                sound.setDataReferenceIndex(1);
                description.addBox(sound);
                return;
            }
            VisualSampleEntry entry = new VisualSampleEntry(VisualSampleEntry.TYPE3);
            entry.setWidth(720);
            entry.setHeight(1280);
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
            return handler;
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
