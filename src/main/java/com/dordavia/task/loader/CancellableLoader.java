package com.dordavia.task.loader;

/**
 * A panel's background work that the panel stops when it goes: after cancel the results are
 * dropped. cancel may be called more than once.
 */
public abstract class CancellableLoader {
    private volatile boolean canceled;

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
