/*
 * A checked exception that carries only a message.
 */
package com.alvaza.exception;

public class InvalidArgumentException extends Exception {

    public InvalidArgumentException(String message) {
        super(message);
    }
}
