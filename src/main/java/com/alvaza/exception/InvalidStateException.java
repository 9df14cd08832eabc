/*
 * Checked exception for a call in the wrong state, with an optional cause.
 */
package com.alvaza.exception;

public class InvalidStateException extends Exception {
    public InvalidStateException(String message) {
        super(message);
    }

    public InvalidStateException(String message, Throwable cause) {
        super(message, cause);
    }
}
