// Stand-in for Firestore's DocumentReference: reads, sets and deletes one document of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.Values;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {

    private final String collection;
    private final String id;

    DocumentReference(String collection, String id) {
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(this, Store.INSTANCE.read(collection, id)));
    }

    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        Object stored = Values.toTree(data);
        // Data whose tree is not a map becomes an empty document here, whereas Firestore throws
        // instead.
        Store.INSTANCE.write(collection, id, stored instanceof Map ? (Map<String, Object>) stored : new HashMap<>());
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        Store.INSTANCE.write(collection, id, null);
        return Tasks.forResult(null);
    }
}
