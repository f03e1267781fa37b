// Stand-in for MoEngage's filter input error (renamed): filters or data missing.
package com.moengage.b;

public class e_2 extends Exception {
    public e_2(String message) {
        super(message);
    }
}
