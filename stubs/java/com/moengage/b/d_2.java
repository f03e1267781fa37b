// Stand-in for MoEngage's condition error (renamed): an operator the evaluator does not know.
package com.moengage.b;

public class d_2 extends Exception {
    public d_2(String message) {
        super(message);
    }
}
