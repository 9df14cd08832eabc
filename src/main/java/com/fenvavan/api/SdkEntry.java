/*
 * Provides static entry points. initialize sets up the app's storage helper and then the SDK
 * through CoreHelper, and the two launch methods start the picker and extraction screens for a
 * result. The launch methods do not check whether initialize has run.
 */
package com.fenvavan.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alvaza.CoreHelper;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InitializeException;
import com.fenvavan.activity.AudioExtractionActivity;
import com.fenvavan.activity.AudioPickerActivity;
import com.fenvavan.data.SDMusicData;

/**
 * The app's way into the bundled SDK: start-up, and the screens that Home opens.
 */
public class SdkEntry {
    private static final String TAG = "SdkEntry";

    /**
     * CoreHelper names the root path "licence" (it becomes the SDK's data directory) and the
     * licence key "otherKey"; both are handed on under those names. A failed start is logged.
     * The app's own folders (FileUtils' temp folder) are set up first.
     */
    public static void initialize(Context context, String rootPath, String appKey, String appSecret, String licence) {
        // This runs first and outside the try, so the temp folder exists even when the SDK fails
        // to start.
        SDMusicData.getInstance().initilize(context);
        try {
            CoreHelper.initialize(context, rootPath, appKey, appSecret, licence, false);
        } catch (InitializeException e) {
            // After logging, the exception goes no further, so callers are not told that the start
            // failed.
            Log.e(TAG, "initialize: " + e.getMessage(), e);
        }
    }

    public static void enableDebugLog(boolean enable) {
        // Turns the SDK logger's debug output on or off.
        LogUtil.enableDebug(enable);
    }

    /**
     * Opens the picker in the mode given by code (its "AUDIO" extra); the result comes back to
     * the activity under the same code.
     */
    public static void audioEdit(Activity activity, int code) {
        Intent intent = new Intent(activity, AudioPickerActivity.class);
        // The same code serves as both the mode extra and the request code, so onActivityResult
        // can tell which mode answered.
        intent.putExtra("AUDIO", code);
        activity.startActivityForResult(intent, code);
    }

    /**
     * Opens the video list whose sound is extracted; MainActivity takes its result under 803.
     */
    public static void audioExtraction(Activity activity) {
        // No extra is passed; the extraction screen has only one mode.
        activity.startActivityForResult(new Intent(activity, AudioExtractionActivity.class), 803);
    }
}
