/*
 * Keeps an ordered list of timeline items and a list of audio tracks, and is the EditorSink
 * through which media joins the timeline. Until finishBuild, changes only edit these lists. After
 * it, every timeline change calls rebuild: the lazily made EnhancePlaybackView is cleared, every
 * item and audio track is re-added, and the position and playing state are restored. Player
 * callbacks go to one PlayerListener, with progress passed through ms2s. The duration is the
 * latest timeline end of any item or audio track.
 */
package com.alvaza;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.internal.editor.EditorSink;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.aefragment.BuildSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the engine's player widget. It keeps the timeline VirtualVideo builds into it
 * (items in order, audio) and plays it through the wrapped EnhancePlaybackView, whose editor
 * runs the clock without drawing frames. Positions and durations here are in seconds.
 */
public class VirtualVideoView extends FrameLayout implements EditorSink {
    private static final String TAG = "VirtualVideoView";
    /**
     * Starting preview limit; setPreviewSize replaces it only with a positive value.
     */
    private static final int DEFAULT_MAX_WH = 960;

    /**
     * Null until playback() first runs. Methods that should not create the player (pause, stop,
     * getters) check for null instead.
     */
    private EnhancePlaybackView playback;
    private final List<M> items = new ArrayList<>();
    private final List<AudioObject> audios = new ArrayList<>();
    private PlayerControl.PlayerListener listener;
    private BuildSource buildSource;
    private VirtualVideo virtualVideo;
    private float previewAspectRatio;
    private int previewMaxWH = DEFAULT_MAX_WH;
    /**
     * 0 means not set; only a positive rate is given to the player when it is made.
     */
    private int frameRate;
    /**
     * False until finishBuild; reset and cleanUp set it back to false.
     */
    private boolean built;

    public VirtualVideoView(Context context) {
        this(context, null);
    }

