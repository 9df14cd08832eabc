/*
 * Writes media entries into the MediaStore, builds the ContentValues for them, and deletes or
 * renames entries by URI. insertToAlbumP only acts below Android 10. There it adds the absolute
 * path as DATA, inserts into the video, audio or images table chosen by an integer type code, and
 * broadcasts a media-scan intent for the new URI. The two createContentValue overloads fill the
 * same columns. One derives the MIME type from a type code, and the other takes a MIME string
 * directly.
 */
package com.fenvavan.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;

public class ExportUtils {
    private final static String TAG = "ExportUtils";

    /**
     * Integer type codes shared by insertToAlbumP and createContentValue: video 0, jpg 1, gif 2,
     * audio 3.
     */
    public static final int video = 0;
    public static final int jpg = 1;


    public static void insertToAlbumP(Context context, String url, int width, int height, int type, String title, int duration) {
        // 插入图库表
        Uri uri = null;
        // On Android 10 and later this method inserts nothing and sends no broadcast.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) { // android10 以下才写入 DATA 字段
            // The title argument goes to the TITLE column, and the file name taken from url
            // becomes DISPLAY_NAME.
            ContentValues imageContentValues = createContentValue(width, height, type, title, new File(url).getName(), duration);
            imageContentValues.put(MediaStore.MediaColumns.DATA, url);
            if (type == video) {
                uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, imageContentValues);
            } else if (type == audio) {
                uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, imageContentValues);
            } else if (type == gif | type == jpg) {
                uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageContentValues);
            } else {
                uri = null;
            }
            if (uri != null) {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            }
        }
    }


    public static final int gif = 2;
    public static final int audio = 3;
    /**
     * albumName fills TITLE, and for video also ARTIST and DESCRIPTION, while title becomes
     * DISPLAY_NAME.
     */
    public static ContentValues createContentValue(int width, int height, int type, String albumName, String title, int duration) {
        ContentValues imageContentValues = new ContentValues();
        String suffix = "";
        imageContentValues.put(MediaStore.MediaColumns.TITLE, albumName);
        if (type == video) {
            imageContentValues.put(MediaStore.Video.Media.ARTIST, albumName);//作者
            imageContentValues.put(MediaStore.Video.Media.DESCRIPTION, albumName);
            suffix = "video/mp4";
        } else if (type == gif) {
            suffix = "image/gif";
        } else if (type == audio) {
            // For audio the MIME type comes from the name's extension, e.g. "song.mp3" gives "mp3"
            // and then "audio/mpeg"; an extension MimeTypeMap does not know yields a null MIME
            // type.
            String extension = MimeTypeMap.getFileExtensionFromUrl(title);
            suffix = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        } else {
            suffix = "image/jpeg";
        }
        Log.e(TAG, "createContentValue: "+ suffix );
        imageContentValues.put(MediaStore.MediaColumns.MIME_TYPE, suffix);
        long dateTaken = System.currentTimeMillis();
        // DATE_TAKEN is stored as the current time in milliseconds, written as a string.
        imageContentValues.put(MediaStore.MediaColumns.DATE_TAKEN, String.valueOf(dateTaken));
        imageContentValues.put(MediaStore.MediaColumns.WIDTH, width);
        imageContentValues.put(MediaStore.MediaColumns.HEIGHT, height);
        imageContentValues.put(MediaStore.Video.Media.DISPLAY_NAME, title);

        // Duration is only written when positive, so images and unknown lengths leave the column
        // unset.
        if(duration > 0){
            imageContentValues.put(MediaStore.Video.Media.DURATION, duration);
        }
        return imageContentValues;
    }

    public static boolean deleteUri(Context context, Uri queryUri) {
        // Deletes whatever the URI addresses without a selection, and reports true when at least
        // one row went away.
        int rows = context.getContentResolver().delete(queryUri, null, null);
        return rows > 0;
    }

    public static void updateDisplayName(Context context, Uri uri, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        context.getContentResolver().update(uri, values, null, null);
    }

    /**
     * Same columns as the type-code overload, but uses the given MIME string as is. A MIME string
     * beginning with "video" also gets ARTIST and DESCRIPTION.
     */
    public static ContentValues createContentValue(int width, int height, String mime, String albumName, String title, int duration) {
        ContentValues imageContentValues = new ContentValues();
        imageContentValues.put(MediaStore.MediaColumns.TITLE, albumName);
        if (mime.startsWith("video")) {
            imageContentValues.put(MediaStore.Video.Media.ARTIST, albumName);//作者
            imageContentValues.put(MediaStore.Video.Media.DESCRIPTION, albumName);
        }
        imageContentValues.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        long dateTaken = System.currentTimeMillis();
        imageContentValues.put(MediaStore.MediaColumns.DATE_TAKEN, String.valueOf(dateTaken));
        imageContentValues.put(MediaStore.MediaColumns.WIDTH, width);
        imageContentValues.put(MediaStore.MediaColumns.HEIGHT, height);
        imageContentValues.put(MediaStore.Video.Media.DISPLAY_NAME, title);

        if(duration > 0){
            imageContentValues.put(MediaStore.Video.Media.DURATION, duration);
        }
        return imageContentValues;
    }

}
