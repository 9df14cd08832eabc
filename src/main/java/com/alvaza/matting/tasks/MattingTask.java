/*
 * Both add methods return a MattingTask, so listeners can be chained. getResult and getException
 * let a caller read the outcome directly, instead of or as well as listening.
 */
package com.alvaza.matting.tasks;

/**
 * A matting job that runs in the background and tells its listeners how it ended.
 */
public abstract class MattingTask<T> {

    public abstract MattingTask<T> addOnFailureListener(OnFailureListener onFailureListener);

    public abstract MattingTask<T> addOnSuccessListener(OnSuccessListener<? super T> onSuccessListener);

    /**
     * The reason of the failure, or null.
     */
    public abstract Exception getException();

    /**
     * The result once the task has succeeded, else null.
     */
    public abstract T getResult();
}
