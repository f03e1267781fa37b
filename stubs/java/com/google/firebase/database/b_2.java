// Stand-in for the Realtime Database's ChildEventListener under its renamed name.
package com.google.firebase.database;

public interface b_2 extends ChildEventListener {
}
