/*
 * Unchecked exception that carries only the message it was built with.
 */
package com.alvaza.exception;

/** Thrown when a blocking snapshot or measurement is requested on the main thread. */
public class SnapshotOnMainThreadException extends RuntimeException {
    public SnapshotOnMainThreadException(String message) {
        super(message);
    }
}
