// Stand-in for the Realtime Database's DataSnapshot: one value of the in-memory tree as it was at one moment.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object value;
    private final List<String> order;

    DataSnapshot(DatabaseReference ref, Object value, List<String> order) {
        this.ref = ref;
        this.value = value;
        this.order = order;
    }

    List<String> childKeys() {
        if (!(value instanceof Map)) return Collections.emptyList();
        return order != null ? order : Order.sortedKeys((Map<?, ?>) value);
    }

    boolean sameAs(DataSnapshot other) {
        return (value == other.value || Objects.equals(value, other.value)) && childKeys().equals(other.childKeys());
    }

    public DataSnapshot child(String pathString) {
        Object node = value;
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) continue;
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return new DataSnapshot(ref.child(pathString), node, null);
    }

    public boolean exists() {
        return value != null;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (String key : childKeys()) children.add(child(key));
        return children;
    }

    public long getChildrenCount() {
        return childKeys().size();
    }

    public Object getValue() {
        // Maps always come back as HashMaps here; the Realtime Database gives a List for children
        // keyed like an array.
        return Values.toPlain(value);
    }

    public <T> T getValue(Class<T> type) {
        return Values.convert(value, type);
    }

    public String getKey() {
        return ref.getKey();
    }
}
