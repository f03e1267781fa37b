/*
 * Joins every path in the editor's videoPaths, in list order, into one file at outputPath using
 * VideoComposer. It first reads the first source's width and height with MediaMetadataRetriever
 * into slot 0 of the caller's arrays, and those values size the encoder through the editor. The
 * read and the composition each catch and print their own failures. If the read fails, composition
 * still runs with whatever the arrays already held. Completion is reported through
 * MediaEventListener, which carries the work on.
 */
package com.lantelix.tv.videoEditor;

import android.media.MediaMetadataRetriever;

import media.composer.VideoComposer;

import org.m4m.android.AndroidMediaObjectFactory;

class ComposeTask implements Runnable {
        final int[] width;
        final int[] height;
        final String outputPath;
        final DuetVideoEditor editor;

    ComposeTask(DuetVideoEditor duetVideoEditor, int[] width, int[] height, String outputPath) {
        this.editor = duetVideoEditor;
        this.width = width;
        this.height = height;
        this.outputPath = outputPath;
    }

    @Override
    public void run() {
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(this.editor.videoPaths.get(0));
                this.width[0] = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                this.height[0] = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            } finally {
                // Released in finally so the retriever is freed even when parseInt fails on a
                // missing value.
                mediaMetadataRetriever.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AndroidMediaObjectFactory factory = new AndroidMediaObjectFactory(this.editor);
            VideoComposer composer = new VideoComposer(factory, new MediaEventListener(this));
            composer.setOutputPath(this.outputPath);
            this.editor.configureVideoEncoder(composer, this.width[0], this.height[0]);
            for (int i = 0; i < this.editor.videoPaths.size(); i++) {
                composer.addSourceFile(this.editor.videoPaths.get(i));
            }
            composer.start();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
