// Stand-in for the Realtime Database's DatabaseReference under its renamed name; every reference is made as one.
package com.google.firebase.database;

import java.util.List;

public class f_2 extends DatabaseReference {

    f_2(List<String> path) {
        super(path);
    }
}
