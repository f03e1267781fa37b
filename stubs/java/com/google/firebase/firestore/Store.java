// Part of the Firestore stand-in: the in-memory collections of the process and the snapshot listeners on them.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class Store {

    /**
     * Documents live only in this process's memory and end with it, whereas Firestore keeps them
     * on its server, shared across clients.
     */
    static final Store INSTANCE = new Store();

    /** Collection path, then document id, then the document's fields (stored values, see database.Values). */
    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    private Store() {
    }

    private final class Registration implements ListenerRegistration {
        final Query query;
        final EventListener<QuerySnapshot> listener;
        volatile boolean active = true;
        List<QueryDocumentSnapshot> last = new ArrayList<>();

        Registration(Query query, EventListener<QuerySnapshot> listener) {
            this.query = query;
            this.listener = listener;
        }

        @Override
        public void remove() {
            active = false;
            synchronized (Store.this) {
                registrations.remove(this);
            }
        }
    }

    synchronized Map<String, Object> read(String collection, String id) {
        Map<String, Map<String, Object>> docs = collections.get(collection);
        return docs == null ? null : docs.get(id);
    }

    /** Stores a document's fields, or deletes it when fields is null, then tells the listeners. */
    synchronized void write(String collection, String id, Map<String, Object> fields) {
        Map<String, Map<String, Object>> docs = collections.computeIfAbsent(collection, k -> new HashMap<>());
        if (fields == null) docs.remove(id);
        else docs.put(id, fields);
        List<Runnable> events = new ArrayList<>();
        for (Registration r : new ArrayList<>(registrations)) {
            if (r.query.collection.equals(collection)) collect(r, events);
        }
        deliver(events);
    }

    /** The documents of a query, in its order. */
    synchronized List<QueryDocumentSnapshot> run(Query query) {
        List<QueryDocumentSnapshot> all = new ArrayList<>();
        Map<String, Map<String, Object>> docs = collections.get(query.collection);
        if (docs != null) {
            for (Map.Entry<String, Map<String, Object>> e : docs.entrySet()) {
                all.add(new QueryDocumentSnapshot(new DocumentReference(query.collection, e.getKey()), e.getValue()));
            }
        }
        return query.apply(all);
    }

    synchronized ListenerRegistration listen(Query query, EventListener<QuerySnapshot> listener) {
        Registration r = new Registration(query, listener);
        registrations.add(r);
        List<Runnable> events = new ArrayList<>();
        collect(r, events);
        if (events.isEmpty()) {
            QuerySnapshot empty = new QuerySnapshot(new ArrayList<>(), new ArrayList<>());
            events.add(() -> {
                if (r.active) listener.onEvent(empty, null);
            });
        }
        deliver(events);
        return r;
    }

    private void collect(Registration r, List<Runnable> events) {
        List<QueryDocumentSnapshot> now = run(r.query);
        List<DocumentChange> changes = new ArrayList<>();
        Map<String, QueryDocumentSnapshot> before = new HashMap<>();
        for (QueryDocumentSnapshot d : r.last) before.put(d.getId(), d);
        Map<String, QueryDocumentSnapshot> after = new HashMap<>();
        for (QueryDocumentSnapshot d : now) after.put(d.getId(), d);
        for (Iterator<QueryDocumentSnapshot> it = r.last.iterator(); it.hasNext(); ) {
            QueryDocumentSnapshot d = it.next();
            if (!after.containsKey(d.getId())) changes.add(new DocumentChange(DocumentChange.Type.REMOVED, d));
        }
        for (QueryDocumentSnapshot d : now) {
            QueryDocumentSnapshot old = before.get(d.getId());
            if (old == null) changes.add(new DocumentChange(DocumentChange.Type.ADDED, d));
            else if (!old.fields().equals(d.fields())) changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, d));
        }
        r.last = now;
        if (changes.isEmpty()) return;
        QuerySnapshot snapshot = new QuerySnapshot(now, changes);
        events.add(() -> {
            // The error is always null here, whereas Firestore can instead deliver a
            // FirebaseFirestoreException, such as when access is denied.
            if (r.active) r.listener.onEvent(snapshot, null);
        });
    }

    private static void deliver(List<Runnable> events) {
        Handler main = new Handler(Looper.getMainLooper());
        for (Runnable event : events) main.post(event);
    }
}
