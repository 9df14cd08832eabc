/*
 * Receives the exception that a failed MattingTask ends with.
 */
package com.alvaza.matting.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
