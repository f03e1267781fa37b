package com.alvaza.base.downfile.utils;

/**
 * Progress (0..100) and end of a download, by the download's id.
 */
public interface IDownFileListener {
    void onProgress(long id, int progress);

    void Finished(long id, String filePath);

    void Canceled(long id);
}
