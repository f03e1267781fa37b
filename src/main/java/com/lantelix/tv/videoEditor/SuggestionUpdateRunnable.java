package com.lantelix.tv.videoEditor;

class SuggestionUpdateRunnable implements Runnable {
    final MentionCheckTask task;

    SuggestionUpdateRunnable(MentionCheckTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.text.substring(task.watcher.activity.descriptionEdit.getText().toString().indexOf("@") + 1);
            // Cuts the snapshot after the live text's first "@", keeping later words; with no "@"
            // left, the whole snapshot is searched.
            String mentionText = task.text.substring(task.watcher.activity.descriptionEdit.getText().toString().indexOf("@") + 1);
            task.watcher.activity.searchUsers(mentionText, task.watcher.activity.lastKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
