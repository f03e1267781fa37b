// Stand-in for Firestore's ListenerRegistration under its renamed name; every registration is one.
package com.google.firebase.firestore;

public interface x extends ListenerRegistration {
}
