/*
 * Receives a successful task's result; tasks also accept listeners typed to a supertype of their
 * result.
 */
package com.alvaza.matting.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
