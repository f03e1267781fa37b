// Stand-in for Firestore's Query: a collection with its order, cursor and limit, run over the in-memory store.
package com.google.firebase.firestore;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {

    public enum Direction {
        ASCENDING, DESCENDING
    }

    final String collection;
    private final List<String> orderFields;
    private final List<Direction> orderDirections;
    private final Object[] startAfter;
    private final long limit;

    Query(String collection, List<String> orderFields, List<Direction> orderDirections, Object[] startAfter, long limit) {
        this.collection = collection;
        this.orderFields = orderFields;
        this.orderDirections = orderDirections;
        this.startAfter = startAfter;
        this.limit = limit;
    }

    static String trim(String path) {
        return path.replaceAll("^/+|/+$", "");
    }

    public Query orderBy(String field, Direction direction) {
        List<String> fields = new ArrayList<>(orderFields);
        List<Direction> directions = new ArrayList<>(orderDirections);
        fields.add(field);
        directions.add(direction);
        return new Query(collection, fields, directions, startAfter, limit);
    }

    /**
     * A count of zero or less means no limit here, whereas Firestore throws for a limit that is
     * not positive.
     */
    public Query limit(long count) {
        return new Query(collection, orderFields, orderDirections, startAfter, count);
    }

    /**
     * Values go unchecked: extras past the orderBy clauses are ignored, and with no orderBy
     * nothing passes, whereas Firestore throws for too many values.
     */
    public Query startAfter(Object... values) {
        return new Query(collection, orderFields, orderDirections, values, limit);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> docs = Store.INSTANCE.run(this);
        List<DocumentChange> changes = new ArrayList<>();
        for (QueryDocumentSnapshot d : docs) changes.add(new DocumentChange(DocumentChange.Type.ADDED, d));
        return Tasks.forResult(new QuerySnapshot(docs, changes));
    }

    public ListenerRegistration addSnapshotListener(MetadataChanges changes, EventListener<QuerySnapshot> listener) {
        return Store.INSTANCE.listen(this, listener);
    }

    /**
     * The activity is ignored, so the listener stays until remove() is called, whereas Firestore
     * detaches it when the activity stops.
     */
    public ListenerRegistration addSnapshotListener(Activity activity, MetadataChanges changes, EventListener<QuerySnapshot> listener) {
        return Store.INSTANCE.listen(this, listener);
    }

    /** Orders the documents, drops those before the cursor and keeps at most the limit. */
    List<QueryDocumentSnapshot> apply(List<QueryDocumentSnapshot> docs) {
        List<QueryDocumentSnapshot> kept = new ArrayList<>();
        for (QueryDocumentSnapshot d : docs) {
            boolean hasFields = true;
            for (String field : orderFields) hasFields &= d.fields().containsKey(field);
            if (hasFields) kept.add(d);
        }
        Comparator<QueryDocumentSnapshot> order = (a, b) -> {
            for (int i = 0; i < orderFields.size(); i++) {
                int c = compare(a.fields().get(orderFields.get(i)), b.fields().get(orderFields.get(i)));
                if (c != 0) return orderDirections.get(i) == Direction.DESCENDING ? -c : c;
            }
            int c = a.getId().compareTo(b.getId());
            return !orderDirections.isEmpty() && orderDirections.get(orderDirections.size() - 1) == Direction.DESCENDING ? -c : c;
        };
        kept.sort(order);
        if (startAfter != null) {
            List<QueryDocumentSnapshot> after = new ArrayList<>();
            for (QueryDocumentSnapshot d : kept) {
                if (isAfterCursor(d.fields())) after.add(d);
            }
            kept = after;
        }
        if (limit > 0 && kept.size() > limit) kept = new ArrayList<>(kept.subList(0, (int) limit));
        return kept;
    }

    private boolean isAfterCursor(Map<String, Object> data) {
        for (int i = 0; i < orderFields.size() && i < startAfter.length; i++) {
            Object cursor = com.google.firebase.database.Values.toTree(startAfter[i]);
            int c = compare(data.get(orderFields.get(i)), cursor);
            if (orderDirections.get(i) == Direction.DESCENDING) c = -c;
            if (c != 0) return c > 0;
        }
        return false;
    }

    /** null, then booleans, numbers, strings and maps. */
    private static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        // All values of rank 4 compare equal here, whereas Firestore orders arrays, maps and other
        // types by type and value.
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof String) return 3;
        return 4;
    }
}
