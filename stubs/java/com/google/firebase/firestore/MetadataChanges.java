// Stand-in for Firestore's MetadataChanges; the in-memory store sends no metadata-only events.
package com.google.firebase.firestore;

public enum MetadataChanges {
    EXCLUDE, INCLUDE
}
