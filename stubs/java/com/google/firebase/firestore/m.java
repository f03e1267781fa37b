// Stand-in for Firestore's DocumentSnapshot under its renamed name; every document snapshot is made as one.
package com.google.firebase.firestore;

import java.util.Map;

public class m extends DocumentSnapshot {

    m(DocumentReference reference, Map<String, Object> data) {
        super(reference, data);
    }
}
