// Stand-in for FirebaseDatabase: the entry to the one in-memory tree of the process.
package com.google.firebase.database;

import java.util.Collections;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new f_2(Collections.emptyList());
    }

    public static FirebaseDatabase b() {
        return getInstance();
    }

    public DatabaseReference e() {
        return getReference();
    }
}
