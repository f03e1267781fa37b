/*
 * Collects Music entries through addMusic, which checks each file and builds an editor AudioObject
 * for it. Each track goes either to a plain list or to a repeat list. export checks the licence,
 * then on a worker thread reads each track's file with mp4parser, cuts its sound tracks to the
 * trim range and appends all cuts into one MP4 container at outPath. Progress and the result reach
 * the ExportListener on the main thread. A volatile flag, set by cancelExport or by onExporting
 * returning false, is checked before each track is read. getCadenceTime builds an evenly spaced
 * time grid from the first music's played span.
 */
package com.alvaza;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;
import com.alvaza.utils.MiscUtils;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A sound-only composition: music tracks played one after another, exported as an m4a made
 * of the tracks' sound cut to their trim ranges.
 */
public class VirtualAudio {

    public interface CadenceTimeCallback {
        void onGetCadenceTime(List<Float> times);
    }

    /**
     * Musics in the order they were added; export instead writes musicAudio first and then
     * bgmAudio, so the output order can differ from this order.
     */
    private final List<Music> musics = new ArrayList<>();
    private final List<AudioObject> musicAudio = new ArrayList<>();
    private final List<AudioObject> bgmAudio = new ArrayList<>();
    /**
     * Volatile because it is set on the main thread (cancelExport, or the posted onExporting
     * check) and read by the export thread.
     */
    private volatile boolean cancelled;

    public VirtualAudio(Context context) {
    }

    public void addMusic(Music music, boolean loop) throws InvalidArgumentException {
        // Runs the static overload on this instance's own lists.
        addMusic(music, loop, musicAudio, bgmAudio, musics, "VirtualAudio");
    }

    /**
     * Builds the editor's track for music (trim, timeline, volume, speed, filter): repeated
     * music goes to bgmAudio, other music to musicAudio.
     *
     * @throws InvalidArgumentException when music is null or its file is missing
     */
    public static void addMusic(Music music, boolean loop, List<AudioObject> musicAudio, List<AudioObject> bgmAudio,
                                List<Music> musics, String tag) throws InvalidArgumentException {
        // The file is checked before any list is touched, so a rejected add leaves every list
        // unchanged.
        if (music == null || music.getMusicPath() == null || !new File(music.getMusicPath()).exists()) {
            throw new InvalidArgumentException(tag + ": music file not found");
        }
        AudioObject audio = new AudioObject(music.getMusicPath());
        // An empty trim range plays to the file's end: trim 0..0 on a 200 s file gives 0..200.
        // getDuration may read the file here.
        float trimEnd = music.getTrimEnd() > music.getTrimStart() ? music.getTrimEnd() : music.getDuration();
        audio.setTrimRange(MiscUtils.s2ms(music.getTrimStart()), MiscUtils.s2ms(trimEnd));
        // The timeline range is set only when it is non-empty; otherwise the AudioObject keeps
        // whatever it starts with.
        if (music.getTimelineTo() > music.getTimelineFrom()) {
            audio.setTimelineRange(MiscUtils.s2ms(music.getTimelineFrom()), MiscUtils.s2ms(music.getTimelineTo()));
        }
        audio.setMixFactor(music.getMixFactor());
        audio.setSpeed(music.getSpeed());
        // The filter is passed by ordinal, so reordering MusicFilterType changes the number the
        // editor receives.
        audio.setMusicFilter(music.getMusicFilterType().ordinal(), null);
        music.setAudioObject(audio);
        // Either the loop argument or the music's own repeat flag sends the track to bgmAudio.
        if (loop || music.isEnableRepeat()) {
            bgmAudio.add(audio);
        } else {
            musicAudio.add(audio);
        }
        musics.add(music);
    }

    /**
     * The beat times (seconds) of the first music: one every sampleTimeS over its played span.
     * The sound is not analysed; the grid follows the sampling interval.
     */
    public static void getCadenceTime(List<Music> musics, float sampleTimeS, CadenceTimeCallback callback) {
        List<Float> times = new ArrayList<>();
        // With no musics or a non-positive interval the callback still runs, with an empty list.
        if (musics != null && !musics.isEmpty() && sampleTimeS > 0) {
            Music music = musics.get(0);
            // Played span divided by speed. Example: trim 10..40 at speed 2 gives 15 s; with
            // sampleTimeS 4 the times are 4, 8 and 12, and 16 is excluded.
            float length = (music.getTrimEnd() > music.getTrimStart() ? music.getTrimEnd() - music.getTrimStart()
                    : music.getDuration() - music.getTrimStart()) / music.getSpeed();
            for (float t = sampleTimeS; t < length; t += sampleTimeS) {
                times.add(t);
            }
        }
        // The callback runs synchronously on the calling thread.
        callback.onGetCadenceTime(times);
    }

