/*
 * Keeps an editing timeline in memory and plays it on a clock without decoding frames. Visual
 * items go into the ModelList and audio into a separate list, and getDuration takes the latest end
 * across both. start, pause and seekTo turn a position into a clock origin, and a main-thread
 * Handler fires the completion runnable when the timeline ends, restarting it when auto-repeat is
 * on. export gathers the video clips, including those inside groups, sorts them by timeline start,
 * and on a worker thread cuts each mp4 source with mp4parser, appends the cuts per track type and
 * writes one file, posting progress back to the main thread.
 */
package com.alvaza.internal.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.Clip;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoConfiguration;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AudioConfig;
import com.alvaza.models.VisualCustomFilter;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the engine's renderer and encoder. It keeps the timeline it is given (items,
 * audio, durations, position) and plays it on a clock with the listener callbacks, but decodes
 * and draws no frames. Export cuts the video clips' mp4 sources to their trim ranges and joins
 * them in timeline order.
 */
public class EnhanceVideoEditor implements EditorSink {
    /**
     * Result codes returned by export and passed to onSavePost; 0 is success and the negative
     * values are errors.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int ERROR_CANCEL = -8;
    public static final int ERROR_NO_MEDIA = -9;
    public static final int ERROR_WRITE_FILE = -272;
    public static final int ERROR_LOAD_VIDEO = -275;

    /**
     * Process-wide state shared by every editor, set by initialize, setMediaPlaceHolderPath and
     * the filter registry methods.
     */
    private static boolean initialized;
    private static Context appContext;
    private static String placeholderPath;
    /**
     * Filter registry keyed by the id that addFilter hands out; every access synchronizes on the
     * map itself, which also guards nextFilterId. Ids keep rising after removals or a clear
     * because nextFilterId is never reset, so an id is not reused.
     */
    private static final Map<Integer, Object> customFilters = new LinkedHashMap<>();
    private static int nextFilterId = 1;

    public static class EditorSize {
        public int width;
        public int height;

        public EditorSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * The items of a timeline.
     */
    public static class ModelList extends ArrayList<M> {

        /**
         * Refuses null and any item already in the list (by equals), so the same item is never on
         * the timeline twice; returns whether it was added.
         */
        public boolean addMedia(M item) {
            return item != null && !contains(item) && add(item);
        }

        public void removeMedia(M item) {
            remove(item);
        }

        /**
         * Puts item under parent (a group takes it as a member), or on the timeline without one.
         */
        public void attach(M item, VisualM parent, boolean hadVisual) {
            // With a parent, the item is reached only through that parent and is not added to this
            // list, so contains, findByTrack and getDuration do not see it.
            if (parent != null) {
                item.setParent(parent);
                if (parent instanceof MGroup && item instanceof VisualM) {
                    ((MGroup) parent).addVisual((VisualM) item);
                }
            } else if (!contains(item)) {
                add(item);
            }
        }

        /**
         * Returns the first top-level item with the track id, or null when none matches; members
         * of groups are not searched.
         */
        public M findByTrack(int trackId) {
            for (M item : this) {
                if (item.getTrackId() == trackId) {
                    return item;
                }
            }
            return null;
        }

        /**
         * Returns the first visual in list order, or null when the timeline holds none.
         */
        public VisualM getVisual() {
            for (M item : this) {
                if (item instanceof VisualM) {
                    return (VisualM) item;
                }
            }
            return null;
        }

        /**
         * Releases each item but leaves them in the list; the caller still has to clear it.
         */
        public void release() {
            for (M item : this) {
                item.release();
            }
        }
    }

    public interface InitListener {
        void onInit(EnhanceVideoEditor editor);
    }

    public interface ProgressListener {
        /**
         * The size of the video is known.
         */
        void onProgress(EnhanceVideoEditor editor, int width, int height);
    }

    public interface CompletionListener {
        void onCompletion(EnhanceVideoEditor editor);
    }

    public interface ErrorListener {
        boolean onError(EnhanceVideoEditor editor, int what, int extra);
    }

    public interface InfoListener {
        void onInfo(EnhanceVideoEditor editor, int what, int extra, Object obj);
    }

    public interface SeekCompleteListener {
    }

    public interface EditorListener {
        void onSaveStart(EnhanceVideoEditor editor);

