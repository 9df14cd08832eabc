// TEMPORARY copy in branch h8-settings (getTempPath of h9-app's FileUtils) until it lands on main.
package com.fenvavan.util;

import android.content.Context;

import com.fenvavan.data.SDMusicData;

import java.io.File;

public class FileUtils {
    public static String getTempPath() {
        Context context = SDMusicData.getInstance().getContext();
        if (context == null) {
            return null;
        }
        File cache = context.getExternalCacheDir();
        File temp = new File(cache != null ? cache : context.getCacheDir(), "temp");
        temp.mkdirs();
        return temp.getAbsolutePath();
    }
}
