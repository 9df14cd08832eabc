/*
 * A process-wide singleton, created when the class loads, that keeps an application context.
 * initilize must run before getContext returns anything useful.
 */
package com.fenvavan.data;

import android.content.Context;

import com.fenvavan.util.FileUtils;

/**
 * Holds the application context for the storage paths of FileUtils; the screens that read or
 * write audio initialise it.
 */
public class SDMusicData {
    private static final SDMusicData INSTANCE = new SDMusicData();
    private Context mContext;

    private SDMusicData() {
    }

    public static SDMusicData getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application context and creates the app's temp folder.
     */
    public void initilize(Context context) {
        // The application context is kept instead of the caller's, so the static singleton never
        // holds on to an Activity.
        mContext = context.getApplicationContext();
        // Called for its side effect of creating the folder; the returned path is discarded.
        FileUtils.getTempPath();
    }

    /**
     * Null until initilize has run.
     */
    public Context getContext() {
        return mContext;
    }
}
