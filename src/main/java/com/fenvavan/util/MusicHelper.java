/*
 * Copies a finished audio file into the shared music library and registers it there. From Android
 * 10 on, the copy goes through a pending MediaStore row in the saved-audio relative path. On older
 * versions the file is copied into the saved-audio folder and registered with
 * ExportUtils.insertToAlbumP. isExitMusic asks the library whether a file path is already listed.
 */
package com.fenvavan.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.alvaza.utils.UriUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts finished audio into the music library, in the saved-audio folder of FileUtils.
 */
public class MusicHelper {
    /**
     * Copies the file into the library and returns where it now is: a content Uri string from
     * Android 10 on, else the file path in FileUtils.getAudioPath(). A content Uri is already in
     * the library and comes back as it is; so does the path when the copy fails.
     */
    public static String insertToAlbum(Context context, String path) {
        // A path that doesn't exist is also returned unchanged, so callers get their input back
        // whenever nothing was copied.
        if (UriUtils.isUri(path) || !FileUtils.isExists(path)) {
            return path;
        }
        File src = new File(path);
        String name = src.getName();
        // The title is the name without its last extension: "a.b.mp3" gives "a.b", and a name
        // without a dot stays whole.
        String title = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = ExportUtils.createContentValue(0, 0, ExportUtils.audio, title, name, 0);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, FileUtils.getRelative_path());
            // IS_PENDING 1 keeps the new row hidden from other apps while its bytes are written.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return path;
            }
            try (InputStream in = new FileInputStream(src); OutputStream out = resolver.openOutputStream(uri)) {
                copy(in, out);
            } catch (IOException | RuntimeException e) {
                // A failed copy removes the half-made row, so no empty entry stays in the library.
                resolver.delete(uri, null, null);
                return path;
            }
            values.clear();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            // Clearing IS_PENDING publishes the finished file.
            resolver.update(uri, values, null, null);
            return uri.toString();
        }
        File dst = new File(FileUtils.getAudioPath(), name);
        dst.getParentFile().mkdirs();
        // The copy is skipped when the file is already in the saved-audio folder, because opening
        // a FileOutputStream on it would truncate the source before it is read.
        if (!isSameFile(src, dst)) {
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
                copy(in, out);
            } catch (IOException e) {
                return path;
            }
        }
        // Registers the copy, or the file that was already there, with the library.
        ExportUtils.insertToAlbumP(context, dst.getAbsolutePath(), 0, 0, ExportUtils.audio, title, 0);
        return dst.getAbsolutePath();
    }

    /** True when the music library holds a row whose file is the path. */
    public static Boolean isExitMusic(Context context, String path) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
        if (cursor == null) {
            return false;
        }
        try {
            // moveToFirst is true when at least one row matched; the cursor is closed either way.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    private static boolean isSameFile(File a, File b) {
        try {
            // Canonical paths resolve links and "..", so two spellings of one file compare equal.
            // When that fails, the plain absolute paths are compared instead.
            return a.getCanonicalFile().equals(b.getCanonicalFile());
        } catch (IOException e) {
            return a.getAbsoluteFile().equals(b.getAbsoluteFile());
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        int n;
        // read gives -1 at the end of the stream. The buffer is 64 KiB, so a read never returns 0
        // here.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
