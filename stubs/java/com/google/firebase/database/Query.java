// Stand-in for the Realtime Database's Query: a place in the in-memory tree, optionally ordered and bounded.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final List<String> path;
    private final String orderByChild;
    private final boolean hasStart;
    private final Object startValue;
    private final String startKey;

    Query(List<String> path, String orderByChild, boolean hasStart, Object startValue, String startKey) {
        this.path = Collections.unmodifiableList(new ArrayList<>(path));
        this.orderByChild = orderByChild;
        this.hasStart = hasStart;
        this.startValue = startValue;
        this.startKey = startKey;
    }

    DatabaseReference ref() {
        return new DatabaseReference(path);
    }

    /** What this query sees of the given value at its path. */
    DataSnapshot evaluate(Object value) {
        if (orderByChild == null && !hasStart) return new DataSnapshot(ref(), value, null);
        if (!(value instanceof Map)) return new DataSnapshot(ref(), hasStart ? null : value, null);
        Map<?, ?> children = (Map<?, ?>) value;
        List<String> keys = new ArrayList<>();
        for (Object k : children.keySet()) keys.add((String) k);
        keys.sort((a, b) -> {
            int c = Order.compareValues(orderValue(a, children.get(a)), orderValue(b, children.get(b)));
            return c != 0 ? c : Order.compareKeys(a, b);
        });
        Map<String, Object> kept = new HashMap<>();
        List<String> order = new ArrayList<>();
        for (String key : keys) {
            if (hasStart && !atOrAfterStart(key, children.get(key))) continue;
            kept.put(key, children.get(key));
            order.add(key);
        }
        return new DataSnapshot(ref(), kept.isEmpty() ? null : Collections.unmodifiableMap(kept), order);
    }

    private Object orderValue(String key, Object child) {
        if (orderByChild == null) return key;
        Object node = child;
        for (String segment : orderByChild.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    private boolean atOrAfterStart(String key, Object child) {
        // Without orderByChild the start is compared with keys here; the Realtime Database orders
        // such a query by priority.
        if (orderByChild == null) return Order.compareKeys(key, String.valueOf(startValue)) >= 0;
        int c = Order.compareValues(orderValue(key, child), startValue);
        if (c != 0) return c > 0;
        return startKey == null || Order.compareKeys(key, startKey) >= 0;
    }

    public Query orderByChild(String key) {
        return new Query(path, key, hasStart, startValue, startKey);
    }

    public Query startAt(String value, String key) {
        return new Query(path, orderByChild, true, value, key);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Tree.INSTANCE.addValueListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Tree.INSTANCE.addValueListener(this, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Tree.INSTANCE.addChildListener(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        Tree.INSTANCE.remove(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Tree.INSTANCE.remove(this, listener);
    }

    public Task<DataSnapshot> get() {
        // Complete when returned here; the Realtime Database's get() completes later, once the
        // server answers.
        return Tasks.forResult(Tree.INSTANCE.snapshot(this));
    }
}
