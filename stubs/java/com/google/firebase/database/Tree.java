// Part of the Realtime Database stand-in: the one in-memory tree of the process and the listeners on it.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class Tree {

    static final Tree INSTANCE = new Tree();

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private Tree() {
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final boolean once;
        volatile boolean active = true;
        DataSnapshot last;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener, boolean once) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.once = once;
        }
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String segment : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    synchronized DataSnapshot snapshot(Query query) {
        return query.evaluate(read(query.path));
    }

    /** Sets each path to its value (a tree value; null removes it) and then tells the listeners. */
    synchronized void write(Map<List<String>, Object> writes) {
        for (Map.Entry<List<String>, Object> e : writes.entrySet()) root = setAt(root, e.getKey(), 0, e.getValue());
        List<Runnable> events = new ArrayList<>();
        for (Registration r : new ArrayList<>(registrations)) collect(r, events);
        deliver(events);
    }

    private static Object setAt(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        Map<String, Object> copy = node instanceof Map ? new HashMap<>(castMap(node)) : new HashMap<>();
        Object child = setAt(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) copy.remove(path.get(i));
        else copy.put(path.get(i), child);
        return copy.isEmpty() ? null : Collections.unmodifiableMap(copy);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object node) {
        return (Map<String, Object>) node;
    }

    synchronized void addValueListener(Query query, ValueEventListener listener, boolean once) {
        Registration r = new Registration(query, listener, null, once);
        registrations.add(r);
        List<Runnable> events = new ArrayList<>();
        collect(r, events);
        deliver(events);
    }

    synchronized void addChildListener(Query query, ChildEventListener listener) {
        Registration r = new Registration(query, null, listener, false);
        registrations.add(r);
        List<Runnable> events = new ArrayList<>();
        collect(r, events);
        deliver(events);
    }

    synchronized void remove(Query query, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if ((r.valueListener == listener || r.childListener == listener) && r.query.path.equals(query.path)) {
                r.active = false;
                it.remove();
            }
        }
    }

    /** Compares what the registration saw last with the tree now, and queues the events. */
    private void collect(Registration r, List<Runnable> events) {
        DataSnapshot now = snapshot(r.query);
        DataSnapshot before = r.last;
        if (r.valueListener != null) {
            if (before != null && before.sameAs(now)) return;
            r.last = now;
            if (r.once) {
                r.active = false;
                registrations.remove(r);
                events.add(() -> r.valueListener.onDataChange(now));
            } else {
                events.add(() -> {
                    if (r.active) r.valueListener.onDataChange(now);
                });
            }
            return;
        }
        r.last = now;
        List<String> oldKeys = before == null ? Collections.emptyList() : before.childKeys();
        List<String> newKeys = now.childKeys();
        Set<String> oldSet = new HashSet<>(oldKeys);
        Set<String> newSet = new HashSet<>(newKeys);
        for (String key : oldKeys) {
            if (!newSet.contains(key)) {
                DataSnapshot gone = before.child(key);
                events.add(() -> {
                    if (r.active) r.childListener.onChildRemoved(gone);
                });
            }
        }
        String previous = null;
        // No onChildMoved events are queued here; the Realtime Database sends one when a child's
        // place in the order changes.
        for (String key : newKeys) {
            DataSnapshot child = now.child(key);
            String prev = previous;
            if (!oldSet.contains(key)) {
                events.add(() -> {
                    if (r.active) r.childListener.onChildAdded(child, prev);
                });
            } else if (!before.child(key).sameAs(child)) {
                events.add(() -> {
                    if (r.active) r.childListener.onChildChanged(child, prev);
                });
            }
            previous = key;
        }
    }

    private static void deliver(List<Runnable> events) {
        if (events.isEmpty()) return;
        Handler main = new Handler(Looper.getMainLooper());
        for (Runnable event : events) main.post(event);
    }

    /** A key that sorts after every key made before it: 8 characters of time, 12 random ones. */
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private long lastPushTime;
    private final int[] lastRandom = new int[12];
    private final Random random = new SecureRandom();

    synchronized String pushKey() {
        long now = System.currentTimeMillis();
        if (now == lastPushTime) {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
            if (i >= 0) lastRandom[i]++;
        } else {
            for (int i = 0; i < 12; i++) lastRandom[i] = random.nextInt(64);
        }
        lastPushTime = now;
        char[] key = new char[20];
        long t = now;
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (t % 64));
            t /= 64;
        }
        for (int i = 0; i < 12; i++) key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(key);
    }
}
