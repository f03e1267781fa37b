// Stand-in for Firestore's CollectionReference: one collection of the in-memory store.
package com.google.firebase.firestore;

import java.util.ArrayList;

public class CollectionReference extends Query {

    CollectionReference(String path) {
        super(path, new ArrayList<>(), new ArrayList<>(), null, 0);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(collection, id);
    }
}
