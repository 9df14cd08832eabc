/*
 * Builds time-stamped names for new audio and video files, and a full video path inside a given
 * folder. The stamp has second resolution and uses the device's time zone, so names made within
 * the same second are equal.
 */
package com.fenvavan.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names for new output files, made unique by the time they are made.
 */
public class PathUtils {
    private static String timeName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /**
     * For example "audio_20240309_101500.mp3".
     */
    public static String createAudioDisplayName() {
        return "audio_" + timeName() + ".mp3";
    }

    public static String createVideoDisplayName() {
        return "video_" + timeName() + ".mp4";
    }

    /**
     * A new video file in the folder, which is created when missing.
     */
    public static String getDstFilePath(String folder) {
        File dir = new File(folder);
        dir.mkdirs();
        // As in FileUtils, mkdirs does nothing when the folder already exists.
        return new File(dir, createVideoDisplayName()).getAbsolutePath();
    }
}
