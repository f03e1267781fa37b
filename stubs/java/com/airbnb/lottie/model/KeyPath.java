// Stand-in for Lottie's KeyPath under its real name; see t.e_2.
package com.airbnb.lottie.model;

import com.airbnb.lottie.t.e_2;

public class KeyPath extends e_2 {

    public KeyPath(String... keys) {
        super(keys);
    }
}