    public VirtualVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The player view; made on first use, as it needs the initialized engine.
     */
    private EnhancePlaybackView playback() {
        if (playback == null) {
            playback = new EnhancePlaybackView(getContext(), null);
            addView(playback, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Applies a frame rate that was set before the player existed.
            if (frameRate > 0) {
                playback.setPreviewFrameRate(frameRate);
            }
            // Each callback reads the listener field at call time, so setOnPlaybackListener may
            // come before or after the player is made.
            playback.setOnPlaybackListener(new EnhancePlaybackView.PlaybackListener() {
                @Override
                public void onStart(EnhancePlaybackView view) {
                    if (listener != null) {
                        listener.onPlayerPrepared();
                    }
                }

                @Override
                public void onProgress(EnhancePlaybackView view, int msec) {
                    if (listener != null) {
                        listener.onGetCurrentPosition(MiscUtils.ms2s(msec));
                    }
                }

                @Override
                public boolean onError(EnhancePlaybackView view, int what, int extra) {
                    // With no listener the error counts as not handled.
                    return listener != null && listener.onPlayerError(what, extra);
                }

                @Override
                public void onCompletion(EnhancePlaybackView view) {
                    if (listener != null) {
                        listener.onPlayerCompletion();
                    }
                }
            });
        }
        return playback;
    }

    @Override
    public boolean addMedia(M item) {
        // Items already present (by equals) are rejected, and the caller sees false.
        if (item == null || items.contains(item)) {
            return false;
        }
        items.add(item);
        if (built) {
            rebuild();
        }
        return true;
    }

    /**
     * Puts item right after the visual after (at the end when after is not on the timeline).
     */
    public void insertMedia(M item, VisualM after, boolean fromStart, boolean uiThread) {
        if (item == null) {
            return;
        }
        // Removing first turns an insert of a present item into a move. Example: [A,B,C] with A
        // inserted after C becomes [B,C], C is at index 1, and A lands at 2, giving [B,C,A].
        items.remove(item);
        int index = after == null ? -1 : items.indexOf(after);
        // A null or absent after puts the item at the end.
        items.add(index < 0 ? items.size() : index + 1, item);
        if (built) {
            rebuild();
        }
    }

    public void removeMedia(M item, boolean uiThread) {
        // The player is rebuilt only when something was actually removed.
        if (items.remove(item) && built) {
            rebuild();
        }
    }

    /**
     * @param replace drop the audio tracks there are first (audio null: only drop)
     */
    public void updateAudio(AudioObject audio, boolean replace) {
        // With replace and a null audio the stored list is just emptied.
        if (replace) {
            audios.clear();
        }
        if (audio != null) {
            audios.add(audio);
        }
        if (built) {
            // After the build the change goes straight to the player, without a full rebuild.
            playback().setAudio(audio, replace);
        }
    }

    /**
     * Applies the timeline changes to the player.
     */
    public void refresh() {
        if (built) {
            rebuild();
        }
    }

    public void reset() {
        // Clears the player's timeline but keeps the player, unlike cleanUp, which releases it.
        built = false;
        items.clear();
        audios.clear();
        if (playback != null) {
            playback.clearTimeline();
        }
    }

    /**
     * The timeline is complete: hand it to the player.
     */
    public void finishBuild() {
        // Must follow the initial adds; from here on, each timeline change rebuilds at once.
        built = true;
        rebuild();
    }

    private void rebuild() {
        EnhancePlaybackView view = playback();
        // The playing state and position are read before clearing and restored afterwards, so an
        // edit does not send the preview back to the start.
        boolean playing = view.isPlaying();
        int position = view.getCurrentPosition();
        view.clearTimeline();
        // Re-adding in list order keeps the player's order the same as items.
        for (M item : items) {
            view.addMedia(item);
        }
        for (AudioObject audio : audios) {
            // false appends rather than replaces, so every stored track plays together.
            view.setAudio(audio, false);
        }
        view.seekTo(position, 0);
        if (playing) {
            view.play();
        }
    }

    public void notifyError(int what, int extra, String msg) {
        // Logged and forwarded; the listener's return value is not used here.
        LogUtil.e(TAG, "error " + what + "," + extra + ": " + msg);
        if (listener != null) {
            listener.onPlayerError(what, extra);
        }
    }

    public void setBuildSource(BuildSource source) {
        buildSource = source;
        // The source gets this view as its editor, so the items it builds arrive through addMedia.
        source.setEditor(this);
    }

    public void setBuildVirtualVideo(VirtualVideo video) {
        virtualVideo = video;
    }

    /**
     * Where items go to join the timeline (this view).
     */
    public EditorSink getPlaybackPreview() {
        return this;
    }

    public EnhancePlaybackView getExtVirtualVideoView() {
        return playback();
    }

    public float getPreviewAspectRatio() {
        return previewAspectRatio;
    }

    public void setPreviewAspectRatio(float aspectRatio) {
        previewAspectRatio = aspectRatio;
    }

    public int getPreviewMaxWH() {
        return previewMaxWH;
    }

    public void setPreviewSize(int maxWH, float aspectRatio, boolean relayout) {
        // A non-positive maxWH keeps the old limit; the aspect ratio is always replaced.
        if (maxWH > 0) {
            previewMaxWH = maxWH;
        }
        previewAspectRatio = aspectRatio;
        if (relayout) {
            requestLayout();
        }
    }

    public void setPreviewFrameRate(int frameRate) {
        this.frameRate = frameRate;
        if (playback != null) {
            playback.setPreviewFrameRate(frameRate);
        }
    }

    /**
     * ms clamped to the timeline [0, duration].
     */
    public int getCorrectTimeStamp(int ms) {
        // Example: with a 30000 ms timeline, -5 becomes 0 and 45000 becomes 30000. An empty
        // timeline clamps everything to 0.
        return Math.max(0, Math.min(ms, durationMs()));
    }

    public void start() {
        // Makes the player if needed, whereas pause and stop do nothing before it exists.
        playback().play();
    }

    public void pause() {
        if (playback != null) {
            playback.pausePlayback();
        }
    }

    public void stop() {
        if (playback != null) {
            playback.stopPlayback();
        }
    }

    public void cleanUp() {
        if (playback != null) {
            playback.release();
        }
        // The lists and the built flag are reset so that a later build starts empty.
        items.clear();
        audios.clear();
        built = false;
    }

    public boolean isPlaying() {
        return playback != null && playback.isPlaying();
    }

    public void seekTo(float seconds) {
        // The target is clamped to the timeline before seeking.
        playback().seekTo(getCorrectTimeStamp(MiscUtils.s2ms(seconds)), 0);
    }

    public float getCurrentPosition() {
        return playback == null ? 0 : MiscUtils.ms2s(playback.getCurrentPosition());
    }

    /**
     * The end of the latest item or audio track, seconds.
     */
    public float getDuration() {
        return MiscUtils.ms2s(durationMs());
    }

    private int durationMs() {
        // The latest end wins. Example: items ending at 12000 and audio ending at 15000 give
        // 15000; an empty timeline gives 0.
        int end = 0;
        for (M item : items) {
            end = Math.max(end, item.getTimelineEnd());
        }
        for (AudioObject audio : audios) {
            end = Math.max(end, audio.getTimelineEnd());
        }
        return end;
    }

    public int getVideoWidth() {
        return playback == null ? 0 : playback.getVideoWidth();
    }

    public int getVideoHeight() {
        return playback == null ? 0 : playback.getVideoHeight();
    }

    public void setOnPlaybackListener(PlayerControl.PlayerListener listener) {
        this.listener = listener;
    }
}
