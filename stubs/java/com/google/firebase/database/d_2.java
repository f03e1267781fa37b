// Stand-in for the Realtime Database's DatabaseError under its renamed name.
package com.google.firebase.database;

public class d_2 extends DatabaseError {

    d_2(String message, String details) {
        super(message, details);
    }
}
