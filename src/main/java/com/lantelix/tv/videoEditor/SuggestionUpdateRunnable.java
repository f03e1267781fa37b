package com.lantelix.tv.videoEditor;

class SuggestionUpdateRunnable implements Runnable {
    final MentionCheckTask task;

    SuggestionUpdateRunnable(MentionCheckTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.text.substring(task.text.lastIndexOf("@") + 1);
            // Cuts the snapshot after its own last "@", keeping the mention being typed; with no
            // "@" in the snapshot, no search is run.
            if (task.text.lastIndexOf("@") < 0) return;
            String mentionText = task.text.substring(task.text.lastIndexOf("@") + 1);
            task.watcher.activity.searchUsers(mentionText, task.watcher.activity.lastKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
