// Stand-in for Firestore's FirebaseFirestoreException.
package com.google.firebase.firestore;

/**
 * Has no error code, unlike Firestore's exception and its getCode().
 */
public class FirebaseFirestoreException extends Exception {

    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
