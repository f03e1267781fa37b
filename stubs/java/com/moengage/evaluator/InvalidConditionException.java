// Stand-in for MoEngage's condition error: an operator the evaluator does not know.
package com.moengage.evaluator;

public class InvalidConditionException extends Exception {
    public InvalidConditionException(String message) {
        super(message);
    }
}
