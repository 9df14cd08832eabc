/*
 * Walks folders recursively to collect audio files as Audio objects, filtering them by extension,
 * hidden state, a depth limit and a key that ignores case. loadMusicItems starts one walk for each
 * given path. scan recurses and reports each match to the optional listener, and toAudio builds
 * each Audio with the length read by duration. The cancel flag is volatile so another thread can
 * raise it while a scan runs. loadMusicItems does not reset the flag, so it must be lowered before
 * the next scan.
 */
package com.fenvavan.model;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.fenvavan.R;
import com.fenvavan.entity.Audio;
import com.fenvavan.entity.MusicItem;
import com.fenvavan.util.AudioUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Finds music files below given paths: the sound recordings and the file browser's search.
 */
public class MusicItems {
    /**
     * Told of each file found while a scan runs, and of its end; called on the scanning thread.
     */
    public interface OnShowScanFileInterface {
        void onScanFile(String path);

        void onScanEnd(int count);
    }

    private volatile boolean isCancel;
    private OnShowScanFileInterface mShowScanFile;

    /**
     * The scan reads only the file system, so the context is not kept.
     */
    public MusicItems(Context context) {
    }

    /**
     * A raised flag stops the running scan, which then returns what it found so far.
     */
    public void setIsCancel(boolean isCancel) {
        this.isCancel = isCancel;
    }

    public void setOnShowScanFileInterface(OnShowScanFileInterface showScanFile) {
        mShowScanFile = showScanFile;
    }

    /**
     * Music files in the paths and in their folders down to depth levels, whose path from the
     * given one (its own name included) contains key, ignoring case. Hidden files are skipped.
     * For example depth 3, [/sdcard] and "Sounds" finds /sdcard/Sounds/a.m4a.
     */
    public ArrayList<Audio> loadMusicItems(int depth, ArrayList<String> paths, String key) {
        ArrayList<Audio> list = new ArrayList<>();
        // Upper-casing both the key and each relative path makes the match ignore case; a null key
        // matches every file.
        String upperKey = key == null ? "" : key.toUpperCase(Locale.ROOT);
        for (String path : paths) {
            if (!TextUtils.isEmpty(path)) {
                // Each root starts with an empty parent, so its own name is part of the text the
                // key is matched against.
                scan(new File(path), "", depth, upperKey, list);
            }
        }
        // onScanEnd is called once, after all roots, with the total count, on the thread that
        // called loadMusicItems.
        if (mShowScanFile != null) {
            mShowScanFile.onScanEnd(list.size());
        }
        return list;
    }

    private void scan(File file, String parents, int depth, String upperKey, ArrayList<Audio> list) {
        // The flag is checked at every file and folder, so a cancel takes effect at the next
        // entry. A hidden folder is skipped with everything inside it.
        if (isCancel || file.isHidden()) {
            return;
        }
        // relative grows by one "/name" per level: root /sdcard, then Sounds, then a.m4a gives
        // /sdcard/Sounds/a.m4a.
        String relative = parents + "/" + file.getName();
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles gives null for a folder that can't be read. At depth 0 a folder is not
            // opened, so depth 1 reaches only the files directly inside the roots.
            if (depth > 0 && files != null) {
                for (File child : files) {
                    scan(child, relative, depth - 1, upperKey, list);
                }
            }
        } else if (MusicItem.checkValidExtMusicFile(file.getName())
                && relative.toUpperCase(Locale.ROOT).contains(upperKey)) {
            // The listener hears of a file before its Audio is built, so the dialog can show the
            // file while its length is read.
            if (mShowScanFile != null) {
                mShowScanFile.onScanFile(file.getAbsolutePath());
            }
            list.add(toAudio(file));
        }
    }

    private static Audio toAudio(File file) {
        String path = file.getAbsolutePath();
        String name = file.getName();
        long modified = file.lastModified();
        String[] time = AudioUtils.getTimeInfo(modified);
        // The title drops the extension; the dot surely exists because the name passed the
        // extension check. The yyyy-MM-dd text is the day the file was last changed.
        Audio audio = new Audio(0, name.substring(0, name.lastIndexOf('.')), null, null, path, name,
                new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(modified)), null, file.length(),
                time, duration(path), false, modified);
        audio.setLocalPath(path);
        audio.setImageRes(R.drawable.icon_file);
        return audio;
    }

    /**
     * Milliseconds, 0 when the file can't be read.
     */
    private static long duration(String path) {
        // Unreadable files, files without a duration and non-numeric values all give 0:
        // setDataSource and parseLong throw RuntimeExceptions, which are caught.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : Long.parseLong(ms);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            // release runs on every path so the retriever's native resources are freed even when
            // reading fails. Its own exceptions are ignored so the chosen duration is still
            // returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
