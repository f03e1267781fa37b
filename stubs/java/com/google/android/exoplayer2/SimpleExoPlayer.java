// Stand-in for ExoPlayer's SimpleExoPlayer: no decoding; a clock-driven IDLE/BUFFERING/READY/ENDED state machine on the main looper.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.coremedia.iso.boxes.TrackBox;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.MemoryDataSourceImpl;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.exoplayer2.upstream.AssetDataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class SimpleExoPlayer implements Player {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Player.Listener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable loadStep = this::onLoaded;
    private final Runnable endStep = this::onEndReached;

    private MediaSource mediaSource;
    private boolean mediaResolved;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean playing;
    private int repeatMode = REPEAT_MODE_OFF;
    private float volume = 1f;
    private PlaybackParameters playbackParameters = new PlaybackParameters(1f);
    private long durationMs = C.TIME_UNSET;
    private VideoSize videoSize;
    /** The position at anchorRealtimeMs; while playing the position runs on from there. */
    private long positionMs;
    private long anchorRealtimeMs;
    private ExoPlaybackException playerError;
    private boolean released;

    protected SimpleExoPlayer(Builder builder) {
        this.context = builder.context;
    }

    // ---------- Playlist and preparation ----------

    public void setMediaSource(MediaSource mediaSource) {
        handler.removeCallbacks(loadStep);
        handler.removeCallbacks(endStep);
        this.mediaSource = mediaSource;
        mediaResolved = false;
        durationMs = C.TIME_UNSET;
        videoSize = null;
        freeze();
        positionMs = 0;
        if (playbackState != STATE_IDLE) {
            startLoading();
        }
    }

    @Override
    public void prepare() {
        if (released || playbackState != STATE_IDLE) {
            return;
        }
        playerError = null;
        if (mediaSource == null) {
            setState(STATE_ENDED);
            return;
        }
        startLoading();
    }

    private void startLoading() {
        setState(STATE_BUFFERING);
        handler.removeCallbacks(loadStep);
        handler.post(loadStep);
    }

    /** Reads duration and video size from the media's file, where there is one, then turns READY. */
    private void onLoaded() {
        MediaSource mediaSource = this.mediaSource; // release() may clear the field from another thread
        if (released || mediaSource == null || playbackState != STATE_BUFFERING) {
            return;
        }
        if (!mediaResolved) {
            File file = mediaSource.getLocalFile();
            if (mediaSource.isLocalFile() && (file == null || !file.isFile())) {
                fail(ExoPlaybackException.createForSource(new FileNotFoundException(String.valueOf(mediaSource.getMediaItem().uri))));
                return;
            }
            try {
                if (file != null) {
                    readMp4(new FileDataSourceImpl(file));
                } else if (mediaSource.isLocalStream()) {
                    readMp4(new MemoryDataSourceImpl(readAll(mediaSource.getMediaItem().uri)));
                }
            } catch (IOException e) {
                fail(ExoPlaybackException.createForSource(e));
                return;
            }
            mediaResolved = true;
        }
        // Duration comes only from the movie header of an MP4 read from a local file or local
        // stream. For other media it stays C.TIME_UNSET, so the position keeps rising and the
        // player never reaches STATE_ENDED, and a file that fails to parse raises no error.
        // ExoPlayer loads and measures any media it supports and reports a source error when it
        // cannot read it.
        if (durationMs != C.TIME_UNSET && positionMs > durationMs) {
            positionMs = durationMs;
        }
        setState(STATE_READY);
        if (videoSize != null) {
            VideoSize size = videoSize;
            forEach(l -> l.onVideoSizeChanged(size));
        }
        scheduleEnd();
    }

    /** The bytes of an asset or content URI. */
    private byte[] readAll(Uri uri) throws IOException {
        AssetDataSource dataSource = new AssetDataSource(context);
        try {
            dataSource.open(new DataSpec(uri, 0, C.LENGTH_UNSET, null));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = dataSource.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            dataSource.close();
        }
    }

    private void readMp4(com.googlecode.mp4parser.DataSource data) {
        try (IsoFile isoFile = new IsoFile(data)) {
            MovieBox movieBox = isoFile.getMovieBox();
            if (movieBox == null) {
                return;
            }
            MovieHeaderBox header = movieBox.getMovieHeaderBox();
            if (header != null && header.getTimescale() > 0) {
                durationMs = header.getDuration() * 1000 / header.getTimescale();
            }
            for (TrackBox track : movieBox.getBoxes(TrackBox.class)) {
                if (track.getTrackHeaderBox() != null && track.getTrackHeaderBox().getWidth() > 0) {
                    videoSize = new VideoSize((int) track.getTrackHeaderBox().getWidth(), (int) track.getTrackHeaderBox().getHeight());
                    break;
                }
            }
        } catch (Exception | LinkageError e) {
            // Not an MP4, or not enough of it on disk yet: the duration stays unknown.
        }
    }

    private void fail(ExoPlaybackException error) {
        handler.removeCallbacks(loadStep);
        handler.removeCallbacks(endStep);
        freeze();
        playerError = error;
        forEach(l -> l.onPlayerError(error));
        setState(STATE_IDLE);
    }

    // ---------- Clock and end of media ----------

    private long now() {
        return SystemClock.elapsedRealtime();
    }

    private long position() {
        long position = positionMs;
        if (playing) {
            position += (long) ((now() - anchorRealtimeMs) * playbackParameters.speed);
        }
        return durationMs != C.TIME_UNSET ? Math.min(position, durationMs) : position;
    }

    /** Takes the running position as the new anchor. */
    private void freeze() {
        positionMs = position();
        anchorRealtimeMs = now();
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endStep);
        if (playing && durationMs != C.TIME_UNSET) {
            long remaining = (long) Math.ceil((durationMs - position()) / playbackParameters.speed);
            handler.postDelayed(endStep, Math.max(0, remaining));
        }
    }

    private void onEndReached() {
        if (!playing || durationMs == C.TIME_UNSET) {
            return;
        }
        freeze();
        if (positionMs < durationMs) {
            scheduleEnd();
            return;
        }
        if (repeatMode != REPEAT_MODE_OFF) {
            PositionInfo old = new PositionInfo(positionMs);
            positionMs = 0;
            PositionInfo start = new PositionInfo(0);
            forEach(l -> l.onPositionDiscontinuity(old, start, DISCONTINUITY_REASON_AUTO_TRANSITION));
            forEach(l -> l.onPositionDiscontinuity(DISCONTINUITY_REASON_AUTO_TRANSITION));
            scheduleEnd();
        } else {
            setState(STATE_ENDED);
        }
    }

    private void setState(int state) {
        if (playbackState == state) {
            return;
        }
        playbackState = state;
        forEach(l -> l.onPlayerStateChanged(playWhenReady, state));
        forEach(l -> l.onPlaybackStateChanged(state));
        updatePlaying();
    }

    private void updatePlaying() {
        boolean nowPlaying = playWhenReady && playbackState == STATE_READY && !released;
        if (nowPlaying == playing) {
            return;
        }
        freeze();
        playing = nowPlaying;
        scheduleEnd();
        forEach(l -> l.onIsPlayingChanged(nowPlaying));
    }

    // ---------- Controls ----------

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        forEach(l -> l.onPlayerStateChanged(playWhenReady, playbackState));
        forEach(l -> l.onPlayWhenReadyChanged(playWhenReady, PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST));
        updatePlaying();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void pause() {
        setPlayWhenReady(false);
    }

    @Override
    public void seekTo(long positionMs) {
        if (released) {
            return;
        }
        freeze();
        PositionInfo old = new PositionInfo(this.positionMs);
        long target = Math.max(0, positionMs);
        this.positionMs = durationMs != C.TIME_UNSET ? Math.min(target, durationMs) : target;
        PositionInfo now = new PositionInfo(this.positionMs);
        forEach(l -> l.onPositionDiscontinuity(old, now, DISCONTINUITY_REASON_SEEK));
        forEach(l -> l.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK));
        if (playbackState == STATE_ENDED) {
            startLoading();
        } else {
            scheduleEnd();
        }
    }

    @Override
    public void seekToDefaultPosition() {
        seekTo(0);
    }

    @Override
    public void stop() {
        handler.removeCallbacks(loadStep);
        handler.removeCallbacks(endStep);
        playerError = null;
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        if (released) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        freeze();
        released = true;
        playing = false;
        playbackState = STATE_IDLE;
        listeners.clear();
        mediaSource = null;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        if (this.repeatMode == repeatMode) {
            return;
        }
        this.repeatMode = repeatMode;
        forEach(l -> l.onRepeatModeChanged(repeatMode));
    }

    public void setVolume(float volume) {
        float clamped = Math.max(0f, Math.min(1f, volume));
        if (this.volume == clamped) {
            return;
        }
        this.volume = clamped;
        forEach(l -> l.onVolumeChanged(clamped));
    }

    public float getVolume() {
        return volume;
    }

    /**
     * Listeners are told of the new parameters even when they equal the old ones. ExoPlayer
     * returns without any notice in that case.
     */
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        freeze();
        this.playbackParameters = playbackParameters != null ? playbackParameters : new PlaybackParameters(1f);
        scheduleEnd();
        PlaybackParameters parameters = this.playbackParameters;
        forEach(l -> l.onPlaybackParametersChanged(parameters));
    }

    // ---------- State ----------

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getCurrentPosition() {
        return position();
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public ExoPlaybackException getPlayerError() {
        return playerError;
    }

    /** The older name of getPlayerError. */
    public ExoPlaybackException getPlaybackError() {
        return getPlayerError();
    }

    @Override
    public MediaItem getCurrentMediaItem() {
        MediaSource mediaSource = this.mediaSource;
        return mediaSource == null ? null : mediaSource.getMediaItem();
    }

    // ---------- Listeners ----------

    @Override
    public void addListener(Player.Listener listener) {
        if (!released && listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    @Override
    public void removeListener(Player.Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Each event reaches the listeners at once, on the thread that caused it. ExoPlayer delivers
     * them on the application looper and then sends onEvents. This player never calls onEvents,
     * and it never calls onTimelineChanged, onMediaItemTransition or onTracksChanged either.
     */
    private void forEach(Consumer<Player.Listener> event) {
        for (Player.Listener listener : listeners) {
            event.accept(listener);
        }
    }

    // ---------- Builder ----------

    public static final class Builder {
        final Context context;
        final DefaultRenderersFactory renderersFactory;
        LoadControl loadControl;
        DefaultTrackSelector trackSelector;
        DefaultBandwidthMeter bandwidthMeter;

        public Builder(Context context, DefaultRenderersFactory renderersFactory) {
            this.context = context;
            this.renderersFactory = renderersFactory;
        }

        public Builder setLoadControl(LoadControl loadControl) {
            this.loadControl = loadControl;
            return this;
        }

        public Builder setTrackSelector(DefaultTrackSelector trackSelector) {
            this.trackSelector = trackSelector;
            return this;
        }

        public Builder setBandwidthMeter(DefaultBandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
            return this;
        }

        /**
         * Only the context is passed on. The renderers factory, load control, track selector and
         * bandwidth meter have no effect on playback here, while ExoPlayer builds its renderers
         * and buffering from them.
         */
        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(this);
        }
    }
}
