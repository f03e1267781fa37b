// Stand-in for Lottie's KeyPath: the layers a value callback applies to. This stand-in draws no
// layers, so a callback applies to the whole view.
package com.airbnb.lottie.model;

public class KeyPath {

    public KeyPath(String... keys) {
    }
}
