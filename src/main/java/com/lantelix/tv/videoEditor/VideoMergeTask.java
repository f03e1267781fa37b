/*
 * Replaces a video's soundtrack with a separate audio file, writes the result as MP4 and then
 * opens the next screen. doInBackground shows the progress dialog, stores the three paths and
 * starts mergeRunnable on its own thread. The runnable keeps the video's non-sound tracks and adds
 * the audio cut to the video's duration. It writes the combined movie to outputPath and then calls
 * finishAndNavigate. That method picks the next step from a feature config saved in shared
 * preferences.
 */
package com.lantelix.tv.videoEditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Container;
import com.google.gson.Gson;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.lantelix.tv.R;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.videoEditor.config.FeatureConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VideoMergeTask extends AsyncTask<String, String, String> {

    Activity activity;
    public int requestCode = 231;
    ProgressDialog progressDialog;
    /**
     * Set in doInBackground before the merge thread starts, in argument order audio, video,
     * output.
     */
    String outputPath, videoPath, audioPath;


    public VideoMergeTask(Activity activity) {
        this.activity = activity;
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please Wait...");
    }

    /**
     * Any exception in building, cropping or writing reaches the outer catch, which only dismisses
     * the dialog, so a failed merge never navigates.
     */
    public Runnable mergeRunnable = new Runnable() {

        @Override
        public void run() {

            Movie video = null;
            try {
                video = MovieCreator.build(videoPath);
                List<Track> videoTracks = new ArrayList<>();

                // Tracks whose handler is "soun" are dropped so that the new audio replaces the
                // video's own sound.
                for (Track t : video.getTracks()) {
                    if (!"soun".equals(t.getHandler())) {
                        videoTracks.add(t);
                    }
                }

                Track tr = null;
                FileDataSourceImpl aacSource = null;
                // The audio is read as a raw AAC stream first; if that fails, the source is closed
                // and the file is parsed as an MP4 whose first track is used.
                try {
                    aacSource = new FileDataSourceImpl(audioPath);
                    tr = new AACTrackImpl(aacSource);
                } catch (Exception e) {
                    if (aacSource != null) {
                        aacSource.close();
                    }
                    tr = MovieCreator.build(audioPath).getTracks().get(0);
                }
                videoTracks.add(cropTrack(videoPath, tr));
                video.setTracks(videoTracks);
                List<Track> audioTracks = new LinkedList<Track>();
                List<Track> videoTracks1 = new LinkedList<Track>();

                // Regroups the tracks by handler; tracks that are neither "soun" nor "vide" are
                // left out of the output.
                for (Track t : video.getTracks()) {
                    if (t.getHandler().equals("soun")) {
                        audioTracks.add(t);
                    }
                    if (t.getHandler().equals("vide")) {
                        videoTracks1.add(t);
                    }
                }

                Movie m = new Movie();
                // AppendTrack plays several tracks of one kind back to back; an empty group is
                // skipped.
                if (audioTracks.size() > 0) {
                    m.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
                }
                if (videoTracks1.size() > 0) {
                    m.addTrack(new AppendTrack(videoTracks1.toArray(new Track[videoTracks1.size()])));
                }

                DefaultMp4Builder defaultMp4Builder = new DefaultMp4Builder();
                Container container = defaultMp4Builder.build(m);

                // The channel is closed even when writing fails, and that exception then reaches
                // the outer catch.
                FileChannel fc = new FileOutputStream(new File(outputPath)).getChannel();
                try {
                    container.writeContainer(fc);
                } finally {
                    fc.close();
                }
                // Dismiss may throw once the window is gone; the finally still navigates. An
                // earlier failure prints the trace and closes the dialog.
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                } finally {
                    finishAndNavigate();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Posted to the UI thread because this catch runs on the merge thread.
                activity.runOnUiThread(progressDialog::dismiss);
            }
        }
    };

    /**
     * Cuts the given track to the duration of the movie file at input. On an IOException the track
     * is returned uncropped.
     */
    public Track cropTrack(String input, Track audioTrack) {
        try {
            IsoFile isoFile = new IsoFile(input);
            Track videoTrack = audioTrack;
            double startSample = -1;
            double endSample = -1;
            double starttime = 0;
            try {
                // Duration in seconds is the header duration over its timescale, e.g. 30000 / 1000
                // = 30 s.
                starttime = ((double) isoFile.getMovieBox().getMovieHeaderBox().getDuration()) / ((double) isoFile.getMovieBox().getMovieHeaderBox().getTimescale());
            } finally {
                isoFile.close();
            }
            double currentTime = 0;
            double lastTime = -1;
            for (int currentSample = 0; currentSample < videoTrack.getSampleDurations().length; currentSample++) {
                long delta = videoTrack.getSampleDurations()[currentSample];

                // Only a sample starting at time 0 matches, so with any samples startSample
                // becomes 0.
                if (currentTime > lastTime && currentTime <= 0) {
                    startSample = currentSample;
                }
                // endSample ends as the last sample starting at or before starttime. With
                // 1024-tick samples at timescale 44100 and 30 s, that is 1291, since 1292 × 1024 =
                // 1323008 > 1323000.
                if (currentTime > lastTime && currentTime <= starttime) {
                    endSample = currentSample;
                }
                lastTime = currentTime;
                currentTime += (double) delta / (double) videoTrack.getTrackMetaData().getTimescale();

            }
            return new CroppedTrack(videoTrack, (long) startSample, (long) endSample);
        } catch (IOException e) {
            e.printStackTrace();
            return audioTrack;
        }
    }

    /**
     * If no config is stored, Gson returns null for the null string, and the else branch runs.
     */
    public void finishAndNavigate() {

        SharedPreferences sharedPreferences = AppConstants.sharedPrefs;
        Gson gson = new Gson();
        String value = sharedPreferences.getString(AppConstants.configKey, null);
        FeatureConfig featureConfig = gson.fromJson(value, FeatureConfig.class);

        // This branch neither sets filteredPath nor starts an activity here.
        if (featureConfig != null && featureConfig.isLoadVideoSdk()) {
            onResultsReady(featureConfig.getFeatures());
        } else {
            // The merged file's path is published in AppConstants.filteredPath before
            // VideoUploadActivity starts.
            AppConstants.filteredPath = outputPath;
            Intent intent = new Intent(activity, VideoUploadActivity.class);
            intent.putExtra("sources", "Mearge_Video_Audio");
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }


    private void onResultsReady(List<?> featuresToLoad) {
    }


    /**
     * Expects audio, video and output paths in that order. The dialog is shown through
     * runOnUiThread because this runs off the UI thread. The method returns as soon as the merge
     * thread starts, so the task counts as finished while merging continues.
     */
    @Override
    public String doInBackground(String... strings) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDialog.show();
                } catch (Exception ex) {

                }
            }
        });
        audioPath = strings[0];
        videoPath = strings[1];
        outputPath = strings[2];
        new Thread(mergeRunnable).start();
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
