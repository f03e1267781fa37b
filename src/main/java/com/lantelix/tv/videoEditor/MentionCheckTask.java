/*
 * Delayed check that the text watcher schedules 500 ms after each edit. It either passes the text
 * snapshot to a suggestion search on the UI thread or clears the activity's mention state.
 */
package com.lantelix.tv.videoEditor;

import android.view.View;

import java.util.TimerTask;

class MentionCheckTask extends TimerTask {
    final MentionTextWatcher watcher;
    /**
     * Snapshot of the description taken at scheduling time; the search runnable reads this, not
     * the live field.
     */
    final String text;

    MentionCheckTask(MentionTextWatcher watcher, String text) {
        this.watcher = watcher;
        this.text = text;
    }

    @Override
    public void run() {
        try {
            if (watcher.activity.descriptionEdit.getText().toString().contains("@")) {
                // The watcher adds one to mentionStart per edit while an "@" is present, so the
                // search starts only after more than three such edits.
                if (watcher.activity.mentionStart > 3) {
                    watcher.activity.runOnUiThread(new SuggestionUpdateRunnable(this));
                } else {
                    watcher.activity.lastKey = "";
                }
            } else {
                watcher.activity.mentionEnd = 0;
                watcher.activity.mentionStart = 0;
                watcher.activity.lastKey = "";
                watcher.activity.suggestRecycler.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
