// Stand-in for Firestore's DocumentSnapshot: one document's fields as they were when it was read.
package com.google.firebase.firestore;

import com.google.firebase.database.Values;

import java.util.Collections;
import java.util.Map;

public class DocumentSnapshot {

    private final DocumentReference reference;
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    /**
     * Field names are matched only as top-level keys here, whereas Firestore reads a dotted name
     * such as a.b as a nested path.
     */
    Map<String, Object> fields() {
        return data == null ? Collections.emptyMap() : data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return reference.getId();
    }

    public Object get(String field) {
        return Values.toPlain(fields().get(field));
    }

    public String getString(String field) {
        Object v = fields().get(field);
        if (v != null && !(v instanceof String)) throw new RuntimeException("Field '" + field + "' is not a String");
        return (String) v;
    }

    public Long getLong(String field) {
        Object v = fields().get(field);
        if (v != null && !(v instanceof Number)) throw new RuntimeException("Field '" + field + "' is not a number");
        return v == null ? null : ((Number) v).longValue();
    }

    public <T> T toObject(Class<T> type) {
        return data == null ? null : Values.convert(data, type);
    }
}
