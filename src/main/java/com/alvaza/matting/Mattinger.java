package com.alvaza.matting;

import com.alvaza.matting.tasks.MattingTask;

/**
 * Separates the subject of an image from its background.
 */
public interface Mattinger {
    /**
     * Runs in the background; the task tells its listeners on the main thread.
     */
    MattingTask<MattingResult> process(InputImage inputImage);

    /**
     * Runs on the calling thread; null when the engine fails.
     */
    MattingResult processSync(InputImage inputImage);

    /**
     * Frees the engine; the mattinger is not to be used after this.
     */
    void close();
}
