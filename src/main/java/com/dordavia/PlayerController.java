package com.dordavia;

import android.widget.FrameLayout;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.VisualFilterConfig;
import com.dordavia.ae.model.AETemplateInfo;
import com.dordavia.fragment.host.LookupFilterCallback;

/**
 * What an edit panel needs from the editor's host: play, pause and seek the preview (ms), hear
 * its progress, reach the preview view and the edited video, rebuild the preview, confirm or
 * cancel the edit. The panels call some members under several names; those default to the one
 * the host implements.
 */
public interface PlayerController extends PlaybackBase, PlayerHost, LookupFilterCallback {

    /**
     * The preview's playback. The host tells onPrepared, onPositionChanged and
     * onPlaybackCompleted; each of them also tells its other names, which listeners implement.
     */
    interface PlayerListener {
        default void onPrepared() {
            onPlayerPrepared();
            onVideoPrepared();
            onPlayPrepared();
            onEditorPrepared();
        }

        default void onPlayerPrepared() {
        }

        default void onVideoPrepared() {
        }

        default void onPlayPrepared() {
        }

        default void onEditorPrepared() {
        }

        /** Position and duration, ms. */
        default void onPositionChanged(int position, int duration) {
            onProgress(position, duration);
            onProgressChanged(position, duration);
            onPlaybackProgress(position, duration);
            onPlayProgress(position, duration);
            onEditorGetPosition(position, duration);
        }

        default void onProgress(int position, int duration) {
        }

        default void onProgressChanged(int position, int duration) {
        }

        default void onPlaybackProgress(int position, int duration) {
        }

        default void onPlayProgress(int position, int duration) {
        }

        default void onEditorGetPosition(int position, int duration) {
        }

        default void onPlaybackCompleted() {
            onComplete();
            onCompletion();
            onPlayerCompletion();
            onPlayCompleted();
            onPlaybackEnded();
            onPlaybackComplete();
            onEditorPreviewComplete();
        }

        default void onComplete() {
        }

        default void onCompletion() {
        }

        default void onPlayerCompletion() {
        }

        default void onPlayCompleted() {
        }

        default void onPlaybackEnded() {
        }

        default void onPlaybackComplete() {
        }

        default void onEditorPreviewComplete() {
        }

        /** The playback paused. */
        default void onPlaybackPaused() {
            onPlayPaused();
        }

        default void onPlayPaused() {
        }

        /** A seek finished. */
        default void onSeekDone() {
        }
    }

    /** ms. */
    int getCurrentPosition();

    /** ms. */
    int getDuration();

    boolean isPlaying();

    void start();

    void pause();

    void stop();

    void addPlaybackListener(PlayerListener listener);

    void removePlaybackListener(PlayerListener listener);

    default void addPlayerListener(PlayerListener listener) {
        addPlaybackListener(listener);
    }

    default void registerListener(PlayerListener listener) {
        addPlaybackListener(listener);
    }

    default void addListener(PlayerListener listener) {
        addPlaybackListener(listener);
    }

    default void registerPlayerListener(PlayerListener listener) {
        addPlaybackListener(listener);
    }

    default void setPlayerListener(PlayerListener listener) {
        addPlaybackListener(listener);
    }

    default void removePlayerListener(PlayerListener listener) {
        removePlaybackListener(listener);
    }

    default void unregisterListener(PlayerListener listener) {
        removePlaybackListener(listener);
    }

    default void removeListener(PlayerListener listener) {
        removePlaybackListener(listener);
    }

    default void unregisterPlayerListener(PlayerListener listener) {
        removePlaybackListener(listener);
    }

    /** The preview view. */
    VirtualVideoView getPreviewView();

    default VirtualVideoView getEditor() {
        return getPreviewView();
    }

    default VirtualVideoView getTimeline() {
        return getPreviewView();
    }

    default VirtualVideoView getTimeMapper() {
        return getPreviewView();
    }

    default VirtualVideoView getEditorView() {
        return getPreviewView();
    }

    default VirtualVideoView getVideoView() {
        return getPreviewView();
    }

    default VirtualVideoView getVirtualVideoView() {
        return getPreviewView();
    }

    default VirtualVideoView getPlayer() {
        return getPreviewView();
    }

    /** The edited video. */
    VirtualVideo getEditVideo();

    /** A scratch video that panels build previews on. */
    VirtualVideo getTempVideo();

    @Override
    default VirtualVideo getVideoEditor() {
        return getEditVideo();
    }

    default VirtualVideo getVirtualVideo() {
        return getEditVideo();
    }

    default VirtualVideo getEditorVideo() {
        return getEditVideo();
    }

    default VirtualVideo getEditData() {
        return getEditVideo();
    }

    default VirtualVideo getCurrentClip() {
        return getEditVideo();
    }

    default VirtualVideo getSubtitleManager() {
        return getEditVideo();
    }

    /** The layer over the preview that captions and stickers are edited on. */
    FrameLayout getWordsContainer();

    default FrameLayout getContainer() {
        return getWordsContainer();
    }

    default FrameLayout getCanvasLayout() {
        return getWordsContainer();
    }

    /** Rebuilds the preview; true to keep the play position. */
    void refreshPreview(boolean keepPosition);

    default void refresh(boolean keepPosition) {
        refreshPreview(keepPosition);
    }

    default void reload(boolean keepPosition) {
        refreshPreview(keepPosition);
    }

    default void refreshTimeline(boolean keepPosition) {
        refreshPreview(keepPosition);
    }

    void changeFilterLookup(VisualFilterConfig filter, int lookupIndex);

    int getCurrentLookupIndex();

    void showLoading(int messageRes);

    void hideLoading();

    /** Export progress, 0 to 1. */
    void onProgressReported(float progress);

    void removeMvMusic(boolean remove);

    /** The preview's aspect ratio (width / height). */
    default void setProportion(float proportion) {
    }

    default void onProportionChanged(float proportion) {
        setProportion(proportion);
    }

    /** The preview paused by a panel. */
    default void handlePaused() {
    }

    /** Readies the preview for a panel's edit. */
    default void prepareForEdit() {
    }

    /** Shows the media in the AE template (null: without a template). */
    default void setTemplate(AETemplateInfo template) {
    }

    default void onTemplateSelected(AETemplateInfo template) {
        setTemplate(template);
    }

    /** Rebuilds the preview, keeping the play position. */
    default void refreshPreview() {
        refreshPreview(true);
    }
}
