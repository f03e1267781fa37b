// Stand-in for Media for Mobile's composer progress listener.
package media.composer;

public interface ComposerProgressListener {
    void onMediaStart();

    void onMediaProgress(float progress);

    void onMediaDone();

    void onMediaPause();

    void onMediaStop();

    void onError(Exception exception);
}
