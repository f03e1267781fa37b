package com.dordavia.catalog;

import android.content.Context;

import com.alvaza.base.downfile.utils.DownLoadUtils;

/**
 * The session of the editor's catalogue panels (transitions, AE templates): a panel opens it in
 * onCreate and releases it in onDestroy. When the last open panel releases it, the catalogue
 * downloads still running are cancelled, since no panel is left to take their files.
 */
public class EditorSession {

    private static final EditorSession instance = new EditorSession();
    private int openCount;

    protected EditorSession() {
    }

    public static EditorSession getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        openCount++;
    }

    public synchronized void release() {
        if (openCount > 0 && --openCount == 0) {
            DownLoadUtils.forceCancelAll();
        }
    }
}
