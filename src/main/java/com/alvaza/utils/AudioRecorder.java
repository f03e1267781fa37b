/*
 * Records through one MediaRecorder per recording. start sets up microphone AAC in an MPEG-4
 * container, written to the given file, and stop finishes and releases it. A non-null recorder
 * field marks a recording in progress.
 */
package com.alvaza.utils;

import android.media.MediaRecorder;

import com.alvaza.base.lib.utils.LogUtil;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone into an AAC (m4a) file.
 */
public class AudioRecorder {
    private final File out;
    private MediaRecorder recorder;

    public AudioRecorder(File out) {
        this.out = out;
    }

    public void start() {
        // A second start while recording is ignored.
        if (recorder != null) {
            return;
        }
        // The setters follow MediaRecorder's required order: source, then output format, then
        // encoder and file, all before prepare.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(out.getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            LogUtil.e("AudioRecorder", "start: " + e.getMessage());
            // On failure the recorder is released and cleared, so stop does nothing and a later
            // start can try again.
            recorder.release();
            recorder = null;
        }
    }

    public void stop() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped before any sound was recorded: the file is not usable
            out.delete();
        }
        // The recorder is released whether or not stop succeeded.
        recorder.release();
        recorder = null;
    }
}