        void onSaveProgress(EnhanceVideoEditor editor, int curTime, int duration);

        void onSavePost(EnhanceVideoEditor editor, int result);
    }

    /**
     * Visual timeline items only; audio tracks are kept apart in audios, and addMedia routes each
     * AudioObject there.
     */
    private final ModelList items = new ModelList();
    private final List<AudioObject> audios = new ArrayList<>();
    /**
     * All listener callbacks and the completion timer are posted to this main-looper handler, so
     * they run on the main thread whichever thread called in.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InitListener initListener;
    private ProgressListener progressListener;
    private CompletionListener completionListener;
    private ErrorListener errorListener;
    private InfoListener infoListener;
    private SurfaceRenderer renderer;
    private boolean autoRepeat;
    private float aspectRatio;
    private int maxSize;
    private boolean combination;
    /**
     * playing, position and startClock together give the playhead: while paused it is position,
     * and while playing it is uptime minus startClock.
     */
    private boolean playing;
    private int position;
    private long startClock;
    /**
     * volatile because cancel runs on a different thread from the export worker that reads it.
     */
    private volatile boolean cancelled;

    /**
     * Fires when the remaining time set by scheduleCompletion runs out, and does nothing once
     * playback has stopped. With auto-repeat it rewinds to 0, resets the clock origin and
     * schedules the next end; otherwise it parks the playhead at the end and reports completion.
     */
    private final Runnable completionRunnable = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            if (autoRepeat) {
                position = 0;
                startClock = SystemClock.uptimeMillis();
                scheduleCompletion();
                if (infoListener != null) {
                    // Notifies the info listener of each loop restart, with what 202.
                    infoListener.onInfo(EnhanceVideoEditor.this, 202, 0, null);
                }
                return;
            }
            // Parks position at the end, so a later start sees position >= duration and rewinds to
            // 0.
            position = getDuration();
            playing = false;
            if (completionListener != null) {
                completionListener.onCompletion(EnhanceVideoEditor.this);
            }
        }
    };

    public EnhanceVideoEditor() {
    }

    public static void initialize(Context context, String packageName, String version, String appId, String extra) {
        // Keeps the application context when there is one, so the static field does not hold on to
        // the context that was passed in.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Forgets registered filters when the custom-filter bit (1) is set.
     */
    public static void resetResources(int flags) {
        // Only bit 1 is looked at; other flags are ignored, and nextFilterId keeps counting.
        if ((flags & 1) != 0) {
            synchronized (customFilters) {
                customFilters.clear();
            }
        }
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static String getPlaceholderPath() {
        return placeholderPath;
    }

    public static void setMediaPlaceHolderPath(String path) {
        placeholderPath = path;
    }

    /**
     * Probes a file: size of an image, or size, duration and sound of an mp4.
     */
    public static void getMediaInfo(String path, VideoConfiguration out, Object extra) {
        // A missing file leaves out untouched.
        if (!fileExists(path)) {
            return;
        }
        // A bounds-only decode reads the image header without allocating pixels; a positive size
        // means an image, and the probe stops there with no duration set.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            out.setSize(options.outWidth, options.outHeight);
            return;
        }
        // Otherwise tries the file as an mp4, taking the longest track as the duration. Example: a
        // track of 90000 units at timescale 30000 gives 90000*1000/30000 = 3000 ms.
        try {
            Movie movie = MovieCreator.build(path);
            for (Track track : movie.getTracks()) {
                long ms = track.getDuration() * 1000 / track.getTrackMetaData().getTimescale();
                out.setDuration(Math.max(out.getDuration(), (int) ms));
                // Video tracks set the size, with a later video track overwriting an earlier one;
                // sound tracks set hasAudio.
                if ("vide".equals(track.getHandler())) {
                    out.setSize((int) track.getTrackMetaData().getWidth(), (int) track.getTrackMetaData().getHeight());
                } else if ("soun".equals(track.getHandler())) {
                    out.setHasAudio(true);
                }
            }
        } catch (IOException | RuntimeException e) {
            // not an mp4: nothing known about it
        }
    }

    /**
     * @return the file's sound as an audio item (null when it has none), or with audioOnly false a
     * video or image item
     */
    public static M createMedia(Context context, String path, boolean audioOnly) {
        VideoConfiguration info = new VideoConfiguration();
        getMediaInfo(path, info, null);
        if (audioOnly) {
            if (!info.hasAudio()) {
                return null;
            }
            // The trim range and the timeline range both cover the whole file from 0.
            AudioObject audio = new AudioObject(path);
            audio.setTrimRange(0, info.getDuration());
            audio.setTimelineRange(0, info.getDuration());
            return audio;
        }
        // A positive duration means the probe read an mp4, so it becomes a video item spanning its
        // whole source; an image, or a file the probe could not read, falls through to an image
        // item.
        if (info.getDuration() > 0) {
            VideoObject video = new VideoObject(path, 0, 0, info.getDuration(), false);
            video.setWidth(info.getWidth());
            video.setHeight(info.getHeight());
            return video;
        }
        return new ImageObject(path, 0, info.getWidth(), info.getHeight());
    }

    /**
     * Frame grabbing needs a decoder, which this build does not have.
     */
    public static boolean getSnapShot(String path, Bitmap bitmap, int ms, boolean precise) {
        return false;
    }

    /**
     * True when every video sample of the mp4 is a sync (key) frame.
     */
    public static boolean isVideoAllKeyFrame(String path) {
        // Only the first video track is checked. A null sync table means the file has no stss box,
        // which in mp4 makes every sample a sync sample; otherwise the counts must match. No video
        // track or a parse failure gives false.
        try {
            Movie movie = MovieCreator.build(path);
            for (Track track : movie.getTracks()) {
                if ("vide".equals(track.getHandler())) {
                    long[] sync = track.getSyncSamples();
                    return sync == null || sync.length == track.getSamples().size();
                }
            }
        } catch (IOException | RuntimeException e) {
            return false;
        }
        return false;
    }

    public static int registerCustomFilter(Context context, String libPath) {
        // Returns -1 when the path is null or the file is missing; otherwise stores the path and
        // returns a new positive id.
        if (libPath == null || !new File(libPath).exists()) {
            return -1;
        }
        return addFilter(libPath);
    }

    public static int registerFilter(String filter) {
        return filter == null ? -1 : addFilter(filter);
    }

    private static int addFilter(Object filter) {
        synchronized (customFilters) {
            // Ids start at 1 and go up by one per registration, so the first call gives 1 and the
            // next 2, whatever was removed in between.
            int id = nextFilterId++;
            customFilters.put(id, filter);
            return id;
        }
    }

    public static boolean unregisterCustomFilter(int id) {
        synchronized (customFilters) {
            return customFilters.remove(id) != null;
        }
    }

    public static boolean unregisterAllCustomFilters() {
        synchronized (customFilters) {
            // Reports whether anything was registered before the clear.
            boolean any = !customFilters.isEmpty();
            customFilters.clear();
            return any;
        }
    }

    /**
     * Timeline order: by start, then by track.
     */
    public static void sort(ModelList list) {
        // Collections.sort is stable, so items with the same start and track keep their list
        // order. Example: (start 0, track 2), (0, 1), (500, 0) sort to (0, 1), (0, 2), (500, 0).
        Collections.sort(list, new Comparator<M>() {
            @Override
            public int compare(M a, M b) {
                int c = Integer.compare(a.getTimelineStart(), b.getTimelineStart());
                return c != 0 ? c : Integer.compare(a.getTrackId(), b.getTrackId());
            }
        });
    }

    @Override
    public boolean addMedia(M item) {
        // Audio goes to the separate audio list and always reports success, even when the track
        // was already there.
        if (item instanceof AudioObject) {
            addAudio((AudioObject) item);
            return true;
        }
        return items.addMedia(item);
    }

    public void addAudio(AudioObject audio) {
        if (audio != null && !audios.contains(audio)) {
            audios.add(audio);
        }
    }

    /**
     * @param replace drop the audio tracks there are first
     */
    public boolean setAudio(AudioObject audio, boolean replace) {
        // With replace set and a null audio this just clears the audio tracks; the result is
        // always true.
        if (replace) {
            audios.clear();
        }
        if (audio != null) {
            addAudio(audio);
        }
        return true;
    }

    public boolean updateItem(M oldItem, M newItem, VisualM parent, boolean hadVisual, boolean uiThread) {
        // The old item is removed from both lists because it may be visual or audio; a member
        // attached under a parent is not in the list, so this removal does not reach it.
        if (oldItem != null) {
            items.removeMedia(oldItem);
            audios.remove(oldItem);
        }
        // With no new item, the result says whether there was an old one to remove.
        if (newItem == null) {
            return oldItem != null;
        }
        if (parent != null) {
            items.attach(newItem, parent, hadVisual);
            return true;
        }
        // Also true when the item was already present, so a repeated update counts as success.
        return addMedia(newItem) || items.contains(newItem);
    }

    /**
     * Takes the settings and reports the editor ready with the video's size.
     */
    public void configure(boolean autoRepeat, float aspectRatio, int frameRate, int swDecoderSize,
                          boolean ignoreErrors, boolean calcSquare) {
        this.autoRepeat = autoRepeat;
        this.aspectRatio = aspectRatio;
        // The callbacks are posted, so they run after configure returns and after any listener set
        // right after it; the init callback comes before the size report.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (initListener != null) {
                    initListener.onInit(EnhanceVideoEditor.this);
                }
                if (progressListener != null) {
                    // The size comes from the first top-level item with a positive width and
                    // height, or 0x0 when there is none.
                    int[] size = videoSize();
                    progressListener.onProgress(EnhanceVideoEditor.this, size[0], size[1]);
                }
            }
        });
    }

    public void prepare(boolean forExport, float aspectRatio, boolean combination, boolean edge,
                        boolean noBVDecoder, int backgroundColor) {
        this.aspectRatio = aspectRatio;
        this.combination = combination;
    }

    public void setCombinationMode(boolean combination) {
        this.combination = combination;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setMaximumWH(int maximumWH) {
        this.maxSize = maximumWH;
    }

    public void setRenderer(SurfaceRenderer renderer) {
        this.renderer = renderer;
    }

    public void setAutoRepeat(boolean autoRepeat) {
        this.autoRepeat = autoRepeat;
    }

    public void setInitListener(InitListener l) {
        initListener = l;
    }

    public void setProgressListener(ProgressListener l) {
        progressListener = l;
    }

    public void setCompletionListener(CompletionListener l) {
        completionListener = l;
    }

    public void setErrorListener(ErrorListener l) {
        errorListener = l;
    }

    public void setInfoListener(InfoListener l) {
        infoListener = l;
    }

    public void setSeekCompleteListener(SeekCompleteListener l) {
    }

    /**
     * Starting at or past the end rewinds to 0. Setting startClock to now minus position resumes
     * the clock there: paused at 1500 ms and started at uptime 10000 gives 8500, so at uptime
     * 10400 the position reads 1900.
     */
    public void start() {
        if (playing) {
            return;
        }
        if (position >= getDuration()) {
            position = 0;
        }
        playing = true;
        startClock = SystemClock.uptimeMillis() - position;
        scheduleCompletion();
    }

    public void pause() {
        if (playing) {
            // Position is read before playing is cleared, because getCurrentPosition only uses the
            // clock while playing; removing the callback keeps completion from firing while
            // paused.
            position = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(completionRunnable);
        }
    }

    public void stop() {
        // stop is pause followed by a rewind, so any pending completion is cancelled first.
        pause();
        position = 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isRendering() {
        // Also false when no renderer has been set.
        return playing && renderer != null;
    }

    public void seekTo(int ms, int flags) {
        // Clamps into [0, duration]: -50 gives 0, and 9000 on a 5000 ms timeline gives 5000. While
        // playing, the clock origin and the end timer move to match; while paused, only position
        // changes.
        int clamped = Math.max(0, Math.min(ms, getDuration()));
        position = clamped;
        if (playing) {
            startClock = SystemClock.uptimeMillis() - clamped;
            scheduleCompletion();
        }
    }

    public int getCurrentPosition() {
        if (!playing) {
            return position;
        }
        // Capped at the duration, so the position never reads past the end while the completion
        // runnable is still pending.
        return (int) Math.min(getDuration(), SystemClock.uptimeMillis() - startClock);
    }

    /**
     * The end of the last item or audio track, ms.
     */
    public int getDuration() {
        // Only top-level items and audio tracks are scanned; an empty timeline is 0 ms long.
        int end = 0;
        for (M item : items) {
            end = Math.max(end, item.getTimelineEnd());
        }
        for (AudioObject audio : audios) {
            end = Math.max(end, audio.getTimelineEnd());
        }
        return end;
    }

    private void scheduleCompletion() {
        // Removing first keeps at most one completion pending. The delay is what remains: a 5000
        // ms timeline at position 1900 waits 3100 ms, and at or past the end it fires at once.
        handler.removeCallbacks(completionRunnable);
        handler.postDelayed(completionRunnable, Math.max(0, getDuration() - getCurrentPosition()));
    }

    /**
     * @return 0 when the clip is on this timeline, -1 when not
     */
    public int getClipState(Clip clip) {
        // Only top-level items count, so a clip held inside a group gives -1.
        return clip instanceof M && items.contains(clip) ? 0 : -1;
    }

    /**
     * No frames are decoded here, so there is no snapshot.
     */
    public boolean getSnapshot(int ms, Bitmap bitmap, boolean withChroma) {
        return false;
    }

    /**
     * Writes the video clips, cut to their trim ranges, one after another into path on a worker
     * thread. Progress and the result go to the listener on the main thread.
     *
     * @return 0 when the export started, -9 when there is no video clip
     */
    public int export(final String path, VideoConfiguration config, AudioConfig audioConfig,
                      final EditorListener listener, int maxDurationMs, boolean allKeyFrames, String description) {
        // The clip list is built on the calling thread before the worker starts.
        final List<VideoObject> clips = collectVideoClips();
        if (clips.isEmpty()) {
            return ERROR_NO_MEDIA;
        }
        // Clears a cancel left over from an earlier export so it does not stop this one.
        cancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The listener gets start, then progress after each clip, then the result, all in
                // that order through the main handler.
                post(listener, 0, 0, 0, true);
                int result = writeJoined(path, clips, listener);
                post(listener, 2, result, 0, false);
            }
        }, "EnhanceVideoEditor-export").start();
        return RESULT_SUCCESS;
    }

    /**
     * what 0 means start, 1 means progress with a and b as the done and total ms, and anything
     * else means the result, carried in a; nothing is posted when there is no listener.
     */
    private void post(final EditorListener listener, final int what, final int a, final int b, boolean start) {
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (what == 0) {
                    listener.onSaveStart(EnhanceVideoEditor.this);
                } else if (what == 1) {
                    listener.onSaveProgress(EnhanceVideoEditor.this, a, b);
                } else {
                    listener.onSavePost(EnhanceVideoEditor.this, a);
                }
            }
        });
    }

    /**
     * Collects video clips from the top level and from groups at any depth, ordered by timeline
     * start; the stable sort keeps list order for equal starts.
     */
    private List<VideoObject> collectVideoClips() {
        List<VideoObject> clips = new ArrayList<>();
        for (M item : items) {
            collect(item, clips);
        }
        Collections.sort(clips, new Comparator<VideoObject>() {
            @Override
            public int compare(VideoObject a, VideoObject b) {
                return Integer.compare(a.getTimelineStart(), b.getTimelineStart());
            }
        });
        return clips;
    }

    private static void collect(M item, List<VideoObject> out) {
        if (item instanceof VideoObject) {
            // Clips without a path are left out, since there is no source to cut.
            if (((VideoObject) item).getPath() != null) {
                out.add((VideoObject) item);
            }
        } else if (item instanceof MGroup) {
            for (VisualM visual : ((MGroup) item).getVisuals()) {
                collect(visual, out);
            }
        }
    }

    private int writeJoined(String path, List<VideoObject> clips, EditorListener listener) {
        // total is the sum of each clip's source span in ms, used as the denominator of the
        // progress reports.
        int total = 0;
        for (VideoObject clip : clips) {
            total += clip.getSourceEnd() - clip.getSourceStart();
        }
        // Cut tracks are grouped by handler type, such as "vide" and "soun", so each group becomes
        // one appended track in clip order. The map is a HashMap, so the order of tracks in the
        // output file is not fixed.
        Map<String, List<Track>> byHandler = new HashMap<>();
        int done = 0;
        try {
            for (VideoObject clip : clips) {
                // Cancellation is checked before each clip and once more before writing, so a
                // cancelled export writes no file; a clip already being read still finishes.
                if (cancelled) {
                    return ERROR_CANCEL;
                }
                Movie movie = MovieCreator.build(clip.getPath());
                for (Track track : movie.getTracks()) {
                    Track cut = cut(track, clip.getSourceStart(), clip.getSourceEnd());
                    // Tracks with no samples inside the range are skipped.
                    if (cut == null) {
                        continue;
                    }
                    List<Track> list = byHandler.get(track.getHandler());
                    if (list == null) {
                        list = new ArrayList<>();
                        byHandler.put(track.getHandler(), list);
                    }
                    list.add(cut);
                }
                done += clip.getSourceEnd() - clip.getSourceStart();
                // Reports progress after each clip: clips of 2000 and 3000 ms report 2000/5000,
                // then 5000/5000.
                post(listener, 1, done, total, false);
            }
            Movie result = new Movie();
            for (List<Track> tracks : byHandler.values()) {
                // A single cut is used as it is, and several are appended end to end; a clip
                // lacking a track type, such as one without sound, adds nothing to that group.
                result.addTrack(tracks.size() == 1 ? tracks.get(0) : new AppendTrack(tracks.toArray(new Track[0])));
            }
            if (cancelled) {
                return ERROR_CANCEL;
            }
            // try-with-resources closes the stream even when building the container fails.
            try (FileOutputStream out = new FileOutputStream(path)) {
                new DefaultMp4Builder().build(result).writeContainer(out.getChannel());
            }
            return RESULT_SUCCESS;
        } catch (IOException e) {
            return ERROR_WRITE_FILE;
        } catch (RuntimeException e) {
            return ERROR_LOAD_VIDEO;
        }
    }

    /**
     * The samples of track within [fromMs, toMs); a video track starts at the sync sample at or
     * before fromMs so the cut decodes.
     */
    public static Track cut(Track track, int fromMs, int toMs) {
        // Walks the sample durations in track time units, converting each sample's start to ms.
        // from is the first sample starting at or after fromMs, and to is the first starting at or
        // after toMs, or the track length when none does.
        long timescale = track.getTrackMetaData().getTimescale();
        long[] durations = track.getSampleDurations();
        long[] sync = track.getSyncSamples();
        long from = -1;
        long to = durations.length;
        long time = 0;
        for (int i = 0; i < durations.length; i++) {
            long ms = time * 1000 / timescale;
            if (from < 0 && ms >= fromMs) {
                from = i;
            }
            if (ms >= toMs) {
                to = i;
                break;
            }
            time += durations[i];
        }
        // No sample in range, for example when fromMs lies beyond the track, gives null.
        if (from < 0 || from >= to) {
            return null;
        }
        // Sync sample numbers are 1-based, hence s - 1, and the cut start moves back to the last
        // sync sample at or before from. Example: 40 ms samples at timescale 1000 and a range of
        // 100–300 ms give from 3 (120 ms) and to 8 (320 ms); with sync samples 1 and 31 the start
        // moves to 0, so samples 0–7 are kept.
        if (sync != null && sync.length > 0) {
            long start = sync[0] - 1;
            for (long s : sync) {
                if (s - 1 <= from) {
                    start = s - 1;
                }
            }
            from = start;
        }
        return new CroppedTrack(track, from, to);
    }

    public void cancel() {
        // Only sets the flag; the worker stops at its next check and reports ERROR_CANCEL.
        cancelled = true;
    }

    public void reset() {
        // Clears the timeline and the cancel flag but keeps the listeners, the renderer and the
        // settings.
        stop();
        items.clear();
        audios.clear();
        cancelled = false;
    }

    public void release() {
        stop();
        // Drops every pending post on the handler, including listener callbacks already queued by
        // configure or export.
        handler.removeCallbacksAndMessages(null);
    }

    public void destroy() {
        // Beyond what release does, empties the timeline and drops all listeners and the renderer,
        // so the editor holds no references to them.
        release();
        items.clear();
        audios.clear();
        initListener = null;
        progressListener = null;
        completionListener = null;
        errorListener = null;
        infoListener = null;
        renderer = null;
    }

    private int[] videoSize() {
        for (M item : items) {
            if (item.getWidth() > 0 && item.getHeight() > 0) {
                return new int[]{item.getWidth(), item.getHeight()};
            }
        }
        return new int[]{0, 0};
    }
}
