/*
 * Sends one audio to a system chooser with ACTION_SEND. A file path is turned into a FileProvider
 * Uri first, and the receiving app is granted read access.
 */
package com.fenvavan.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.fenvavan.R;

import com.alvaza.utils.UriUtils;

import java.io.File;

/**
 * Offers an audio to the apps that can receive it.
 */
public class ShareUtils {
    /**
     * path is a content Uri string or a file path; a file is handed on through the app's
     * FileProvider (authority: package name + ".fileprovider").
     */
    public static void onShare(Context context, String path) {
        Uri uri = UriUtils.isUri(path) ? Uri.parse(path)
                : FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this grant the receiving app couldn't open a FileProvider or MediaStore Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share));
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that isn't an Activity requires a new task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_app_process, Toast.LENGTH_SHORT).show();
        }
    }
}