    /**
     * Writes the musics' sound, cut and joined, to outPath. Export needs the licence; without it
     * the listener gets RESULT_APPVERIFY_ERROR.
     */
    public void export(Context context, final String outPath, AudioConfig config, final ExportListener listener) {
        // Export needs enableEditorBase to return 0 and exportEnable to be true. Otherwise the
        // error is reported at once on the calling thread, without onExportStart.
        if (AlvaZaAuth.enableEditorBase() != 0 || !AlvaZaAuth.exportEnable()) {
            listener.onExportEnd(VirtualVideo.RESULT_APPVERIFY_ERROR, 0, AlvaZaAuth.exportFailedMsg());
            return;
        }
        // Cleared so that a cancel from an earlier export does not stop this one.
        cancelled = false;
        // A snapshot, so addMusic calls made during export do not change the running job;
        // musicAudio comes before bgmAudio.
        final List<AudioObject> tracks = new ArrayList<>(musicAudio);
        tracks.addAll(bgmAudio);
        final Handler handler = new Handler(Looper.getMainLooper());
        // onExportStart is called on the calling thread before the worker starts; every later
        // listener call is posted to the main thread.
        listener.onExportStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int result = writeSound(outPath, tracks, listener, handler);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onExportEnd(result, 0, null);
                    }
                });
            }
        }, "VirtualAudio-export").start();
    }

    private int writeSound(String outPath, List<AudioObject> tracks, final ExportListener listener, Handler handler) {
        List<Track> cuts = new ArrayList<>();
        List<Track> sources = new ArrayList<>();
        try {
            for (int i = 0; i < tracks.size(); i++) {
                // Cancellation is seen only here, before each file. Nothing is written, and
                // sources read so far are closed in finally.
                if (cancelled) {
                    return VirtualVideo.WHAT_EXPORT_CANCEL;
                }
                AudioObject audio = tracks.get(i);
                // Every track of every file is kept in sources, even tracks that are not cut, so
                // that finally closes them all.
                for (Track track : MovieCreator.build(audio.getPath()).getTracks()) {
                    sources.add(track);
                    // Only tracks whose handler is "soun" are cut; other tracks are skipped.
                    if ("soun".equals(track.getHandler())) {
                        Track cut = EnhanceVideoEditor.cut(track, audio.getTrimStart(), audio.getTrimEnd());
                        if (cut != null) {
                            cuts.add(cut);
                        }
                    }
                }
                final int current = i + 1;
                final int total = tracks.size();
                // Posted asynchronously, so a false from onExporting is seen at the next file's
                // check. If that false follows the last file, the export still completes.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!listener.onExporting(current, total)) {
                            cancelled = true;
                        }
                    }
                });
            }
            // When no file yielded a sound cut, nothing is written.
            if (cuts.isEmpty()) {
                return VirtualVideo.RESULT_EDITOR_NO_MEDIA;
            }
            Movie movie = new Movie();
            // A single cut is written as is; several are joined by AppendTrack in list order.
            movie.addTrack(cuts.size() == 1 ? cuts.get(0) : new AppendTrack(cuts.toArray(new Track[0])));
            try (FileOutputStream out = new FileOutputStream(outPath)) {
                new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
            }
            return VirtualVideo.RESULT_SUCCESS;
        } catch (IOException | RuntimeException e) {
            return VirtualVideo.RESULT_CORE_ERROR_WRITE_FILE;
        } finally {
            // The sources are closed only after the container is written, since the cuts come from
            // them. A failing close is ignored so that the others still close.
            for (Track source : sources) {
                try {
                    source.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public void cancelExport() {
        // Only sets the flag; it takes effect at the next track's check in writeSound.
        cancelled = true;
    }
}
