/*
 * Static helpers for the SDK: an application context kept by init, platform release checks, the
 * app's version name, the connected network type, and copying or measuring assets. The asset
 * helpers stream in 8 KB chunks and report failure through their return value instead of throwing.
 */
package com.alvaza.base.lib.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class CoreUtils {
    private static Context appContext;

    private CoreUtils() {
    }

    public static void init(Context context) {
        // The application context is kept instead of the given one, so a static field never holds
        // an Activity past its life.
        appContext = context.getApplicationContext();
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasJELLY_BEAN_MR2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** The app's version name, or "" when the package cannot be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** 0 without a connected network, 1 on Wi-Fi, 2 on any other network. */
    public static int checkNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no network, and gives 0.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /**
     * Copies an asset to a file; false when the asset cannot be read or the file written. Declares
     * IOException as ExportUtils, its caller, expects.
     */
    public static boolean assetRes2File(AssetManager assets, String name, String path) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            // The result of mkdirs is not checked; if the directory cannot be made, opening the
            // output stream fails and the catch returns false.
            file.getParentFile().mkdirs();
        }
        try (InputStream in = assets.open(name); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop; an empty asset still
            // gives a created empty file and true.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            // Removes the partly written file, so a failed copy does not leave a truncated file
            // behind.
            file.delete();
            return false;
        }
    }

    /** The asset's length in bytes, or -1 when it cannot be read. */
    public static long getAssetResourceLen(AssetManager assets, String name) throws IOException {
        // The length is found by reading the whole asset, so the cost grows with its size. An
        // empty asset gives 0, which is distinct from the -1 for failure.
        try (InputStream in = assets.open(name)) {
            long length = 0;
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                length += n;
            }
            return length;
        } catch (IOException e) {
            return -1;
        }
    }
}
