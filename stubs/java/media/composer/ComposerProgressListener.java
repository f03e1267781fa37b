package media.composer;

/** Stand-in for Media for Mobile's composer progress listener. */
public interface ComposerProgressListener {
    void onMediaStart();

    void onMediaProgress(float progress);

    void onMediaDone();

    void onMediaPause();

    void onMediaStop();

    void onError(Exception exception);
}
