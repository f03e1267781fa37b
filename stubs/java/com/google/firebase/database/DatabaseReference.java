// Stand-in for the Realtime Database's DatabaseReference: reads and writes one path of the in-memory tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(List<String> path) {
        super(path, null, false, null, null);
    }

    @Override
    DatabaseReference ref() {
        return this;
    }

    /**
     * Segments are not checked here; the Realtime Database throws DatabaseException for keys
     * containing . # $ [ or ].
     */
    public DatabaseReference child(String pathString) {
        List<String> child = new ArrayList<>(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) child.add(segment);
        }
        return new DatabaseReference(child);
    }

    public DatabaseReference push() {
        return child(Tree.INSTANCE.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        Tree.INSTANCE.write(Collections.singletonMap(path, Values.toTree(value)));
        // Complete when returned here; the Realtime Database completes this task only once the
        // server accepts the write.
        return Tasks.forResult(null);
    }

    public void setValue(Object value, CompletionListener listener) {
        setValue(value);
        complete(listener);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            writes.put(child(e.getKey()).path, Values.toTree(e.getValue()));
        }
        Tree.INSTANCE.write(writes);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void removeValue(CompletionListener listener) {
        removeValue();
        complete(listener);
    }

    private void complete(CompletionListener listener) {
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(null, this));
    }
}
