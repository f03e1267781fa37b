// Stand-in for the Realtime Database's DataSnapshot under its renamed name; every snapshot is made as one.
package com.google.firebase.database;

import java.util.List;

public class c_2 extends DataSnapshot {

    c_2(DatabaseReference ref, Object value, List<String> order) {
        super(ref, value, order);
    }
}
