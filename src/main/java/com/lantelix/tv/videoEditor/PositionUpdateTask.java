/*
 * Delayed lookup that the text watcher schedules 250 ms after typing inside a "#" token.
 */
package com.lantelix.tv.videoEditor;

import java.util.TimerTask;

class PositionUpdateTask extends TimerTask {
    final MentionTextWatcher watcher;
    final int start;
    final int count;

    PositionUpdateTask(MentionTextWatcher watcher, int start, int count) {
        this.watcher = watcher;
        this.start = start;
        this.count = count;
    }


    @Override
    public void run() {
        // searchSource and tokenDeltaB are read when the task fires, so they reflect later edits;
        // start + count is fixed at scheduling.
        watcher.activity.fetchSuggestions(watcher.activity.searchSource, watcher.activity.tokenDeltaB, start + count);
    }
}
