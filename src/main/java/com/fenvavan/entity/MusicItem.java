/*
 * Decides whether a path names an audio file by its extension alone, comparing it with a fixed
 * lower-case list without touching the file.
 */
package com.fenvavan.entity;

import android.text.TextUtils;

import java.util.Locale;

/**
 * A music file on the storage.
 */
public class MusicItem {
    /**
     * Extensions of the audio files the lists offer, lower case.
     */
    private static final String[] MUSIC_EXTENSIONS = {"mp3", "aac", "m4a", "flac", "wma", "wav", "ogg", "amr", "3gp"};

    /**
     * True when the path ends in one of the audio extensions, in any case. The file itself is not
     * checked.
     */
    public static boolean checkValidExtMusicFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        int dot = path.lastIndexOf('.');
        // The last dot must come after the last slash, so a dot in a folder name such as
        // /a.b/track is not taken as an extension.
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return false;
        }
        // Locale.ROOT keeps the lower-casing the same in every device locale; "Song.MP3" gives
        // "mp3", which matches.
        String ext = path.substring(dot + 1).toLowerCase(Locale.ROOT);
        for (String e : MUSIC_EXTENSIONS) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }
}
