// Stand-in for the Realtime Database's ValueEventListener under its renamed name, with the renamed parameter types.
package com.google.firebase.database;

public interface q extends ValueEventListener {

    void onDataChange(c_2 snapshot);

    void onCancelled(d_2 error);

    @Override
    default void onDataChange(DataSnapshot snapshot) {
        onDataChange((c_2) snapshot);
    }

    @Override
    default void onCancelled(DatabaseError error) {
        onCancelled((d_2) error);
    }
}
