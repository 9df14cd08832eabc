/*
 * Static editor helpers: angle conversion, power-of-two alignment, UTF-8 length, MIME lookup, EXIF
 * rotation, and turning content, document or file URIs into paths. The only shared state is the
 * string provider and the logging flag. init sets both, and before init they are null and false. A
 * path may carry a display name after a final "|": appendDisplayName adds it through
 * getPathFromUri, and toUri strips it before parsing.
 */
package com.alvaza.internal.editor.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.alvaza.internal.editor.EnhanceVideoEditor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import app.media2.SpeedCurve;

public class EditorUtils {
    private static StringProvider provider;
    private static boolean loggingEnabled;

    public interface StringProvider {
        String getValue();
    }

    public static boolean isEnabled() {
        return true;
    }

    public static float toRadians(float degrees) {
        // 0.017453292 is pi/180, so toRadians(180) gives about 3.1416; toDegrees multiplies by the
        // inverse, 180/pi.
        return degrees * 0.017453292F;
    }

    public static float toDegrees(float radians) {
        return radians * 57.29578F;
    }

    public static String getProviderString() {
        return provider != null ? provider.getValue() : null;
    }

    public static boolean isAvailable() {
        return true;
    }

    public static boolean isReady() {
        return true;
    }

    public static int alignUp(int n, int alignment) {
        // Java applies + before &, so this computes (n + alignment - 1) & -alignment for a
        // power-of-two alignment: alignUp(10, 8) is 17 & -8 = 16.
        return n + (alignment - 1) & -alignment;
    }

