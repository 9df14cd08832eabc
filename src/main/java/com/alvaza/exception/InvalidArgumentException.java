/*
 * Checked exception for a rejected argument, with a message and an optional cause.
 */
package com.alvaza.exception;

public class InvalidArgumentException extends Exception {
    public InvalidArgumentException(String message) {
        super(message);
    }

    public InvalidArgumentException(String message, Throwable cause) {
        super(message, cause);
    }
}
