/*
 * Adds an error-coded failure callback to the download callbacks.
 */
package com.alvaza.base.downfile.utils;

/**
 * A download listener that is also told when a task fails for want of a network.
 */
public interface IDownListener extends IDownFileListener {
    void onFailed(long taskId, int errorCode);
}