    private static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Returns the first row's DATA column, or DISPLAY_NAME when the cursor lacks DATA, and null
     * when there is no cursor or no row. The cursor is closed in finally.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.Images.Media.DATA;
        String column2 = MediaStore.MediaColumns.DISPLAY_NAME;
        String[] projection = {column, column2};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndex(column);
                if (column_index >= 0) {
                    return cursor.getString(column_index);
                } else {
                    column_index = cursor.getColumnIndex(column2);
                    if (column_index >= 0) {
                        return cursor.getString(column_index);
                    }
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    public static boolean isDebug() {
        return loggingEnabled;
    }

    public static Uri toUri(String path) {
        if (path == null || path.startsWith(File.separator) || path.startsWith("asset://"))
            return null;
        int pipeIndex = path.lastIndexOf("|");
        if (pipeIndex > 0)
            return Uri.parse(path.substring(0, pipeIndex));
        return Uri.parse(path);
    }

    /**
     * Counts UTF-8 bytes per UTF-16 char: 1 up to 0x7F, 2 up to 0x7FF, 3 otherwise, and 4 for a
     * high surrogate, which also skips its pair. For "aé" this gives 1 + 2 = 3.
     */
    public static int getUtf8Length(CharSequence sequence) {
        int count = 0;
        for (int i = 0, len = sequence.length(); i < len; i++) {
            char ch = sequence.charAt(i);
            if (ch <= 0x7F) {
                count++;
            } else if (ch <= 0x7FF) {
                count += 2;
            } else if (Character.isHighSurrogate(ch)) {
                count += 4;
                ++i;
            } else {
                count += 3;
            }
        }
        return count;
    }

    public static int getCodePointCount(String str) {
        return str.codePointCount(0, str.length());
    }

    /**
     * Returns null for a missing file, a directory, or a name ending in "." or without a dot.
     * Otherwise it returns the lower-cased text after the last dot.
     */
    private static String getFileExtension(File f) {
        String ext = null;
        if (f == null || !f.exists() || f.isDirectory())
            return null;
        String name = f.getName();

        if (name.equals("") || name.endsWith(".")) {
            ext = null;
        } else {
            int i = name.lastIndexOf(".");

            if (i != -1) {
                ext = name.substring(i + 1).toLowerCase(Locale.US);
            }
        }

        return ext;
    }

    public static String getMimeType(String path) {
        String MIMEType = "file/*";
        String ext = android.webkit.MimeTypeMap.getFileExtensionFromUrl(path);
        if (TextUtils.isEmpty(ext)) {
            if (!path.startsWith("asset://") && !path.startsWith("content://")
                    && path.startsWith(File.separator)) {
                ext = getFileExtension(new File(path));
            } else {
                ext = getFileExtension(path);
            }
            if (TextUtils.isEmpty(ext) || ext == null) {

                return MIMEType;
            }
        }
        ext = ext.toLowerCase();
        MIMEType = garroro.MimeTypeLookup.getMimeType(ext);
        if (!TextUtils.isEmpty(MIMEType))
            return MIMEType;
        else {
            MIMEType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (!TextUtils.isEmpty(MIMEType))
                return MIMEType;
        }
        return "file/*";
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static String getFileExtension(String url) {
        String ext = null;
        int i = url.lastIndexOf(".");

        if (i != -1) {
            ext = url.substring(i + 1).toLowerCase(Locale.US);
        }

        return ext;
    }

    public static String appendDisplayName(Context context, String path) {
        if (TextUtils.isEmpty(path))
            return path;
        if (path.startsWith(File.separator) || path.contains("|"))
            return path;
        Uri uri = Uri.parse(path);
        String dataPath = getPathFromUri(context, uri);
        if (!TextUtils.isEmpty(dataPath)) {
            File f = new File(dataPath);
            return path + "|" + f.getName();
        }

        return path;
    }

    public static boolean objectsEqual(Object a, Object x) {
        return a == x || (a != null && a.equals(x));
    }

    public static long findPosition(List<Long> list, long offset) {
        // One-slot array that SpeedCurve.encode writes into; the result is its first element, or 0
        // if nothing is written.
        long val[] = {0};
        SpeedCurve.encode(list, offset, val, true);
        return val[0];
    }

    public static String getApkSize(Context context) {
        // Returns the byte length of the installed package file as a string, or "0" on any
        // exception.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), 0);
            return String.valueOf(new File(info.publicSourceDir).length());
        } catch (Exception e) {
            return "0";
        }
    }

    static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    /**
     * Maps the EXIF orientation to 90, 180 or 270. Any other value, a missing tag, or an
     * IOException gives 0.
     */
    public static int getExifRotation(Context context, String path) {
        int rotation = 0;
        InputStream in = null;
        try {
            Uri uri = toUri(path);
            ExifInterface exif = null;
            // Content URIs are opened through the resolver. From API 24 the stream is parsed, and
            // below that the stream is closed and the path constructor is used. Plain paths, or a
            // null stream, fall through to the path constructor below.
            if (uri != null) {
                in = context.getContentResolver().openInputStream(uri);
                if (in != null) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        SdkCompat.noOp();
                        exif = ExifInterfaceFactory.fromStream(in);
                    } else {
                        in.close();
                        exif = new ExifInterface(path);
                    }
                }
            }
            if (exif == null)
                exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (IOException e) {
            // unreadable EXIF data: treat as not rotated
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return rotation;
    }

    /**
     * Returns "" when the URI can't be resolved. A null context falls back to EnhanceVideoEditor's
     * application context.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return "";
        } else {
            Context app = context;
            if (context == null) {
                app = EnhanceVideoEditor.getAppContext();
            }
            if (DocumentsContract.isDocumentUri(app, uri)) {
                if (isExternalStorageDocument(uri)) {
                    String docPath = DocumentsContract.getDocumentId(uri);
                    // "primary:DCIM/a.jpg" becomes the external storage directory + "/DCIM/a.jpg".
                    // Other volumes fall through to "".
                    String[] split = docPath.split(":");
                    if ("primary".equalsIgnoreCase(split[0])) {
                        docPath = split[1];
                        return Environment.getExternalStorageDirectory() + "/" + docPath;
                    }
                } else if (isDownloadsDocument(uri)) {
                    String id = DocumentsContract.getDocumentId(uri);
                    // Ids that do not parse as a long cannot be resolved here.
                    long downloadId;
                    try {
                        downloadId = Long.parseLong(id);
                    } catch (NumberFormatException e) {
                        return "";
                    }
                    uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), downloadId);
                    return getDataColumn(app, uri, null, null);
                } else if (isMediaDocument(uri)) {
                    String docId = DocumentsContract.getDocumentId(uri);
                    // For "video:42" the prefix picks the video table and 42 is matched against
                    // _id. Unknown prefixes return "".
                    String[] split = docId.split(":");
                    String type = split[0];
                    if ("image".equals(type)) {
                        uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        return "";
                    }
                    return getDataColumn(app, uri, "_id=?", new String[]{split[1]});
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                // A URI with the photos authority returns its last path segment. Other content
                // URIs return the queried path, or the URI string itself when none is found.
                if (isGooglePhotosUri(uri)) {
                    return uri.getLastPathSegment();
                } else {
                    String path = getDataColumn(app, uri, null, null);
                  return TextUtils.isEmpty(path) ? uri.toString() : path;
                }
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }

            return "";
        }
    }

    /**
     * The context is not stored, and a later call replaces both values.
     */
    public static void init(Context context, boolean debug, StringProvider stringProvider) {
        provider = stringProvider;
        loggingEnabled = debug;
    }
}
