/*
 * Records microphone audio to a file with MediaRecorder and reports its peak level. start builds,
 * prepares and starts a recorder only when none exists; stop halts it, releases it and drops the
 * reference, so the next start builds a fresh one.
 */
package com.lantelix.tv.creatorlive;

import android.media.MediaRecorder;

import java.io.IOException;

public class AudioRecorder2 {

    private boolean recording = false;
    private MediaRecorder recorder;

    public double getAmplitude() {
        try {
            return recorder.getMaxAmplitude();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after any exception, including a call while recorder is null, so 0 also means
        // there is no recorder.
        return 0;
    }

    public void stop() {
        try {
            recording = false;
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
        }

    }

    public void start(String outputFileName) {
        if (recording) {
            return;
        }

        if (recorder == null) {
            recorder = new MediaRecorder();
            // MediaRecorder requires this order: audio source, then output format, then encoder
            // and output file, then prepare before start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(outputFileName);

            try {
                recorder.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                recorder.release();
                recorder = null;
                return;
            } catch (IOException e) {
                e.printStackTrace();
                recorder.release();
                recorder = null;
                return;
            }
            recorder.start();
            recording = true;
        }
    }
}
