/*
 * Download progress, completion and cancellation callbacks, each naming its task by id.
 */
package com.alvaza.base.downfile.utils;

/**
 * Told on the main thread how a DownLoadUtils task goes.
 */
public interface IDownFileListener {
    void onProgress(long taskId, int progress);

    void Finished(long taskId, String filePath);

    void Canceled(long taskId);
}
