/*
 * Maps a file extension to a MIME type through a fixed table built once when the class loads.
 * Lookups only read it and never change it.
 */
package garroro;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's own table of media file extensions, consulted before the platform's MimeTypeMap so
 * that every format the editor handles is known on every device. Unknown extensions give null.
 */
public final class MimeTypeLookup {
    /**
     * Filled only in the static block, which runs before any lookup can reach it.
     */
    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        // A flat array of pairs: each even place holds an extension and the next place its type.
        // Both jpg and jpeg give image/jpeg.
        String[] pairs = {
                "mp3", "audio/mpeg", "wav", "audio/x-wav", "aac", "audio/aac", "m4a", "audio/mp4",
                "flac", "audio/flac", "wma", "audio/x-ms-wma", "ogg", "audio/ogg", "amr", "audio/amr",
                "opus", "audio/opus", "mp4", "video/mp4", "3gp", "video/3gpp", "mkv", "video/x-matroska",
                "mov", "video/quicktime", "avi", "video/x-msvideo", "ts", "video/mp2ts", "webm", "video/webm",
                "flv", "video/x-flv", "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png",
                "apng", "image/apng", "gif", "image/gif", "webp", "image/webp", "bmp", "image/bmp",
                "heic", "image/heic"};
        // Steps by two, so the array length must stay even or pairs[i + 1] runs past the end.
        for (int i = 0; i < pairs.length; i += 2) {
            TYPES.put(pairs[i], pairs[i + 1]);
        }
    }

    private MimeTypeLookup() {
    }

    /**
     * Matching is exact. Keys are lowercase with no dot, so "MP4" or ".mp4" gives null, and so
     * does a null extension.
     */
    public static String getMimeType(String extension) {
        return TYPES.get(extension);
    }
}
