// Stand-in for Firestore's ListenerRegistration.
package com.google.firebase.firestore;

public interface ListenerRegistration {

    void remove();
}
