package com.alvaza.base.downfile.utils;

/**
 * A download listener that also hears of failures.
 */
public interface IDownListener extends IDownFileListener {
    void onFailed(long id, int error);
}
