// Stand-in for the renamed EpMedia editor listener: a() is onFailure, b(float) is onProgress.
package b;

import VideoHandle.OnEditorListener;

public interface e_2 extends OnEditorListener {
    void a();

    void b(float progress);

    @Override
    default void onFailure() {
        a();
    }

    @Override
    default void onProgress(float progress) {
        b(progress);
    }
}
