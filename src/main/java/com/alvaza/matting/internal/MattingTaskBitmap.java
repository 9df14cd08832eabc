/*
 * Runs one matting call on a pool thread and reports the outcome to listeners on the main thread.
 * execute queues the task on the shared MattingThreadPool; run calls MattingerImpl.processSync on
 * the stored InputImage, keeps the result or a failure exception in fields, then posts a loop over
 * the success or failure listeners to a Handler bound to the main Looper. getResult and
 * getException return null until run has set them.
 */
package com.alvaza.matting.internal;

import android.os.Handler;
import android.os.Looper;

import com.alvaza.exception.InvalidStateException;
import com.alvaza.matting.InputImage;
import com.alvaza.matting.MattingResult;
import com.alvaza.matting.tasks.MattingTask;
import com.alvaza.matting.tasks.OnFailureListener;
import com.alvaza.matting.tasks.OnSuccessListener;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Matting Task for raw bitmap.
 *
 */
public class MattingTaskBitmap extends MattingTask<MattingResult> implements Runnable {
    private InputImage image;
    private MattingResult result;
    private LinkedList successListeners;
    private LinkedList failureListeners;
    private Handler handler;
    private MattingerImpl mattinger;
    private Exception exception;


    public MattingTaskBitmap(InputImage inputImage, MattingerImpl mattinger) {
        image = inputImage;
        successListeners = new LinkedList();
        failureListeners = new LinkedList();
        this.mattinger = mattinger;
        // Bound to the main Looper so listener callbacks run on the UI thread, whichever pool
        // thread executes run.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public MattingTask<MattingResult> addOnFailureListener(OnFailureListener onFailureListener) {
        failureListeners.add(onFailureListener);
        return this;
    }

    @Override
    public MattingTask<MattingResult> addOnSuccessListener(OnSuccessListener<? super MattingResult> onSuccessListener) {
        successListeners.add(onSuccessListener);
        return this;
    }

    public MattingTask<MattingResult> execute() {
        MattingThreadPool.instance().execute(this);
        return this;
    }

    @Override
    public Exception getException() {
        return exception;
    }

    @Override
    public void run() {
        // processSync returns null when the native call reports a negative status, and that null
        // is what selects the failure branch.
        result = mattinger.processSync(image);
        if (result != null) {
            handler.post(new Runnable() {
                              @Override
                              public void run() {
                                  for (Iterator it = successListeners.iterator(); it.hasNext(); ) {
                                      ((OnSuccessListener) it.next()).onSuccess(result);
                                  }
                              }
                          }
            );
        } else {
            // Stored before posting, so getException already returns it when the failure listeners
            // run.
            exception = new InvalidStateException("Matting failed.");
            handler.post(new Runnable() {
                              @Override
                              public void run() {
                                  for (Iterator it = MattingTaskBitmap.this.failureListeners.iterator(); it.hasNext(); ) {
                                      ((OnFailureListener) it.next()).onFailure(exception);
                                  }
                              }
                          }
            );
        }
    }

    @Override
    public MattingResult getResult() {
        return result;
    }
}
