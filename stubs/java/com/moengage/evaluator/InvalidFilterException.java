// Stand-in for MoEngage's filter input error: filters or data missing.
package com.moengage.evaluator;

public class InvalidFilterException extends Exception {
    public InvalidFilterException(String message) {
        super(message);
    }
}
