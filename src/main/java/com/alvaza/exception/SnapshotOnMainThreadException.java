package com.alvaza.exception;

/**
 * Thrown when a snapshot is asked for on the main thread.
 */
public class SnapshotOnMainThreadException extends RuntimeException {

    public SnapshotOnMainThreadException(String message) {
        super(message);
    }
}
