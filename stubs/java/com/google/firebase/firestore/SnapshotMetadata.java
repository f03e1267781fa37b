// Stand-in for Firestore's SnapshotMetadata: the in-memory store has no pending writes.
package com.google.firebase.firestore;

public class SnapshotMetadata {

    SnapshotMetadata() {
    }

    public boolean hasPendingWrites() {
        return false;
    }
}
