// Stand-in for Lottie's KeyPath under its renamed name: the layers a value callback applies to. This
// stand-in draws no layers, so a callback applies to the whole view.
package com.airbnb.lottie.t;

public class e_2 {

    public e_2(String... keys) {
    }
}
