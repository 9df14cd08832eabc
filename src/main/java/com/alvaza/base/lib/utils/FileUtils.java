/*
 * File helpers for existence checks, recursive deletion, parent-directory creation, zip extraction
 * and copying. They all write through the private copy loop, which streams in 64 KB chunks and
 * reports byte progress to an IExport2. That listener can stop a copy, after which syncCopyFile
 * deletes the destination. AsyncCopyFile only moves syncCopyFile onto ThreadPoolUtils' pool.
 */
package com.alvaza.base.lib.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alvaza.internal.editor.utils.EditorUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import garroro.StreamUtils;

public final class FileUtils {
    private FileUtils() {
    }

    /** Progress of a file copy. onProgress returning true stops the copy. */
    public interface IExport2 {
        void onError();

        boolean onProgress(int progress, int max);
    }

    public static boolean isExist(String path) {
        // A null or empty path counts as absent.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** Files, "asset://" paths and content URIs: true when the path can be opened. */
    public static boolean isExist(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (path.startsWith("asset://") || EditorUtils.toUri(path) != null) {
            // Opening and closing a stream is the test; any IO or runtime failure while opening
            // counts as absent.
            try (InputStream in = StreamUtils.openStream(context, path)) {
                return true;
            } catch (IOException | RuntimeException e) {
                return false;
            }
        }
        return isExist(path);
    }

    public static void deleteAll(String path) {
        if (!TextUtils.isEmpty(path)) {
            deleteAll(new File(path));
        }
    }

    /** Deletes a file, or a directory with everything in it. */
    public static void deleteAll(File file) {
        // listFiles returns null for a plain file or an unreadable directory, which ends the
        // recursion there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        // Runs after the children are removed, because File.delete fails on a non-empty directory;
        // failures are not reported.
        file.delete();
    }

    /** Makes sure the directory (isDirectory) or the file's parent directory exists. */
    public static File buildFile(File file, boolean isDirectory) {
        // A bare file name has no parent, so dir is null and nothing is created.
        File dir = isDirectory ? file : file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return file;
    }

    /**
     * Extracts a zip archive into dstDir and returns dstDir's path. Entries that would land
     * outside dstDir are skipped.
     */
    public static String unzip(String zipPath, String dstDir) throws IOException {
        File dir = new File(dstDir);
        // The trailing separator stops a sibling such as /data/out2 from passing as inside
        // /data/out. An entry that resolves to dstDir itself, such as "./", lacks that separator
        // and is skipped.
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(dir, entry.getName());
                // The canonical path resolves ".." and symbolic links, so "../x" resolves outside
                // root and the entry is skipped.
                if (!target.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    buildFile(target, true);
                    continue;
                }
                buildFile(target, false);
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    // A total of 0 and no listener: the copy runs to the end with no progress
                    // calls.
                    copy(in, out, 0, null);
                }
            }
        }
        // The path is absolute but not canonical, so it keeps dstDir as given, including any "..".
        return dir.getAbsolutePath();
    }

    /** Copies src to dst on the calling thread; false when stopped or failed. */
    public static boolean syncCopyFile(File src, File dst, IExport2 listener) {
        buildFile(dst, false);
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            // Returns true only when the final onProgress call did not ask to stop; the file
            // length sets the progress maximum.
            if (copy(in, out, src.length(), listener)) {
                return true;
            }
        } catch (IOException e) {
            if (listener != null) {
                listener.onError();
            }
        }
        // Reached after a stop or an IOException, so a partial destination is removed either way.
        dst.delete();
        return false;
    }

    /** Copies src to dst on a worker thread, reporting to the listener from there. */
    public static void AsyncCopyFile(final File src, final File dst, final IExport2 listener) {
        // The listener is called on the pool thread, not the main thread; any UI work in it must
        // be posted by the listener.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                syncCopyFile(src, dst, listener);
            }
        });
    }

    /** Progress is in bytes, ending with a call where progress equals max. */
    private static boolean copy(InputStream in, OutputStream out, long total, IExport2 listener) throws IOException {
        // Lengths above Integer.MAX_VALUE are clamped, since progress is reported in ints.
        int max = (int) Math.min(total, Integer.MAX_VALUE);
        long done = 0;
        byte[] buffer = new byte[64 * 1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
            done += n;
            // Mid-copy reports skip the read that reaches the total, leaving that value to the
            // final call. For 153600 bytes, with each read filling the 64 KB buffer, the reports
            // are 65536, then 131072, then the final 153600 of 153600.
            if (listener != null && done < total && listener.onProgress((int) done, max)) {
                return false;
            }
        }
        // Always sends progress equal to max once the stream ends, even when fewer or more bytes
        // than total were read.
        return listener == null || !listener.onProgress(max, max);
    }
}
