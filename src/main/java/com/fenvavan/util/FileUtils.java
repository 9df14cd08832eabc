/*
 * Builds the app's storage paths from the shared storage root and the cache, and changes audio
 * files together with their MediaStore rows. Paths come from StorageUtils and PathUtils, and the
 * temp folder needs the context held by SDMusicData. deleteFile and renameFile take either a
 * content Uri string, which goes through the ContentResolver or ExportUtils, or a plain file path.
 * A path is changed on disk first, and then its MediaStore row is found by matching the DATA
 * column to the old path.
 */
package com.fenvavan.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenvavan.R;
import com.fenvavan.data.SDMusicData;
import com.alvaza.utils.UriUtils;

import java.io.File;

/**
 * The app's folders and its file operations. Saved audio goes to Music/audio on the shared
 * storage (from Android 10 on through MediaStore, with getRelative_path); exports are first
 * written to a temp folder in the app's cache.
 */
public class FileUtils {
    private static final String RELATIVE_PATH = Environment.DIRECTORY_MUSIC + "/audio";

    public static String getStorageDirectory() {
        return StorageUtils.getStorageDirectory();
    }

    /**
     * The root that is scanned for sound recordings.
     */
    public static String getFilePath() {
        return getStorageDirectory();
    }

    /**
     * MediaStore RELATIVE_PATH of saved audio.
     */
    public static String getRelative_path() {
        return RELATIVE_PATH;
    }

    /**
     * The folder of saved audio, e.g. /storage/emulated/0/Music/audio, without a trailing slash.
     */
    public static String getAudioPath() {
        return new File(getStorageDirectory(), RELATIVE_PATH).getAbsolutePath();
    }

    /**
     * The temp folder in the app's cache, created when missing; null until SDMusicData has a
     * context.
     */
    public static String getTempPath() {
        Context context = SDMusicData.getInstance().getContext();
        if (context == null) {
            return null;
        }
        // getExternalCacheDir gives null when shared storage isn't available, and the internal
        // cache is used in that case.
        File cache = context.getExternalCacheDir();
        File temp = new File(cache != null ? cache : context.getCacheDir(), "temp");
        // mkdirs does nothing when the folder already exists, so every call reuses the same
        // folder.
        temp.mkdirs();
        return temp.getAbsolutePath();
    }

    /**
     * A new file in the temp folder, e.g. audio_merge_1700000000000.mp3.
     */
    public static String getTempFileNameForSdcard(String name, String ext) {
        // The millisecond timestamp keeps the names of exports made one after another apart.
        return new File(getTempPath(), name + "_" + System.currentTimeMillis() + "." + ext).getAbsolutePath();
    }

    /**
     * A new file in the saved-audio folder, which is created when missing.
     */
    public static String getAudioFileNameForSdcard() {
        // Unlike the temp folder, this folder lies on the shared storage root, and no context is
        // needed for it.
        File dir = new File(getAudioPath());
        dir.mkdirs();
        return new File(dir, PathUtils.createAudioDisplayName()).getAbsolutePath();
    }

    public static int getStatusBarHeight(Context context) {
        // The platform dimension is looked up by name. getIdentifier gives 0 when it doesn't
        // exist, and the height is 0 then.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Deletes the audio and its MediaStore row. url is a content Uri string or a file path.
     */
    public static boolean deleteFile(Context context, String url) {
        // A content Uri is deleted through its provider, and success means at least one row was
        // removed.
        if (UriUtils.isUri(url)) {
            return context.getContentResolver().delete(Uri.parse(url), null, null) > 0;
        }
        // For a path the file goes first; if it can't be deleted, the MediaStore row is left and
        // false is returned.
        if (!new File(url).delete()) {
            return false;
        }
        // The row is matched by its DATA path. true is returned even when no row matched, because
        // the file itself is gone.
        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.MediaColumns.DATA + "=?", new String[]{url});
        return true;
    }

    /**
     * Renames the audio to name + ext (ext keeps its dot) in its folder and updates its MediaStore
     * row. A name that is already taken is refused with a toast.
     */
    public static void renameFile(Context context, String url, String name, String ext) {
        if (UriUtils.isUri(url)) {
            ExportUtils.updateDisplayName(context, Uri.parse(url), name + ext);
            return;
        }
        File src = new File(url);
        // dst stays in the same folder as src, so only the name changes.
        File dst = new File(src.getParentFile(), name + ext);
        if (dst.exists()) {
            Toast.makeText(context, R.string.name_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        // The row is updated only after the rename succeeded, so the MediaStore is never pointed
        // at a name that doesn't exist.
        if (src.renameTo(dst)) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, dst.getAbsolutePath());
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, dst.getName());
            values.put(MediaStore.MediaColumns.TITLE, name);
            // The row is found by the old path. For example, .../a.mp3 renamed with name b and ext
            // .mp3 gets DATA .../b.mp3, DISPLAY_NAME b.mp3 and TITLE b.
            context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                    MediaStore.MediaColumns.DATA + "=?", new String[]{url});
        }
    }
}
