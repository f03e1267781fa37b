/*
 * Copies a time range of a media file into a new MPEG-4 file without re-encoding. trim picks audio
 * and/or video tracks by MIME prefix and registers them with a MediaMuxer. It copies the rotation
 * metadata, then streams encoded samples from a MediaExtractor into the muxer until the source
 * ends or a sample passes endMs. Both the extractor and the muxer are released in finally blocks,
 * even when a step throws.
 */
package com.lantelix.tv.soundRelatedVideos;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class MediaTrimmer {
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 1024;

    public void trim(String sourcePath, String destPath,
                     int startMs, int endMs, boolean keepAudio, boolean keepVideo)
            throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
        extractor.setDataSource(sourcePath);
        int trackCount = extractor.getTrackCount();
        MediaMuxer muxer = new MediaMuxer(destPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        try {
        // Maps each selected source track index to its muxer track index, which is looked up when
        // each sample is written.
        HashMap<Integer, Integer> indexMap = new HashMap<Integer, Integer>(trackCount);
        int bufferSize = -1;
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            boolean selectCurrentTrack = false;
            if (mime.startsWith("audio/") && keepAudio) {
                selectCurrentTrack = true;
            } else if (mime.startsWith("video/") && keepVideo) {
                selectCurrentTrack = true;
            }
            if (selectCurrentTrack) {
                 extractor.selectTrack(i);
                int dstIndex = muxer.addTrack(format);
                indexMap.put(i, dstIndex);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    int newSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                    // Keeps the largest max input size among the selected tracks, so 65536 and
                    // 131072 give 131072; if no selected track declares one, the 1 MiB default is
                    // used.
                    bufferSize = newSize > bufferSize ? newSize : bufferSize;
                }
            }
        }
        if (bufferSize < 0) {
            bufferSize = DEFAULT_BUFFER_SIZE;
        }

        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        metadataRetriever.setDataSource(sourcePath);
        String degreesString = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        metadataRetriever.release();
        if (degreesString != null) {
            int degrees = Integer.parseInt(degreesString);
            // Only non-negative rotations are passed on; a non-numeric value makes parseInt throw.
            if (degrees >= 0) {
                muxer.setOrientationHint(degrees);
            }
        }

        // The extractor takes microseconds, so 1500 ms becomes 1,500,000. The product
        // is computed as a long. A sync seek may land away from startMs.
        if (startMs > 0) {
            extractor.seekTo((long) startMs * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        }
        ByteBuffer dstBuf = ByteBuffer.allocate(bufferSize);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        muxer.start();
        while (true) {
            bufferInfo.offset = 0;
            // A negative size means no samples remain on the selected tracks.
            bufferInfo.size = extractor.readSampleData(dstBuf, 0);
            if (bufferInfo.size < 0) {
                bufferInfo.size = 0;
                break;
            } else {
                bufferInfo.presentationTimeUs = extractor.getSampleTime();
                if (bufferInfo.presentationTimeUs < 0) {
                    bufferInfo.presentationTimeUs = 0;
                }

                // An endMs of zero or less copies to the end; otherwise endMs 5000 stops at the
                // first sample after 5,000,000 microseconds. Timestamps are written as read, not
                // shifted by startMs.
                if (endMs > 0 && bufferInfo.presentationTimeUs > ((long) endMs * 1000)) {
                    break;
                } else {
                    bufferInfo.flags = extractor.getSampleFlags();
                    int trackIndex = extractor.getSampleTrackIndex();
                    muxer.writeSampleData(indexMap.get(trackIndex), dstBuf,
                            bufferInfo);
                    // Advances only after the sample is written, so each sample is read once.
                    extractor.advance();
                }
            }
        }
        muxer.stop();
        } finally {
            muxer.release();
        }
        } finally {
            extractor.release();
        }
    }
}
